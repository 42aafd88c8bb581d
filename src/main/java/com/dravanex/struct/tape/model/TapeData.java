/*
 * Mutable holder for one tape measure reading: its data type, length unit, time in seconds and
 * length value, with plain getters and setters and a JSON-style toString.
 */
package com.dravanex.struct.tape.model;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.constant.LengthUnit;
import com.dravanex.struct.tape.constant.TapeDataType;

/**
 * 围度尺测量数据
 */
public class TapeData {
    //数据类型
    private TapeDataType dataType;
    //长度单位
    private LengthUnit unit;
    //测量时间，秒
    private long measureTime;
    //长度
    private double value;

    public TapeDataType getDataType() {
        return dataType;
    }

    public void setDataType(TapeDataType dataType) {
        this.dataType = dataType;
    }

    public LengthUnit getUnit() {
        return unit;
    }

    public void setUnit(LengthUnit unit) {
        this.unit = unit;
    }

    public long getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(long measureTime) {
        this.measureTime = measureTime;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    @NonNull
    @Override
    public String toString() {
        // Enum fields print quoted by name, or as a quoted null when unset. Numbers print bare, so
        // a fresh object shows measureTime 0 and value 0.0.
        return "{" +
                "\"TapeData\": {" +
                "\"dataType\": \"" + dataType + '"' +
                ", \"unit\": \"" + unit + '"' +
                ", \"measureTime\":" + measureTime +
                ", \"value\":" + value +
                '}' +
                '}';
    }
}
