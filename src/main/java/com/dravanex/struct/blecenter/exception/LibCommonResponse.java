/*
 * Generic results numbered 1000 to 1003; each description is chosen from QNLogger.isSdkMode()
 * once, when the enum class initializes: English when it is true, Chinese otherwise.
 */
package com.dravanex.struct.blecenter.exception;

import com.dravanex.struct.blecenter.utils.QNLogger;

/**
 * 通用结果
 */
public enum LibCommonResponse implements LibResponse {
    /**
     * 成功
     */
    SUCCESS(1000, QNLogger.isSdkMode() ? "Success" : "成功"),
    /**
     * 参数无效
     */
    PARAMETER_INVALID(1001, QNLogger.isSdkMode() ? "Parameter invalid" : "参数无效"),
    /**
     * 结果无效
     */
    OUTPUT_INVALID(1002, QNLogger.isSdkMode() ? "Output invalid" : "结果无效"),
    /**
     * 超时
     */
    TIMEOUT(1003, QNLogger.isSdkMode() ? "Timeout" : "超时"),

    /**
     * The lone semicolon ends the constant list, so entries can be added above it with a trailing
     * comma.
     */
    ;

    private final int code;
    private final String description;

    LibCommonResponse(int code, String description) {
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
        return "{\"LibCommonResponse\": {\"code\":" + code +
                ", \"description\": \"" + description + '"' +
                "}}";
    }
}
