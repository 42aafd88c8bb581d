package com.dravanex.struct.heightscale.abstraction.flow;

/**
 * Measurement-side operations: reading stored records and acknowledging data and barcodes.
 */
public interface HeightMeasureControl {
    /**
     * 读取存储数据
     */
    void readStorageData();

    /**
     * 回复收到数据
     */
    void replyReceivedData();

    /**
     * 回复已经收到二维码
     *
     * @param workMode 体脂称和身高体脂秤，设置为 0 即可。体脂称用于回复手机已接收到用户自定义模式
     */
    void replyReceiveBarcode(int workMode);
}
