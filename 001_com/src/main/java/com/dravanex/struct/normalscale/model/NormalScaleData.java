package com.dravanex.struct.normalscale.model;

import com.dravanex.struct.normalscale.constant.NormalScaleDataType;

public class NormalScaleData {
    /**
     * lb精度 0/0.2 1/0.1
     */
    public int lbPrecision;
    public NormalScaleDataType dataType;
    /**
     * 测量时间
     */
    public long measureTime;
    /**
     * 体重
     */
    public double weight;
    /**
     * 左边的体重 8电极有
     */
    public double leftWeight;
    /**
     * 频率50 阻抗
     */
    public double resistance50;
    /**
     * 频率500 阻抗
     */
    public double resistance500;

    @Override
    public String toString() {
        return "{" +
                "\"NormalScaleData\": " +
                "{\"lbPrecision\":" + lbPrecision +
                ", \"dataType\": \"" + dataType + "\"" +
                ", \"measureTime\":" + measureTime +
                ", \"weight\":" + weight +
                ", \"leftWeight\":" + leftWeight +
                ", \"resistance50\":" + resistance50 +
                ", \"resistance500\":" + resistance500 +
                "}}";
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
