/*
 * Weighing-scale variant of BroadcastDevice holding ST-lb support, BLE and scale versions, a
 * weight-scale flag and an app-assigned MAC alongside the inherited fields. It serialises to an
 * Android Parcel with writeToParcel and restores through readFromParcel or the Parcel constructor
 * used by CREATOR, all three sharing one field order.
 */
package com.dravanex.struct.broadcastscale.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravanex.struct.blecenter.base.LibraryDeviceType;

/**
 * ClassName:BroadcastScaleDevice
 * Description:广播秤设备对象模型定义集合
 */
public class BroadcastScaleDevice extends BroadcastDevice {

    // 是否支持 ST磅输出
    private boolean isSupportStLb;

    // 蓝牙版本
    private int bleVer;

    // 秤版本
    private int scaleVer;

    // 是否是体重秤
    private boolean isWeightScale;

    // app 指定mac:当前发起绑定的设备mac
    String appMac;

    /**
     * Protected, so only this package and subclasses construct it directly;
     * BroadcastDevice.buildDevice uses it for BROADCAST_SINGLE, BROADCAST_DOUBLE, BROADCAST_OKOK
     * and BROADCAST_DOUBLE_QS1 results.
     */
    protected BroadcastScaleDevice() {
    }

    /**
     * Returns the constant 0.01 whatever bleVer, scaleVer or the device type hold.
     */
    public double getWeightRatio() {
        return 0.01;
    }

    @Override
    public String toString() {
        return "{\"BroadcastScaleDevice\": {" +
                "\"isSupportStLb\":" + isSupportStLb +
                ", \"bleVer\":" + bleVer +
                ", \"scaleVer\":" + scaleVer +
                ", \"isWeightScale\":" + isWeightScale +
                ", \"appMac\": \"" + appMac + '"' +
                ", \"bluetoothName\": \"" + bluetoothName + '"' +
                ", \"mac\": \"" + mac + '"' +
                ", \"rssi\":" + rssi +
                ", \"internalModel\": \"" + internalModel + '"' +
                ", \"libDeviceType\": \"" + libDeviceType + '"' +
                ", \"allowInteract\":" + allowInteract +
                "}}";
    }

    public boolean isSupportStLb() {
        return isSupportStLb;
    }

    public void setSupportStLb(boolean supportStLb) {
        isSupportStLb = supportStLb;
    }

    public int getBleVer() {
        return bleVer;
    }

    public void setBleVer(int bleVer) {
        this.bleVer = bleVer;
    }

    public int getScaleVer() {
        return scaleVer;
    }

    public void setScaleVer(int scaleVer) {
        this.scaleVer = scaleVer;
    }

    public boolean isWeightScale() {
        return isWeightScale;
    }

    public void setWeightScale(boolean weightScale) {
        isWeightScale = weightScale;
    }

    public String getAppMac() {
        return appMac;
    }

    public void setAppMac(String appMac) {
        this.appMac = appMac;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Booleans go out as single bytes, 1 for true and 0 for false, so a true flag is read back as
     * true by the readByte() != 0 test.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isSupportStLb ? (byte) 1 : (byte) 0);
        dest.writeInt(this.bleVer);
        dest.writeInt(this.scaleVer);
        dest.writeByte(this.isWeightScale ? (byte) 1 : (byte) 0);
        dest.writeString(this.appMac);
        dest.writeString(this.bluetoothName);
        dest.writeString(this.mac);
        dest.writeInt(this.rssi);
        dest.writeString(this.internalModel);
        // A null libDeviceType is written as -1 and restored as null; any other value is its
        // ordinal, which the reader looks up in LibraryDeviceType.values().
        dest.writeInt(this.libDeviceType == null ? -1 : this.libDeviceType.ordinal());
        dest.writeByte(this.allowInteract ? (byte) 1 : (byte) 0);
    }

    /**
     * Overwrites every field of an existing object, reading in exactly the order writeToParcel
     * wrote them. A parcel written by the kitchen device class has a different layout and would be
     * misread here.
     */
    public void readFromParcel(Parcel source) {
        this.isSupportStLb = source.readByte() != 0;
        this.bleVer = source.readInt();
        this.scaleVer = source.readInt();
        this.isWeightScale = source.readByte() != 0;
        this.appMac = source.readString();
        this.bluetoothName = source.readString();
        this.mac = source.readString();
        this.rssi = source.readInt();
        this.internalModel = source.readString();
        int tmpLibDeviceType = source.readInt();
        this.libDeviceType = tmpLibDeviceType == -1 ? null : LibraryDeviceType.values()[tmpLibDeviceType];
        this.allowInteract = source.readByte() != 0;
    }

    /**
     * Repeats the readFromParcel steps for a fresh object, so this constructor, readFromParcel and
     * writeToParcel must change together.
     */
    protected BroadcastScaleDevice(Parcel in) {
        this.isSupportStLb = in.readByte() != 0;
        this.bleVer = in.readInt();
        this.scaleVer = in.readInt();
        this.isWeightScale = in.readByte() != 0;
        this.appMac = in.readString();
        this.bluetoothName = in.readString();
        this.mac = in.readString();
        this.rssi = in.readInt();
        this.internalModel = in.readString();
        int tmpLibDeviceType = in.readInt();
        this.libDeviceType = tmpLibDeviceType == -1 ? null : LibraryDeviceType.values()[tmpLibDeviceType];
        this.allowInteract = in.readByte() != 0;
    }

    /**
     * Lets Android recreate BroadcastScaleDevice instances from a Parcel through the protected
     * constructor, and allocate typed arrays of them.
     */
    public static final Parcelable.Creator<BroadcastScaleDevice> CREATOR = new Parcelable.Creator<BroadcastScaleDevice>() {
        @Override
        public BroadcastScaleDevice createFromParcel(Parcel source) {
            return new BroadcastScaleDevice(source);
        }

        @Override
        public BroadcastScaleDevice[] newArray(int size) {
            return new BroadcastScaleDevice[size];
        }
    };

}
