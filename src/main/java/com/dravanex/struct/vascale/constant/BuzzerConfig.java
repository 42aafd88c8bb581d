/*
 * Buzzer on/off setting, each constant carrying the code returned by getCode: 0 for CLOSE, 1 for
 * OPEN.
 */
package com.dravanex.struct.vascale.constant;

/**
 * 蜂鸣器开关
 */
public enum BuzzerConfig {
    /**
     * 关闭蜂鸣器
     */
    CLOSE(0),
    /**
     * 打开蜂鸣器
     */
    OPEN(1);

    private final int code;

    BuzzerConfig(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
