/*
 * Adapts the generic FlowControl to normal scales by fixing its executor, decoder, device and
 * manager types, and adds the measure, setting and outside control contracts for subclasses to
 * implement. Subclasses pass their Operation through initOperation, which stores it with the
 * weight unit defaulted to kilograms. They reach the shared manager through getDeviceManager.
 */
package com.dravanex.struct.normalscale;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dravanex.struct.blecenter.abstraction.FlowControl;
import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.normalscale.abstraction.flow.NormalMeasureControl;
import com.dravanex.struct.normalscale.abstraction.flow.NormalOutsideControl;
import com.dravanex.struct.normalscale.abstraction.flow.NormalSettingControl;
import com.dravanex.struct.normalscale.model.NormalScaleDevice;

public abstract class NormalFlowControl extends
        FlowControl<NormalScaleProfileExecutorImpl, NormalScaleDecoder, NormalScaleDevice, NormalScaleManager>
        implements NormalMeasureControl, NormalSettingControl, NormalOutsideControl {


    protected NormalFlowControl(Context mContext, NormalScaleProfileExecutorImpl mBleProfileExecutor,
                                NormalScaleDecoder mDecoder, NormalScaleDevice libDevice, Operation operation) {
        super(mContext, mBleProfileExecutor, mDecoder, libDevice, operation);
    }

    protected void initOperation(@Nullable Operation operation) {
        // A null operation is replaced with a new Operation. A non-null one is kept and changed in
        // place, so the caller's own object also gains the default unit.
        Operation mOperation = operation;
        if (null == mOperation) {
            mOperation = new Operation();
        }
        // 设置默认公斤
        if (null == mOperation.getWeightUnit()) {
            mOperation.setWeightUnit(WeightUnit.UNIT_KG);
        }
        QNLogger.logD("NormalScale", "传入的操作符: " + mOperation);
        this.mOperation = mOperation;
    }

    @Override
    public NormalScaleManager getDeviceManager() {
        // Delegates to the singleton accessor, which returns null when no application context can
        // be obtained from mContext.
        return NormalScaleManager.getInstance(mContext);
    }
}
