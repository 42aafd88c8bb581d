package com.dravanex.struct.vascale.constant;

/**
 * VA秤的数据类型
 */
public enum VaScaleDataType {
    /**
     * 暂未测量完成的体重
     */
    REAL_TIME_WEIGHT,
    /**
     * 测脂中的数据
     */
    MEASURING_FAT,
    /**
     * 本次测量完成的数据
     */
    MEASURE_END,
    /**
     * 秤端缓存的数据
     */
    STORAGE,
}
