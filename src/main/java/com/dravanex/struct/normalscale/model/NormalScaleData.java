/*
 * Plain mutable holder for one scale reading, with a getter and setter for each field and a
 * toString that renders all of them as a JSON-shaped string. No setter checks its input, and every
 * field starts at zero, false or null, so an unset value looks the same as a real zero. dataType
 * says which kind of reading the record carries; besides weight and heart rate it holds a
 * left-side weight, two resistance values and two sets of five per-segment values (hands, trunk,
 * feet) suffixed 20 and 100, next to the fullComposeEightData flag.
 */
package com.dravanex.struct.normalscale.model;

import com.dravanex.struct.normalscale.constant.NormalScaleDataType;

/**
 * 秤实时测量数据
 */
public class NormalScaleData {
    /**
     * lb精度 0/0.2 1/0.1
     */
    private int lbPrecision;
    /**
     * Null until set; toString then prints it as the text null inside quotes, as in "dataType":
     * "null".
     */
    private NormalScaleDataType dataType;
    /**
     * 测量时间
     */
    private long measureTime;
    /**
     * 体重
     */
    private double weight;
    /**
     * Whole-number heart rate; it stays 0 when a reading carries none, since there is no separate
     * unset marker.
     */
    private int heartRate;

    // 多人结构
    /**
     * 左边的体重 8电极有
     */
    private double leftWeight;

    // 多段阻抗结构
    private boolean fullComposeEightData;
    /**
     * 频率50 阻抗
     */
    private double resistance50;
    /**
     * 频率500 阻抗
     */
    private double resistance500;
    /**
     * Set ending in 20: left hand, right hand, trunk, left foot and right foot; the set ending in
     * 100 below repeats the same five segments in the same order.
     */
    private double leftHand20;
    private double rightHand20;
    private double trunk20;
    private double leftFoot20;
    private double rightFoot20;
    private double leftHand100;
    private double rightHand100;
    private double trunk100;
    private double leftFoot100;
    private double rightFoot100;

    /**
     * Built by plain string concatenation, with values inserted as Java prints them, e.g. a weight
     * of 65.5 appears as "weight":65.5 and a heart rate left at 0 appears as "heartRate":0.
     */
    @Override
    public String toString() {
        return "{\"NormalScaleData\": {" +
                "\"lbPrecision\":" + lbPrecision +
                ", \"dataType\": \"" + dataType + '\"' +
                ", \"measureTime\":" + measureTime +
                ", \"weight\":" + weight +
                ", \"heartRate\":" + heartRate +
                ", \"leftWeight\":" + leftWeight +
                ", \"fullComposeEightData\":" + fullComposeEightData +
                ", \"resistance50\":" + resistance50 +
                ", \"resistance500\":" + resistance500 +
                ", \"leftHand20\":" + leftHand20 +
                ", \"rightHand20\":" + rightHand20 +
                ", \"trunk20\":" + trunk20 +
                ", \"leftFoot20\":" + leftFoot20 +
                ", \"rightFoot20\":" + rightFoot20 +
                ", \"leftHand100\":" + leftHand100 +
                ", \"rightHand100\":" + rightHand100 +
                ", \"trunk100\":" + trunk100 +
                ", \"leftFoot100\":" + leftFoot100 +
                ", \"rightFoot100\":" + rightFoot100 +
                "}}";
    }


    public int getLbPrecision() {
        return lbPrecision;
    }

    /**
     * Stores the raw flag with no range check; NormalScaleInfo.getLbPrecision yields the same 0 or
     * 1 value from bit 1 of scaleDivision2.
     */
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

    public boolean isFullComposeEightData() {
        return fullComposeEightData;
    }

    public void setFullComposeEightData(boolean fullComposeEightData) {
        this.fullComposeEightData = fullComposeEightData;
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

    public double getLeftHand20() {
        return leftHand20;
    }

    public void setLeftHand20(double leftHand20) {
        this.leftHand20 = leftHand20;
    }

    public double getRightHand20() {
        return rightHand20;
    }

    public void setRightHand20(double rightHand20) {
        this.rightHand20 = rightHand20;
    }

    public double getTrunk20() {
        return trunk20;
    }

    public void setTrunk20(double trunk20) {
        this.trunk20 = trunk20;
    }

    public double getLeftFoot20() {
        return leftFoot20;
    }

    public void setLeftFoot20(double leftFoot20) {
        this.leftFoot20 = leftFoot20;
    }

    public double getRightFoot20() {
        return rightFoot20;
    }

    public void setRightFoot20(double rightFoot20) {
        this.rightFoot20 = rightFoot20;
    }

    public double getLeftHand100() {
        return leftHand100;
    }

    public void setLeftHand100(double leftHand100) {
        this.leftHand100 = leftHand100;
    }

    public double getRightHand100() {
        return rightHand100;
    }

    public void setRightHand100(double rightHand100) {
        this.rightHand100 = rightHand100;
    }

    public double getTrunk100() {
        return trunk100;
    }

    public void setTrunk100(double trunk100) {
        this.trunk100 = trunk100;
    }

    public double getLeftFoot100() {
        return leftFoot100;
    }

    public void setLeftFoot100(double leftFoot100) {
        this.leftFoot100 = leftFoot100;
    }

    public double getRightFoot100() {
        return rightFoot100;
    }

    public void setRightFoot100(double rightFoot100) {
        this.rightFoot100 = rightFoot100;
    }
}
