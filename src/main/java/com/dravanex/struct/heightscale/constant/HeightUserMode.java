/*
 * Maps user modes to the codes 0, 1 and 2, and back from a byte.
 */
package com.dravanex.struct.heightscale.constant;

/**
 * 用户模式
 */
public enum HeightUserMode {
    /**
     * 家庭
     */
    FAMILY(0),
    /**
     * 商业
     */
    BUSINESS(1),
    /**
     * 条形码
     */
    BAR_CODE(2),
    ;

    private final int code;

    HeightUserMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The default label falls through to the 0x00 case, so any byte other than 0x01 or 0x02, such
     * as 0x05, yields FAMILY.
     */
    public static HeightUserMode createUserMode(byte type) {
        switch (type) {
            default:
            case 0x00:
                return FAMILY;
            case 0x01:
                return BUSINESS;
            case 0x02:
                return BAR_CODE;
        }
    }

}
