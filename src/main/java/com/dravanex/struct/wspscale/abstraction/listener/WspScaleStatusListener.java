package com.dravanex.struct.wspscale.abstraction.listener;

import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.wspscale.model.WspScaleDevice;

/**
 * scale status listener
 *
 */
public interface WspScaleStatusListener {
    /**
     * 设备已经连接的回调
     *
     * @param scaleDevice 设备信息
     */
    void onConnected(WspScaleDevice scaleDevice);
    /**
     * 设备断开链接的回调
     *
     * @param scaleDevice 连接的蓝牙设备
     */
    void onDisconnected(WspScaleDevice scaleDevice);
    /**
     * 设备连接失败的回调
     *
     * @param scaleDevice 设备信息
     */
    void onConnectFail(WspScaleDevice scaleDevice);
    /**
     * 设备开启了接口交互回调
     *
     * @param resp        结果
     * @param scaleDevice 设备信息
     */
    void onDeviceAllowInteract(LibResponse resp, WspScaleDevice scaleDevice);

}
