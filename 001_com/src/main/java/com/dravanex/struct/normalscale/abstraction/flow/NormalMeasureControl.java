package com.dravanex.struct.normalscale.abstraction.flow;

import com.dravanex.struct.normalscale.model.NormalScaleData;

public interface NormalMeasureControl {
    /**
     * 回复秤已收到体脂数据
     *
     * @param normalScaleData 体脂数据
     */
    void replyFourScaleReceivedFatData(NormalScaleData normalScaleData);

    /**
     * 回复已收到心率数据
     */
    void replyReceivedHeartData();

    /**
     * 读取存储的数据
     */
    void readStorageData();
}
