package com.dravanex.struct.normalscale.model;

import android.os.Parcel;
import android.os.Parcelable;

import qnod.StringBuilderUtils;

public class NormalScaleInfo implements Parcelable {
    public int deviceType;
    public int scaleVer;
    public int bleVer;
    public int scaleDivision;
    public int scaleDivision2;
    public int scaleDivision3;
    public int hardwareVersion;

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

    public NormalScaleInfo() {
    }

    public NormalScaleInfo(Parcel in) {

        this.deviceType = in.readInt();
        this.scaleVer = in.readInt();
        this.bleVer = in.readInt();
        this.scaleDivision = in.readInt();
        this.scaleDivision2 = in.readInt();
        this.scaleDivision3 = in.readInt();
        this.hardwareVersion = in.readInt();
    }

    public static final Creator<NormalScaleInfo> CREATOR = new Creator<NormalScaleInfo>() {
        @Override
        public NormalScaleInfo createFromParcel(Parcel source) {
            return new NormalScaleInfo(source);
        }

        @Override
        public NormalScaleInfo[] newArray(int size) {
            return new NormalScaleInfo[size];
        }
    };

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
        dest.writeInt(this.scaleDivision2);
        dest.writeInt(this.scaleDivision3);
        dest.writeInt(this.hardwareVersion);
    }

    public void readFromParcel(Parcel source) {
        this.deviceType = source.readInt();
        this.scaleVer = source.readInt();
        this.bleVer = source.readInt();
        this.scaleDivision = source.readInt();
        this.scaleDivision2 = source.readInt();
        this.scaleDivision3 = source.readInt();
        this.hardwareVersion = source.readInt();
    }

    /** Whether this is a basic scale (scale_division3 bit1 == 0). */
    public final boolean isBasicScale() {
        return ((scaleDivision3 >> 1) & 1) == 0;
    }

    public double getWeightRatio() {
        double ratio = 0.1;
        if ((scaleDivision & 1) == 0) {
            ratio = 0.1;
        } else {
            ratio = 0.01;
        }
        return ratio;
    }

    public double getEightResistanceRatio() {
        return 0.1;
    }

    public boolean isSupportKg() {
        if (isBasicScale()) return true;
        return ((scaleDivision3 >> 2) & 1) == 1;
    }

    public boolean isSupportLb() {
        if (isBasicScale()) return true;
        return ((scaleDivision3 >> 3) & 1) == 1;
    }

    public boolean isSupportJin() {
        if (isBasicScale()) {
            return ((scaleDivision >> 1) & 1) == 1 || ((scaleDivision >> 2) & 1) == 1;
        }
        return ((scaleDivision3 >> 4) & 1) == 1;
    }

    public boolean isSupportStLb() {
        if (isBasicScale()) return ((scaleDivision >> 2) & 1) == 1;
        return ((scaleDivision3 >> 5) & 1) == 1;
    }

    public boolean isSupportSt() {
        if (isBasicScale()) {
            return ((scaleDivision >> 1) & 1) == 1 && ((scaleDivision >> 2) & 1) == 1;
        }
        return ((scaleDivision3 >> 6) & 1) == 1;
    }

    public boolean isSupportCharge() {
        return (deviceType == 0x20) || (deviceType == 0xff && ((scaleDivision >> 4) & 1) == 1);
    }

    /** Heart rate support - scale_division bit5. */
    public boolean isSupportHeart() {
        return ((scaleDivision >> 5) & 1) == 1;
    }

    public Double getLbWeightRatio() {
        int precision = getLbPrecision();
        if (precision == 1) {
            return 0.1;
        }
        return 0.2;
    }

    /** Bit 1 of scale_division2. */
    public int getLbPrecision() {
        return (scaleDivision2 >> 1) & 1;
    }

    /** Bit 3 of scale_division2. */
    public boolean needSendFatRateToScaleWhenMeasureEnd() {
        return ((scaleDivision2 >> 3) & 1) == 1;
    }

    @Override
    public String toString() {
        return StringBuilderUtils.newBuilder("{\"NormalScaleInfo\": {\"deviceType\":").append(deviceType)
                .append(", \"scaleVer\":").append(scaleVer)
                .append(", \"bleVer\":").append(bleVer)
                .append(", \"scaleDivision\":").append(scaleDivision)
                .append(", \"scaleDivision2\":").append(scaleDivision2)
                .append(", \"scaleDivision3\":").append(scaleDivision3)
                .append(", \"hardwareVersion\":").append(hardwareVersion)
                .append("}}").toString();
    }
}
