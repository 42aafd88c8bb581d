/*
 * Describes a scale found in a Bluetooth LE scan. buildDevice classifies the ScanResult through
 * WspScaleCheckUtil, fills the inherited name, address, signal strength, model and type, and then
 * lets the utility decode the remaining fields into the new object. Capability queries read single
 * bits of two integer masks, scaleDivision and funDivision, plus a plain equality test on
 * bleOtaType. writeToParcel, readFromParcel and the Parcel constructor all share one fixed field
 * order, so a change to one of them has to be repeated in the other two.
 */
package com.dravanex.struct.wspscale.model;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

import com.dravanex.struct.blecenter.base.BaseDevice;
import com.dravanex.struct.blecenter.base.LibraryDeviceType;
import com.dravanex.struct.wspscale.WspScaleCheckUtil;

public class WspScaleDevice extends BaseDevice {

    private int totalUserCount;
    private int registeredUserCount;
    private int storeDataCount;
    private int firmwareVer;
    private int scaleVer;
    private int hardwareVer;
    private int bleOtaType;
    /**
     * This is a bit mask. Bits 0 to 7 are each read by one isSupport method below.
     */
    private int scaleDivision;
    /**
     * This is also a bit mask. The methods below test bits 0 to 7 and bit 9.
     */
    private int funDivision;
    /**
     * This starting value stays in place unless the setter, readFromParcel or the Parcel
     * constructor replaces it. buildDevice itself does not assign it.
     */
    private double weightRatio = 0.05;
    /**
     * May stay null. It is written with writeParcelable, so a null value round-trips as null.
     */
    private WspScaleSupportInfo wspScaleSupportInfo;

    /**
     * Being private, this constructor means instances only come from buildDevice or from the
     * Parcel constructor through CREATOR.
     */
    private WspScaleDevice() {
    }

    /**
     * BluetoothDevice.getName is permission-guarded on Android. The annotation only silences the
     * lint check, so the caller must hold the Bluetooth permission at runtime.
     */
    @SuppressLint("MissingPermission")
    public static WspScaleDevice buildDevice(ScanResult scanResult) {
        // Returns null for a null ScanResult and for any type other than the two scale types.
        // Callers must check the result before use.
        if (scanResult != null) {
            LibraryDeviceType libraryDeviceType = WspScaleCheckUtil.checkScaleType(scanResult);
            if (libraryDeviceType == LibraryDeviceType.WSP_SCALE || libraryDeviceType == LibraryDeviceType.SIMPLE_WSP_SCALE) {
                WspScaleDevice device = new WspScaleDevice();
                device.bluetoothName = scanResult.getDevice().getName();
                device.mac = scanResult.getDevice().getAddress();
                device.rssi = scanResult.getRssi();
                // The model decoding depends on which of the two scale types was detected, so the
                // type found above is passed in.
                device.internalModel = WspScaleCheckUtil.decodeInternalModel(scanResult, libraryDeviceType);
                device.libDeviceType = libraryDeviceType;
                // Runs after the base fields are assigned. Whatever it writes into device is
                // returned unchanged.
                WspScaleCheckUtil.decodeOtherInfo(scanResult, device);

                return device;
            }
        }
        return null;
    }

    public boolean isSupportBleOta() {
        // Only the exact value 1 means support. Zero, or any other number, returns false.
        return bleOtaType == 1;
    }

    public boolean isSupportCharge() {
        // Each check shifts the mask and keeps the lowest bit. For example, a scaleDivision of
        // 0x12 (binary 10010) has bits 1 and 4 set, so isSupportHeart and isSupportEight return
        // true and this method returns false.
        return ((scaleDivision >> 0) & 0x01) == 1;
    }

    public boolean isSupportHeart() {
        return ((scaleDivision >> 1) & 0x01) == 1;
    }

    public boolean isSupportIdentifyWeight() {
        return ((scaleDivision >> 2) & 0x01) == 1;
    }

    public boolean isSupportBow() {
        return ((scaleDivision >> 3) & 0x01) == 1;
    }

    public boolean isSupportEight() {
        return ((scaleDivision >> 4) & 0x01) == 1;
    }

    public boolean isSupportWeather() {
        return ((scaleDivision >> 5) & 0x01) == 1;
    }

