/*
 * Classifies a Bluetooth LE scan result as one of several broadcast scale types and then reads the
 * model code and extra status fields from its advertisement bytes. All methods are static and keep
 * no state. decodeBluetoothName supplies the advertised name or infers one from the raw scan
 * record, and checkScaleType branches on that name to pick a LibraryDeviceType.
 * decodeInternalModel then needs that type to know which byte positions hold the model.
 * decodeOtherInfo uses the device's own type predicates to choose a layout and fill its fields.
 * Every match is done by formatting bytes with %02X and comparing the resulting uppercase hex
 * strings.
 */
package com.dravanex.struct.broadcastscale;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dravanex.struct.blecenter.base.LibraryDeviceType;
import com.dravanex.struct.blecenter.utils.DeviceTypeCheckUtil;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.broadcastscale.model.BroadcastDevice;
import com.dravanex.struct.broadcastscale.model.BroadcastKitchenScaleDevice;
import com.dravanex.struct.broadcastscale.model.BroadcastScaleDevice;

/**
 * 判断蓝牙广播设备的类型、型号、蓝牙名称等
 *
 */
public final class BroadcastScaleCheckUtil {

    /**
     * 判断是广播体脂秤，同时判断属于单广播体脂秤还是双广播体脂秤
     */
    public static LibraryDeviceType checkScaleType(ScanResult scanResult){
        // Stays UNKNOWN and is returned as is when the name is empty, matches none of the four
        // known names, or the data for that name fails its length or prefix check.
        LibraryDeviceType internalType = LibraryDeviceType.UNKNOWN;

        // The name can come from the scan record when the device reports none, and can be null,
        // which the isEmpty check below treats like an empty name.
        String bluetoothName = decodeBluetoothName(scanResult);
        if (!TextUtils.isEmpty(bluetoothName)) {
            if (bluetoothName.equalsIgnoreCase("QN-S3")) {
                // 普通秤
                SparseArray<byte[]> manufacturerSpecificData = scanResult.getScanRecord().getManufacturerSpecificData();
                if (manufacturerSpecificData != null && manufacturerSpecificData.size() > 0) {
                    // 存在厂商数据
                    boolean isCompany = DeviceTypeCheckUtil.isCompany(scanResult, "BroadcastScale");
                    // Only reached when at least one manufacturer-specific entry exists; the
                    // company check is delegated to DeviceTypeCheckUtil with this module's tag.
                    if (isCompany) {
                        byte[] data = scanResult.getScanRecord().getBytes();

                        // Requiring more than 30 bytes keeps indices 0 to 4 and index 20 in range.
                        if (data != null && data.length > 30) {

                            // Formatter prints a negative byte as its unsigned value, so (byte)
                            // 0xAA becomes "AA" and the string comparison below works for any
                            // byte.
                            String prefix = String.format("%02X%02X%02X%02X%02X",data[0], data[1], data[2], data[3], data[4]);
                            QNLogger.logD("BroadcastScale", "普通广播秤前缀=" + prefix);
                            if (prefix.equals("0201060609")) {
                                //定义在第20位，通过位运算判断为单广播还是双广播
                                int data20 = data[20];

                                // Shift binds tighter than &, so this tests bit 7 of byte 20; for
                                // example (byte) 0x80 widens to -128, -128 >> 7 is -1, and -1 & 1
                                // is 1, giving double, while 0x7F gives 0 and single.
                                boolean isDoubleScale = (data20 >> 7 & 1) == 1;

                                if (isDoubleScale) {
                                    internalType = LibraryDeviceType.BROADCAST_DOUBLE;
                                } else {
                                    internalType = LibraryDeviceType.BROADCAST_SINGLE;
                                }
                            }

                        } else {
                            QNLogger.logE("BroadcastScale", "普通广播秤广播数据为空或者长度不对");
                        }


                    }
                }
            } else if (bluetoothName.equalsIgnoreCase("QS1")) {
                // QS1
                SparseArray<byte[]> manufacturerSpecificData = scanResult.getScanRecord().getManufacturerSpecificData();
                if (manufacturerSpecificData != null && manufacturerSpecificData.size() > 0) {
                    // 存在厂商数据
                    boolean isCompany = DeviceTypeCheckUtil.isCompany(scanResult, "BroadcastScale");
                    if (isCompany) {
                        byte[] data = scanResult.getScanRecord().getBytes();
                        // Bytes 7 and 8 are read below, so the record must hold at least 9 bytes;
                        // shorter data returns UNKNOWN at once.
                        if (data == null || data.length <= 8) {
                            return internalType;
                        }
                        String prefix = String.format("%02X%02X%02X%02X%02X", data[0], data[1], data[2], data[3], data[4]);
                        if (prefix.equals("0201061BFF")) {
                            String mark = String.format("%02X%02X", data[7], data[8]);
                            // Either of the two marks in bytes 7 and 8 yields the same QS1 type.
                            if (mark.equals("AABB") || mark.equals("AACC")) {
                                // 双向
                                internalType = LibraryDeviceType.BROADCAST_DOUBLE_QS1;
                            }
                        }
                    }
                }
            } else if (bluetoothName.equalsIgnoreCase("OKOK")) {
                // okok 广播秤
                byte[] data = scanResult.getScanRecord().getBytes();
                // The length check covers bytes 2 and 3, which are the only ones compared here.
                if (null != data && data.length > 16) {

                    // 计算蓝牙协议内容前缀
                    String prefix = String.format("%02X%02X", data[2], data[3]);
                    QNLogger.logD("BroadcastScale", "okok广播秤前缀=" + prefix);
                    if ("AA75".equalsIgnoreCase(prefix)) {
                        internalType = LibraryDeviceType.BROADCAST_OKOK;
                    }
                } else {
                    QNLogger.logE("BroadcastScale", "okok广播秤广播数据为空或者长度不对");
                }
            } else if (bluetoothName.equalsIgnoreCase("KitchenScale")) {
                // 厨房秤
                byte[] data = scanResult.getScanRecord().getBytes();
                if (null != data && data.length > 16) {

                    // 计算蓝牙协议内容前缀
                    String prefix = String.format("%02X%02X", data[2], data[3]);
                    String prefix2 = String.format("%02X%02X", data[7], data[8]);
                    QNLogger.logD("BroadcastScale", "厨房广播秤前缀=" + prefix + ",双向前缀：" + prefix2);
                    // The bytes 2 and 3 prefix is tested first, so a record that matches both
                    // prefixes is reported as the single kitchen scale.
                    if ("7A5F".equalsIgnoreCase(prefix)) {
                        // 单向广播秤
                        internalType = LibraryDeviceType.BROADCAST_SINGLE_KITCHEN;
                    } else if ("7A60".equalsIgnoreCase(prefix2)) {
                        // 双向广播秤
                        internalType = LibraryDeviceType.BROADCAST_DOUBLE_KITCHEN;
                    }
                } else {
                    QNLogger.logE("BroadcastScale", "厨房广播秤广播数据为空或者长度不对");
                }
            }
        }
        return internalType;
    }

