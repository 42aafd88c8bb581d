/*
 * Represents a scanned blood pressure machine. buildDevice creates a device from a BLE scan result
 * only when BPMachineCheckUtil classifies it as a double machine; it fills the inherited name,
 * address, signal, model and type fields, then hands the device to decodeOtherInfo. Capability
 * getters decode bits of deviceInfo directly. The current-state getters decode deviceStatus and
 * return a ResponseData that carries an error and no value unless allowInteract is set. The device
 * is Parcelable, writing and reading every field in one fixed order.
 */
package com.dravanex.struct.bpmachine.model;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

import com.dravanex.struct.blecenter.abstraction.ResponseData;
import com.dravanex.struct.blecenter.base.BaseDevice;
import com.dravanex.struct.blecenter.base.LibraryDeviceType;
import com.dravanex.struct.blecenter.exception.LibBleResponse;
import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.bpmachine.BPMachineCheckUtil;
import com.dravanex.struct.bpmachine.constant.Language;
import com.dravanex.struct.bpmachine.constant.PressureUnit;
import com.dravanex.struct.bpmachine.constant.SoundLevel;
import com.dravanex.struct.bpmachine.constant.Standard;

public class BPMachineDevice extends BaseDevice {
    private int protVer;
    private int hemVer;
    private int bleVer;
    private int storageDataCount;
    private int deviceInfo;
    private int deviceStatus;

    /**
     * Private, so outside code gets instances only from buildDevice or the Parcel constructor.
     */
    private BPMachineDevice() {
    }

    @SuppressLint("MissingPermission")
    public static BPMachineDevice buildDevice(ScanResult result) {
        // Stays null for a null result or for any other device type, so callers must null-check
        // the return value.
        BPMachineDevice device = null;
        if (result != null) {
            LibraryDeviceType scaleType = BPMachineCheckUtil.checkScaleType(result);
            if (scaleType == LibraryDeviceType.BP_DOUBLE_MACHINE) {
                device = new BPMachineDevice();
                // On newer Android releases getName needs the Bluetooth connect permission. The
                // lint check for it is suppressed on this method, so the caller must already hold
                // the permission.
                device.bluetoothName = result.getDevice().getName();
                device.mac = result.getDevice().getAddress();
                device.rssi = result.getRssi();
                device.internalModel = BPMachineCheckUtil.decodeInternalModel(result, scaleType);
                device.libDeviceType = scaleType;
                BPMachineCheckUtil.decodeOtherInfo(result, device);
            }
        }
        return device;
    }

    /**
     * 高压判定标准
     */
    public Standard getNowStandard() {
        // Passes deviceInfo shifted right by three and narrowed to a byte to byteLowFourBit2Int,
        // and the resulting code picks the Standard. For example, deviceInfo 40 (binary 101000)
        // becomes byte 5.
        return Standard.createStandardByCode(
                ConvertUtils.byteLowFourBit2Int((byte) (deviceInfo >> 3)));
    }

    /**
     * 是否支持wifi配网
     */
    public boolean isSupportWifi() {
        // Depends only on the device type, not on deviceInfo. Every device from buildDevice has
        // this type, so it reports true unless the type was restored from a parcel with another
        // value or null.
        return libDeviceType == LibraryDeviceType.BP_DOUBLE_MACHINE;
    }

    /**
     * 是否支持充电
     */
    public boolean isSupportCharge() {
        // Inverted flag: charging is supported when bit 0 of deviceInfo is clear, so deviceInfo 0
        // reports true and 1 reports false.
        return (deviceInfo & 1) == 0;
    }

    /**
     * 是否支持通过蓝牙修改语言
     */
    public boolean isSupportChangeLanguage() {
        // Set bit 1 of deviceInfo means supported, so deviceInfo 2 reports true and 1 reports
        // false.
        return (((deviceInfo >> 1) & 1) == 1);
    }

    /**
     * 是否正在充电
     */
    public ResponseData<Boolean> isNowCharging() {
        // Without allowInteract the response carries DEVICE_NOT_ALLOW_INTERACT and a null value,
        // so callers must check the response before unboxing. Otherwise bit 0 of deviceStatus is
        // the charging flag.
        LibResponse libResponse = allowInteract ? LibCommonResponse.SUCCESS : LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        Boolean data = allowInteract ? ((deviceStatus & 1) == 1) : null;
        return new ResponseData<>(libResponse, data);
    }

    /**
     * 当前的单位
     */
    public ResponseData<PressureUnit> getNowUnit() {
        LibResponse libResponse = allowInteract ? LibCommonResponse.SUCCESS : LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        PressureUnit data = null;
        if (allowInteract) {
            // Bit 1 of deviceStatus selects kPa when set and mmHg when clear.
            data = ((deviceStatus >> 1) & 1) == 1 ? PressureUnit.KPA : PressureUnit.MMHG;
        }
        return new ResponseData<>(libResponse, data);
    }

