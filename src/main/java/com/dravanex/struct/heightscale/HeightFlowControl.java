/*
 * Base flow control for the height-scale protocol served by HeightScaleProfileExecutorImpl and
 * HeightScaleDecoder, joining the outside, measure and setting control contracts. Its shared
 * behavior is normalizing the operation that carries unit settings before it is stored in
 * mOperation.
 */
package com.dravanex.struct.heightscale;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dravanex.struct.blecenter.abstraction.FlowControl;
import com.dravanex.struct.blecenter.constant.LengthUnit;
import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.heightscale.abstraction.flow.HeightMeasureControl;
import com.dravanex.struct.heightscale.abstraction.flow.HeightOutsideControl;
import com.dravanex.struct.heightscale.abstraction.flow.HeightSettingControl;
import com.dravanex.struct.heightscale.model.HeightScaleDevice;

public abstract class HeightFlowControl extends FlowControl<HeightScaleProfileExecutorImpl, HeightScaleDecoder, HeightScaleDevice, HeightScaleManager>
        implements HeightOutsideControl, HeightMeasureControl, HeightSettingControl {

    protected HeightFlowControl(Context context, HeightScaleProfileExecutorImpl bleProfileExecutor, HeightScaleDecoder decoder, HeightScaleDevice baseDevice, Operation operation) {
        super(context, bleProfileExecutor, decoder, baseDevice, operation);
    }

    @Override
    protected void initOperation(@Nullable Operation operation) {
        // A null operation becomes a new Operation; a non-null one is used as is, so the defaults
        // below are written into the caller's own object.
        Operation recordOperation;
        if (null != operation) {
            recordOperation = operation;
        } else {
            recordOperation = new Operation();
        }
        // Each unit is defaulted independently: an operation with a weight unit set and no length
        // unit keeps its weight unit and gets UNIT_CM.
        if (null == recordOperation.getWeightUnit()) {
            recordOperation.setWeightUnit(WeightUnit.UNIT_KG);
        }
        if (null == recordOperation.getLengthUnit()) {
            recordOperation.setLengthUnit(LengthUnit.UNIT_CM);
        }
        QNLogger.logD("HeightScale", "传入的操作符: " + recordOperation);
        mOperation = recordOperation;
    }

    @Override
    public HeightScaleManager getDeviceManager() {
        return HeightScaleManager.getInstance(mContext);
    }
}
