/*
 * Connects the height body-fat scale to the shared BLE executor framework. initFlowController
 * builds a HeightFlowController with a new HeightScaleDecoder. The profile listener gives the
 * framework this executor's manager, flow controller, characteristic setup and log tag. After
 * service discovery, initCharacteristicBeanMap registers ABF1 for notifications and ABF2 for
 * writes, then asks for notifications to be enabled. Failures reach the manager through
 * noticeAllowInteract. The unit, Wi-Fi and QR-code URL calls are passed on to the flow controller
 * and return its response.
 */
package com.dravanex.struct.heightscale;

import static com.dravanex.struct.heightscale.constant.HeightScaleConstant.HEIGHT_SCALE_TAG;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.abstraction.DeviceManager;
import com.dravanex.struct.blecenter.abstraction.FlowControl;
import com.dravanex.struct.blecenter.abstraction.ProfileListener;
import com.dravanex.struct.blecenter.abstraction.SimpleCharacteristicControl;
import com.dravanex.struct.blecenter.base.BaseDevice;
import com.dravanex.struct.blecenter.constant.LengthUnit;
import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibBleResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.feature.RealExecuteDeal;
import com.dravanex.struct.blecenter.model.CharacteristicBean;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.opera.BaseProfileExecutor;
import com.dravanex.struct.blecenter.opera.BleProfileExecutor;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.heightscale.abstraction.flow.HeightOutsideControl;
import com.dravanex.struct.heightscale.constant.HeightScaleConstant;
import com.dravanex.struct.heightscale.constant.HeightScaleUUID;
import com.dravanex.struct.heightscale.constant.HeightUserMode;
import com.dravanex.struct.heightscale.model.HeightScaleDevice;
import com.dravanex.struct.heightscale.model.HeightScaleWifiInfo;

/**
 * 身高体脂秤执行实现类
 */
public final class HeightScaleProfileExecutorImpl extends BleProfileExecutor implements SimpleCharacteristicControl, HeightOutsideControl {

    HeightScaleProfileExecutorImpl(Context context, HeightScaleDevice targetHeightScale, Operation operation) {
        super(context, targetHeightScale, operation);
    }

    @Override
    protected void initFlowController(Operation operation) {
        // The controller receives this executor as its control object. setScaleUnit, sendWifiInfo
        // and sendQrCodeUrl cast this field to HeightFlowControl, so it must stay an object of
        // that type.
        mFlowController = new HeightFlowController(mContext, this, new HeightScaleDecoder(), (HeightScaleDevice) mTargetBaseDevice, operation);
    }

    @Override
    protected void initProfileListener() {
        // The anonymous listener forwards each callback to the enclosing executor. Through this
        // one object, the framework reaches the manager, the flow controller and the tag.
        mProfileListener = new ProfileListener() {
            @Override
            public DeviceManager getDeviceManager() {
                return HeightScaleProfileExecutorImpl.this.getManager();
            }

            @Override
            public FlowControl getFlowControl() {
                return mFlowController;
            }

            @Override
            public void initCharacteristicBeanMap(BluetoothGatt gatt) {
                HeightScaleProfileExecutorImpl.this.initCharacteristicBeanMap(gatt);
            }

            @Override
            public String getModuleTag() {
                return HeightScaleProfileExecutorImpl.this.getModuleTag();
            }
        };
    }

    @Override
    protected void initCharacteristicBeanMap(BluetoothGatt gatt) {
        // Only the ABF0 service is looked up. If the device lacks it, interaction is reported with
        // DEVICE_SERVICE_ABNORMAL and no characteristics are mapped.
        BluetoothGattService serviceABF0 = gatt.getService(HeightScaleUUID.HEIGHT_SCALE_SERVICE_ABF0.getUUID());
        if (null == serviceABF0) {
            QNLogger.logE(getModuleTag(), "找不到适配的协议");
            noticeAllowInteract(LibBleResponse.DEVICE_SERVICE_ABNORMAL);
            return;
        }
        if (null != serviceABF0) {
            String log = "发现服务: " + ConvertUtils.uuidClip(serviceABF0.getUuid()) + " (" + serviceABF0.getUuid() + ")";
            QNLogger.logI(HEIGHT_SCALE_TAG, log);
            BluetoothGattCharacteristic bgcABF1 = serviceABF0.getCharacteristic(HeightScaleUUID.HEIGHT_SCALE_CHARACTERISTIC_ABF1.getUUID());
            BluetoothGattCharacteristic bgcABF2 = serviceABF0.getCharacteristic(HeightScaleUUID.HEIGHT_SCALE_CHARACTERISTIC_ABF2.getUUID());
            // Clearing first means a repeated discovery replaces the old entries instead of adding
            // to them. ABF1 is stored under the notify key and ABF2 under the write key.
            mCharacteristicBeanMap.clear();
            mCharacteristicBeanMap.put("type_notification_key",
                    new CharacteristicBean(CharacteristicBean.Mode.NOTIFY.value(), "type_notification_key", bgcABF1));
            mCharacteristicBeanMap.put("type_write_key",
                    new CharacteristicBean(CharacteristicBean.Mode.WRITE.value(), "type_write_key", bgcABF2));
            // Only a failed enable result is reported here; on success the callback does nothing.
            executeEnableRequest((libResponse, singleTask) -> {
                if (!libResponse.isSuccess()) noticeAllowInteract(libResponse);
            });
        }
    }

    @Override
    public void noticeAllowInteract(LibResponse libResponse) {
        QNLogger.logD(HEIGHT_SCALE_TAG, "通知外部设备已允许交互");
        // If getManager returns null, nothing is reported.
        if (null != getManager()) {
            getManager().onDeviceAllowInteract(libResponse, (HeightScaleDevice) mTargetBaseDevice);
        }
    }

    @Override
    protected void removeSelfFromManager() {
        if (null != getManager()) {
            // Removal is keyed by the device MAC together with this executor instance.
            getManager().removeDevice(mTargetBaseDevice.getMac(), this);
        }
    }

    @Override
    public RealExecuteDeal getWriteDeal() {
        // These method references hand the framework this executor's write and enable operations
        // as RealExecuteDeal callbacks.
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
    public LibResponse setScaleUnit(@NonNull WeightUnit targetWeightUnit, @NonNull LengthUnit targetLengthUnit) {
        return ((HeightFlowControl) mFlowController).setScaleUnit(targetWeightUnit, targetLengthUnit);
    }

    @Override
    public LibResponse sendWifiInfo(@NonNull HeightScaleWifiInfo wifiInfo) {
        return ((HeightFlowControl) mFlowController).sendWifiInfo(wifiInfo);
    }

    @Override
    public LibResponse sendQrCodeUrl(HeightUserMode heightUserMode, String url) {
        return ((HeightFlowControl) mFlowController).sendQrCodeUrl(heightUserMode, url);
    }

    @Override
    protected HeightScaleManager getManager() {
        // The manager is fetched through HeightScaleManager.getInstance with the stored context on
        // every call, not kept in a field.
        return HeightScaleManager.getInstance(mContext);
    }

    @Override
    public String getModuleTag() {
        return HeightScaleConstant.HEIGHT_SCALE_TAG;
    }
}