    public boolean isSupportGraphData() {
        return ((scaleDivision >> 6) & 0x01) == 1;
    }

    public boolean isSupportScanWifi() {
        return ((scaleDivision >> 7) & 0x01) == 1;
    }

    public boolean isSupportVoiceBroadcast() {
        // funDivision is read the same way as scaleDivision. A value of 0x05 sets bits 0 and 2,
        // which turns on voice broadcast and reading device info.
        return ((funDivision >> 0) & 0x01) == 1;
    }

    public boolean isSupportHttps() {
        return ((funDivision >> 1) & 0x01) == 1;
    }

    public boolean isSupportReadDeviceInfo() {
        return ((funDivision >> 2) & 0x01) == 1;
    }

    public boolean isSupportReadSn() {
        return ((funDivision >> 3) & 0x01) == 1;
    }

    public boolean isSupportEightVisitorResistanceAdjust() {
        return ((funDivision >> 4) & 0x01) == 1;
    }

    public boolean isSupportUserPregnantMode() {
        return ((funDivision >> 5) & 0x01) == 1;
    }

    public boolean isSupportOnlyWeight() {
        return ((funDivision >> 6) & 0x01) == 1;
    }

    /**
     * 是否支持覆盖阻抗值
     */
    public boolean isSupportOverwriteResistance() {
        return ((funDivision >> 7) & 0x01) == 1;
    }

    /**
     * 是否支持八极秤使用四极算法
     */
    public boolean isSupportEightScaleUseQuadMethod() {
        // This jumps from bit 7 to bit 9. A funDivision of 0x200 (512) returns true here while
        // every lower funDivision check returns false.
        return ((funDivision >> 9) & 0x01) == 1;
    }

    public boolean isSimpleWspScale() {
        // Depends only on the inherited libDeviceType. A null type returns false.
        return libDeviceType == LibraryDeviceType.SIMPLE_WSP_SCALE;
    }

    @Override
    public String toString() {
        // Inherited fields are printed as well. The support info is printed through its own
        // toString without quotes, so null appears as a bare null.
        return "{" +
                "\"WspScaleDevice\": " +
                "{" +
                "\"totalUserCount\":" + totalUserCount +
                ", \"registeredUserCount\":" + registeredUserCount +
                ", \"storeDataCount\":" + storeDataCount +
                ", \"firmwareVer\":" + firmwareVer +
                ", \"scaleVer\":" + scaleVer +
                ", \"hardwareVer\":" + hardwareVer +
                ", \"bleOtaType\":" + bleOtaType +
                ", \"scaleDivision\":" + scaleDivision +
                ", \"funDivision\":" + funDivision +
                ", \"weightRatio\":" + weightRatio +
                ", \"wspScaleSupportInfo\":" + wspScaleSupportInfo +
                ", \"bluetoothName\": \"" + bluetoothName + '\"' +
                ", \"mac\": \"" + mac + '\"' +
                ", \"rssi\":" + rssi +
                ", \"internalModel\": \"" + internalModel + '\"' +
                ", \"libDeviceType\": \"" + libDeviceType + '\"' +
                ", \"allowInteract\":" + allowInteract +
                "}" +
                "}";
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

    public int getStoreDataCount() {
        return storeDataCount;
    }

    public void setStoreDataCount(int storeDataCount) {
        this.storeDataCount = storeDataCount;
    }

    public int getFirmwareVer() {
        return firmwareVer;
    }

    public void setFirmwareVer(int firmwareVer) {
        this.firmwareVer = firmwareVer;
    }

    public int getScaleVer() {
        return scaleVer;
    }

    public void setScaleVer(int scaleVer) {
        this.scaleVer = scaleVer;
    }

    public int getHardwareVer() {
        return hardwareVer;
    }

    public void setHardwareVer(int hardwareVer) {
        this.hardwareVer = hardwareVer;
    }

    public int getBleOtaType() {
        return bleOtaType;
    }

    public void setBleOtaType(int bleOtaType) {
        this.bleOtaType = bleOtaType;
    }

    public int getScaleDivision() {
        return scaleDivision;
    }

    public void setScaleDivision(int scaleDivision) {
        this.scaleDivision = scaleDivision;
    }

    public int getFunDivision() {
        return funDivision;
    }

    public void setFunDivision(int funDivision) {
        this.funDivision = funDivision;
    }

    public double getWeightRatio() {
        return weightRatio;
    }

    public void setWeightRatio(double weightRatio) {
        this.weightRatio = weightRatio;
    }

    public WspScaleSupportInfo getWspScaleSupportInfo() {
        return wspScaleSupportInfo;
    }

    public void setWspScaleSupportInfo(WspScaleSupportInfo wspScaleSupportInfo) {
        this.wspScaleSupportInfo = wspScaleSupportInfo;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in a fixed order that both readers consume. libDeviceType is stored as
     * its ordinal, or -1 for null, and allowInteract as a byte of 1 or 0.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.totalUserCount);
        dest.writeInt(this.registeredUserCount);
        dest.writeInt(this.storeDataCount);
        dest.writeInt(this.firmwareVer);
        dest.writeInt(this.scaleVer);
        dest.writeInt(this.hardwareVer);
        dest.writeInt(this.bleOtaType);
        dest.writeInt(this.scaleDivision);
        dest.writeInt(this.funDivision);
        dest.writeDouble(this.weightRatio);
        dest.writeParcelable(this.wspScaleSupportInfo, flags);
        dest.writeString(this.bluetoothName);
        dest.writeString(this.mac);
        dest.writeInt(this.rssi);
        dest.writeString(this.internalModel);
        // The ordinal is mapped back through values() when read. Both ends therefore need the same
        // LibraryDeviceType declaration order, or the number lands on a different constant.
        dest.writeInt(this.libDeviceType == null ? -1 : this.libDeviceType.ordinal());
        dest.writeByte(this.allowInteract ? (byte) 1 : (byte) 0);
    }

