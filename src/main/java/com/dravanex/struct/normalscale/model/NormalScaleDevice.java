/*
 * Represents a scale found by a Bluetooth LE scan, built from a ScanResult by the static factory
 * and passed between Android components as a Parcelable. buildDevice asks NormalScaleCheckUtil to
 * classify the advertisement, fills the inherited BaseDevice fields only for the five normal-scale
 * kinds, and then lets NormalScaleCheckUtil decode further fields into the new object. The type
 * checks and scaleFunction bit tests read that decoded state afterwards. writeToParcel,
 * readFromParcel and the Parcel constructor must keep the same field order, because a Parcel is
 * read back positionally.
 */
package com.dravanex.struct.normalscale.model;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

import com.dravanex.struct.blecenter.base.BaseDevice;
import com.dravanex.struct.blecenter.base.LibraryDeviceType;
import com.dravanex.struct.blecenter.constant.ScreenState;
import com.dravanex.struct.normalscale.NormalScaleCheckUtil;

/**
 * 普通蓝牙秤
 */
public class NormalScaleDevice extends BaseDevice {
    /**
     * Raw screen-state code, turned into a ScreenState by getScreenState.
     */
    private int status;
    private int storeDataCount;
    /**
     * 秤功能：
     * bit 1：交换阻抗
     * bit 2：电阻和体重加密
     **/
    private int scaleFunction;
    private NormalScaleInfo normalScaleInfo;

    /**
     * Private, so instances come only from buildDevice or from a Parcel.
     */
    private NormalScaleDevice() {
    }

    /**
     * 构建扫描到的蓝牙设备对象
     *
     * @return 如果貌似不是普通秤，返回空
     */
    @SuppressLint("MissingPermission")
    public static NormalScaleDevice buildDevice(ScanResult result) {
        // Stays null when result is null or the scan is not one of the normal-scale kinds, so
        // callers must null-check the return.
        NormalScaleDevice normalScaleDevice = null;
        if (null != result) {
            LibraryDeviceType deviceType = NormalScaleCheckUtil.checkScaleType(result);
            if (deviceType == LibraryDeviceType.NORMAL_SCALE || deviceType == LibraryDeviceType.NORMAL_DOUBLE_SCALE
                    || deviceType == LibraryDeviceType.NORMAL_EIGHT_SCALE
                    || deviceType == LibraryDeviceType.NORMAL_PREGNANT_SCALE_27009
                    || deviceType == LibraryDeviceType.NORMAL_PREGNANT_SCALE_30003) {
                normalScaleDevice = new NormalScaleDevice();
                normalScaleDevice.bluetoothName = result.getDevice().getName();
                normalScaleDevice.mac = result.getDevice().getAddress();
                normalScaleDevice.rssi = result.getRssi();
                normalScaleDevice.internalModel = NormalScaleCheckUtil.decodeInternalModel(result, deviceType);
                normalScaleDevice.libDeviceType = deviceType;

                // Runs after the basic fields and libDeviceType are set, and receives the device
                // itself so it can write further decoded values into it.
                NormalScaleCheckUtil.decodeOtherInfo(result, normalScaleDevice);
            }
        }
        return normalScaleDevice;
    }

    public boolean isNormalDoubleScale() {
        return libDeviceType == LibraryDeviceType.NORMAL_DOUBLE_SCALE;
    }

    public boolean isNormalEightScale() {
        return libDeviceType == LibraryDeviceType.NORMAL_EIGHT_SCALE;
    }

    /**
     * Only the two pregnant-scale kinds report support for the fat-measurement control; every
     * other kind, and a null type, returns false.
     */
    public boolean isSupportControlMeasureFat() {
        return libDeviceType == LibraryDeviceType.NORMAL_PREGNANT_SCALE_27009
                || libDeviceType == LibraryDeviceType.NORMAL_PREGNANT_SCALE_30003;
    }

    public ScreenState getScreenState() {
        return ScreenState.createByInt(status);
    }

    /**
     * 获取阻抗以及欧标脂肪是否需要变通解密
     *
     * @return 是否使用新的解密算法
     */
    public boolean isUseResistanceSwapEncrypt() {
        // Tests bit 0 of scaleFunction, e.g. scaleFunction 3 (binary 11) gives true here and in
        // the next check, while 2 gives false here.
        return (scaleFunction & 0x01) == 1;
    }

    /**
     * 获取体重是否需要使用新版的算法
     *
     * @return 是否使用新版
     */
    public boolean isUseResistanceWeightEncrypt() {
        // >> binds tighter than &, so this tests bit 1, e.g. scaleFunction 2 (binary 10) gives
        // true.
        return (scaleFunction >> 1 & 0x01) == 1;
    }

    @Override
    public String toString() {
        return "{\"NormalScaleDevice\": {" +
                "\"status\":" + status +
                ", \"storeDataCount\":" + storeDataCount +
                ", \"scaleFunction\":" + scaleFunction +
                ", \"normalScaleInfo\":" + normalScaleInfo +
                ", \"bluetoothName\": \"" + bluetoothName + '\"' +
                ", \"mac\": \"" + mac + '\"' +
                ", \"rssi\":" + rssi +
                ", \"internalModel\": \"" + internalModel + '\"' +
                ", \"libDeviceType\": \"" + libDeviceType + '\"' +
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
        // normalScaleInfo may be null; writeParcelable writes a null marker that readParcelable
        // turns back into null.
        dest.writeParcelable(this.normalScaleInfo, flags);
        dest.writeString(this.bluetoothName);
        dest.writeString(this.mac);
        dest.writeInt(this.rssi);
        dest.writeString(this.internalModel);
        // The enum travels as its ordinal, with -1 for null, so reordering LibraryDeviceType
        // constants changes what an existing parcel decodes to.
        dest.writeInt(this.libDeviceType == null ? -1 : this.libDeviceType.ordinal());
        dest.writeByte(this.allowInteract ? (byte) 1 : (byte) 0);
    }

    @Override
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
        // Reverses the ordinal encoding: -1 becomes null and any other value indexes values(),
        // which throws ArrayIndexOutOfBoundsException when it is out of range.
        this.libDeviceType = tmpLibDeviceType == -1 ? null : LibraryDeviceType.values()[tmpLibDeviceType];
        this.allowInteract = source.readByte() != 0;
    }

    /**
     * Reads in the same order as readFromParcel; CREATOR calls it when a parcel is unmarshalled.
     */
    protected NormalScaleDevice(Parcel in) {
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

    /**
     * Required by Parcelable so Android can rebuild devices from a Parcel; newArray only
     * allocates, leaving every slot null.
     */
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
