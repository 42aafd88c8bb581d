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

public final class NormalScaleProfileExecutorImpl extends BleProfileExecutor implements NormalOutsideControl {
    public static final String TYPE_NORMAL_NOTIFICATION1 = "type_normal_notification1";
    public static final String TYPE_NORMAL_WRITE1 = "type_normal_write1";

    NormalScaleProfileExecutorImpl(Context context, NormalScaleDevice targetBaseDevice, Operation operation) {
        super(context, targetBaseDevice, operation);
    }

    @Override
    protected void initFlowController(Operation operation) {
        mFlowController = new NormalFlowController(
                mContext,
                this,
                new NormalScaleDecoder(),
                (NormalScaleDevice) mTargetBaseDevice,
                operation
        );
    }

    @Override
    protected void initProfileListener() {
        mProfileListener = new ProfileListener() {
            @Override
            public DeviceManager getDeviceManager() {
                return NormalScaleProfileExecutorImpl.this.getManager();
            }

            @Override
            public FlowControl getFlowControl() {
                return NormalScaleProfileExecutorImpl.this.mFlowController;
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

    @Override
    protected void initCharacteristicBeanMap(BluetoothGatt gatt) {
        BluetoothGattService normalService = gatt.getService(NormalScaleUUID.QN_SCALE1_SERVICE_F600.getUUID());
        if (null != normalService) {
            String serviceUuidLog = "发现服务: "
                    + ConvertUtils.uuidClip(normalService.getUuid())
                    + " (" + normalService.getUuid() + ")";
            QNLogger.logI(getModuleTag(), serviceUuidLog);

            BluetoothGattCharacteristic normalNotificationCharacteristic1 = normalService.getCharacteristic(NormalScaleUUID.QN_SCALE1_CHARACTERISTIC_F601.getUUID());

            BluetoothGattCharacteristic normalWriteCharacteristic1 = normalService.getCharacteristic(NormalScaleUUID.QN_SCALE1_CHARACTERISTIC_F602.getUUID());

            mCharacteristicBeanMap.clear();
            CharacteristicBean biaNotification1 = new CharacteristicBean(
                    CharacteristicBean.Mode.NOTIFY.value(),
                    TYPE_NORMAL_NOTIFICATION1,
                    normalNotificationCharacteristic1
            );
            mCharacteristicBeanMap.put(TYPE_NORMAL_NOTIFICATION1, biaNotification1);

            CharacteristicBean biaWrite1 = new CharacteristicBean(
                    CharacteristicBean.Mode.WRITE.value(),
                    TYPE_NORMAL_WRITE1,
                    normalWriteCharacteristic1
            );
            mCharacteristicBeanMap.put(TYPE_NORMAL_WRITE1, biaWrite1);

            addTask(EnableRequest.buildEnableRequest(TYPE_NORMAL_NOTIFICATION1, this::enableCharacteristic));
        }
    }

    @Override
    public void noticeAllowInteract(LibResponse response) {
        QNLogger.logD(getModuleTag(), "通知外部设备已允许交互");
        NormalScaleManager manager = NormalScaleManager.getInstance(mContext);
        if (null != manager) {
            manager.onDeviceAllowInteract(response, (NormalScaleDevice) mTargetBaseDevice);
        }
    }

    @Override
    protected void removeSelfFromManager() {
        NormalScaleManager manager = NormalScaleManager.getInstance(mContext);
        if (null != manager) {
            manager.removeDevice(mTargetBaseDevice.getMac(), this);
        }
    }

    @Override
    public LibResponse setScaleUnit(@NonNull WeightUnit weightUnit) {
        return ((NormalFlowControl) mFlowController).setScaleUnit(weightUnit);
    }

    @Override
    protected NormalScaleManager getManager() {
        return NormalScaleManager.getInstance(mContext);
    }

    @Override
    public String getModuleTag() {
        return "NormalScale";
    }
}
