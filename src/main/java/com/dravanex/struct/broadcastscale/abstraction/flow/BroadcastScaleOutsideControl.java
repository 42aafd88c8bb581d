package com.dravanex.struct.broadcastscale.abstraction.flow;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibResponse;

/**
 * ClassName:BroadcastScaleOutsideControl
 * Description:广播秤外部方法控制集合
 */
public interface BroadcastScaleOutsideControl {

    /**
     * 设置秤的当前计量单位
     * Set the scale unit for weight measurement
     */
    LibResponse setScaleUnit(@NonNull WeightUnit weightUnit);

}
