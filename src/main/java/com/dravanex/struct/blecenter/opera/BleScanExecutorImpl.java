/*
 * Lazily creates the single process-wide scan executor with double-checked locking on the
 * application context.
 */
package com.dravanex.struct.blecenter.opera;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * 扫描蓝牙的执行器实现
 */
final class BleScanExecutorImpl extends BleScanExecutor {

    @SuppressLint("StaticFieldLeak")
    private static volatile BleScanExecutorImpl instance = null;

    protected BleScanExecutorImpl(Context context) {
        super(context);
    }

    /**
     * Returns null only when no application context can be resolved. On first creation it also
     * registers a LibSystemBleStatusReceiver with that context, once. Later calls with any other
     * context return the same instance.
     */
    static BleScanExecutorImpl getInstance(Context context) {
        Context ctx = BleOperator.getApplicationCtx(context);
        if (null != ctx) {
            if (null == instance) {
                synchronized (BleScanExecutor.class) {
                    if (null == instance) {
                        instance = new BleScanExecutorImpl(ctx);
                        new LibSystemBleStatusReceiver().register(ctx);
                    }
                }
            }
        } else {
            return null;
        }
        return instance;
    }
}
