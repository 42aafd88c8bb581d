/*
 * Static entry point for scanning. It holds the single BleParamsConfig and a map of registered
 * scan listeners, and it forwards startScan and stopScan to the shared BleScanExecutorImpl after
 * resolving the application context. startScan first runs a chain of checks: Bluetooth on, then
 * runtime permissions that depend on Android 12 mode. It starts the executor only when every check
 * passes, and returns the first failing check's response to the caller. The scan executor reads
 * the weakly held listeners when it reports scan start, scan stop and each found device.
 */
package com.dravanex.struct.blecenter.opera;

import android.Manifest;
import android.content.Context;

import com.dravanex.struct.blecenter.abstraction.BleCenterScanListener;
import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.exception.LibScanResponse;
import com.dravanex.struct.blecenter.utils.BleUtils;
import com.dravanex.struct.blecenter.utils.QNLogger;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 库入口类，用于扫描设备
 */
@SuppressWarnings("unused")
public final class BleOperator {

    private BleOperator() {
        /// 禁止外部直接创建类实例
    }

    /**
     * One shared instance; the scan executor reads the scan timeout from it each time a scan
     * begins, so setter changes apply to later scans.
     */
    private static final BleParamsConfig BLE_PARAMS_CONFIG = new BleParamsConfig();

    /**
     * 库的配置入口
     *
     * @return ble params config
     */
    public static BleParamsConfig getBleParamsConfig() {
        return BLE_PARAMS_CONFIG;
    }

    /**
     * 扫描的回调列表
     */
    private static final ConcurrentHashMap<String, WeakReference<BleCenterScanListener>> SCAN_LISTENER_MAP = new ConcurrentHashMap<>();

    /**
     * Read by BleScanExecutor to notify every registered listener.
     */
    protected static ConcurrentHashMap<String, WeakReference<BleCenterScanListener>> getScanListenerMap() {
        return SCAN_LISTENER_MAP;
    }


    /**
     * 添加扫描监听
     *
     * @param scanListener 蓝牙设备的扫描回调
     */
    public static void addScanListener(BleCenterScanListener scanListener) {
        QNLogger.logInteriorD("addScanListener" + scanListener.getClass().getName());
        // Keyed by the listener's class name, so a second listener of the same class replaces the
        // first. Weak references let listeners be garbage collected; an entry whose referent is
        // gone stays in the map and is skipped when notifying. A null listener throws
        // NullPointerException at the logging line before it reaches here.
        SCAN_LISTENER_MAP.put(scanListener.getClass().getName(), new WeakReference<>(scanListener));
    }

    /**
     * 启动蓝牙扫描
     *
     * @param context application context
     */
    public static LibResponse startScan(Context context) {
        Context ctx = getApplicationCtx(context);
        LibResponse checkResult = checkPermission(ctx);
        // The executor is obtained only on success; obtaining it for the first time also registers
        // the Bluetooth status receiver.
        if (checkResult.isSuccess()) {
            BleScanExecutorImpl scanExecutor = BleScanExecutorImpl.getInstance(ctx);
            if (null != scanExecutor) {
                scanExecutor.startScan();
            }
        } else {
            QNLogger.logE("启动扫描校验失败 ===> " + checkResult);
        }
        // The check result is returned even when the scan was started, so SUCCESS means only that
        // the checks passed; the executor may still refuse a scan because one is already running.
        return checkResult;
    }

    /**
     * 获取 application context
     *
     * @param context context
     * @return application context
     */
    public static Context getApplicationCtx(Context context) {
        Context result;
        // Any exception from getApplicationContext, such as a NullPointerException for a null
        // context, is caught and turned into a null result, which callers must treat as failure.
        try {
            result = context.getApplicationContext();
        } catch (Exception e) {
            QNLogger.logE("获取 application context 失败 " + e);
            result = null;
        }
        if (null == result) {
            QNLogger.logE("获取 application context 为空");
        }
        return result;
    }

    /**
     * Checks run in a fixed order and return the first failure, so a user missing several
     * permissions learns of one at a time. Example: with Bluetooth on, in Android 12 mode, scan
     * granted and connect denied, the result is BLUETOOTH_CONNECT_DENIED.
     */
    private static LibResponse checkPermission(Context context) {
        if (!BleUtils.isEnable(context)) {
            return LibScanResponse.BLUETOOTH_TURN_OFF;
        }
        // 判断BLE扫描所需要的权限
        if (BleUtils.isRunOnAndroid12Mode(context)) {
            if (!BleUtils.hasPermission(context, Manifest.permission.BLUETOOTH_SCAN)) {
                return LibScanResponse.BLUETOOTH_SCAN_DENIED;
            }
            if (!BleUtils.hasPermission(context, Manifest.permission.BLUETOOTH_CONNECT)) {
                return LibScanResponse.BLUETOOTH_CONNECT_DENIED;
            }
            // The advertise permission is required only when BleUtils does not report that
            // advertising is ignored.
            if (!BleUtils.isIgnoreAdvertise() && !BleUtils.hasPermission(context, Manifest.permission.BLUETOOTH_ADVERTISE)) {
                return LibScanResponse.BLUETOOTH_ADVERTISE_DENIED;
            }
        } else {
            // Outside Android 12 mode, the location service must be on and both coarse and fine
            // location must be granted.
            if (!BleUtils.isLocationOpen(context)) {
                return LibScanResponse.LOCATION_TURN_OFF;
            }
            if (!BleUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                return LibScanResponse.ACCESS_COARSE_LOCATION_DENIED;
            }
            if (!BleUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                return LibScanResponse.ACCESS_FINE_LOCATION_DENIED;
            }
        }
        return LibCommonResponse.SUCCESS;
    }

    /**
     * 停止蓝牙扫描
     *
     * @param context application context
     */
    public static void stopScan(Context context) {
        // Unlike startScan, stopping performs no permission check and does nothing when the
        // context cannot be resolved.
        Context ctx = getApplicationCtx(context);
        if (null != ctx) {
            BleScanExecutorImpl scanExecutor = BleScanExecutorImpl.getInstance(ctx);
            if (null != scanExecutor) {
                scanExecutor.stopScan();
            }
        }
    }
}
