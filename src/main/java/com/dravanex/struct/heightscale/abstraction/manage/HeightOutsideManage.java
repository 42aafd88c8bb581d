package com.dravanex.struct.heightscale.abstraction.manage;

import com.dravanex.struct.blecenter.constant.LengthUnit;
import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.heightscale.constant.HeightUserMode;
import com.dravanex.struct.heightscale.model.HeightScaleDevice;
import com.dravanex.struct.heightscale.model.HeightScaleWifiInfo;

/**
 * 外部操作管理接口
 */
public interface HeightOutsideManage {

    /**
     * 设置单位
     *
     * @param wUnit  体重单位
     * @param hUnit  尺寸单位，身高、坐高、腿长、臀围单位
     * @param device 设备
     * @return 是否设置成功
     */
    LibResponse setScaleUnit(WeightUnit wUnit, LengthUnit hUnit, HeightScaleDevice device);

    /**
     * 发送 Wi-Fi 信息
     *
     * @param wifiInfo Wi-Fi 信息实体类
     * @param device   设备
     * @return 是否发送成功
     */
    LibResponse sendWifiInfo(HeightScaleWifiInfo wifiInfo, HeightScaleDevice device);

    /**
     * 发送二维码网址
     *
     * @param userMode 用户模式
     * @param url      二维码地址
     * @param device   设备
     */
    LibResponse sendQrCodeUrl(HeightUserMode userMode, String url, HeightScaleDevice device);
}
