package com.dravanex.struct.normalscale.abstraction.flow;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.normalscale.constant.NormalTaskType;

/**
 * Description: 设置流程控制
 */
public interface NormalSettingControl {
    /**
     * 设置称的配置
     */
    LibResponse setScaleConfig(@NonNull NormalTaskType normalTaskType, @NonNull WeightUnit weightUnit);

    /**
     * 同步时间
     */
    void syncScaleTime();

    /**
     * 读取设备序列号
     */
    void readSn();

    /**
     * 读取电量
     */
    void readBatteryPercentage();

    /**
     * 回执：收到了WiFi配网结果
     */
    void replyReceivedPairNetResult();
}
