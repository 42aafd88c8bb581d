package com.dravanex.struct.bpmachine.abstraction.listener;

import com.dravanex.struct.bpmachine.model.BPMachineDevice;

/**
 * 血压计扫描监听器
 */
public interface BPMachineScanListener {
    /**
     * 扫描到设备
     *
     * @param bpMachineDevice 血压计
     */
    void onDeviceAppear(BPMachineDevice bpMachineDevice);

}
