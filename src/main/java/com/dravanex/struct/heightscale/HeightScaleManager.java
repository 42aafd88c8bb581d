/*
 * Serves as the single entry point for height scales. On connect it creates a profile executor for
 * the device, stores it in mDeviceMap keyed by MAC, and sends the Wi-Fi, QR-code and unit commands
 * to that executor after shared checks. Data and event callbacks coming back through the listener
 * interfaces this class implements are reposted on mHandler to whichever app listeners are set.
 * Scan results are turned into HeightScaleDevice objects and passed to the scan listener.
 * Listeners live in plain fields, so calls arriving while a listener is null are dropped.
 */
package com.dravanex.struct.heightscale;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dravanex.struct.blecenter.abstraction.DeviceManager;
import com.dravanex.struct.blecenter.constant.LengthUnit;
import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibBleResponse;
import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.opera.BaseProfileExecutor;
import com.dravanex.struct.blecenter.opera.BleOperator;
import com.dravanex.struct.blecenter.opera.BleProfileExecutor;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.heightscale.abstraction.listener.HeightScaleDataListener;
import com.dravanex.struct.heightscale.abstraction.listener.HeightScaleEventListener;
import com.dravanex.struct.heightscale.abstraction.manage.HeightOutsideManage;
import com.dravanex.struct.heightscale.constant.HeightUserMode;
import com.dravanex.struct.heightscale.model.CP30AData;
import com.dravanex.struct.heightscale.model.HeightScaleData;
import com.dravanex.struct.heightscale.model.HeightScaleDevice;
import com.dravanex.struct.heightscale.model.HeightScaleWifiInfo;

import java.util.List;

