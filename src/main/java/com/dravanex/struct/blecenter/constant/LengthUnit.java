package com.dravanex.struct.blecenter.constant;

/**
 * 描述:长度单位
 */
public enum LengthUnit {
    /**
     * 厘米 cm
     */
    UNIT_CM,
    /**
     * 英寸 inch
     */
    UNIT_IN,
    /**
     * 英尺+英寸 ft+inch
     */
    UNIT_FT_IN,
    /**
     * 英尺 ft
     */
    UNIT_FT,
}
