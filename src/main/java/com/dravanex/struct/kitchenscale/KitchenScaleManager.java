/*
 * Process-wide singleton that receives scan results, turns the ones it accepts into
 * KitchenScaleDevice objects, and keeps one KitchenScaleProfileExecutorImpl per connected MAC in
 * mDeviceMap. Commands from the app pass commonInvokeCheck and are then routed to the executor
 * stored under the device's MAC, so connect must run before any command. The class also implements
 * the status, data and event listener interfaces itself. It forwards each callback it receives to
 * the app's matching listener by posting onto mHandler.
 */
package com.dravanex.struct.kitchenscale;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dravanex.struct.blecenter.abstraction.DeviceManager;
import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.opera.BleOperator;
import com.dravanex.struct.blecenter.opera.BleProfileExecutor;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.kitchenscale.abstaction.listener.KitchenScaleDataListener;
import com.dravanex.struct.kitchenscale.abstaction.listener.KitchenScaleEventListener;
import com.dravanex.struct.kitchenscale.abstaction.listener.KitchenScaleScanListener;
import com.dravanex.struct.kitchenscale.abstaction.listener.KitchenScaleStatusListener;
import com.dravanex.struct.kitchenscale.abstaction.manage.KitchenOutsideManage;
import com.dravanex.struct.kitchenscale.model.KitchenScaleData;
import com.dravanex.struct.kitchenscale.model.KitchenScaleDevice;

