/*
 * Listens for system Bluetooth adapter state broadcasts during scanning. Once the adapter reports
 * off, it stops the scan through BleOperator and calls onBleSwitchOff on each scan listener whose
 * weak reference is still alive. Callers register it with a context before scanning and unregister
 * it with that same context afterwards.
 */
package com.dravanex.struct.blecenter.opera;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dravanex.struct.blecenter.abstraction.BleCenterScanListener;
import com.dravanex.struct.blecenter.utils.BleUtils;

import java.lang.ref.WeakReference;

/**
 * 对 正在蓝牙扫描 时 系统调整蓝牙状态的监听
 */
final class LibSystemBleStatusReceiver extends BroadcastReceiver {

    /**
     * Same value as the platform's exported-receiver flag; it is passed only on the Android 13
     * registration path.
     */
    private static final int RECEIVER_EXPORTED = 0x2;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            // A missing extra defaults to 0, which is not STATE_OFF, so such a broadcast is
            // ignored.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);

            if (state == BluetoothAdapter.STATE_OFF) {
                // The scan is stopped before listeners are told, so they see a scan that has
                // already stopped.
                BleOperator.stopScan(context);
                for (WeakReference<BleCenterScanListener> listenerWeakRef : BleOperator.getScanListenerMap().values()) {
                    if (null != listenerWeakRef && null != listenerWeakRef.get()) {
                        listenerWeakRef.get().onBleSwitchOff();
                    }
                }
            }
        }
    }

    @SuppressLint("WrongConstant")
    public void register(Context ctx) {
        IntentFilter systemBleSwitchChangeFilter = new IntentFilter();
        systemBleSwitchChangeFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        if (BleUtils.isRunOnAndroid13Mode(ctx)) {
            ctx.registerReceiver(this, systemBleSwitchChangeFilter, RECEIVER_EXPORTED);
        } else {
            ctx.registerReceiver(this, systemBleSwitchChangeFilter);
        }
    }

    public void unregister(Context ctx) {
        ctx.unregisterReceiver(this);
    }

}
