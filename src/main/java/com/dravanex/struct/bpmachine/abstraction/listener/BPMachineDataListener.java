package com.dravanex.struct.bpmachine.abstraction.listener;

import com.dravanex.struct.bpmachine.model.BPMachineData;
import com.dravanex.struct.bpmachine.model.BPMachineDevice;

/**
 * 血压计数据监听器
 */
public interface BPMachineDataListener {
    /**
     * 获取到测量数据
     *
     * @param bpMachineData   数据
     * @param bpMachineDevice 对应的血压计
     */
    void onGetMeasureEndData(BPMachineData bpMachineData, BPMachineDevice bpMachineDevice);

    /**
     * 获取到存储数据
     *
     * @param bpMachineData   数据
     * @param bpMachineDevice 对应的血压计
     */
    void onGetStorageData(BPMachineData bpMachineData, BPMachineDevice bpMachineDevice);

    /**
     * 测量异常
     *
     * @param bpMachineData   数据
     * @param bpMachineDevice 对应的血压计
     */
    void onGetMeasureErrorData(BPMachineData bpMachineData, BPMachineDevice bpMachineDevice);

}
