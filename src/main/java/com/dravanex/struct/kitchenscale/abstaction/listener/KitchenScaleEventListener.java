package com.dravanex.struct.kitchenscale.abstaction.listener;

import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.kitchenscale.model.KitchenScaleDevice;

/**
 * @Description 厨房秤业务事件监听
 */
public interface KitchenScaleEventListener {

    /**
     * 设置秤单位结果、返回错误码
     *
     * @param response    设置结果、返回错误码
     * @param scaleDevice 设备信息
     */
    void onSetScaleUnitResult(LibResponse response, KitchenScaleDevice scaleDevice);

    /**
     * 去皮设置结果
     *
     * @param response    设置结果、返回错误码
     * @param scaleDevice 设备信息
     */
    void onSetPeelResult(LibResponse response, KitchenScaleDevice scaleDevice);

    /**
     * 关机设置结果
     *
     * @param response    设置结果、返回错误码
     * @param scaleDevice 设备信息
     */
    void onSetPowerOffResult(LibResponse response, KitchenScaleDevice scaleDevice);

    /**
     * 设置厨房秤待机时长设置结果
     *
     * @param response    设置结果、返回错误码
     * @param scaleDevice 设备信息
     */
    void onSetStandbyResult(LibResponse response, KitchenScaleDevice scaleDevice);

    /**
     * 厨房秤微量测量模式设置结果
     *
     * @param response    设置结果、返回错误码
     * @param scaleDevice 设备信息
     */
    void onSetMicroMeasureModeResult(LibResponse response, KitchenScaleDevice scaleDevice);
}
