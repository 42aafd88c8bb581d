package qnod;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dravanex.struct.blecenter.abstraction.DeviceManager;
import com.dravanex.struct.blecenter.abstraction.FlowControl;
import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.normalscale.NormalScaleManager;
import com.dravanex.struct.normalscale.abstraction.flow.NormalMeasureControl;
import com.dravanex.struct.normalscale.abstraction.flow.NormalOutsideControl;
import com.dravanex.struct.normalscale.abstraction.flow.NormalSettingControl;
import com.dravanex.struct.normalscale.model.NormalScaleDevice;

public abstract class NormalScaleBaseFlow extends FlowControl<NormalScaleExecutor, NormalScaleDecoder, NormalScaleDevice, NormalScaleManager> implements NormalMeasureControl,
        NormalSettingControl, NormalOutsideControl {

    public NormalScaleBaseFlow(Context context, NormalScaleExecutor executor, NormalScaleDecoder decoder, NormalScaleDevice device, Operation operation) {
        super(context, executor, decoder, device, operation);
    }

    public final void initOperation(@Nullable Operation operation) {
        if (operation == null) {
            operation = new Operation();
        }

        if (operation.getWeightUnit() == null) {
            operation.setWeightUnit(WeightUnit.UNIT_KG);
        }

        QNLogger.logD("NormalScale", StringBuilderUtils.newBuilder("传入的操作符: ").append(operation).toString());
        mOperation = operation;
    }

    public final NormalScaleManager getScaleManager() {
        return NormalScaleManager.getInstance(mContext);
    }

    public final DeviceManager getDeviceManager() {
        return NormalScaleManager.getInstance(mContext);
    }
}
