/*
 * Singleton that receives scan results and device events for broadcast scales and passes them to
 * the app's listeners. Scan results arrive through onDeviceAppear: a device with no executor in
 * mDeviceMap is offered to the scan listener, while one that has an executor gets the scan fed to
 * it. connect creates that executor and stores it by MAC, setScaleUnit looks it up by MAC, and
 * onStopScan disconnects every stored one. Listener callbacks are posted to mHandler and dropped
 * when the listener or an argument is missing.
 */
package com.dravanex.struct.broadcastscale;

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
import com.dravanex.struct.broadcastscale.abstraction.listener.BroadcastKitchenScaleDataListener;
import com.dravanex.struct.broadcastscale.abstraction.listener.BroadcastScaleDataListener;
import com.dravanex.struct.broadcastscale.abstraction.listener.BroadcastScaleEventListener;
import com.dravanex.struct.broadcastscale.abstraction.listener.BroadcastScaleScanListener;
import com.dravanex.struct.broadcastscale.abstraction.listener.BroadcastScaleStatusListener;
import com.dravanex.struct.broadcastscale.abstraction.manage.BroadcastOutsideManage;
import com.dravanex.struct.broadcastscale.model.BroadcastDevice;
import com.dravanex.struct.broadcastscale.model.BroadcastKitchenScaleData;
import com.dravanex.struct.broadcastscale.model.BroadcastKitchenScaleDevice;
import com.dravanex.struct.broadcastscale.model.BroadcastScaleData;
import com.dravanex.struct.broadcastscale.model.BroadcastScaleDevice;

import java.util.List;

/**
 * @func 负责和外部交互, 对外提供广播秤相关的接口与回调
 */
