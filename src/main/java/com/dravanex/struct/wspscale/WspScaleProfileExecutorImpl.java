/*
 * Adapts the shared BLE profile executor to this scale family by turning the GATT services found
 * on a connected device into CharacteristicBean entries in mCharacteristicBeanMap, keyed by the
 * string constants declared below. At setup, initFlowController builds a WspFlowController around
 * a new WspScaleDecoder, and initProfileListener builds a listener whose discovery callback runs
 * initCharacteristicBeanMap. That method fills the map and then asks the controller to sync the
 * scale clock. Each public Wi-Fi, control and config call is forwarded to mFlowController cast to
 * WspFlowControl, and its LibResponse is returned unchanged, so mFlowController must hold the
 * controller before any of those calls.
 */
package com.dravanex.struct.wspscale;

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
import com.dravanex.struct.blecenter.model.CharacteristicBean;
import com.dravanex.struct.blecenter.model.EightResistanceData;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.opera.BleProfileExecutor;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.wspscale.abstraction.flow.WspOutsideControl;
import com.dravanex.struct.wspscale.constant.RouterMode;
import com.dravanex.struct.wspscale.constant.WspScaleUUID;
import com.dravanex.struct.wspscale.model.WspScaleData;
import com.dravanex.struct.wspscale.model.WspScaleDevice;
import com.dravanex.struct.wspscale.model.WspScaleUser;
import com.dravanex.struct.wspscale.model.WspScaleWifiInfo;

import java.util.List;

/**
 * Final executor that also serves as the WspOutsideControl entry point. The casts of
 * mFlowController to WspFlowControl throughout rely on it holding the controller assigned in
 * initFlowController.
 */
public final class WspScaleProfileExecutorImpl extends BleProfileExecutor implements WspOutsideControl {
    /**
     * Keys for mCharacteristicBeanMap. Each one is also passed to its CharacteristicBean as the
     * bean's type string, so the key and the bean's type always match.
     */
    public static final String TYPE_WEIGHT_MEASUREMENT_2A9D = "type_weight_measurement_2a9d";
    public static final String TYPE_WEIGHT_SCALE_FEATURE_2A9E = "type_weight_scale_feature_2a9e";

    public static final String TYPE_BODY_COMPOSITION_MEASUREMENT_2A9C = "type_body_composition_measurement_2a9c";
    public static final String TYPE_BODY_COMPOSITION_FEATURE_2A9B = "type_body_composition_feature_2a9b";
    public static final String TYPE_BODY_COMPOSITION_READ_FFE1 = "type_body_composition_read_ffe1";
    public static final String TYPE_BODY_COMPOSITION_WRITE_FFE2 = "type_body_composition_write_ffe2";

    public static final String TYPE_CURRENT_TIME_2A2B = "type_current_time_2a2b";
    /**
     * The Wi-Fi keys carry no UUID suffix because they are bound to FFF1/FFF2 when the 1805
     * service is present and rebound to FFE1/FFE2 when the FFE0 service is present.
     */
    public static final String TYPE_WIFI_READ = "type_wifi_read";
    public static final String TYPE_WIFI_WRITE = "type_wifi_write";

    public static final String TYPE_GENDER_2A8C = "type_gender_2a8c";    // gender
    public static final String TYPE_AGE_2A80 = "type_age_2a80";         // age
    public static final String TYPE_BIRTHDAY_2A85 = "type_birthday_2a85";    // birthday
    public static final String TYPE_HEIGHT_2A8E = "type_height_2a8e";      // height
    public static final String TYPE_USER_CONTROL_2A9F = "type_user_control_2a9f";    // user control point
    public static final String TYPE_METHOD_2AFF = "type_method_2aff";                // method

    public static final String TYPE_SN_2A25 = "type_sn_2a25";

    public static final String TYPE_RECV_FW_CHAR_8020 = "type_recv_fw_char_8020";
    public static final String TYPE_PROGRESS_BAR_CHAR_8021 = "type_progress_bar_char_8021";
    public static final String TYPE_COMMAND_CHAR_8022 = "type_command_char_8022";
    public static final String TYPE_CUSTOMER_CHAR_8023 = "type_customer_char_8023";

