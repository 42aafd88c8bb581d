/*
 * Reads BLE scan results to decide whether an advertisement comes from a normal scale and which
 * kind, then reads the internal model and status fields from its manufacturer-specific data.
 * checkScaleType filters in stages: excluded name, then service UUIDs, then company id, and only
 * then the model byte. decodeInternalModel and decodeOtherInfo take the resulting type or a device
 * object and read other bytes of the same first manufacturer entry. All methods are static and
 * keep no state.
 */
package com.dravanex.struct.normalscale;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;
import android.util.SparseArray;

import com.dravanex.struct.blecenter.base.LibraryDeviceType;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.blecenter.utils.DeviceTypeCheckUtil;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.normalscale.constant.NormalScaleUUID;
import com.dravanex.struct.normalscale.model.NormalScaleDevice;

import java.util.List;

public final class NormalScaleCheckUtil {

    /**
     * 根据广播包中的服务、Company id及厂商数据第12字节判断秤的类型
     *
     * @param scanResult 扫描到的蓝牙信息
     * @return 秤的类型
     */
    public static LibraryDeviceType checkScaleType(ScanResult scanResult) {
        LibraryDeviceType scaleType = LibraryDeviceType.UNKNOWN;
        if (null == scanResult) {
            return scaleType;
        }
        // 其他设备（如设备名为"QN-HT"）直接返回
        if (isOtherDeviceBleName(scanResult)) {
            return scaleType;
        }
        // 是否包含服务特征值
        List<ParcelUuid> parcelUuids = scanResult.getScanRecord().getServiceUuids();
        if (null == parcelUuids) {
            return scaleType;
        }
        ParcelUuid normalParcelFFE0 = new ParcelUuid(NormalScaleUUID.QN_SCALE_SERVICE_FFE0.getUUID());
        ParcelUuid normalParcelFFF0 = new ParcelUuid(NormalScaleUUID.QN_SCALE1_SERVICE_FFF0.getUUID());
        ParcelUuid normalParcelFEB3 = new ParcelUuid(NormalScaleUUID.ALI_SERVICE_FEB3.getUUID());
        ParcelUuid normalParcelF600 = new ParcelUuid(NormalScaleUUID.QN_SCALE1_SERVICE_F600.getUUID());
        // One of the four services is enough to pass. An advertisement with none of them stays
        // UNKNOWN.
        if (!(parcelUuids.contains(normalParcelFFE0) || parcelUuids.contains(normalParcelFFF0)
                || parcelUuids.contains(normalParcelFEB3) || parcelUuids.contains(normalParcelF600))) {
            return scaleType;
        }
        // 是否包含Company id
        if (!DeviceTypeCheckUtil.isCompany(scanResult, "NormalScale")) {
            return scaleType;
        }

        // 厂商自定义数据
        SparseArray<byte[]> manufacturerSpecificDatas = scanResult.getScanRecord().getManufacturerSpecificData();
        // Only the first manufacturer entry is read. Any other company entries in the same
        // advertisement are ignored.
        byte[] manufacturerSpecificData = manufacturerSpecificDatas.valueAt(0);
        // 根据型号字节判断秤的类型
        if (null != manufacturerSpecificData && manufacturerSpecificData.length > 11) {
            // Index 11 is the twelfth byte. For example, 0x50 yields NORMAL_EIGHT_SCALE. A value
            // that matches no listed branch leaves the type UNKNOWN, even though the service and
            // company checks passed. Casts such as (byte) 0xff are needed because the array holds
            // signed bytes.
            if (manufacturerSpecificData[11] == 0x30 || manufacturerSpecificData[11] == 0x31) {
                scaleType = LibraryDeviceType.NORMAL_DOUBLE_SCALE;
            } else if (manufacturerSpecificData[11] == 0x50) { // 8电极
                scaleType = LibraryDeviceType.NORMAL_EIGHT_SCALE;
            } else if (manufacturerSpecificData[11] == 0x70) { // 孕体双模
                scaleType = LibraryDeviceType.NORMAL_PREGNANT_SCALE_27009;
            } else if (manufacturerSpecificData[11] == 0x71) { // 孕体双模
                scaleType = LibraryDeviceType.NORMAL_PREGNANT_SCALE_30003;
            } else if (manufacturerSpecificData[11] == 0x15 || manufacturerSpecificData[11] == 0x20 || manufacturerSpecificData[11] == (byte) 0xff) {
                scaleType = LibraryDeviceType.NORMAL_SCALE;
            } else if (manufacturerSpecificData[11] == (byte) 0x00) {
                scaleType = LibraryDeviceType.NORMAL_SCALE;
            }
        } else { // 厂商数据不足时默认为普通秤
            scaleType = LibraryDeviceType.NORMAL_SCALE;
        }

        return scaleType;
    }

