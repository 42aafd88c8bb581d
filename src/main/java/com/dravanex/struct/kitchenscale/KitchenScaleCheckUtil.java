/*
 * Classifies and describes a kitchen scale from the manufacturer-specific data of a BLE scan.
 * checkScaleType decides the type, decodeInternalModel turns two bytes into a model string for a
 * scale already classified, and decodeOtherInfo copies status and protocol version onto the
 * device. Each method reads only the first data entry.
 */
package com.dravanex.struct.kitchenscale;

import android.bluetooth.le.ScanResult;
import android.util.SparseArray;

import com.dravanex.struct.blecenter.base.LibraryDeviceType;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.blecenter.utils.DeviceTypeCheckUtil;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.kitchenscale.model.KitchenScaleDevice;

public final class KitchenScaleCheckUtil {

    /**
     * Returns BLE_KITCHEN_SCALE only when the company check passes and the entry has at least 12
     * bytes with byte 11 equal to 0x21. Every other case returns UNKNOWN.
     */
    public static LibraryDeviceType checkScaleType(ScanResult scanResult) {
        LibraryDeviceType scaleType = LibraryDeviceType.UNKNOWN;
        if (DeviceTypeCheckUtil.isCompany(scanResult, "KitchenScale")) {
            SparseArray<byte[]> datas = scanResult.getScanRecord().getManufacturerSpecificData();
            byte[] values = datas.valueAt(0);
            if (values != null && values.length >= 12) {
                //厨房秤设备类型
                if (values[11] == 0x21) {
                    scaleType = LibraryDeviceType.BLE_KITCHEN_SCALE;
                }
            }
        }
        return scaleType;
    }

    public static String decodeInternalModel(ScanResult scanResult, LibraryDeviceType scaleType) {
        String internalModel = "";
        if (null != scaleType && scaleType == LibraryDeviceType.BLE_KITCHEN_SCALE) {
            SparseArray<byte[]> datas = scanResult.getScanRecord().getManufacturerSpecificData();
            if (datas != null && datas.size() > 0) {
                byte[] values = datas.valueAt(0);
                if (values != null && values.length > 1) {
                    // Gives two uppercase hex digits per byte, read as unsigned, so 0x0A and 0xFF
                    // give "0AFF".
                    internalModel = String.format("%02X%02X",values[0],values[1]);
                }
            }
        }
        return internalModel;
    }

    public static void decodeOtherInfo(ScanResult scanResult, KitchenScaleDevice device) {
        if (null != scanResult && null != device) {
            // Any exception while reading is logged, not thrown, so fields set before the failure
            // stay set.
            try {
                SparseArray<byte[]> datas = scanResult.getScanRecord().getManufacturerSpecificData();
                if(datas != null && datas.size() > 0){
                    byte[] values = datas.valueAt(0);
                    if(values != null && values.length > 1){
                        device.setStatus(ConvertUtils.byte2Int(values[3]));
                        // Protocol version is set only when byte 12 exists.
                        if (values.length >= 13) {
                            //协议版本
                            device.setProtocolVer(ConvertUtils.byte2Int(values[12]));
                        }
                    }
                }
            } catch (Exception e) {
                QNLogger.logE("KitchenScale", "decodeOtherInfo 出错 " + e);
            }
        }
    }
}
