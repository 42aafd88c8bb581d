/*
 * Mutable record of one broadcast-scale reading: its data type, measurement time, weight and two
 * resistance values, set field by field and rendered by toString.
 */
package com.dravanex.struct.broadcastscale.model;

import com.dravanex.struct.broadcastscale.constant.BroadcastScaleDataType;

/**
 * ClassName:BroadcastScaleData
 * Description:广播秤测量数据对象模型定义集合
 */
public class BroadcastScaleData {

    // 测量数据类型
    private BroadcastScaleDataType dataType;

    // 测量时间
    private long measureTime;

    // 秤的体重
    private double weight;

    // 电阻(50khz电阻)
    private double resistance50;

    // 电阻(500khz电阻)
    private double resistance500;

    /**
     * Null until setDataType is called, as no default is assigned; otherwise one of
     * REAL_TIME_WEIGHT, MEASURE_END or STORAGE.
     */
    public BroadcastScaleDataType getDataType() {
        return dataType;
    }

    public void setDataType(BroadcastScaleDataType dataType) {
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

    /**
     * Emits JSON-shaped text in which dataType is quoted and the numbers are not. For example, a
     * fresh object given dataType STORAGE prints {"BroadcastScaleData": {"dataType": "STORAGE",
     * "measureTime":0, "weight":0.0, ...}}.
     */
    @Override
    public String toString() {
        return "{\"BroadcastScaleData\": {" +
                "\"dataType\": \"" + dataType + '"' +
                ", \"measureTime\":" + measureTime +
                ", \"weight\":" + weight +
                ", \"resistance50\":" + resistance50 +
                ", \"resistance500\":" + resistance500 +
                "}}";
    }
}
