/*
 * Base for VaScale flow controllers: binds FlowControl to the VaScale executor, decoder, device
 * and manager types, and adds a held user and a normalised operation. Subclasses call
 * initOperation to set the operation they work from, and release clears both the base state and
 * the user.
 */
package com.dravanex.struct.vascale;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dravanex.struct.blecenter.abstraction.FlowControl;
import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.vascale.abstraction.flow.VaMeasureControl;
import com.dravanex.struct.vascale.abstraction.flow.VaOutsideControl;
import com.dravanex.struct.vascale.abstraction.flow.VaSettingControl;
import com.dravanex.struct.vascale.model.VaScaleDevice;
import com.dravanex.struct.vascale.model.VaScaleUser;

/**
 * <p>
 * VaScale 流程控制器.
 */

abstract class VaFlowControl
        extends FlowControl<VaScaleProfileExecutorImpl, VaScaleDecoder, VaScaleDevice, VaScaleManager>
        implements VaSettingControl, VaMeasureControl, VaOutsideControl {


    /**
     * User the current flow acts for; set by subclasses and reset to null in release.
     */
    protected VaScaleUser mUser;


    protected VaFlowControl(Context applicationCtx,
                            VaScaleProfileExecutorImpl profile,
                            VaScaleDecoder decoder,
                            VaScaleDevice scaleDevice,
                            Operation operation) {
        super(applicationCtx, profile, decoder, scaleDevice, operation);
    }

    /**
     * A null argument yields a fresh Operation and a missing weight unit becomes kilograms, so
     * later code can read mOperation and its unit without null checks.
     */
    protected void initOperation(@Nullable Operation operation) {
        if (null != operation) {
            mOperation = operation;
        } else {
            mOperation = new Operation();
        }
        if(null == mOperation.getWeightUnit()){
            mOperation.setWeightUnit(WeightUnit.UNIT_KG);
        }
        QNLogger.logD("VaScale", "传入的操作符: " + mOperation);
    }

    @Override
    public VaScaleManager getDeviceManager() {
        // Shared singleton; null when no application context can be resolved from mContext.
        return VaScaleManager.getInstance(mContext);
    }


    @Override
    public void release(){
        super.release();
        // Cleared after the base release so a released controller keeps no user.
        mUser=null;
    }
}
