package com.dravanex.struct.kitchenscale.abstaction.listener;

import com.dravanex.struct.kitchenscale.model.KitchenScaleDevice;

/**
 * @Description 厨房秤扫描结果监听
 */
public interface KitchenScaleScanListener {
    /**
     * 扫描到厨房秤
     *
     * @param device 设备信息
     */
    void onDeviceAppear(KitchenScaleDevice device);

}
