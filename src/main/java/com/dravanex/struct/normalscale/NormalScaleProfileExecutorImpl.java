/*
 * Runs the Bluetooth LE protocol for a body-fat scale. When GATT services are found, it files the
 * scale's notify, write and read characteristics in mCharacteristicBeanMap under fixed string keys
 * and queues tasks that enable notifications. Protocol work goes to a NormalFlowController built
 * with a new NormalScaleDecoder. The ProfileListener routes manager, flow-control,
 * characteristic-map and tag lookups back to this executor. The outside-control methods cast
 * mFlowController to NormalFlowControl and delegate to it.
 */
package com.dravanex.struct.normalscale;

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
import com.dravanex.struct.normalscale.abstraction.flow.NormalOutsideControl;
import com.dravanex.struct.normalscale.constant.NormalScaleUUID;
import com.dravanex.struct.normalscale.model.NormalScaleDevice;
import com.dravanex.struct.normalscale.model.NormalScaleWifiInfo;

/**
 * Description: 体脂称协议执行者
 */
public final class NormalScaleProfileExecutorImpl extends BleProfileExecutor implements NormalOutsideControl {

    /**
     * Each key is used both as the map key and as the bean's own type string, so a lookup by key
     * and the bean it returns always agree.
     */
    public static final String TYPE_NORMAL_NOTIFICATION1 = "type_normal_notification1";
    public static final String TYPE_NORMAL_NOTIFICATION2 = "type_normal_notification2";
    public static final String TYPE_NORMAL_WRITE1 = "type_normal_write1";
    public static final String TYPE_NORMAL_WRITE2 = "type_normal_write2";
    public static final String TYPE_NORMAL_READ_SN = "type_normal_read_sn";
    public static final String TYPE_NORMAL_READ_BATTERY = "type_normal_read_battery";

    /**
     * Package-private, so only code in this package can create an executor; all setup is left to
     * BleProfileExecutor.
     */
    NormalScaleProfileExecutorImpl(Context context, NormalScaleDevice normalScale, Operation operation) {
        super(context, normalScale, operation);
    }

    /**
     * The device is cast to NormalScaleDevice. That cast holds only while mTargetBaseDevice is the
     * scale passed to the constructor.
     */
    protected void initFlowController(Operation operation) {
        mFlowController = new NormalFlowController(mContext, this, new NormalScaleDecoder(), (NormalScaleDevice) mTargetBaseDevice, operation);
    }

    protected void initProfileListener() {
        // getFlowControl reads mFlowController on every call rather than capturing it here, so a
        // controller assigned after this listener is built is still the one returned.
        mProfileListener = new ProfileListener() {
            @Override
            public DeviceManager getDeviceManager() {
                return getManager();
            }

            @Override
            public FlowControl getFlowControl() {
                return mFlowController;
            }

            @Override
            public void initCharacteristicBeanMap(BluetoothGatt gatt) {
                NormalScaleProfileExecutorImpl.this.initCharacteristicBeanMap(gatt);
            }

            @Override
            public String getModuleTag() {
                return NormalScaleProfileExecutorImpl.this.getModuleTag();
            }
        };
    }

