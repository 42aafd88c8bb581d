/*
 * Abstract base for blood pressure monitor flow controllers. It binds the generic FlowControl to
 * this module's executor, decoder, device and manager types, and takes on the outside, setting and
 * wifi control interfaces for subclasses to implement.
 */
package com.dravanex.struct.bpmachine;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dravanex.struct.blecenter.abstraction.FlowControl;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.bpmachine.abstraction.flow.BPMachineOutsideControl;
import com.dravanex.struct.bpmachine.abstraction.flow.BPMachineSettingControl;
import com.dravanex.struct.bpmachine.abstraction.flow.BPMachineWifiControl;
import com.dravanex.struct.bpmachine.model.BPMachineDevice;

/**
 * 流程控制
 */
abstract class BPFlowControl extends FlowControl<BPMachineProfileExecutorImpl, BPMachineDecoder, BPMachineDevice, BPMachineManager>
        implements BPMachineOutsideControl, BPMachineSettingControl, BPMachineWifiControl {

    protected BPFlowControl(Context context, BPMachineProfileExecutorImpl bleProfileExecutor,
                            BPMachineDecoder decoder, BPMachineDevice device, Operation operation) {
        super(context, bleProfileExecutor, decoder, device, operation);
    }

    /**
     * Left empty, so the Operation given to the constructor is not read here; subclasses may
     * override it.
     */
    protected void initOperation(@Nullable Operation operation) {
        // do nothing
    }

    @Override
    public BPMachineManager getDeviceManager() {
        // Returns the shared singleton, which is null when no application context can be derived
        // from mContext.
        return BPMachineManager.getInstance(mContext);
    }
}
