package com.dravanex.struct.normalscale.abstraction.flow;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibResponse;

public interface NormalOutsideControl {
    /**
     * 设置秤的单位
     *
     * @param weightUnitEnum 重量单位
     */
    LibResponse setScaleUnit(@NonNull WeightUnit weightUnitEnum);
}
