/*
 * Holds a person's gender, age and height; checkValid accepts only a non-null gender with age and
 * height above zero, so age 30 with height 0 fails.
 */
package com.dravanex.struct.blecenter.base;

import com.dravanex.struct.blecenter.constant.Gender;

/**
 * 用户的基础信息：性别、年龄、身高
 */
public abstract class BleCenterUser {

    protected Gender gender;

    protected int age;

    /**
     * 身高，单位 cm
     */
    protected double height;

    /**
     * 用户信息是否有效
     */
    public boolean checkValid() {
        return null != gender && age > 0 && height > 0;
    }

    public boolean isMan() {
        // A null gender counts as not male.
        return gender == Gender.MALE;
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
}
