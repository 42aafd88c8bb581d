package com.dravanex.struct.wspscale.abstraction.flow;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.wspscale.constant.WspTaskType;

/**
 * setting control
 *
 */
public interface WspSettingControl {
    /**
     * 同步秤端时间
     */
    void syncScaleTime();

    /**
     * 读取设备支持的功能信息
     */
    void readDeviceSupportInfo();

    /**
     * 设置子任务秤端的单位
     *
     * @param taskType 子任务种类
     * @param unit     单位
     * @return 发送单位命令的执行结果
     */
    LibResponse setScaleUnit(@NonNull WspTaskType taskType, @NonNull WeightUnit unit);
}
