/*
 * BLE executor for one kitchen scale, created by KitchenScaleManager.connect for a single device.
 * It builds a KitchenFlowController around a new KitchenScaleDecoder. Once GATT is available, it
 * maps the FFF0 service's FFF1 and FFF2 characteristics to notify and write roles and queues a
 * request to enable notifications. Commands from the manager are forwarded to the flow controller.
 * The manager is fetched through getInstance on each use rather than kept in a field.
 */
package com.dravanex.struct.kitchenscale;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.abstraction.DeviceManager;
import com.dravanex.struct.blecenter.abstraction.FlowControl;
import com.dravanex.struct.blecenter.abstraction.ProfileListener;
import com.dravanex.struct.blecenter.base.BaseDevice;
import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibBleResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.feature.request.EnableRequest;
import com.dravanex.struct.blecenter.model.CharacteristicBean;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.opera.BleProfileExecutor;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.kitchenscale.abstaction.flow.KitchenOutsideControl;
import com.dravanex.struct.kitchenscale.constant.KitchenScaleUUID;
import com.dravanex.struct.kitchenscale.model.KitchenScaleDevice;

public final class KitchenScaleProfileExecutorImpl extends BleProfileExecutor implements KitchenOutsideControl {

    /**
     * These keys index mCharacteristicBeanMap and name each CharacteristicBean; the enable request
     * looks up the notify characteristic by the first key.
     */
    public static final String TYPE_KITCHEN_NOTIFICATION = "type_kitchen_notification";
    public static final String TYPE_KITCHEN_WRITE = "type_kitchen_write";

    /**
     * 构造方法
     *
     * @param context            context
     * @param targetBaseDevice   目标设备
     * @param intentionOperation 用户的意图
     */
    protected KitchenScaleProfileExecutorImpl(Context context, BaseDevice targetBaseDevice, Operation intentionOperation) {
        super(context, targetBaseDevice, intentionOperation);
    }

    @Override
    public String getModuleTag() {
        return KitchenScaleManager.LOG_TAG;
    }

    @Override
    protected KitchenScaleManager getManager() {
        // May return null when no application context can be obtained, as getInstance does.
        return KitchenScaleManager.getInstance(mContext);
    }

    @Override
    protected void removeSelfFromManager() {
        // Removes this executor from the manager by the target device's MAC, passing itself along;
        // the step is skipped if the manager cannot be obtained.
        final KitchenScaleManager kitchenScaleManager = KitchenScaleManager.getInstance(mContext);
        if (null != kitchenScaleManager) {
            kitchenScaleManager.removeDevice(mTargetBaseDevice.getMac(), this);
        }
    }


    @Override
    public void noticeAllowInteract(LibResponse response) {
        QNLogger.logD(KitchenScaleManager.LOG_TAG, "通知外部设备已允许交互");
        final KitchenScaleManager kitchenScaleManager = KitchenScaleManager.getInstance(mContext);
        if (null != kitchenScaleManager) {
            // The cast relies on the executor having been built with a KitchenScaleDevice, which
            // KitchenScaleManager.connect does.
            kitchenScaleManager.onDeviceAllowInteract(response, (KitchenScaleDevice) mTargetBaseDevice);
        }
    }

    @Override
    protected void initFlowController(Operation intentionOperation) {
        // Each executor gets its own decoder and flow controller, tied to this device and the
        // caller's operation.
        mFlowController = new KitchenFlowController(mContext, this, new KitchenScaleDecoder(),
                (KitchenScaleDevice) mTargetBaseDevice, intentionOperation);
    }

