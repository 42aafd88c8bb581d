/*
 * Lazy singleton of the advertiser, created once with the context returned by
 * BleOperator.getApplicationCtx.
 */
package com.dravanex.struct.blecenter.opera.advertise;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dravanex.struct.blecenter.opera.BleOperator;

/**
 * 广播执行器的实现类
 */
public final class BleAdvertiseExecutorImpl extends BleAdvertiseExecutor {

    @SuppressLint("StaticFieldLeak")
    private static volatile BleAdvertiseExecutorImpl instance = null;

    protected BleAdvertiseExecutorImpl(Context ctx) {
        super(ctx);
    }

    public static BleAdvertiseExecutorImpl getInstance(Context ctx) {
        // If this yields null, null is returned and nothing is created. Otherwise the context from
        // the first successful call is kept and later contexts are ignored.
        ctx = BleOperator.getApplicationCtx(ctx);
        if (null != ctx) {
            if (null == instance) {
                // Double-checked locking on the parent class, paired with the volatile field.
                synchronized (BleAdvertiseExecutor.class) {
                    if (null == instance) {
                        instance = new BleAdvertiseExecutorImpl(ctx);
                    }
                }
            }
        } else {
            return null;
        }

        return instance;
    }

}
