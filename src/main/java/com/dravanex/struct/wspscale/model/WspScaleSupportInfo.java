/*
 * Holds a scale's capability flags and carries them across Android Parcels. It keeps three raw
 * ints: a unit bitmask read bit by bit by the unit queries, and two feature bitfields read by the
 * feature queries, some of which test both fields. Beside them sit four plain boolean flags.
 * writeToParcel, readFromParcel and the Parcel constructor all use one field order (int, four
 * bytes, int, int), so a change to one must be made in all three.
 */
package com.dravanex.struct.wspscale.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WspScaleSupportInfo implements Parcelable {
    /**
     * 默认支持kg,lb,st:lb,jin单位
     */
    private int supportUnit = 15;

    private boolean isSupportReset;

    /**
     * 是否支持断网秤切换到连网秤 (true：支持断网秤切换到网络秤,  false：不支持断网秤切换到网络秤) | 是否支持连网秤切换到断网秤 (true：支持连网秤切换到断网秤,  false：不支持连网秤切换到断网秤)
     */
    private boolean isSupportDisSwitch;

    private boolean isSupportWeightShowControl;

    private boolean isSupportHRCtrl;

    /**
     * Feature bitfield. Bit 0 feeds router-mode switching, bit 2 fat-measure control and bit 3 BLE
     * transfer; bit 1 is not read in this class.
     */
    private int value;

    /**
     * Second feature bitfield. Bit 0 is hold-baby mode, bit 1 weight goal, bit 2 router mode and
     * bit 4 fat-measure control; bit 3 is not read here.
     */
    private int supportInfo1;

    /**
     * 是否支持 公斤
     */
    public boolean isSupportKg() {
        // Masks bit 0 only, so a mask of 14 (1110) gives false here while lb, st:lb and jin give
        // true.
        return ((this.supportUnit & 0x01) == 1);
    }

    /**
     * 是否支持 磅
     */
    public boolean isSupportLb() {
        // Shifting before masking isolates a single bit, so other bits have no effect. For example
        // 2 (0010) gives true and 1 (0001) gives false.
        return (((this.supportUnit >> 1) & 0x01) == 1);
    }

    /**
     * 是否支持 英系体系的磅
     */
    public boolean isSupportStLb() {
        return (((this.supportUnit >> 2) & 0x01) == 1);
    }

    /**
     * 是否支持 标准斤
     */
    public boolean isSupportJin() {
        return (((this.supportUnit >> 3) & 0x01) == 1);
    }

    /**
     * 是否支持 英系体系的 st
     */
    public boolean isSupportSt() {
        return (((this.supportUnit >> 4) & 0x01) == 1);
    }

    /**
     * 是否支持 切换路由模式
     */
    public boolean isSupportChangeRouterMode() {
        // Either field can enable this. With value 0 and supportInfo1 4 (bit 2 set) it still
        // returns true.
        return (((value) & 0x01) == 1) || (((supportInfo1 >> 2) & 0x01) == 1);
    }

    /**
     * 是否支持 测脂控制
     */
    public boolean isSupportMeasureFatControl() {
        // Uses the same two-source OR: value bit 2 (4) or supportInfo1 bit 4 (16).
        return (((value >> 2) & 0x01) == 1) || (((supportInfo1 >> 4) & 0x01) == 1);
    }

    /**
     * 是否支持 蓝牙数据透传功能
     */
    public boolean isSupportBleTransfer() {
        return (((value >> 3) & 0x01) == 1);
    }

    /**
     * 是否支持 抱婴称量模式
     */
    public boolean isSupportHoldBabyMode() {
        return (supportInfo1 & 0x01) == 1;
    }

    /**
     * 是否支持体重目标
     */
    public boolean isSupportSetGoal() {
        return ((supportInfo1 >> 1) & 0x01) == 1;
    }

    @Override
    public String toString() {
        // Prints the raw ints rather than the decoded flags, so the unit bits must be read by
        // hand.
        return "{\"WspScaleSupportInfo\": {" +
                "\"supportUnit\":" + supportUnit +
                ", \"isSupportReset\":" + isSupportReset +
                ", \"isSupportDisSwitch\":" + isSupportDisSwitch +
                ", \"isSupportWeightShowControl\":" + isSupportWeightShowControl +
                ", \"isSupportHRCtrl\":" + isSupportHRCtrl +
                ", \"value\":" + value +
                ", \"supportInfo1\":" + supportInfo1 +
                "}}";
    }

    public int getSupportUnit() {
        return supportUnit;
    }

    public void setSupportUnit(int supportUnit) {
        this.supportUnit = supportUnit;
    }

    public boolean isSupportReset() {
        return isSupportReset;
    }

    public void setSupportReset(boolean supportReset) {
        isSupportReset = supportReset;
    }

    public boolean isSupportDisSwitch() {
        return isSupportDisSwitch;
    }

    public void setSupportDisSwitch(boolean supportDisSwitch) {
        isSupportDisSwitch = supportDisSwitch;
    }

    public boolean isSupportWeightShowControl() {
        return isSupportWeightShowControl;
    }

    public void setSupportWeightShowControl(boolean supportWeightShowControl) {
        isSupportWeightShowControl = supportWeightShowControl;
    }

    public boolean isSupportHRCtrl() {
        return isSupportHRCtrl;
    }

    public void setSupportHRCtrl(boolean supportHRCtrl) {
        isSupportHRCtrl = supportHRCtrl;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getSupportInfo1() {
        return supportInfo1;
    }

    public void setSupportInfo1(int supportInfo1) {
        this.supportInfo1 = supportInfo1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match readFromParcel and the Parcel constructor exactly. Each
        // boolean is written as one byte, 1 or 0.
        dest.writeInt(this.supportUnit);
        dest.writeByte(this.isSupportReset ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSupportDisSwitch ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSupportWeightShowControl ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSupportHRCtrl ? (byte) 1 : (byte) 0);
        dest.writeInt(this.value);
        dest.writeInt(this.supportInfo1);
    }

    /**
     * Overwrites every field of an existing instance, reading in the same order that writeToParcel
     * writes.
     */
    public void readFromParcel(Parcel source) {
        this.supportUnit = source.readInt();
        // Any nonzero byte reads back as true.
        this.isSupportReset = source.readByte() != 0;
        this.isSupportDisSwitch = source.readByte() != 0;
        this.isSupportWeightShowControl = source.readByte() != 0;
        this.isSupportHRCtrl = source.readByte() != 0;
        this.value = source.readInt();
        this.supportInfo1 = source.readInt();
    }

    public WspScaleSupportInfo() {
    }

    /**
     * CREATOR uses this constructor. Its read order repeats readFromParcel's, so both must change
     * together.
     */
    protected WspScaleSupportInfo(Parcel in) {
        this.supportUnit = in.readInt();
        this.isSupportReset = in.readByte() != 0;
        this.isSupportDisSwitch = in.readByte() != 0;
        this.isSupportWeightShowControl = in.readByte() != 0;
        this.isSupportHRCtrl = in.readByte() != 0;
        this.value = in.readInt();
        this.supportInfo1 = in.readInt();
    }

    /**
     * Android looks up this static field to rebuild instances from a Parcel. newArray only
     * allocates an array, and every slot in it is null.
     */
    public static final Parcelable.Creator<WspScaleSupportInfo> CREATOR = new Parcelable.Creator<WspScaleSupportInfo>() {
        @Override
        public WspScaleSupportInfo createFromParcel(Parcel source) {
            return new WspScaleSupportInfo(source);
        }

        @Override
        public WspScaleSupportInfo[] newArray(int size) {
            return new WspScaleSupportInfo[size];
        }
    };
}
