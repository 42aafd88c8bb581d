/*
 * Classifies BLE scan results and reads details from their advertisement. A result counts as a
 * tape only when its device name is in the tape name list. For tape devices with one particular
 * name, the manufacturer data gives a model code and a firmware version, but only when the
 * advertisement lists the tape broadcast service UUID. An advertisement without that UUID is
 * treated as an older device and gets fixed values.
 */
package com.dravanex.struct.tape;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;
import android.util.SparseArray;

import com.dravanex.struct.blecenter.base.LibraryDeviceType;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.tape.constant.TapeConstant;
import com.dravanex.struct.tape.constant.TapeUUID;
import com.dravanex.struct.tape.model.TapeDevice;

import java.util.List;

public final class TapeCheckUtil {

    /**
     * Returns TAPE when the advertised name matches and UNKNOWN otherwise, including for a null
     * result.
     */
    public static LibraryDeviceType checkScaleType(ScanResult model) {
        LibraryDeviceType type = LibraryDeviceType.UNKNOWN;

        if (isTapeBluetoothName(model)) {
            type = LibraryDeviceType.TAPE;
        }
        return type;
    }

    /**
     * Matches the advertised device name exactly against the tape name list; a null scan result
     * never matches.
     */
    @SuppressLint("MissingPermission")
    private static boolean isTapeBluetoothName(ScanResult model) {
        if (null == model) {
            return false;
        }

        String bluetoothName = model.getDevice().getName();

        return TapeConstant.TAPE_BLUE_TOOTHENAME_LIST.contains(bluetoothName);
    }

    /**
     * Builds a four-digit hex model code from the first two bytes of the first manufacturer-data
     * entry, e.g. bytes 0x01 and 0x2C give "012C"; %02X prints a negative byte as its unsigned
     * value. Returns "" for any other device type or name, and also when the UUID is listed but
     * the manufacturer data is missing or shorter than two bytes.
     */
    @SuppressLint("MissingPermission")
    public static String decodeInternalModel(ScanResult model, LibraryDeviceType libraryDeviceType) {
        String internalModel = "";

        if (LibraryDeviceType.TAPE == libraryDeviceType) {
            String bluetoothName = model.getDevice().getName();
            if ("QN-Tape".equals(bluetoothName)) {
                SparseArray<byte[]> datas = model.getScanRecord().getManufacturerSpecificData();
                List<ParcelUuid> parcelUuidList = model.getScanRecord().getServiceUuids();
                if (null != parcelUuidList && parcelUuidList.contains(new ParcelUuid(TapeUUID.TAPE_BROADCAST_SERVICE.getUUID()))) {
                    //判断是否需要较新版本还是较旧版本
                    if (null != datas && datas.size() > 0) {
                        byte[] values = datas.valueAt(0);
                        if (null != values && values.length > 1) {
                            internalModel = String.format("%02X%02X", values[0], values[1]);
                        }
                    }
                } else {
                    //如果广播不带厂商 以及UUI信息 那就当它是一款旧版本
                    internalModel = "0001";
                }
            }
        }

        return internalModel;
    }

    /**
     * Sets the firmware version from byte 8 of the first manufacturer-data entry, so that entry
     * needs at least nine bytes; otherwise the version is left unchanged. Null arguments do
     * nothing, and any exception, such as one from a missing scan record, is logged rather than
     * thrown.
     */
    public static void decodeOtherInfo(ScanResult model, TapeDevice device) {
        if (null != model && null != device) {
            try {
                SparseArray<byte[]> datas = model.getScanRecord().getManufacturerSpecificData();
                List<ParcelUuid> parcelUuidList = model.getScanRecord().getServiceUuids();
                if (null != parcelUuidList && parcelUuidList.contains(new ParcelUuid(TapeUUID.TAPE_BROADCAST_SERVICE.getUUID()))) {
                    //判断是否需要较新版本还是较旧版本
                    if (null != datas && datas.size() > 0) {
                        byte[] values = datas.valueAt(0);
                        if (null != values && values.length > 8) {
                            device.setFirmwareVer(ConvertUtils.byte2Int(values[8]));
                        }
                    }
                } else {
                    //如果广播不带厂商 以及UUI信息 那就当它是一款旧版本
                    device.setFirmwareVer(1);
                }

            } catch (Exception e) {
                QNLogger.logE("Tape", "decodeOtherInfo 出错 " + e);
            }
        }
    }
}
