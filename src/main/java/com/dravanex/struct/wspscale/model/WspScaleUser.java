/*
 * Describes one scale user. Gender, age, height, index and key come from BleDeviceUser, and this
 * class adds the algorithm choice and the athlete, pregnant, register and visitor flags. The
 * constructor is private, so outside this class instances are made only through buildWspScaleUser,
 * which sets every field through its setter.
 */
package com.dravanex.struct.wspscale.model;

import com.dravanex.struct.blecenter.base.BleDeviceUser;
import com.dravanex.struct.blecenter.constant.Gender;
import com.dravanex.struct.wspscale.constant.WspAlgorithm;

public class WspScaleUser extends BleDeviceUser {
    private WspAlgorithm userAlgorithm;

    private boolean isAthlete;

    private boolean isPregnant;

    private boolean needRegister;

    private boolean isVisitor;

    /**
     * Private, so callers go through the factory; a bare instance would leave userAlgorithm null.
     */
    private WspScaleUser() {

    }

    /**
     * 返回是否在 [1,8] 范围内
     */
    public boolean indexIn1To8() {
        // Uses the inherited index and accepts 1 through 8 inclusive. For example 0 and 9 give
        // false, while 1 and 8 give true.
        return this.index > 0 && this.index < 9;
    }

    @Override
    public String toString() {
        // Includes the inherited fields and wraps the result in an outer object named after the
        // class.
        return "{\"WspScaleUser\": {" +
                "\"gender\": \"" + gender + '"' +
                ", \"age\":" + age +
                ", \"height\":" + height +
                ", \"userAlgorithm\": \"" + userAlgorithm + '"' +
                ", \"index\":" + index +
                ", \"key\":" + key +
                ", \"isAthlete\":" + isAthlete +
                ", \"isPregnant\":" + isPregnant +
                ", \"needRegister\":" + needRegister +
                ", \"isVisitor\":" + isVisitor +
                '}' + "}";
    }

    public WspAlgorithm getUserAlgorithm() {
        return userAlgorithm;
    }

    public void setUserAlgorithm(WspAlgorithm userAlgorithm) {
        this.userAlgorithm = userAlgorithm;
    }

    public boolean isAthlete() {
        return isAthlete;
    }

    public void setAthlete(boolean athlete) {
        isAthlete = athlete;
    }

    public boolean isPregnant() {
        return isPregnant;
    }

    public void setPregnant(boolean pregnant) {
        isPregnant = pregnant;
    }

    public boolean isNeedRegister() {
        return needRegister;
    }

    public void setNeedRegister(boolean needRegister) {
        this.needRegister = needRegister;
    }

    public boolean isVisitor() {
        return isVisitor;
    }

    public void setVisitor(boolean visitor) {
        isVisitor = visitor;
    }

    /**
     * Stores each argument as given. No range check is made on userIndex, and indexIn1To8 reports
     * whether it lies in 1..8.
     */
    public static WspScaleUser buildWspScaleUser(Gender gender, int age, double height,
                                                 WspAlgorithm userAlgorithm, int userIndex, int key,
                                                 boolean isAthlete, boolean isPregnant, boolean needRegister, boolean isVisitor) {
        WspScaleUser wspScaleUser = new WspScaleUser();
        wspScaleUser.setGender(gender);
        wspScaleUser.setAge(age);
        wspScaleUser.setHeight(height);
        wspScaleUser.setUserAlgorithm(userAlgorithm);
        wspScaleUser.setIndex(userIndex);
        wspScaleUser.setKey(key);
        wspScaleUser.setAthlete(isAthlete);
        wspScaleUser.setPregnant(isPregnant);
        wspScaleUser.setNeedRegister(needRegister);
        wspScaleUser.setVisitor(isVisitor);
        return wspScaleUser;
    }
}
