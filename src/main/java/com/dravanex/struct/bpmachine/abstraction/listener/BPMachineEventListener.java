package com.dravanex.struct.bpmachine.abstraction.listener;

import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.bpmachine.model.BPMachineDevice;
import com.dravanex.struct.bpmachine.model.BPMachineWifiInfo;

/**
 * 血压计事件监听器
 */
public interface BPMachineEventListener {

    /**
     * 开始配网
     *
     * @param bpMachineDevice 血压计
     */
    void onStartPairNet(BPMachineDevice bpMachineDevice);

    /**
     * 配网成功
     *
     * @param bpMachineDevice 血压计
     */
    void onPairNetSuccess(BPMachineDevice bpMachineDevice);

    /**
     * 配网失败
     *
     * @param response        响应
     * @param bpMachineDevice 血压计
     */
    void onPairNetFail(LibResponse response, BPMachineDevice bpMachineDevice);

    /**
     * 配置结果
     *
     * @param response        响应
     * @param bpMachineDevice 血压计
     */
    void onSetConfigResult(LibResponse response, BPMachineDevice bpMachineDevice);

    /**
     * 获取Wifi信息
     *
     * @param bpMachineWifiInfo 配网信息
     * @param bpMachineDevice   血压计
     */
    void onGetWifiInfo(BPMachineWifiInfo bpMachineWifiInfo, BPMachineDevice bpMachineDevice);

}
