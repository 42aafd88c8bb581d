/*
 * Plain mutable holder for one CP30A reading, pairing the measured values with the work mode and
 * the user's gender and age. Nothing is validated or derived, so each field keeps its Java default
 * (null for the enums, 0 otherwise) until a setter fills it.
 */
package com.dravanex.struct.heightscale.model;

import com.dravanex.struct.blecenter.constant.Gender;
import com.dravanex.struct.heightscale.constant.HeightWorkMode;

public class CP30AData {
    private HeightWorkMode workMode;
    /**
     * Stored exactly as given; no unit or clock conversion happens in this class.
     */
    private long measureTime;
    private Gender gender;
    private int age;
    /**
     * Height, body fat rate and weight hold whatever scale the setter receives; no ratio is
     * applied here.
     */
    private double height;
    private double bodyFatRate;
    private double weight;

    /**
     * Prints every field in declaration order in a Java-style form, not JSON; an unset enum prints
     * as the text null.
     */
    @Override
    public String toString() {
        return "CP30AData{" +
                "workMode=" + workMode +
                ", measureTime=" + measureTime +
                ", gender=" + gender +
                ", age=" + age +
                ", height=" + height +
                ", bodyFatRate=" + bodyFatRate +
                ", weight=" + weight +
                '}';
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

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getBodyFatRate() {
        return bodyFatRate;
    }

    public void setBodyFatRate(double bodyFatRate) {
        this.bodyFatRate = bodyFatRate;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }
}
