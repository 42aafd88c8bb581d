package com.dravanex.struct.broadcastscale.constant;

/**
 * ClassName:BroadcastScaleDataType
 * Description:广播秤测量数据类型定义集合
 */
public enum BroadcastScaleDataType {

    /**
     * 实时测量数据
     * real time measure data
     */
    REAL_TIME_WEIGHT,

    /**
     * 测量结束时的数据
     * measure end data
     */
    MEASURE_END,

    /**
     * 秤存储数据
     * scale storage data
     */
    STORAGE

}
