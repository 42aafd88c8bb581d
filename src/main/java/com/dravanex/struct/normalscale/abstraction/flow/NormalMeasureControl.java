package com.dravanex.struct.normalscale.abstraction.flow;

import com.dravanex.struct.normalscale.model.NormalScaleData;

/**
 * Description: 测量流程控制
 */
public interface NormalMeasureControl {
    /**
     * 读取称内部存储的测量历史数据
     */
    void readStorageData();

    /**
     * 四电极设备回执：已接收到脂肪数据
     *
     * @param normalScaleData 测量数据
     */
    void replyFourScaleReceivedFatData(NormalScaleData normalScaleData);

    /**
     * 八电极称回执：已接收到脂肪数据
     *
     * @param mode 模式
     */
    void replyEightScaleReceivedFatData(byte mode);

    /**
     * 回执：已收到心率信息
     */
    void replyReceivedHeartData();
}
