/*
 * Maps three standby durations to the numeric codes 1, 2 and 3 that getCode returns.
 */
package com.dravanex.struct.kitchenscale.constant;

/**
 * @Description 待机时间
 */
public enum StandbyTime {

    SECOND_120(1),

    SECOND_210(2),

    SECOND_300(3);

    private final int code;

    StandbyTime(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
