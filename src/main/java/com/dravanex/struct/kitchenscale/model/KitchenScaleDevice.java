/*
 * Describes a kitchen scale built from a BLE scan result and carried across processes as a
 * Parcelable. buildDevice asks KitchenScaleCheckUtil to classify the result and, only for
 * BLE_KITCHEN_SCALE, copies name, address and RSSI, decodes the internal model and lets the util
 * add further advertised details. Status, protocol version and support info are set later through
 * setters. The Parcel constructor and readFromParcel must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.dravanex.struct.kitchenscale.model;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravanex.struct.blecenter.base.BaseDevice;
import com.dravanex.struct.blecenter.base.LibraryDeviceType;
import com.dravanex.struct.kitchenscale.KitchenScaleCheckUtil;

/**
 * @Description 厨房秤设备
 */
public class KitchenScaleDevice extends BaseDevice {
    //秤的设备状态
    private int status;
    //协议类型
    private int protocolVer;
    //厨房秤支持信息
    private KitchenScaleSupportInfo kitchenScaleSupportInfo;

    /**
     * Private, so outside code obtains instances through buildDevice or CREATOR.
     */
    private KitchenScaleDevice() {
    }

    @SuppressLint("MissingPermission")
    @Nullable
    public static KitchenScaleDevice buildDevice(@Nullable ScanResult result) {
        // Returns null for a null result or for any result not classified as BLE_KITCHEN_SCALE, so
        // callers must null-check.
        KitchenScaleDevice scaleDevice = null;
        if (null != result) {
            LibraryDeviceType type = KitchenScaleCheckUtil.checkScaleType(result);
            if (type == LibraryDeviceType.BLE_KITCHEN_SCALE) {
                scaleDevice = new KitchenScaleDevice();
                // BluetoothDevice.getName can return null, so bluetoothName may be null.
                scaleDevice.bluetoothName = result.getDevice().getName();
                scaleDevice.mac = result.getDevice().getAddress();
                scaleDevice.rssi = result.getRssi();
                // Model decoding reuses the type already checked, so classification runs only once
                // per result.
                scaleDevice.internalModel = KitchenScaleCheckUtil.decodeInternalModel(result, type);
                scaleDevice.libDeviceType = type;
                //广播信息补充
                KitchenScaleCheckUtil.decodeOtherInfo(result, scaleDevice);
            }
        }
        return scaleDevice;
    }

    @NonNull
    @Override
    public String toString() {
        // JSON-shaped text that includes the inherited fields; unset string fields print as null
        // inside quotes, and nothing is escaped.
        return "{" +
                "\"KitchenScaleDevice\": {" +
                "\"status\":" + status +
                ", \"protocolVer\":" + protocolVer +
                ", \"kitchenScaleSupportInfo\":" + kitchenScaleSupportInfo +
                ", \"bluetoothName\": \"" + bluetoothName + '"' +
                ", \"mac\": \"" + mac + '"' +
                ", \"rssi\":" + rssi +
                ", \"internalModel\": \"" + internalModel + '"' +
                ", \"libDeviceType\": \"" + libDeviceType + '"' +
                ", \"allowInteract\":" + allowInteract +
                '}' +
                '}';
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProtocolVer() {
        return protocolVer;
    }

    public void setProtocolVer(int protocolVer) {
        this.protocolVer = protocolVer;
    }

    public KitchenScaleSupportInfo getKitchenScaleSupportInfo() {
        return kitchenScaleSupportInfo;
    }

    public void setKitchenScaleSupportInfo(KitchenScaleSupportInfo kitchenScaleSupportInfo) {
        this.kitchenScaleSupportInfo = kitchenScaleSupportInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel format: status, protocolVer and support info first, then the
        // inherited fields. Both readers mirror it, so adding a field means changing all three
        // methods together.
        dest.writeInt(this.status);
        dest.writeInt(this.protocolVer);
        dest.writeParcelable(this.kitchenScaleSupportInfo, flags);

        dest.writeString(this.bluetoothName);
        dest.writeString(this.mac);
        dest.writeInt(this.rssi);
        dest.writeString(this.internalModel);
        // Written as an ordinal, with -1 standing for null; readers index values() with it, so
        // writer and reader need the same LibraryDeviceType constant order.
        dest.writeInt(this.libDeviceType == null ? -1 : this.libDeviceType.ordinal());
        dest.writeByte(this.allowInteract ? (byte) 1 : (byte) 0);
    }

    /**
     * Refills an existing instance in place; it repeats the Parcel constructor's reads and must
     * stay in step with writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.status = source.readInt();
        this.protocolVer = source.readInt();
        this.kitchenScaleSupportInfo = source.readParcelable(KitchenScaleSupportInfo.class.getClassLoader());

        this.bluetoothName = source.readString();
        this.mac = source.readString();
        this.rssi = source.readInt();
        this.internalModel = source.readString();
        int tmpLibDeviceType = source.readInt();
        this.libDeviceType = tmpLibDeviceType == -1 ? null : LibraryDeviceType.values()[tmpLibDeviceType];
        // allowInteract travels as one byte, 1 or 0, and any nonzero byte reads back as true.
        this.allowInteract = source.readByte() != 0;
    }

    protected KitchenScaleDevice(Parcel in) {
        this.status = in.readInt();
        this.protocolVer = in.readInt();
        this.kitchenScaleSupportInfo = in.readParcelable(KitchenScaleSupportInfo.class.getClassLoader());

        this.bluetoothName = in.readString();
        this.mac = in.readString();
        this.rssi = in.readInt();
        this.internalModel = in.readString();
        int tmpLibDeviceType = in.readInt();
        this.libDeviceType = tmpLibDeviceType == -1 ? null : LibraryDeviceType.values()[tmpLibDeviceType];
        this.allowInteract = in.readByte() != 0;
    }

    /**
     * Creator required by the Parcelable contract; createFromParcel delegates to the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<KitchenScaleDevice> CREATOR = new Parcelable.Creator<KitchenScaleDevice>() {
        @Override
        public KitchenScaleDevice createFromParcel(Parcel source) {
            return new KitchenScaleDevice(source);
        }

        @Override
        public KitchenScaleDevice[] newArray(int size) {
            return new KitchenScaleDevice[size];
        }
    };
}
