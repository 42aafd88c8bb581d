package com.dravanex.struct.broadcastscale.abstraction.listener;

import com.dravanex.struct.broadcastscale.model.BroadcastKitchenScaleData;
import com.dravanex.struct.broadcastscale.model.BroadcastKitchenScaleDevice;

/**
 * ClassName:BroadcastKitchenScaleDataListener
 * Description:广播厨房秤测量数据回调监听
 */
public interface BroadcastKitchenScaleDataListener {

    /**
     * 获取秤测量数据
     * Get scale measure data
     *
     */
    void onGetKitchenScaleMeasureData(BroadcastKitchenScaleData data, BroadcastKitchenScaleDevice device);

}
