package com.dravanex.struct.bpmachine.abstraction.manage;

import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.bpmachine.model.BPMachineConfig;
import com.dravanex.struct.bpmachine.model.BPMachineDevice;
import com.dravanex.struct.bpmachine.model.BPMachineWifiInfo;

/**
 * 血压计外部管理
 */
public interface BPMachineOutsideManage {


    /**
     * 配置血压计
     *
     * @param config 配置参数
     * @return 结果
     */
    LibResponse setConfig(BPMachineConfig config, BPMachineDevice bpMachineDevice);


    /**
     * 读取存储数据
     *
     * @param bpMachineDevice 血压计
     * @return 结果
     */
    LibResponse readStorageData(BPMachineDevice bpMachineDevice);

    /**
     * 扫描WiFi
     *
     * @param bpMachineDevice 血压计
     * @return 结果
     */
    LibResponse scanWifi(BPMachineDevice bpMachineDevice);


    /**
     * 发送Wifi账号密码
     *
     * @param bpMachineWifiInfo 血压计wifi
     * @param bpMachineDevice   血压计
     * @return 结果
     */
    LibResponse sendWifiInfo(BPMachineWifiInfo bpMachineWifiInfo, BPMachineDevice bpMachineDevice);
}
