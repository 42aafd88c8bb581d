/*
 * Recognises a scale in BLE scan results when its device name is exactly "QN-HT"; a null name or
 * any exception while reading it gives false.
 */
package qnod;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;

public final class ScaleScanMatcher {
    @SuppressLint({"MissingPermission"})
    public static boolean matches(ScanResult scanResult) {
        boolean matched = false;
        try {
            matched = "QN-HT".equals(scanResult.getDevice().getName());
        } catch (Exception e) {
        }
        return matched;
    }
}
