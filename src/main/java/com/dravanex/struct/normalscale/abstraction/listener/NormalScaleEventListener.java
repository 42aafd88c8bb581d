/*
 * Receives the outcomes of scale operations: network pairing (start, success, failure), unit and
 * fat-mode setting results, serial number and battery level. Every callback passes the
 * NormalScaleDevice concerned, so one listener can serve several scales.
 */
package com.dravanex.struct.normalscale.abstraction.listener;

import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.normalscale.model.NormalScaleDevice;

/**
 * Pairing failures and setting results arrive as a LibResponse, while queries deliver their value
 * directly as a String serial number or an int battery percentage.
 */
public interface NormalScaleEventListener {
    /**
     * 公版秤开始联网.
     */
    void onStartPairNet(NormalScaleDevice normalScaleDevice);


    /**
     * 公版秤联网成功
     */
    void onPairNetSuccess(NormalScaleDevice normalScaleDevice);


    /**
     * 联网失败
     *
     * @param response 失败异常
     */
    void onPairNetFail(LibResponse response, NormalScaleDevice normalScaleDevice);

    /**
     * 设置秤单位的结果
     * @param normalScaleDevice 公版秤
     */
    void onSetUnitResult(LibResponse response, NormalScaleDevice normalScaleDevice);

    /**
     * 设置体脂测量模式的结果。
     * @param normalScaleDevice 公版秤
     */
    void onSetMeasureFatModeResult(LibResponse response, NormalScaleDevice normalScaleDevice);

    /**
     * 获取秤SN.
     */
    void onGetSn(String sn, NormalScaleDevice normalScaleDevice);

    /**
     * 获取电池电量的结果
     *
     * @param batteryPercentage 秤当前的电量
     */
    void onGetBatteryPercentage(int batteryPercentage, NormalScaleDevice normalScaleDevice);
}
