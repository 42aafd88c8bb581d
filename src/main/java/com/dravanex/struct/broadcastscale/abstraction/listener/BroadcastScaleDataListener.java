package com.dravanex.struct.broadcastscale.abstraction.listener;

import com.dravanex.struct.broadcastscale.model.BroadcastScaleData;
import com.dravanex.struct.broadcastscale.model.BroadcastScaleDevice;

import java.util.List;

/**
 * ClassName:BroadcastScaleDataListener
 * Description:广播秤测量数据回调监听
 */
public interface BroadcastScaleDataListener {

    /**
     * 获取秤测量实时数据
     * Get scale real time data
     */
    void onGetRealTimeData(BroadcastScaleData data, BroadcastScaleDevice device);

    /**
     * 获取秤测量结束时的数据
     * Get scale measure end data
     */
    void onGetMeasureEndData(BroadcastScaleData data, BroadcastScaleDevice device);

    /**
     * 获取秤存储数据
     * Get scale storage data
     */
    void onGetStorageData(List<BroadcastScaleData> dataList, BroadcastScaleDevice device);

}