    /**
     * 解析蓝牙名称
     * 若蓝牙名称为空，取广播数据中的数据判断是什么类型的秤
     */
    @SuppressLint("MissingPermission")
    public static String decodeBluetoothName(ScanResult result) {
        String bluetoothName = result.getDevice().getName();
        // Only when the device gives a null or empty name is the name rebuilt from raw bytes; a
        // reported name is returned unchanged.
        if (TextUtils.isEmpty(bluetoothName)) {
            byte[] data = result.getScanRecord().getBytes();
            if (null != data && data.length > 16) {

                // 计算蓝牙协议内容前缀
                String prefix = String.format("%02X%02X", data[2], data[3]);
                if ("AA75".equalsIgnoreCase(prefix)) {
                    bluetoothName = "OKOK";
                } else if ("7A5F".equalsIgnoreCase(prefix)) {
                    bluetoothName = "KitchenScale";
                }

                // This test runs after the bytes 2 and 3 test and overrides it; for example bytes
                // 2 and 3 of AA75 with bytes 7 and 8 of AABB give "QS1", not "OKOK".
                if (String.format("%02X%02X", data[7], data[8]).equals("AABB")
                        || String.format("%02X%02X", data[7], data[8]).equals("AACC")) {
                    bluetoothName = "QS1";
                } else if (String.format("%02X%02X", data[7], data[8]).equals("7A60")) {
                    bluetoothName = "KitchenScale";
                }
            }
        }
        // Null when the device has no name and the record is null, too short, or matches no
        // prefix.
        return bluetoothName;
    }

