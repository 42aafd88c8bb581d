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

public final class NormalScaleExecutor extends BleProfileExecutor implements NormalOutsideControl {

    public NormalScaleExecutor(Context context, NormalScaleDevice device, Operation operation) {
        super(context, device, operation);
    }

    @Override
    public final void initProfileListener() {
        mProfileListener = new ProfileListener() {

            @Override
            public final DeviceManager getDeviceManager() {
                return getNormalScaleManager();
            }

            @Override
            public final String getModuleTag() {
                return "NormalScale";
            }

            @Override
            public final FlowControl getFlowControl() {
                return mFlowController;
            }

            @Override
            public final void initCharacteristicBeanMap(BluetoothGatt gatt) {
                NormalScaleExecutor.this.initCharacteristicBeanMap(gatt);
            }
        };
    }

    @Override
    public final void initFlowController(Operation operation) {
        mFlowController = new NormalScaleFlow(mContext, this, new NormalScaleDecoder(),
                (NormalScaleDevice) mTargetBaseDevice, operation);
    }

    public final NormalScaleManager getNormalScaleManager() {
        return NormalScaleManager.getInstance(mContext);
    }

    @Override
    public final void removeSelfFromManager() {
        DeviceManager manager = NormalScaleManager.getInstance(mContext);
        if (manager != null) {
            manager.removeDevice(mTargetBaseDevice.getMac(), this);
        }
    }

    @Override
    public final LibResponse setScaleUnit(@NonNull WeightUnit unit) {
        return ((NormalScaleFlowController) mFlowController).setScaleUnit(unit);
    }

    @Override
    public final void noticeAllowInteract(LibResponse response) {
        QNLogger.logD("NormalScale", "通知外部设备已允许交互");
        NormalScaleManager normalScaleManager = getNormalScaleManager();
        if (normalScaleManager != null) {
            normalScaleManager.onDeviceAllowInteract(response, (NormalScaleDevice) mTargetBaseDevice);
        }
    }

    @Override
    public final void initCharacteristicBeanMap(BluetoothGatt gatt) {
        BluetoothGattService service1 =
                gatt.getService(NormalScaleUUID.QN_SCALE1_SERVICE_F600.getUUID());
        if (service1 != null) {
            String tempServiceLog = "发现服务: " + ConvertUtils.uuidClip(service1.getUuid()) +
                    " (" + service1.getUuid() + ")";
            QNLogger.logI("NormalScale", tempServiceLog);
            BluetoothGattCharacteristic characteristic1 =
                    service1.getCharacteristic(NormalScaleUUID.QN_SCALE1_CHARACTERISTIC_F601
                            .getUUID());
            BluetoothGattCharacteristic characteristic2 = service1.getCharacteristic
                    (NormalScaleUUID.QN_SCALE1_CHARACTERISTIC_F602.getUUID());
            mCharacteristicBeanMap.clear();
            mCharacteristicBeanMap.put("type_normal_notification1", new CharacteristicBean
                    (CharacteristicBean.Mode.NOTIFY.value(), "type_normal_notification1",
                            characteristic1));
            mCharacteristicBeanMap.put("type_normal_write1", new CharacteristicBean
                    (CharacteristicBean.Mode.WRITE.value(), "type_normal_write1",
                            characteristic2));
            addTask(EnableRequest.buildEnableRequest("type_normal_notification1", this::enableCharacteristic));
        }
    }

    public final String getModuleTag() {
        return "NormalScale";
    }

    public final DeviceManager getManager() {
        return NormalScaleManager.getInstance(mContext);
    }
}
