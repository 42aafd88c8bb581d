/*
 * Error codes for VA scale settings such as the fat-measurement mode, the hold-baby mode and the
 * buzzer, in the 11000 block. They are exposed through LibResponse with a description whose
 * language QNLogger.isSdkMode fixes when the enum class is initialised.
 */
package com.dravanex.struct.vascale.constant;

import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.utils.QNLogger;

/**
 * VA秤返回码 存放大家可能需要直接处理的返回码
 */
public enum VaScaleResponse implements LibResponse {

    /**
     * 设置测脂模式失败
     */
    SET_MEASURE_FAT_MODE_FAIL(11001, QNLogger.isSdkMode() ? "Set measure fat mode fail" : "设置测脂模式失败"),

    /**
     * 设置抱婴模式失败
     */
    SET_HOLD_BABY_MODE_FAIL(11002, QNLogger.isSdkMode() ? "Set hold baby mode fail" : "设置抱婴模式失败"),

    /**
     * 设置秤端配置（蜂鸣器）失败
     */
    SET_SCALE_CONFIG_FAIL(11003, QNLogger.isSdkMode() ? "Set scale config fail" : "设置秤端配置失败"),

    /**
     * The lone semicolon closes the constant list, so new constants go above it.
     */
    ;

    /** 返回码 */
    private final int code;
    /** 错误描述 */
    private final String description;

    VaScaleResponse(int code, String description) {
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
        // Builds JSON-style text, e.g. {"VaScaleResponse": {"code":11002, "description": "Set hold
        // baby mode fail"}} in SDK mode.
        return "{\"VaScaleResponse\": {\"code\":" + code + ", \"description\": \"" + description + '"' + "}}";
    }
}
