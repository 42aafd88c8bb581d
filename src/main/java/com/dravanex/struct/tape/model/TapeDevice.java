/*
 * Represents a tape measure found in a Bluetooth scan. buildDevice turns a ScanResult into a
 * device only when TapeCheckUtil classifies it as TAPE. It copies the name, address and signal
 * strength, and lets TapeCheckUtil decode the model and the other advertised data. The object
 * travels as a Parcelable, and writeToParcel and readFromParcel share a single field order.
 */
package com.dravanex.struct.tape.model;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravanex.struct.blecenter.base.BaseDevice;
import com.dravanex.struct.blecenter.base.LibraryDeviceType;
import com.dravanex.struct.tape.TapeCheckUtil;

/**
 * 围度尺设备
 */
public class TapeDevice extends BaseDevice {
    //固件版本
    private int firmwareVer;

    /**
     * Private, so outside code obtains instances only through buildDevice or the parcel
     * constructor.
     */
    private TapeDevice() {
    }

    /**
     * BluetoothDevice.getName needs the Bluetooth connect permission on Android 12 and later. The
     * lint warning is suppressed, so callers must already hold that permission.
     */
    @SuppressLint("MissingPermission")
    @Nullable
    public static TapeDevice buildDevice(@Nullable ScanResult result) {
        // Stays null for a null result and for any scan result not classified as TAPE.
        TapeDevice tapeDevice = null;
        if (null != result) {
            LibraryDeviceType type = TapeCheckUtil.checkScaleType(result);
            if (type == LibraryDeviceType.TAPE) {
                tapeDevice = new TapeDevice();
                tapeDevice.bluetoothName = result.getDevice().getName();
                tapeDevice.mac = result.getDevice().getAddress();
                tapeDevice.rssi = result.getRssi();
                // Decoding receives the type already checked, which is TAPE at this point.
                tapeDevice.internalModel = TapeCheckUtil.decodeInternalModel(result, type);
                tapeDevice.libDeviceType = type;
                //广播信息补充
                TapeCheckUtil.decodeOtherInfo(result, tapeDevice);
            }
        }
        return tapeDevice;
    }

    @NonNull
    @Override
    public String toString() {
        // Combines its own firmwareVer with the name, address, rssi, model, type and interaction
        // flag inherited from BaseDevice.
        return "{" +
                "\"TapeDevice\": {" +
                "\"firmwareVer\":" + firmwareVer +
                ", \"bluetoothName\": \"" + bluetoothName + '"' +
                ", \"mac\": \"" + mac + '"' +
                ", \"rssi\":" + rssi +
                ", \"internalModel\": \"" + internalModel + '"' +
                ", \"libDeviceType\": \"" + libDeviceType + '"' +
                ", \"allowInteract\":" + allowInteract +
                '}' +
                '}';
    }

    public int getFirmwareVer() {
        return firmwareVer;
    }

    public void setFirmwareVer(int firmwareVer) {
        this.firmwareVer = firmwareVer;
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel exactly, so a new field has to be added at the
        // same position in both.
        dest.writeInt(this.firmwareVer);

        dest.writeString(this.bluetoothName);
        dest.writeString(this.mac);
        dest.writeInt(this.rssi);
        dest.writeString(this.internalModel);
        // Stores the ordinal, or -1 for null. The reader indexes LibraryDeviceType.values() with
        // it, so both sides need the same constant order.
        dest.writeInt(this.libDeviceType == null ? -1 : this.libDeviceType.ordinal());
        // The boolean travels as one byte, 1 or 0, and the reader treats any non-zero byte as
        // true.
        dest.writeByte(this.allowInteract ? (byte) 1 : (byte) 0);
    }

    public void readFromParcel(Parcel source) {
        this.firmwareVer = source.readInt();

        this.bluetoothName = source.readString();
        this.mac = source.readString();
        this.rssi = source.readInt();
        this.internalModel = source.readString();
        int tmpLibDeviceType = source.readInt();
        this.libDeviceType = tmpLibDeviceType == -1 ? null : LibraryDeviceType.values()[tmpLibDeviceType];
        this.allowInteract = source.readByte() != 0;
    }

    protected TapeDevice(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Parcelable requires this creator to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<TapeDevice> CREATOR = new Parcelable.Creator<TapeDevice>() {
        @Override
        public TapeDevice createFromParcel(Parcel source) {
            return new TapeDevice(source);
        }

        @Override
        public TapeDevice[] newArray(int size) {
            return new TapeDevice[size];
        }
    };
}
