package com.dravanex.struct.normalscale.abstraction.flow;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.normalscale.constant.NormalTaskType;

public interface NormalSettingControl {
    /**
     * 设置秤的方案和单位
     *
     * @param normalTaskTypeEnum 公版秤方案
     * @param weightUnitEnum     重量单位
     */
    LibResponse setScaleConfig(@NonNull NormalTaskType normalTaskTypeEnum,
                               @NonNull WeightUnit weightUnitEnum);

    /**
     * 同步时间
     */
    void syncScaleTime();
}
