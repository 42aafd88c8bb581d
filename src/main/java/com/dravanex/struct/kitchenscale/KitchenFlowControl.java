/*
 * Base for kitchen scale flow controllers. It ties the shared flow-control base to the kitchen
 * scale executor, decoder, device and manager types, and to the outside and setting control
 * interfaces. Subclasses get the device manager from a singleton keyed on the context, and they
 * normalize the operation before use.
 */
package com.dravanex.struct.kitchenscale;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dravanex.struct.blecenter.abstraction.FlowControl;
import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.kitchenscale.abstaction.flow.KitchenOutsideControl;
import com.dravanex.struct.kitchenscale.abstaction.flow.KitchenSettingControl;
import com.dravanex.struct.kitchenscale.model.KitchenScaleDevice;

public abstract class KitchenFlowControl extends FlowControl<KitchenScaleProfileExecutorImpl, KitchenScaleDecoder, KitchenScaleDevice, KitchenScaleManager>
        implements KitchenOutsideControl, KitchenSettingControl {

    protected KitchenFlowControl(Context context, KitchenScaleProfileExecutorImpl bleProfileExecutor,
                                 KitchenScaleDecoder decoder, KitchenScaleDevice device, Operation operation) {
        super(context, bleProfileExecutor, decoder, device, operation);
    }

    @Override
    public KitchenScaleManager getDeviceManager() {
        // Fetched through getInstance with mContext on each call; this class keeps no reference of
        // its own.
        return KitchenScaleManager.getInstance(mContext);
    }

    /**
     * Replaces mOperation with the given operation, or with a new one when null. It fills in grams
     * when no unit is set, so later reads of the operation's unit get a non-null value.
     */
    protected void initOperation(@Nullable Operation operation) {
        Operation kitchenOperation;
        if (null != operation) {
            kitchenOperation = operation;
        } else {
            kitchenOperation = new Operation();
        }
        if (null == kitchenOperation.getWeightUnit()) {
            kitchenOperation.setWeightUnit(WeightUnit.UNIT_G);
        }
        QNLogger.logD("KitchenScale", "传入的操作符: " + kitchenOperation);
        mOperation = kitchenOperation;
    }
}
