/*
 * Holds a scale's version numbers and capability bytes and decodes single bits of scaleDivision,
 * scaleDivision2 and scaleDivision3 into weight ratios, supported units and feature flags. Bit 1
 * of scaleDivision3 picks the unit scheme: when it is 0, kg and lb are reported supported and jin,
 * st and st lb come from bits 1 and 2 of scaleDivision; when it is 1, each unit has its own bit 2
 * to 6 in scaleDivision3. The object is parcelled as nine ints in declaration order, which all
 * three parcel routines must keep.
 */
package com.dravanex.struct.vascale.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VaScaleInfo implements Parcelable {
    private int deviceType;
    private int scaleVer;
    private int bleVer;
    private int scaleDivision;

    private int bleType;
    private int scaleDivision1;
    private int scaleDivision2;
    private int scaleDivision3;

    private int hardwareVersion;

    public double getWeightRatio() {
        // Bit 0 of scaleDivision gives the weight step: scaleDivision 4 has bit 0 clear and yields
        // 0.1, scaleDivision 5 has it set and yields 0.01.
        return (scaleDivision & 0x1) == 0 ? 0.1 : 0.01;
    }

    // 当scaleDivision3第1位为0时，使用老版单位支持方案
    private boolean isOldUnitStandardEffect() {
        // Every unit query below checks this first; for example scaleDivision3 0x04 has bit 1
        // clear, so the old scheme applies even though bit 2 is set.
        return ((scaleDivision3 >> 1) & 0x01) == 0;
    }

    /**
     * 是否支持千克
     */
    public boolean isSupportKg() {
        // In the old scheme kg is reported supported whatever the other bits say; otherwise bit 2
        // of scaleDivision3 decides.
        if (isOldUnitStandardEffect()) return true;

        return ((scaleDivision3 >> 2) & 0x01) == 1;
    }

    /**
     * 是否支持磅(lb)
     */
    public boolean isSupportLb() {
        if (isOldUnitStandardEffect()) return true;

        return ((scaleDivision3 >> 3) & 0x01) == 1;
    }

    /**
     * 是否支持斤
     */
    public boolean isSupportJin() {
        if (isOldUnitStandardEffect()) { // 老版智能体重秤
            // Jin needs either bit, while st below needs both and st lb needs bit 2; scaleDivision
            // 0x02 gives jin only, 0x06 gives jin, st lb and st.
            return ((scaleDivision >> 1) & 0x01) == 1 || ((scaleDivision >> 2) & 0x01) == 1;
        } else {
            return ((scaleDivision3 >> 4) & 0x01) == 1;
        }
    }

    /**
     * 是否支持英石：磅（st lb）
     */
    public boolean isSupportStLb() {
        if (isOldUnitStandardEffect()) { // 老版智能体重秤
            return ((scaleDivision >> 2) & 0x01) == 1;
        } else {
            return ((scaleDivision3 >> 5) & 0x01) == 1;
        }
    }

    /**
     * 是否支持英石（st）
     */
    public boolean isSupportSt() {
        if (isOldUnitStandardEffect()) { // 老版智能体重秤
            return ((scaleDivision >> 1) & 0x01) == 1 && ((scaleDivision >> 2) & 0x01) == 1;
        } else {
            return ((scaleDivision3 >> 6) & 0x01) == 1;
        }
    }

    /**
     * 是否支持充电
     */
    public boolean isSupportCharge() {
        return ((scaleDivision >> 4) & 0x01) == 1;
    }

    /**
     * 是否支持心率测量
     */
    public boolean isSupportHeart() {
        return ((scaleDivision >> 5) & 0x01) == 1;
    }

    public Double getLbWeightRatio() {
        // Boxed Double built from the lb precision bit: scaleDivision2 0x02 has bit 1 set, so
        // precision is 1 and the ratio is 0.1; with bit 1 clear it is 0.2.
        return getLbPrecision() == 1 ? 0.1 : 0.2;
    }

    /**
     * 0：0.2 1：0.1
     */
    public int getLbPrecision() {
        return (scaleDivision2 >> 1) & 0x01;
    }

    public boolean isSupportMeasureFatControl() {
        // scaleDivision2 flags use bits 4, 5 and 7; bit 1 is the lb precision above.
        return ((scaleDivision2 >> 4) & 0x01) == 1;
    }

    public boolean isSupportAppIdentifyWeight() {
        return ((scaleDivision2 >> 5) & 0x01) == 1;
    }

    public boolean isSupportOverwriteResistance() {
        return ((scaleDivision2 >> 7) & 0x01) == 1;
    }

    public boolean isSupportUpdateUserInfoWithoutVisit() {
        // Bit 0 of scaleDivision3 is separate from the scheme selector in bit 1 and the unit bits
        // 2 to 6; bit 7 is read by isStorageDataHasScaleUserInfo.
        return (scaleDivision3 & 0x01) == 1;
    }

    public boolean isStorageDataHasScaleUserInfo() {
        return ((scaleDivision3 >> 7) & 0x01) == 1;
    }

    @Override
    public String toString() {
        return "{" +
                "\"VaScaleInfo\": {" +
                "\"deviceType\":" + deviceType +
                ", \"scaleVer\":" + scaleVer +
                ", \"bleVer\":" + bleVer +
                ", \"scaleDivision\":" + scaleDivision +
                ", \"bleType\":" + bleType +
                ", \"scaleDivision1\":" + scaleDivision1 +
                ", \"scaleDivision2\":" + scaleDivision2 +
                ", \"scaleDivision3\":" + scaleDivision3 +
                ", \"hardwareVersion\":" + hardwareVersion +
                '}' + '}';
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

    public int getBleType() {
        return bleType;
    }

    public void setBleType(int bleType) {
        this.bleType = bleType;
    }

    public int getScaleDivision1() {
        return scaleDivision1;
    }

    public void setScaleDivision1(int scaleDivision1) {
        this.scaleDivision1 = scaleDivision1;
    }

    public int getScaleDivision2() {
        return scaleDivision2;
    }

    public void setScaleDivision2(int scaleDivision2) {
        this.scaleDivision2 = scaleDivision2;
    }

    public int getScaleDivision3() {
        return scaleDivision3;
    }

    public void setScaleDivision3(int scaleDivision3) {
        this.scaleDivision3 = scaleDivision3;
    }

    public int getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(int hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.deviceType);
        dest.writeInt(this.scaleVer);
        dest.writeInt(this.bleVer);
        dest.writeInt(this.scaleDivision);
        dest.writeInt(this.bleType);
        dest.writeInt(this.scaleDivision1);
        dest.writeInt(this.scaleDivision2);
        dest.writeInt(this.scaleDivision3);
        dest.writeInt(this.hardwareVersion);
    }

    public void readFromParcel(Parcel source) {
        this.deviceType = source.readInt();
        this.scaleVer = source.readInt();
        this.bleVer = source.readInt();
        this.scaleDivision = source.readInt();
        this.bleType = source.readInt();
        this.scaleDivision1 = source.readInt();
        this.scaleDivision2 = source.readInt();
        this.scaleDivision3 = source.readInt();
        this.hardwareVersion = source.readInt();
    }

    /**
     * A fresh instance has every field at 0, so it reports the old unit scheme with kg and lb
     * supported, a 0.1 weight ratio and a 0.2 lb ratio.
     */
    public VaScaleInfo() {
    }

    protected VaScaleInfo(Parcel in) {
        this.deviceType = in.readInt();
        this.scaleVer = in.readInt();
        this.bleVer = in.readInt();
        this.scaleDivision = in.readInt();
        this.bleType = in.readInt();
        this.scaleDivision1 = in.readInt();
        this.scaleDivision2 = in.readInt();
        this.scaleDivision3 = in.readInt();
        this.hardwareVersion = in.readInt();
    }

    public static final Parcelable.Creator<VaScaleInfo> CREATOR = new Parcelable.Creator<VaScaleInfo>() {
        @Override
        public VaScaleInfo createFromParcel(Parcel source) {
            return new VaScaleInfo(source);
        }

        @Override
        public VaScaleInfo[] newArray(int size) {
            return new VaScaleInfo[size];
        }
    };
}