    /**
     * Filled only from the FFA0 service as two write/notify pairs: one pair for data and one for
     * Wi-Fi.
     */
    public static final String TYPE_SIMPLE_DATA_WRITE_FFA1 = "type_simple_data_write_ffa1";    // write
    public static final String TYPE_SIMPLE_DATA_NOTIFY_FFA2 = "type_simple_data_notify_ffa2";    // notify
    public static final String TYPE_SIMPLE_WIFI_WRITE_FFA3 = "type_simple_wifi_write_ffa3";
    public static final String TYPE_SIMPLE_WIFI_NOTIFY_FFA4 = "type_simple_wifi_notify_ffa4";

    /**
     * Protected on a final class, so instances come from inside this package. targetWspScale is
     * later cast back to WspScaleDevice in initFlowController and noticeAllowInteract.
     */
    protected WspScaleProfileExecutorImpl(Context context, WspScaleDevice targetWspScale, Operation operation) {
        super(context, targetWspScale, operation);
    }

    @Override
    public String getModuleTag() {
        // Same tag the profile listener reports and the literal used by every log call in this
        // class.
        return "WspScale";
    }

    @Override
    protected WspScaleManager getManager() {
        // Narrows the return type to WspScaleManager, so the profile listener's getDeviceManager
        // hands out this scale's manager singleton.
        return WspScaleManager.getInstance(mContext);
    }

    @Override
    protected void removeSelfFromManager() {
        // The manager is null-checked before use, and removal is keyed by the device MAC together
        // with this executor instance.
        WspScaleManager manager = WspScaleManager.getInstance(mContext);
        if (null != manager) manager.removeDevice(mTargetBaseDevice.getMac(), this);
    }

    @Override
    protected void initFlowController(Operation operation) {
        // Each executor gets its own decoder instance. The device is cast to WspScaleDevice here,
        // so the constructor must have been given one.
        mFlowController = new WspFlowController(mContext, this, new WspScaleDecoder(),
                ((WspScaleDevice) mTargetBaseDevice), operation);
    }

    @Override
    protected void initProfileListener() {
        // The anonymous listener delegates back to this executor. getFlowControl reads
        // mFlowController when it is called, so it returns null until initFlowController has run.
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
                // The discovery callback re-enters the outer method with the connected GATT to
                // rebuild the characteristic map.
                WspScaleProfileExecutorImpl.this.initCharacteristicBeanMap(gatt);
            }