public final class BroadcastScaleManager extends DeviceManager<BroadcastScaleScaleExecutorImpl, BroadcastDevice>
        implements BroadcastOutsideManage, BroadcastScaleStatusListener, BroadcastScaleDataListener, BroadcastScaleEventListener, BroadcastKitchenScaleDataListener {

    /**
     * Holds the application context rather than the caller's. It is volatile so the double-checked
     * creation in getInstance publishes a fully built object.
     */
    @SuppressLint("StaticFieldLeak")
    private volatile static BroadcastScaleManager instance = null;

    /**
     * Each listener slot holds one listener. A setter replaces the previous one, and null turns
     * that group of callbacks off.
     */
    private BroadcastScaleScanListener broadcastScaleScanListener;

    private BroadcastScaleStatusListener broadcastScaleStatusListener;

    private BroadcastScaleDataListener broadcastScaleDataListener;

    private BroadcastScaleEventListener broadcastScaleEventListener;

    private BroadcastKitchenScaleDataListener broadcastKitchenScaleDataListener;

    private BroadcastScaleManager(Context context) {
        super(context);
    }

    public static BroadcastScaleManager getInstance(Context context) {
        // Returns null when no application context can be obtained from the given context;
        // otherwise it returns the one shared instance.
        Context applicationCtx = BleOperator.getApplicationCtx(context);
        if (null != applicationCtx) {
            if (null == instance) {
                // Locks on BleProfileExecutor.class and checks again inside, so concurrent first
                // calls create only one instance. Registration as a scan listener happens on this
                // creation path, not on later calls.
                synchronized (BleProfileExecutor.class) {
                    if (null == instance) {
                        instance = new BroadcastScaleManager(applicationCtx);
                    }
                    BleOperator.addScanListener(instance);
                }
            }
            return instance;
        }
        return null;
    }

    public void setBroadcastScaleScanListener(BroadcastScaleScanListener broadcastScaleScanListener) {
        this.broadcastScaleScanListener = broadcastScaleScanListener;
    }

    public void setBroadcastScaleStatusListener(BroadcastScaleStatusListener broadcastScaleStatusListener) {
        this.broadcastScaleStatusListener = broadcastScaleStatusListener;
    }

    public void setBroadcastScaleDataListener(BroadcastScaleDataListener broadcastScaleDataListener) {
        this.broadcastScaleDataListener = broadcastScaleDataListener;
    }

    public void setBroadcastScaleEventListener(BroadcastScaleEventListener broadcastScaleEventListener) {
        this.broadcastScaleEventListener = broadcastScaleEventListener;
    }

    public void setBroadcastKitchenScaleDataListener(BroadcastKitchenScaleDataListener listener) {
        this.broadcastKitchenScaleDataListener = listener;
    }

    public void onDeviceAppear(int callbackType, ScanResult scanResult) {
        // A null from buildDevice ends handling of this scan result.
        BroadcastDevice device = BroadcastScaleDevice.buildDevice(scanResult);
        if (null != device) {
            // The MAC lookup picks the path: no executor means a device to announce, and an
            // existing one means the device has already been connected through connect.
            BroadcastScaleScaleExecutorImpl profileExecutor = mDeviceMap.get(device.getMac());
            //只在未创建对应的连接对象时, 回调给上层
            if (null == profileExecutor) {
                QNLogger.logD(getModuleTag(), "发现广播秤: " + device);
                // One-to-one devices are announced only when their app MAC is FFFFFF. Any other
                // value returns without a callback, though the discovery has already been logged.
                if (device.isQs1DoubleScale()) {
                    BroadcastScaleDevice scaleDevice = (BroadcastScaleDevice) device;
                    if (!scaleDevice.getAppMac().equalsIgnoreCase("FFFFFF")) {
                        return;
                    }
                } else if (device.isDoubleKitchenScale()) {
                    BroadcastKitchenScaleDevice kitchenScaleDevice = (BroadcastKitchenScaleDevice) device;
                    if (!kitchenScaleDevice.getAppMac().equalsIgnoreCase("FFFFFF")) {
                        return;
                    }
                }
                // Copied to a local so the posted lambda calls the same listener that passed the
                // null check, even if the field changes before it runs.
                final BroadcastScaleScanListener scanListener = broadcastScaleScanListener;
                if (null != scanListener) {
                    mHandler.post(() -> scanListener.onDeviceAppear(device));
                }
            } else {
                //已创建连接对象, 更新广播数据
                profileExecutor.applyBroadcast(scanResult);
            }
        }
    }

    public void onStopScan() {
        // Each MAC in mDeviceMap is passed to disconnect when scanning stops.
        for (String mac : mDeviceMap.keySet()) {
            //停止扫描时, 断开所有已创建连接对象的设备
            disconnect(mac);
        }
    }

    public void onBleSwitchOff() {
    }

    @Override
    public LibResponse connect(BroadcastDevice device, @Nullable Operation operation) {
        // The base check runs first. Only on success is a new executor created, stored under the
        // device MAC and connected; on failure the base response is returned and nothing is
        // stored.
        LibResponse libResponse = super.connect(device, operation);
        if (libResponse.isSuccess()) {
            BroadcastScaleScaleExecutorImpl profileExecutor = new BroadcastScaleScaleExecutorImpl(mContext, device, operation);
            mDeviceMap.put(device.getMac(), profileExecutor);
            QNLogger.logD(getModuleTag(), "Put Action Now BroadcastScale DeviceMap Size: " + mDeviceMap.size());
            profileExecutor.connect();
        }
        return libResponse;
    }

    public String getModuleTag() {
        return "BroadcastScale";
    }

    @Override
    public LibResponse setScaleUnit(WeightUnit weightUnitEnum, BroadcastDevice device) {
        // The shared checks run before the null-unit check, so an invalid device is reported ahead
        // of a null unit.
        LibResponse libResponse = commonInvokeCheck(device, "setScaleUnit");
        if (!libResponse.isSuccess()) {
            return libResponse;
        }
        if (null == weightUnitEnum) {
            QNLogger.logE(getModuleTag(), "传入的weightUnitEnum为null");
            return LibCommonResponse.PARAMETER_INVALID;
        }
        // The executor stored by connect carries the request to its flow controller, which decides
        // whether to refuse it.
        BroadcastScaleScaleExecutorImpl broadcastScaleScaleExecutor = mDeviceMap.get(device.getMac());
        return broadcastScaleScaleExecutor.setScaleUnit(weightUnitEnum);
    }

    @Override
    public void onConnected(BroadcastDevice device) {
        // Status callbacks are posted to mHandler rather than run on the calling thread. They are
        // dropped when no status listener is set or the device is null.
        if (null != broadcastScaleStatusListener && null != device) {
            mHandler.post(() -> broadcastScaleStatusListener.onConnected(device));
        }
    }

    @Override
    public void onDisconnected(BroadcastDevice device) {
        if (null != broadcastScaleStatusListener && null != device) {
            mHandler.post(() -> broadcastScaleStatusListener.onDisconnected(device));
        }
    }

    @Override
    public void onConnectFail(BroadcastDevice device) {
        if (null != broadcastScaleStatusListener && null != device) {
            mHandler.post(() -> broadcastScaleStatusListener.onConnectFail(device));
        }
    }

    @Override
    public void onDeviceAllowInteract(LibResponse libResponse, BroadcastDevice device) {
        if (null != broadcastScaleStatusListener && null != device) {
            mHandler.post(() -> broadcastScaleStatusListener.onDeviceAllowInteract(libResponse, device));
        }
    }

    @Override
    public void onGetDeviceUnit(WeightUnit unit) {
        // This event carries no device, so only the unit is checked.
        if (null != broadcastScaleEventListener && null != unit) {
            mHandler.post(() -> broadcastScaleEventListener.onGetDeviceUnit(unit));
        }
    }

    @Override
    public void onSetUnitResult(LibResponse libResponse, BroadcastDevice device) {
        // The response itself may be null; only the listener and the device are checked.
        if (null != broadcastScaleEventListener && null != device) {
            mHandler.post(() -> broadcastScaleEventListener.onSetUnitResult(libResponse, device));
        }
    }

    @Override
    public void onGetRealTimeData(BroadcastScaleData data, BroadcastScaleDevice device) {
        if (null != broadcastScaleDataListener && null != data && null != device) {
            mHandler.post(() -> broadcastScaleDataListener.onGetRealTimeData(data, device));
        }
    }

    @Override
    public void onGetMeasureEndData(BroadcastScaleData data, BroadcastScaleDevice device) {
        if (null != broadcastScaleDataListener && null != data && null != device) {
            mHandler.post(() -> broadcastScaleDataListener.onGetMeasureEndData(data, device));
        }
    }

    @Override
    public void onGetStorageData(List<BroadcastScaleData> list, BroadcastScaleDevice device) {
        // Empty lists are dropped as well as null ones, so the listener only sees lists with at
        // least one record.
        if (null != broadcastScaleDataListener && null != list && !list.isEmpty() && null != device) {
            mHandler.post(() -> broadcastScaleDataListener.onGetStorageData(list, device));
        }
    }

    @Override
    public void onGetKitchenScaleMeasureData(BroadcastKitchenScaleData kitchenScaleData, BroadcastKitchenScaleDevice device) {
        // Kitchen data goes to its own listener, separate from the body-scale data listener.
        if (null != broadcastKitchenScaleDataListener && null != kitchenScaleData && null != device) {
            mHandler.post(() -> broadcastKitchenScaleDataListener.onGetKitchenScaleMeasureData(kitchenScaleData, device));
        }
    }
}
