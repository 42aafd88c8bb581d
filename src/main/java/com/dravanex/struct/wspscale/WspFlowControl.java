/*
 * Abstract base for the scale's connection flows: it fixes the generic executor, decoder, device
 * and manager types of FlowControl and adds helpers that its subclasses share. initOperation
 * normalises the caller's Operation into mOperation, and release clears the current user after the
 * parent cleanup. Writes go through doEnableIfNeedBeforeWrite, which asks getEnableRequestIfNeed
 * whether the notify characteristic still needs enabling. When it does, the write is queued
 * together with an enable request so that notifications are on before the scale answers.
 */
package com.dravanex.struct.wspscale;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import androidx.annotation.Nullable;

import com.dravanex.struct.blecenter.abstraction.FlowControl;
import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.feature.ComposeTask;
import com.dravanex.struct.blecenter.feature.SingleTask;
import com.dravanex.struct.blecenter.feature.request.EnableRequest;
import com.dravanex.struct.blecenter.feature.request.WriteRequest;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.utils.CharacteristicUtils;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.wspscale.abstraction.flow.WspOutsideControl;
import com.dravanex.struct.wspscale.abstraction.flow.WspQardioControl;
import com.dravanex.struct.wspscale.abstraction.flow.WspSettingControl;
import com.dravanex.struct.wspscale.abstraction.flow.WspWifiControl;
import com.dravanex.struct.wspscale.model.WspScaleDevice;
import com.dravanex.struct.wspscale.model.WspScaleUser;

import java.util.ArrayList;
import java.util.List;

public abstract class WspFlowControl
        extends FlowControl<WspScaleProfileExecutorImpl, WspScaleDecoder, WspScaleDevice, WspScaleManager>
        implements WspOutsideControl, WspSettingControl, WspWifiControl, WspQardioControl {
    /**
     * Per-flow user context; release sets it back to null, so it must be set again for each new
     * flow.
     */
    protected WspScaleUser mUser;

    protected WspFlowControl(Context context, WspScaleProfileExecutorImpl bleProfileExecutor,
                             WspScaleDecoder decodeExecutor, WspScaleDevice device, Operation operation) {
        super(context, bleProfileExecutor, decodeExecutor, device, operation);
    }

    /**
     * A null operation becomes a fresh Operation, and a missing unit defaults to kilograms. For
     * example, passing null yields an Operation with UNIT_KG, while an Operation that already has
     * a unit keeps it unchanged.
     */
    protected void initOperation(@Nullable Operation operation) {
        if (null == operation) {
            operation = new Operation();
        }
        if (null == operation.getWeightUnit()) {
            operation.setWeightUnit(WeightUnit.UNIT_KG);
        }
        QNLogger.logD("WspScale", "传入的操作符: " + operation);
        mOperation = operation;
    }

    @Override
    public WspScaleManager getDeviceManager() {
        // Resolved on each call from the context, so every flow built on the same context shares
        // one manager.
        return WspScaleManager.getInstance(mContext);
    }

    @Override
    public void release() {
        // Parent cleanup runs before the user is dropped.
        super.release();
        mUser = null;
    }

    protected void doEnableIfNeedBeforeWrite(String notifyKey, WriteRequest writeRequest) {
        EnableRequest enableRequest = getEnableRequestIfNeed(notifyKey);
        if (null != enableRequest) {
            List<SingleTask> requests = new ArrayList<>();
            requests.add(enableRequest);
            requests.add(writeRequest);
            // Both requests go into one ComposeTask, so the enable request runs before the write
            // in the executor queue.
            mProfileExecutor.addTask(new ComposeTask(requests));
        } else {
            // The characteristic is already enabled, so only the write is queued.
            mProfileExecutor.addTask(writeRequest);
        }
    }

    /**
     * Returns null when the characteristic's client configuration is already enabled; otherwise
     * returns a request that calls the executor's enableCharacteristic with this key when it runs.
     */
    protected EnableRequest getEnableRequestIfNeed(String notifyKey) {
        // The key must map to a known characteristic bean, because the result is dereferenced
        // without a check.
        BluetoothGattCharacteristic needEnableBgc = mProfileExecutor.getCharacteristicBeanByKey(notifyKey).getBgc();
        if (!CharacteristicUtils.hasEnabled(needEnableBgc)) {
            return EnableRequest.buildEnableRequest(notifyKey, mProfileExecutor::enableCharacteristic);
        }
        return null;
    }
}
