package com.dravanex.struct.bpmachine.abstraction.flow;

/**
 * 血压计流程控制以外的控制
 */
public interface BPMachineSettingControl {
    /**
     * 血压流程：回复已收到测量数据
     */
    void replyReceivedMeasureData();

    /**
     * 血压流程：回复已收到存储数据
     *
     * @param hasData 是否有数据
     */
    void replyReceivedStorageData(boolean hasData);
}
