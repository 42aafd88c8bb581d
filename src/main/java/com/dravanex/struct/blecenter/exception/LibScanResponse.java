/*
 * Scan-side results numbered 2001 to 2009, apart from the 1000 range of common results, so a scan
 * problem can be told by its code alone. As with the common results, the language of each
 * description is fixed when the enum class initializes, by whatever QNLogger.isSdkMode() returns
 * at that moment.
 */
package com.dravanex.struct.blecenter.exception;

import com.dravanex.struct.blecenter.utils.QNLogger;

/**
 * 扫描相关结果
 */
public enum LibScanResponse implements LibResponse {
    /**
     * 蓝牙未开启
     */
    BLUETOOTH_TURN_OFF(2001, QNLogger.isSdkMode() ? "Bluetooth turn off" : "蓝牙未开启"),
    /**
     * 缺少 BLUETOOTH_SCAN 权限
     */
    BLUETOOTH_SCAN_DENIED(2002, QNLogger.isSdkMode() ? "Bluetooth scan permission denied" : "缺少蓝牙扫描权限"),
    /**
     * 缺少 BLUETOOTH_CONNECT 权限
     */
    BLUETOOTH_CONNECT_DENIED(2003, QNLogger.isSdkMode() ? "Bluetooth connect permission denied" : "缺少蓝牙连接权限"),
    /**
     * 缺少 BLUETOOTH_ADVERTISE 权限
     */
    BLUETOOTH_ADVERTISE_DENIED(2004, QNLogger.isSdkMode() ? "Bluetooth advertise permission denied" : "缺少蓝牙广播权限"),
    /**
     * 定位服务未开启
     */
    LOCATION_TURN_OFF(2005, QNLogger.isSdkMode() ? "Location turn off" : "定位服务未开启"),
    /**
     * 缺少粗略定位权限
     */
    ACCESS_COARSE_LOCATION_DENIED(2006, QNLogger.isSdkMode() ? "Access coarse location permission denied" : "缺少粗略定位权限"),
    /**
     * 缺少精确定位权限
     */
    ACCESS_FINE_LOCATION_DENIED(2007, QNLogger.isSdkMode() ? "Access fine location permission denied" : "缺少精确定位权限"),
    /**
     * 设备不支持蓝牙
     */
    DEVICE_NOT_SUPPORT_BLUETOOTH(2008, QNLogger.isSdkMode() ? "Device not support bluetooth" : "设备不支持蓝牙"),
    /**
     * 扫描超时，未发现任何设备
     */
    CAN_NOT_FOUND_ANY_DEVICE(2009, QNLogger.isSdkMode() ? "Can not found any device" : "未发现任何设备"),

    /**
     * Codes run in order with no gaps; a new entry above this semicolon needs a code no other
     * constant uses.
     */
    ;

    private final int code;
    private final String description;

    /**
     * Each constant's arguments, including the mode check, are evaluated once at class load, nine
     * times in all, and never again.
     */
    LibScanResponse(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "{\"LibScanResponse\": {\"code\":" + code +
                ", \"description\": \"" + description + '"' +
                "}}";
    }
}