    /**
     * Overwrites every listed field of an existing instance, in the same order as writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.totalUserCount = source.readInt();
        this.registeredUserCount = source.readInt();
        this.storeDataCount = source.readInt();
        this.firmwareVer = source.readInt();
        this.scaleVer = source.readInt();
        this.hardwareVer = source.readInt();
        this.bleOtaType = source.readInt();
        this.scaleDivision = source.readInt();
        this.funDivision = source.readInt();
        this.weightRatio = source.readDouble();
        this.wspScaleSupportInfo = source.readParcelable(WspScaleSupportInfo.class.getClassLoader());
        this.bluetoothName = source.readString();
        this.mac = source.readString();
        this.rssi = source.readInt();
        this.internalModel = source.readString();
        int tmpLibDeviceType = source.readInt();
        this.libDeviceType = tmpLibDeviceType == -1 ? null : LibraryDeviceType.values()[tmpLibDeviceType];
        // Any non-zero byte reads back as true, matching the 1 that writeToParcel writes.
        this.allowInteract = source.readByte() != 0;
    }

    /**
     * Repeats the body of readFromParcel for a fresh instance. CREATOR uses this constructor, so
     * the two bodies must stay identical.
     */
    protected WspScaleDevice(Parcel in) {
        this.totalUserCount = in.readInt();
        this.registeredUserCount = in.readInt();
        this.storeDataCount = in.readInt();
        this.firmwareVer = in.readInt();
        this.scaleVer = in.readInt();
        this.hardwareVer = in.readInt();
        this.bleOtaType = in.readInt();
        this.scaleDivision = in.readInt();
        this.funDivision = in.readInt();
        this.weightRatio = in.readDouble();
        this.wspScaleSupportInfo = in.readParcelable(WspScaleSupportInfo.class.getClassLoader());
        this.bluetoothName = in.readString();
        this.mac = in.readString();
        this.rssi = in.readInt();
        this.internalModel = in.readString();
        int tmpLibDeviceType = in.readInt();
        this.libDeviceType = tmpLibDeviceType == -1 ? null : LibraryDeviceType.values()[tmpLibDeviceType];
        this.allowInteract = in.readByte() != 0;
    }

    /**
     * Lets Parcel rebuild instances. newArray returns an array whose slots are all null.
     */
    public static final Parcelable.Creator<WspScaleDevice> CREATOR = new Parcelable.Creator<WspScaleDevice>() {
        @Override
        public WspScaleDevice createFromParcel(Parcel source) {
            return new WspScaleDevice(source);
        }

        @Override
        public WspScaleDevice[] newArray(int size) {
            return new WspScaleDevice[size];
        }
    };
}
