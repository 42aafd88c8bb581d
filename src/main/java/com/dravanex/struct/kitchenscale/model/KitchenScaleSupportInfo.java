/*
 * Decodes the capability bits a kitchen scale reports into queries for unit ratio, standby-time
 * message support, peel, micro measure mode, battery level, maximum range flag and supported
 * units. Raw values are stored through setters, with expandFunction kept as a signed byte, and
 * each getter masks out only the bits it needs. An optional unitsIndex overrides the computed unit
 * ratio. The class is Parcelable, so writeToParcel, readFromParcel and the Parcel constructor must
 * keep the same field order.
 */
package com.dravanex.struct.kitchenscale.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.constant.WeightUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 厨房秤支持的功能
 */
public class KitchenScaleSupportInfo implements Parcelable {
    /**
     * 厨房秤版本
     */
    private int scaleVer;

    /**
     * 蓝牙版本
     */
    private int bleVer;

    /**
     * 蓝牙类型
     */
    private int bleType;

    /**
     * 秤的字段1
     * bit4   当前显示的分度值
     * bit5~6 电池
     * bit7   称重范围
     */
    private int scaleDivision;

    /**
     * 字段2（从bit0开始）
     * bit0    0：不支持旧消息设置待机时间 1：支持旧消息设置待机时间
     * bit2    0：不支持消息去皮 1：支持消息去皮
     * bit3    0：不支持消息设置待机时间 1：支持消息设置待机时间
     * bit4    0：不支持微量测量模式 1：支持微量测量模式
     * bit5    0：无单位比配置 1：有单位比配置
     * bit6    0：单位比小 1：单位比大
     */
    private byte expandFunction;

    /**
     * 秤初始化单位信息
     */
    private int unit;

    /**
     * 支持单位信息
     */
    private int supportUnits;

    /**
     * 秤设定的超时时长
     */
    private int scaleOverTime;

    /**
     * 秤的字段3，bit0~1 决定最大量程
     */
    private int scaleDivision1;

    /**
     * 强制指定的单位比
     */
    private Integer unitsIndex;

    /**
     * 获取当前单位比
     *
     * @return 0 ~ 2，数值越大单位比越大
     */
    public int getCurUnitRatio() {
        // Starts from bit 4 of scaleDivision (1 if set, else 0) and adds one when unit is 8 or 16;
        // for example, scaleDivision 0x10 with unit 8 gives 2.
        int ratio = ((scaleDivision >> 4) & 0x01) == 1 ? 1 : 0;
        switch (unit) {
            case 8:
            case 16:
                ratio++;
                break;
            default:
                break;
        }

        // When bit 5 of expandFunction is set, it replaces the result above: bit 6 picks big or
        // small, and unit 8 or 16 shifts the pair up. So expandFunction 0x60 gives 2 with unit 16
        // and 1 with any other unit.
        if (((expandFunction >> 5) & 0x01) == 1) {
            boolean ratioBig = ((expandFunction >> 6) & 0x01) == 1;
            switch (unit) {
                case 8:
                case 16:
                    ratio = ratioBig ? 2 : 1;
                    break;
                default:
                    ratio = ratioBig ? 1 : 0;
                    break;
            }
        }

        // A forced unitsIndex of 0, 1 or 2 overrides both earlier results; null or any other value
        // leaves the computed ratio unchanged.
        if (null != unitsIndex) {
            if (unitsIndex == 0) {
                ratio = 0;
            } else if (unitsIndex == 1) {
                ratio = 1;
            } else if (unitsIndex == 2) {
                ratio = 2;
            }
        }
        return ratio;
    }

    /**
     * 是否支持旧的消息设置待机时间
     *
     * @return true : 支持旧的设置厨房称待机时间消息
     * false : 不支持旧的设置厨房称待机时间消息
     */
    public boolean isSupportSetStandbyTimeOld() {
        // Reads bit 0. Although expandFunction is a byte that turns negative when bit 7 is set,
        // sign extension only fills bits above 7, so the masks here and in the other bit checks
        // still read the intended bit.
        return (expandFunction & 0x01) == 1;
    }

