package com.dravanex.struct.normalscale.abstraction.listener;

import com.dravanex.struct.normalscale.model.NormalScaleData;
import com.dravanex.struct.normalscale.model.NormalScaleDevice;

import java.util.List;

/**
 * Receives data from a scale. Each callback also passes the scale, so one listener can tell
 * several scales apart. The measuring callbacks carry values still in progress and the End
 * callbacks carry the finished result. Stored records arrive together as one list.
 */
public interface NormalScaleDataListener {
    /**
     * 实时更新秤的体重数据
     *
     * @param data     实时体重数据
     * @param scaleDevice 公版秤
     */
    void onGetRealTimeData(NormalScaleData data, NormalScaleDevice scaleDevice);

    /**
     * 更新测量中的人体脂肪数据
     *
     * @param data     测量中的体脂数据
     * @param scaleDevice 公版秤
     */
    void onGetMeasuringFatData(NormalScaleData data, NormalScaleDevice scaleDevice);

    /**
     * 更新测量中的心率数值
     *
     * @param data     心率实时数据
     * @param scaleDevice 公版秤
     */
    void onGetMeasuringHeartData(NormalScaleData data, NormalScaleDevice scaleDevice);

    /**
     * 更新测量完成的人体脂肪数据
     *
     * @param data     测量完成的体脂数据
     * @param scaleDevice 公版秤
     */
    void onGetMeasureFatEndData(NormalScaleData data, NormalScaleDevice scaleDevice);

    /**
     * 更新测量完成的心率数值
     *
     * @param data     测量完成的心率数据
     * @param scaleDevice 公版秤
     */
    void onGetMeasureHeartEndData(NormalScaleData data, NormalScaleDevice scaleDevice);

    /**
     * 上传存储数据
     *
     * @param scaleDataList 存储数据列表
     * @param scaleDevice   公版秤
     */
    void onGetStorageData(List<NormalScaleData> scaleDataList, NormalScaleDevice scaleDevice);

}
