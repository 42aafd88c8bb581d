/*
 * Kitchen-scale variant of BroadcastDevice that adds a scale version, a current unit ratio and an
 * app-assigned MAC, and flattens itself to and from an Android Parcel. writeToParcel,
 * readFromParcel and the Parcel constructor share one field order, and CREATOR rebuilds instances
 * through that constructor.
 */
package com.dravanex.struct.broadcastscale.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravanex.struct.blecenter.base.LibraryDeviceType;

/**
 * ClassName:BroadcastKitchenScaleDevice
 * Description:广播厨房秤设备对象模型定义集合
 */
public class BroadcastKitchenScaleDevice extends BroadcastDevice {

    /**
     * 秤版本号
     */
    private int scaleVer;

    /**
     * 当前单位比例
     */
    private int curUnitRatio;

    // app 指定mac:当前发起绑定的设备mac
    String appMac;

    /**
     * Protected, so code outside this package and its subclasses cannot call it; within the
     * package BroadcastDevice.buildDevice uses it for the two kitchen types.
     */
    protected BroadcastKitchenScaleDevice() {
    }

    /**
     * Returns the fixed value 5 regardless of scaleVer, curUnitRatio or device type; no field
     * feeds into it.
     */
    public int getMaxWeight() {
        return 5;
    }

    /**
     * Builds JSON-shaped text by hand, quoting the string fields and printing a missing appMac or
     * mac as the text null inside quotes.
     */
    @Override
    public String toString() {
        return "{\"BroadcastKitchenScaleDevice\": {" +
                "\"scaleVer\":" + scaleVer +
                ", \"curUnitRatio\":" + curUnitRatio +
                ", \"appMac\": \"" + appMac + '"' +
                ", \"bluetoothName\": \"" + bluetoothName + '"' +
                ", \"mac\": \"" + mac + '"' +
                ", \"rssi\":" + rssi +
                ", \"internalModel\": \"" + internalModel + '"' +
                ", \"libDeviceType\": \"" + libDeviceType + '"' +
                ", \"allowInteract\":" + allowInteract +
                "}}";
    }

    public int getScaleVer() {
        return scaleVer;
    }

    public void setScaleVer(int scaleVer) {
        this.scaleVer = scaleVer;
    }

    public int getCurUnitRatio() {
        return curUnitRatio;
    }

    public void setCurUnitRatio(int curUnitRatio) {
        this.curUnitRatio = curUnitRatio;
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
     * Writes fields in a fixed order that readFromParcel and the Parcel constructor read back one
     * for one; adding or moving a field means changing all three in step.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.scaleVer);
        dest.writeInt(this.curUnitRatio);
        dest.writeString(this.appMac);
        dest.writeString(this.bluetoothName);
        dest.writeString(this.mac);
        dest.writeInt(this.rssi);
        dest.writeString(this.internalModel);
        // The enum travels as its ordinal, with -1 standing for null. For example, a type with
        // ordinal 3 is written as 3 and decoded with LibraryDeviceType.values()[3], so the
        // constant order must match on both sides.
        dest.writeInt(this.libDeviceType == null ? -1 : this.libDeviceType.ordinal());
        dest.writeByte(this.allowInteract ? (byte) 1 : (byte) 0);
    }

    public void readFromParcel(Parcel source) {
        this.scaleVer = source.readInt();
        this.curUnitRatio = source.readInt();
        this.appMac = source.readString();
        this.bluetoothName = source.readString();
        this.mac = source.readString();
        this.rssi = source.readInt();
        this.internalModel = source.readString();
        int tmpLibDeviceType = source.readInt();
        this.libDeviceType = tmpLibDeviceType == -1 ? null : LibraryDeviceType.values()[tmpLibDeviceType];
        this.allowInteract = source.readByte() != 0;
    }

    protected BroadcastKitchenScaleDevice(Parcel in) {
        this.scaleVer = in.readInt();
        this.curUnitRatio = in.readInt();
        this.appMac = in.readString();
        this.bluetoothName = in.readString();
        this.mac = in.readString();
        this.rssi = in.readInt();
        this.internalModel = in.readString();
        int tmpLibDeviceType = in.readInt();
        this.libDeviceType = tmpLibDeviceType == -1 ? null : LibraryDeviceType.values()[tmpLibDeviceType];
        this.allowInteract = in.readByte() != 0;
    }

    public static final Parcelable.Creator<BroadcastKitchenScaleDevice> CREATOR = new Parcelable.Creator<BroadcastKitchenScaleDevice>() {
        @Override
        public BroadcastKitchenScaleDevice createFromParcel(Parcel source) {
            return new BroadcastKitchenScaleDevice(source);
        }

        @Override
        public BroadcastKitchenScaleDevice[] newArray(int size) {
            return new BroadcastKitchenScaleDevice[size];
        }
    };
}
