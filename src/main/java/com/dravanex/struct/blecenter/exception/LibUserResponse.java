/*
 * Enumerates failures of user operations on the scale, such as registering, visiting, updating and
 * deleting users, with codes 6001 to 6010. Each description is fixed at class load: English if
 * QNLogger.isSdkMode() is true then, Chinese otherwise. match in LibResponse compares codes only,
 * so equal codes count as the same response.
 */
package com.dravanex.struct.blecenter.exception;

import com.dravanex.struct.blecenter.utils.QNLogger;

/**
 * 角色信息异常
 */
public enum LibUserResponse implements LibResponse {

    /**
     * 注册秤端用户失败
     */
    REGISTER_USER_FAIL(6001, QNLogger.isSdkMode() ? "Register user fail" : "注册秤端用户失败"),
    /**
     * 访问秤端用户失败
     */
    VISIT_USER_FAIL(6002, QNLogger.isSdkMode() ? "Visit user fail" : "访问秤端用户失败"),
    /**
     * 超过最大用户数
     */
    EXCEED_THE_MAX_NUM_OF_USERS(6003, QNLogger.isSdkMode() ? "Exceed the max num of users" : "超过最大用户数"),
    /**
     * 访问秤端用户序列错误
     */
    INCORRECT_USER_INDEX(6004, QNLogger.isSdkMode() ? "Incorrect user index" : "访问秤端用户序列错误"),
    /**
     * 访问秤端用户秘钥错误
     */
    INCORRECT_USER_SECRET_KEY(6005, QNLogger.isSdkMode() ? "Incorrect user secret key" : "访问秤端用户秘钥错误"),
    /**
     * 更新秤端用户信息失败
     */
    UPDATE_USERINFO_FAIL(6006, QNLogger.isSdkMode() ? "Update userinfo fail" : "更新秤端用户信息失败"),
    /**
     * 删除秤端用户信息失败
     */
    DELETE_USER_FAIL(6007, QNLogger.isSdkMode() ? "Delete user fail" : "删除秤端用户信息失败"),
    /**
     * 更新秤端用户基准体重失败
     */
    IDENTIFY_USER_WEIGHT_FAIL(6008, QNLogger.isSdkMode() ? "Identify user weight fail" : "更新秤端用户基准体重失败"),

    /**
     * Code 6009; the Chinese text means writing the user's resistance back to the scale failed.
     */
    OVERWRITE_RESISTANCE_FAIL(6009, QNLogger.isSdkMode() ? "Overwrite resistance fail" : "反写秤端用户阻抗失败"),

    /**
     * Code 6010; the Chinese text means sending smoothed indicators in visitor mode failed.
     */
    ADJUST_VISITOR_DATA_FAIL(6010,  QNLogger.isSdkMode() ? "Adjust visitor data fail" : "访客模式下发平滑后指标失败"),

    ;

    private final int code;
    private final String description;

    LibUserResponse(int code, String description) {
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
     * Produces e.g. {"LibUserResponse": {"code":6001, "description": "Register user fail"}} in SDK
     * mode.
     */
    @Override
    public String toString() {
        return "{\"LibUserResponse\": {\"code\":" + code +
                ", \"description\": \"" + description + '"' +
                "}}";
    }
}
