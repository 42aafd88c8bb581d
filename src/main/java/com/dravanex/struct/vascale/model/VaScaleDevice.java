/*
 * Builds and carries one body-scale device found in a Bluetooth LE scan. buildDevice asks
 * VaScaleCheckUtil to classify the advertisement and keeps it only for four scale types, copying
 * name, address, signal strength and a decoded internal model before handing the object to
 * decodeOtherInfo. The status and scaleFunction ints are decoded on demand into screen state,
 * screen type and feature flags. Instances cross process or component boundaries as a Parcelable,
 * so writeToParcel, readFromParcel and the Parcel constructor must list the same fields in the
 * same order.
 */
package com.dravanex.struct.vascale.model;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

import com.dravanex.struct.blecenter.base.BaseDevice;
import com.dravanex.struct.blecenter.base.LibraryDeviceType;
import com.dravanex.struct.blecenter.constant.ScreenState;
import com.dravanex.struct.blecenter.constant.ScreenType;
import com.dravanex.struct.vascale.VaScaleCheckUtil;

public class VaScaleDevice extends BaseDevice {
    /**
     * Raw screen status, turned into a ScreenState by getScreenState through
     * ScreenState.createByInt.
     */
    private int status;
    private int storeDataCount;
    private int scaleType;
    private int totalUserCount;
    private int registeredUserCount;

    /**
     * Bit field of capabilities: bit 0 is the screen type and bits 1 to 6 are the flags read
     * below. For example 0x21 sets bits 0 and 5, so is18888Screen and isSupportReadBattery are
     * true and the other flags are false.
     */
    private int scaleFunction;

    private VaScaleInfo vaScaleInfo;

    /**
     * Private so that instances come only from buildDevice or the Parcel CREATOR.
     */
    private VaScaleDevice() {
    }

    /**
     * getName() is checked by Android's Bluetooth permission lint; the warning is silenced here,
     * so holding that permission is left to whoever runs the scan.
     */
    @SuppressLint("MissingPermission")
    public static VaScaleDevice buildDevice(ScanResult scanResult) {
        // Stays null, and is returned as null, when scanResult is null or the classified type is
        // not one of the four accepted scale types.
        VaScaleDevice vaScaleDevice = null;
        if (scanResult != null) {
            LibraryDeviceType libraryDeviceType = VaScaleCheckUtil.checkScaleType(scanResult);
            if (libraryDeviceType == LibraryDeviceType.VA_SCALE
                    || libraryDeviceType == LibraryDeviceType.VA_TN_SCALE
                    || libraryDeviceType == LibraryDeviceType.VA_EIGHT_SCALE
                    || libraryDeviceType == LibraryDeviceType.VA_SCALE_27003) {
                vaScaleDevice = new VaScaleDevice();
                vaScaleDevice.bluetoothName = scanResult.getDevice().getName();
                vaScaleDevice.mac = scanResult.getDevice().getAddress();
                vaScaleDevice.rssi = scanResult.getRssi();
                // The internal model is decoded with the type just found, so classification has to
                // come first.
                vaScaleDevice.internalModel = VaScaleCheckUtil.decodeInternalModel(scanResult, libraryDeviceType);
                vaScaleDevice.libDeviceType = libraryDeviceType;

                // Runs after the base fields are set, so it receives a device whose type, name and
                // address are already filled.
                VaScaleCheckUtil.decodeOtherInfo(scanResult, vaScaleDevice);
            }


        }
        return vaScaleDevice;
    }

    public boolean isVaTnScale() {
        return LibraryDeviceType.VA_TN_SCALE == libDeviceType;
    }

    public boolean isVaEightScale() {
        return LibraryDeviceType.VA_EIGHT_SCALE == libDeviceType;
    }

    public boolean isVa27003Scale() {
        return LibraryDeviceType.VA_SCALE_27003 == libDeviceType;
    }

    public ScreenState getScreenState() {
        return ScreenState.createByInt(status);
    }

    public ScreenType getScreenType() {
        // Masking with 0x01 means createByInt only ever receives 0 or 1.
        return ScreenType.createByInt(scaleFunction & 0x01);
    }

    public boolean is18888Screen() {
        // Reads the same bit as getScreenType, so the two always agree.
        return (scaleFunction & 0x01) == 1;
    }

    public boolean isSupportChangeScaleBodyAge() {
        return ((scaleFunction >> 1) & 0x01) == 1;
    }

    public boolean isUseResistanceSwapEncrypt() {
        return ((scaleFunction >> 2) & 0x01) == 1;
    }

    public boolean isSupportBabyMeasure() {
        return ((scaleFunction >> 3) & 0x01) == 1;
    }

    public boolean isSupportBuzzer() {
        return ((scaleFunction >> 4) & 0x01) == 1;
    }

    public boolean isSupportReadBattery() {
        return ((scaleFunction >> 5) & 0x01) == 1;
    }

    public boolean isSupportReadScaleUserInfo() {
        return ((scaleFunction >> 6) & 0x01) == 1;
    }

