/*
 * Serves as the single process-wide entry point for normal scales. It turns matching scan results
 * into devices, creates one profile executor per connected device keyed by MAC, and routes
 * commands to that executor. It also receives connection, data and event callbacks from the
 * executors and re-posts each one through mHandler to whichever app listener is registered.
 * Commands depend on connect having stored an executor for the device's MAC, and listeners only
 * receive calls made after they are set.
 */
package com.dravanex.struct.normalscale;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import androidx.annotation.Nullable;

import com.dravanex.struct.blecenter.abstraction.DeviceManager;
import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.opera.BleOperator;
import com.dravanex.struct.blecenter.opera.BleProfileExecutor;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.normalscale.abstraction.listener.NormalScaleDataListener;
import com.dravanex.struct.normalscale.abstraction.listener.NormalScaleEventListener;
import com.dravanex.struct.normalscale.abstraction.manage.NormalOutsideManage;
import com.dravanex.struct.normalscale.model.NormalScaleData;
import com.dravanex.struct.normalscale.model.NormalScaleDevice;
import com.dravanex.struct.normalscale.model.NormalScaleWifiInfo;

import java.util.List;

/**
 * 普通秤管理
 */
public class NormalScaleManager extends
        DeviceManager<NormalScaleProfileExecutorImpl, NormalScaleDevice>
        implements NormalOutsideManage, NormalScaleDataListener, NormalScaleEventListener {

    /**
     * The constructor receives only the application context from getInstance. volatile makes the
     * instance written inside the lock visible to threads that read it outside the lock.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile NormalScaleManager instance = null;

    /**
     * These are the app-facing listeners, and either may be null, in which case its callbacks are
     * dropped. Setting a new one replaces the old one for all devices.
     */
    private NormalScaleDataListener normalScaleDataListener;
    private NormalScaleEventListener normalScaleEventListener;

    public void setNormalScaleDataListener(NormalScaleDataListener normalScaleDataListener) {
        this.normalScaleDataListener = normalScaleDataListener;
    }

    public void setNormalScaleEventListener(NormalScaleEventListener normalScaleEventListener) {
        this.normalScaleEventListener = normalScaleEventListener;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private NormalScaleManager(Context context) {
        super(context);
    }


    /**
     * 获取管理器，单例
     */
    public static NormalScaleManager getInstance(Context context) {
        // The passed context is reduced to the application context. If none can be obtained, null
        // is returned and no instance is built.
        Context applicationContext = BleOperator.getApplicationCtx(context);
        if (null == applicationContext) {
            return null;
        }
        if (null == instance) {
            // Double-checked locking on BleProfileExecutor.class. The outer check skips the lock
            // once the instance exists, and the inner check stops two racing callers from each
            // constructing a manager.
            synchronized (BleProfileExecutor.class) {
                if (null == instance) {
                    instance = new NormalScaleManager(applicationContext);
                }
                // Registering with BleOperator as a scan listener is what routes scan results into
                // onDeviceAppear.
                BleOperator.addScanListener(instance);
            }
        }
        return instance;
    }

    /**
     * addTypeValue is not read, so buildDevice decides from the scan result alone. A null device
     * means nothing is reported.
     */
    public void onDeviceAppear(int addTypeValue, ScanResult result) {
        NormalScaleDevice device = NormalScaleDevice.buildDevice(result);
        if (null != device) {
            QNLogger.logD("NormalScale", "发现公版蓝牙秤: " + device +
                    " Thread: " + Thread.currentThread().getName());
            // Copying the field to a local means the posted lambda calls the same listener that
            // was checked for null, even if the field changes before the handler runs.
            final DeviceScanListener<NormalScaleDevice> scanListener = deviceScanListener;
            if (null != scanListener) {
                mHandler.post(() -> scanListener.onDeviceAppear(device));
            }
        }

    }

    /**
     * 连接设备
     */
    @Override
    public LibResponse connect(NormalScaleDevice normalScaleDevice, @Nullable Operation operation) {
        // The base class validates the request first. Only a successful result creates an
        // executor, so a failed check leaves mDeviceMap unchanged.
        LibResponse libResponse = super.connect(normalScaleDevice, operation);
        if (libResponse.isSuccess()) {
            NormalScaleProfileExecutorImpl profileExecutor =
                    new NormalScaleProfileExecutorImpl(mContext, normalScaleDevice, operation);
            // The executor is stored before connecting, so it can be found by MAC when commands or
            // callbacks arrive for this device.
            mDeviceMap.put(normalScaleDevice.getMac(), profileExecutor);
            QNLogger.logD("NormalScale",
                    "Put Action Now NormalScale DeviceMap Size: " + mDeviceMap.size());
            // 启动连接
            profileExecutor.connect();
        }
        return libResponse;
    }

    /**
     * Returns the same literal used as the log tag throughout this class.
     */
    public String getModuleTag() {
        return "NormalScale";
    }

    @Override
    public LibResponse sendWifiInfo(NormalScaleWifiInfo normalScaleWifiInfo, NormalScaleDevice normalScaleDevice) {
        // Shared device checks run first, then the parameter check. The executor is looked up by
        // MAC only after both pass.
        LibResponse commonCheckResult = commonInvokeCheck(normalScaleDevice, "sendWifiInfo");
        if (!commonCheckResult.isSuccess()) {
            return commonCheckResult;
        }
        if (null == normalScaleWifiInfo) {
            QNLogger.logE("NormalScale", "传入的normalScaleWifiInfo为null");
            return LibCommonResponse.PARAMETER_INVALID;
        }
        NormalScaleProfileExecutorImpl normalScaleProfileExecutor =
                mDeviceMap.get(normalScaleDevice.getMac());
        return normalScaleProfileExecutor.sendWifiInfo(normalScaleWifiInfo);
    }

    @Override
    public LibResponse setScaleUnit(WeightUnit weightUnitEnum, NormalScaleDevice normalScaleDevice) {
        LibResponse commonCheckResult = commonInvokeCheck(normalScaleDevice, "setScaleUnit");
        if (!commonCheckResult.isSuccess()) {
            return commonCheckResult;
        }
        // A null unit is rejected here so the executor never receives one. The result is
        // PARAMETER_INVALID.
        if (null == weightUnitEnum) {
            QNLogger.logE("NormalScale", "传入的weightUnitEnum为null");
            return LibCommonResponse.PARAMETER_INVALID;
        }
        NormalScaleProfileExecutorImpl normalScaleProfileExecutor =
                mDeviceMap.get(normalScaleDevice.getMac());
        return normalScaleProfileExecutor.setScaleUnit(weightUnitEnum);
    }

    @Override
    public LibResponse setMeasureFatMode(boolean measureFat, boolean valid, NormalScaleDevice normalScaleDevice) {
        LibResponse commonCheckResult = commonInvokeCheck(normalScaleDevice, "setMeasureFatMode");
        if (!commonCheckResult.isSuccess()) {
            return commonCheckResult;
        }
        // Both flags go to the executor unchanged. There is no extra parameter check, since
        // primitives cannot be null.
        NormalScaleProfileExecutorImpl normalScaleProfileExecutor =
                mDeviceMap.get(normalScaleDevice.getMac());
        return normalScaleProfileExecutor.setMeasureFatMode(measureFat, valid);
    }

    @Override
    public LibResponse sendFatRateToScaleWhenMeasureEnd(double bfr, NormalScaleDevice normalScaleDevice) {
        LibResponse commonCheckResult = commonInvokeCheck(normalScaleDevice, "sendFatRateToScaleWhenMeasureEnd");
        if (!commonCheckResult.isSuccess()) {
            return commonCheckResult;
        }
        NormalScaleProfileExecutorImpl normalScaleProfileExecutor =
                mDeviceMap.get(normalScaleDevice.getMac());
        // bfr is forwarded as given, with no range check at this level.
        return normalScaleProfileExecutor.sendFatRateToScaleWhenMeasureEnd(bfr);
    }

    /**
     * Connection callbacks from the executor reach the status listener through mHandler. A missing
     * listener or a null device drops the event silently.
     */
    @Override
    public void onConnected(NormalScaleDevice device) {
        if (null != deviceStatusListener && null != device) {
            mHandler.post(() -> deviceStatusListener.onConnected(device));
        }
    }

    @Override
    public void onDisconnected(NormalScaleDevice device) {
        if (null != deviceStatusListener && null != device) {
            mHandler.post(() -> deviceStatusListener.onDisconnected(device));
        }
    }

    @Override
    public void onConnectFail(NormalScaleDevice device) {
        if (null != deviceStatusListener && null != device) {
            mHandler.post(() -> deviceStatusListener.onConnectFail(device));
        }
    }

    @Override
    public void onDeviceAllowInteract(LibResponse libResponse, NormalScaleDevice device) {
        if (null != deviceStatusListener && null != device) {
            mHandler.post(() -> deviceStatusListener.onDeviceAllowInteract(
                    libResponse, device));
        }
    }

    /**
     * Data callbacks need the listener, the data and the device all non-null. Otherwise the
     * reading is dropped without logging.
     */
    @Override
    public void onGetRealTimeData(NormalScaleData normalScaleData, NormalScaleDevice normalScaleDevice) {
        if (null != normalScaleDataListener && null != normalScaleData && null != normalScaleDevice) {
            mHandler.post(() -> normalScaleDataListener.onGetRealTimeData(normalScaleData, normalScaleDevice));
        }
    }

    @Override
    public void onGetMeasuringFatData(NormalScaleData normalScaleData, NormalScaleDevice normalScaleDevice) {
        if (null != normalScaleDataListener && null != normalScaleData && null != normalScaleDevice) {
            mHandler.post(() -> normalScaleDataListener.onGetMeasuringFatData(normalScaleData, normalScaleDevice));
        }
    }

    @Override
    public void onGetMeasuringHeartData(NormalScaleData normalScaleData, NormalScaleDevice normalScaleDevice) {
        if (null != normalScaleDataListener && null != normalScaleData && null != normalScaleDevice) {
            mHandler.post(() -> normalScaleDataListener.onGetMeasuringHeartData(normalScaleData, normalScaleDevice));
        }
    }

    @Override
    public void onGetMeasureFatEndData(NormalScaleData normalScaleData, NormalScaleDevice normalScaleDevice) {
        if (null != normalScaleDataListener && null != normalScaleData && null != normalScaleDevice) {
            mHandler.post(() -> normalScaleDataListener.onGetMeasureFatEndData(normalScaleData, normalScaleDevice));
        }
    }

    @Override
    public void onGetMeasureHeartEndData(NormalScaleData normalScaleData, NormalScaleDevice normalScaleDevice) {
        if (null != normalScaleDataListener && null != normalScaleData && null != normalScaleDevice) {
            mHandler.post(() -> normalScaleDataListener.onGetMeasureHeartEndData(normalScaleData, normalScaleDevice));
        }
    }

    @Override
    public void onGetStorageData(List<NormalScaleData> storageDataList, NormalScaleDevice normalScaleDevice) {
        // An empty list is treated like null and not delivered, so the listener only sees lists
        // holding at least one stored record.
        if (null != normalScaleDataListener && null != storageDataList
                && !storageDataList.isEmpty() && null != normalScaleDevice) {
            mHandler.post(() -> normalScaleDataListener.onGetStorageData(storageDataList, normalScaleDevice));
        }
    }

    /**
     * Event callbacks check only the listener and the device. Response, serial number and battery
     * values pass through unchecked, so the listener may receive a null LibResponse or sn.
     */
    @Override
    public void onStartPairNet(NormalScaleDevice normalScaleDevice) {
        if (null != normalScaleEventListener && null != normalScaleDevice) {
            mHandler.post(() -> normalScaleEventListener.onStartPairNet(normalScaleDevice));
        }
    }

    @Override
    public void onPairNetSuccess(NormalScaleDevice normalScaleDevice) {
        if (null != normalScaleEventListener && null != normalScaleDevice) {
            mHandler.post(() -> normalScaleEventListener.onPairNetSuccess(normalScaleDevice));
        }
    }

    @Override
    public void onPairNetFail(LibResponse libResponse, NormalScaleDevice normalScaleDevice) {
        if (null != normalScaleEventListener && null != normalScaleDevice) {
            mHandler.post(() -> normalScaleEventListener.onPairNetFail(libResponse, normalScaleDevice));
        }
    }

    @Override
    public void onSetUnitResult(LibResponse libResponse, NormalScaleDevice normalScaleDevice) {
        if (null != normalScaleEventListener && null != normalScaleDevice) {
            mHandler.post(() -> normalScaleEventListener.onSetUnitResult(libResponse, normalScaleDevice));
        }
    }

    @Override
    public void onSetMeasureFatModeResult(LibResponse libResponse, NormalScaleDevice normalScaleDevice) {
        if (null != normalScaleEventListener && null != normalScaleDevice) {
            mHandler.post(() -> normalScaleEventListener.onSetMeasureFatModeResult(libResponse, normalScaleDevice));
        }
    }

    @Override
    public void onGetSn(String sn, NormalScaleDevice normalScaleDevice) {
        if (null != normalScaleEventListener && null != normalScaleDevice) {
            mHandler.post(() -> normalScaleEventListener.onGetSn(sn, normalScaleDevice));
        }
    }

    /**
     * The percentage is passed on exactly as received.
     */
    @Override
    public void onGetBatteryPercentage(int batteryPercentage, NormalScaleDevice normalScaleDevice) {
        if (null != normalScaleEventListener && null != normalScaleDevice) {
            mHandler.post(() -> normalScaleEventListener.onGetBatteryPercentage(batteryPercentage, normalScaleDevice));
        }
    }
}
