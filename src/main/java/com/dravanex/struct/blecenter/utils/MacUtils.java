/*
 * Reads the phone's Wi-Fi hardware address by scanning the network interfaces for the one named
 * wlan0. Falls back to a fixed address when none is found or reading fails.
 */
package com.dravanex.struct.blecenter.utils;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 手机 MAC 相关工具
 */
public final class MacUtils {

    /**
     * 系统不提供硬件 MAC 时使用的地址
     */
    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    private MacUtils() {
    }

    /**
     * 获取手机 wlan0 的硬件 MAC，格式 XX:XX:XX:XX:XX:XX；取不到时为 02:00:00:00:00:00
     */
    public static String getMacFromHardware() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // The name match ignores case, and every other interface is skipped.
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    continue;
                }
                String mac = ConvertUtils.byte2Mac(networkInterface.getHardwareAddress());
                // An empty conversion does not end the search. The loop keeps looking, and the
                // default follows if nothing matches.
                if (!mac.isEmpty()) {
                    return mac;
                }
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, so callers always get a string.
            QNLogger.logE("获取手机MAC失败 " + e);
        }
        return DEFAULT_MAC;
    }
}
