/*
 * Blood pressure grading standards with their codes, and createStandardByCode turns a code back
 * into a standard.
 */
package com.dravanex.struct.bpmachine.constant;

/**
 * 血压测量标准
 */
public enum Standard {
    /**
     * 中国标准
     */
    CHINA(0),
    /**
     * 美国标准
     */
    AMERICA(1),
    /**
     * 欧洲标准
     */
    EUROPE(2),
    /**
     * 日本标准
     */
    JAPAN(3),


    /**
     * 不设置
     */
    NO_CHANGE(255),
    ;

    private final int code;

    Standard(int code) {
        this.code = code;
    }

    /**
     * Codes 1 to 3 give AMERICA, EUROPE and JAPAN. 0 and every other code, including 255, give
     * CHINA, so NO_CHANGE is never returned.
     */
    public static Standard createStandardByCode(int code) {
        switch (code) {
            case 1:
                return AMERICA;
            case 2:
                return EUROPE;
            case 3:
                return JAPAN;
            default:
                return CHINA;
        }
    }

    public int getCode() {
        return code;
    }
}