    /**
     * 是否支持去皮
     *
     * @return true : 支持厨房秤去皮
     * false : 不支持厨房秤去皮
     */
    public boolean isSupportPeel() {
        return ((expandFunction >> 2) & 0x01) == 1;
    }

    /**
     * 是否支持新的消息设置待机时间
     *
     * @return true : 支持新的设置厨房称待机时间消息
     * false : 不支持新的设置厨房称待机时间消息
     */
    public boolean isSupportSetStandbyTimeNew() {
        return ((expandFunction >> 3) & 0x01) == 1;
    }

    /**
     * 是否支持微量测量模式
     * expandFunction:bit4  0：不支持微量测量模式 1：支持微量测量模式
     *
     * @return true : 支持微量测量模式
     * false : 不支持微量测量模式
     */
    public boolean isSupportMicroMeasureMode() {
        return ((expandFunction >> 4) & 0x01) == 1;
    }

    /**
     * 获取电池段位
     *
     * @return 0 ~ 3
     */
    public int getBatteryNumber() {
        // Bits 5 and 6 of scaleDivision give a level from 0 to 3; for example, 0x60 yields 3.
        return (scaleDivision >> 5) & 0x03;
    }

    /**
     * 获取称最大量程标识
     *
     * @return 3、5、9 或 10
     */
    public int getMaxWeight() {
        // Bit 7 of scaleDivision chooses between 3 and 5. Bit 0 of scaleDivision1 then forces 9,
        // and only when bit 0 is clear does bit 1 force 10, so scaleDivision1 0x03 yields 9.
        int maxWeight = ((scaleDivision >> 7) & 0x01) == 0 ? 3 : 5;
        if ((scaleDivision1 & 0x01) == 1) {
            maxWeight = 9;
        } else if (((scaleDivision1 >> 1) & 0x01) == 1) {
            maxWeight = 10;
        }
        return maxWeight;
    }

    /**
     * 获取支持的单位列表
     *
     * @return 支持的单位列表
     */
    @NonNull
    public List<WeightUnit> getSupportUnitList() {
        // A supportUnits of 0 means no list was configured, and all five units are returned.
        // Otherwise only the low eight bits are read, with bits 0 to 4 added in list order, so
        // 0x11 gives UNIT_G and UNIT_LB_OZ. A nonzero value with none of bits 0 to 4 set returns
        // an empty list.
        List<WeightUnit> weightUnitList = new ArrayList<>();
        if (supportUnits == 0) {
            //未配置支持单位，返回所有单位
            weightUnitList.add(WeightUnit.UNIT_G);
            weightUnitList.add(WeightUnit.UNIT_ML);
            weightUnitList.add(WeightUnit.UNIT_ML_MILK);
            weightUnitList.add(WeightUnit.UNIT_FL_OZ);
            weightUnitList.add(WeightUnit.UNIT_LB_OZ);
        } else {
            int units = 0xff & supportUnits;
            if ((units & 0x01) == 1) {
                weightUnitList.add(WeightUnit.UNIT_G);
            }
            if (((units >> 1) & 0x01) == 1) {
                weightUnitList.add(WeightUnit.UNIT_ML);
            }
            if (((units >> 2) & 0x01) == 1) {
                weightUnitList.add(WeightUnit.UNIT_ML_MILK);
            }
            if (((units >> 3) & 0x01) == 1) {
                weightUnitList.add(WeightUnit.UNIT_FL_OZ);
            }
            if (((units >> 4) & 0x01) == 1) {
                weightUnitList.add(WeightUnit.UNIT_LB_OZ);
            }
        }
        return weightUnitList;
    }

