/*
 * Holds one module's live connections and routes scan and connection events to the app. connect
 * only validates: it rejects a null or invalid device, and a mac already present in mDeviceMap,
 * and on SUCCESS a subclass is left to create the executor and put it in the map. Executors report
 * back through onConnected, onDisconnected, onConnectFail and onDeviceAllowInteract, which repost
 * each event to the app's listener on the main thread. disconnect and onBleSwitchOff reach
 * executors only through the map, and removeDevice drops an entry.
 */
package com.dravanex.struct.blecenter.abstraction;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dravanex.struct.blecenter.base.BaseDevice;
import com.dravanex.struct.blecenter.exception.LibBleResponse;
import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.opera.BaseProfileExecutor;
import com.dravanex.struct.blecenter.utils.QNLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 各模块设备管理者的基类（单例），负责扫描结果的分发、连接对象的管理与状态回调
 *
 * @param <E> 设备的执行器
 * @param <D> 设备
 */
public abstract class DeviceManager<E extends BaseProfileExecutor, D extends BaseDevice> implements BleCenterScanListener, ExtendTag {

    /**
     * 扫描到设备的回调
     */
    public interface DeviceScanListener<D extends BaseDevice> {
        void onDeviceAppear(D device);
    }

    /**
     * 设备连接状态的回调
     */
    public interface DeviceStatusListener<D extends BaseDevice> {
        void onConnected(D device);

        void onDisconnected(D device);

        void onConnectFail(D device);

        /**
         * A success response means the device can now take commands; a failure carries the reason
         * it cannot.
         */
        void onDeviceAllowInteract(LibResponse libResponse, D device);
    }

    /**
     * application context
     */
    protected Context mContext;
    /**
     * 主线程的 handler，所有对外回调都在主线程
     */
    protected Handler mHandler;
    /**
     * 已创建的连接对象，key 为 mac
     */
    protected final Map<String, E> mDeviceMap = new ConcurrentHashMap<>();

    protected DeviceScanListener<D> deviceScanListener;

    protected DeviceStatusListener<D> deviceStatusListener;

    protected DeviceManager(Context context) {
        mContext = context;
        // Bound to the main looper whatever thread builds the manager, so every posted listener
        // call runs there.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Only one listener of each kind is kept: setting again replaces the previous one, and null
     * silences these callbacks.
     */
    public void setDeviceScanListener(DeviceScanListener<D> deviceScanListener) {
        this.deviceScanListener = deviceScanListener;
    }

    public void setDeviceStatusListener(DeviceStatusListener<D> deviceStatusListener) {
        this.deviceStatusListener = deviceStatusListener;
    }

    /**
     * 连接设备的校验，只有操作合理才会进入真正的连接操作（由子类完成）
     *
     * @param device    目标设备
     * @param operation 用户的意图，可为空
     * @return 校验结果
     */
    public LibResponse connect(D device, @Nullable Operation operation) {
        if (null == device || !device.checkValid()) {
            QNLogger.logE(getModuleTag(), "连接的设备无效: " + device);
            return LibCommonResponse.PARAMETER_INVALID;
        }
        // Keyed by mac, so a second connect for the same address fails for as long as an executor
        // for it is still in the map.
        if (mDeviceMap.containsKey(device.getMac())) {
            QNLogger.logE(getModuleTag(), "设备重复连接: " + device.getMac());
            return LibBleResponse.REPEAT_DEVICE_CONNECT;
        }
        // SUCCESS only means the checks passed; nothing is connected yet.
        return LibCommonResponse.SUCCESS;
    }

    /**
     * 断开已经连接的设备，已经断开的设备调用无效
     */
    public void disconnect(String mac) {
        // Empty or unknown macs are ignored, so calling this twice, or for a device never
        // connected, does nothing.
        if (!TextUtils.isEmpty(mac)) {
            E executor = mDeviceMap.get(mac);
            if (null != executor) {
                executor.disconnect();
            }
        }
    }

    /**
     * 对外接口调用前的通用校验：设备有效，且已创建连接对象
     */
    protected LibResponse commonInvokeCheck(D device, String methodName) {
        // Only the mac is checked here, not checkValid.
        if (null == device || TextUtils.isEmpty(device.getMac())) {
            QNLogger.logE(getModuleTag(), methodName + " 传入的设备为空");
            return LibCommonResponse.PARAMETER_INVALID;
        }
        // Not connected here means no executor in the map; an executor that has not finished
        // connecting still passes.
        if (null == mDeviceMap.get(device.getMac())) {
            QNLogger.logE(getModuleTag(), methodName + " 设备未连接: " + device.getMac());
            return LibBleResponse.DEVICE_NOT_CONNECT;
        }
        return LibCommonResponse.SUCCESS;
    }

    /**
     * 移除连接对象，只移除传入的这个对象
     */
    public void removeDevice(String mac, E executor) {
        if (null != mac) {
            // remove(key, value) drops the entry only while it still maps to this exact executor,
            // so cleanup by an old executor cannot evict a newer one under the same mac.
            mDeviceMap.remove(mac, executor);
        }
        QNLogger.logD(getModuleTag(), "Remove Action Now DeviceMap Size: " + mDeviceMap.size());
    }

    public void onConnected(D device) {
        if (null != deviceStatusListener && null != device) {
            // Posted rather than called, so the app hears state on the main thread after the
            // executor's current step returns; a null listener or device drops the event.
            mHandler.post(() -> deviceStatusListener.onConnected(device));
        }
    }

    public void onDisconnected(D device) {
        if (null != deviceStatusListener && null != device) {
            mHandler.post(() -> deviceStatusListener.onDisconnected(device));
        }
    }

    public void onConnectFail(D device) {
        if (null != deviceStatusListener && null != device) {
            mHandler.post(() -> deviceStatusListener.onConnectFail(device));
        }
    }

    public void onDeviceAllowInteract(LibResponse libResponse, D device) {
        if (null != deviceStatusListener && null != device) {
            mHandler.post(() -> deviceStatusListener.onDeviceAllowInteract(libResponse, device));
        }
    }

    @Override
    public void onStartScan() {
    }

    @Override
    public void onStopScan() {
    }

    /**
     * 蓝牙断电，通知所有连接对象
     */
    @Override
    public void onBleSwitchOff() {
        // ConcurrentHashMap iteration tolerates the map changing while this loop runs.
        for (E executor : mDeviceMap.values()) {
            executor.onBleSwitchOff();
        }
    }
}