    public boolean isSupportEightScaleUseQuadMethod() {
        // Compares the whole scaleType value with 0x52 rather than testing a single bit.
        return scaleType == 0x52;
    }

    @Override
    public String toString() {
        return "VaScaleDevice{" +
                "status=" + status +
                ", storeDataCount=" + storeDataCount +
                ", scaleType=" + scaleType +
                ", totalUserCount=" + totalUserCount +
                ", registeredUserCount=" + registeredUserCount +
                ", scaleFunction=" + scaleFunction +
                ", vaScaleInfo=" + vaScaleInfo +
                ", bluetoothName='" + bluetoothName + '\'' +
                ", mac='" + mac + '\'' +
                ", rssi=" + rssi +
                ", internalModel='" + internalModel + '\'' +
                ", libDeviceType=" + libDeviceType +
                ", allowInteract=" + allowInteract +
                '}';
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

    public int getScaleType() {
        return scaleType;
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    public int getTotalUserCount() {
        return totalUserCount;
    }

    public void setTotalUserCount(int totalUserCount) {
        this.totalUserCount = totalUserCount;
    }

    public int getRegisteredUserCount() {
        return registeredUserCount;
    }

    public void setRegisteredUserCount(int registeredUserCount) {
        this.registeredUserCount = registeredUserCount;
    }

    public int getScaleFunction() {
        return scaleFunction;
    }

    public void setScaleFunction(int scaleFunction) {
        this.scaleFunction = scaleFunction;
    }

    public VaScaleInfo getVaScaleInfo() {
        return vaScaleInfo;
    }

    public void setVaScaleInfo(VaScaleInfo vaScaleInfo) {
        this.vaScaleInfo = vaScaleInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format; readFromParcel and the Parcel constructor read in
        // exactly this order, and any shift mixes values between fields.
        dest.writeInt(this.status);
        dest.writeInt(this.storeDataCount);
        dest.writeInt(this.scaleType);
        dest.writeInt(this.totalUserCount);
        dest.writeInt(this.registeredUserCount);
        dest.writeInt(this.scaleFunction);
        // Written as a nested Parcelable and read back with VaScaleInfo's class loader; a null
        // vaScaleInfo is passed through by the Parcel methods.
        dest.writeParcelable(this.vaScaleInfo, flags);
        dest.writeString(this.bluetoothName);
        dest.writeString(this.mac);
        dest.writeInt(this.rssi);
        dest.writeString(this.internalModel);
        // The enum is stored by ordinal with -1 for null, so reordering LibraryDeviceType
        // constants changes what existing parcels decode to.
        dest.writeInt(this.libDeviceType == null ? -1 : this.libDeviceType.ordinal());
        dest.writeByte(this.allowInteract ? (byte) 1 : (byte) 0);
    }

    /**
     * Refills an existing instance from a parcel with the same field order as the constructor
     * below.
     */
    public void readFromParcel(Parcel source) {
        this.status = source.readInt();
        this.storeDataCount = source.readInt();
        this.scaleType = source.readInt();
        this.totalUserCount = source.readInt();
        this.registeredUserCount = source.readInt();
        this.scaleFunction = source.readInt();
        this.vaScaleInfo = source.readParcelable(VaScaleInfo.class.getClassLoader());
        this.bluetoothName = source.readString();
        this.mac = source.readString();
        this.rssi = source.readInt();
        this.internalModel = source.readString();
        int tmpLibDeviceType = source.readInt();
        // -1 restores null; any other value indexes LibraryDeviceType.values().
        this.libDeviceType = tmpLibDeviceType == -1 ? null : LibraryDeviceType.values()[tmpLibDeviceType];
        this.allowInteract = source.readByte() != 0;
    }

    /**
     * Used by CREATOR; mirrors readFromParcel step for step.
     */
    protected VaScaleDevice(Parcel in) {
        this.status = in.readInt();
        this.storeDataCount = in.readInt();
        this.scaleType = in.readInt();
        this.totalUserCount = in.readInt();
        this.registeredUserCount = in.readInt();
        this.scaleFunction = in.readInt();
        this.vaScaleInfo = in.readParcelable(VaScaleInfo.class.getClassLoader());
        this.bluetoothName = in.readString();
        this.mac = in.readString();
        this.rssi = in.readInt();
        this.internalModel = in.readString();
        int tmpLibDeviceType = in.readInt();
        this.libDeviceType = tmpLibDeviceType == -1 ? null : LibraryDeviceType.values()[tmpLibDeviceType];
        this.allowInteract = in.readByte() != 0;
    }

    public static final Parcelable.Creator<VaScaleDevice> CREATOR = new Parcelable.Creator<VaScaleDevice>() {
        @Override
        public VaScaleDevice createFromParcel(Parcel source) {
            return new VaScaleDevice(source);
        }

        @Override
        public VaScaleDevice[] newArray(int size) {
            return new VaScaleDevice[size];
        }
    };
}
