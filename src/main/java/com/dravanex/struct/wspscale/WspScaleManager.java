/*
 * Singleton manager for the WspScale module that sits between the app and each connected scale.
 * Scan results reach onDeviceAppear, which builds a WspScaleDevice and hands it to the scan
 * listener. connect opens a link through the base class, then creates one
 * WspScaleProfileExecutorImpl per device and stores it in mDeviceMap under the device's MAC. Every
 * later command looks that executor up by MAC and delegates to it. The manager also implements the
 * status, data and event listener interfaces, and re-posts each callback it receives on mHandler
 * to whichever app listener is currently set. So the expected order is getInstance, then the
 * listener setters, then connect, then commands for that device.
 */
package com.dravanex.struct.wspscale;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dravanex.struct.blecenter.abstraction.DeviceManager;
import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.model.EightResistanceData;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.opera.BleOperator;
import com.dravanex.struct.blecenter.opera.BleProfileExecutor;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.wspscale.abstraction.listener.WspScaleDataListener;
import com.dravanex.struct.wspscale.abstraction.listener.WspScaleEventListener;
import com.dravanex.struct.wspscale.abstraction.listener.WspScaleScanListener;
import com.dravanex.struct.wspscale.abstraction.listener.WspScaleStatusListener;
import com.dravanex.struct.wspscale.abstraction.manage.WspOutsideManage;
import com.dravanex.struct.wspscale.constant.RouterMode;
import com.dravanex.struct.wspscale.model.WspScaleData;
import com.dravanex.struct.wspscale.model.WspScaleDevice;
import com.dravanex.struct.wspscale.model.WspScaleUser;
import com.dravanex.struct.wspscale.model.WspScaleWifiInfo;

import java.util.List;

