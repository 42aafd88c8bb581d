/*
 * Commands the app can send to a connected VaScale scale: user register or visit, delete, read and
 * update; unit, fat-measurement, hold-baby and buzzer settings; eight-resistance overwrite; and
 * visitor data adjustment. Each method returns a LibResponse. VaScaleProfileExecutorImpl
 * implements every method by passing it to its VaFlowController.
 */
package com.dravanex.struct.vascale.abstraction.flow;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.model.EightResistanceData;
import com.dravanex.struct.vascale.constant.BuzzerConfig;
import com.dravanex.struct.vascale.model.VaScaleData;
import com.dravanex.struct.vascale.model.VaScaleUser;

import java.util.List;

public interface VaOutsideControl {

    LibResponse registerOrVisitUser(@NonNull VaScaleUser user);

    LibResponse deleteUsers(@NonNull List<Integer> deleteIndex);

    LibResponse setScaleUnit(@NonNull WeightUnit weightUnit);

    LibResponse overwriteEightResistance(@NonNull EightResistanceData resistance);

    LibResponse sendAdjustVisitorData(@NonNull VaScaleData vaScaleData);

    LibResponse setMeasureFatControl(boolean enable, boolean disposable);

    LibResponse updateUserInfoWithoutVisit(@NonNull VaScaleUser user);

    LibResponse identifyWeight(Double weightKg);

    LibResponse setHoldBabyMode(boolean isHoldBabyMode);

    LibResponse setBuzzerSwitch(BuzzerConfig config);

    LibResponse readScaleUserInfo(@NonNull List<Integer> readIndex);
}
