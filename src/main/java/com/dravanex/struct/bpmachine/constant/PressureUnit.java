/*
 * Pressure units with their numeric codes, where NO_CHANGE carries 255, apart from the real units
 * 0 and 1.
 */
package com.dravanex.struct.bpmachine.constant;

/**
 * 压力单位
 */
public enum PressureUnit {
    /**
     * mmHg
     */
    MMHG(0),
    /**
     * kPa
     */
    KPA(1),
    /**
     * No change
     */
    NO_CHANGE(255);

    private final int code;

    PressureUnit(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
