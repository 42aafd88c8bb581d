/*
 * Describes a user profile to send to a scale, adding algorithm, athlete, registration, visitor,
 * fat-grade and body-age settings to the gender, age, height, index and key fields inherited from
 * BleDeviceUser. The constructor is private, so buildVaScaleUser is the way to create one, and
 * setters adjust fields afterwards.
 */
package com.dravanex.struct.vascale.model;

import com.dravanex.struct.blecenter.base.BleDeviceUser;
import com.dravanex.struct.blecenter.constant.Gender;
import com.dravanex.struct.vascale.constant.VaAlgorithm;

public class VaScaleUser extends BleDeviceUser {

    private VaAlgorithm userAlgorithm;
    private boolean isAthlete;
    private boolean needRegister;
    private boolean isVisitor;
    private int fatGrade; //1:百分比(%)；
    private boolean changeScaleBodyAge;

    /**
     * Private so that callers go through buildVaScaleUser.
     */
    private VaScaleUser() {
    }

    /**
     * Inherited fields are assigned directly and this class's fields through setters; nothing is
     * validated, so an index outside 1 to 8 is stored as given and can be checked with
     * indexIn1To8.
     */
    public static VaScaleUser buildVaScaleUser(Gender gender, int age, double height, VaAlgorithm userAlgorithm, int userIndex, int key, boolean isAthlete, boolean needRegister, boolean isVisitor, int fatGrade, boolean changeScaleBodyAge){
        VaScaleUser vaScaleUser = new VaScaleUser();
        vaScaleUser.gender = gender;
        vaScaleUser.age = age;
        vaScaleUser.height = height;
        vaScaleUser.setUserAlgorithm(userAlgorithm);
        vaScaleUser.index = userIndex;
        vaScaleUser.key = key;
        vaScaleUser.setAthlete(isAthlete);
        vaScaleUser.setNeedRegister(needRegister);
        vaScaleUser.setVisitor(isVisitor);
        vaScaleUser.setFatGrade(fatGrade);
        vaScaleUser.setChangeScaleBodyAge(changeScaleBodyAge);

        return vaScaleUser;
    }

    /**
     * 是否是 1~8 之间
     */
    public boolean indexIn1To8() {
        // Bounds are exclusive, so 1 and 8 pass while 0 and 9 fail.
        return index > 0 && index < 9;
    }

    public boolean isPercentFatGrade() {
        // Only the value 1 counts as a percentage grade; 0 and every other value return false.
        return fatGrade == 1;
    }

    @Override
    public String toString() {
        return "{" +
                "\"VaScaleUser\": {" +
                "\"userAlgorithm\": \"" + userAlgorithm + '"' +
                ", \"index\":" + index +
                ", \"key\":" + key +
                ", \"isAthlete\":" + isAthlete +
                ", \"needRegister\":" + needRegister +
                ", \"isVisitor\":" + isVisitor +
                ", \"fatGrade\":" + fatGrade +
                '}' + '}';
    }

    public VaAlgorithm getUserAlgorithm() {
        return userAlgorithm;
    }

    public void setUserAlgorithm(VaAlgorithm userAlgorithm) {
        this.userAlgorithm = userAlgorithm;
    }

    public boolean isAthlete() {
        return isAthlete;
    }

    public void setAthlete(boolean athlete) {
        isAthlete = athlete;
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

    public int getFatGrade() {
        return fatGrade;
    }

    public void setFatGrade(int fatGrade) {
        this.fatGrade = fatGrade;
    }

    public boolean isChangeScaleBodyAge() {
        return changeScaleBodyAge;
    }

    public void setChangeScaleBodyAge(boolean changeScaleBodyAge) {
        this.changeScaleBodyAge = changeScaleBodyAge;
    }
}
