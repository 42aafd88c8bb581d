package com.dravanex.struct.normalscale.constant;

public enum NormalScaleDataType {
    /** 实时重量 */
    REAL_TIME_WEIGHT,
    /** 测量脂肪中 */
    MEASURING_FAT,
    /** 测量心率中 */
    MEASURING_HEART,
    /** 测脂肪结束 */
    MEASURE_FAT_END,
    /** 测心率结束 */
    MEASURE_HEART_END,
    /** 存储数据 */
    STORAGE,

}