public class WspScaleManager extends DeviceManager<WspScaleProfileExecutorImpl, WspScaleDevice> implements
        WspOutsideManage, WspScaleStatusListener, WspScaleDataListener, WspScaleEventListener {

    /**
     * Only ever assigned inside getInstance's double-checked block; volatile ensures a thread that
     * reads it outside the lock sees a fully constructed manager. The instance keeps a Context,
     * which is why the static-field lint warning is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile WspScaleManager instance = null;

    /**
     * Used as the log tag for every QNLogger call in this class.
     */
    public String getModuleTag() {
        return "WspScale";
    }

    /**
     * Private so that getInstance is the only way to create the manager; context here is the
     * application context that getInstance resolved.
     */
    private WspScaleManager(Context context) {
        super(context);
    }

    /**
     * Returns null whenever BleOperator cannot resolve an application context, even if an instance
     * already exists. Otherwise it uses double-checked locking, with BleProfileExecutor.class as
     * the monitor. Scan registration runs inside the lock, and only on calls that found instance
     * null on the unlocked check. Later calls skip the block and return the cached manager, so the
     * context passed on those calls is used only for the null check.
     */
    public static WspScaleManager getInstance(Context context) {
        Context ctx = BleOperator.getApplicationCtx(context);
        if (null != ctx) {
            if (null == instance) {
                synchronized (BleProfileExecutor.class) {
                    if (null == instance) {
                        instance = new WspScaleManager(ctx);
                    }
                    // Registers the manager as a scan listener, so onDeviceAppear starts receiving
                    // results as soon as the first instance exists.
                    BleOperator.addScanListener(instance);
                }
            }
            return instance;
        }
        return null;
    }

    /**
     * Receives each scale found by onDeviceAppear; setting it to null stops the posts but not the
     * scanning itself.
     */
    private WspScaleScanListener wspScaleScanListener;

    public void setWspScaleScanListener(WspScaleScanListener wspScaleScanListener) {
        this.wspScaleScanListener = wspScaleScanListener;
    }

    /**
     * Receives connect, disconnect, connect-fail and ready-to-interact notifications; null means
     * those notifications are dropped.
     */
    private WspScaleStatusListener wspScaleStatusListener;

    public void setWspScaleStatusListener(WspScaleStatusListener wspScaleStatusListener) {
        this.wspScaleStatusListener = wspScaleStatusListener;
    }

    /**
     * Receives live weight, fat, heart, end-of-measure and stored measurements; null means they
     * are dropped.
     */
    private WspScaleDataListener wspScaleDataListener;

    public void setWspScaleDataListener(WspScaleDataListener wspScaleDataListener) {
        this.wspScaleDataListener = wspScaleDataListener;
    }

    /**
     * Receives results of user, unit, Wi-Fi, reset and mode commands; null means they are dropped.
     */
    private WspScaleEventListener wspScaleEventListener;

    public void setWspScaleEventListener(WspScaleEventListener wspScaleEventListener) {
        this.wspScaleEventListener = wspScaleEventListener;
    }

    /**
     * The same three steps as every command below: run the base class's commonInvokeCheck and
     * return its response unchanged if it is not a success, then reject a null argument with
     * PARAMETER_INVALID, then delegate to the executor stored under the device MAC by connect. An
     * empty indexes list passes the null check and goes to the executor as given.
     */
    @Override
    public LibResponse deleteUsers(List<Integer> indexes, WspScaleDevice device) {
        LibResponse libResponse = commonInvokeCheck(device, "deleteUsers");
        if (!libResponse.isSuccess()) {
            return libResponse;
        }
        if (null == indexes) {
            QNLogger.logE(getModuleTag(), "传入的indexes为null");
            return LibCommonResponse.PARAMETER_INVALID;
        }
        WspScaleProfileExecutorImpl executor = mDeviceMap.get(device.getMac());
        return executor.deleteUsers(indexes);
    }

    /**
     * The WeightUnit is passed to the executor unchanged; the outcome arrives later through
     * onSetUnitResult, and the returned LibResponse only reflects the checks done here and the
     * executor's own return value.
     */
    @Override
    public LibResponse setScaleUnit(WeightUnit targetWeightUnit, WspScaleDevice device) {
        LibResponse libResponse = commonInvokeCheck(device, "setScaleUnit");
        if (!libResponse.isSuccess()) {
            return libResponse;
        }
        if (null == targetWeightUnit) {
            QNLogger.logE(getModuleTag(), "传入的targetWeightUnit为null");
            return LibCommonResponse.PARAMETER_INVALID;
        }
        WspScaleProfileExecutorImpl executor = mDeviceMap.get(device.getMac());
        return executor.setScaleUnit(targetWeightUnit);
    }

    /**
     * A single entry point for both registering and visiting a user; the executor's outcome comes
     * back through onRegisterUserResult or onVisitUserResult, both of which drop the callback if
     * the user is null.
     */
    @Override
    public LibResponse registerOrVisitUser(WspScaleUser scaleUser, WspScaleDevice device) {
        LibResponse libResponse = commonInvokeCheck(device, "registerOrVisitUser");
        if (!libResponse.isSuccess()) {
            return libResponse;
        }
        if (null == scaleUser) {
            QNLogger.logE(getModuleTag(), "传入的scaleUser为null");
            return LibCommonResponse.PARAMETER_INVALID;
        }
        WspScaleProfileExecutorImpl executor = mDeviceMap.get(device.getMac());
        return executor.registerOrVisitUser(scaleUser);
    }

    /**
     * buildDevice returns null for scan results it does not accept, and those are ignored without
     * logging. An accepted device is logged before the listener is considered, so it shows in the
     * logs even when no scan listener is set.
     */
    public void onDeviceAppear(int callbackType, ScanResult scanResult) {
        WspScaleDevice wspScaleDevice = WspScaleDevice.buildDevice(scanResult);
        if (null != wspScaleDevice) {
            QNLogger.logD(getModuleTag(), "发现wsp秤: " + wspScaleDevice);
            // Copies the field into a final local, so the posted lambda calls the listener that
            // was present at the null check even if the setter replaces it before the handler
            // runs.
            final WspScaleScanListener scanListener = wspScaleScanListener;
            if (null != scanListener) {
                mHandler.post(() -> scanListener.onDeviceAppear(wspScaleDevice));
            }
        }
    }

    /**
     * Executor creation depends on super.connect succeeding. On failure the method returns that
     * response and nothing is added to mDeviceMap. On success the executor is stored before
     * executor.connect is called, so commands and lookups by MAC can already find it while the
     * link is being set up.
     */
    @Override
    public LibResponse connect(WspScaleDevice targetDevice, @Nullable Operation operation) {
        LibResponse libResponse = super.connect(targetDevice, operation);
        if (libResponse.isSuccess()) {
            WspScaleProfileExecutorImpl executor = new WspScaleProfileExecutorImpl(mContext, targetDevice, operation);
            mDeviceMap.put(targetDevice.getMac(), executor);
            QNLogger.logD(getModuleTag(), "Put Action Now WspScale DeviceMap Size: " + mDeviceMap.size());
            executor.connect();
        }
        return libResponse;
    }

    /**
     * Each callback posts to mHandler, so listeners run on the handler's thread rather than the
     * caller's. The callback is skipped when the listener or device is null, and nothing is queued
     * for later.
     */
    @Override
    public void onConnected(WspScaleDevice device) {
        if (null != wspScaleStatusListener && null != device) {
            mHandler.post(() -> wspScaleStatusListener.onConnected(device));
        }
    }

    @Override
    public void onDisconnected(WspScaleDevice device) {
        if (null != wspScaleStatusListener && null != device) {
            mHandler.post(() -> wspScaleStatusListener.onDisconnected(device));
        }
    }

    @Override
    public void onConnectFail(WspScaleDevice device) {
        if (null != wspScaleStatusListener && null != device) {
            mHandler.post(() -> wspScaleStatusListener.onConnectFail(device));
        }
    }

    /**
     * The LibResponse is forwarded even if null; only the listener and device are checked.
     */
    @Override
    public void onDeviceAllowInteract(LibResponse libResponse, WspScaleDevice device) {
        if (null != wspScaleStatusListener && null != device) {
            mHandler.post(() -> wspScaleStatusListener.onDeviceAllowInteract(libResponse, device));
        }
    }

    /**
     * Data callbacks also require non-null scaleData; a null measurement is dropped without
     * logging.
     */
    @Override
    public void onGetRealTimeData(WspScaleData scaleData, WspScaleDevice device) {
        if (null != wspScaleDataListener && null != scaleData && null != device) {
            mHandler.post(() -> wspScaleDataListener.onGetRealTimeData(scaleData, device));
        }
    }

    @Override
    public void onGetMeasuringFatData(WspScaleData scaleData, WspScaleDevice device) {
        if (null != wspScaleDataListener && null != scaleData && null != device) {
            mHandler.post(() -> wspScaleDataListener.onGetMeasuringFatData(scaleData, device));
        }
    }

    @Override
    public void onGetMeasuringHeartData(WspScaleData scaleData, WspScaleDevice device) {
        if (null != wspScaleDataListener && null != scaleData && null != device) {
            mHandler.post(() -> wspScaleDataListener.onGetMeasuringHeartData(scaleData, device));
        }
    }

    @Override
    public void onGetMeasureEndData(WspScaleData scaleData, WspScaleDevice device) {
        if (null != wspScaleDataListener && null != scaleData && null != device) {
            mHandler.post(() -> wspScaleDataListener.onGetMeasureEndData(scaleData, device));
        }
    }

    /**
     * Stricter than the other data callbacks: an empty storage list is dropped as well as a null
     * one, so the listener only ever sees at least one stored record.
     */
    @Override
    public void onGetStorageData(List<WspScaleData> storageList, WspScaleDevice device) {
        if (null != wspScaleDataListener && null != storageList && !storageList.isEmpty() && null != device) {
            mHandler.post(() -> wspScaleDataListener.onGetStorageData(storageList, device));
        }
    }

    @Override
    public void onStartPairNet(WspScaleDevice device) {
        if (null != wspScaleEventListener && null != device) {
            mHandler.post(() -> wspScaleEventListener.onStartPairNet(device));
        }
    }

    @Override
    public void onPairNetSuccess(WspScaleDevice device) {
        if (null != wspScaleEventListener && null != device) {
            mHandler.post(() -> wspScaleEventListener.onPairNetSuccess(device));
        }
    }

    /**
     * Unlike the data callbacks, event callbacks do not check libResponse, so listeners may
     * receive a null response.
     */
    @Override
    public void onPairNetFail(LibResponse libResponse, WspScaleDevice device) {
        if (null != wspScaleEventListener && null != device) {
            mHandler.post(() -> wspScaleEventListener.onPairNetFail(libResponse, device));
        }
    }

    @Override
    public void onDeleteUserResult(LibResponse libResponse, WspScaleDevice device) {
        if (null != wspScaleEventListener && null != device) {
            mHandler.post(() -> wspScaleEventListener.onDeleteUserResult(libResponse, device));
        }
    }

    /**
     * Register and visit results are dropped when scaleUser is null, in addition to the usual
     * listener and device checks.
     */
    @Override
    public void onRegisterUserResult(LibResponse libResponse, WspScaleDevice device, WspScaleUser scaleUser) {
        if (null != wspScaleEventListener && null != device && null != scaleUser) {
            mHandler.post(() -> wspScaleEventListener.onRegisterUserResult(libResponse, device, scaleUser));
        }
    }

    @Override
    public void onVisitUserResult(LibResponse libResponse, WspScaleDevice device, WspScaleUser scaleUser) {
        if (null != wspScaleEventListener && null != device && null != scaleUser) {
            mHandler.post(() -> wspScaleEventListener.onVisitUserResult(libResponse, device, scaleUser));
        }
    }

    @Override
    public void onIdentifyWeightResult(LibResponse libResponse, WspScaleDevice device) {
        if (null != wspScaleEventListener && null != device) {
            mHandler.post(() -> wspScaleEventListener.onIdentifyWeightResult(libResponse, device));
        }
    }

    /**
     * overwriteScene is passed through unchecked and may be null or empty.
     */
    @Override
    public void onOverwriteEightResistanceResult(LibResponse libResponse, String overwriteScene, WspScaleDevice device) {
        if (null != wspScaleEventListener && null != device) {
            mHandler.post(() -> wspScaleEventListener.onOverwriteEightResistanceResult(libResponse, overwriteScene, device));
        }
    }

    @Override
    public void onSetUnitResult(LibResponse libResponse, WspScaleDevice device) {
        if (null != wspScaleEventListener && null != device) {
            mHandler.post(() -> wspScaleEventListener.onSetUnitResult(libResponse, device));
        }
    }

    /**
     * The only callback gated on its payload rather than the device: TextUtils.isEmpty drops both
     * null and zero-length serial numbers, while a null device is still forwarded.
     */
    @Override
    public void onGetSn(String sn, WspScaleDevice device) {
        if (null != wspScaleEventListener && !TextUtils.isEmpty(sn)) {
            mHandler.post(() -> wspScaleEventListener.onGetSn(sn, device));
        }
    }

    @Override
    public void onResetResult(LibResponse libResponse, WspScaleDevice device) {
        if (null != wspScaleEventListener && null != device) {
            mHandler.post(() -> wspScaleEventListener.onResetResult(libResponse, device));
        }
    }

    @Override
    public void onSetWeightShowModeResult(LibResponse libResponse, WspScaleDevice device) {
        if (null != wspScaleEventListener && null != device) {
            mHandler.post(() -> wspScaleEventListener.onSetWeightShowModeResult(libResponse, device));
        }
    }

    @Override
    public void onSetHeartRateControlModeResult(LibResponse libResponse, WspScaleDevice device) {
        if (null != wspScaleEventListener && null != device) {
            mHandler.post(() -> wspScaleEventListener.onSetHeartRateControlModeResult(libResponse, device));
        }
    }

    @Override
    public void onSetMeasureFatModeResult(LibResponse libResponse, WspScaleDevice device) {
        if (null != wspScaleEventListener && null != device) {
            mHandler.post(() -> wspScaleEventListener.onSetMeasureFatModeResult(libResponse, device));
        }
    }

    @Override
    public void onSetBleBleTransferResult(LibResponse libResponse, WspScaleDevice device) {
        if (null != wspScaleEventListener && null != device) {
            mHandler.post(() -> wspScaleEventListener.onSetBleBleTransferResult(libResponse, device));
        }
    }

    @Override
    public void onSetHoldBabyModeResult(LibResponse libResponse, WspScaleDevice device) {
        if (null != wspScaleEventListener && null != device) {
            mHandler.post(() -> wspScaleEventListener.onSetHoldBabyModeResult(libResponse, device));
        }
    }

    /**
     * routerMode is required; the executor's response is returned directly, and scanned networks
     * presumably arrive later via onGetWifiInfo.
     */
    @Override
    public LibResponse scanWifi(RouterMode routerMode, WspScaleDevice wspScaleDevice) {
        LibResponse libResponse = commonInvokeCheck(wspScaleDevice, "scanWifi");
        if (!libResponse.isSuccess()) {
            return libResponse;
        }
        if (null == routerMode) {
            QNLogger.logE(getModuleTag(), "传入的routerMode为null");
            return LibCommonResponse.PARAMETER_INVALID;
        }
        WspScaleProfileExecutorImpl executor = mDeviceMap.get(wspScaleDevice.getMac());
        return executor.scanWifi(routerMode);
    }

    /**
     * wifiInfo must be non-null here, but its fields are not checked in this class and go to the
     * executor as given.
     */
    @Override
    public LibResponse sendWifiInfo(WspScaleWifiInfo wifiInfo, WspScaleDevice device) {
        LibResponse libResponse = commonInvokeCheck(device, "sendWifiInfo");
        if (!libResponse.isSuccess()) {
            return libResponse;
        }
        if (null == wifiInfo) {
            QNLogger.logE(getModuleTag(), "传入的wifiInfo为null");
            return LibCommonResponse.PARAMETER_INVALID;
        }
        WspScaleProfileExecutorImpl executor = mDeviceMap.get(device.getMac());
        return executor.sendWifiInfo(wifiInfo);
    }

    /**
     * Forwards wifiInfo even when it is null; only the listener and device are required.
     */
    @Override
    public void onGetWifiInfo(WspScaleWifiInfo wifiInfo, WspScaleDevice device) {
        if (null != wspScaleEventListener && null != device) {
            mHandler.post(() -> wspScaleEventListener.onGetWifiInfo(wifiInfo, device));
        }
    }

    /**
     * No argument check: a null Double weight passes straight to the executor after
     * commonInvokeCheck succeeds.
     */
    @Override
    public LibResponse identifyWeight(Double weight, WspScaleDevice device) {
        LibResponse libResponse = commonInvokeCheck(device, "identifyWeight");
        if (!libResponse.isSuccess()) {
            return libResponse;
        }
        WspScaleProfileExecutorImpl executor = mDeviceMap.get(device.getMac());
        return executor.identifyWeight(weight);
    }

    /**
     * Takes no argument beyond the device, so the common check is the only gate before delegation.
     */
    @Override
    public LibResponse delayScreenOff(WspScaleDevice device) {
        LibResponse libResponse = commonInvokeCheck(device, "delayScreenOff");
        if (!libResponse.isSuccess()) {
            return libResponse;
        }
        WspScaleProfileExecutorImpl executor = mDeviceMap.get(device.getMac());
        return executor.delayScreenOff();
    }

    /**
     * Requires non-null eightResistanceData; the outcome, with its scene string, arrives later
     * through onOverwriteEightResistanceResult.
     */
    @Override
    public LibResponse overwriteEightResistance(EightResistanceData eightResistanceData, WspScaleDevice device) {
        LibResponse libResponse = commonInvokeCheck(device, "overwriteEightResistance");
        if (!libResponse.isSuccess()) {
            return libResponse;
        }
        if (null == eightResistanceData) {
            QNLogger.logE(getModuleTag(), "传入的eightResistanceData为null");
            return LibCommonResponse.PARAMETER_INVALID;
        }
        WspScaleProfileExecutorImpl executor = mDeviceMap.get(device.getMac());
        return executor.overwriteEightResistance(eightResistanceData);
    }

    /**
     * Requires non-null scaleData; no result callback for this command appears in this class.
     */
    @Override
    public LibResponse sendAdjustVisitorData(WspScaleData scaleData, WspScaleDevice device) {
        LibResponse libResponse = commonInvokeCheck(device, "sendAdjustVisitorData");
        if (!libResponse.isSuccess()) {
            return libResponse;
        }
        if (null == scaleData) {
            QNLogger.logE(getModuleTag(), "传入的scaleData为null");
            return LibCommonResponse.PARAMETER_INVALID;
        }
        WspScaleProfileExecutorImpl executor = mDeviceMap.get(device.getMac());
        return executor.sendAdjustVisitorData(scaleData);
    }

    /**
     * The serial number is not returned here; it arrives later through onGetSn, which drops empty
     * values.
     */
    @Override
    public LibResponse readSn(WspScaleDevice device) {
        LibResponse libResponse = commonInvokeCheck(device, "readSn");
        if (!libResponse.isSuccess()) {
            return libResponse;
        }
        WspScaleProfileExecutorImpl executor = mDeviceMap.get(device.getMac());
        return executor.readSn();
    }

    /**
     * Returns the executor's immediate response; the final outcome arrives through onResetResult.
     */
    @Override
    public LibResponse reset(WspScaleDevice device) {
        LibResponse libResponse = commonInvokeCheck(device, "reset");
        if (!libResponse.isSuccess()) {
            return libResponse;
        }
        WspScaleProfileExecutorImpl executor = mDeviceMap.get(device.getMac());
        return executor.reset();
    }

    /**
     * The name given to commonInvokeCheck is "setWeightShow", not the method name, which matters
     * when matching log output.
     */
    @Override
    public LibResponse setWeightShowMode(boolean weightShow, WspScaleDevice wspScaleDevice) {
        LibResponse libResponse = commonInvokeCheck(wspScaleDevice, "setWeightShow");
        if (!libResponse.isSuccess()) {
            return libResponse;
        }
        WspScaleProfileExecutorImpl executor = mDeviceMap.get(wspScaleDevice.getMac());
        return executor.setWeightShowMode(weightShow);
    }

    /**
     * The boolean is forwarded unchanged; the result comes back through
     * onSetHeartRateControlModeResult.
     */
    @Override
    public LibResponse setHeartRateControlMode(boolean measureHeartRate, WspScaleDevice device) {
        LibResponse libResponse = commonInvokeCheck(device, "setHeartRateControlMode");
        if (!libResponse.isSuccess()) {
            return libResponse;
        }
        WspScaleProfileExecutorImpl executor = mDeviceMap.get(device.getMac());
        return executor.setHeartRateControlMode(measureHeartRate);
    }

    /**
     * Both flags are forwarded in the same order to the executor's setMeasureFatControl; the
     * result comes back through onSetMeasureFatModeResult.
     */
    @Override
    public LibResponse setMeasureFatMode(boolean measureFat, boolean showIndicator, WspScaleDevice device) {
        LibResponse libResponse = commonInvokeCheck(device, "setMeasureFatMode");
        if (!libResponse.isSuccess()) {
            return libResponse;
        }
        WspScaleProfileExecutorImpl executor = mDeviceMap.get(device.getMac());
        return executor.setMeasureFatControl(measureFat, showIndicator);
    }

    /**
     * The boolean is forwarded unchanged; the result is reported through
     * onSetBleBleTransferResult.
     */
    @Override
    public LibResponse setBleTransfer(boolean bleTransfer, WspScaleDevice device) {
        LibResponse libResponse = commonInvokeCheck(device, "setBleTransfer");
        if (!libResponse.isSuccess()) {
            return libResponse;
        }
        WspScaleProfileExecutorImpl executor = mDeviceMap.get(device.getMac());
        return executor.setBleTransfer(bleTransfer);
    }

    /**
     * The name given to commonInvokeCheck is "switchHoldBabyMode"; the result is reported through
     * onSetHoldBabyModeResult.
     */
    @Override
    public LibResponse setHoldBabyMode(boolean isOpen, WspScaleDevice device) {
        LibResponse libResponse = commonInvokeCheck(device, "switchHoldBabyMode");
        if (!libResponse.isSuccess()) {
            return libResponse;
        }
        WspScaleProfileExecutorImpl executor = mDeviceMap.get(device.getMac());
        return executor.setHoldBabyMode(isOpen);
    }
}
