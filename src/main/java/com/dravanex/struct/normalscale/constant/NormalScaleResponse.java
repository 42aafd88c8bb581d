/*
 * Error codes for the normal scale, exposed through LibResponse as a code in the 7000 block plus a
 * description. QNLogger.isSdkMode chooses the description's language once, when the enum class is
 * initialised.
 */
package com.dravanex.struct.normalscale.constant;

import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.utils.QNLogger;

/**
 * 普通秤返回码
 */
public enum NormalScaleResponse implements LibResponse {

    /**
     * 设置测脂模式失败
     */
    SET_MEASURE_FAT_MODE_FAIL(7001, QNLogger.isSdkMode() ? "Set measure fat mode fail" : "设置测脂模式失败"),

    /**
     * The lone semicolon closes the constant list, so new constants go above it.
     */
    ;

    private final int code;
    private final String description;

    NormalScaleResponse(int code, String description) {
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
        // Builds JSON-style text, e.g. {"NormalScaleResponse": {"code":7001, "description": "Set
        // measure fat mode fail"}} in SDK mode.
        return "{\"NormalScaleResponse\": {\"code\":" + code +
                ", \"description\": \"" + description + '"' +
                "}}";
    }
}
