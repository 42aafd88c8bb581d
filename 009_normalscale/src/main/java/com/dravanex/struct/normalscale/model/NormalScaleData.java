package com.dravanex.struct.normalscale.model;

import com.dravanex.struct.normalscale.constant.NormalScaleDataType;

public class NormalScaleData {

    private int lbPrecision;
    private NormalScaleDataType dataType;
    private long measureTime;
    private double weight;
    private double leftWeight;
    private double resistance50;
    private double resistance500;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{");
        sb.append("\"NormalScaleData\": {");
        sb.append("\"lbPrecision\":").append(lbPrecision);
        sb.append(", \"dataType\": \"").append(dataType).append('\"');
        sb.append(", \"measureTime\":").append(measureTime);
        sb.append(", \"weight\":").append(weight);
        sb.append(", \"leftWeight\":").append(leftWeight);
        sb.append(", \"resistance50\":").append(resistance50);
        sb.append(", \"resistance500\":").append(resistance500);
        sb.append("}}");
        return sb.toString();
    }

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
}
