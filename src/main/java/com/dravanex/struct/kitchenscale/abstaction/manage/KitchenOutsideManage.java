package com.dravanex.struct.kitchenscale.abstaction.manage;

import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.kitchenscale.model.KitchenScaleDevice;

/**
 * @Description 厨房秤外部控制
 */
public interface KitchenOutsideManage {

    /**
     * 设置称单位
     *
     * @param weightUnit  需要设置的目标单位
     * @param scaleDevice 设备信息
     */
    LibResponse setScaleUnit(WeightUnit weightUnit, KitchenScaleDevice scaleDevice);

    /**
     * 设置去皮
     *
     * @param scaleDevice 设备信息
     */
    LibResponse setPeel(KitchenScaleDevice scaleDevice);

    /**
     * 设置关机
     *
     * @param scaleDevice 设备信息
     */
    LibResponse setPowerOff(KitchenScaleDevice scaleDevice);

    /**
     * 设置微量测量模式
     *
     * @param isOn        是否开启微量测量模式
     * @param scaleDevice 设备信息
     */
    LibResponse setMicroMeasureMode(boolean isOn, KitchenScaleDevice scaleDevice);

    /**
     * 设置超时时长
     *
     * @param overtime    超时时长
     * @param scaleDevice 设备信息
     */
    LibResponse setScaleOvertime(double overtime, KitchenScaleDevice scaleDevice);
}
