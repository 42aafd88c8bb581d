/*
 * Entry point apps use for this monitor. It turns scan results into devices, creates one profile
 * executor per MAC address on connect, and routes setting, storage and wifi commands to the
 * executor stored for that MAC. It also implements the status, event and data listener interfaces
 * itself. Each of those callbacks is re-posted on mHandler to whichever app listener is set, and
 * is dropped when none is. Commands return a LibResponse from validation or from the executor.
 */
package com.dravanex.struct.bpmachine;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dravanex.struct.blecenter.abstraction.DeviceManager;
import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.opera.BleOperator;
import com.dravanex.struct.blecenter.opera.BleProfileExecutor;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.bpmachine.abstraction.listener.BPMachineDataListener;
import com.dravanex.struct.bpmachine.abstraction.listener.BPMachineEventListener;
import com.dravanex.struct.bpmachine.abstraction.listener.BPMachineScanListener;
import com.dravanex.struct.bpmachine.abstraction.listener.BPMachineStatusListener;
import com.dravanex.struct.bpmachine.abstraction.manage.BPMachineOutsideManage;
import com.dravanex.struct.bpmachine.model.BPMachineConfig;
import com.dravanex.struct.bpmachine.model.BPMachineData;
import com.dravanex.struct.bpmachine.model.BPMachineDevice;
import com.dravanex.struct.bpmachine.model.BPMachineWifiInfo;