            @Override
            public String getModuleTag() {
                return WspScaleProfileExecutorImpl.this.getModuleTag();
            }
        };
    }

    @Override
    protected void initCharacteristicBeanMap(BluetoothGatt gatt) {
        // 181D --> service  weight
        BluetoothGattService service181D = gatt.getService(WspScaleUUID.WEIGHT_SERVICE_181D.getUUID());
        // 181B --> service  body composition
        BluetoothGattService service181B = gatt.getService(WspScaleUUID.BODY_COMPOSITION_SERVICE_181B.getUUID());
        // 1805 --> current time
        BluetoothGattService service1805 = gatt.getService(WspScaleUUID.TIME_SERVICE_1805.getUUID());
        // 181C --> user data
        BluetoothGattService service181C = gatt.getService(WspScaleUUID.USER_DATA_SERVICE_181C.getUUID());
        // 180A --> device info
        BluetoothGattService service180A = gatt.getService(WspScaleUUID.DEVICE_INFORMATION_SERVICE_180A.getUUID());
        // FFA0 --> simple service
        BluetoothGattService serviceFFA0 = gatt.getService(WspScaleUUID.SIMPLE_DATA_SERVICE_FFA0.getUUID());


        // FFE0 --> eight-electrode custom service
        BluetoothGattService serviceFFE0 = gatt.getService(WspScaleUUID.EIGHT_CUSTOMIZE_SERVICES.getUUID());


        // At least one of 181D or FFA0 must exist. Otherwise the method logs and returns before
        // clearing the map, so any entries from an earlier discovery stay in place and no time
        // sync is requested.
        if (null == service181D &&          // 181D 或是 FFA0 至少有一个不为 null
                null == serviceFFA0) {
            QNLogger.logE("WspScale", "找不到适配的协议");
            return;
        }

        // Cleared only after the protocol check passes, so a repeated discovery starts from an
        // empty map instead of mixing in beans from a previous GATT.
        mCharacteristicBeanMap.clear();

        // getCharacteristic returns null for a UUID the service lacks. The bean is stored anyway,
        // so a key can be present with a null characteristic.
        if (null != service181D) {
            String log = "发现服务: " + ConvertUtils.uuidClip(service181D.getUuid())
                    + " (" + service181D.getUuid() + ")";
            QNLogger.logI("WspScale", log);

            /*
             体重
             */
            BluetoothGattCharacteristic bgc2A9D =
                    service181D.getCharacteristic(WspScaleUUID.WEIGHT_CHARACTERISTIC_2A9D.getUUID());
            BluetoothGattCharacteristic bgc2A9E =
                    service181D.getCharacteristic(WspScaleUUID.WEIGHT_CHARACTERISTIC_2A9E.getUUID());

            // The weight measurement is registered as CAN_ENABLE, while the feature characteristic
            // next to it is registered READ only.
            mCharacteristicBeanMap.put(TYPE_WEIGHT_MEASUREMENT_2A9D,
                    new CharacteristicBean(CharacteristicBean.Mode.CAN_ENABLE.value(),
                            TYPE_WEIGHT_MEASUREMENT_2A9D, bgc2A9D));

            mCharacteristicBeanMap.put(TYPE_WEIGHT_SCALE_FEATURE_2A9E,
                    new CharacteristicBean(CharacteristicBean.Mode.READ.value(),
                            TYPE_WEIGHT_SCALE_FEATURE_2A9E, bgc2A9E));

        }

        // The body composition service carries two custom characteristics, FFE1 and FFE2,
        // alongside the standard 2A9C/2A9B pair.
        if (null != service181B) {
            String log = "发现服务: " + ConvertUtils.uuidClip(service181B.getUuid())
                    + " (" + service181B.getUuid() + ")";
            QNLogger.logI("WspScale", log);
            /*
             体成分
             */
            BluetoothGattCharacteristic bgc2A9C =
                    service181B.getCharacteristic(WspScaleUUID.BODY_COMPOSITION_CHARACTERISTIC_2A9C.getUUID());
            BluetoothGattCharacteristic bgc2A9B =
                    service181B.getCharacteristic(WspScaleUUID.BODY_COMPOSITION_CHARACTERISTIC_2A9B.getUUID());
            BluetoothGattCharacteristic bgcFFE1 =
                    service181B.getCharacteristic(WspScaleUUID.BODY_COMPOSITION_CHARACTERISTIC_FFE1.getUUID());
            BluetoothGattCharacteristic bgcFFE2 =
                    service181B.getCharacteristic(WspScaleUUID.BODY_COMPOSITION_CHARACTERISTIC_FFE2.getUUID());

            // The measurement is registered for indications, not notifications.
            mCharacteristicBeanMap.put(TYPE_BODY_COMPOSITION_MEASUREMENT_2A9C, new CharacteristicBean(
                    CharacteristicBean.Mode.INDICATE.value(), TYPE_BODY_COMPOSITION_MEASUREMENT_2A9C, bgc2A9C
            ));

            mCharacteristicBeanMap.put(TYPE_BODY_COMPOSITION_FEATURE_2A9B, new CharacteristicBean(
                    CharacteristicBean.Mode.READ.value(), TYPE_BODY_COMPOSITION_FEATURE_2A9B, bgc2A9B
            ));

            // Mode flags are combined with bitwise OR. For example, NOTIFY | READ marks one bean
            // as both notifiable and readable.
            mCharacteristicBeanMap.put(TYPE_BODY_COMPOSITION_READ_FFE1, new CharacteristicBean(
                    CharacteristicBean.Mode.NOTIFY.value() | CharacteristicBean.Mode.READ.value(),
                    TYPE_BODY_COMPOSITION_READ_FFE1, bgcFFE1
            ));

            mCharacteristicBeanMap.put(TYPE_BODY_COMPOSITION_WRITE_FFE2, new CharacteristicBean(
                    CharacteristicBean.Mode.WRITE.value(), TYPE_BODY_COMPOSITION_WRITE_FFE2, bgcFFE2
            ));
        }

        // The time service also carries FFF1/FFF2, which are mapped to the Wi-Fi read/write keys
        // instead of anything time-related.
        if (null != service1805) {
            String log = "发现服务: " + ConvertUtils.uuidClip(service1805.getUuid())
                    + " (" + service1805.getUuid() + ")";
            QNLogger.logI("WspScale", log);

            BluetoothGattCharacteristic bgc2A2B =
                    service1805.getCharacteristic(WspScaleUUID.TIME_CHARACTERISTIC_2A2B.getUUID());
            BluetoothGattCharacteristic bgcFFF1 =
                    service1805.getCharacteristic(WspScaleUUID.TIME_CHARACTERISTIC_FFF1.getUUID());
            BluetoothGattCharacteristic bgcFFF2 =
                    service1805.getCharacteristic(WspScaleUUID.TIME_CHARACTERISTIC_FFF2.getUUID());

            // Current time is the only bean here that combines all three of notify, read and
            // write.
            mCharacteristicBeanMap.put(TYPE_CURRENT_TIME_2A2B, new CharacteristicBean(
                    CharacteristicBean.Mode.NOTIFY.value() | CharacteristicBean.Mode.READ.value()
                            | CharacteristicBean.Mode.WRITE.value(), TYPE_CURRENT_TIME_2A2B,
                    bgc2A2B
            ));

            // FFF1 is registered under TYPE_WIFI_READ even though it lives under the time service;
            // the FFE0 block further down can overwrite this entry.
            mCharacteristicBeanMap.put(TYPE_WIFI_READ, new CharacteristicBean(
                    CharacteristicBean.Mode.NOTIFY.value() | CharacteristicBean.Mode.READ.value(),
                    TYPE_WIFI_READ, bgcFFF1
            ));

            mCharacteristicBeanMap.put(TYPE_WIFI_WRITE, new CharacteristicBean(
                    CharacteristicBean.Mode.WRITE.value(), TYPE_WIFI_WRITE,
                    bgcFFF2
            ));

        }

        // User data characteristics are all registered read/write, so profile fields can be read
        // back as well as written.
        if (null != service181C) {
            String log = "发现服务: " + ConvertUtils.uuidClip(service181C.getUuid())
                    + " (" + service181C.getUuid() + ")";
            QNLogger.logI("WspScale", log);
            /*
                性别
             */
            BluetoothGattCharacteristic bgc2A8C =
                    service181C.getCharacteristic(WspScaleUUID.USER_DATA_CHARACTERISTIC_2A8C.getUUID());

            /*
                年龄
             */
            BluetoothGattCharacteristic bgc2A80 =
                    service181C.getCharacteristic(WspScaleUUID.USER_DATA_CHARACTERISTIC_2A80.getUUID());


            /*
                生日
             */
            BluetoothGattCharacteristic bgc2A85 =
                    service181C.getCharacteristic(WspScaleUUID.USER_DATA_CHARACTERISTIC_2A85.getUUID());

            /*
                身高
             */

            BluetoothGattCharacteristic bgc2A8E =
                    service181C.getCharacteristic(WspScaleUUID.USER_DATA_CHARACTERISTIC_2A8E.getUUID());
            /*
                用户控制点
             */

            BluetoothGattCharacteristic bgc2A9F =
                    service181C.getCharacteristic(WspScaleUUID.USER_DATA_CHARACTERISTIC_2A9F.getUUID());
            /*
                method
             */

            BluetoothGattCharacteristic bgc2AFF =
                    service181C.getCharacteristic(WspScaleUUID.USER_DATA_CHARACTERISTIC_2AFF.getUUID());


            mCharacteristicBeanMap.put(TYPE_GENDER_2A8C, new CharacteristicBean(
                    CharacteristicBean.Mode.READ.value() | CharacteristicBean.Mode.WRITE.value(), TYPE_GENDER_2A8C,
                    bgc2A8C
            ));

            mCharacteristicBeanMap.put(TYPE_AGE_2A80, new CharacteristicBean(
                    CharacteristicBean.Mode.READ.value() | CharacteristicBean.Mode.WRITE.value(), TYPE_AGE_2A80,
                    bgc2A80
            ));

            mCharacteristicBeanMap.put(TYPE_BIRTHDAY_2A85, new CharacteristicBean(
                    CharacteristicBean.Mode.READ.value() | CharacteristicBean.Mode.WRITE.value(), TYPE_BIRTHDAY_2A85,
                    bgc2A85
            ));

            mCharacteristicBeanMap.put(TYPE_HEIGHT_2A8E, new CharacteristicBean(
                    CharacteristicBean.Mode.READ.value() | CharacteristicBean.Mode.WRITE.value(), TYPE_HEIGHT_2A8E,
                    bgc2A8E
            ));

            // The user control point is the only user-data bean that also takes INDICATE.
            mCharacteristicBeanMap.put(TYPE_USER_CONTROL_2A9F, new CharacteristicBean(
                    CharacteristicBean.Mode.READ.value() | CharacteristicBean.Mode.WRITE.value() | CharacteristicBean.Mode.INDICATE.value(), TYPE_USER_CONTROL_2A9F,
                    bgc2A9F
            ));

            mCharacteristicBeanMap.put(TYPE_METHOD_2AFF, new CharacteristicBean(
                    CharacteristicBean.Mode.READ.value() | CharacteristicBean.Mode.WRITE.value(), TYPE_METHOD_2AFF,
                    bgc2AFF
            ));
        }

        // Only the 2A25 characteristic is taken from device information, and it is registered read
        // only.
        if (null != service180A) {
            String log = "发现服务: " + ConvertUtils.uuidClip(service180A.getUuid())
                    + " (" + service180A.getUuid() + ")";
            QNLogger.logI("WspScale", log);

            BluetoothGattCharacteristic bgc2A25 =
                    service180A.getCharacteristic(WspScaleUUID.DEVICE_INFORMATION_CHARACTERISTIC_2A25.getUUID());

            // Stored under TYPE_SN_2A25 as a READ bean.
            mCharacteristicBeanMap.put(TYPE_SN_2A25,
                    new CharacteristicBean(CharacteristicBean.Mode.READ.value(), TYPE_SN_2A25, bgc2A25));
        }

        // The simple service has no READ beans: FFA1 and FFA3 are write only, and FFA2 and FFA4
        // are notify only.
        if (null != serviceFFA0) {
            String log = "发现服务: " + ConvertUtils.uuidClip(serviceFFA0.getUuid())
                    + " (" + serviceFFA0.getUuid() + ")";
            QNLogger.logI("WspScale", log);
            BluetoothGattCharacteristic bgcFFA1 = serviceFFA0.getCharacteristic(WspScaleUUID.SIMPLE_DATA_CHARACTERISTIC_FFA1.getUUID());
            BluetoothGattCharacteristic bgcFFA2 = serviceFFA0.getCharacteristic(WspScaleUUID.SIMPLE_DATA_CHARACTERISTIC_FFA2.getUUID());
            BluetoothGattCharacteristic bgcFFA3 = serviceFFA0.getCharacteristic(WspScaleUUID.SIMPLE_DATA_CHARACTERISTIC_FFA3.getUUID());
            BluetoothGattCharacteristic bgcFFA4 = serviceFFA0.getCharacteristic(WspScaleUUID.SIMPLE_DATA_CHARACTERISTIC_FFA4.getUUID());

            mCharacteristicBeanMap.put(TYPE_SIMPLE_DATA_WRITE_FFA1, new CharacteristicBean(
                    CharacteristicBean.Mode.WRITE.value(), TYPE_SIMPLE_DATA_WRITE_FFA1, bgcFFA1
            ));

            mCharacteristicBeanMap.put(TYPE_SIMPLE_DATA_NOTIFY_FFA2, new CharacteristicBean(
                    CharacteristicBean.Mode.NOTIFY.value(), TYPE_SIMPLE_DATA_NOTIFY_FFA2, bgcFFA2
            ));

            mCharacteristicBeanMap.put(TYPE_SIMPLE_WIFI_WRITE_FFA3, new CharacteristicBean(
                    CharacteristicBean.Mode.WRITE.value(), TYPE_SIMPLE_WIFI_WRITE_FFA3,
                    bgcFFA3
            ));

            mCharacteristicBeanMap.put(TYPE_SIMPLE_WIFI_NOTIFY_FFA4, new CharacteristicBean(
                    CharacteristicBean.Mode.NOTIFY.value(), TYPE_SIMPLE_WIFI_NOTIFY_FFA4,
                    bgcFFA4
            ));

        }


        /*      FFE0 services      */
        if (null != serviceFFE0) {
            // This block runs last, so its puts replace earlier entries under the same keys. With
            // 181B, 1805 and FFE0 all present, TYPE_BODY_COMPOSITION_READ_FFE1 ends up on FFE0's
            // FFE1, TYPE_WIFI_READ moves from FFF1 to that same FFE1, and TYPE_WIFI_WRITE moves
            // from FFF2 to FFE2.
            String log = "发现服务: " + ConvertUtils.uuidClip(serviceFFE0.getUuid())
                    + " (" + serviceFFE0.getUuid() + ")";
            QNLogger.logI("WspScale", log);

            BluetoothGattCharacteristic bgcFFE1 =
                    serviceFFE0.getCharacteristic(WspScaleUUID.BODY_COMPOSITION_CHARACTERISTIC_FFE1.getUUID());
            BluetoothGattCharacteristic bgcFFE2 =
                    serviceFFE0.getCharacteristic(WspScaleUUID.BODY_COMPOSITION_CHARACTERISTIC_FFE2.getUUID());

            mCharacteristicBeanMap.put(TYPE_BODY_COMPOSITION_READ_FFE1, new CharacteristicBean(
                    CharacteristicBean.Mode.NOTIFY.value() | CharacteristicBean.Mode.READ.value(),
                    TYPE_BODY_COMPOSITION_READ_FFE1,
                    bgcFFE1
            ));

            mCharacteristicBeanMap.put(TYPE_BODY_COMPOSITION_WRITE_FFE2, new CharacteristicBean(
                    CharacteristicBean.Mode.WRITE.value(), TYPE_BODY_COMPOSITION_WRITE_FFE2,
                    bgcFFE2
            ));

            // wifi read/write reuse FFE1/FFE2
            mCharacteristicBeanMap.put(TYPE_WIFI_READ, new CharacteristicBean(
                    CharacteristicBean.Mode.NOTIFY.value() | CharacteristicBean.Mode.READ.value(),
                    TYPE_WIFI_READ,
                    bgcFFE1
            ));
            mCharacteristicBeanMap.put(TYPE_WIFI_WRITE, new CharacteristicBean(
                    CharacteristicBean.Mode.WRITE.value(), TYPE_WIFI_WRITE,
                    bgcFFE2
            ));
        }

        // Time sync is requested only after the map is fully built, and only on the success path.
        // It is skipped if the flow controller has not been created yet.
        if (null != mFlowController) {
            ((WspFlowControl) mFlowController).syncScaleTime();
        }
    }

    @Override
    public void noticeAllowInteract(LibResponse libResponse) {
        QNLogger.logD("WspScale", "通知外部设备已允许交互");
        // The manager is null-checked, then told that this device may now be used, with the
        // response object passed through unchanged.
        WspScaleManager manager = WspScaleManager.getInstance(mContext);
        if (null != manager) {
            manager.onDeviceAllowInteract(libResponse, (WspScaleDevice) mTargetBaseDevice);
        }
    }


    /**************** WIFI Network config ****************/
    //==============================================================================================

    @Override
    public LibResponse scanWifi(@NonNull RouterMode routerMode) {
        // Wi-Fi scanning is delegated to the controller, and the router mode is passed through as
        // given.
        return ((WspFlowControl) mFlowController).scanWifi(routerMode);
    }

    @Override
    public LibResponse sendWifiInfo(@NonNull WspScaleWifiInfo wifiInfo) {
        // The Wi-Fi credentials object goes to the controller unchanged, and its LibResponse is
        // returned directly.
        return ((WspFlowControl) mFlowController).sendWifiInfo(wifiInfo);
    }

    /**************** WIFI Network config ****************/
    //==============================================================================================

    /**************** Control Section ****************/
    //==============================================================================================

    @Override
    public LibResponse deleteUsers(@NonNull List<Integer> indexes) {
        // The list of user indexes is forwarded as-is, with no checks here for an empty list or
        // duplicate entries.
        return ((WspFlowControl) mFlowController).deleteUsers(indexes);
    }

    @Override
    public LibResponse setScaleUnit(@NonNull WeightUnit targetWeightUnit) {
        // The target unit is handed to the controller, which decides how it is sent to the scale.
        return ((WspFlowControl) mFlowController).setScaleUnit(targetWeightUnit);
    }

    @Override
    public LibResponse registerOrVisitUser(@NonNull WspScaleUser scaleUser) {
        // One call covers both registering a new user and visiting an existing one; the controller
        // chooses which using the WspScaleUser it receives.
        return ((WspFlowControl) mFlowController).registerOrVisitUser(scaleUser);
    }

    @Override
    public LibResponse identifyWeight(Double weight) {
        // Unlike the other parameters here, weight is not annotated @NonNull, and a null value is
        // passed on to the controller as-is.
        return ((WspFlowControl) mFlowController).identifyWeight(weight);
    }

    @Override
    public LibResponse delayScreenOff() {
        return ((WspFlowControl) mFlowController).delayScreenOff();
    }

    @Override
    public LibResponse overwriteEightResistance(@NonNull EightResistanceData eightResistanceData) {
        // The eight-electrode resistance data is forwarded whole to the controller.
        return ((WspFlowControl) mFlowController).overwriteEightResistance(eightResistanceData);
    }

    @Override
    public LibResponse sendAdjustVisitorData(@NonNull WspScaleData scaleData) {
        // The adjusted measurement for a visitor is forwarded to the controller with no changes.
        return ((WspFlowControl) mFlowController).sendAdjustVisitorData(scaleData);
    }

    /**************** Control Section ****************/
    //==============================================================================================

    /**************** Config Section ****************/
    //==============================================================================================

    @Override
    public LibResponse readSn() {
        // The serial-number request goes through the controller. This class only registers 2A25
        // under TYPE_SN_2A25 when the device information service exists.
        return ((WspFlowControl) mFlowController).readSn();
    }

    @Override
    public LibResponse reset() {
        // reset is a straight delegation, and the controller's response is returned as-is.
        return ((WspFlowControl) mFlowController).reset();
    }

    @Override
    public LibResponse setWeightShowMode(boolean showWeight) {
        // Each config setter below passes its boolean flags through unchanged and returns the
        // controller's response.
        return ((WspFlowControl) mFlowController).setWeightShowMode(showWeight);
    }

    @Override
    public LibResponse setHeartRateControlMode(boolean measureHeartRate) {
        return ((WspFlowControl) mFlowController).setHeartRateControlMode(measureHeartRate);
    }

    @Override
    public LibResponse setMeasureFatControl(boolean measureFat, boolean showIndicator) {
        // Both flags are passed together in a single controller call, measureFat first and
        // showIndicator second.
        return ((WspFlowControl) mFlowController).setMeasureFatControl(measureFat, showIndicator);
    }

    @Override
    public LibResponse setBleTransfer(boolean bleTransfer) {
        return ((WspFlowControl) mFlowController).setBleTransfer(bleTransfer);
    }

    @Override
    public LibResponse setHoldBabyMode(boolean isOpen) {
        return ((WspFlowControl) mFlowController).setHoldBabyMode(isOpen);
    }

    /**************** Config Section ****************/
    //==============================================================================================
}
