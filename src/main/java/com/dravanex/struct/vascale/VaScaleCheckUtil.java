/*
 * Reads a BLE advertisement's manufacturer-specific data to classify VaScale devices and fill in
 * device fields. checkScaleType picks the library device type. decodeInternalModel turns the first
 * two payload bytes into a model string for recognised types. decodeOtherInfo copies status,
 * stored-data and user counters into a VaScaleDevice. All three read only the first
 * manufacturer-data entry.
 */
package com.dravanex.struct.vascale;

import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;
import android.util.SparseArray;

import com.dravanex.struct.blecenter.base.LibraryDeviceType;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.blecenter.utils.DeviceTypeCheckUtil;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.vascale.constant.VaScaleUUID;
import com.dravanex.struct.vascale.model.VaScaleDevice;

import java.util.List;

/**
 * <p>
 * 校验工具.
 */

public final class VaScaleCheckUtil {

    /**
     * 校验秤的类型.
     *
     * @param result 当前即将处理的广播信息包
     * @return 秤的类型
     */
    public static LibraryDeviceType checkScaleType(ScanResult result) {
        // UNKNOWN stays the answer in these cases: a null result, no service UUIDs, no FFE0
        // service, a failed company check, a payload under 12 bytes, or a byte 11 value not listed
        // below.
        LibraryDeviceType libraryDeviceType = LibraryDeviceType.UNKNOWN;
        if (null != result) {
            List<ParcelUuid> serviceUuids = result.getScanRecord().getServiceUuids();
            if (null != serviceUuids) {
                ParcelUuid VA_SCALE_SERVICE_FFE0 = new ParcelUuid(VaScaleUUID.VA_SCALE_SERVICE_FFE0.getUUID());
                if (serviceUuids.contains(VA_SCALE_SERVICE_FFE0)
                        && DeviceTypeCheckUtil.isCompany(result, "VaScale")) {

                    SparseArray<byte[]> data = result.getScanRecord().getManufacturerSpecificData();
                    // Only the first manufacturer-data entry is inspected, and its byte 11 chooses
                    // the type.
                    byte[] valueAt0 = data.valueAt(0);

                    if (null != valueAt0 && valueAt0.length >= 12) {
                        // For example, byte 11 of 0x61 gives VA_TN_SCALE, and 0x80 gives
                        // VA_SCALE_27003.
                        if (valueAt0[11] == (byte) 0x51 || valueAt0[11] == (byte) 0x52) {
                            libraryDeviceType = LibraryDeviceType.VA_EIGHT_SCALE;
                        } else if (valueAt0[11] == (byte) 0x60) {
                            libraryDeviceType = LibraryDeviceType.VA_SCALE;
                        } else if (valueAt0[11] == (byte) 0x61 || valueAt0[11] == (byte) 0x62) {
                            libraryDeviceType = LibraryDeviceType.VA_TN_SCALE;
                        } else if (valueAt0[11] == (byte) 0x80) {
                            libraryDeviceType = LibraryDeviceType.VA_SCALE_27003;
                        }
                    }

                }
            }
        }

        return libraryDeviceType;
    }

    /**
     * 解析内部型号.
     *
     * @param result     当前即将处理的广播信息包
     * @param deviceType 当前秤的类型
     * @return 当前秤的内部型号
     */
    public static String decodeInternalModel(ScanResult result, LibraryDeviceType deviceType) {
        // The empty string is returned for a null or other type, for no manufacturer data, or for
        // a payload under two bytes.
        String internalModel = "";
        if (null != deviceType && (deviceType == LibraryDeviceType.VA_SCALE
                || deviceType == LibraryDeviceType.VA_TN_SCALE || deviceType == LibraryDeviceType.VA_EIGHT_SCALE || deviceType == LibraryDeviceType.VA_SCALE_27003)) {

            SparseArray<byte[]> scanDatas = result.getScanRecord().getManufacturerSpecificData();
            if (scanDatas != null && scanDatas.size() > 0) {
                byte[] data = scanDatas.valueAt(0);
                if (data != null && data.length > 1) {
                    // Each byte prints as two upper-case hex digits, with negative bytes shown
                    // unsigned: bytes 0x12 and 0xAB give "12AB".
                    internalModel = String.format("%02X%02X", data[0], data[1]);
                }
            }
        }

        return internalModel;
    }


    /**
     * 解析其他信息.
     *
     * @param result 当前获取到的广播数据包
     * @param scale  当前扫描到的设备
     */
    public static void decodeOtherInfo(final ScanResult result, final VaScaleDevice scale) {
        if (null != result && null != scale) {
            // Any exception while reading is caught and logged, so setters already run keep their
            // values and the rest are skipped.
            try {
                SparseArray<byte[]> scanDatas = result.getScanRecord().getManufacturerSpecificData();
                if (scanDatas != null && scanDatas.size() > 0) {
                    byte[] data = scanDatas.valueAt(0);
                    // Bytes 3, 4, 11, 12 and 13 are converted with ConvertUtils.byte2Int; byte 15
                    // is read only when the payload has at least 16 bytes.
                    if (data != null && data.length > 1) {
                        scale.setStatus(ConvertUtils.byte2Int(data[3]));

                        scale.setStoreDataCount(ConvertUtils.byte2Int(data[4]));

                        scale.setScaleType(ConvertUtils.byte2Int(data[11]));

                        scale.setTotalUserCount(ConvertUtils.byte2Int(data[12]));

                        scale.setRegisteredUserCount(ConvertUtils.byte2Int(data[13]));

                        if (null != data && data.length >= 16) {
                            scale.setScaleFunction(ConvertUtils.byte2Int(data[15]));
                        }
                    }
                }

            } catch (Exception e) {
                QNLogger.logE("VaScale", "decodeOtherInfo 出错 " + e);
            }

        }
    }
}
