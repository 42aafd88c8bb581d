/*
 * Lists the kinds of height-scale results, from real-time readings through stored data to failure.
 */
package com.dravanex.struct.heightscale.constant;

/**
 * 数据类型
 */
public enum HeightScaleDataType {
    REAL_TIME_WEIGHT,
    MEASURE_FAT_END,
    MEASURE_HEART_END,
    REAL_TIME_HEIGHT,
    MEASURE_HEIGHT_END,
    STORAGE,
    MEASURE_FAIL,
    ;
}