    /**
     * The three vendor branches run in the order ffe0, fff0, f600, and each one starts by clearing
     * the map. If a scale exposes more than one of these services, only the mapping from the last
     * branch that matches stays in the map. Tasks queued by earlier branches are not removed. The
     * 180a and 180f entries are added after every clear, so they sit alongside whichever vendor
     * mapping is left.
     */
    protected void initCharacteristicBeanMap(BluetoothGatt gatt) {
        BluetoothGattService service_ffe0 = gatt.getService(NormalScaleUUID.QN_SCALE_SERVICE_FFE0.getUUID());
        BluetoothGattService service_fff0 = gatt.getService(NormalScaleUUID.QN_SCALE1_SERVICE_FFF0.getUUID());
        BluetoothGattService normalService = gatt.getService(NormalScaleUUID.QN_SCALE1_SERVICE_F600.getUUID());

        BluetoothGattService service_180a = gatt.getService(NormalScaleUUID.READ_SN_SERVICES_180A.getUUID());
        BluetoothGattService service_180f = gatt.getService(NormalScaleUUID.READ_BATTERY_SERVICES_180F.getUUID());

        // With none of the three vendor services present, the method returns before reaching 180a
        // and 180f. The serial-number and battery keys are then never mapped, even if the device
        // has those services.
        if (null == service_ffe0 && null == service_fff0 && null == normalService) {
            QNLogger.logE("NormalScale", "找不到适配的协议");
            return;
        }

        //ffe0 设备
        if (null != service_ffe0) {

            QNLogger.logI("NormalScale", "发现服务: " + ConvertUtils.uuidClip(service_ffe0.getUuid()) + " (" + service_ffe0.getUuid().toString() + ")");

            BluetoothGattCharacteristic notification1_ffe1 = service_ffe0.getCharacteristic(NormalScaleUUID.QN_SCALE_CHARACTERISTIC_FFE1.getUUID());
            BluetoothGattCharacteristic notification2_ffe2 = service_ffe0.getCharacteristic(NormalScaleUUID.QN_SCALE_CHARACTERISTIC_FFE2.getUUID());
            BluetoothGattCharacteristic write1_ffe3 = service_ffe0.getCharacteristic(NormalScaleUUID.QN_SCALE_CHARACTERISTIC_FFE3.getUUID());
            BluetoothGattCharacteristic write2_ffe4 = service_ffe0.getCharacteristic(NormalScaleUUID.QN_SCALE_CHARACTERISTIC_FFE4.getUUID());

            // Clearing drops entries left from an earlier service discovery, so keys from another
            // service layout cannot remain.
            mCharacteristicBeanMap.clear();
            //ffe1
            mCharacteristicBeanMap.put(
                    TYPE_NORMAL_NOTIFICATION1, new CharacteristicBean(
                            CharacteristicBean.Mode.NOTIFY.value(),
                            TYPE_NORMAL_NOTIFICATION1,
                            notification1_ffe1));
            //ffe2
            mCharacteristicBeanMap.put(
                    TYPE_NORMAL_NOTIFICATION2, new CharacteristicBean(
                            CharacteristicBean.Mode.INDICATE.value(),
                            TYPE_NORMAL_NOTIFICATION2,
                            notification2_ffe2));
            //ffe3
            mCharacteristicBeanMap.put(
                    TYPE_NORMAL_WRITE1, new CharacteristicBean(
                            CharacteristicBean.Mode.WRITE.value(),
                            TYPE_NORMAL_WRITE1,
                            write1_ffe3));
            //ffe4
            mCharacteristicBeanMap.put(
                    TYPE_NORMAL_WRITE2, new CharacteristicBean(
                            CharacteristicBean.Mode.WRITE.value(),
                            TYPE_NORMAL_WRITE2,
                            write2_ffe4));

            // ffe0 has two separate notifying characteristics, FFE1 with NOTIFY and FFE2 with
            // INDICATE, so both need their own enable task.
            addTask(EnableRequest.buildEnableRequest(TYPE_NORMAL_NOTIFICATION1, this::enableCharacteristic));
            addTask(EnableRequest.buildEnableRequest(TYPE_NORMAL_NOTIFICATION2, this::enableCharacteristic));
        }

        //fff0 设备
        if (null != service_fff0) {

            QNLogger.logI("NormalScale", "发现服务: " + ConvertUtils.uuidClip(service_fff0.getUuid()) + " (" + service_fff0.getUuid().toString() + ")");

            BluetoothGattCharacteristic fff1 = service_fff0.getCharacteristic(NormalScaleUUID.QN_SCALE1_CHARACTERISTIC_FFF1.getUUID());
            BluetoothGattCharacteristic fff2 = service_fff0.getCharacteristic(NormalScaleUUID.QN_SCALE1_CHARACTERISTIC_FFF2.getUUID());

            mCharacteristicBeanMap.clear();
            //fff1
            mCharacteristicBeanMap.put(
                    TYPE_NORMAL_NOTIFICATION1, new CharacteristicBean(
                            CharacteristicBean.Mode.NOTIFY.value(),
                            TYPE_NORMAL_NOTIFICATION1,
                            fff1));
            // fff0 has one notify characteristic and one write characteristic. The *2 keys point
            // at the same fff1 and fff2 objects as the *1 keys, so code using either key works on
            // this device without a special case.
            mCharacteristicBeanMap.put(
                    TYPE_NORMAL_NOTIFICATION2, new CharacteristicBean(
                            CharacteristicBean.Mode.NOTIFY.value(),
                            TYPE_NORMAL_NOTIFICATION2,
                            fff1));
            //fff2
            mCharacteristicBeanMap.put(
                    TYPE_NORMAL_WRITE1, new CharacteristicBean(
                            CharacteristicBean.Mode.WRITE.value(),
                            TYPE_NORMAL_WRITE1,
                            fff2));
            mCharacteristicBeanMap.put(
                    TYPE_NORMAL_WRITE2, new CharacteristicBean(
                            CharacteristicBean.Mode.WRITE.value(),
                            TYPE_NORMAL_WRITE2,
                            fff2));

            // Only NOTIFICATION1 is enabled, because NOTIFICATION2 maps to the same fff1
            // characteristic.
            addTask(EnableRequest.buildEnableRequest(TYPE_NORMAL_NOTIFICATION1, this::enableCharacteristic));
        }

        //f600 设备，只有一组收发特征值，*2 的 key 与 *1 映射到同一个特征值
        if (null != normalService) {
            String serviceUuidLog = "发现服务: "
                    + ConvertUtils.uuidClip(normalService.getUuid())
                    + " (" + normalService.getUuid() + ")";
            // This branch logs under getModuleTag() while the others use the literal
            // "NormalScale"; both give the same string.
            QNLogger.logI(getModuleTag(), serviceUuidLog);

            BluetoothGattCharacteristic normalNotificationCharacteristic1 = normalService.getCharacteristic(NormalScaleUUID.QN_SCALE1_CHARACTERISTIC_F601.getUUID());

            BluetoothGattCharacteristic normalWriteCharacteristic1 = normalService.getCharacteristic(NormalScaleUUID.QN_SCALE1_CHARACTERISTIC_F602.getUUID());

            mCharacteristicBeanMap.clear();
            // The bean is kept in a local only to be stored under NOTIFICATION1. NOTIFICATION2
            // gets its own bean for the same F601 characteristic, because each bean carries its
            // own type string.
            CharacteristicBean biaNotification1 = new CharacteristicBean(
                    CharacteristicBean.Mode.NOTIFY.value(),
                    TYPE_NORMAL_NOTIFICATION1,
                    normalNotificationCharacteristic1
            );
            mCharacteristicBeanMap.put(TYPE_NORMAL_NOTIFICATION1, biaNotification1);
            mCharacteristicBeanMap.put(
                    TYPE_NORMAL_NOTIFICATION2, new CharacteristicBean(
                            CharacteristicBean.Mode.NOTIFY.value(),
                            TYPE_NORMAL_NOTIFICATION2,
                            normalNotificationCharacteristic1));

            // The write side follows the same pattern: two beans with different type strings, both
            // wrapping F602.
            CharacteristicBean biaWrite1 = new CharacteristicBean(
                    CharacteristicBean.Mode.WRITE.value(),
                    TYPE_NORMAL_WRITE1,
                    normalWriteCharacteristic1
            );
            mCharacteristicBeanMap.put(TYPE_NORMAL_WRITE1, biaWrite1);
            mCharacteristicBeanMap.put(
                    TYPE_NORMAL_WRITE2, new CharacteristicBean(
                            CharacteristicBean.Mode.WRITE.value(),
                            TYPE_NORMAL_WRITE2,
                            normalWriteCharacteristic1));

            // As with fff0, one enable task is enough because both notification keys share F601.
            addTask(EnableRequest.buildEnableRequest(TYPE_NORMAL_NOTIFICATION1, this::enableCharacteristic));
        }

        // Serial-number and battery entries are READ mode, so unlike the notify keys they get no
        // enable task here.
        if (null != service_180a) {

            QNLogger.logI("NormalScale", "发现服务: " + ConvertUtils.uuidClip(service_180a.getUuid()) + " (" + service_180a.getUuid().toString() + ")");

            //2a25
            BluetoothGattCharacteristic read_sn = service_180a.getCharacteristic(NormalScaleUUID.READ_SN_CHARACTERISTIC_2A25.getUUID());
            // getCharacteristic returns null when 2A25 is absent, and the bean is still stored
            // with that null value.
            mCharacteristicBeanMap.put(
                    TYPE_NORMAL_READ_SN, new CharacteristicBean(
                            CharacteristicBean.Mode.READ.value(),
                            TYPE_NORMAL_READ_SN,
                            read_sn));
        }

        if (null != service_180f) {
            QNLogger.logI("NormalScale", "发现服务: " + ConvertUtils.uuidClip(service_180f.getUuid()) + " (" + service_180f.getUuid().toString() + ")");

            //2a19
            BluetoothGattCharacteristic read_battery = service_180f.getCharacteristic(NormalScaleUUID.READ_BATTERY_CHARACTERISTIC_2A19.getUUID());
            // The battery entry is built the same way for 2A19 and may also hold a null
            // characteristic.
            mCharacteristicBeanMap.put(
                    TYPE_NORMAL_READ_BATTERY, new CharacteristicBean(
                            CharacteristicBean.Mode.READ.value(),
                            TYPE_NORMAL_READ_BATTERY,
                            read_battery));

        }
    }

