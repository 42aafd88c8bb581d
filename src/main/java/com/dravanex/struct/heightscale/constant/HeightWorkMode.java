/*
 * Work modes decoded from one byte: 0x01 gives WEIGHT, 0x02 gives FAT, and any other value gives
 * UNKNOWN.
 */
package com.dravanex.struct.heightscale.constant;

/**
 * 工作模式
 */
public enum HeightWorkMode {
    /**
     * 未知
     */
    UNKNOWN,
    WEIGHT,
    FAT,
    ;

    public static HeightWorkMode createMode(byte modeTypeByte) {
        switch (modeTypeByte) {
            case 0x01:
                return WEIGHT;
            case 0x02:
                return FAT;
            default:
                return UNKNOWN;
        }
    }

}
