/*
 * Scale configuration steps: clock sync, battery reading, and one combined config write keyed by
 * VaTaskType carrying the unit, fat-measurement and hold-baby flags, which alone returns a
 * LibResponse.
 */
package com.dravanex.struct.vascale.abstraction.flow;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.vascale.constant.VaTaskType;

public interface VaSettingControl {

    void syncScaleTime();
    
    LibResponse setScaleConfig(@NonNull VaTaskType taskType, WeightUnit weightUnit,
                               boolean measureFat, boolean disposable,
                               boolean isOpenHoldBabyMode);

    void readBatteryPercentage();
}
