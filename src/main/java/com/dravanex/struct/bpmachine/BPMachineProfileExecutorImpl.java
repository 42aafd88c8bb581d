/*
 * Connects the generic BLE profile executor to a blood pressure device. Removal and readiness are
 * reported to the BPMachineManager singleton, and the flow is run by a BPFlowController built with
 * a new BPMachineDecoder. After services are discovered, initCharacteristicBeanMap finds the FFC0
 * service, registers FFC1 as the notify characteristic and FFC2 as the write characteristic, then
 * queues a request to enable notifications. The four BPMachineOutsideControl methods only cast
 * mFlowController to BPFlowControl and forward the call. mFlowController is assigned only in
 * initFlowController, so a controller that is not a BPFlowControl makes each of them throw
 * ClassCastException.
 */
package com.dravanex.struct.bpmachine;

import static com.dravanex.struct.bpmachine.constant.BPMachineConstant.BP_TAG;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.abstraction.DeviceManager;
import com.dravanex.struct.blecenter.abstraction.FlowControl;
import com.dravanex.struct.blecenter.abstraction.ProfileListener;
import com.dravanex.struct.blecenter.exception.LibBleResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.feature.request.EnableRequest;
import com.dravanex.struct.blecenter.model.CharacteristicBean;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.opera.BleProfileExecutor;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.bpmachine.abstraction.flow.BPMachineOutsideControl;
import com.dravanex.struct.bpmachine.constant.BPMachineUUID;
import com.dravanex.struct.bpmachine.model.BPMachineConfig;
import com.dravanex.struct.bpmachine.model.BPMachineDevice;
import com.dravanex.struct.bpmachine.model.BPMachineWifiInfo;

/**
 * 协议执行者
 */
public final class BPMachineProfileExecutorImpl extends BleProfileExecutor implements BPMachineOutsideControl {
    /**
     * These keys name the two beans in mCharacteristicBeanMap, and TYPE_BP_NOTIFICATION also
     * selects the bean that the enable request targets.
     */
    public static final String TYPE_BP_NOTIFICATION = "type_bp_notification";
    public static final String TYPE_BP_WRITE = "type_bp_write";

    protected BPMachineProfileExecutorImpl(Context context, BPMachineDevice targetBPMachine, Operation operation) {
        super(context, targetBPMachine, operation);
    }

    @Override
    protected void removeSelfFromManager() {
        // getInstance can give null here, and then the removal is silently skipped.
        BPMachineManager manager = BPMachineManager.getInstance(mContext);
        if (null != manager) {
            // The device is removed by its MAC address together with this executor.
            manager.removeDevice(mTargetBaseDevice.getMac(), this);
        }
    }

    @Override
    public void noticeAllowInteract(LibResponse libResponse) {
        // initCharacteristicBeanMap also calls this method on its failure paths, so failed
        // readiness goes through the manager the same way.
        BPMachineManager manager = BPMachineManager.getInstance(mContext);
        if (null != manager) {
            manager.onDeviceAllowInteract(libResponse, (BPMachineDevice) mTargetBaseDevice);
        }
    }

    @Override
    protected void initFlowController(Operation operation) {
        // Each executor gets its own decoder instance, built alongside the flow controller for the
        // given operation.
        mFlowController = new BPFlowController(mContext, this, new BPMachineDecoder(),
                (BPMachineDevice) mTargetBaseDevice, operation);
    }

    @Override
    protected void initProfileListener() {
        // The listener forwards every call back to this executor, so the base framework reaches
        // this module's manager, flow controller, characteristic setup and tag through it.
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
                BPMachineProfileExecutorImpl.this.initCharacteristicBeanMap(gatt);
            }

            @Override
            public String getModuleTag() {
                return BPMachineProfileExecutorImpl.this.getModuleTag();
            }
        };
    }

    @Override
    public String getModuleTag() {
        return BP_TAG;
    }

    @Override
    protected BPMachineManager getManager() {
        return BPMachineManager.getInstance(mContext);
    }

    @Override
    protected void initCharacteristicBeanMap(BluetoothGatt gatt) {

        BluetoothGattService serviceFFC0 = gatt.getService(BPMachineUUID.BP_MACHINE_MEASURE_SERVICE.getUUID());

        // Without the service, setup stops here: the manager gets DEVICE_SERVICE_ABNORMAL, and no
        // beans or enable task are created.
        if (null == serviceFFC0) {
            QNLogger.logE(BP_TAG, "找不到适配的协议");
            noticeAllowInteract(LibBleResponse.DEVICE_SERVICE_ABNORMAL);
            return;
        }

        String log = "发现服务: " + ConvertUtils.uuidClip(serviceFFC0.getUuid()) + " " + "(" + serviceFFC0.getUuid() + ")";
        QNLogger.logI(BP_TAG, log);

        // getCharacteristic returns null for an absent characteristic, and the beans store that
        // value without any check here.
        BluetoothGattCharacteristic bgcFFC1 = serviceFFC0.getCharacteristic(BPMachineUUID
                .BP_MACHINE_CHARACTERISTIC_FFC1.getUUID());
        BluetoothGattCharacteristic bgcFFC2 = serviceFFC0.getCharacteristic(BPMachineUUID
                .BP_MACHINE_CHARACTERISTIC_FFC2.getUUID());

        // Clearing first drops the beans from any earlier discovery before the two new ones are
        // added.
        mCharacteristicBeanMap.clear();

        mCharacteristicBeanMap.put(
                TYPE_BP_NOTIFICATION, new CharacteristicBean(
                        CharacteristicBean.Mode.NOTIFY.value(), TYPE_BP_NOTIFICATION, bgcFFC1
                ));

        mCharacteristicBeanMap.put(
                TYPE_BP_WRITE, new CharacteristicBean(
                        CharacteristicBean.Mode.WRITE.value(), TYPE_BP_WRITE, bgcFFC2
                ));

        // Notifications are enabled through enableCharacteristic as a queued task. Only a failed
        // response is reported through noticeAllowInteract, and a success reports nothing from
        // this callback.
        addTask(EnableRequest.buildEnableRequest(TYPE_BP_NOTIFICATION,
                this::enableCharacteristic, (response, bleLockTask) -> {
                    if (!response.isSuccess()) {
                        noticeAllowInteract(response);
                    }
                }));
    }

    @Override
    public LibResponse setConfig(@NonNull BPMachineConfig config) {
        return ((BPFlowControl) mFlowController).setConfig(config);
    }

    @Override
    public LibResponse readStorageData() {
        return ((BPFlowControl) mFlowController).readStorageData();
    }

    @Override
    public LibResponse scanWifi() {
        return ((BPFlowControl) mFlowController).scanWifi();
    }

    @Override
    public LibResponse sendWifiInfo(@NonNull BPMachineWifiInfo wifiInfo) {
        return ((BPFlowControl) mFlowController).sendWifiInfo(wifiInfo);
    }
}
