/*
 * Plain mutable holder for one kitchen-scale reading: a weight with its unit, a measurement time,
 * a ratio value and four boolean state flags, exposed through getters and setters and printed by
 * toString.
 */
package com.dravanex.struct.broadcastscale.model;

import com.dravanex.struct.blecenter.constant.WeightUnit;

/**
 * ClassName:BroadcastKitchenScaleData
 * Description:广播厨房秤测量数据对象模型定义集合
 */
public class BroadcastKitchenScaleData {

    // 稳定状态标志位
    private boolean isSteady;

    // 测量时间
    private long measureTime;

    // 秤的重量
    private double weight;

    // 去皮标志位
    private boolean isPeel;

    // 秤的重量单位
    private WeightUnit unit;

    // 负重标志位
    private boolean isNegative;

    // 超重标志位
    private boolean isOverload;

    // 重量比率
    private double weightRadio;

    public boolean isSteady() {
        return isSteady;
    }

    public void setSteady(boolean steady) {
        isSteady = steady;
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

    public boolean isPeel() {
        return isPeel;
    }

    public void setPeel(boolean peel) {
        isPeel = peel;
    }

    /**
     * May be null until setUnit is called, since no default is assigned; toString then prints
     * unit=null.
     */
    public WeightUnit getUnit() {
        return unit;
    }

    public void setUnit(WeightUnit unit) {
        this.unit = unit;
    }

    public boolean isNegative() {
        return isNegative;
    }

    public void setNegative(boolean negative) {
        isNegative = negative;
    }

    public boolean isOverload() {
        return isOverload;
    }

    public void setOverload(boolean overload) {
        isOverload = overload;
    }

    /**
     * Stores the ratio as given; no method here combines it with weight or unit, so any scaling is
     * left to the caller.
     */
    public void setWeightRadio(double weightRadio) {
        this.weightRadio = weightRadio;
    }

    public double getWeightRadio() {
        return weightRadio;
    }

    /**
     * Produces Java-style key=value text rather than the JSON-shaped form the device classes
     * print, so log readers should not expect the same shape.
     */
    @Override
    public String toString() {
        return "BroadcastKitchenScaleData{" +
                "isSteady=" + isSteady +
                ", measureTime=" + measureTime +
                ", weight=" + weight +
                ", isPeel=" + isPeel +
                ", unit=" + unit +
                ", isNegative=" + isNegative +
                ", isOverload=" + isOverload +
                ", weightRadio=" + weightRadio +
                '}';
    }
}
