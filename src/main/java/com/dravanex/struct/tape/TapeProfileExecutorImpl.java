/*
 * BLE executor for one tape device, created by TapeManager.connect. It fits tape parts into
 * BleProfileExecutor: a TapeFlowController with its own decoder, a profile listener that forwards
 * to this executor and the manager, and a characteristic setup that subscribes to the measurement
 * notification. Once discovery reaches initCharacteristicBeanMap, enabling the notification runs
 * as a queued task. Its outcome, success or failure, is reported through noticeAllowInteract to
 * the device and the manager.
 */
package com.dravanex.struct.tape;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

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
import com.dravanex.struct.tape.constant.TapeUUID;
import com.dravanex.struct.tape.model.TapeDevice;

public final class TapeProfileExecutorImpl extends BleProfileExecutor {
    /**
     * Key that links the notification characteristic in mCharacteristicBeanMap to its enable
     * request.
     */
    public static final String TYPE_TAPE_NOTIFICATION = "type_tape_notification";

    TapeProfileExecutorImpl(Context context, TapeDevice device, Operation operation) {
        super(context, device, operation);
    }

    @Override
    protected void removeSelfFromManager() {
        // Removes this executor under the device MAC; skipped when getInstance returns null.
        TapeManager manager = TapeManager.getInstance(mContext);
        if (null != manager) {
            manager.removeDevice(mTargetBaseDevice.getMac(), this);
        }
    }

    @Override
    protected void initFlowController(Operation operation) {
        // Each executor gets a fresh decoder and controller, so frame buffering is kept per
        // device.
        mFlowController = new TapeFlowController(mContext, this, new TapeDecoder(), (TapeDevice) mTargetBaseDevice, operation);
    }

    @Override
    protected void initProfileListener() {
        // Each hook passes back to this executor, its flow controller or the manager.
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
            public void initCharacteristicBeanMap(BluetoothGatt bluetoothGatt) {
                TapeProfileExecutorImpl.this.initCharacteristicBeanMap(bluetoothGatt);
            }

            @Override
            public String getModuleTag() {
                return TapeProfileExecutorImpl.this.getModuleTag();
            }
        };
    }


    @Override
    public String getModuleTag() {
        return "Tape";
    }


    @Override
    protected TapeManager getManager() {
        return TapeManager.getInstance(mContext);
    }

    @Override
    protected void initCharacteristicBeanMap(BluetoothGatt bluetoothGatt) {
        // Only the tape measure service is looked up. If it is absent, interaction is refused with
        // DEVICE_SERVICE_ABNORMAL and no notification is set up.
        BluetoothGattService gattServiceTapeMeasure = bluetoothGatt.getService(TapeUUID.TAPE_MEASURE_SERVICE.getUUID());

        if (null == gattServiceTapeMeasure) {
            QNLogger.logE("Tape", "找不到适配的协议");
            noticeAllowInteract(LibBleResponse.DEVICE_SERVICE_ABNORMAL);
            return;
        }


        if (null != gattServiceTapeMeasure) {
            String log = "发现服务: " + ConvertUtils.uuidClip(gattServiceTapeMeasure.getUuid()) + " (" + gattServiceTapeMeasure.getUuid() + ")";
            QNLogger.logI("Tape", log);

            BluetoothGattCharacteristic bgcTapeMeasure = gattServiceTapeMeasure.getCharacteristic(TapeUUID.TAPE_MEASURE_CHARACTERISTIC.getUUID());

            //围度尺notification
            //组装围度尺notification Characteristic映射表
            mCharacteristicBeanMap.clear();
            // The map is cleared just before this, so it holds only this one entry.
            mCharacteristicBeanMap.put(TYPE_TAPE_NOTIFICATION, new CharacteristicBean(CharacteristicBean.Mode.NOTIFY.value(), TYPE_TAPE_NOTIFICATION, bgcTapeMeasure));

            // Queues enabling of the notification; its response, success or failure, decides
            // whether the device may interact.
            addTask(EnableRequest.buildEnableRequest(TYPE_TAPE_NOTIFICATION, this::enableCharacteristic, (libResponse, task) -> {
                noticeAllowInteract(libResponse);
            }));
        }
    }

    @Override
    public void noticeAllowInteract(LibResponse res) {
        // Sets the device flag before telling the manager, so code reading the device in the
        // callback sees the updated value.
        mTargetBaseDevice.setAllowInteract(res.isSuccess());
        TapeManager manager = TapeManager.getInstance(mContext);
        if (null != manager) {
            manager.onDeviceAllowInteract(res, (TapeDevice) mTargetBaseDevice);
        }
    }
}
