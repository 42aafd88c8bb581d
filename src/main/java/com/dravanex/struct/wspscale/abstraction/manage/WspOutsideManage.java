package com.dravanex.struct.wspscale.abstraction.manage;

import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.model.EightResistanceData;
import com.dravanex.struct.wspscale.constant.RouterMode;
import com.dravanex.struct.wspscale.model.WspScaleData;
import com.dravanex.struct.wspscale.model.WspScaleDevice;
import com.dravanex.struct.wspscale.model.WspScaleUser;
import com.dravanex.struct.wspscale.model.WspScaleWifiInfo;

import java.util.List;

/**
 * 外露接口 骁外露接口管理类
 *
 */
public interface WspOutsideManage {
    /**
     * 扫描wifi
     *
     * @param routerMode 连接的路由器频率，目前只有默认和日本两个频率
     * @param device     wsp 暂时无用，可传null
     * @return 执行结果
     */
    LibResponse scanWifi(RouterMode routerMode, WspScaleDevice device);

    /**
     * 发送秤端携带的wifi信息给称重
     *
     * @param info   wifi信息
     * @param device 蓝牙对象，暂用不到此参数，穿null即可
     * @return 执行结果
     */
    LibResponse sendWifiInfo(WspScaleWifiInfo info, WspScaleDevice device);

    /**
     * 注册或访客模式
     *
     * @param user   注册或访客秤上对应的用户
     * @param device 蓝牙对象，暂用不到此参数，穿null即可
     * @return 执行结果
     */
    LibResponse registerOrVisitUser(WspScaleUser user, WspScaleDevice device);

    /**
     * 删除用户
     *
     * @param userIds 要删除的用户id列表
     * @param device  蓝牙对象，暂用不到此参数，穿null即可
     * @return 执行结果
     */
    LibResponse deleteUsers(List<Integer> userIds, WspScaleDevice device);

    /**
     * 设置秤单位
     *
     * @param unit   要设置的单位
     * @param device 蓝牙对象，暂用不到此参数，穿null即可
     * @return 执行结果
     */
    LibResponse setScaleUnit(WeightUnit unit, WspScaleDevice device);

    /**
     * 覆盖八电极阻抗数据
     *
     * @param data   包含用户id和阻抗的信息
     * @param device 蓝牙对象，暂用不到此参数，穿null即可
     * @return 执行结果
     */
    LibResponse overwriteEightResistance(EightResistanceData data, WspScaleDevice device);

    /**
     * 发送访客校准信号（不包含体重）
     *
     * @param data   访客校准信号
     * @param device 蓝牙对象，暂用不到此参数，穿null即可
     * @return 执行结果
     */
    LibResponse sendAdjustVisitorData(WspScaleData data, WspScaleDevice device);

    /**
     * 体重识别称重信号的发送
     * @param weight 暂时无用，可传null
     * @param device 蓝牙wsp对象
     * @return 执行结果
     */
    LibResponse identifyWeight(Double weight, WspScaleDevice device);

    /**
     * 延时息屏接口
     *
     * @param wspScaleDevice 蓝牙对象
     * @return 执行结果
     */
    LibResponse delayScreenOff(WspScaleDevice wspScaleDevice);

    /**
     * 读取秤SN接口
     * @param wspScaleDevice 蓝牙对象
     * @return 执行结果
     */
    LibResponse readSn(WspScaleDevice wspScaleDevice);

    /**
     * 恢复出厂设置接口
     * @param wspScaleDevice 蓝牙对象
     * @return 执行结果
     */
    LibResponse reset(WspScaleDevice wspScaleDevice);

    /**
     * 设置秤端称重过程中体重显示
     * @param isShow true:称重过程中显示体重数字，false:不显示
     * @param wspScaleDevice 蓝牙对象
     * @return 执行结果
     */
    LibResponse setWeightShowMode(boolean isShow,WspScaleDevice wspScaleDevice);

    /**
     * 设置秤端称重过程中心率检测状态显示
     * @param isShow true:心率检测中显示该状态，false：不显示
     * @param wspScaleDevice 蓝牙对象
     * @return 执行结果
     */
    LibResponse setHeartRateControlMode(boolean isShow,WspScaleDevice wspScaleDevice);

    /**
     * 设置测脂模式及指示灯显示状态
     * @param measureFat 是否测脂
     * @param showIndicator 是否显示指示灯
     * @param wspScaleDevice 蓝牙对象
     * @return 执行结果
     */
    LibResponse setMeasureFatMode(boolean measureFat,boolean showIndicator,WspScaleDevice wspScaleDevice);
    /**
     * 设置仅蓝牙传输模式
     *
     * @param isEnable 是否开启
     * @param wspScaleDevice 蓝牙对象
     * @return 执行结果
     */
    LibResponse setBleTransfer(boolean isEnable, WspScaleDevice wspScaleDevice);

    /**
     * 设置是否开启抱婴模式
     *
     * @param isEnable 是否开启抱婴模式
     * @param wspScaleDevice 蓝牙对象
     * @return 执行结果
     */
    LibResponse setHoldBabyMode(boolean isEnable, WspScaleDevice wspScaleDevice);
}