    /**
    * @Description 解析蓝牙广播数据当中的内部型号
    */
    public static String decodeInternalModel(ScanResult result, LibraryDeviceType libraryDeviceType) {
        // An empty string, not null, is returned for a null type, a type not listed, or data too
        // short.
        String internalModel = "";

        if (null != libraryDeviceType) {
            if (libraryDeviceType == LibraryDeviceType.BROADCAST_SINGLE || libraryDeviceType == LibraryDeviceType.BROADCAST_DOUBLE) {
                // 普通秤，型号在厂商数据里取，位置如下

                SparseArray<byte[]> manufacturerSpecificData = result.getScanRecord().getManufacturerSpecificData();
                if (manufacturerSpecificData != null && manufacturerSpecificData.size() > 0) {
                    // Only the first manufacturer-specific entry is read, and its indices count
                    // from the start of that entry, not from the full scan record.
                    byte[] bytes = manufacturerSpecificData.valueAt(0);
                    // The higher index is printed first, so bytes[13] = 0x34 and bytes[14] = 0x12
                    // give "1234".
                    if (bytes != null && bytes.length > 16) {
                        // 第14位和第13位表示型号信息
                        internalModel = String.format("%02X%02X", bytes[14], bytes[13]);
                    }
                }
            } else if (libraryDeviceType == LibraryDeviceType.BROADCAST_DOUBLE_QS1) {
                // QS1，型号位置如下
                SparseArray<byte[]> manufacturerSpecificData = result.getScanRecord().getManufacturerSpecificData();
                if (manufacturerSpecificData != null && manufacturerSpecificData.size() > 0) {
                    byte[] bytes = manufacturerSpecificData.valueAt(0);
                    if (bytes != null && bytes.length > 23) {
                        // Same reversed order as the normal scale, taken from bytes 20 and 21 of
                        // the first manufacturer entry.
                        internalModel = String.format("%02X%02X", bytes[21], bytes[20]);
                    }
                }
            } else if (libraryDeviceType == LibraryDeviceType.BROADCAST_OKOK || libraryDeviceType == LibraryDeviceType.BROADCAST_SINGLE_KITCHEN) {
                // okok或者厨房秤，型号位置如下
                byte[] data = result.getScanRecord().getBytes();
                if (data != null && data.length > 16) {

                    // OKOK and single kitchen scales share this layout, read from the full record
                    // in forward order: data[8] = 0x01 and data[9] = 0x02 give "0102".
                    internalModel = String.format("%02X%02X", data[8], data[9]);
                }
            } else if (libraryDeviceType == LibraryDeviceType.BROADCAST_DOUBLE_KITCHEN) {
                // 厨房秤双向，型号位置如下
                byte[] data = result.getScanRecord().getBytes();
                if (data != null && data.length > 26) {
                    // Forward order from bytes 22 and 23 of the full record, which the length
                    // check over 26 keeps in range.
                    internalModel = String.format("%02X%02X", data[22], data[23]);
                }
            }
        }

        return internalModel;
    }

    /**
     *
     * 解析其他广播数据信息
     */
    public static void decodeOtherInfo(ScanResult result, BroadcastDevice device) {
        // Unlike the model lookup, every index in this method counts from the start of the full
        // scan record; a null record leaves the device untouched.
        byte[] bytes = result.getScanRecord().getBytes();
        if (null != bytes) {
            // The device's own predicates choose the byte layout, and each branch casts to the
            // matching model subtype before writing fields.
            if (device.isSingleScale() || device.isDoubleScale()) {
                // Bytes 25 and 26 are read, so at least 27 bytes are needed; shorter data leaves
                // the fields unset.
                if (bytes.length <= 26) {
                    return;
                }
                // 普通秤
                BroadcastScaleDevice scaleDevice = ((BroadcastScaleDevice) device);
                // 蓝牙版本
                scaleDevice.setBleVer(bytes[25]);
                // 软件版本
                scaleDevice.setScaleVer(bytes[26]);
            } else if (device.isQs1DoubleScale()) {
                if (bytes.length <= 26) {
                    return;
                }
                // qs1
                BroadcastScaleDevice scaleDevice = ((BroadcastScaleDevice) device);
                // 第8位为0xCC时支持st+lb单位
                scaleDevice.setSupportStLb(bytes[8] == (byte) 0xCC);
                // 第22位判断不同秤显示
                byte status = bytes[22];
                // Tests bit 4 of byte 22; for example a status of 0x10 gives 1 and sets
                // weightScale, while 0x0F gives 0.
                boolean weightScale = (status >> 4 & 1) == 1;
                scaleDevice.setWeightScale(weightScale);
                // 版本号
                scaleDevice.setScaleVer(bytes[26]);
                // 第19-21表示app的mac
                String mac = String.format("%02X%02X%02X", bytes[21], bytes[20], bytes[19]);
                // The three bytes are joined in reverse order, so bytes 19, 20 and 21 holding
                // 0x01, 0x02 and 0x03 give "030201".
                scaleDevice.setAppMac(mac);
            } else if (device.isOkOkScale()) {
                if (bytes.length <= 10) {
                    return;
                }
                // okok广播秤
                BroadcastScaleDevice scaleDevice = ((BroadcastScaleDevice) device);
                byte status = bytes[10];
                // Tests bit 3 of byte 10, so a status of 0x08 sets weightScale and 0x07 clears it.
                scaleDevice.setWeightScale((status >> 3 & 1) == 1);
            } else if (device.isSingleKitchenScale()) {
                if (bytes.length <= 7) {
                    return;
                }
                // Masking with 0xFF turns the signed byte into 0 to 255, so (byte) 0xC8 is stored
                // as 200 rather than -56.
                BroadcastKitchenScaleDevice kitchenScale = (BroadcastKitchenScaleDevice) device;
                // 单向版本号
                kitchenScale.setScaleVer(bytes[7] & 0xFF);
            } else if (device.isDoubleKitchenScale()) {
                if (bytes.length <= 21) {
                    return;
                }
                BroadcastKitchenScaleDevice kitchenScale = (BroadcastKitchenScaleDevice) device;
                // 双向版本号
                kitchenScale.setScaleVer(bytes[21] & 0xFF);
                // 第16-18表示app的mac
                String mac = String.format("%02X%02X%02X", bytes[18], bytes[17], bytes[16]);
                // Built in reverse order from bytes 16 to 18, as for QS1, after the version byte
                // at index 21 has been read with the same unsigned mask.
                kitchenScale.setAppMac(mac);
            }
        }
    }
}
