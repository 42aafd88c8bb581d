package com.dravanex.struct.bpmachine.abstraction.listener;

import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.bpmachine.model.BPMachineDevice;

/**
 * 血压计状态监听器
 */
public interface BPMachineStatusListener {
    /**
     * 连接成功
     *
     * @param bpMachineDevice 血压计
     */
    void onConnected(BPMachineDevice bpMachineDevice);


    /**
     * 连接断开
     *
     * @param bpMachineDevice 血压计
     */
    void onDisconnected(BPMachineDevice bpMachineDevice);

    /**
     * 连接失败
     *
     * @param bpMachineDevice 血压计
     */
    void onConnectFail(BPMachineDevice bpMachineDevice);

    /**
     * 设备允许交互
     *
     * @param response        响应
     * @param bpMachineDevice 血压计
     */
    void onDeviceAllowInteract(LibResponse response, BPMachineDevice bpMachineDevice);
}
