/*
 * Logs through android.util.Log under the fixed tag "QN-BLE" and mirrors each message to an
 * optional LibLogListener. logD, logI and logE join their arguments with single spaces.
 * setLogEnable only gates Logcat output, while a set listener receives "QN-BLE " plus the message
 * either way. The Interior variants forward only while INTERIOR_LOG_ENABLE is true, and all state
 * is static and shared by every caller.
 */
package com.dravanex.struct.blecenter.utils;

import android.util.Log;

import com.dravanex.struct.blecenter.abstraction.LibLogListener;

public final class QNLogger {

    private static String TAG = "QN-BLE";

    /**
     * No method here assigns this field, so it stays false: the Interior methods log nothing and
     * isSdkMode returns true.
     */
    private static boolean INTERIOR_LOG_ENABLE = false;

    private static boolean LOG_ENABLE = true;

    /**
     * Holds one listener at a time; setListener replaces it, and null stops forwarding.
     */
    private static LibLogListener listener;


    public static void logInteriorD(String... msg) {
        if (INTERIOR_LOG_ENABLE) {
            logD(msg);
        }
    }

    /**
     * Example: logD("ConvertUtils", "size:20") logs "ConvertUtils size:20".
     */
    public static void logD(String... msg) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < msg.length; i++) {
            stringBuilder.append(msg[i]);
            if (i < msg.length - 1) {
                stringBuilder.append(" ");
            }
        }
        if (LOG_ENABLE) {
            Log.d(TAG, stringBuilder.toString());
        }

        if (null != listener) {
            listener.log(TAG + " " + stringBuilder);
        }
    }

    public static void logInteriorI(String... msg) {
        if (INTERIOR_LOG_ENABLE) {
            logI(msg);
        }
    }

    public static void logI(String... msg) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < msg.length; i++) {
            stringBuilder.append(msg[i]);
            if (i < msg.length - 1) {
                stringBuilder.append(" ");
            }
        }
        if (LOG_ENABLE) {
            Log.i(TAG, stringBuilder.toString());
        }

        if (null != listener) {
            listener.log(TAG + " " + stringBuilder);
        }
    }

    public static void logInteriorE(String... msg) {
        if (INTERIOR_LOG_ENABLE) {
            logE(msg);
        }
    }

    public static void logE(String... msg) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < msg.length; i++) {
            stringBuilder.append(msg[i]);
            if (i < msg.length - 1) {
                stringBuilder.append(" ");
            }
        }
        if (LOG_ENABLE) {
            Log.e(TAG, stringBuilder.toString());
        }

        if (null != listener) {
            listener.log(TAG + " " + stringBuilder);
        }
    }

    public static boolean isSdkMode() {
        return !INTERIOR_LOG_ENABLE;
    }

    public static void setLogEnable(boolean Enable) {
        LOG_ENABLE = Enable;
    }

    public static void setListener(LibLogListener listener) {
        QNLogger.listener = listener;
    }

}
