/*
 * Reads BLE advertisements to recognise this scale family and pull device details from them.
 * checkScaleType classifies a ScanResult by its advertised service UUIDs, a company check and the
 * size of the first manufacturer-specific data entry. decodeInternalModel and decodeOtherInfo both
 * read that same first entry, the first as a hex model code and the second as fixed byte offsets
 * copied into a WspScaleDevice. Callers therefore classify first and then decode with the
 * resulting type.
 */
package com.dravanex.struct.wspscale;

import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;
import android.util.SparseArray;

import com.dravanex.struct.blecenter.base.LibraryDeviceType;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.blecenter.utils.DeviceTypeCheckUtil;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.wspscale.constant.WspScaleUUID;
import com.dravanex.struct.wspscale.model.WspScaleDevice;

import java.util.List;

public final class WspScaleCheckUtil {

    public static LibraryDeviceType checkScaleType(ScanResult scanResult) {
        LibraryDeviceType scaleType = LibraryDeviceType.UNKNOWN;
        if (null == scanResult) {
            return scaleType;
        }
        List<ParcelUuid> parcelUuidList = scanResult.getScanRecord().getServiceUuids();
        ParcelUuid wspParcel181D = new ParcelUuid(WspScaleUUID.WEIGHT_SERVICE_181D.getUUID());
        ParcelUuid simpleWspParcelFFA0 = new ParcelUuid(WspScaleUUID.SIMPLE_DATA_SERVICE_FFA0.getUUID());
        // With no advertised service UUIDs the result stays UNKNOWN.
        if (null == parcelUuidList) {
            return scaleType;
        }
        SparseArray<byte[]> datas = scanResult.getScanRecord().getManufacturerSpecificData();
        // Only advertisements that have manufacturer data and pass the company check are
        // classified.
        if (datas != null && datas.size() > 0 && DeviceTypeCheckUtil.isCompany(scanResult, "WspScale")) {
            // The 181D service is tested first, so a record that advertises both services is
            // reported as WSP_SCALE. Both branches need the first data entry to be longer than 14
            // bytes.
            if (parcelUuidList.contains(wspParcel181D) && datas.valueAt(0).length > 14) {
                scaleType = LibraryDeviceType.WSP_SCALE;
            } else if (parcelUuidList.contains(simpleWspParcelFFA0) && datas.valueAt(0).length > 14) {
                scaleType = LibraryDeviceType.SIMPLE_WSP_SCALE;
            }
        }
        return scaleType;
    }

    public static String decodeInternalModel(ScanResult scanResult, LibraryDeviceType deviceType) {
        String model = "";
        if (null == deviceType) {
            return model;
        }
        // Any other device type returns an empty string.
        if (deviceType == LibraryDeviceType.WSP_SCALE || deviceType == LibraryDeviceType.SIMPLE_WSP_SCALE) {
            SparseArray<byte[]> datas = scanResult.getScanRecord().getManufacturerSpecificData();
            if (datas == null || datas.size() <= 0) {
                return model;
            }
            byte[] values = datas.valueAt(0);
            if (values == null || values.length <= 1) {
                return model;
            }
            // The first two bytes become four uppercase hex digits; for example, bytes 0x01 and
            // 0xA2 give "01A2".
            model = String.format("%02X%02X", values[0], values[1]);
        }
        return model;
    }

    /**
     * 解出ScanResult里面的其他信息
     *
     * @param scanResult scanResult
     * @param scaleDevice scaleDevice
     */
    public static void decodeOtherInfo(ScanResult scanResult, WspScaleDevice scaleDevice) {
        if (null == scanResult || null == scaleDevice) {
            return;
        }
        // Any exception thrown while reading, such as an index past the end of a short array, is
        // logged. Setters that already ran keep their values.
        try {
            SparseArray<byte[]> datas = scanResult.getScanRecord().getManufacturerSpecificData();
            if (datas != null && datas.size() > 0) {
                // Bytes 2 to 8 each hold a single-byte field, and bytes 15 and 16 together hold
                // the hardware version.
                byte[] values = datas.valueAt(0);
                scaleDevice.setTotalUserCount(ConvertUtils.byte2Int(values[2]));
                scaleDevice.setRegisteredUserCount(ConvertUtils.byte2Int(values[3]));
                scaleDevice.setStoreDataCount(ConvertUtils.byte2Int(values[4]));
                scaleDevice.setFirmwareVer(ConvertUtils.byte2Int(values[5]));
                scaleDevice.setScaleVer(ConvertUtils.byte2Int(values[6]));
                scaleDevice.setBleOtaType(ConvertUtils.byte2Int(values[7]));
                scaleDevice.setScaleDivision(ConvertUtils.byte2Int(values[8]));
                scaleDevice.setHardwareVer(ConvertUtils.twoByte2Int(values[15], values[16]));
                // The function division is read only when bytes 17 and 18 are present, which means
                // at least 19 bytes.
                if (values.length > 18) {
                    scaleDevice.setFunDivision(ConvertUtils.twoByte2Int(values[17], values[18]));
                }
            }
        } catch (Exception e) {
            QNLogger.logE("WspScale", "decodeOtherInfo 出错 " + e);
        }
    }

}
