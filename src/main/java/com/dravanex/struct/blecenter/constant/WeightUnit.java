package com.dravanex.struct.blecenter.constant;

/**
 * 描述:体重单位
 */
public enum WeightUnit {

    /**
     * 千克 KG
     */
    UNIT_KG,
    /**
     * 磅 LB
     */
    UNIT_LB,
    /**
     * 斤
     */
    UNIT_JIN,

    /**
     * 英制石-磅
     */
    UNIT_ST_LB,

    /**
     * 英制石
     */
    UNIT_ST,

    /**
     * 克
     */
    UNIT_G,

    /**
     * ml
     */
    UNIT_ML,

    /**
     * ml_milk
     */
    UNIT_ML_MILK,

    /**
     * 液体盎司
     */
    UNIT_FL_OZ,

    /**
     * 英制磅-盎司
     */
    UNIT_LB_OZ,
}
