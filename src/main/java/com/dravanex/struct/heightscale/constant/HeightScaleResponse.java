/*
 * Error codes for the height scale's QR code transfer, exposed through LibResponse as a code in
 * the 8000 block plus a description. QNLogger.isSdkMode chooses English or Chinese once, when the
 * enum class is initialised.
 */
package com.dravanex.struct.heightscale.constant;

import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.utils.QNLogger;

/**
 * 身高秤相关异常
 */
public enum HeightScaleResponse implements LibResponse {
    /**
     * 秤拒绝开始接收二维码
     */
    SEND_QR_CODE_FAIL_START_ERROR(8001, QNLogger.isSdkMode() ? "Send QR code fail, start error" : "发送二维码失败，开始错误"),

    /**
     * 秤回复的二维码包号错误
     */
    SEND_QR_CODE_FAIL_DATA_ERROR(8002, QNLogger.isSdkMode() ? "Send QR code fail, data error" : "发送二维码失败，数据错误"),

    /**
     * The lone semicolon closes the constant list, so new constants go above it.
     */
    ;

    private final int code;
    private final String description;

    HeightScaleResponse(int code, String description) {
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
        // Builds JSON-style text, e.g. {"HeightScaleResponse": {"code":8002, "description": "Send
        // QR code fail, data error"}} in SDK mode.
        return "{\"HeightScaleResponse\": {\"code\":" + code +
                ", \"description\": \"" + description + '"' +
                "}}";
    }
}