    /**
     * 当前的语言
     */
    public ResponseData<Language> getNowLanguage() {
        LibResponse libResponse = allowInteract ? LibCommonResponse.SUCCESS : LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        Language data = null;
        if (allowInteract) {
            // Bits 2 and 3 form a two-bit field in which only 1 means English, while 0, 2 and 3
            // all map to Chinese. So deviceStatus 4 gives EN and deviceStatus 8 gives CH.
            data = ((deviceStatus >> 2) & 3) == 1 ? Language.EN : Language.CH;
        }
        return new ResponseData<>(libResponse, data);
    }

    /**
     * 当前的声音大小
     */
    public ResponseData<SoundLevel> getNowSoundLevel() {
        LibResponse libResponse = allowInteract ? LibCommonResponse.SUCCESS : LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        SoundLevel data = null;
        if (allowInteract) {
            // Narrows deviceStatus to its low byte and passes it to byteHighFourBit2Int, whose
            // result is the sound level code.
            data = SoundLevel.createSoundLevelByCode(ConvertUtils.byteHighFourBit2Int((byte) (deviceStatus)));
        }
        return new ResponseData<>(libResponse, data);
    }

    @Override
    public String toString() {
        return "{" +
                "\"BPMachineDevice\": {" +
                "\"bluetoothName\": \"" + bluetoothName + '\"' +
                ", \"mac\": \"" + mac + '\"' +
                ", \"rssi\":" + rssi +
                ", \"internalModel\": \"" + internalModel + '\"' +
                ", \"libDeviceType\": \"" + libDeviceType + '\"' +
                ", \"allowInteract\":" + allowInteract +
                ", \"protVer\":" + protVer +
                ", \"hemVer\":" + hemVer +
                ", \"bleVer\":" + bleVer +
                ", \"storageDataCount\":" + storageDataCount +
                ", \"deviceInfo\":" + deviceInfo +
                ", \"deviceStatus\":" + deviceStatus +
                "}}";
    }

    public int getProtVer() {
        return protVer;
    }

    public void setProtVer(int protVer) {
        this.protVer = protVer;
    }

    public int getHemVer() {
        return hemVer;
    }

    public void setHemVer(int hemVer) {
        this.hemVer = hemVer;
    }

    public int getBleVer() {
        return bleVer;
    }

    public void setBleVer(int bleVer) {
        this.bleVer = bleVer;
    }

    public int getStorageDataCount() {
        return storageDataCount;
    }

    public void setStorageDataCount(int storageDataCount) {
        this.storageDataCount = storageDataCount;
    }

    public int getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(int deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match readFromParcel and the Parcel constructor exactly, because
        // Parcel values are read back by position, not by name.
        dest.writeInt(this.protVer);
        dest.writeInt(this.hemVer);
        dest.writeInt(this.bleVer);
        dest.writeInt(this.storageDataCount);
        dest.writeInt(this.deviceInfo);
        dest.writeInt(this.deviceStatus);
        dest.writeString(this.bluetoothName);
        dest.writeString(this.mac);
        dest.writeInt(this.rssi);
        dest.writeString(this.internalModel);
        // Writes the enum ordinal, with -1 standing for null. The ordinal depends on the order of
        // LibraryDeviceType's constants, so writer and reader must share that order.
        dest.writeInt(this.libDeviceType == null ? -1 : this.libDeviceType.ordinal());
        dest.writeByte(this.allowInteract ? (byte) 1 : (byte) 0);
    }

    /**
     * Repeats the Parcel constructor's reads to refill an existing instance. Any change to the
     * field order must be made here, in the constructor and in writeToParcel together.
     */
    public void readFromParcel(Parcel source) {
        this.protVer = source.readInt();
        this.hemVer = source.readInt();
        this.bleVer = source.readInt();
        this.storageDataCount = source.readInt();
        this.deviceInfo = source.readInt();
        this.deviceStatus = source.readInt();
        this.bluetoothName = source.readString();
        this.mac = source.readString();
        this.rssi = source.readInt();
        this.internalModel = source.readString();
        int tmpLibDeviceType = source.readInt();
        this.libDeviceType = tmpLibDeviceType == -1 ? null : LibraryDeviceType.values()[tmpLibDeviceType];
        this.allowInteract = source.readByte() != 0;
    }

    protected BPMachineDevice(Parcel in) {
        this.protVer = in.readInt();
        this.hemVer = in.readInt();
        this.bleVer = in.readInt();
        this.storageDataCount = in.readInt();
        this.deviceInfo = in.readInt();
        this.deviceStatus = in.readInt();
        this.bluetoothName = in.readString();
        this.mac = in.readString();
        this.rssi = in.readInt();
        this.internalModel = in.readString();
        int tmpLibDeviceType = in.readInt();
        this.libDeviceType = tmpLibDeviceType == -1 ? null : LibraryDeviceType.values()[tmpLibDeviceType];
        this.allowInteract = in.readByte() != 0;
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<BPMachineDevice> CREATOR = new Parcelable.Creator<BPMachineDevice>() {
        @Override
        public BPMachineDevice createFromParcel(Parcel source) {
            return new BPMachineDevice(source);
        }

        @Override
        public BPMachineDevice[] newArray(int size) {
            return new BPMachineDevice[size];
        }
    };
}
