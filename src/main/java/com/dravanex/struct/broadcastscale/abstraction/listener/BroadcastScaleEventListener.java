package com.dravanex.struct.broadcastscale.abstraction.listener;

import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.broadcastscale.model.BroadcastDevice;

/**
 * ClassName:BroadcastScaleEventListener
 * Description:广播秤广播事件监听回调集合
 */
public interface BroadcastScaleEventListener {

    /**
     * 设置计量单位结果
     * the result of setting the weight unit
     *
     */
    void onSetUnitResult(LibResponse response, BroadcastDevice device);

    /**
     * 获取秤的当前计量单位结果
     * Get the weight unit of the scale
     *
     */
    void onGetDeviceUnit(WeightUnit weightUnit);

}
