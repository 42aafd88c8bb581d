/*
 * Connects a VaScale device's Bluetooth LE profile to the shared BleProfileExecutor base. When
 * services are discovered, it looks up the scale's FFF0 service, the optional FFF3/FFF4 pair and
 * the battery service. It stores their characteristics in mCharacteristicBeanMap under the TYPE_
 * constants and queues notification-enable tasks. Setup and enable failures are reported to
 * VaScaleManager through noticeAllowInteract. initFlowController creates a VaFlowController, and
 * every VaOutsideControl method casts mFlowController to that type and passes the call straight
 * through. The anonymous ProfileListener gives the base layer this class's manager, flow
 * controller and characteristic setup.
 */
package com.dravanex.struct.vascale;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.abstraction.DeviceManager;
import com.dravanex.struct.blecenter.abstraction.FlowControl;
import com.dravanex.struct.blecenter.abstraction.ProfileListener;
import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibBleResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.feature.request.EnableRequest;
import com.dravanex.struct.blecenter.model.CharacteristicBean;
import com.dravanex.struct.blecenter.model.EightResistanceData;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.opera.BleProfileExecutor;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.vascale.abstraction.flow.VaOutsideControl;
import com.dravanex.struct.vascale.constant.BuzzerConfig;
import com.dravanex.struct.vascale.constant.VaScaleUUID;
import com.dravanex.struct.vascale.model.VaScaleData;
import com.dravanex.struct.vascale.model.VaScaleDevice;
import com.dravanex.struct.vascale.model.VaScaleUser;

import java.util.List;

public final class VaScaleProfileExecutorImpl extends BleProfileExecutor implements VaOutsideControl {
    
    /**
     * These keys are used in mCharacteristicBeanMap, and the same string becomes the bean's name
     * and the EnableRequest target.
     */
    public static final String TYPE_VA_NOTIFICATION = "type_va_notification";
    public static final String TYPE_VA_WRITE = "type_va_write";
    public static final String TYPE_VA_NOTIFICATION_FFF3 = "type_va_notification_fff3";
    public static final String TYPE_VA_WRITE_FFF4 = "type_va_write_fff4";
    public static final String TYPE_VA_READ_BATTERY = "type_va_read_battery";
    
    protected VaScaleProfileExecutorImpl(Context context, VaScaleDevice device, Operation operation) {
        super(context, device, operation);
    }
    
    @Override
    protected void removeSelfFromManager() {
        // Does nothing when getInstance returns null. Otherwise the device is removed by MAC
        // together with this executor instance.
        VaScaleManager deviceManager = VaScaleManager.getInstance(mContext);
        if (null == deviceManager) {
            return;
        }
        deviceManager.removeDevice(mTargetBaseDevice.getMac(), this);
    }
    
    @Override
    protected void initFlowController(Operation operation) {
        // Each executor gets its own VaScaleDecoder and passes itself, the device cast to
        // VaScaleDevice and the operation. The casts in the VaOutsideControl methods depend on
        // this assignment.
        mFlowController = new VaFlowController(mContext,
                this, new VaScaleDecoder(), (VaScaleDevice) mTargetBaseDevice, operation);
    }
    
    @Override
    protected void initProfileListener() {
        // Each callback delegates to the outer executor. getDeviceManager calls getManager, which
        // asks VaScaleManager.getInstance again on every call rather than caching it.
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
                VaScaleProfileExecutorImpl.this.initCharacteristicBeanMap(gatt);
            }
            
