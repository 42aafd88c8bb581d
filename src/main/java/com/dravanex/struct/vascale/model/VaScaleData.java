/*
 * Mutable holder for one VA scale reading. It carries the reading's type, time, user index and
 * weight, the body composition values, the balance impedances and the per-segment impedances at
 * two frequencies, a second set of raw segment impedances, and the user info stored with cached
 * records. Every field is set and read through a plain getter and setter, and toString renders the
 * whole object as JSON-style text.
 */
package com.dravanex.struct.vascale.model;

import com.dravanex.struct.vascale.constant.VaScaleDataType;

/**
 * No setter checks its input. Unset numeric fields stay at 0 and the user info stays null, so a 0
 * can mean either a real zero or a value never filled in.
 */
public class VaScaleData {

    /**
     * 返回的体重数据的lb精度，0：0.2 1：0.1
     */
    private int lbPrecision;
    /**
     * 数据类型
     */
    private VaScaleDataType dataType;
    /**
     * 测量时间（秒）
     */
    private long measureTime;
    /**
     * 用户序号，1 到 8 为有效用户，0xF0 为访客
     */
    private int userIndex;
    /**
     * 该数据的重量
     */
    private double weight;
    /**
     * 心率
     */
    private int heartRate;
    /**
     * 身体质量指数
     */
    private double bmi;
    /**
     * 体脂率
     */
    private double bodyFatRate;
    /**
     * 基础代谢
     */
    private int bmr;
    /**
     * 肌肉量
     */
    private double muscle;
    /**
     * 去脂体重
     */
    private double lbm;
    /**
     * 体水分率
     */
    private double waterRate;
    /**
     * 骨量
     */
    private double bone;
    /**
     * 内脏脂肪等级
     */
    private int visFatLevel;
    /**
     * 皮下脂肪率
     */
    private double subFatRate;
    /**
     * 蛋白质率
     */
    private double proteinRate;
    /**
     * 骨骼肌率
     */
    private double skeletalMuscleRate;
    /**
     * 身体年龄
     */
    private int bodyAge;
    /**
     * 身体得分
     */
    private double bodyScore;
    /**
     * 身体类型
     */
    private int bodyShape;
    /**
     * 心脏健康指数
     */
    private double heartIndex;
    /**
     * 平衡阻抗50kHz
     */
    private int resistance50;
    /**
     * 平衡阻抗500kHz
     */
    private int resistance500;
    /**
     * 左手阻抗20kHz
     */
    private double leftHand20;
    /**
     * 右手阻抗20kHz
     */
    private double rightHand20;
    /**
     * 躯干阻抗20kHz
     */
    private double trunk20;
    /**
     * 左脚阻抗20kHz
     */
    private double leftFoot20;
    /**
     * 右脚阻抗20kHz
     */
    private double rightFoot20;
    /**
     * 左手阻抗100kHz
     */
    private double leftHand100;
    /**
     * 右手阻抗100kHz
     */
    private double rightHand100;
    /**
     * 躯干阻抗100kHz
     */
    private double trunk100;
    /**
     * 左脚阻抗100kHz
     */
    private double leftFoot100;
    /**
     * 右脚阻抗100kHz
     */
    private double rightFoot100;
    /**
     * 原始八电极阻抗
     */
    private double originLeftHand20;
    /**
     * Each origin field matches the same-named field without the prefix, e.g. originTrunk20 and
     * trunk20. They are separate fields, so setting one leaves the other unchanged.
     */
    private double originRightHand20;
    private double originTrunk20;
    private double originLeftFoot20;
    private double originRightFoot20;
    /**
     * The 100 kHz raw group uses the same segment order as the 20 kHz group: left hand, right
     * hand, trunk, left foot, right foot.
     */
    private double originLeftHand100;
    private double originRightHand100;
    private double originTrunk100;
    private double originLeftFoot100;
    private double originRightFoot100;
    /**
     * 秤端存储数据携带的用户信息
     */
    private VaScaleSimpleUserInfo scaleSimpleUserInfo;

