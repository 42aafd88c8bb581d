/*
 * Scale-specific failure results reported through the shared LibResponse contract, each pairing a
 * numeric code with a message. The message language is fixed once, when the enum class
 * initializes, from QNLogger.isSdkMode(): English in SDK mode, Chinese otherwise, so a later mode
 * change does not alter the stored text.
 */
package com.dravanex.struct.wspscale.constant;

import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.utils.QNLogger;

/**
 * 骁返回码 存放大家可能需要直接处理的返回码
 *
 */
public enum WspScaleResponse implements LibResponse {

    /**
     * 恢复出厂设置失败
     */
    FACTORY_DATA_RESET_FAIL(9001, QNLogger.isSdkMode() ? "Factory data reset fail" : "恢复出厂设置失败"),

    /**
     * 设置称重中体重是否显示数字失败
     */
    SET_WEIGHT_SHOW_FAIL(9002, QNLogger.isSdkMode() ? "Set weight show fail" : "设置秤端体重显示失败"),

    /**
     * 设置称重中心率检测控制状态失败
     */
    SET_HEART_RATE_CONTROL_FAIL(9003, QNLogger.isSdkMode() ? "Set heart rate control fail" : "设置心率测量模式失败"),

    /**
     * 设置称重中测脂模式失败
     */
    SET_MEASURE_FAT_MODE_FAIL(9004, QNLogger.isSdkMode() ? "Set measure fat mode fail" : "设置测脂模式失败"),

    /**
     * 设置称重中抱婴模式失败
     */
    SET_HOLD_BABY_MODE_FAIL(9005, QNLogger.isSdkMode() ? "Set hold baby mode fail" : "设置抱婴模式失败"),

    /**
     * 设置称重中仅蓝牙传输模式失败
     */
    SET_BLE_TRANSFER_FAIL(9009, QNLogger.isSdkMode() ? "Set ble transfer fail" : "设置仅蓝牙传输模式失败"),

    /**
     * Codes jump from 9005 to 9009, and callers compare these numbers, so an existing constant
     * keeps its value when new ones are added.
     */
    ;

    /** 返回码 */
    private final int code;
    /** 错误描述 */
    private final String description;

    WspScaleResponse(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public int getCode() {
        return this.code;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public String toString() {
        // Example in SDK mode: {"WspScaleResponse": {"code":9001, "description": "Factory data
        // reset fail"}}.
        return "{\"WspScaleResponse\": {\"code\":" + code + ", \"description\": \"" + description + '"' + "}}";
    }
}
