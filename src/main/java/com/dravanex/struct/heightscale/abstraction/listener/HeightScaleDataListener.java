package com.dravanex.struct.heightscale.abstraction.listener;

import com.dravanex.struct.heightscale.model.CP30AData;
import com.dravanex.struct.heightscale.model.HeightScaleData;
import com.dravanex.struct.heightscale.model.HeightScaleDevice;

import java.util.List;

/**
 * 数据监听
 */
@SuppressWarnings("unused")
public interface HeightScaleDataListener {
    /**
     * 实时体重
     *
     * @param data   数据
     * @param device 设备
     */
    void onGetRealTimeWeightData(HeightScaleData data, HeightScaleDevice device);

    /**
     * 测量脂肪结束，需要回复
     *
     * @param data   数据
     * @param device 设备
     */
    void onGetMeasureFatEndData(HeightScaleData data, HeightScaleDevice device);

    /**
     * 测量心脏数据结束，需要回复
     *
     * @param data   数据
     * @param device 设备
     */
    void onGetMeasureHeartEndData(HeightScaleData data, HeightScaleDevice device);

    /**
     * 实时身高
     *
     * @param data   数据
     * @param device 设备
     */
    void onGetRealTimeHeightData(HeightScaleData data, HeightScaleDevice device);

    /**
     * 测量身高结束
     *
     * @param data   数据
     * @param device 设备
     */
    void onGetMeasureHeightEndData(HeightScaleData data, HeightScaleDevice device);

    /**
     * 测量失败
     *
     * @param device 设备
     */
    void onMeasureFail(HeightScaleDevice device);

    /**
     * 存储数据
     *
     * @param dataList 数据集合
     * @param device   设备
     */
    void onGetStorageData(List<HeightScaleData> dataList, HeightScaleDevice device);

    /**
     * CP30A 数据
     *
     * @param cp30AData CP30A 数据类
     * @param device    设备
     */
    void onGetCP30AData(CP30AData cp30AData, HeightScaleDevice device);
}
