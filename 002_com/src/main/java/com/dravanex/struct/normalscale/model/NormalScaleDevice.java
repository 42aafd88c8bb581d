package com.dravanex.struct.normalscale.model;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.util.SparseArray;

import com.dravanex.struct.blecenter.base.BaseDevice;
import com.dravanex.struct.blecenter.base.LibraryDeviceType;
import com.dravanex.struct.blecenter.constant.ScreenState;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.blecenter.utils.DeviceTypeCheckUtil;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.normalscale.constant.NormalScaleUUID;

import java.util.List;

import internal.ScanRecordFilter;
import qnod.StringBuilderUtils;

/**
 * 普通蓝牙秤
 */

public class NormalScaleDevice extends BaseDevice {

    public int status;
    public int storeDataCount;
    /**
     * 秤功能：
     * bit 1：交换阻抗
     * bit 2：电阻和体重加密
     **/
    public int scaleFunction;
    public NormalScaleInfo normalScaleInfo;

    public NormalScaleDevice() {
    }

    /**
     * 构建扫描到的蓝牙设备对象
     *
     * @return 如果貌似不是普通秤，返回空
     */
    @SuppressLint("MissingPermission")
    public static NormalScaleDevice buildDevice(ScanResult result) {
        NormalScaleDevice scale = null;
        if (result != null) {
            LibraryDeviceType scaleType = LibraryDeviceType.UNKNOWN;
            if (!ScanRecordFilter.shouldIgnore(result)) {
                List<ParcelUuid> uuids = result.getScanRecord().getServiceUuids();
                if (uuids != null && uuids.contains(new ParcelUuid(NormalScaleUUID.QN_SCALE1_SERVICE_F600.getUUID()))) {
                    //公版秤判断
                    if (DeviceTypeCheckUtil.isCompany(result, "NormalScale")) {
                        byte[] manufacturerData = (byte[]) result.getScanRecord().getManufacturerSpecificData().valueAt(0);
                        if (manufacturerData != null && manufacturerData.length > 11) {
                            if (manufacturerData[11] == 0x30 || manufacturerData[11] == 0x31) {
                                scaleType = LibraryDeviceType.NORMAL_DOUBLE_SCALE;
                            } else if (manufacturerData[11] == 0x50) {
                                scaleType = LibraryDeviceType.NORMAL_EIGHT_SCALE;
                            } else if (manufacturerData[11] == 0x70) {
                                scaleType = LibraryDeviceType.NORMAL_PREGNANT_SCALE_27009;
                            } else if (manufacturerData[11] == 0x71) {
                                scaleType = LibraryDeviceType.NORMAL_PREGNANT_SCALE_30003;
                            } else if (manufacturerData[11] == 0x15
                                    || manufacturerData[11] == 0x20
                                    || manufacturerData[11] == (byte) 0xFF
                                    || manufacturerData[11] == 0x00) {
                                scaleType = LibraryDeviceType.NORMAL_SCALE;
                            }
                        } else {
                            scaleType = LibraryDeviceType.NORMAL_SCALE;
                        }
                    }
                }
            }
            if (scaleType == LibraryDeviceType.NORMAL_SCALE
                    || scaleType == LibraryDeviceType.NORMAL_DOUBLE_SCALE
                    || scaleType == LibraryDeviceType.NORMAL_EIGHT_SCALE
                    || scaleType == LibraryDeviceType.NORMAL_PREGNANT_SCALE_27009
                    || scaleType == LibraryDeviceType.NORMAL_PREGNANT_SCALE_30003) {
                scale = new NormalScaleDevice();
                scale.bluetoothName = result.getDevice().getName();
                scale.mac = result.getDevice().getAddress();
                scale.rssi = result.getRssi();
                String internalModel = "";
                if (scaleType != null && (scaleType == LibraryDeviceType.NORMAL_SCALE
                        || scaleType == LibraryDeviceType.NORMAL_DOUBLE_SCALE
                        || scaleType == LibraryDeviceType.NORMAL_EIGHT_SCALE
                        || scaleType == LibraryDeviceType.NORMAL_PREGNANT_SCALE_27009
                        || scaleType == LibraryDeviceType.NORMAL_PREGNANT_SCALE_30003)) {
                    SparseArray<byte[]> manufacturerData = result.getScanRecord().getManufacturerSpecificData();
                    if (manufacturerData != null && manufacturerData.size() > 0) {
                        byte[] devData = manufacturerData.valueAt(0);
                        if (devData != null && devData.length > 1) {
                            internalModel = String.format("%02X%02X", devData[0], devData[1]);
                        }
                    }
                }
                scale.internalModel = internalModel;
                scale.libDeviceType = scaleType;
                try {
                    SparseArray<byte[]> manufacturerData = result.getScanRecord().getManufacturerSpecificData();
                    if (manufacturerData != null && manufacturerData.size() > 0) {
                        byte[] devData = manufacturerData.valueAt(0);
                        if (devData != null && devData.length > 1) {
                            scale.setStatus(ConvertUtils.byte2Int(devData[3]));
                            scale.setStoreDataCount(ConvertUtils.byte2Int(devData[4]));
                            if (devData.length >= 13) {
                                scale.setScaleFunction(ConvertUtils.byte2Int(devData[12]));
                            }
                        }
                    }
                } catch (Exception e) {
                    QNLogger.logE("NormalScale", "decodeOtherInfo 出错 " + e);
                }
            }
        }
        return scale;
    }

