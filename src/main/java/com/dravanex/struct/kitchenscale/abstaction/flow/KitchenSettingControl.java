/*
 * Declares one operation that applies a setting to a kitchen scale, chosen by a KitchenTaskType
 * plus an optional weight unit, and returns a LibResponse.
 */
package com.dravanex.struct.kitchenscale.abstaction.flow;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.kitchenscale.constant.KitchenTaskType;

/**
 * @Description 设置流程独有的部分
 */
public interface KitchenSettingControl {
    LibResponse setScaleConfig(@NonNull KitchenTaskType settingType, WeightUnit weightUnit);
}
