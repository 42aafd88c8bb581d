package com.dravanex.struct.kitchenscale.abstaction.listener;

import com.dravanex.struct.kitchenscale.model.KitchenScaleData;
import com.dravanex.struct.kitchenscale.model.KitchenScaleDevice;

/**
 * @Description 厨房秤数据监听
 */
public interface KitchenScaleDataListener {

    /**
     * 收到测量数据
     *
     * @param scaleData 测量数据
     * @param device    设备信息
     */
    void onGetMeasureData(KitchenScaleData scaleData, KitchenScaleDevice device);
}
