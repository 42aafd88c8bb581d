package com.dravanex.struct.normalscale.model;

import com.dravanex.struct.normalscale.constant.NormalScaleDataType;

import qnod.StringBuilderUtils;

/**
 * 秤实时测量数据
 */
public class NormalScaleData {
    public int lbPrecision;
    public NormalScaleDataType dataType;
    public long measureTime;
    public double weight;
    public double leftWeight;
    public double resistance50;
    public double resistance500;

    public int getLbPrecision() {
        return lbPrecision;
    }

    public void setLbPrecision(int lbPrecision) {
        this.lbPrecision = lbPrecision;
    }

    public NormalScaleDataType getDataType() {
        return dataType;
    }

    public void setDataType(NormalScaleDataType dataType) {
        this.dataType = dataType;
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

    @Override
    public String toString() {
        return StringBuilderUtils.newBuilder("{\"NormalScaleData\": {\"lbPrecision\":").append(lbPrecision)
                .append(", \"dataType\": \"").append(dataType).append('"')
                .append(", \"measureTime\":").append(measureTime)
                .append(", \"weight\":").append(weight)
                .append(", \"leftWeight\":").append(leftWeight)
                .append(", \"resistance50\":").append(resistance50)
                .append(", \"resistance500\":").append(resistance500)
                .append("}}").toString();
    }
}
