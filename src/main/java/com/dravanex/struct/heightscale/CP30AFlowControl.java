/*
 * Base flow control for CP30A scales, binding the CP30A executor, decoder, device and manager
 * types to the shared FlowControl and adding the CP30A measure-control contract for subclasses.
 */
package com.dravanex.struct.heightscale;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dravanex.struct.blecenter.abstraction.FlowControl;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.heightscale.abstraction.flow.CP30AMeasureControl;
import com.dravanex.struct.heightscale.model.HeightScaleDevice;

public abstract class CP30AFlowControl extends FlowControl<CP30AProfileExecutorImpl, CP30ADecoder, HeightScaleDevice, HeightScaleManager>
        implements CP30AMeasureControl {

    protected CP30AFlowControl(Context context, CP30AProfileExecutorImpl bleProfileExecutor, CP30ADecoder decoder, HeightScaleDevice baseDevice, Operation operation) {
        super(context, bleProfileExecutor, decoder, baseDevice, operation);
    }

    /**
     * Left empty, so the operation gets no unit defaults here, unlike in HeightFlowControl.
     */
    @Override
    protected void initOperation(@Nullable Operation operation) {
    }

    @Override
    public HeightScaleManager getDeviceManager() {
        return HeightScaleManager.getInstance(mContext);
    }

}