    @NonNull
    @Override
    public String toString() {
        // Leaves out scaleDivision1 and unitsIndex; expandFunction prints as a signed decimal, so
        // a byte with bit 7 set shows as negative.
        return "{" +
                "\"KitchenScaleSupportInfo\": {" +
                "\"scaleVer\":" + scaleVer +
                ", \"bleVer\":" + bleVer +
                ", \"bleType\":" + bleType +
                ", \"scaleDivision\":" + scaleDivision +
                ", \"expandFunction\":" + expandFunction +
                ", \"unit\":" + unit +
                ", \"supportUnits\":" + supportUnits +
                ", \"scaleOverTime\":" + scaleOverTime +
                '}' +
                '}';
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

    public int getBleType() {
        return bleType;
    }

    public void setBleType(int bleType) {
        this.bleType = bleType;
    }

    public int getScaleDivision() {
        return scaleDivision;
    }

    public void setScaleDivision(int scaleDivision) {
        this.scaleDivision = scaleDivision;
    }

    public byte getExpandFunction() {
        return expandFunction;
    }

    public void setExpandFunction(byte expandFunction) {
        this.expandFunction = expandFunction;
    }

    public int getSupportUnits() {
        return supportUnits;
    }

    public void setSupportUnits(int supportUnits) {
        this.supportUnits = supportUnits;
    }

    public int getScaleOverTime() {
        return scaleOverTime;
    }

    public void setScaleOverTime(int scaleOverTime) {
        this.scaleOverTime = scaleOverTime;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getScaleDivision1() {
        return scaleDivision1;
    }

    public void setScaleDivision1(int scaleDivision1) {
        this.scaleDivision1 = scaleDivision1;
    }

    public Integer getUnitsIndex() {
        return unitsIndex;
    }

    public void setUnitsIndex(Integer unitsIndex) {
        this.unitsIndex = unitsIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel format; readFromParcel and the Parcel constructor read
        // the same sequence.
        dest.writeInt(this.scaleVer);
        dest.writeInt(this.bleVer);
        dest.writeInt(this.bleType);
        dest.writeInt(this.scaleDivision);
        dest.writeByte(this.expandFunction);
        dest.writeInt(this.unit);
        dest.writeInt(this.supportUnits);
        dest.writeInt(this.scaleOverTime);
        dest.writeInt(this.scaleDivision1);
        // writeValue keeps the null case for unitsIndex, which readValue restores as null, so an
        // unset override survives the round trip.
        dest.writeValue(this.unitsIndex);
    }

    /**
     * Refills this instance in place; it repeats the Parcel constructor's reads and must change
     * together with it.
     */
    public void readFromParcel(Parcel source) {
        this.scaleVer = source.readInt();
        this.bleVer = source.readInt();
        this.bleType = source.readInt();
        this.scaleDivision = source.readInt();
        this.expandFunction = source.readByte();
        this.unit = source.readInt();
        this.supportUnits = source.readInt();
        this.scaleOverTime = source.readInt();
        this.scaleDivision1 = source.readInt();
        this.unitsIndex = (Integer) source.readValue(Integer.class.getClassLoader());
    }

    /**
     * Leaves every numeric field at 0 and unitsIndex null, which getSupportUnitList treats as all
     * units and getCurUnitRatio as ratio 0.
     */
    public KitchenScaleSupportInfo() {
    }

    protected KitchenScaleSupportInfo(Parcel in) {
        this.scaleVer = in.readInt();
        this.bleVer = in.readInt();
        this.bleType = in.readInt();
        this.scaleDivision = in.readInt();
        this.expandFunction = in.readByte();
        this.unit = in.readInt();
        this.supportUnits = in.readInt();
        this.scaleOverTime = in.readInt();
        this.scaleDivision1 = in.readInt();
        this.unitsIndex = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Creator required by the Parcelable contract; createFromParcel delegates to the protected
     * Parcel constructor.
     */
    public static final Creator<KitchenScaleSupportInfo> CREATOR = new Creator<KitchenScaleSupportInfo>() {
        @Override
        public KitchenScaleSupportInfo createFromParcel(Parcel source) {
            return new KitchenScaleSupportInfo(source);
        }

        @Override
        public KitchenScaleSupportInfo[] newArray(int size) {
            return new KitchenScaleSupportInfo[size];
        }
    };
}
