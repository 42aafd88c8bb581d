/*
 * Process-wide holder for a single OutsideInfoProvider. Outside code installs the provider via
 * setProvider and library code reads it back via getProvider. The holder itself is created lazily
 * with double-checked locking.
 */
package com.dravanex.struct.blecenter.opera.extra;

import android.annotation.SuppressLint;

import com.dravanex.struct.blecenter.abstraction.OutsideInfoProvider;

/**
 * 外部信息的查询器
 */
public final class OutsideInfoQuerier {

    @SuppressLint("StaticFieldLeak")
    private static volatile OutsideInfoQuerier instance = null;

    private OutsideInfoQuerier() {
    }

    public static OutsideInfoQuerier getInstance() {
        if (null == instance) {
            synchronized (OutsideInfoQuerier.class) {
                if (null == instance) {
                    instance = new OutsideInfoQuerier();
                }
            }
        }

        return instance;
    }

    private OutsideInfoProvider provider;

    public OutsideInfoProvider getProvider() {
        // Null until setProvider has been called; a later setProvider replaces the earlier
        // provider.
        return provider;
    }

    public void setProvider(OutsideInfoProvider provider) {
        this.provider = provider;
    }
}
