package com.dravanex.struct.normalscale.abstraction.flow;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.normalscale.model.NormalScaleWifiInfo;

/**
 * Description: 外部控制
 */
public interface NormalOutsideControl {

    /**
     * 切换测量体脂的模式
     *
     * @param measureFat 是否测量体脂
     * @param disposable 是否仅生效一次
     */
    LibResponse setMeasureFatMode(boolean measureFat, boolean disposable);

    /**
     * 测量结束时将体脂率发送到称
     *
     * @param fatData 体脂率
     */
    LibResponse sendFatRateToScaleWhenMeasureEnd(double fatData);

    /**
     * 设置称上显示的体重单位
     *
     * @param weightUnit 体重单位
     */
    LibResponse setScaleUnit(@NonNull WeightUnit weightUnit);

    /**
     * 发送WiFi配网信息
     */
    LibResponse sendWifiInfo(@NonNull NormalScaleWifiInfo normalScaleWifiInfo);
}
