/*
 * Enumerates BLE failure results, with codes 3001 to 3010, each paired with a description for
 * callers and logs. Descriptions are picked when the enum initializes: English if
 * QNLogger.isSdkMode() returns true at that moment, Chinese otherwise, and they do not change
 * afterwards. As a LibResponse, match compares these with any other response by code alone.
 */
package com.dravanex.struct.blecenter.exception;

import com.dravanex.struct.blecenter.utils.QNLogger;

/**
 * BLE相关异常
 */
public enum LibBleResponse implements LibResponse {
    /**
     * 设备未连接
     */
    DEVICE_NOT_CONNECT(3001, QNLogger.isSdkMode() ? "Device not connect" : "设备未连接"),
    /**
     * 设备重复连接
     */
    REPEAT_DEVICE_CONNECT(3002, QNLogger.isSdkMode() ? "Repeat device connect" : "设备重复连接"),
    /**
     * 设备连接失败
     */
    DEVICE_CONNECT_FAIL(3003, QNLogger.isSdkMode() ? "Device connect fail" : "设备连接失败"),

    /**
     * Code 3004; the Chinese text means the device has not yet been allowed to interact.
     */
    DEVICE_NOT_ALLOW_INTERACT(3004, QNLogger.isSdkMode() ? "Device not allow interact" : "设备尚未允许交互"),

    /**
     * 设备类型错误
     */
    ILLEGAL_DEVICE(3005, QNLogger.isSdkMode() ? "Illegal device" : "设备类型错误"),

    /**
     * 设备服务异常
     */
    DEVICE_SERVICE_ABNORMAL(3006, QNLogger.isSdkMode() ? "Device service abnormal" : "设备服务异常"),

    /**
     * 设备特征值异常
     */
    DEVICE_CHARACTERISTIC_ABNORMAL(3007, QNLogger.isSdkMode() ? "Device characteristic abnormal" : "设备特征值异常"),

    /**
     * 写入特征值失败
     */
    WRITE_CHARACTERISTIC_FAIL(3008, QNLogger.isSdkMode() ? "Write characteristic fail" : "写入特征值失败"),

    /**
     * 使能特征值失败
     */
    ENABLE_CHARACTERISTIC_FAIL(3009, QNLogger.isSdkMode() ? "Enable characteristic fail" : "使能特征值失败"),

    /**
     * 读取特征值失败
     */
    READ_CHARACTERISTIC_FAIL(3010, QNLogger.isSdkMode() ? "Read characteristic fail" : "读取特征值失败"),

    /**
     * The lone semicolon ends the constant list, so new constants can be added above it, each
     * followed by a comma.
     */
    ;

    private final int code;
    private final String description;

    LibBleResponse(int code, String description) {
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

    /**
     * Builds a JSON-style string, e.g. {"LibBleResponse": {"code":3001, "description": "Device not
     * connect"}} in SDK mode.
     */
    @Override
    public String toString() {
        return "{\"LibBleResponse\": {\"code\":" + code +
                ", \"description\": \"" + description + '"' +
                "}}";
    }
}
