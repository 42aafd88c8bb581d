/*
 * Holds a scale's capability and format flags and turns them into answers: the scale factor for
 * raw weights, lb precision, and which display units and features the scale supports. Most answers
 * read single bits of scaleDivision, scaleDivision2 or scaleDivision3; the unit checks first read
 * bit 1 of scaleDivision3 and, when it is 0, fall back to older rules built on scaleDivision. It
 * is Parcelable, with write, read and the Parcel constructor all using the same seven-int order,
 * and it is nested inside NormalScaleDevice's parcel.
 */
package com.dravanex.struct.normalscale.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NormalScaleInfo implements Parcelable {
    private int deviceType;
    private int scaleVer;
    private int bleVer;
    private int scaleDivision;
    /**
     * bit1 lb精度
     * bit3 是否需要在测量结束 发送体脂率
     */
    private int scaleDivision2;
    /**
     * bit1 为0时只按scaleDivision判断单位
     * bit2 是否支持kg
     * bit3 是否支持lb
     * bit4 是否支持斤
     * bit5 是否支持st:lb
     * bit6 是否支持st
     */
    private int scaleDivision3;
    /**
     * 硬件版本 0~255
     */
    private int hardwareVersion;

    /**
     * 获取真实体重的比例
     *
     * @return weightRatio
     */
    public double getWeightRatio() {
        // Bit 0 of scaleDivision picks the factor: 0 gives 0.1, so a raw 655 means 65.5, while 1
        // gives 0.01, so a raw 6550 means 65.5.
        return (scaleDivision & 0x01) == 0 ? 0.1 : 0.01;
    }

    /**
     * 获取真实阻抗值的比例
     *
     * @return resistanceRatio
     */
    public double getEightResistanceRatio() {
        // Fixed at 0.1 whatever the flags, e.g. a raw 5003 becomes 500.3.
        return 0.1;
    }

    // 判断当前的标志位使用老版本格式还是新版
    private boolean isOldUnitStandardEffect() {
        // For example, scaleDivision3 of 5 (binary 101) has bit 1 clear, so the old rules apply
        // even though bit 2 is set.
        return (scaleDivision3 >> 1 & 0x01) == 0;
    }

    /**
     * 是否支持kg
     */
    public boolean isSupportKg() {
        // Under the old rules kg, and lb below, are always reported as supported; otherwise bit 2
        // decides kg and bit 3 decides lb.
        if (isOldUnitStandardEffect()) {
            return true;
        }
        return (scaleDivision3 >> 2 & 0x01) == 1;
    }

    /**
     * 是否支持lb
     */
    public boolean isSupportLb() {
        if (isOldUnitStandardEffect()) {
            return true;
        }

        return (scaleDivision3 >> 3 & 0x01) == 1;
    }

    /**
     * 是否支持斤
     */
    public boolean isSupportJin() {
        if (isOldUnitStandardEffect()) {
            // Old rule: jin when bit 1 or bit 2 of scaleDivision is set, e.g. 2 or 4 gives true,
            // while 1 gives false.
            return ((scaleDivision >> 1) & 0x01) == 1 || ((scaleDivision >> 2) & 0x01) == 1;
        }
        return (scaleDivision3 >> 4 & 0x01) == 1;
    }

    /**
     * 是否支持st:lb
     */
    public boolean isSupportStLb() {
        if (isOldUnitStandardEffect()) {
            // Old rule: st:lb follows bit 2 alone, so scaleDivision 4 or 6 gives true.
            return ((scaleDivision >> 2) & 0x01) == 1;
        }
        return (scaleDivision3 >> 5 & 0x01) == 1;
    }

    /**
     * 是否支持st
     */
    public boolean isSupportSt() {
        if (isOldUnitStandardEffect()) {
            // Old rule: st needs both bits 1 and 2, e.g. 6 (binary 110) gives true but 2 or 4
            // alone gives false; 6 also reports jin and st:lb.
            return ((scaleDivision >> 1) & 0x01) == 1 && ((scaleDivision >> 2) & 0x01) == 1;
        }
        return (scaleDivision3 >> 6 & 0x01) == 1;
    }

    /**
     * 是否支持充电state功能
     */
    public boolean isSupportCharge() {
        // True for deviceType 32 outright, or for deviceType 255 with bit 4 of scaleDivision set
        // (e.g. 16); any other deviceType returns false whatever the bits.
        return deviceType == 32 || (deviceType == 255 && ((scaleDivision >> 4) & 0x01) == 1);
    }

    /**
     * 是否支持测试心率
     */
    public boolean isSupportHeart() {
        return ((scaleDivision >> 5) & 0x01) == 1;
    }

    /**
     * Boxed Double; lb precision 1 gives 0.1 per step, and anything else, 0 included, gives 0.2.
     */
    public Double getLbWeightRatio() {
        return getLbPrecision() == 1 ? 0.1 : 0.2;
    }

    /**
     * 获取lb精度
     */
    public int getLbPrecision() {
        // >> binds before &, so this yields bit 1 of scaleDivision2 as 0 or 1, e.g. 2 gives 1 and
        // 5 gives 0.
        return scaleDivision2 >> 1 & 0x01;
    }

    /**
     * 是否需要在测量结束时将脂肪率发送到秤
     *
     * @return true的时候需要发送
     */
    public boolean needSendFatRateToScaleWhenMeasureEnd() {
        // Bit 3 of scaleDivision2, e.g. a value of 8 or 10 gives true and 7 gives false.
        return ((scaleDivision2) >> 3 & 0x01) == 1;
    }

    @Override
    public String toString() {
        return "{\"NormalScaleInfo\": {" +
                "\"deviceType\":" + deviceType +
                ", \"scaleVer\":" + scaleVer +
                ", \"bleVer\":" + bleVer +
                ", \"scaleDivision\":" + scaleDivision +
                ", \"scaleDivision2\":" + scaleDivision2 +
                ", \"scaleDivision3\":" + scaleDivision3 +
                ", \"hardwareVersion\":" + hardwareVersion +
                "}}";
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

    public NormalScaleInfo() {
    }

    /**
     * Reads the seven ints in writeToParcel's order; changing one order without the other shifts
     * every later field.
     */
    protected NormalScaleInfo(Parcel in) {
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
}
