package com.dravanex.struct.kitchenscale.abstaction.listener;

import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.kitchenscale.model.KitchenScaleDevice;

/**
 * @Description 厨房称状态监听
 */
public interface KitchenScaleStatusListener {

    /**
     * 厨房秤连接
     *
     * @param scaleDevice 设备信息
     */
    void onConnected(KitchenScaleDevice scaleDevice);

    /**
     * 厨房秤断开连接
     *
     * @param scaleDevice 设备信息
     */
    void onDisconnected(KitchenScaleDevice scaleDevice);

    /**
     * 厨房秤连接失败
     *
     * @param scaleDevice 设备信息
     */
    void onConnectFail(KitchenScaleDevice scaleDevice);

    /**
     * 设备已经进入可交互状态，此时可接受用户的交互操作
     *
     * @param response    设备进入可交互状态的结果
     * @param scaleDevice 设备信息
     */
    void onDeviceAllowInteract(LibResponse response, KitchenScaleDevice scaleDevice);
}