            @Override
            public String getModuleTag() {
                return VaScaleProfileExecutorImpl.this.getModuleTag();
            }
        };
    }

    @Override
    public String getModuleTag() {
        // Every log call in this class is tagged with this value.
        return "VaScale";
    }
    
    @Override
    protected VaScaleManager getManager() {
        return VaScaleManager.getInstance(mContext);
    }
    
    @Override
    protected void initCharacteristicBeanMap(BluetoothGatt gatt) {
        BluetoothGattService mGattService = gatt.getService(VaScaleUUID.VA_SCALE_SERVICE_FFF0.getUUID());
        BluetoothGattService batteryService = gatt.getService(VaScaleUUID.READ_BATTERY_SERVICES_180F
                .getUUID());
        // If FFF0 is missing, the device is reported as DEVICE_SERVICE_ABNORMAL and the method
        // returns before the map is cleared or any enable task is queued.
        if (null == mGattService) {
            QNLogger.logE(getModuleTag(), "找不到适配的协议");
            noticeAllowInteract(LibBleResponse.DEVICE_SERVICE_ABNORMAL);
            return;
        }
        if (null != mGattService) {
            String log = "发现服务: " + ConvertUtils.uuidClip(mGattService.getUuid()) + " (" + mGattService.getUuid() + ")";
            QNLogger.logI(getModuleTag(), log);
        }
        // FFF1 is registered for notify and FFF2 for write.
        BluetoothGattCharacteristic vaScaleNotChar = mGattService.getCharacteristic(
                VaScaleUUID.VA_SCALE_CHARACTERISTIC_FFF1.getUUID());
        BluetoothGattCharacteristic vaScaleWrChar = mGattService.getCharacteristic(
                VaScaleUUID.VA_SCALE_CHARACTERISTIC_FFF2.getUUID());
        // Clearing first means entries from an earlier discovery, such as a previous FFF3/FFF4
        // pair, are gone if the device no longer offers them.
        mCharacteristicBeanMap.clear();
        mCharacteristicBeanMap.put(TYPE_VA_NOTIFICATION, new CharacteristicBean(
                CharacteristicBean.Mode.NOTIFY.value(), TYPE_VA_NOTIFICATION, vaScaleNotChar));
        mCharacteristicBeanMap.put(TYPE_VA_WRITE, new CharacteristicBean(
                CharacteristicBean.Mode.WRITE.value(), TYPE_VA_WRITE, vaScaleWrChar));
        // The FFF1 notification enable is queued via addTask. Only a failed response is passed on
        // to the manager; success is not reported here.
        addTask(EnableRequest.buildEnableRequest(TYPE_VA_NOTIFICATION, this::enableCharacteristic, (response, task) -> {
            if (!response.isSuccess()) {
                noticeAllowInteract(response);
            }
        }));
    
        // FFF3/FFF4 are optional; registered only when both are present
        BluetoothGattCharacteristic temp_fff3 = mGattService.getCharacteristic(
                VaScaleUUID.VA_SCALE_CHARACTERISTIC_FFF3.getUUID());
        BluetoothGattCharacteristic temp_fff4 = mGattService.getCharacteristic(
                VaScaleUUID.VA_SCALE_CHARACTERISTIC_FFF4.getUUID());
        // Both characteristics must be present: if only FFF3 or only FFF4 exists, neither is
        // registered and no second enable task is queued.
        if (null != temp_fff3 && null != temp_fff4) {
            mCharacteristicBeanMap.put(TYPE_VA_NOTIFICATION_FFF3, new CharacteristicBean(
                    CharacteristicBean.Mode.NOTIFY.value(), TYPE_VA_NOTIFICATION_FFF3, temp_fff3));
            mCharacteristicBeanMap.put(TYPE_VA_WRITE_FFF4, new CharacteristicBean(
                    CharacteristicBean.Mode.WRITE.value(), TYPE_VA_WRITE_FFF4, temp_fff4));
    
            addTask(EnableRequest.buildEnableRequest(TYPE_VA_NOTIFICATION_FFF3, this::enableCharacteristic, (response, task) -> {
                if (!response.isSuccess()) {
                    noticeAllowInteract(response);
                }
            }));
        }
        
        // The battery service is optional and is registered in READ mode only, with no enable task
        // queued for it.
        if (null != batteryService) {
            String log = "发现服务: " + ConvertUtils.uuidClip(batteryService.getUuid()) + " (" + batteryService.getUuid()
                    + ")";
            QNLogger.logI(getModuleTag(), log);
            BluetoothGattCharacteristic vaScaleBatteryChar = batteryService.getCharacteristic(
                    VaScaleUUID.READ_BATTERY_CHARACTERISTIC_2A19.getUUID());
            mCharacteristicBeanMap.put(TYPE_VA_READ_BATTERY, new CharacteristicBean(
                    CharacteristicBean.Mode.READ.value(), TYPE_VA_READ_BATTERY, vaScaleBatteryChar));
        }
    }
    
    @Override
    public void noticeAllowInteract(LibResponse response) {
        // When the manager instance is null, the response is dropped without logging.
        VaScaleManager deviceManager = VaScaleManager.getInstance(mContext);
        if (null == deviceManager) {
            return;
        }
        deviceManager.onDeviceAllowInteract(response, (VaScaleDevice) mTargetBaseDevice);
    }
    
    /**
     * Like the methods below it, this one casts mFlowController to VaFlowController and returns
     * that controller's LibResponse unchanged; this class performs no checks of its own.
     */
    @Override
    public LibResponse registerOrVisitUser(@NonNull VaScaleUser user) {
        return ((VaFlowController) mFlowController).registerOrVisitUser(user);
    }
    
    @Override
    public LibResponse deleteUsers(@NonNull List<Integer> deleteIndex) {
        return ((VaFlowController) mFlowController).deleteUsers(deleteIndex);
    }
    
    @Override
    public LibResponse setScaleUnit(@NonNull WeightUnit weightUnit) {
        return ((VaFlowController) mFlowController).setScaleUnit(weightUnit);
    }
    
    @Override
    public LibResponse overwriteEightResistance(@NonNull EightResistanceData resistance) {
        return ((VaFlowController) mFlowController).overwriteEightResistance(resistance);
    }

    @Override
    public LibResponse setMeasureFatControl(boolean enable, boolean disposable) {
        return ((VaFlowController) mFlowController).setMeasureFatControl(enable, disposable);
    }

    @Override
    public LibResponse sendAdjustVisitorData(@NonNull VaScaleData vaScaleData) {
        return ((VaFlowController) mFlowController).sendAdjustVisitorData(vaScaleData);
    }
    
    @Override
    public LibResponse updateUserInfoWithoutVisit(@NonNull VaScaleUser user) {
        return ((VaFlowController) mFlowController).updateUserInfoWithoutVisit(user);
    }

    @Override
    public LibResponse identifyWeight(Double weightKg) {
        return ((VaFlowController) mFlowController).identifyWeight(weightKg);
    }

    @Override
    public LibResponse setHoldBabyMode(boolean isHoldBabyMode) {
        return ((VaFlowController) mFlowController).setHoldBabyMode(isHoldBabyMode);
    }

    @Override
    public LibResponse setBuzzerSwitch(BuzzerConfig config) {
        return ((VaFlowController) mFlowController).setBuzzerSwitch(config);
    }
    
    @Override
    public LibResponse readScaleUserInfo(@NonNull List<Integer> readIndex) {
        return ((VaFlowController) mFlowController).readScaleUserInfo(readIndex);
    }

}
