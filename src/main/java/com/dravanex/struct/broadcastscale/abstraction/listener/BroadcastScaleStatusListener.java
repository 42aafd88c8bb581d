package com.dravanex.struct.broadcastscale.abstraction.listener;

import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.broadcastscale.model.BroadcastDevice;

/**
 * ClassName:BroadcastScaleStatusListener
 * Description:广播秤状态变化监听回调集合
 */
public interface BroadcastScaleStatusListener {

    /**
     * 设备连接成功
     * device connection success
     */
    void onConnected(BroadcastDevice device);

    /**
     * 设备连接断开
     * device is disconnected
     */
    void onDisconnected(BroadcastDevice device);

    /**
     * 设备连接失败
     * device connection fail
     *
     */
    void onConnectFail(BroadcastDevice device);

    /**
     * 设备允许交互状态
     * device is able to interact
     */
    void onDeviceAllowInteract(LibResponse response, BroadcastDevice device);

}
