/*
 * Reads BLE scan results, looking only at the first manufacturer-specific data entry. isCompany
 * compares that entry's company ID with two hex constants from BleCommonConstant, and
 * getParcelUuidList returns the advertised service UUIDs only when that check passes. The other
 * two methods return the entry's raw bytes, or its first two bytes as text. No state is kept
 * between calls.
 */
package com.dravanex.struct.blecenter.utils;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;
import android.util.SparseArray;

import com.dravanex.struct.blecenter.constant.BleCommonConstant;

import java.util.List;
import java.util.Locale;

public final class DeviceTypeCheckUtil {

    public static boolean isCompany(ScanResult scanResult, String tag) {
        QNLogger.logD(tag, "\u5e7f\u64ad\u6570\u636e:" + ConvertUtils.bytes2HexString(scanResult.getScanRecord().getBytes()));
        // With no manufacturer data the ID stays 0. The raw advertisement is logged under the
        // caller's tag before the check.
        int companyID = 0;
        SparseArray<byte[]> datas = scanResult.getScanRecord().getManufacturerSpecificData();
        if (datas != null && datas.size() > 0) {
            companyID = datas.keyAt(0);
        }
        QNLogger.logD(tag, "\u5382\u5546\u5b57\u6bb5  companyID -> " + Integer.toHexString(companyID).toUpperCase(Locale.US));
        // Both constants are parsed as hex strings on every call.
        return (companyID == Integer.parseInt(BleCommonConstant.QN_SCALE_COMPANY_BLE_ID, 16) || companyID == Integer.parseInt(BleCommonConstant.ALI_SCALE_COMPANY_BLE_ID, 16));
    }

    public static List<ParcelUuid> getParcelUuidList(ScanResult scanResult, String tag) {
        if (isCompany(scanResult, tag)) {
            SparseArray<byte[]> datas = scanResult.getScanRecord().getManufacturerSpecificData();
            if (datas != null && datas.size() > 0) {
                List<ParcelUuid> parcelUuidList = scanResult.getScanRecord().getServiceUuids();
                return parcelUuidList;
            }
        }
        return null;
    }

    public static String commonDecodeInternalModel(ScanResult scanResult) {
        // Returns "" when there is no scan record, no manufacturer data, or fewer than two data
        // bytes; otherwise the first two bytes become four uppercase hex digits, so 00 01 gives
        // "0001".
        String internalModel = "";
        ScanRecord scanRecord = scanResult.getScanRecord();
        if (null != scanRecord) {
            SparseArray<byte[]> datas = scanRecord.getManufacturerSpecificData();
            if (datas != null && datas.size() > 0) {
                byte[] values = datas.valueAt(0);
                if (values != null && values.length >= 2) {
                    internalModel = String.format("%02X%02X", values[0], values[1]);
                }
            }
        }
        return internalModel;
    }

    public static byte[] getManufacturerSpecificDataValues(ScanResult scanResult) {
        ScanRecord scanRecord = scanResult.getScanRecord();
        if (null != scanRecord) {
            SparseArray<byte[]> datas = scanRecord.getManufacturerSpecificData();
            if (datas != null && datas.size() > 0) {
                // Returns the first entry's payload without its company ID, or null when there is
                // none.
                return datas.valueAt(0);
            }
        }
        return null;
    }

}
