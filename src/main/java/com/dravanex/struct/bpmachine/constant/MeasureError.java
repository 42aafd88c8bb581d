/*
 * Names the measurement errors a device can report, one constant per error code.
 * createMeasureErrorByCode turns a received byte into its constant.
 */
package com.dravanex.struct.bpmachine.constant;

/**
 * 测量异常
 */
public enum MeasureError {
    /**
     * 测量时,血压计被异常晃动.
     */
    ERROR0,
    /**
     * 测量时,正在运动或有剧烈晃动.
     */
    ERROR1,
    /**
     * 测量时,心率跳动很不规律或不规则.
     */
    ERROR2,
    /**
     * 充气很慢/充气时,气袋可能漏气.
     */
    ERROR3,
    /**
     * 测量时,气袋漏气或没有绑紧/气泵故障.
     */
    ERROR4,
    /**
     * 测量时,血压计被异常晃动.
     */
    ERROR5,
    /**
     * 气袋超压
     */
    ERROR6,
    /**
     * 满足停止测量条件
     */
    ERROR7,
    /**
     * 没有声音
     */
    ERROR8,
    /**
     * 手臂移动
     */
    ERROR9;

    /**
     * Bytes 0x01 to 0x09 give ERROR1 to ERROR9. 0x00 and every other byte, including negative
     * values, give ERROR0, so an unknown code cannot be told apart from code 0.
     */
    public static MeasureError createMeasureErrorByCode(byte code) {
        switch (code) {
            case 0x01:
                return ERROR1;
            case 0x02:
                return ERROR2;
            case 0x03:
                return ERROR3;
            case 0x04:
                return ERROR4;
            case 0x05:
                return ERROR5;
            case 0x06:
                return ERROR6;
            case 0x07:
                return ERROR7;
            case 0x08:
                return ERROR8;
            case 0x09:
                return ERROR9;
            case 0x00:
            default:
                return ERROR0;
        }
    }
}
