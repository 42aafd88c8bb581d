/*
 * Enumerates failure responses for kitchen scale setting commands. Each pairs a numeric code with
 * a description that is English when QNLogger reports SDK mode and Chinese otherwise, and getCode
 * and getDescription expose both through LibResponse.
 */
package com.dravanex.struct.kitchenscale.constant;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.utils.QNLogger;

/**
 * @Description 设置结果结果
 */
public enum KitchenScaleResponse implements LibResponse {
    /**
     * Descriptions are chosen once, when the enum class initialises, so a later change to SDK mode
     * does not change them.
     */
    SET_PEEL_FAIL(10001, QNLogger.isSdkMode() ? "Set peel fail" : "去皮失败"),
    SET_STANDBY_TIME_FAIL(10002, QNLogger.isSdkMode() ? "Set standby time fail" : "设置待机时间失败"),
    SET_MICRO_MEASURE_MODE_FAIL(10003, QNLogger.isSdkMode() ? "Set micro measure mode fail" : "设置微称量模式失败"),
    SET_POWER_OFF_FAIL(10010, QNLogger.isSdkMode() ? "Set power off fail" : "厨房秤关机失败");

    private final int code;
    private final String description;

    KitchenScaleResponse(int code, String description) {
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

    @NonNull
    @Override
    public String toString() {
        return "{" +
                "\"KitchenScaleResponse\": {" +
                "\"code\":" + code +
                ", \"description\": \"" + description + '"' +
                '}' +
                '}';
    }
}
