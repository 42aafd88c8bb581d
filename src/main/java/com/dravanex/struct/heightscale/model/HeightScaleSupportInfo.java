/*
 * Holds a height scale's device type, versions and capability words, and decodes feature flags
 * from single bits of scaleDivision and scaleDivision2. The flag and ratio methods read those bits
 * on every call, so a setter call changes every derived answer at once. The class is Parcelable:
 * it writes six values in a fixed order, and both the Parcel constructor and readFromParcel read
 * them back in that order.
 */
package com.dravanex.struct.heightscale.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HeightScaleSupportInfo implements Parcelable {
    private int deviceType;
    private int scaleVer;
    private int bleVer;
    private int scaleDivision;
    private boolean isSupportSendQrCodeToScale;
    private int scaleDivision2;

    /**
     * Bit 0 of scaleDivision picks the factor. scaleDivision 6 (binary 110) has bit 0 clear and
     * returns 0.1, while 7 (111) returns 0.01.
     */
    public double getWeightRatio() {
        return (scaleDivision & 0x1) == 0 ? 0.1 : 0.01;
    }

    /**
     * Constant, unlike the weight ratio; no field affects it, and the same holds for
     * getEightResistanceRatio.
     */
    public double getHeightRatio() {
        return 0.1;
    }

    public double getEightResistanceRatio() {
        return 0.1;
    }

    /**
     * True when bit 1 or bit 2 is set: 2 (binary 010) and 4 (100) both return true, while 1
     * returns false. Shift binds tighter than &, so the unparenthesised form equals (scaleDivision
     * >> 2) & 1.
     */
    public boolean isSupportJin() {//支持斤或st/lb
        return ((scaleDivision >> 1) & 0x1) == 1 || (scaleDivision >> 2 & 0x1) == 1;
    }

    public boolean isSupportStLb() {
        return (scaleDivision >> 2 & 0x1) == 1;
    }

    /**
     * Needs both bit 1 and bit 2. A value of 6 returns true; a value of 4 returns true from
     * isSupportStLb but false here.
     */
    public boolean isSupportSt() {
        return ((scaleDivision >> 1) & 0x1) == 1 && (scaleDivision >> 2 & 0x1) == 1;
    }

    /**
     * deviceType 0x20 is enough on its own. deviceType 0xFF also needs bit 4 of scaleDivision, so
     * 0xFF with 16 gives true and 0xFF with 0 gives false. Any other deviceType gives false.
     */
    public boolean isSupportCharge() {
        return deviceType == 0x20 || (deviceType == 0xFF && ((scaleDivision >> 4) & 0x1) == 1);
    }

    /**
     * Bit 5, so a scaleDivision of 32 returns true.
     */
    public boolean isSupportHeart() {
        return (scaleDivision >> 5 & 0x1) == 1;
    }

    /**
     * Reads bit 2 of scaleDivision2, not of scaleDivision; a scaleDivision2 of 4 returns true.
     */
    public boolean isUseResistanceSwapEncrypt() {
        return (scaleDivision2 >> 2 & 0x1) == 1;
    }

    @Override
    public String toString() {
        return "{" +
                "\"HeightScaleSupportInfo\": {" +
                "\"deviceType\":" + deviceType +
                ", \"scaleVer\":" + scaleVer +
                ", \"bleVer\":" + bleVer +
                ", \"scaleDivision\":" + scaleDivision +
                ", \"isSupportSendQrCodeToScale\":" + isSupportSendQrCodeToScale +
                ", \"scaleDivision2\":" + scaleDivision2 +
                '}' +
                '}';
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getScaleVer() {
        return scaleVer;
    }

    public void setScaleVer(int scaleVer) {
        this.scaleVer = scaleVer;
    }

    public int getBleVer() {
        return bleVer;
    }

    public void setBleVer(int bleVer) {
        this.bleVer = bleVer;
    }

    public int getScaleDivision() {
        return scaleDivision;
    }

    public void setScaleDivision(int scaleDivision) {
        this.scaleDivision = scaleDivision;
    }

    public boolean isSupportSendQrCodeToScale() {
        return isSupportSendQrCodeToScale;
    }

    public void setSupportSendQrCodeToScale(boolean supportSendQrCodeToScale) {
        isSupportSendQrCodeToScale = supportSendQrCodeToScale;
    }

    public int getScaleDivision2() {
        return scaleDivision2;
    }

    public void setScaleDivision2(int scaleDivision2) {
        this.scaleDivision2 = scaleDivision2;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The flag is written as one byte between scaleDivision and scaleDivision2, and both readers
     * must keep this exact order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.deviceType);
        dest.writeInt(this.scaleVer);
        dest.writeInt(this.bleVer);
        dest.writeInt(this.scaleDivision);
        dest.writeByte(this.isSupportSendQrCodeToScale ? (byte) 1 : (byte) 0);
        dest.writeInt(this.scaleDivision2);
    }

    public void readFromParcel(Parcel source) {
        this.deviceType = source.readInt();
        this.scaleVer = source.readInt();
        this.bleVer = source.readInt();
        this.scaleDivision = source.readInt();
        this.isSupportSendQrCodeToScale = source.readByte() != 0;
        this.scaleDivision2 = source.readInt();
    }

    public HeightScaleSupportInfo() {
    }

    protected HeightScaleSupportInfo(Parcel in) {
        this.deviceType = in.readInt();
        this.scaleVer = in.readInt();
        this.bleVer = in.readInt();
        this.scaleDivision = in.readInt();
        this.isSupportSendQrCodeToScale = in.readByte() != 0;
        this.scaleDivision2 = in.readInt();
    }

    public static final Parcelable.Creator<HeightScaleSupportInfo> CREATOR = new Parcelable.Creator<HeightScaleSupportInfo>() {
        @Override
        public HeightScaleSupportInfo createFromParcel(Parcel source) {
            return new HeightScaleSupportInfo(source);
        }

        @Override
        public HeightScaleSupportInfo[] newArray(int size) {
            return new HeightScaleSupportInfo[size];
        }
    };
}
