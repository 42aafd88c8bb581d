package com.dravanex.struct.bpmachine.abstraction.flow;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.bpmachine.model.BPMachineConfig;
import com.dravanex.struct.bpmachine.model.BPMachineWifiInfo;

/**
 * 血压计外部控制
 */
public interface BPMachineOutsideControl {

    /**
     * 配置血压计
     *
     * @param config 配置参数
     * @return 结果
     */
    LibResponse setConfig(@NonNull BPMachineConfig config);

    /**
     * 读取存储的测量数据
     *
     * @return 结果
     */
    LibResponse readStorageData();

    /**
     * 扫描周围Wifi
     *
     * @return 结果
     */
    LibResponse scanWifi();

    /**
     * 发送Wifi账号密码
     *
     * @param wifiInfo wifi数据
     * @return 结果
     */
    LibResponse sendWifiInfo(@NonNull BPMachineWifiInfo wifiInfo);
}
