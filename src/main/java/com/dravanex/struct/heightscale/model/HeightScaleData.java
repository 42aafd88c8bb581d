/*
 * Mutable holder for one height-scale data record: three enum tags (data type, user mode, work
 * mode), a measurement time and the numeric readings. No field is checked or converted, so values
 * are kept exactly as set and default to 0 or null. None of the ratios that HeightScaleSupportInfo
 * offers are applied in this class. The only logic is toString, which renders the record as a
 * JSON-shaped string.
 */
package com.dravanex.struct.heightscale.model;

import com.dravanex.struct.heightscale.constant.HeightScaleDataType;
import com.dravanex.struct.heightscale.constant.HeightUserMode;
import com.dravanex.struct.heightscale.constant.HeightWorkMode;

public class HeightScaleData {
    private HeightScaleDataType dataType;
    private HeightUserMode userMode;
    private HeightWorkMode workMode;
    private long measureTime;
    private double weight;
    private double height;
    /**
     * A whole number, unlike the other readings, so a fractional value cannot be stored here.
     */
    private int heartRate;
    /**
     * Kept as a separate field from weight; nothing here relates the two or checks that one is
     * below the other.
     */
    private double leftWeight;
    private double resistance50;
    private double resistance500;

    /**
     * Wraps the fields in an outer HeightScaleData key. The three enum fields are placed inside
     * quotes via their toString, so a null one appears as the quoted text "null". Numbers are
     * written bare, and a double always carries a decimal point, for example 65.0.
     */
    @Override
    public String toString() {
        return "{" +
                "\"HeightScaleData\": {" +
                "\"dataType\": \"" + dataType + '"' +
                ", \"userMode\": \"" + userMode + '"' +
                ", \"workMode\": \"" + workMode + '"' +
                ", \"measureTime\":" + measureTime +
                ", \"weight\":" + weight +
                ", \"height\":" + height +
                ", \"heartRate\":" + heartRate +
                ", \"leftWeight\":" + leftWeight +
                ", \"resistance50\":" + resistance50 +
                ", \"resistance500\":" + resistance500 +
                '}' +
                '}';
    }

    public HeightScaleDataType getDataType() {
        return dataType;
    }

    public void setDataType(HeightScaleDataType dataType) {
        this.dataType = dataType;
    }

    public HeightUserMode getUserMode() {
        return userMode;
    }

    public void setUserMode(HeightUserMode userMode) {
        this.userMode = userMode;
    }

    public HeightWorkMode getWorkMode() {
        return workMode;
    }

    public void setWorkMode(HeightWorkMode workMode) {
        this.workMode = workMode;
    }

    public long getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(long measureTime) {
        this.measureTime = measureTime;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public double getLeftWeight() {
        return leftWeight;
    }

    public void setLeftWeight(double leftWeight) {
        this.leftWeight = leftWeight;
    }

    public double getResistance50() {
        return resistance50;
    }

    public void setResistance50(double resistance50) {
        this.resistance50 = resistance50;
    }

    public double getResistance500() {
        return resistance500;
    }

    public void setResistance500(double resistance500) {
        this.resistance500 = resistance500;
    }
}
