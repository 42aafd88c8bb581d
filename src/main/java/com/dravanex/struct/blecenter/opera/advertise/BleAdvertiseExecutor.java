/*
 * Broadcasts BLE advertisements for group signalling. It builds fixed settings and an empty scan
 * response, restarts advertising with whatever data the caller passes, and offers one ready-made
 * payload that carries a constant group service UUID. Subclasses supply the context, and the
 * adapter is looked up once in the constructor. The adapter may be null, in which case posting
 * does nothing. Start results only reach the log, through the shared callback.
 */
package com.dravanex.struct.blecenter.opera.advertise;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.dravanex.struct.blecenter.utils.BleUtils;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.blecenter.utils.QNLogger;

import java.util.UUID;

/**
 * ble组播广播数据的执行器
 */
abstract class BleAdvertiseExecutor {

    private final BluetoothAdapter mBluetoothAdapter;

    private final Handler mHandler;

    protected BleAdvertiseExecutor(Context ctx) {
        mHandler = new Handler(Looper.getMainLooper());
        mBluetoothAdapter = BleUtils.getBluetoothAdapter(ctx);
    }

    /**
     * Shared by every start and stop call. The platform identifies an advertising session by this
     * callback object, which is why stopping with it ends the previous session.
     */
    private AdvertiseCallback mAdvertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            QNLogger.logD("AdvertiseStatusCallback--onStartSuccess");
        }

        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            QNLogger.logD("AdvertiseStatusCallback--onStartFailure:" + errorCode);
        }
    };

    private AdvertiseSettings buildSettings() {
        // Non-connectable, fastest interval and highest power; a timeout of 0 means advertising
        // runs until it is explicitly stopped.
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setConnectable(false)
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setTimeout(0)
                .build();
        return settings;
    }

    private AdvertiseData buildScanResponseData() {
        AdvertiseData advertiseData = new AdvertiseData.Builder()
                .setIncludeDeviceName(false)
                .setIncludeTxPowerLevel(false)
                .build();
        return advertiseData;
    }

    @SuppressLint("MissingPermission")
    public void postAdvertiseData(AdvertiseData advertiseData) {
        if (null != mBluetoothAdapter) {
            BluetoothLeAdvertiser advertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
            if (null != advertiser) {
                // Stopping first lets new data replace an ongoing advertisement, because starting
                // again with a callback already in use fails as already started.
                advertiser.stopAdvertising(mAdvertiseCallback);
                advertiser.startAdvertising(buildSettings(),advertiseData, buildScanResponseData(), mAdvertiseCallback);
            }
        }

    }

    /**
     * 广播开始或停止数据
     */
    public AdvertiseData buildStartOrStopAdvertiseData() {
        // The arguments are the same constants on every call, so every caller advertises the same
        // service UUID.
        UUID groupUUID = ConvertUtils.buildUuid("00:00:00:00:00:00", "0000", 1);
        AdvertiseData advertiseData = new AdvertiseData.Builder()
                .setIncludeDeviceName(false)
                .addServiceUuid(new ParcelUuid(groupUUID))
                .setIncludeTxPowerLevel(false)
                .build();
        return advertiseData;
    }

}
