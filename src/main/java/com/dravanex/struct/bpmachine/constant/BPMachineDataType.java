package com.dravanex.struct.bpmachine.constant;

/**
 * 血压计数据类型
 */
public enum BPMachineDataType {
    /**
     * 测量结束上传数据
     */
    END,
    /**
     * 存储数据
     */
    STORAGE,
    /**
     * 测量异常
     */
    ERROR,

}
