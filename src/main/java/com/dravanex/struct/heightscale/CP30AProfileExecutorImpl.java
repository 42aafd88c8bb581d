/*
 * Runs the Bluetooth profile for a CP30A height scale. Given the GATT, initCharacteristicBeanMap
 * looks up the height-scale service, stores its notify and write characteristics under fixed keys
 * and issues an enable request. The enable result, or a missing-service error, goes through
 * noticeAllowInteract, which sets the device's interact flag and informs the manager. The
 * CP30AHeightFlowController made in initFlowController is the flow controller exposed to the
 * profile listener and writes its replies back through this executor.
 */
package com.dravanex.struct.heightscale;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.dravanex.struct.blecenter.abstraction.DeviceManager;
import com.dravanex.struct.blecenter.abstraction.FlowControl;
import com.dravanex.struct.blecenter.abstraction.ProfileListener;
import com.dravanex.struct.blecenter.abstraction.SimpleCharacteristicControl;
import com.dravanex.struct.blecenter.base.BaseDevice;
import com.dravanex.struct.blecenter.exception.LibBleResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.feature.RealExecuteDeal;
import com.dravanex.struct.blecenter.model.CharacteristicBean;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.opera.BaseProfileExecutor;
import com.dravanex.struct.blecenter.opera.BleProfileExecutor;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.heightscale.constant.HeightScaleUUID;
import com.dravanex.struct.heightscale.model.HeightScaleDevice;

public final class CP30AProfileExecutorImpl extends BleProfileExecutor implements SimpleCharacteristicControl {

    CP30AProfileExecutorImpl(Context context, HeightScaleDevice targetHeightScale, Operation operation) {
        super(context, targetHeightScale, operation);
    }

    @Override
    protected void initFlowController(Operation operation) {
        // The cast requires mTargetBaseDevice to be a HeightScaleDevice, matching the
        // constructor's parameter type.
        mFlowController = new CP30AHeightFlowController(mContext, this, new CP30ADecoder(), (HeightScaleDevice) mTargetBaseDevice, operation);
    }

    /**
     * 初始化数据监听器
     */
    @Override
    protected void initProfileListener() {
        // The listener holds no state of its own; each method forwards to this executor at call
        // time, so it reports the current flow controller and manager.
        mProfileListener = new ProfileListener() {
            @Override
            public DeviceManager getDeviceManager() {
                return CP30AProfileExecutorImpl.this.getManager();
            }

            @Override
            public FlowControl getFlowControl() {
                return CP30AProfileExecutorImpl.this.mFlowController;
            }

            @Override
            public void initCharacteristicBeanMap(BluetoothGatt gatt) {
                CP30AProfileExecutorImpl.this.initCharacteristicBeanMap(gatt);
            }

            @Override
            public String getModuleTag() {
                return CP30AProfileExecutorImpl.this.getModuleTag();
            }
        };
    }

    @Override
    protected void initCharacteristicBeanMap(BluetoothGatt gatt) {
        /*
         * 1、先将 Map 清空。
         * 2、根据协议特征，获得相应的服务，然后在服务下找到相应的数据传输接口。
         * 3、将传输接口放入 Map ，后续进行使用。
         */
        BluetoothGattService heightScaleService = gatt.getService(HeightScaleUUID.HEIGHT_SCALE_SERVICE_78B2.getUUID());
        // A missing service ends setup here: no characteristics are stored, the map is not
        // cleared, no enable request is sent, and DEVICE_SERVICE_ABNORMAL is reported instead.
        if (null == heightScaleService) {
            QNLogger.logE(getModuleTag(), "找不到适配的协议");
            noticeAllowInteract(LibBleResponse.DEVICE_SERVICE_ABNORMAL);
        } else {
            if (null != heightScaleService) {
                String log = "发现服务: " + ConvertUtils.uuidClip(heightScaleService.getUuid()) + " (" + heightScaleService.getUuid() + ")" ;
                QNLogger.logI("HeightScale", log);

                // getCharacteristic returns null when the UUID is absent, and such a null is still
                // wrapped and stored in the map.
                BluetoothGattCharacteristic heightScaleNotifyCharacteristic = heightScaleService.getCharacteristic(HeightScaleUUID.HEIGHT_SCALE_CHARACTERISTIC_8A82.getUUID());
                BluetoothGattCharacteristic heightScaleWriteCharacteristic = heightScaleService.getCharacteristic(HeightScaleUUID.HEIGHT_SCALE_CHARACTERISTIC_8A83.getUUID());

                // Clearing first drops beans from any earlier GATT, so only this service's two
                // entries remain.
                mCharacteristicBeanMap.clear();
                mCharacteristicBeanMap.put("type_notification_key", new CharacteristicBean(CharacteristicBean.Mode.NOTIFY.value(), "type_notification_key", heightScaleNotifyCharacteristic));
                mCharacteristicBeanMap.put("type_write_key", new CharacteristicBean(CharacteristicBean.Mode.WRITE.value(), "type_write_key", heightScaleWriteCharacteristic));
            }
            // Interaction is reported only from the enable callback, so the interact flag follows
            // the enable request's response rather than service discovery alone.
            executeEnableRequest((libResponse, singleTask) -> {
                noticeAllowInteract(libResponse);
            });
        }
    }

    @Override
    public void noticeAllowInteract(LibResponse libResponse) {
        // 通知外部设备已允许交互
        QNLogger.logD("HeightScale", "通知外部设备已允许交互");
        // The flag is set before the manager is told, so a manager callback reading the device
        // sees the new value.
        mTargetBaseDevice.setAllowInteract(libResponse.isSuccess());

        if (null != getManager()) {
            getManager().onDeviceAllowInteract(libResponse, (HeightScaleDevice) mTargetBaseDevice);
        }
    }

    @Override
    protected void removeSelfFromManager() {
        if (null != getManager()) {
            getManager().removeDevice(mTargetBaseDevice.getMac(), this);
        }
    }

    @Override
    public RealExecuteDeal getWriteDeal() {
        return this::writeCharacteristic;
    }

    @Override
    public RealExecuteDeal getEnableDeal() {
        return this::enableCharacteristic;
    }

    @Override
    public BaseDevice getDevice() {
        return mTargetBaseDevice;
    }

    @Override
    public BaseProfileExecutor getExecutor() {
        return this;
    }

    @Override
    public String getModuleTag() {
        // This is the same tag as the literal used in this class's own log calls, so all of its
        // logs share one tag.
        return "HeightScale";
    }

    @Override
    protected HeightScaleManager getManager() {
        // Fetched from HeightScaleManager.getInstance on each call rather than cached in a field.
        return HeightScaleManager.getInstance(mContext);
    }
}
