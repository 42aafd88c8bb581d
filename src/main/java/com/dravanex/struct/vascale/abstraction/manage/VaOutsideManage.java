package com.dravanex.struct.vascale.abstraction.manage;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.model.EightResistanceData;
import com.dravanex.struct.vascale.constant.BuzzerConfig;
import com.dravanex.struct.vascale.model.VaScaleData;
import com.dravanex.struct.vascale.model.VaScaleDevice;
import com.dravanex.struct.vascale.model.VaScaleUser;

import java.util.List;

/**
 * 外露接口 VA秤外露接口管理类
 */
public interface VaOutsideManage {
    /**
     * 注册或访客模式
     *
     * @param user   注册或访问秤上对应的用户
     * @param device 蓝牙对象
     * @return 执行结果
     */
    LibResponse registerOrVisitUser(VaScaleUser user, VaScaleDevice device);

    /**
     * 删除用户
     *
     * @param indexes 要删除的用户序号列表（1~8）
     * @param device  蓝牙对象
     * @return 执行结果
     */
    LibResponse deleteUsers(List<Integer> indexes, VaScaleDevice device);

    /**
     * 设置秤单位
     *
     * @param unit   要设置的单位
     * @param device 蓝牙对象
     * @return 执行结果
     */
    LibResponse setScaleUnit(WeightUnit unit, VaScaleDevice device);

    /**
     * 设置测脂模式
     *
     * @param measureFat 是否测脂
     * @param disposable 是否一次性
     * @param device     蓝牙对象
     * @return 执行结果
     */
    LibResponse setMeasureFatMode(boolean measureFat, boolean disposable, VaScaleDevice device);

    /**
     * 覆盖八电极阻抗数据
     *
     * @param data   包含体重和阻抗的信息
     * @param device 蓝牙对象
     * @return 执行结果
     */
    LibResponse overwriteEightResistance(EightResistanceData data, VaScaleDevice device);

    /**
     * 发送访客校准信号
     *
     * @param data   访客校准信号
     * @param device 蓝牙对象
     * @return 执行结果
     */
    LibResponse sendAdjustVisitorData(VaScaleData data, VaScaleDevice device);

    /**
     * 不访问用户直接更新秤端用户信息
     *
     * @param user   要更新的用户
     * @param device 蓝牙对象
     * @return 执行结果
     */
    LibResponse updateUserInfoWithoutVisit(VaScaleUser user, VaScaleDevice device);

    /**
     * 下发用户识别体重
     *
     * @param weight 体重（kg）
     * @param device 蓝牙对象
     * @return 执行结果
     */
    LibResponse identifyWeight(Double weight, VaScaleDevice device);

    /**
     * 设置是否开启抱婴模式
     *
     * @param isOpen 是否开启抱婴模式
     * @param device 蓝牙对象
     * @return 执行结果
     */
    LibResponse setHoldBabyMode(boolean isOpen, VaScaleDevice device);

    /**
     * 设置蜂鸣器开关
     *
     * @param buzzerConfig 蜂鸣器配置
     * @param device       蓝牙对象
     * @return 执行结果
     */
    LibResponse setBuzzerSwitch(BuzzerConfig buzzerConfig, VaScaleDevice device);

    /**
     * 读取秤端用户信息
     *
     * @param userIndex 要读取的用户序号列表（1~8）
     * @param device    蓝牙对象
     * @return 执行结果
     */
    LibResponse readScaleUserInfo(@NonNull List<Integer> userIndex, VaScaleDevice device);
}
