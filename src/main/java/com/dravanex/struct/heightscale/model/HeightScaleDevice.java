/*
 * Describes a scanned height scale of one of three CP30 models and lets it pass through a Parcel.
 * buildDevice is the public way to create one. It classifies a BLE ScanResult with
 * HeightScaleCheckUtil and copies the name, address, signal strength and decoded internal model
 * into the inherited BaseDevice fields. The support info starts out null and is attached later
 * through its setter. writeToParcel, readFromParcel and the Parcel constructor share one field
 * order, and that shared order is what lets a written device be read back.
 */
package com.dravanex.struct.heightscale.model;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

import com.dravanex.struct.blecenter.base.BaseDevice;
import com.dravanex.struct.blecenter.base.LibraryDeviceType;
import com.dravanex.struct.blecenter.utils.DeviceTypeCheckUtil;
import com.dravanex.struct.heightscale.HeightScaleCheckUtil;

public class HeightScaleDevice extends BaseDevice {

    /**
     * Null after buildDevice; only the setter or a Parcel read fills it.
     */
    private HeightScaleSupportInfo heightScaleSupportInfo;

    /**
     * Private, so callers go through buildDevice, which only returns instances for the three CP30
     * types.
     */
    private HeightScaleDevice() {

    }

    /**
     * Returns null when result is null or when checkScaleType gives any type other than CP30A,
     * CP30B or CP30C. A scan classified as another LibraryDeviceType yields null, not a device
     * carrying that type. The missing-permission lint warning is suppressed for the getName call,
     * so the caller must already hold the Bluetooth permission that call requires.
     */
    @SuppressLint("MissingPermission")
    public static HeightScaleDevice buildDevice(ScanResult result) {
        HeightScaleDevice device = null;
        if (result != null) {
            LibraryDeviceType type = HeightScaleCheckUtil.checkScaleType(result);
            if (type == LibraryDeviceType.SCALE_HEIGHT_CP30C || type == LibraryDeviceType.SCALE_HEIGHT_CP30B
                    || type == LibraryDeviceType.SCALE_HEIGHT_CP30A) {
                device = new HeightScaleDevice();
                device.bluetoothName = result.getDevice().getName();
                device.mac = result.getDevice().getAddress();
                device.rssi = result.getRssi();
                device.internalModel = DeviceTypeCheckUtil.commonDecodeInternalModel(result);
                device.libDeviceType = type;
            }
        }
        return device;
    }

    public boolean isCP30A() {
        return libDeviceType == LibraryDeviceType.SCALE_HEIGHT_CP30A;
    }

    public boolean isCP30B() {
        return libDeviceType == LibraryDeviceType.SCALE_HEIGHT_CP30B;
    }

    public boolean isCP30C() {
        return libDeviceType == LibraryDeviceType.SCALE_HEIGHT_CP30C;
    }

    @Override
    public String toString() {
        return "{" +
                "\"HeightScaleDevice\": {" +
                "\"bluetoothName\": \"" + bluetoothName + '"' +
                ", \"mac\": \"" + mac + '"' +
                ", \"rssi\":" + rssi +
                ", \"internalModel\": \"" + internalModel + '"' +
                ", \"libDeviceType\": \"" + libDeviceType + '"' +
                ", \"allowInteract\":" + allowInteract +
                ", \"heightScaleSupportInfo\":" + heightScaleSupportInfo +
                '}' +
                '}';
    }

    public HeightScaleSupportInfo getHeightScaleSupportInfo() {
        return heightScaleSupportInfo;
    }

    public void setHeightScaleSupportInfo(HeightScaleSupportInfo heightScaleSupportInfo) {
        this.heightScaleSupportInfo = heightScaleSupportInfo;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes the support info first, then the base fields. The enum is stored as its ordinal, with
     * -1 standing for null, so the writer and the reader must see the same LibraryDeviceType
     * constant order. The boolean goes out as a single byte.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.heightScaleSupportInfo, flags);
        dest.writeString(this.bluetoothName);
        dest.writeString(this.mac);
        dest.writeInt(this.rssi);
        dest.writeString(this.internalModel);
        dest.writeInt(this.libDeviceType == null ? -1 : this.libDeviceType.ordinal());
        dest.writeByte(this.allowInteract ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in exactly the order writeToParcel wrote. Swapping any two reads would shift every
     * later value; for example, reading the mac before the name would give each field the other's
     * string. An ordinal of -1 maps back to null.
     */
    public void readFromParcel(Parcel source) {
        this.heightScaleSupportInfo = source.readParcelable(HeightScaleSupportInfo.class.getClassLoader());
        this.bluetoothName = source.readString();
        this.mac = source.readString();
        this.rssi = source.readInt();
        this.internalModel = source.readString();
        int tmpLibDeviceType = source.readInt();
        this.libDeviceType = tmpLibDeviceType == -1 ? null : LibraryDeviceType.values()[tmpLibDeviceType];
        this.allowInteract = source.readByte() != 0;
    }

    /**
     * Same read sequence as readFromParcel, used by CREATOR to build a fresh instance. Both must
     * change together with writeToParcel.
     */
    protected HeightScaleDevice(Parcel in) {
        this.heightScaleSupportInfo = in.readParcelable(HeightScaleSupportInfo.class.getClassLoader());
        this.bluetoothName = in.readString();
        this.mac = in.readString();
        this.rssi = in.readInt();
        this.internalModel = in.readString();
        int tmpLibDeviceType = in.readInt();
        this.libDeviceType = tmpLibDeviceType == -1 ? null : LibraryDeviceType.values()[tmpLibDeviceType];
        this.allowInteract = in.readByte() != 0;
    }

    public static final Parcelable.Creator<HeightScaleDevice> CREATOR = new Parcelable.Creator<HeightScaleDevice>() {
        @Override
        public HeightScaleDevice createFromParcel(Parcel source) {
            return new HeightScaleDevice(source);
        }

        @Override
        public HeightScaleDevice[] newArray(int size) {
            return new HeightScaleDevice[size];
        }
    };
}
