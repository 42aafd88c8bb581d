/*
 * Runs BLE scans through the adapter's LE scanner in low-latency mode and reports scan start, scan
 * stop and each found device to the listeners registered in BleOperator. startScan and stopScan
 * share an isScanning flag under the object's lock, so a second start while scanning is refused. A
 * timeout runnable posted on the main thread stops the scan if no result arrives in time. Any scan
 * result cancels that runnable, and a scan failure also stops the scan.
 */
package com.dravanex.struct.blecenter.opera;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dravanex.struct.blecenter.abstraction.BleCenterScanListener;
import com.dravanex.struct.blecenter.exception.LibScanResponse;
import com.dravanex.struct.blecenter.utils.BleUtils;
import com.dravanex.struct.blecenter.utils.QNLogger;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 扫描蓝牙的执行器
 */
@SuppressLint("MissingPermission")
abstract class BleScanExecutor {
    private final Handler mHandler;
    private final BluetoothAdapter mBluetoothAdapter;

    protected BleScanExecutor(Context context) {
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mBluetoothAdapter = BleUtils.getBluetoothAdapter(context);
    }

    /**
     * Built once and reused for every scan this executor starts.
     */
    private final ScanSettings mScanSetting = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

    @SuppressLint("MissingPermission")
    void startScan() {
        synchronized (this) {
            QNLogger.logI("Start scan");

            if (isScanning) {
                QNLogger.logE("正在扫描中，无法再开启扫描");
                return;
            }
            isScanning = true;
            // The timeout counts from the start of the scan and is removed by the first scan
            // result, so it fires only when no device at all is seen within the configured scan
            // timeout.
            mHandler.postDelayed(noDeviceCallback, BleOperator.getBleParamsConfig().getScanTimeout());
            if (mBluetoothAdapter == null) {
                QNLogger.logE(LibScanResponse.DEVICE_NOT_SUPPORT_BLUETOOTH.toString());
                return;
            }
            // A null filter list reports every advertising device, leaving selection to the
            // listeners.
            mBluetoothAdapter.getBluetoothLeScanner().startScan(null, mScanSetting, mScanCallback);

            for (WeakReference<BleCenterScanListener> scanListener : BleOperator.getScanListenerMap().values()) {
                // onStartScan runs on the calling thread while this object's lock is held.
                if (null != scanListener && null != scanListener.get()) {
                    scanListener.get().onStartScan();
                }
            }
        }
    }

    private final Runnable noDeviceCallback = () -> {
        QNLogger.logE(LibScanResponse.CAN_NOT_FOUND_ANY_DEVICE.toString());
        stopScan();
    };

    /**
     * 是否正在扫描
     */
    private boolean isScanning = false;

    @SuppressLint("MissingPermission")
    void stopScan() {
        synchronized (this) {
            // Captured before the flag is cleared, so listeners get onStopScan only when a scan
            // was actually running. A stopScan while idle still asks the scanner to stop but
            // notifies nobody.
            boolean needCallBack = isScanning;
            if (needCallBack) {
                QNLogger.logI("Stop scan");
            }
            this.isScanning = false;

            // Removing the pending timeout here keeps a leftover timeout from stopping a later
            // scan.
            mHandler.removeCallbacks(noDeviceCallback);

            if (mBluetoothAdapter == null) {
                return;
            }
            // getBluetoothLeScanner can return null while Bluetooth is off, so the stop call is
            // guarded.
            if (mBluetoothAdapter.getBluetoothLeScanner() != null) {
                mBluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
            }
            if (needCallBack) {
                for (WeakReference<BleCenterScanListener> scanListener : BleOperator.getScanListenerMap().values()) {
                    if (null != scanListener && null != scanListener.get()) {
                        scanListener.get().onStopScan();
                    }
                }
            }
        }
    }

    /**
     * One shared worker thread delivers device results to listeners one after another, in arrival
     * order, off the scanner's callback thread.
     */
    private static final ExecutorService scanCallBackThreadPool = Executors.newSingleThreadExecutor();

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            // After the first result the scan no longer stops on its own; it runs until stopScan
            // is called.
            mHandler.removeCallbacks(noDeviceCallback);
            QNLogger.logD("发现设备 " + result.getDevice().getAddress() + " " + result.getDevice().getName());

            for (WeakReference<BleCenterScanListener> scanListener : BleOperator.getScanListenerMap().values()) {
                // Each listener is read into a local, so the lambda holds a strong reference that
                // cannot be cleared before it runs.
                BleCenterScanListener listener = null == scanListener ? null : scanListener.get();
                if (null != listener) {
                    scanCallBackThreadPool.execute(() -> listener.onDeviceAppear(callbackType, result));
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            QNLogger.logE("启动扫描失败 " + "errorCode:" + errorCode);
            // Going through stopScan clears isScanning and notifies listeners, so a later
            // startScan is allowed.
            stopScan();
        }
    };

}
