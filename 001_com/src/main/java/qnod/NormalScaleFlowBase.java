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

/**
 * 流程抽象类
 */
public abstract class NormalScaleFlowBase
        extends FlowControl<NormalScaleExecutor, NormalScaleDecoder, NormalScaleDevice, NormalScaleManager>
        implements NormalMeasureControl, NormalSettingControl, NormalOutsideControl {

    public NormalScaleFlowBase(Context context, NormalScaleExecutor nose,
                        NormalScaleDecoder nsDecoder, NormalScaleDevice nsDevice, Operation operation) {
        super(context, nose, nsDecoder, nsDevice, operation);
    }

    /**
     * 管理器
     */
    public final NormalScaleManager getScaleManager() {
        return NormalScaleManager.getInstance(super.mContext);
    }

    /**
     * 管理器
     */
    @Override
    public final DeviceManager getDeviceManager() {
        return NormalScaleManager.getInstance(super.mContext);
    }

    @Override
    public final void initOperation(@Nullable Operation operation) {
        Operation mo = operation;
        if (mo == null) {
            mo = new Operation();
        }

        if (mo.getWeightUnit() == null) {
            mo.setWeightUnit(WeightUnit.UNIT_KG);
        }
        QNLogger.logD("NormalScale", "传入的操作符: " + mo);
        mOperation = mo;
    }

}
