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
import com.dravanex.struct.normalscale.constant.NormalScaleConstant;
import com.dravanex.struct.normalscale.constant.NormalScaleUUID;

import java.util.List;

import qnod.ScaleScanMatcher;

public class NormalScaleDevice extends BaseDevice {
    @SuppressLint("MissingPermission")
    public static NormalScaleDevice buildDevice(ScanResult result) {
        if (result == null) {
            return null;
        }
        LibraryDeviceType libraryDeviceType = LibraryDeviceType.UNKNOWN;
        //使用外部秤的匹配器
        boolean matchDevice = ScaleScanMatcher.matches(result);
        if (!matchDevice) {
            //根据sdk的规则进行匹配
            List<ParcelUuid> serviceUuid = result.getScanRecord().getServiceUuids();
            if (serviceUuid != null) {
                if (serviceUuid.contains(new ParcelUuid(NormalScaleUUID.QN_SCALE1_SERVICE_F600.getUUID()))) {
                    //判断公司
                    if (DeviceTypeCheckUtil.isCompany(result, NormalScaleConstant.NORMAL_TAG)) {
                        //进一步判断设备类型
                        SparseArray<byte[]> data = result.getScanRecord().getManufacturerSpecificData();
                        byte[] target = data.valueAt(0);
                        if (target != null && target.length > 11) {
                            //11蓝牙码
                            byte scaleType = target[11];
                            //是否双模式秤
                            if (scaleType == 0X30 || scaleType == 0X31) {
                                libraryDeviceType = LibraryDeviceType.NORMAL_DOUBLE_SCALE;
                            } else if (scaleType == 0X50) {
                                libraryDeviceType = LibraryDeviceType.NORMAL_EIGHT_SCALE;
                            } else if (scaleType == 0X70) {
                                libraryDeviceType = LibraryDeviceType.NORMAL_PREGNANT_SCALE_27009;
                            } else if (scaleType == 0X71) {
                                libraryDeviceType = LibraryDeviceType.NORMAL_PREGNANT_SCALE_30003;
                            }else if (scaleType == 0x15 || scaleType == 0x20 || scaleType == (byte) 0xFF || scaleType == 0x00) {
                                libraryDeviceType = LibraryDeviceType.NORMAL_SCALE;
                            }
                        }else{
                            //没有类型，认为普通四电极
                            libraryDeviceType = LibraryDeviceType.NORMAL_SCALE;
                        }
                    }
                }
            }
        }
        if (libraryDeviceType == LibraryDeviceType.NORMAL_SCALE || libraryDeviceType == LibraryDeviceType.NORMAL_DOUBLE_SCALE
                || libraryDeviceType == LibraryDeviceType.NORMAL_EIGHT_SCALE
                || libraryDeviceType == LibraryDeviceType.NORMAL_PREGNANT_SCALE_27009
                || libraryDeviceType == LibraryDeviceType.NORMAL_PREGNANT_SCALE_30003) {
            NormalScaleDevice normalScaleDevice = new NormalScaleDevice();
            normalScaleDevice.bluetoothName = result.getDevice().getName();
            normalScaleDevice.mac = result.getDevice().getAddress();
            normalScaleDevice.rssi = result.getRssi();
            String internalModelStr = "";
            if (libraryDeviceType != null && (libraryDeviceType == LibraryDeviceType.NORMAL_SCALE || libraryDeviceType == LibraryDeviceType.NORMAL_DOUBLE_SCALE || libraryDeviceType == LibraryDeviceType.NORMAL_EIGHT_SCALE
                    || libraryDeviceType == LibraryDeviceType.NORMAL_PREGNANT_SCALE_27009
                    || libraryDeviceType == LibraryDeviceType.NORMAL_PREGNANT_SCALE_30003)) {
                SparseArray<byte[]> data = result.getScanRecord().getManufacturerSpecificData();
                if (data != null && data.size() > 0) {
                    byte[] bytes = data.valueAt(0);
                    if(bytes!=null && bytes.length>1){
                        internalModelStr = String.format("%02X%02X", bytes[0], bytes[1]);
                    }
                }
            }
            normalScaleDevice.internalModel = internalModelStr;
            normalScaleDevice.libDeviceType = libraryDeviceType;
            try {
                SparseArray<byte[]> data = result.getScanRecord().getManufacturerSpecificData();
                if (data != null && data.size() > 0) {
                    byte[] byteArray = data.valueAt(0);
                    if (byteArray != null && byteArray.length > 1) {
                        normalScaleDevice.setStatus(ConvertUtils.byte2Int(byteArray[3]));
                        normalScaleDevice.setStoreDataCount(ConvertUtils.byte2Int(byteArray[4]));
                        if(byteArray.length >= 13){
                            //设备下发的功能
                            normalScaleDevice.setScaleFunction(ConvertUtils.byte2Int(byteArray[12]));
                        }
                    }
                }
            } catch (Exception e) {
                QNLogger.logE(NormalScaleConstant.NORMAL_TAG, "decodeOtherInfo 出错 " + e);
            }
            return normalScaleDevice;
        }
        return null;
    }

    public int status;
    public int storeDataCount;
    public int scaleFunction;
    public NormalScaleInfo normalScaleInfo;

    public NormalScaleDevice() {
        super();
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


    /**
     * 是否使用阻抗和体重的异或运算
     */
    public boolean isUseResistanceSwapEncrypt() {
        return (scaleFunction & 0X1) == 1;
    }

    /**
     * 是否使用阻抗和体重的加运算
     */
    public boolean isUseResistanceWeightEncrypt() {
        return ((scaleFunction >> 1) & 0X1) == 1;
    }

    @Override
    public String toString() {
        return "{" +
                "\"NormalScaleDevice\": " +
                "{\"status\":" + status +
                ", \"storeDataCount\":" + storeDataCount +
                ", \"scaleFunction\":" + scaleFunction +
                ", \"normalScaleInfo\":" + normalScaleInfo +
                ", \"bluetoothName\": \"" + bluetoothName + "\"" +
                ", \"mac\": \"" + mac + "\"" +
                ", \"rssi\":" + rssi +
                ", \"internalModel\": \"" + internalModel + "\"" +
                ", \"libDeviceType\": \"" + libDeviceType + "\"" +
                ", \"allowInteract\":" + allowInteract +
                "}}";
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

    public static final Parcelable.Creator<NormalScaleDevice> CREATOR = new Parcelable.Creator<NormalScaleDevice>() {
        @Override
        public NormalScaleDevice createFromParcel(Parcel source) {
            return new NormalScaleDevice(source);
        }

        @Override
        public NormalScaleDevice[] newArray(int size) {
            return new NormalScaleDevice[size];
        }
    };
}
