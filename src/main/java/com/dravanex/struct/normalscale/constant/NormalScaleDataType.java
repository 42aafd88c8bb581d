/*
 * Enumerates the kinds of reading a scale reports: live weight, fat or heart measurement in
 * progress or finished, and stored data.
 */
package com.dravanex.struct.normalscale.constant;

public enum NormalScaleDataType {
    /**
     * 实时测量体重
     */
    REAL_TIME_WEIGHT,
    /**
     * 测脂肪中
     */
    MEASURING_FAT,
    /**
     * 测心率中
     */
    MEASURING_HEART,
    /**
     * 测脂肪完成
     */
    MEASURE_FAT_END,
    /**
     * 测心率完成
     */
    MEASURE_HEART_END,
    /**
     * 存储数据
     */
    STORAGE
}
