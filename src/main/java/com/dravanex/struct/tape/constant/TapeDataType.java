package com.dravanex.struct.tape.constant;

/**
 * 围度尺数据类型
 */
public enum TapeDataType {
    /**
     * 实时长度
     */
    REAL_TIME_LENGTH,
    /**
     * 测量结束（标尺回缩到最短处）
     */
    MEASURE_END
}
