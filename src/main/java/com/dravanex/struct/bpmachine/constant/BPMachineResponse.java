/*
 * Error codes for the blood pressure device, exposed through LibResponse as a code plus a
 * description. QNLogger.isSdkMode picks the English or Chinese text when the enum class is
 * initialised, so the text stays fixed afterwards.
 */
package com.dravanex.struct.bpmachine.constant;

import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.utils.QNLogger;

/**
 * 血压计相关异常
 */
public enum BPMachineResponse implements LibResponse {
    /**
     * 设置血压计配置失败
     */
    SET_BP_MACHINE_CONFIG_FAIL(12001, QNLogger.isSdkMode() ? "Set BP machine config fail" : "设置血压计配置失败"),

    /**
     * The lone semicolon closes the constant list, so new constants go above it.
     */
    ;

    private final int code;
    private final String description;

    BPMachineResponse(int code, String description) {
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
        // Builds JSON-style text, e.g. {"BPMachineResponse": {"code":12001, "description": "Set BP
        // machine config fail"}} in SDK mode.
        return "{\"BPMachineResponse\": {\"code\":" + code +
                ", \"description\": \"" + description + '"' +
                "}}";
    }
}
