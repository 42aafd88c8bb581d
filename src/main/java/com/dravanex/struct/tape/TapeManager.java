/*
 * Single, process-wide entry point for tape devices. It receives scan results, creates one
 * executor per connected device keyed by MAC, and relays device events to the listeners the app
 * registers. Scan results reach it because getInstance registers the new instance as a scan
 * listener. connect builds a TapeProfileExecutorImpl, stores it in mDeviceMap and starts it; the
 * flow controller and executor then call the status, data and event methods implemented here. Each
 * callback is posted through mHandler and dropped when its listener or the device is null.
 */
package com.dravanex.struct.tape;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dravanex.struct.blecenter.abstraction.DeviceManager;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.opera.BleOperator;
import com.dravanex.struct.blecenter.opera.BleProfileExecutor;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.tape.abstraction.listener.TapeDataListener;
import com.dravanex.struct.tape.abstraction.listener.TapeEventListener;
import com.dravanex.struct.tape.abstraction.listener.TapeScanListener;
import com.dravanex.struct.tape.abstraction.listener.TapeStatusListener;
import com.dravanex.struct.tape.model.TapeData;
import com.dravanex.struct.tape.model.TapeDevice;

public class TapeManager extends DeviceManager<TapeProfileExecutorImpl, TapeDevice> implements TapeStatusListener, TapeDataListener, TapeEventListener {
    //TapeManager 在单个进程中完全是单例的，并无类持有
    @SuppressLint("StaticFieldLeak")
    private static volatile TapeManager instance = null;

    /**
     * Listeners set by the app; each may be null, which silences its callbacks.
     */
    private TapeScanListener tapeScanListener;
    private TapeStatusListener tapeStatusListener;
    private TapeDataListener tapeDataListener;
    private TapeEventListener tapeEventListener;

    /**
     * Private, so instances come only from getInstance, which passes the application context.
     */
    private TapeManager(Context context) {
        super(context);

    }

    /**
     * 获取TapeManager 单例
     */
    public static TapeManager getInstance(Context context) {
        // Uses the application context rather than the caller's context; when none is found, null
        // is returned and no instance is created.
        Context applicationContext = BleOperator.getApplicationCtx(context);

        if (null != applicationContext) {
            //DCL 实现单例
            if (null == instance) {
                // Double-checked locking: the volatile field makes a finished instance visible to
                // threads that skip the lock.
                synchronized (BleProfileExecutor.class) {
                    if (null == instance) {
                        instance = new TapeManager(applicationContext);
                    }

                    //只需要执行一次 所以放在 null == instance 里面
                    BleOperator.addScanListener(instance);
                }
            }

            return instance;
        }

        return null;
    }

    //################# 暴露设置监听器接口 ###############
    public void setTapeScanListener(TapeScanListener tapeScanListener) {
        this.tapeScanListener = tapeScanListener;
    }

    public void setTapeStatusListener(TapeStatusListener tapeStatusListener) {
        this.tapeStatusListener = tapeStatusListener;
    }

    public void setTapeDataListener(TapeDataListener tapeDataListener) {
        this.tapeDataListener = tapeDataListener;
    }

    public void setTapeEventListener(TapeEventListener tapeEventListener) {
        this.tapeEventListener = tapeEventListener;
    }

    //################# 暴露设置监听器接口 ###############

    @Override
    public void onDeviceAppear(int callbackType, ScanResult model) {
        // A null from buildDevice means the result is not a tape, so it is ignored.
        TapeDevice device = TapeDevice.buildDevice(model);
        if (null != device) {

            QNLogger.logD("Tape", "发现围度尺: " + device);

            // Reads the listener once, so the posted task uses the listener present at scan time.
            final TapeScanListener scanListener = tapeScanListener;
            if (null != scanListener) {
                mHandler.post(() -> scanListener.onDeviceAppear(device));
            }
        }
    }

    @Override
    public LibResponse connect(TapeDevice targetDevice, @Nullable Operation operation) {
        // Runs the base checks first. Only on success is an executor created, stored under the MAC
        // before it connects, so disconnect(mac) can find it while it is still connecting, and
        // then started.
        LibResponse libResponse = super.connect(targetDevice, operation);

        if (libResponse.isSuccess()) {
            TapeProfileExecutorImpl executor = new TapeProfileExecutorImpl(mContext, targetDevice, operation);
            mDeviceMap.put(targetDevice.getMac(), executor);
            QNLogger.logD("Tape", "Put Action Now Tape DeviceMap Size: " + mDeviceMap.size());
            executor.connect();
        }

        return libResponse;
    }

    /**
     * 断开已经连接的围度尺
     * 如果是已经断开连接的 调此方法无效
     */
    public void disconnect(String mac) {
        // An empty or null MAC, or one with no stored executor, does nothing.
        if (!TextUtils.isEmpty(mac)) {
            TapeProfileExecutorImpl executor = mDeviceMap.get(mac);
            //如果已经断开连接了 那么此时 executor 是取不到的
            if (null != executor) {
                executor.disconnect();
            }
        }
    }

    @Override
    public String getModuleTag() {
        return "Tape";
    }

    @Override
    public void onConnected(TapeDevice device) {
        // Status callbacks from the executor are posted through mHandler instead of running on the
        // calling thread.
        if (null != tapeStatusListener && null != device) {
            mHandler.post(() -> tapeStatusListener.onConnected(device));
        }
    }

    @Override
    public void onDisconnected(TapeDevice device) {
        if (null != tapeStatusListener && null != device) {
            mHandler.post(() -> tapeStatusListener.onDisconnected(device));
        }
    }

    @Override
    public void onConnectFail(TapeDevice device) {
        if (null != tapeStatusListener && null != device) {
            mHandler.post(() -> tapeStatusListener.onConnectFail(device));
        }
    }

    @Override
    public void onDeviceAllowInteract(LibResponse libResponse, TapeDevice device) {
        if (null != tapeStatusListener && null != device) {
            mHandler.post(() -> tapeStatusListener.onDeviceAllowInteract(libResponse, device));
        }
    }

    @Override
    public void onDeviceClose(TapeDevice device) {
        // Called by the flow controller when a shutdown frame arrives.
        if (null != tapeEventListener && null != device) {
            mHandler.post(() -> tapeEventListener.onDeviceClose(device));
        }
    }

    @Override
    public void onGetRealTimeLengthData(TapeData tapeData, TapeDevice device) {
        // Only tapeDataListener and the device are checked, not tapeData.
        if (null != tapeDataListener && null != device) {
            mHandler.post(() -> tapeDataListener.onGetRealTimeLengthData(tapeData, device));
        }
    }

    @Override
    public void onGetMeasureEndData(TapeData tapeData, TapeDevice device) {
        // Receives only the measure-end results that the flow controller has already filtered by
        // the one-second gap.
        if (null != tapeDataListener && null != device) {
            mHandler.post(() -> tapeDataListener.onGetMeasureEndData(tapeData, device));
        }
    }
}
