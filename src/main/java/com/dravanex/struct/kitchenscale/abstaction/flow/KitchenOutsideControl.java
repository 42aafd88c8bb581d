package com.dravanex.struct.kitchenscale.abstaction.flow;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibResponse;

/**
 * @Description 厨房秤外部控制流程独有部分
 */
public interface KitchenOutsideControl {

    /**
     * 设置厨房称的单位
     *
     * @param unit 需要设置的单位
     */
    LibResponse setScaleUnit(@NonNull WeightUnit unit);

    /**
     * 厨房秤去皮
     */
    LibResponse setPeel();

    /**
     * 厨房秤关机
     */
    LibResponse setPowerOff();

    /**
     * 开启/关闭微量测量模式
     *
     * @param isOn true : 微量测量模式开启
     *             false : 微量测量模式关闭
     */
    LibResponse setMicroMeasureMode(boolean isOn);

    /**
     * 设置厨房秤超时时长
     *
     * @param overtime 超时时长
     */
    LibResponse setScaleOvertime(double overtime);
}
