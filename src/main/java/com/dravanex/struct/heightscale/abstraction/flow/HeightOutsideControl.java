package com.dravanex.struct.heightscale.abstraction.flow;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.constant.LengthUnit;
import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.heightscale.constant.HeightUserMode;
import com.dravanex.struct.heightscale.model.HeightScaleWifiInfo;

/**
 * 外部操作接口
 */
public interface HeightOutsideControl {

    /**
     * 设置单位
     *
     * @param targetWeightUnit 体重单位
     * @param targetLengthUnit 尺寸单位，身高、坐高、腿长、臀围单位
     * @return 响应
     */
    LibResponse setScaleUnit(@NonNull WeightUnit targetWeightUnit, @NonNull LengthUnit targetLengthUnit);

    /**
     * 发送 Wi-Fi 信息
     *
     * @param wifiInfo Wi-Fi 信息实体类
     * @return 是否发送成功
     */
    LibResponse sendWifiInfo(@NonNull HeightScaleWifiInfo wifiInfo);

    /**
     * 发送二维码网址
     *
     * @param heightUserMode 用户模式
     * @param url            二维码地址
     */
    LibResponse sendQrCodeUrl(HeightUserMode heightUserMode, String url);
}
