package com.dravanex.struct.wspscale.constant;

/**
 * Wsp的数据类型
 *
 */
public enum  WspScaleDataType{
    /**
     * 暂未测量完成的体重
     */
    REAL_TIME_WEIGHT,
    /**
     * 实时测量两电极完成时的数据
     */
    MEASURING_FAT,
    /**
     * 测量中的心率
     */
    MEASURING_HEART,
    /**
     * 本次测量完成的体重
     */
    MEASURE_END,
    /**
     * 秤端缓存的体重数据
     */
    STORAGE,
}