public final class BPMachineManager
        extends DeviceManager<BPMachineProfileExecutorImpl, BPMachineDevice>
        implements BPMachineOutsideManage, BPMachineStatusListener, BPMachineEventListener, BPMachineDataListener {

    /**
     * Singleton built from the application context that BleOperator returns; volatile so the
     * double-checked creation below publishes a fully built object.
     */
    @SuppressLint("StaticFieldLeak")
    private volatile static BPMachineManager instance = null;
    private BPMachineScanListener bpMachineScanListener;
    private BPMachineStatusListener bpMachineStatusListener;
    private BPMachineEventListener bpMachineEventListener;
    private BPMachineDataListener bpMachineDataListener;

    private BPMachineManager(Context context) {
        super(context);
    }

    /**
     * Returns null when no application context is available. The first-creation path locks on
     * BleProfileExecutor.class, builds the instance, and registers it as a BleOperator scan
     * listener. Once the instance exists, later calls skip the lock entirely.
     */
    public static BPMachineManager getInstance(Context context) {
        final Context ctx = BleOperator.getApplicationCtx(context);
        if (null != ctx) {
            if (null == instance) {
                synchronized (BleProfileExecutor.class) {
                    if (null == instance) {
                        instance = new BPMachineManager(ctx);
                    }
                    BleOperator.addScanListener(instance);
                }
            }
            return instance;
        }
        return null;
    }

    public void setBPMachineScanListener(BPMachineScanListener listener) {
        bpMachineScanListener = listener;
    }

    public void setBPMachineStatusListener(BPMachineStatusListener listener) {
        this.bpMachineStatusListener = listener;
    }

    public void setBPMachineEventListener(BPMachineEventListener listener) {
        this.bpMachineEventListener = listener;
    }

    public void setBPMachineDataListener(BPMachineDataListener listener) {
        this.bpMachineDataListener = listener;
    }


    /**
     * buildDevice returns null for results that are not this monitor, and those are ignored. The
     * listener is copied to a local first, so the posted task uses the listener set at scan time
     * even if it is replaced before the task runs.
     */
    public void onDeviceAppear(int callbackType, ScanResult result) {
        BPMachineDevice device = BPMachineDevice.buildDevice(result);
        if (null != device) {
            QNLogger.logD("BPMachine", "发现血压计秤: " + device);
            final BPMachineScanListener scanListener = bpMachineScanListener;
            if (null != scanListener) {
                mHandler.post(() -> scanListener.onDeviceAppear(device));
            }
        }
    }

    @Override
    public LibResponse connect(BPMachineDevice dev, @Nullable Operation operation) {
        // The base class validates first. Only on success is an executor created, stored under the
        // device MAC, and then told to connect, which is the entry the command methods below look
        // up.
        LibResponse response = super.connect(dev, operation);
        if (response.isSuccess()) {
            final BPMachineProfileExecutorImpl bleProfileExecutor =
                    new BPMachineProfileExecutorImpl(mContext, dev, operation);
            mDeviceMap.put(dev.getMac(), bleProfileExecutor);
            QNLogger.logD("BPMachine",
                    "Put Action Now BPMachine DeviceMap Size: " + mDeviceMap.size());
            bleProfileExecutor.connect();
        }
        return response;
    }

    /**
     * An empty MAC, or one with no stored executor, is ignored. The map entry is not removed here.
     */
    public void disconnect(String mac) {
        if (!TextUtils.isEmpty(mac)) {
            final BPMachineProfileExecutorImpl bleProfileExecutor = mDeviceMap.get(mac);
            if (null != bleProfileExecutor) {
                bleProfileExecutor.disconnect();
            }
        }
    }

    public String getModuleTag() {
        return "BPMachine";
    }

    /**
     * Each status callback is dropped when no status listener is set or the device is null;
     * otherwise it is posted to mHandler. The lambda reads the listener field when it runs, not
     * when it is posted.
     */
    @Override
    public void onConnected(BPMachineDevice device) {
        if (null != bpMachineStatusListener && null != device) {
            mHandler.post(() -> bpMachineStatusListener.onConnected(device));
        }
    }

    @Override
    public void onDisconnected(BPMachineDevice device) {
        if (null != bpMachineStatusListener && null != device) {
            mHandler.post(() -> bpMachineStatusListener.onDisconnected(device));
        }
    }

    @Override
    public void onConnectFail(BPMachineDevice device) {
        if (null != bpMachineStatusListener && null != device) {
            mHandler.post(() -> bpMachineStatusListener.onConnectFail(device));
        }
    }

    @Override
    public void onDeviceAllowInteract(LibResponse libResponse, BPMachineDevice device) {
        if (null != bpMachineStatusListener && null != device) {
            mHandler.post(() -> bpMachineStatusListener.onDeviceAllowInteract(libResponse, device));
        }
    }

    /**
     * Event callbacks follow the same rule with the event listener, and any LibResponse is passed
     * through unchanged.
     */
    @Override
    public void onStartPairNet(BPMachineDevice device) {
        if (null != bpMachineEventListener && null != device) {
            mHandler.post(() -> bpMachineEventListener.onStartPairNet(device));
        }
    }

    @Override
    public void onPairNetSuccess(BPMachineDevice device) {
        if (null != bpMachineEventListener && null != device) {
            mHandler.post(() -> bpMachineEventListener.onPairNetSuccess(device));
        }
    }

    @Override
    public void onPairNetFail(LibResponse libResponse, BPMachineDevice device) {
        if (null != bpMachineEventListener && null != device) {
            mHandler.post(() -> bpMachineEventListener.onPairNetFail(libResponse, device));
        }
    }

    @Override
    public void onSetConfigResult(LibResponse libResponse, BPMachineDevice device) {
        if (null != bpMachineEventListener && null != device) {
            mHandler.post(() -> bpMachineEventListener.onSetConfigResult(libResponse, device));
        }
    }

    /**
     * Only a null device drops this callback; a null wifiInfo is still forwarded.
     */
    @Override
    public void onGetWifiInfo(BPMachineWifiInfo wifiInfo, BPMachineDevice device) {
        if (null != bpMachineEventListener && null != device) {
            mHandler.post(() -> bpMachineEventListener.onGetWifiInfo(wifiInfo, device));
        }
    }

    /**
     * Data callbacks follow the same rule with the data listener, carrying the decoded record and
     * its device.
     */
    @Override
    public void onGetMeasureEndData(BPMachineData data, BPMachineDevice device) {
        if (null != bpMachineDataListener && null != device) {
            mHandler.post(() -> bpMachineDataListener.onGetMeasureEndData(data, device));
        }
    }

    @Override
    public void onGetMeasureErrorData(BPMachineData data, BPMachineDevice device) {
        if (null != bpMachineDataListener && null != device) {
            mHandler.post(() -> bpMachineDataListener.onGetMeasureErrorData(data, device));
        }
    }

    @Override
    public void onGetStorageData(BPMachineData data, BPMachineDevice device) {
        if (null != bpMachineDataListener && null != device) {
            mHandler.post(() -> bpMachineDataListener.onGetStorageData(data, device));
        }
    }

    @Override
    public LibResponse setConfig(BPMachineConfig config, BPMachineDevice device) {
        // commonInvokeCheck runs first, so its failure is returned before the config is examined.
        // A null config then gives PARAMETER_INVALID.
        LibResponse libResponse = commonInvokeCheck(device, "setConfig");
        if (!libResponse.isSuccess()) {
            return libResponse;
        }
        if (null == config) {
            QNLogger.logE("BPMachine", "传入的config为null");
            return LibCommonResponse.PARAMETER_INVALID;
        }
        // Uses the executor that connect stored under this MAC and returns its response directly.
        final BPMachineProfileExecutorImpl bleProfileExecutor = mDeviceMap.get(device.getMac());
        return bleProfileExecutor.setConfig(config);
    }

    @Override
    public LibResponse readStorageData(BPMachineDevice device) {
        // Needs no parameter besides the device, so only the common check guards it.
        LibResponse libResponse = commonInvokeCheck(device, "readStorageData");
        if (!libResponse.isSuccess()) {
            return libResponse;
        }
        final BPMachineProfileExecutorImpl bleProfileExecutor = mDeviceMap.get(device.getMac());
        return bleProfileExecutor.readStorageData();
    }

    @Override
    public LibResponse scanWifi(BPMachineDevice device) {
        // Same pattern: the common check, then the stored executor's own response.
        LibResponse libResponse = commonInvokeCheck(device, "scanWifi");
        if (!libResponse.isSuccess()) {
            return libResponse;
        }
        final BPMachineProfileExecutorImpl bleProfileExecutor = mDeviceMap.get(device.getMac());
        return bleProfileExecutor.scanWifi();
    }

    @Override
    public LibResponse sendWifiInfo(BPMachineWifiInfo wifiInfo, BPMachineDevice device) {
        LibResponse libResponse = commonInvokeCheck(device, "sendWifiInfo");
        if (!libResponse.isSuccess()) {
            return libResponse;
        }
        // Checked after the device check, so an invalid device is reported before a null wifiInfo.
        if (null == wifiInfo) {
            QNLogger.logE("BPMachine", "传入的wifiInfo为null");
            return LibCommonResponse.PARAMETER_INVALID;
        }
        final BPMachineProfileExecutorImpl bleProfileExecutor = mDeviceMap.get(device.getMac());
        return bleProfileExecutor.sendWifiInfo(wifiInfo);
    }
}
