/*
 * Classifies a BLE scan result as one of three height-scale types or UNKNOWN, using the advertised
 * device name, a manufacturer check and one type byte in the manufacturer data.
 */
package com.dravanex.struct.heightscale;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;

import com.dravanex.struct.blecenter.base.LibraryDeviceType;
import com.dravanex.struct.blecenter.utils.DeviceTypeCheckUtil;

public final class HeightScaleCheckUtil {

    public static LibraryDeviceType checkScaleType(ScanResult scanResult) {
        LibraryDeviceType type = LibraryDeviceType.UNKNOWN;

        // The name must be "QN-HS" or "QN-HS2" and the manufacturer check must pass; a null scan
        // result fails the name check and yields UNKNOWN.
        if (isHeightScaleBluetoothName(scanResult) && DeviceTypeCheckUtil.isCompany(scanResult, "HeightScale")) {
            //蓝牙名称匹配，厂商匹配
            if (isCP30ABluetoothName(scanResult)) {
                //CP30A
                type = LibraryDeviceType.SCALE_HEIGHT_CP30A;
            } else {
                //CP30C
                type = LibraryDeviceType.SCALE_HEIGHT_CP30C;
                byte[] values = DeviceTypeCheckUtil.getManufacturerSpecificDataValues(scanResult);
                if (values != null) {
                    // 类型字节的位置取决于厂商数据的长度
                    int byteNum = 0;
                    // With 24 or more bytes index 23 is read, with 12 to 23 bytes index 11, and
                    // shorter data keeps 0, so the result stays CP30C; for example, 12 bytes with
                    // values[11] equal to 0x50 gives CP30B.
                    if (values.length >= 24) {
                        byteNum = values[23];
                    } else if (values.length >= 12) {
                        byteNum = values[11];
                    }
                    if (byteNum == 0x50) {
                        //CP30B
                        type = LibraryDeviceType.SCALE_HEIGHT_CP30B;
                    }
                }
            }
        }

        return type;
    }

    @SuppressLint("MissingPermission")
    private static boolean isHeightScaleBluetoothName(ScanResult scanResult) {
        if (null == scanResult) {
            return false;
        }
        // A null name fails both equals checks, so the result is false.
        String scanRecordBluetoothName = scanResult.getDevice().getName();
        return "QN-HS".equals(scanRecordBluetoothName)
                || "QN-HS2".equals(scanRecordBluetoothName);
    }

    @SuppressLint("MissingPermission")
    private static boolean isCP30ABluetoothName(ScanResult scanResult) {
        if (null == scanResult) {
            return false;
        }
        String scanRecordBluetoothName = scanResult.getDevice().getName();
        return "QN-HS2".equals(scanRecordBluetoothName);
    }

}