public class HeightScaleManager extends DeviceManager<BaseProfileExecutor, HeightScaleDevice>
        implements HeightScaleDataListener, HeightScaleEventListener, HeightOutsideManage {


    /**
     * The static field holds a manager built with the context returned by
     * BleOperator.getApplicationCtx. volatile makes the double-checked locking in getInstance
     * publish a fully built object.
     */
    @SuppressLint("StaticFieldLeak")
    private volatile static HeightScaleManager instance = null;

    /**
     * Returns null when no context can be obtained. The lock is taken on BleProfileExecutor.class,
     * and scan-listener registration happens only on the path where the outer check found no
     * instance, so later calls do not register again.
     */
    public static HeightScaleManager getInstance(Context ctx) {
        Context context = BleOperator.getApplicationCtx(ctx);
        if (null != context) {
            if (null == instance) {
                synchronized (BleProfileExecutor.class) {
                    if (null == instance) {
                        instance = new HeightScaleManager(context);
                    }
                    BleOperator.addScanListener(instance);
                }
            }
            return instance;
        }
        return null;
    }

    private HeightScaleManager(Context context) {
        super(context);
    }

    /**
     * Read each time a callback arrives; setting either one to null stops delivery of that group
     * of callbacks.
     */
    private HeightScaleDataListener heightScaleDataListener;
    private HeightScaleEventListener heightScaleEventListener;

    /**
     * 设置数据回调
     */
    public void setHeightScaleDataListener(HeightScaleDataListener heightScaleDataListener) {
        this.heightScaleDataListener = heightScaleDataListener;
    }

    public void setHeightScaleEventListener(HeightScaleEventListener heightScaleEventListener) {
        this.heightScaleEventListener = heightScaleEventListener;
    }

    /**
     * 入网使用，发送ssid和密码
     */
    @Override
    public LibResponse sendWifiInfo(HeightScaleWifiInfo heightScaleWifiInfo, HeightScaleDevice device) {
        // Each command first runs the shared commonInvokeCheck and returns its failure response
        // unchanged. Parameter validation comes next, and only then the executor lookup.
        LibResponse commonCheckResult = commonInvokeCheck(device, "sendWifiInfo");
        if (!commonCheckResult.isSuccess()) return commonCheckResult;
        if (null == heightScaleWifiInfo) {
            QNLogger.logE("HeightScale", "传入的heightScaleWifiInfo为null");
            return LibCommonResponse.PARAMETER_INVALID;
        }
        // A device with no executor fails instanceof as null, and so does an executor of another
        // type; both get ILLEGAL_DEVICE instead of a command.
        BaseProfileExecutor executorImpl = mDeviceMap.get(device.getMac());
        if (executorImpl instanceof HeightScaleProfileExecutorImpl) {
            return ((HeightScaleProfileExecutorImpl) executorImpl).sendWifiInfo(heightScaleWifiInfo);
        } else {
            return LibBleResponse.ILLEGAL_DEVICE;
        }
    }

    @Override
    public LibResponse sendQrCodeUrl(HeightUserMode heightUserMode, String url, HeightScaleDevice device) {
        LibResponse commonCheckResult = commonInvokeCheck(device, "sendQrCodeUrl");
        if (!commonCheckResult.isSuccess()) return commonCheckResult;
        if (null == heightUserMode) {
            QNLogger.logE("HeightScale", "传入的heightUserMode为null");
            return LibCommonResponse.PARAMETER_INVALID;
        }
        // TextUtils.isEmpty rejects both null and "".
        if (TextUtils.isEmpty(url)) {
            QNLogger.logE("HeightScale", "传入非法的url");
            return LibCommonResponse.PARAMETER_INVALID;
        }
        BaseProfileExecutor executorImpl = mDeviceMap.get(device.getMac());
        if (executorImpl instanceof HeightScaleProfileExecutorImpl) {
            return ((HeightScaleProfileExecutorImpl) executorImpl).sendQrCodeUrl(heightUserMode, url);
        } else {
            return LibBleResponse.ILLEGAL_DEVICE;
        }
    }


    /**
     * 发送重量、高度单位
     */
    @Override
    public LibResponse setScaleUnit(WeightUnit targetWeightUnit, LengthUnit targetLengthUnit, HeightScaleDevice device) {
        LibResponse commonCheckResult = commonInvokeCheck(device, "setScaleUnit");
        if (!commonCheckResult.isSuccess()) return commonCheckResult;
        if (null == targetWeightUnit) {
            QNLogger.logE("HeightScale", "传入的weightUnitEnum为null");
            return LibCommonResponse.PARAMETER_INVALID;
        }
        if (null == targetLengthUnit) {
            QNLogger.logE("HeightScale", "传入的targetLengthUnit为null");
            return LibCommonResponse.PARAMETER_INVALID;
        }
        // Both units must be non-null before the executor lookup, so a call with one bad unit
        // never reaches the device.
        BaseProfileExecutor executorImpl = mDeviceMap.get(device.getMac());
        if (executorImpl instanceof HeightScaleProfileExecutorImpl) {
            return ((HeightScaleProfileExecutorImpl) executorImpl).setScaleUnit(targetWeightUnit, targetLengthUnit);
        } else {
            return LibBleResponse.ILLEGAL_DEVICE;
        }
    }


    /**
     * Used as the module tag.
     */
    public String getModuleTag() {
        return "HeightScale";
    }

    /**
     * Scan results for which buildDevice returns null are dropped without logging. The listener is
     * copied to a local first, so a change to the field between the null check and the posted task
     * cannot give the task a null.
     */
    public void onDeviceAppear(int callbackType, ScanResult result) {
        HeightScaleDevice device = HeightScaleDevice.buildDevice(result);
        if (null != device) {
            QNLogger.logD("HeightScale", "发现身高秤: " + device);
            final DeviceScanListener<HeightScaleDevice> scanListener = deviceScanListener;
            if (null != scanListener)
                mHandler.post(() -> scanListener.onDeviceAppear(device));
        }
    }


    @Override
    public LibResponse connect(HeightScaleDevice targetDevice, @Nullable Operation operation) {
        // An executor is created only when the base connect check succeeds, and the base response
        // is returned either way. CP30A devices get CP30AProfileExecutorImpl and all others
        // HeightScaleProfileExecutorImpl. The executor is put in the map before connect() starts,
        // so commands looked up by MAC can find it, and any earlier entry for the same MAC is
        // replaced.
        LibResponse libResponse = super.connect(targetDevice, operation);
        if (libResponse.isSuccess()) {
            BaseProfileExecutor executorImpl;
            if (targetDevice.isCP30A()) {
                executorImpl = new CP30AProfileExecutorImpl(mContext, targetDevice, operation);
            } else {
                executorImpl = new HeightScaleProfileExecutorImpl(mContext, targetDevice, operation);
            }
            mDeviceMap.put(targetDevice.getMac(), executorImpl);
            QNLogger.logD("HeightScale", "Put Action Now HeightScale DeviceMap Size: " + mDeviceMap.size());
            executorImpl.connect();
        }
        return libResponse;
    }

    @Override
    public void onGetRealTimeWeightData(HeightScaleData scaleData, HeightScaleDevice device) {
        // Each data callback is skipped when the data listener or the device is null. Otherwise it
        // is posted to mHandler, so the app listener runs on that handler's thread, not on the
        // thread that delivered the data.
        if (null != heightScaleDataListener && null != device)
            mHandler.post(() -> HeightScaleManager.this.heightScaleDataListener.onGetRealTimeWeightData(scaleData, device));
    }

    @Override
    public void onGetMeasureFatEndData(HeightScaleData scaleData, HeightScaleDevice device) {
        if (null != heightScaleDataListener && null != device)
            mHandler.post(() -> HeightScaleManager.this.heightScaleDataListener.onGetMeasureFatEndData(scaleData, device));
    }

    @Override
    public void onGetMeasureHeartEndData(HeightScaleData scaleData, HeightScaleDevice device) {
        if (null != heightScaleDataListener && null != device)
            mHandler.post(() -> HeightScaleManager.this.heightScaleDataListener.onGetMeasureHeartEndData(scaleData, device));
    }

    @Override
    public void onGetRealTimeHeightData(HeightScaleData scaleData, HeightScaleDevice device) {
        if (null != heightScaleDataListener && null != device)
            mHandler.post(() -> HeightScaleManager.this.heightScaleDataListener.onGetRealTimeHeightData(scaleData, device));
    }

    @Override
    public void onGetMeasureHeightEndData(HeightScaleData scaleData, HeightScaleDevice device) {
        if (null != heightScaleDataListener && null != device)
            mHandler.post(() -> HeightScaleManager.this.heightScaleDataListener.onGetMeasureHeightEndData(scaleData, device));
    }

    @Override
    public void onMeasureFail(HeightScaleDevice device) {
        if (null != heightScaleDataListener && null != device)
            mHandler.post(() -> HeightScaleManager.this.heightScaleDataListener.onMeasureFail(device));
    }

    @Override
    public void onGetStorageData(List<HeightScaleData> storageList, HeightScaleDevice device) {
        // The storage callback is also skipped for a null or empty list, so the listener only sees
        // batches with at least one record.
        if (null != heightScaleDataListener && null != storageList && !storageList.isEmpty() && null != device)
            mHandler.post(() -> HeightScaleManager.this.heightScaleDataListener.onGetStorageData(storageList, device));
    }

    @Override
    public void onGetCP30AData(CP30AData data, HeightScaleDevice device) {
        // The CP30A payload itself is not null-checked and is forwarded as given.
        if (null != heightScaleDataListener && null != device)
            mHandler.post(() -> HeightScaleManager.this.heightScaleDataListener.onGetCP30AData(data, device));
    }

    /*********************************************网络回调*****************************************************/

    @Override
    public void onStartPairNet(HeightScaleDevice device) {
        // Event callbacks follow the same pattern as the data callbacks, but use
        // heightScaleEventListener.
        if (null != heightScaleEventListener && null != device)
            mHandler.post(() -> HeightScaleManager.this.heightScaleEventListener.onStartPairNet(device));
    }

    @Override
    public void onPairNetSuccess(HeightScaleDevice device) {
        if (null != heightScaleEventListener && null != device)
            mHandler.post(() -> HeightScaleManager.this.heightScaleEventListener.onPairNetSuccess(device));
    }

    @Override
    public void onPairNetFail(HeightScaleDevice device) {
        if (null != heightScaleEventListener && null != device)
            mHandler.post(() -> HeightScaleManager.this.heightScaleEventListener.onPairNetFail(device));
    }

    /**
     * 设置单位的结果
     */
    @Override
    public void onSetUnitResult(LibResponse libResponse, HeightScaleDevice device) {
        // The response object is passed through unchecked, so the listener must handle whatever
        // the executor reports.
        if (null != heightScaleEventListener && null != device)
            mHandler.post(() -> HeightScaleManager.this.heightScaleEventListener.onSetUnitResult(libResponse, device));
    }


    @Override
    public void onStartSendQrCode(HeightScaleDevice device) {
        if (null != heightScaleEventListener && null != device)
            mHandler.post(() -> HeightScaleManager.this.heightScaleEventListener.onStartSendQrCode(device));
    }

    @Override
    public void onSendQrCodeSuccess(HeightScaleDevice device) {
        if (null != heightScaleEventListener && null != device)
            mHandler.post(() -> HeightScaleManager.this.heightScaleEventListener.onSendQrCodeSuccess(device));
    }

    @Override
    public void onSendQrCodeFail(LibResponse libResponse, HeightScaleDevice device) {
        // The failure response is forwarded without inspection; only the listener and the device
        // are checked.
        if (null != heightScaleEventListener && null != device)
            mHandler.post(() -> HeightScaleManager.this.heightScaleEventListener.onSendQrCodeFail(libResponse, device));
    }


    @Override
    public void onGetBarCode(String barCode, HeightScaleDevice device) {
        // The barcode string is not checked, so a null or empty value reaches the listener as
        // given.
        if (null != heightScaleEventListener && null != device)
            mHandler.post(() -> HeightScaleManager.this.heightScaleEventListener.onGetBarCode(barCode, device));
    }

    @Override
    public void onGetBarCodeFail(HeightScaleDevice device) {
        // A barcode failure only carries the device; no detail is passed to the listener.
        if (null != heightScaleEventListener && null != device)
            mHandler.post(() -> HeightScaleManager.this.heightScaleEventListener.onGetBarCodeFail(device));
    }
}
