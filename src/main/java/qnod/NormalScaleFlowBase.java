/*
 * Shared base for normal-scale flows. It gets the manager singleton from the context, fills in a
 * default operation, and supplies empty or ILLEGAL_DEVICE versions of the eight-electrode, serial,
 * battery, network-pairing, fat-mode, fat-rate and WiFi calls. Those methods are not final, so a
 * concrete flow can override any of them.
 */
package qnod;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravanex.struct.blecenter.abstraction.DeviceManager;
import com.dravanex.struct.blecenter.abstraction.FlowControl;
import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibBleResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.normalscale.NormalScaleManager;
import com.dravanex.struct.normalscale.abstraction.flow.NormalMeasureControl;
import com.dravanex.struct.normalscale.abstraction.flow.NormalOutsideControl;
import com.dravanex.struct.normalscale.abstraction.flow.NormalSettingControl;
import com.dravanex.struct.normalscale.model.NormalScaleDevice;
import com.dravanex.struct.normalscale.model.NormalScaleWifiInfo;

/**
 * 流程抽象类
 */
public abstract class NormalScaleFlowBase
        extends FlowControl<NormalScaleExecutor, NormalScaleDecoder, NormalScaleDevice, NormalScaleManager>
        implements NormalMeasureControl, NormalSettingControl, NormalOutsideControl {

    public NormalScaleFlowBase(Context context, NormalScaleExecutor executor,
                        NormalScaleDecoder nsDecoder, NormalScaleDevice nsDevice, Operation operation) {
        super(context, executor, nsDecoder, nsDevice, operation);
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
        // A null operation is replaced by a new one, and a missing weight unit becomes kg. When
        // the caller passes an operation with no unit, that same object is changed in place.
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

    /**
     * 八电极称回执：此协议没有八电极秤，不处理
     */
    @Override
    public void replyEightScaleReceivedFatData(byte mode) {
    }

    /**
     * 读取设备序列号：此协议没有序列号特征值，不处理
     */
    @Override
    public void readSn() {
    }

    /**
     * 读取电量：此协议没有电量特征值，不处理
     */
    @Override
    public void readBatteryPercentage() {
    }

    /**
     * 回执配网结果：此协议不支持配网，不处理
     */
    @Override
    public void replyReceivedPairNetResult() {
    }

    /**
     * 此协议不支持切换测脂模式
     */
    @Override
    public LibResponse setMeasureFatMode(boolean measureFat, boolean disposable) {
        // The executor forwards the outside command here, so callers get ILLEGAL_DEVICE unless a
        // subclass overrides this. The two methods below behave the same way.
        return LibBleResponse.ILLEGAL_DEVICE;
    }

    /**
     * 此协议不支持下发体脂率
     */
    @Override
    public LibResponse sendFatRateToScaleWhenMeasureEnd(double fatData) {
        return LibBleResponse.ILLEGAL_DEVICE;
    }

    /**
     * 此协议不支持配网
     */
    @Override
    public LibResponse sendWifiInfo(@NonNull NormalScaleWifiInfo normalScaleWifiInfo) {
        return LibBleResponse.ILLEGAL_DEVICE;
    }
}