    @Override
    protected void initProfileListener() {
        // The listener delegates back to this executor. getFlowControl reads mFlowController at
        // call time, so it returns whatever initFlowController assigned.
        mProfileListener = new ProfileListener() {
            @Override
            public DeviceManager getDeviceManager() {
                return KitchenScaleProfileExecutorImpl.this.getManager();
            }

            @Override
            public FlowControl getFlowControl() {
                return KitchenScaleProfileExecutorImpl.this.mFlowController;
            }

            @Override
            public void initCharacteristicBeanMap(BluetoothGatt gatt) {
                KitchenScaleProfileExecutorImpl.this.initCharacteristicBeanMap(gatt);
            }

            @Override
            public String getModuleTag() {
                return KitchenScaleProfileExecutorImpl.this.getModuleTag();
            }
        };
    }

    @Override
    protected void initCharacteristicBeanMap(BluetoothGatt gatt) {
        // Without the FFF0 service, DEVICE_SERVICE_ABNORMAL is reported through
        // noticeAllowInteract. The characteristic map is then left as it was, and notifications
        // are not enabled.
        BluetoothGattService service = gatt.getService(KitchenScaleUUID.KITCHEN_SCALE_SERVICE_FFF0.getUUID());
        if (null == service) {
            //协议不符合
            QNLogger.logE(getModuleTag(), "找不到适配的协议");
            noticeAllowInteract(LibBleResponse.DEVICE_SERVICE_ABNORMAL);
        } else {
            if (null != service) {
                String uuid16 = ConvertUtils.uuidClip(service.getUuid());
                String serviceLog = "发现服务: " + uuid16 + " (" + service.getUuid() + ")";
                QNLogger.logI(getModuleTag(), serviceLog);
                // Either characteristic is null if the service lacks it and is stored as returned.
                // The map is cleared first so that beans from an earlier GATT session do not
                // remain.
                BluetoothGattCharacteristic FFF1Char = service.getCharacteristic(
                        KitchenScaleUUID.KITCHEN_SCALE_CHARACTERISTIC_FFF1.getUUID());
                BluetoothGattCharacteristic FFF2Char = service.getCharacteristic(
                        KitchenScaleUUID.KITCHEN_SCALE_CHARACTERISTIC_FFF2.getUUID());
                //clear for the last characteristic
                mCharacteristicBeanMap.clear();
                //put
                mCharacteristicBeanMap.put(TYPE_KITCHEN_NOTIFICATION, new CharacteristicBean(
                        CharacteristicBean.Mode.NOTIFY.value(), TYPE_KITCHEN_NOTIFICATION, FFF1Char));
                mCharacteristicBeanMap.put(TYPE_KITCHEN_WRITE, new CharacteristicBean(
                        CharacteristicBean.Mode.WRITE.value(), TYPE_KITCHEN_WRITE, FFF2Char));
                //enable kitchen scale data notification
                addTask(EnableRequest.buildEnableRequest(TYPE_KITCHEN_NOTIFICATION,
                        this::enableCharacteristic, (libResponse, singleTask) -> {
                            // Only a failed enable is reported here, by handing its response to
                            // noticeAllowInteract; a successful one takes no action in this
                            // callback.
                            if (!libResponse.isSuccess()) {
                                noticeAllowInteract(libResponse);
                            }
                        }));
            }
        }
    }

    @Override
    public LibResponse setScaleUnit(@NonNull WeightUnit targetWeightUnit) {
        // Each command forwards to mFlowController viewed as KitchenFlowControl and returns its
        // response unchanged. Argument and device checks happen in the manager, not here.
        return ((KitchenFlowControl) mFlowController).setScaleUnit(targetWeightUnit);
    }

    @Override
    public LibResponse setPeel() {
        return ((KitchenFlowControl) mFlowController).setPeel();
    }

    @Override
    public LibResponse setPowerOff() {
        return ((KitchenFlowControl) mFlowController).setPowerOff();
    }

    @Override
    public LibResponse setMicroMeasureMode(boolean enterMicroMode) {
        return ((KitchenFlowControl) mFlowController).setMicroMeasureMode(enterMicroMode);
    }

    @Override
    public LibResponse setScaleOvertime(double overTime) {
        return ((KitchenFlowControl) mFlowController).setScaleOvertime(overTime);
    }
}
