/*
 * Base flow for one family of Bluetooth scales: it passes a device's executor, decoder, device
 * model and Operation up to FlowControl and implements the measure, setting and outside control
 * interfaces. It supplies the shared pieces, which are normalising the Operation and reaching the
 * NormalScaleManager singleton. It answers each feature this protocol lacks with a no-op or with
 * LibBleResponse.ILLEGAL_DEVICE. Subclasses such as NormalScaleFlow supply the protocol-specific
 * commands.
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

public abstract class NormalScaleBaseFlow extends FlowControl<NormalScaleExecutor, NormalScaleDecoder, NormalScaleDevice, NormalScaleManager> implements NormalMeasureControl,
        NormalSettingControl, NormalOutsideControl {

    public NormalScaleBaseFlow(Context context, NormalScaleExecutor executor, NormalScaleDecoder decoder, NormalScaleDevice device, Operation operation) {
        super(context, executor, decoder, device, operation);
    }

    /**
     * Stores the Operation in mOperation. A new one is created if none is passed, and a missing
     * weight unit defaults to kilograms, so later code such as setScaleConfig can read
     * getWeightUnit() without a null check. A passed-in object is changed in place.
     */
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

    /**
     * Both getters return the same NormalScaleManager instance for mContext, typed once as the
     * scale manager and once as the generic DeviceManager.
     */
    public final NormalScaleManager getScaleManager() {
        return NormalScaleManager.getInstance(mContext);
    }

    public final DeviceManager getDeviceManager() {
        return NormalScaleManager.getInstance(mContext);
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