public class KitchenScaleManager extends DeviceManager<KitchenScaleProfileExecutorImpl, KitchenScaleDevice>
        implements KitchenOutsideManage, KitchenScaleStatusListener, KitchenScaleDataListener, KitchenScaleEventListener {

    // Singleton
    @SuppressLint("StaticFieldLeak")
    private static volatile KitchenScaleManager instance = null;

    /**
     * App-supplied listeners, one of each kind. Any of them may be null, and the callbacks below
     * then drop the matching event instead of queueing it.
     */
    private KitchenScaleScanListener kitchenScaleScanListener;
    private KitchenScaleStatusListener kitchenScaleStatusListener;
    private KitchenScaleDataListener kitchenScaleDataListener;
    private KitchenScaleEventListener kitchenScaleEventListener;

    /**
     * Private so that instances come only from getInstance.
     */
    private KitchenScaleManager(Context context) {
        super(context);
    }

    public static KitchenScaleManager getInstance(Context context) {
        // The context is reduced to the application context, so the long-lived singleton does not
        // hold a shorter-lived one. If that yields null, this method returns null and no instance
        // is made.
        context = BleOperator.getApplicationCtx(context);
        if (null != context) {
            if (null == instance) {
                // Double-checked locking: because the field is volatile, the second check sees a
                // fully built instance. Registration with BleOperator happens inside the lock, so
                // calls that find the instance already set skip it.
                synchronized (BleProfileExecutor.class) {
                    if (null == instance) {
                        instance = new KitchenScaleManager(context);
                    }
                    BleOperator.addScanListener(instance);
                }
            }
            return instance;
        }
        return null;
    }

    /**
     * Each setter replaces the single listener of its kind; passing null switches that kind of
     * callback off.
     */
    public void setKitchenScaleScanListener(KitchenScaleScanListener listener) {
        this.kitchenScaleScanListener = listener;
    }

    public void setKitchenScaleStatusListener(KitchenScaleStatusListener listener) {
        this.kitchenScaleStatusListener = listener;
    }

    public void setKitchenScaleDataListener(KitchenScaleDataListener listener) {
        this.kitchenScaleDataListener = listener;
    }

    public void setKitchenScaleEventListener(KitchenScaleEventListener listener) {
        this.kitchenScaleEventListener = listener;
    }


    @Override
    public void onDeviceAppear(int callbackType, ScanResult scanResult) {
        // A null device means the scan result was not accepted as a kitchen scale, and it is
        // ignored.
        final KitchenScaleDevice device = KitchenScaleDevice.buildDevice(scanResult);
        if (null != device) {
            QNLogger.logD(KitchenScaleManager.LOG_TAG, "发现厨房秤: " + device);
            // The listener is copied to a local so the posted task uses the listener present at
            // scan time, even if it is replaced before the task runs.
            final KitchenScaleScanListener scanListener = kitchenScaleScanListener;
            if (null != scanListener) {
                mHandler.post(() -> scanListener.onDeviceAppear(device));
            }
        }
    }

    @Override
    public String getModuleTag() {
        return KitchenScaleManager.LOG_TAG;
    }
    /**
     * Shared tag used by the decoder and executor logs as well as this class.
     */
    static final String LOG_TAG = "KitchenScale";

    @Override
    public LibResponse connect(KitchenScaleDevice targetDevice, @Nullable Operation operation) {
        // An executor is created only when super.connect succeeds. It is stored under the MAC
        // before its connect() runs, so commands issued right after this call can find it in
        // mDeviceMap.
        LibResponse connectResult = super.connect(targetDevice, operation);
        if (connectResult.isSuccess()) {
            //create and link
            final KitchenScaleProfileExecutorImpl profileExecutor =
                    new KitchenScaleProfileExecutorImpl(mContext, targetDevice, operation);
            mDeviceMap.put(targetDevice.getMac(), profileExecutor);
            QNLogger.logD(KitchenScaleManager.LOG_TAG,
                    "Put Action Now KitchenScale DeviceMap Size: " + mDeviceMap.size());
            //execute
            profileExecutor.connect();
        }
        // The returned response is the one from super.connect; the outcome of the executor's own
        // connect() is not part of it.
        return connectResult;
    }

    @Override
    public void disconnect(String mac) {
        // A null or empty MAC, or a MAC with no executor, does nothing. The map entry is not
        // removed here; the executor removes itself through removeDevice.
        if (!TextUtils.isEmpty(mac)) {
            final KitchenScaleProfileExecutorImpl profileExecutor = mDeviceMap.get(mac);
            if (null != profileExecutor) {
                profileExecutor.disconnect();
            }
        }
    }

    /**
     * The reading is dropped when the listener or the device is null; data itself is passed on
     * even if null.
     */
    @Override
    public void onGetMeasureData(final KitchenScaleData data, final KitchenScaleDevice device) {
        if (null != kitchenScaleDataListener && null != device) {
            mHandler.post(() -> kitchenScaleDataListener.onGetMeasureData(data, device));
        }
    }

    // event
    @Override
    public void onSetScaleUnitResult(final LibResponse response, final KitchenScaleDevice device) {
        if (null != kitchenScaleEventListener && null != device) {
            mHandler.post(() -> kitchenScaleEventListener.onSetScaleUnitResult(response, device));
        }
    }

    @Override
    public void onSetPeelResult(final LibResponse response, final KitchenScaleDevice device) {
        if (null != kitchenScaleEventListener && null != device) {
            mHandler.post(() -> kitchenScaleEventListener.onSetPeelResult(response, device));
        }
    }

    @Override
    public void onSetPowerOffResult(final LibResponse response, final KitchenScaleDevice device) {
        if (null != kitchenScaleEventListener && null != device) {
            mHandler.post(() -> kitchenScaleEventListener.onSetPowerOffResult(response, device));
        }
    }

    @Override
    public void onSetStandbyResult(final LibResponse response, final KitchenScaleDevice device) {
        if (null != kitchenScaleEventListener && null != device) {
            mHandler.post(() -> kitchenScaleEventListener.onSetStandbyResult(response, device));
        }
    }

    // event
    @Override
    public void onSetMicroMeasureModeResult(final LibResponse response, final KitchenScaleDevice device) {
        if (null != kitchenScaleEventListener && null != device) {
            mHandler.post(() -> kitchenScaleEventListener.onSetMicroMeasureModeResult(response, device));
        }
    }

    /**
     * Status callbacks follow the same rule, using the status listener, and are posted through
     * mHandler.
     */
    @Override
    public void onConnected(final KitchenScaleDevice device) {
        if (null != kitchenScaleStatusListener && null != device) {
            mHandler.post(() -> kitchenScaleStatusListener.onConnected(device));
        }
    }

    @Override
    public void onDisconnected(final KitchenScaleDevice device) {
        if (null != kitchenScaleStatusListener && null != device) {
            mHandler.post(() -> kitchenScaleStatusListener.onDisconnected(device));
        }
    }

    @Override
    public void onConnectFail(final KitchenScaleDevice device) {
        if (null != kitchenScaleStatusListener && null != device) {
            mHandler.post(() -> kitchenScaleStatusListener.onConnectFail(device));
        }
    }

    @Override
    public void onDeviceAllowInteract(final LibResponse response, final KitchenScaleDevice device) {
        if (null != kitchenScaleStatusListener && null != device) {
            mHandler.post(() -> kitchenScaleStatusListener.onDeviceAllowInteract(response, device));
        }
    }

    @Override
    public LibResponse setScaleUnit(WeightUnit targetWeightUnit, KitchenScaleDevice device) {
        // The common check runs first and its failure response is returned as is. A null unit is
        // then rejected with PARAMETER_INVALID before the executor is reached.
        LibResponse checkRet = commonInvokeCheck(device, "setScaleUnit");
        if (!checkRet.isSuccess()) {
            return checkRet;
        }
        if (null == targetWeightUnit) {
            QNLogger.logE(KitchenScaleManager.LOG_TAG, "传入的targetWeightUnit为null");
            return LibCommonResponse.PARAMETER_INVALID;
        }
        // Precondition: an executor must be stored under device.getMac(), as connect does, because
        // the lookup result is used directly.
        final KitchenScaleProfileExecutorImpl profileExecutor = mDeviceMap.get(device.getMac());
        return profileExecutor.setScaleUnit(targetWeightUnit);
    }

    @Override
    public LibResponse setPeel(KitchenScaleDevice device) {
        // Same shape as setScaleUnit without the extra argument check: common check, executor
        // lookup by MAC, then the executor's response is returned.
        LibResponse checkRet = commonInvokeCheck(device, "setPeel");
        if (!checkRet.isSuccess()) {
            return checkRet;
        }
        final KitchenScaleProfileExecutorImpl profileExecutor = mDeviceMap.get(device.getMac());
        return profileExecutor.setPeel();
    }
    @Override
    public LibResponse setPowerOff(KitchenScaleDevice device) {
        LibResponse checkRet = commonInvokeCheck(device, "setPowerOff");
        if (!checkRet.isSuccess()) {
            return checkRet;
        }
        final KitchenScaleProfileExecutorImpl profileExecutor = mDeviceMap.get(device.getMac());
        return profileExecutor.setPowerOff();
    }

    @Override
    public LibResponse setMicroMeasureMode(boolean enterMicroMode, KitchenScaleDevice device) {
        // The boolean is passed straight through; true asks to enter micro-measure mode and false
        // to leave it.
        LibResponse checkRet = commonInvokeCheck(device, "setMicroMeasureMode");
        if (!checkRet.isSuccess()) {
            return checkRet;
        }
        final KitchenScaleProfileExecutorImpl profileExecutor = mDeviceMap.get(device.getMac());
        return profileExecutor.setMicroMeasureMode(enterMicroMode);
    }

    @Override
    public LibResponse setScaleOvertime(double overTime, KitchenScaleDevice device) {
        // overTime is handed on as given; no range check is done at this level.
        LibResponse checkRet = commonInvokeCheck(device, "setScaleOvertime");
        if (!checkRet.isSuccess()) {
            return checkRet;
        }
        final KitchenScaleProfileExecutorImpl profileExecutor = mDeviceMap.get(device.getMac());
        return profileExecutor.setScaleOvertime(overTime);
    }
}
