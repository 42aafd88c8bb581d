package com.dravanex.struct.wspscale.abstraction.listener;

import com.dravanex.struct.wspscale.model.WspScaleData;
import com.dravanex.struct.wspscale.model.WspScaleDevice;

import java.util.List;

/**
 * scale data listener
 *
 */
public interface WspScaleDataListener {
    /**
     * 实时体重回调
     *
     * @param weight 体重数据
     * @param device 设备信息
     */
    void onGetRealTimeData(WspScaleData weight, WspScaleDevice device);
    /**
     * 测脂中的数据和状态
     *
     * @param weight 体重，10kg以内评估体脂为null
     * @param device 设备信息，10kg以内评估体脂包含评估值
     */
    void onGetMeasuringFatData(WspScaleData weight, WspScaleDevice device);
    /**
     * 本次测量的心率
     *
     * @param weight 预留字段，暂时不传递
     * @param device 带有本次测量的心率
     */
    void onGetMeasuringHeartData(WspScaleData weight, WspScaleDevice device);
    /**
     * 测量结束
     *
     * @param weight 测量数据
     * @param device 设备信息
     */
    void onGetMeasureEndData(WspScaleData weight, WspScaleDevice device);
    /**
     * 秤端存储的体重数据
     *
     * @param weightList 存储的体重数据 秤端没有有效的数据则为null
     * @param device     设备信息
     */
    void onGetStorageData(List<WspScaleData> weightList, WspScaleDevice device);
}
