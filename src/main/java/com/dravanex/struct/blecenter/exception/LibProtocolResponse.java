/*
 * Enumerates network-pairing and device-setting failures with codes 5001 to 5005 and 5008. Each
 * description is chosen once at class load: English if QNLogger.isSdkMode() is true then, Chinese
 * otherwise. match in LibResponse compares codes only.
 */
package com.dravanex.struct.blecenter.exception;

import com.dravanex.struct.blecenter.utils.QNLogger;

/**
 * 协议通道异常
 */
public enum LibProtocolResponse implements LibResponse {

    // 配网
    /**
     * 启动配网失败
     */
    PAIR_NET_FAIL_START_ERROR(5001, QNLogger.isSdkMode() ? "Start Error" : "启动配网失败"),
    /**
     * 配网信息错误
     */
    PAIR_NET_FAIL_INFO_ERROR(5002, QNLogger.isSdkMode() ? "Info Error" : "配网信息参数异常"),
    /**
     * 网络连接异常
     */
    PAIR_NET_FAIL_CONNECT_ERROR(5003, QNLogger.isSdkMode() ? "Connect Error" : "网络连接异常"),

    // 异常
    /**
     * 设置单位失败
     */
    SET_UNIT_FAIL(5004, QNLogger.isSdkMode() ? "Set unit fail" : "设置单位失败"),

    /**
     * 同步设备时间失败
     */
    SYNC_DEVICE_TIME_FAIL(5005, QNLogger.isSdkMode() ? "Sync device time fail" : "同步设备时间失败"),
    /**
     * 延迟熄屏失败
     */
    DELAY_SCREEN_OFF_FAIL(5008, QNLogger.isSdkMode() ? "Delay screen off fail" : "延迟熄屏失败");

    private final int code;
    private final String description;

    LibProtocolResponse(int code, String description) {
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
     * The JSON key is LibPairNetResponse for every constant here, e.g. {"LibPairNetResponse":
     * {"code":5004, "description": "Set unit fail"}} in SDK mode.
     */
    @Override
    public String toString() {
        return "{\"LibPairNetResponse\": {\"code\":" + code +
                ", \"description\": \"" + description + '"' +
                "}}";
    }
}