    /**
     * When no manager instance is available, the notice is dropped without any error. Otherwise
     * the manager receives the response together with this executor's device.
     */
    public void noticeAllowInteract(LibResponse libResponse) {
        QNLogger.logD("NormalScale", "通知外部设备已允许交互");
        NormalScaleManager manager = getManager();
        if (null == manager) {
            return;
        }
        manager.onDeviceAllowInteract(libResponse, (NormalScaleDevice) mTargetBaseDevice);
    }

    protected void removeSelfFromManager() {
        NormalScaleManager manager = getManager();
        if (null != manager) {
            // The manager is given both the MAC and this executor, so the removal is tied to this
            // specific executor instance as well as the address.
            manager.removeDevice(mTargetBaseDevice.getMac(), this);
        }
    }

    @Override
    public LibResponse sendWifiInfo(@NonNull NormalScaleWifiInfo normalScaleWifiInfo) {
        // This delegation and the three below rely on mFlowController implementing
        // NormalFlowControl; otherwise the cast throws ClassCastException. They return whatever
        // LibResponse the controller produces.
        return ((NormalFlowControl) mFlowController).sendWifiInfo(normalScaleWifiInfo);
    }

    @Override
    public LibResponse setMeasureFatMode(boolean measureFat, boolean disposable) {
        return ((NormalFlowControl) mFlowController).setMeasureFatMode(measureFat, disposable);
    }

    @Override
    public LibResponse sendFatRateToScaleWhenMeasureEnd(double bodyFatRate) {
        return ((NormalFlowControl) mFlowController).sendFatRateToScaleWhenMeasureEnd(bodyFatRate);
    }


    @Override
    public LibResponse setScaleUnit(@NonNull WeightUnit weightUnit) {
        return ((NormalFlowControl) mFlowController).setScaleUnit(weightUnit);
    }

    /**
     * Returns a fixed string that the listener's getModuleTag forwards and the f600 branch uses
     * for logging.
     */
    public String getModuleTag() {
        return "NormalScale";
    }

    /**
     * The override narrows the return type to NormalScaleManager, so the callers above need no
     * cast.
     */
    @Override
    protected NormalScaleManager getManager() {
        return NormalScaleManager.getInstance(mContext);
    }
}
