/*
 * Mutable holder for one kitchen scale reading, the type KitchenScaleDataListener.onGetMeasureData
 * receives. It keeps weight, unit and measure time along with steady, peel, negative and overload
 * flags, filled through plain setters. toString renders every field as a JSON-shaped string.
 */
package com.dravanex.struct.kitchenscale.model;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.constant.WeightUnit;

/**
 * @Description 厨房秤体重数据
 */
public class KitchenScaleData {
    /**
     * 稳定状态标识，默认不稳定
     */
    private boolean isSteady;

    /**
     * 测量时间
     */
    private long measureTime;

    /**
     * 体重
     */
    private double weight;

    /**
     * 是否去皮
     */
    private boolean isPeel;

    /**
     * 单位
     */
    private WeightUnit unit;

    /**
     * 是否为负数
     */
    private boolean isNegative;

    /**
     * 是否已经过载
     */
    private boolean isOverload;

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

    /**
     * Stored as given, with no range check; negativity is recorded separately through setNegative.
     */
    public void setWeight(double weight) {
        this.weight = weight;
    }

    public boolean isPeel() {
        return isPeel;
    }

    public void setPeel(boolean peel) {
        isPeel = peel;
    }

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

    @NonNull
    @Override
    public String toString() {
        // Builds the text by concatenation: unit is quoted and prints as null when unset, other
        // fields are bare literals, and no characters are escaped.
        return "{" +
                "\"KitchenScaleData\": {" +
                "\"isSteady\":" + isSteady +
                ", \"measureTime\":" + measureTime +
                ", \"weight\":" + weight +
                ", \"isPeel\":" + isPeel +
                ", \"unit\": \"" + unit + '"' +
                ", \"isNegative\":" + isNegative +
                ", \"isOverload\":" + isOverload +
                '}' +
                '}';
    }
}