    public boolean isNormalDoubleScale() {
        return libDeviceType == LibraryDeviceType.NORMAL_DOUBLE_SCALE;
    }

    public boolean isNormalEightScale() {
        return libDeviceType == LibraryDeviceType.NORMAL_EIGHT_SCALE;
    }

    public boolean isSupportControlMeasureFat() {
        return libDeviceType == LibraryDeviceType.NORMAL_PREGNANT_SCALE_27009 ||
                libDeviceType == LibraryDeviceType.NORMAL_PREGNANT_SCALE_30003;
    }

    public ScreenState getScreenState() {
        return ScreenState.createByInt(status);
    }

    public boolean isUseResistanceSwapEncrypt() {
        return (scaleFunction & 0x01) == 0x01;
    }

    public boolean isUseResistanceWeightEncrypt() {
        return ((scaleFunction >> 1) & 0x01) == 0x01;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStoreDataCount() {
        return storeDataCount;
    }

    public void setStoreDataCount(int storeDataCount) {
        this.storeDataCount = storeDataCount;
    }

    public int getScaleFunction() {
        return scaleFunction;
    }

    public void setScaleFunction(int scaleFunction) {
        this.scaleFunction = scaleFunction;
    }

    public NormalScaleInfo getNormalScaleInfo() {
        return normalScaleInfo;
    }

    public void setNormalScaleInfo(NormalScaleInfo normalScaleInfo) {
        this.normalScaleInfo = normalScaleInfo;
    }

    @Override
    public String toString() {
        return StringBuilderUtils.newBuilder("{\"NormalScaleDevice\": {\"status\":").append(status)
                .append(", \"storeDataCount\":").append(storeDataCount)
                .append(", \"scaleFunction\":").append(scaleFunction)
                .append(", \"normalScaleInfo\":").append(normalScaleInfo)
                .append(", \"bluetoothName\": \"").append(bluetoothName).append('"')
                .append(", \"mac\": \"").append(mac).append('"')
                .append(", \"rssi\":").append(rssi)
                .append(", \"internalModel\": \"").append(internalModel).append('"')
                .append(", \"libDeviceType\": \"").append(libDeviceType).append('"')
                .append(", \"allowInteract\":").append(allowInteract)
                .append("}}").toString();
    }

    public static final Parcelable.Creator<NormalScaleDevice> CREATOR
            = new Parcelable.Creator<NormalScaleDevice>() {
        public NormalScaleDevice createFromParcel(Parcel in) {
            return new NormalScaleDevice(in);
        }

        public NormalScaleDevice[] newArray(int size) {
            return new NormalScaleDevice[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeInt(this.storeDataCount);
        dest.writeInt(this.scaleFunction);
        dest.writeParcelable(this.normalScaleInfo, flags);
        dest.writeString(this.bluetoothName);
        dest.writeString(this.mac);
        dest.writeInt(this.rssi);
        dest.writeString(this.internalModel);
        dest.writeInt(this.libDeviceType == null ? -1 : this.libDeviceType.ordinal());
        dest.writeByte(this.allowInteract ? (byte) 1 : (byte) 0);
    }

    public void readFromParcel(Parcel source) {
        this.status = source.readInt();
        this.storeDataCount = source.readInt();
        this.scaleFunction = source.readInt();
        this.normalScaleInfo = source.readParcelable(NormalScaleInfo.class.getClassLoader());
        this.bluetoothName = source.readString();
        this.mac = source.readString();
        this.rssi = source.readInt();
        this.internalModel = source.readString();
        int tmpLibDeviceType = source.readInt();
        this.libDeviceType = tmpLibDeviceType == -1 ? null : LibraryDeviceType.values()[tmpLibDeviceType];
        this.allowInteract = source.readByte() != 0;
    }

    public NormalScaleDevice(Parcel in) {
        this.status = in.readInt();
        this.storeDataCount = in.readInt();
        this.scaleFunction = in.readInt();
        this.normalScaleInfo = in.readParcelable(NormalScaleInfo.class.getClassLoader());
        this.bluetoothName = in.readString();
        this.mac = in.readString();
        this.rssi = in.readInt();
        this.internalModel = in.readString();
        int tmpLibDeviceType = in.readInt();
        this.libDeviceType = tmpLibDeviceType == -1 ? null : LibraryDeviceType.values()[tmpLibDeviceType];
        this.allowInteract = in.readByte() != 0;
    }
}
