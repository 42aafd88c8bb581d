package com.dravanex.struct.wspscale.abstraction.flow;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.model.EightResistanceData;
import com.dravanex.struct.wspscale.constant.RouterMode;
import com.dravanex.struct.wspscale.model.WspScaleData;
import com.dravanex.struct.wspscale.model.WspScaleUser;
import com.dravanex.struct.wspscale.model.WspScaleWifiInfo;

import java.util.List;

/**
 * 外露控制接口
 *
 */
public interface WspOutsideControl {
    /**
     * 扫描wifi
     *
     * @param routerMode 连接的路由器频率，目前只有默认和日本两个频率
     * @return 发送结果
     */
    LibResponse scanWifi(@NonNull RouterMode routerMode);
    /**
     * 发送秤端携带的wifi信息给称重
     *
     * @param info wifi信息
     * @return 发送结果
     */
    LibResponse sendWifiInfo(@NonNull WspScaleWifiInfo info);
    /**
     * 注册或访客模式
     *
     * @param user 注册或访客秤上对应的用户
     * @return 发送结果
     */
    LibResponse registerOrVisitUser(@NonNull WspScaleUser user);
    /**
     * 删除用户
     *
     * @param userIds 要删除的用户id列表
     * @return 发送结果
     */
    LibResponse deleteUsers(@NonNull List<Integer> userIds);
    /**
     * 设置秤单位
     *
     * @param unit 要设置的单位
     * @return 发送结果
     */
    LibResponse setScaleUnit(@NonNull WeightUnit unit);
    /**
     * 体重识别称重信号的发送
     *
     * @param weight 访客上一次称重数据; 注册用户为null
     * @return 发送结果
     */
    LibResponse identifyWeight(Double weight);
    /**
     * 延时息屏接口
     *
     * @return 发送结果
     */
    LibResponse delayScreenOff();
    /**
     * 覆盖八电极阻抗数据
     *
     * @param data 包含用户id和阻抗的信息
     * @return 发送结果
     */
    LibResponse overwriteEightResistance(@NonNull EightResistanceData data);
    /**
     * 发送访客校准信号（不包含体重）
     *
     * @param data 访客校准信号
     * @return 发送结果
     */
    LibResponse sendAdjustVisitorData(@NonNull WspScaleData data);
    /**
     * 读取秤SN接口
     *
     * @return 发送结果
     */
    LibResponse readSn();
    /**
     * 恢复出厂设置接口
     *
     * @return 发送结果
     */
    LibResponse reset();
    /**
     * 设置秤端称重过程中体重显示
     *
     * @param isShow true:称重过程中显示体重数字，false:不显示
     * @return 发送结果
     */
    LibResponse setWeightShowMode(boolean isShow);
    /**
     * 设置秤端称重过程中心率检测状态显示
     *
     * @param isShow true:心率检测中显示该状态，false：不显示
     * @return 发送结果
     */
    LibResponse setHeartRateControlMode(boolean isShow);
    /**
     * 设置秤端测量模式
     *
     * @param measureFat    true：开启测脂(测脂模式) ； false：关闭测脂(只显示体重模式)
     * @param showIndicator true：开启显示运动员指示灯信号；false：关闭测脂时，不显示运动员指示灯信号
     * @return 发送结果
     */
    LibResponse setMeasureFatControl(boolean measureFat, boolean showIndicator);
    /**
     * 设置仅蓝牙传输模式
     *
     * @param isEnable 是否开启
     * @return 发送结果
     */
    LibResponse setBleTransfer(boolean isEnable);
    /**
     * 设置抱婴模式
     *
     * @param isEnable 是否开启抱婴模式
     * @return 发送结果
     */
    LibResponse setHoldBabyMode(boolean isEnable);

}
