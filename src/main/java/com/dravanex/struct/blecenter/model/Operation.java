/*
 * Optional connection preferences passed to connect; either unit may stay null, and
 * FlowControl.initOperation receives the Operation and is documented to fall back to defaults when
 * it is null.
 */
package com.dravanex.struct.blecenter.model;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.constant.LengthUnit;
import com.dravanex.struct.blecenter.constant.WeightUnit;

/**
 * 连接设备时用户的意图
 */
public class Operation {

    /**
     * 期望的重量单位
     */
    private WeightUnit weightUnit;

    /**
     * 期望的长度单位
     */
    private LengthUnit lengthUnit;

    public WeightUnit getWeightUnit() {
        return weightUnit;
    }

    public void setWeightUnit(WeightUnit weightUnit) {
        this.weightUnit = weightUnit;
    }

    public LengthUnit getLengthUnit() {
        return lengthUnit;
    }

    public void setLengthUnit(LengthUnit lengthUnit) {
        this.lengthUnit = lengthUnit;
    }

    @NonNull
    @Override
    public String toString() {
        // A null unit prints as null in quotes.
        return "{\"Operation\": {" +
                "\"weightUnit\": \"" + weightUnit + '"' +
                ", \"lengthUnit\": \"" + lengthUnit + '"' +
                "}}";
    }
}
