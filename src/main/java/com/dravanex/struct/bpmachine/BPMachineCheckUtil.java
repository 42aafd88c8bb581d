/*
 * Reads BLE scan results to recognise this blood pressure monitor and pull details from its
 * advertisement. checkScaleType applies three tests in order: the advertised measure service UUID,
 * the company check, and a manufacturer data byte. It returns UNKNOWN at the first failure and
 * returns BP_DOUBLE_MACHINE only if all three pass. decodeInternalModel and decodeOtherInfo read
 * the same first manufacturer-specific data entry that the type check inspects.
 */
package com.dravanex.struct.bpmachine;

import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;
import android.util.SparseArray;

import com.dravanex.struct.blecenter.base.LibraryDeviceType;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.blecenter.utils.DeviceTypeCheckUtil;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.bpmachine.constant.BPMachineUUID;
import com.dravanex.struct.bpmachine.model.BPMachineDevice;

import java.util.List;

public final class BPMachineCheckUtil {

    /**
     * A null result gives UNKNOWN straight away; every later failed test also returns the UNKNOWN
     * value set here.
     */
    public static LibraryDeviceType checkScaleType(ScanResult result) {
        LibraryDeviceType type = LibraryDeviceType.UNKNOWN;
        if (null == result) {
            return type;
        }
        // criteria 1
        List<ParcelUuid> serviceUuidList = result.getScanRecord().getServiceUuids();
        if (null == serviceUuidList || !serviceUuidList.contains(new ParcelUuid(BPMachineUUID.BP_MACHINE_MEASURE_SERVICE.getUUID()))) {
            return type;
        }
        // criteria 2
        if (!DeviceTypeCheckUtil.isCompany(result, "BPMachine")) {
            return type;
        }
        // criteria 3
        SparseArray<byte[]> manufacturerDatas = result.getScanRecord().getManufacturerSpecificData();
        if (null == manufacturerDatas || manufacturerDatas.size() == 0) {
            return type;
        }
        // Only the first manufacturer-specific entry is examined, and entries for any other
        // company IDs are ignored.
        final byte[] manufacturerData = manufacturerDatas.valueAt(0);
        // The data must have at least 15 bytes, which matches the highest index read by
        // decodeOtherInfo (14). Byte 9 must also equal 0x05, or the type stays UNKNOWN.
        if (null != manufacturerData && manufacturerData.length >= 15 && manufacturerData[9] == 0x05) {
            type = LibraryDeviceType.BP_DOUBLE_MACHINE;
        }

        return type;
    }

    /**
     * Builds the model string from the first two manufacturer bytes in hex, e.g. 0x1A and 0x2B
     * give "1A2B". Any other type, no manufacturer data, or fewer than two bytes gives an empty
     * string.
     */
    public static String decodeInternalModel(ScanResult result, LibraryDeviceType type) {
        if (null != type && type == LibraryDeviceType.BP_DOUBLE_MACHINE) {
            final SparseArray<byte[]> manufacturerDatas = result.getScanRecord().getManufacturerSpecificData();
            if (null != manufacturerDatas && manufacturerDatas.size() > 0) {
                final byte[] manufacturerData = manufacturerDatas.valueAt(0);
                if (null != manufacturerData && manufacturerData.length > 1) {
                    return String.format("%02X%02X", manufacturerData[0], manufacturerData[1]);
                }
            }
        }
        return "";
    }

    /**
     * Fills the device from bytes 8 and 10 to 14 of the first manufacturer entry. A null input or
     * data shorter than 15 bytes leaves the device unchanged. Any exception thrown while reading
     * is logged, not rethrown.
     */
    public static void decodeOtherInfo(ScanResult result, BPMachineDevice device) {
        if (null == result || null == device) {
            return;
        }
        try {
            final SparseArray<byte[]> manufacturerDatas = result.getScanRecord().getManufacturerSpecificData();
            if (null != manufacturerDatas && manufacturerDatas.size() > 0) {
                final byte[] manufacturerData = manufacturerDatas.valueAt(0);
                if (null != manufacturerData && manufacturerData.length >= 15) {
                    byte state = manufacturerData[8];
                    // The left shift by two, cast back to byte, drops the top two bits of byte 8
                    // and zeroes the low two. For example, 0x47 becomes 0x11C, which truncates to
                    // 0x1C.
                    byte deviceInfo = (byte)(state << 2);
                    device.setDeviceInfo(ConvertUtils.byte2Int(deviceInfo));
                    byte protVer = manufacturerData[10];// 通信协议版本号
                    device.setProtVer(ConvertUtils.byte2Int(protVer));
                    byte hemVer = manufacturerData[11];// 单片机程序版本号
                    device.setHemVer(ConvertUtils.byte2Int(hemVer));
                    byte bleVer = manufacturerData[12];// blethooth程序版本号
                    device.setBleVer(ConvertUtils.byte2Int(bleVer));
                    int storageCount = ConvertUtils.twoByte2Int(manufacturerData[13], manufacturerData[14]);// 存储数据条数
                    device.setStorageDataCount(storageCount);
                }
            }
        } catch (Exception e) {
            QNLogger.logE("BPMachine", "decodeOtherInfo 出错 " + e);
        }
    }

}
