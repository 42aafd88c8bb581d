package com.dravanex.struct.broadcastscale.abstraction.listener;

import com.dravanex.struct.broadcastscale.model.BroadcastDevice;

/**
 * ClassName:BroadcastScaleScanListener
 * Description:广播秤广播扫描监听回调集合
 */
public interface BroadcastScaleScanListener {

    /**
     * 扫描到设备
     * a device is detected
     *
     */
    void onDeviceAppear(BroadcastDevice device);

}
