package com.dravanex.struct.wspscale.abstraction.listener;

import com.dravanex.struct.wspscale.model.WspScaleDevice;

/**
 * scale scan listener
 *
 */
public interface WspScaleScanListener {
    /**
     * 扫描到设备的回调
     *
     * @param scaleDevice 设备信息
     */
    void onDeviceAppear(WspScaleDevice scaleDevice);
}