    @Override
    public String toString() {
        // dataType prints quoted by name, or as a quoted null when unset. scaleSimpleUserInfo is
        // concatenated without quotes, so its own toString supplies the nested text, or the bare
        // word null when it is unset.
        return "{" +
                "\"VaScaleData\": " +
                "{" +
                "\"lbPrecision\":" + lbPrecision +
                ", \"dataType\": \"" + dataType + '\"' +
                ", \"measureTime\":" + measureTime +
                ", \"userIndex\":" + userIndex +
                ", \"weight\":" + weight +
                ", \"heartRate\":" + heartRate +
                ", \"bmi\":" + bmi +
                ", \"bodyFatRate\":" + bodyFatRate +
                ", \"bmr\":" + bmr +
                ", \"muscle\":" + muscle +
                ", \"lbm\":" + lbm +
                ", \"waterRate\":" + waterRate +
                ", \"bone\":" + bone +
                ", \"visFatLevel\":" + visFatLevel +
                ", \"subFatRate\":" + subFatRate +
                ", \"proteinRate\":" + proteinRate +
                ", \"skeletalMuscleRate\":" + skeletalMuscleRate +
                ", \"bodyAge\":" + bodyAge +
                ", \"bodyScore\":" + bodyScore +
                ", \"bodyShape\":" + bodyShape +
                ", \"heartIndex\":" + heartIndex +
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
                ", \"originLeftHand20\":" + originLeftHand20 +
                ", \"originRightHand20\":" + originRightHand20 +
                ", \"originTrunk20\":" + originTrunk20 +
                ", \"originLeftFoot20\":" + originLeftFoot20 +
                ", \"originRightFoot20\":" + originRightFoot20 +
                ", \"originLeftHand100\":" + originLeftHand100 +
                ", \"originRightHand100\":" + originRightHand100 +
                ", \"originTrunk100\":" + originTrunk100 +
                ", \"originLeftFoot100\":" + originLeftFoot100 +
                ", \"originRightFoot100\":" + originRightFoot100 +
                ", \"scaleSimpleUserInfo\":" + scaleSimpleUserInfo +
                "}" +
                "}";
    }


    /**
     * Returned as stored. The 0 and 1 meanings in the field comment are not enforced anywhere in
     * this class.
     */
    public int getLbPrecision() {
        return lbPrecision;
    }

    public void setLbPrecision(int lbPrecision) {
        this.lbPrecision = lbPrecision;
    }

    public VaScaleDataType getDataType() {
        return dataType;
    }

    public void setDataType(VaScaleDataType dataType) {
        this.dataType = dataType;
    }

    public long getMeasureTime() {
        return measureTime;
    }

    /**
     * Takes seconds, so a millisecond clock value must be divided by 1000 before it is passed in.
     */
    public void setMeasureTime(long measureTime) {
        this.measureTime = measureTime;
    }

    public int getUserIndex() {
        return userIndex;
    }

