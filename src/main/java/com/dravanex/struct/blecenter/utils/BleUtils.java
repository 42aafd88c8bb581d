/*
 * Helpers that read Bluetooth adapter state, location state and the app's permission and SDK
 * situation through Android system services, plus a process-wide flag for skipping the
 * BLUETOOTH_ADVERTISE check. Each method queries the system again on every call, so a result
 * reflects the state at that moment; the flag is the only value this class stores.
 * getBluetoothAdapter is the common way to reach the adapter, and isEnable builds on it.
 */
package com.dravanex.struct.blecenter.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

/**
 * 蓝牙状态与权限相关工具
 */
public final class BleUtils {

    /**
     * Private constructor, since every member is static.
     */
    private BleUtils() {
    }

    /**
     * 是否忽略 BLUETOOTH_ADVERTISE 权限的校验（不使用需要手机广播的设备时）
     */
    private static volatile boolean ignoreAdvertise = false;

    public static boolean isIgnoreAdvertise() {
        return ignoreAdvertise;
    }

    /**
     * The field is volatile, so a value set here on one thread is seen by readers on any other
     * thread without locking.
     */
    public static void setIgnoreAdvertise(boolean ignoreAdvertise) {
        BleUtils.ignoreAdvertise = ignoreAdvertise;
    }

    /**
     * 获取蓝牙适配器，设备不支持蓝牙时为空
     */
    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        // A null context gives null instead of throwing, the same result as a phone without
        // Bluetooth.
        if (null == context) {
            return null;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // getSystemService can return null when the service is absent, and getAdapter can also
        // return null, so callers must handle both.
        return null == bluetoothManager ? null : bluetoothManager.getAdapter();
    }

    /**
     * 蓝牙是否开启
     */
    public static boolean isEnable(Context context) {
        BluetoothAdapter adapter = getBluetoothAdapter(context);
        // False both when Bluetooth is off and when no adapter can be obtained.
        return null != adapter && adapter.isEnabled();
    }

    /**
     * 是否按 Android 12 的蓝牙权限运行（系统与 targetSdk 都不低于 31）
     */
    public static boolean isRunOnAndroid12Mode(Context context) {
        // Both conditions must hold, so an app targeting 30 on an API 33 phone gets false. Unlike
        // getBluetoothAdapter there is no null check, so the context must be non-null.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.S;
    }

    /**
     * 是否按 Android 13 运行（系统与 targetSdk 都不低于 33）
     */
    public static boolean isRunOnAndroid13Mode(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU;
    }

    public static boolean hasPermission(Context context, String permission) {
        // Compares against PERMISSION_GRANTED, so a denied permission and a never-requested one
        // both give false.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 定位服务是否开启
     */
    public static boolean isLocationOpen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (null == locationManager) {
            return false;
        }
        // isLocationEnabled exists from API 28 on. Older systems count location as on when either
        // the GPS or the network provider is enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return locationManager.isLocationEnabled();
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
