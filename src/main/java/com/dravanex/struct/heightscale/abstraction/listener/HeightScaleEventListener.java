package com.dravanex.struct.heightscale.abstraction.listener;

import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.heightscale.model.HeightScaleDevice;

/**
 * 事件监听
 */
@SuppressWarnings("unused")
public interface HeightScaleEventListener {
    /**
     * 开始配网
     *
     * @param device 设备
     */
    void onStartPairNet(HeightScaleDevice device);

    /**
     * 配网成功
     *
     * @param device 设备
     */
    void onPairNetSuccess(HeightScaleDevice device);

    /**
     * 配网失败
     *
     * @param device 设备
     */
    void onPairNetFail(HeightScaleDevice device);

    /**
     * 设置单位结果
     *
     * @param libResponse 结果
     * @param device      设备
     */
    void onSetUnitResult(LibResponse libResponse, HeightScaleDevice device);

    /**
     * 开始发送二维码
     *
     * @param device 设备
     */
    void onStartSendQrCode(HeightScaleDevice device);

    /**
     * 发送二维码成功
     *
     * @param device 设备
     */
    void onSendQrCodeSuccess(HeightScaleDevice device);

    /**
     * 发送二维码失败
     *
     * @param libResponse 响应结果
     * @param device      设备
     */
    void onSendQrCodeFail(LibResponse libResponse, HeightScaleDevice device);

    /**
     * 获取到二维码数据，需要回复
     *
     * @param storageData    储存数据
     * @param libHeightScale 设备
     */
    void onGetBarCode(String storageData, HeightScaleDevice libHeightScale);

    /**
     * 获取二维码失败
     */
    void onGetBarCodeFail(HeightScaleDevice libHeightScale);
}