    /**
     * Accepts any int. The valid user and visitor values described on the field are not checked
     * here.
     */
    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }

    public double getWeight() {
        return weight;
    }

    /**
     * Stored as given, with no unit attached to the value in this class.
     */
    public void setWeight(double weight) {
        this.weight = weight;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public double getBmi() {
        return bmi;
    }

    public void setBmi(double bmi) {
        this.bmi = bmi;
    }

    /**
     * Rate fields such as this one are doubles stored as given. This class does not fix whether
     * they hold fractions or percentages.
     */
    public double getBodyFatRate() {
        return bodyFatRate;
    }

    public void setBodyFatRate(double bodyFatRate) {
        this.bodyFatRate = bodyFatRate;
    }

    public int getBmr() {
        return bmr;
    }

    /**
     * Held as an int, unlike most body values, so a fractional result must be rounded by the
     * caller before it is set. The same holds for heart rate, visceral fat level, body age and
     * body shape.
     */
    public void setBmr(int bmr) {
        this.bmr = bmr;
    }

    public double getMuscle() {
        return muscle;
    }

    public void setMuscle(double muscle) {
        this.muscle = muscle;
    }

    public double getLbm() {
        return lbm;
    }

    public void setLbm(double lbm) {
        this.lbm = lbm;
    }

    public double getWaterRate() {
        return waterRate;
    }

    public void setWaterRate(double waterRate) {
        this.waterRate = waterRate;
    }

    public double getBone() {
        return bone;
    }

    public void setBone(double bone) {
        this.bone = bone;
    }

    public int getVisFatLevel() {
        return visFatLevel;
    }

    public void setVisFatLevel(int visFatLevel) {
        this.visFatLevel = visFatLevel;
    }

    public double getSubFatRate() {
        return subFatRate;
    }

    public void setSubFatRate(double subFatRate) {
        this.subFatRate = subFatRate;
    }

    public double getProteinRate() {
        return proteinRate;
    }

    public void setProteinRate(double proteinRate) {
        this.proteinRate = proteinRate;
    }

    public double getSkeletalMuscleRate() {
        return skeletalMuscleRate;
    }

    public void setSkeletalMuscleRate(double skeletalMuscleRate) {
        this.skeletalMuscleRate = skeletalMuscleRate;
    }

    public int getBodyAge() {
        return bodyAge;
    }

    public void setBodyAge(int bodyAge) {
        this.bodyAge = bodyAge;
    }

    public double getBodyScore() {
        return bodyScore;
    }

    public void setBodyScore(double bodyScore) {
        this.bodyScore = bodyScore;
    }

    public int getBodyShape() {
        return bodyShape;
    }

    public void setBodyShape(int bodyShape) {
        this.bodyShape = bodyShape;
    }

    public double getHeartIndex() {
        return heartIndex;
    }

    public void setHeartIndex(double heartIndex) {
        this.heartIndex = heartIndex;
    }

    /**
     * The two balance impedances are ints, while the per-segment impedances below are doubles.
     */
    public int getResistance50() {
        return resistance50;
    }

    public void setResistance50(int resistance50) {
        this.resistance50 = resistance50;
    }

    public int getResistance500() {
        return resistance500;
    }

    public void setResistance500(int resistance500) {
        this.resistance500 = resistance500;
    }

    /**
     * The per-segment accessors follow the order left hand, right hand, trunk, left foot, right
     * foot, first at 20 kHz and then at 100 kHz, matching the field layout.
     */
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

    /**
     * The raw-impedance accessors follow the same order. They read and write only the origin
     * fields, never the processed ones.
     */
    public double getOriginLeftHand20() {
        return originLeftHand20;
    }

    public void setOriginLeftHand20(double originLeftHand20) {
        this.originLeftHand20 = originLeftHand20;
    }

    public double getOriginRightHand20() {
        return originRightHand20;
    }

    public void setOriginRightHand20(double originRightHand20) {
        this.originRightHand20 = originRightHand20;
    }

    public double getOriginTrunk20() {
        return originTrunk20;
    }

    public void setOriginTrunk20(double originTrunk20) {
        this.originTrunk20 = originTrunk20;
    }

    public double getOriginLeftFoot20() {
        return originLeftFoot20;
    }

    public void setOriginLeftFoot20(double originLeftFoot20) {
        this.originLeftFoot20 = originLeftFoot20;
    }

    public double getOriginRightFoot20() {
        return originRightFoot20;
    }

    public void setOriginRightFoot20(double originRightFoot20) {
        this.originRightFoot20 = originRightFoot20;
    }

    public double getOriginLeftHand100() {
        return originLeftHand100;
    }

    public void setOriginLeftHand100(double originLeftHand100) {
        this.originLeftHand100 = originLeftHand100;
    }

    public double getOriginRightHand100() {
        return originRightHand100;
    }

    public void setOriginRightHand100(double originRightHand100) {
        this.originRightHand100 = originRightHand100;
    }

    public double getOriginTrunk100() {
        return originTrunk100;
    }

    public void setOriginTrunk100(double originTrunk100) {
        this.originTrunk100 = originTrunk100;
    }

    public double getOriginLeftFoot100() {
        return originLeftFoot100;
    }

    public void setOriginLeftFoot100(double originLeftFoot100) {
        this.originLeftFoot100 = originLeftFoot100;
    }

    public double getOriginRightFoot100() {
        return originRightFoot100;
    }

    public void setOriginRightFoot100(double originRightFoot100) {
        this.originRightFoot100 = originRightFoot100;
    }

    /**
     * Returns null until setScaleSimpleUserInfo has been called with a value.
     */
    public VaScaleSimpleUserInfo getScaleSimpleUserInfo() {
        return scaleSimpleUserInfo;
    }

    /**
     * Stores the reference as given, so later changes to that object show through this data.
     */
    public void setScaleSimpleUserInfo(VaScaleSimpleUserInfo scaleSimpleUserInfo) {
        this.scaleSimpleUserInfo = scaleSimpleUserInfo;
    }
}
