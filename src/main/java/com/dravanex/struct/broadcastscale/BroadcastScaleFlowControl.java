/*
 * Base class for the broadcast-scale flow controller, binding the generic FlowControl to this
 * module's executor, decoder, device and manager types. initOperation settles the weight unit
 * before use, and the manager is always resolved as the shared singleton.
 */
package com.dravanex.struct.broadcastscale;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dravanex.struct.blecenter.abstraction.FlowControl;
import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.broadcastscale.abstraction.flow.BroadcastScaleOutsideControl;
import com.dravanex.struct.broadcastscale.model.BroadcastDevice;

public abstract class BroadcastScaleFlowControl
        extends FlowControl<BroadcastScaleScaleExecutorImpl, BroadcastScaleDecoder, BroadcastDevice, BroadcastScaleManager>
        implements BroadcastScaleOutsideControl {

    /**
     * Set when a unit change has been requested and read while packets are decoded. It is volatile
     * so a write on one thread is seen by another.
     */
    protected volatile boolean needNoticeSetUnitResult;

    protected BroadcastScaleFlowControl(Context context, BroadcastScaleScaleExecutorImpl profileExecutor,
                                        BroadcastScaleDecoder decoder, BroadcastDevice device, Operation operation) {
        super(context, profileExecutor, decoder, device, operation);
    }

    protected void initOperation(@Nullable Operation targetOperation) {
        // A null argument gets a fresh Operation, while a given one is changed in place. Only a
        // missing unit is filled: kitchen scales get UNIT_G and all others get UNIT_KG. For
        // example, a body scale passed an Operation with no unit ends up with UNIT_KG.
        Operation operation = null != targetOperation ? targetOperation : new Operation();
        if (null == operation.getWeightUnit()) {
            if (mDevice.isSingleKitchenScale() || mDevice.isDoubleKitchenScale()) {
                operation.setWeightUnit(WeightUnit.UNIT_G);
            } else {
                operation.setWeightUnit(WeightUnit.UNIT_KG);
            }
        }
        QNLogger.logD("BroadcastScale", "传入的操作符: " + operation);
        mOperation = operation;
    }

    @Override
    public BroadcastScaleManager getDeviceManager() {
        return BroadcastScaleManager.getInstance(mContext);
    }
}
