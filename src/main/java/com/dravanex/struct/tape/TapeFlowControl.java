/*
 * Base class for tape flow controllers that fixes the shared flow-control types to the tape
 * executor, decoder, device and manager, and resolves the manager as the single TapeManager.
 */
package com.dravanex.struct.tape;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dravanex.struct.blecenter.abstraction.FlowControl;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.tape.model.TapeDevice;

abstract class TapeFlowControl extends FlowControl<TapeProfileExecutorImpl, TapeDecoder, TapeDevice, TapeManager> {

    protected TapeFlowControl(Context context, TapeProfileExecutorImpl executor, TapeDecoder decoder, TapeDevice device, Operation operation) {
        super(context, executor, decoder, device, operation);
    }

    /**
     * Does nothing, so a controller built from this base ignores the operation it is given.
     */
    protected void initOperation(@Nullable Operation operation) {

    }

    @Override
    public TapeManager getDeviceManager() {
        // May return null when getInstance finds no application context.
        return TapeManager.getInstance(mContext);
    }
}
