/*
 * Binds a normal-scale device to the shared BLE executor. initFlowController builds a
 * NormalScaleControl with a fresh decoder, and the profile listener passes manager, flow-control
 * and characteristic lookups back to this executor. When the F600 service is found, its notify and
 * write characteristics are registered under string keys and a task to enable notifications is
 * queued. The outside commands are forwarded to the flow controller through a cast to
 * NormalScaleFlowBase, so they rely on initFlowController having run first.
 */
package qnod;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.abstraction.DeviceManager;
import com.dravanex.struct.blecenter.abstraction.FlowControl;
import com.dravanex.struct.blecenter.abstraction.ProfileListener;
import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.feature.request.EnableRequest;
import com.dravanex.struct.blecenter.model.CharacteristicBean;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.opera.BleProfileExecutor;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.normalscale.NormalScaleManager;
import com.dravanex.struct.normalscale.abstraction.flow.NormalOutsideControl;
import com.dravanex.struct.normalscale.constant.NormalScaleUUID;
import com.dravanex.struct.normalscale.model.NormalScaleDevice;
import com.dravanex.struct.normalscale.model.NormalScaleWifiInfo;

/**
 * NormalScale 执行者
 */
public final class NormalScaleExecutor extends BleProfileExecutor implements NormalOutsideControl {

    /**
     * @param context    Context
     * @param baseDevice NormalScaleDevice
     * @param operation  Operation
     */
    public NormalScaleExecutor(@NonNull Context context,
                        NormalScaleDevice baseDevice, Operation operation) {
        super(context, baseDevice, operation);
    }

    @Override
    public final void initFlowController(Operation operation) {
        // A new decoder is created with each controller, so every executor has its own
        // stored-record list.
        super.mFlowController = new NormalScaleControl(super.mContext, this,
                new NormalScaleDecoder(), (NormalScaleDevice) super.mTargetBaseDevice, operation);
    }

    @Override
    public final void initProfileListener() {
        // The listener keeps no state of its own; each method calls back into the executor, so the
        // manager and controller are looked up at call time.
        super.mProfileListener = new ProfileListener() {
            @NonNull
            @Override
            public final DeviceManager getDeviceManager() {
                return getScaleManager();
            }

            @NonNull
            @Override
            public final FlowControl getFlowControl() {
                return getFlowController(NormalScaleExecutor.this);
            }

            @Override
            public final void initCharacteristicBeanMap(BluetoothGatt gatt) {
                NormalScaleExecutor.this.initCharacteristicBeanMap(gatt);
            }

            @NonNull
            @Override
            public final String getModuleTag() {
                return "NormalScale";
            }
        };
    }

    public final void initCharacteristicBeanMap(@NonNull BluetoothGatt gatt) {
        // If the scale does not offer this service, the map and the task queue are left as they
        // were and notifications are never enabled.
        BluetoothGattService normalScaleService = gatt.getService(NormalScaleUUID.QN_SCALE1_SERVICE_F600.getUUID());
        // 普通体脂秤服务
        if (normalScaleService != null) {
            QNLogger.logI("NormalScale", "发现服务: " + ConvertUtils.uuidClip(normalScaleService.getUuid()) + " (" + normalScaleService.getUuid() + ")");

            // 普通秤特征
            BluetoothGattCharacteristic normalNotification1Characteristic = normalScaleService.getCharacteristic(NormalScaleUUID.QN_SCALE1_CHARACTERISTIC_F601.getUUID());
            BluetoothGattCharacteristic normalWrite1Characteristic = normalScaleService.getCharacteristic(NormalScaleUUID.QN_SCALE1_CHARACTERISTIC_F602.getUUID());

            // The map is cleared before it is refilled, so a new service discovery does not keep
            // beans from an earlier connection.
            super.mCharacteristicBeanMap.clear();
            // getCharacteristic returns null when the characteristic is absent, so a bean may be
            // built around null.
            super.mCharacteristicBeanMap.put("type_normal_notification1", new CharacteristicBean(CharacteristicBean.Mode.NOTIFY.value(), "type_normal_notification1", normalNotification1Characteristic));
            super.mCharacteristicBeanMap.put("type_normal_write1", new CharacteristicBean(CharacteristicBean.Mode.WRITE.value(), "type_normal_write1", normalWrite1Characteristic));

            // Only the notify characteristic is enabled. The write characteristic is just
            // registered for later commands.
            addTask(EnableRequest.buildEnableRequest("type_normal_notification1", this::enableCharacteristic));
        }
    }

    /**
     * Static so that the anonymous listener above can read the protected controller field through
     * the executor instance.
     */
    public static FlowControl getFlowController(NormalScaleExecutor executor) {
        return executor.mFlowController;
    }

    /**
     * 通知外部设备
     */
    @Override
    public final void noticeAllowInteract(LibResponse response) {
        QNLogger.logD("NormalScale", "通知外部设备已允许交互");
        NormalScaleManager manager = getScaleManager();
        // The manager is checked for null before use, so a missing manager skips the notice
        // instead of throwing.
        if (manager != null) {
            manager.onDeviceAllowInteract(response, (NormalScaleDevice) super.mTargetBaseDevice);
        }
    }

    @Override
    public final void removeSelfFromManager() {
        DeviceManager manager = getScaleManager();
        if (manager != null) {
            manager.removeDevice(super.mTargetBaseDevice.getMac(), this);
        }
    }

    /****************************Outside Command**********************************/

    /**
     * 设置秤单位
     *
     * @param weightUnit WeightUnit
     * @return LibResponse
     */
    @Override
    public final LibResponse setScaleUnit(@NonNull WeightUnit weightUnit) {
        // This cast throws ClassCastException if the controller is not a NormalScaleFlowBase. The
        // same holds for the three commands below.
        return ((NormalScaleFlowBase) super.mFlowController).setScaleUnit(weightUnit);
    }

    /**
     * 切换测量体脂的模式
     */
    @Override
    public final LibResponse setMeasureFatMode(boolean measureFat, boolean disposable) {
        return ((NormalScaleFlowBase) super.mFlowController).setMeasureFatMode(measureFat, disposable);
    }

    /**
     * 测量结束时将体脂率发送到称
     */
    @Override
    public final LibResponse sendFatRateToScaleWhenMeasureEnd(double fatData) {
        return ((NormalScaleFlowBase) super.mFlowController).sendFatRateToScaleWhenMeasureEnd(fatData);
    }

    /**
     * 发送WiFi配网信息
     */
    @Override
    public final LibResponse sendWifiInfo(@NonNull NormalScaleWifiInfo normalScaleWifiInfo) {
        return ((NormalScaleFlowBase) super.mFlowController).sendWifiInfo(normalScaleWifiInfo);
    }

    @Override
    public final String getModuleTag() {
        return "NormalScale";
    }

    @Override
    public final DeviceManager getManager() {
        return getScaleManager();
    }

    public final NormalScaleManager getScaleManager() {
        return NormalScaleManager.getInstance(super.mContext);
    }

}