    /**
     * 判断广播信号中设备名称是否为其他设备
     *
     * @param scanResult 扫描到的设备信息
     * @return 是否是其他设备
     */
    @SuppressLint("MissingPermission")
    private static boolean isOtherDeviceBleName(ScanResult scanResult) {
        boolean isOtherDevice = false;
        try {
            BluetoothDevice mBluetoothDevice = scanResult.getDevice();
            if (null == mBluetoothDevice) {
                return false;
            }
            // The match is exact and case-sensitive, and a null name fails equals, so the result
            // stays false. An exception thrown while reading the device also leaves it false.
            if ("QN-HT".equals(mBluetoothDevice.getName())) {
                isOtherDevice = true;
            }
        } catch (Exception e) {
            // 出错时视为非其他设备
        }
        return isOtherDevice;
    }

    /**
     * 解析内部型号
     *
     * @param device        扫描到的蓝牙设备
     * @param deviceTypeNum 设备类型
     * @return 内部型号
     */
    public static String decodeInternalModel(ScanResult device, LibraryDeviceType deviceTypeNum) {
        // Stays empty when the type is null or not one of the five normal-scale types, or when the
        // manufacturer data has fewer than two bytes.
        String internalModel = "";
        // 如果是公板秤
        if (null != deviceTypeNum &&
                (deviceTypeNum == LibraryDeviceType.NORMAL_SCALE || deviceTypeNum == LibraryDeviceType.NORMAL_DOUBLE_SCALE ||
                        deviceTypeNum == LibraryDeviceType.NORMAL_EIGHT_SCALE || deviceTypeNum == LibraryDeviceType.NORMAL_PREGNANT_SCALE_27009
                        || deviceTypeNum == LibraryDeviceType.NORMAL_PREGNANT_SCALE_30003)) {
            SparseArray<byte[]> manufacturerSpecificDatas = device.getScanRecord().getManufacturerSpecificData();
            if (null != manufacturerSpecificDatas && manufacturerSpecificDatas.size() > 0) {
                byte[] manufacturerDatas = manufacturerSpecificDatas.valueAt(0);
                if (null != manufacturerDatas && manufacturerDatas.length > 1) {
                    // Formats the first two bytes as four uppercase hex digits. For example, bytes
                    // 0x0A and (byte) 0xF3 give "0AF3", because %X prints a negative byte as its
                    // unsigned two-digit value.
                    internalModel = String.format("%02X%02X", manufacturerDatas[0], manufacturerDatas[1]);
                }
            }
        }
        return internalModel;
    }

    /**
     * 添加其他信息
     *
     * @param libScaleScanResult 扫描到的蓝牙设备信息
     * @param normalScaleDevice  需要添加信息的蓝牙设备
     */
    public static void decodeOtherInfo(ScanResult libScaleScanResult, NormalScaleDevice normalScaleDevice) {
        if (null == libScaleScanResult || null == normalScaleDevice) {
            return;
        }
        // Any exception while reading is logged and swallowed. Setters already called keep their
        // values, so the device can be left partly updated.
        try {
            SparseArray<byte[]> manufacturerSpecificDatas = libScaleScanResult.getScanRecord().getManufacturerSpecificData();
            if (null != manufacturerSpecificDatas && manufacturerSpecificDatas.size() > 0) {
                byte[] manufacturerData = manufacturerSpecificDatas.valueAt(0);
                if (null != manufacturerData && manufacturerData.length > 1) {
                    normalScaleDevice.setStatus(ConvertUtils.byte2Int(manufacturerData[3])); // 状态
                    normalScaleDevice.setStoreDataCount(ConvertUtils.byte2Int(manufacturerData[4])); // 存储数据条数
                    // Index 12 is read only when the array has at least 13 bytes. Shorter data
                    // leaves the scale function untouched.
                    if (manufacturerData.length >= 13) { // 功能位，老设备可能不包含
                        normalScaleDevice.setScaleFunction(ConvertUtils.byte2Int(manufacturerData[12]));
                    }
                }
            }
        } catch (Exception e) {
            QNLogger.logE("NormalScale", "decodeOtherInfo 出错 " + e);
        }
    }

}
