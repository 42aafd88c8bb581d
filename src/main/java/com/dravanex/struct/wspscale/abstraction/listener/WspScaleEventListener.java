package com.dravanex.struct.wspscale.abstraction.listener;

import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.wspscale.model.WspScaleDevice;
import com.dravanex.struct.wspscale.model.WspScaleUser;
import com.dravanex.struct.wspscale.model.WspScaleWifiInfo;

/**
 * scale event listener
 *
 */
public interface WspScaleEventListener {
    /**
     * 配网开始的回调
     *
     * @param device 设备信息
     */
    void onStartPairNet(WspScaleDevice device);
    /**
     * 配网成功的回调
     *
     * @param device 设备信息
     */
    void onPairNetSuccess(WspScaleDevice device);
    /**
     * 配网失败的回调
     *
     * @param resp   失败原因
     * @param device 设备信息
     */
    void onPairNetFail(LibResponse resp, WspScaleDevice device);
    /**
     * 接收到scaleWifi内容的回调
     *
     * @param wifiInfo wifi信息
     * @param device   设备信息
     */
    void onGetWifiInfo(WspScaleWifiInfo wifiInfo, WspScaleDevice device);
    /**
     * 删除用户返回
     *
     * @param resp     是否成功
     * @param device   设备信息
     */
    void onDeleteUserResult(LibResponse resp, WspScaleDevice device);

    /**
     * 注册用户返回
     *
     * @param scaleDevice 设备信息，成功时scaleUser需要和传入的scaleUser匹配
     * @param resp        是否成功
     * @param scaleUser   设备信息内的用户信息，成功时需要和传入的scaleUser匹配
     */
    void onRegisterUserResult(LibResponse resp, WspScaleDevice scaleDevice, WspScaleUser scaleUser);

    /**
     * 访客模式返回
     *
     * @param resp      是否成功
     * @param device    设备信息，成功时scaleUser需要和传入的scaleUser匹配
     * @param scaleUser 设备信息内的用户信息，成功时需要和传入的scaleUser匹配
     */
    void onVisitUserResult(LibResponse resp, WspScaleDevice device, WspScaleUser scaleUser);
    /**
     * 体重设置发送结果
     *
     * @param resp     体重是否发送成功
     * @param device   设备信息
     */
    void onIdentifyWeightResult(LibResponse resp, WspScaleDevice device);

    /**
     * 覆盖阻抗结果回调
     *
     * @param resp           结果
     * @param impedanceValue 阻抗值
     * @param device         底层返回的对象
     */
    void onOverwriteEightResistanceResult(LibResponse resp, String impedanceValue, WspScaleDevice device);
    /**
     * 秤端外露单位设置结果
     * @param resp 结果
     * @param device 底层返回的对象
     */
    void onSetUnitResult(LibResponse resp, WspScaleDevice device);

    /**
     * 秤sn回调
     *
     * @param sn     秤sn
     * @param device 底层数据对象
     */
    void onGetSn(String sn, WspScaleDevice device);

    /**
     * 恢复出厂设置结果
     * @param resp 结果
     * @param device 底层返回数据
     */
    void onResetResult(LibResponse resp, WspScaleDevice device);

    /**
     * 设置称重体重数字显示结果
     * @param resp 结果
     * @param device 底层返回数据
     */
    void onSetWeightShowModeResult(LibResponse resp, WspScaleDevice device);

    /**
     * 设置称重心率测量模式结果
     * @param resp 结果
     * @param device 底层返回数据
     */
    void onSetHeartRateControlModeResult(LibResponse resp, WspScaleDevice device);

    /**
     * 设置测量脂肪结果
     * @param resp 结果
     * @param device 底层返回数据
     */
    void onSetMeasureFatModeResult(LibResponse resp, WspScaleDevice device);

    /**
     * 设置仅蓝牙传输结果
     * @param resp 结果
     * @param device 底层返回数据
     */
    void onSetBleBleTransferResult(LibResponse resp, WspScaleDevice device);
    /**
     * 设置抱婴模式结果
     * @param resp 结果
     * @param device 底层返回数据
     */
    void onSetHoldBabyModeResult(LibResponse resp, WspScaleDevice device);


}
