/*
 * Holds one reading reported by the scale as a mutable bean: a weight, body-composition figures,
 * and two sets of ten per-segment values (left hand, right hand, trunk, left foot, right foot,
 * each at 20kHz and 100kHz). An optional third set of the same ten values is marked by
 * hasOriginEightRes. Callers fill it through setters in any order and read it back through
 * getters. The only logic is in two predicates and in toString. The predicates combine dataType
 * and userIndex to pick out records that belong to no registered user. toString renders every
 * field as JSON-shaped text for logging.
 */
package com.dravanex.struct.wspscale.model;

import com.dravanex.struct.wspscale.constant.WspMeasureModeType;
import com.dravanex.struct.wspscale.constant.WspScaleDataType;

/**
 * There is no explicit constructor. A new instance starts with every number at 0 or 0.0, every
 * flag false and both enum fields null, and it stays that way until the setters run.
 */
public class WspScaleData {

    /**
     * 返回的体重数据的精度
     */
    private int lbPrecision;
    /**
     * 数据类型
     */
    private WspScaleDataType dataType;
    /**
     * 测量模式
     */
    private WspMeasureModeType measureModeType;
    /**
     * 测量时间
     */
    private long measureTime;
    /**
     * 该数据的重量
     */
    private double weight;
    /**
     * 心跳
     */
    private int heartRate;
    /**
     * Only stored, printed and exposed through its accessors. Nothing in this class derives it
     * from weight or any other field.
     */
    private double leftWeight;
    /**
     * A plain flag set by the caller. The class never checks it against the composition fields, so
     * a true value does not make those fields non-zero.
     */
    private boolean fullComposeData;
    /**
     * 身体质量指数
     */
    private double bmi;
    /**
     * 脂肪
     */
    private double bodyFat;
    /**
     * 基础代谢
     */
    private int bmr;
    /**
     * 骨骼肌率
     */
    private double muscle;
    /**
     * 肌肉量
     */
    private double muscleMass;
    /**
     * 去脂体重
     */
    private double lbm;
    /**
     * 含水量
     */
    private double water;
    /**
     * 骨量
     */
    private double bone;
    /**
     * 内脏脂肪
     */
    private int visFat;
    /**
     * 皮下脂肪率
     */
    private double subFat;
    /**
     * 蛋白质
     */
    private double protein;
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
    private double resistance50;
    /**
     * 平衡阻抗500kHz
     */
    private double resistance500;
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
     * 是否有原始八极电阻
     */
    private boolean hasOriginEightRes;
    /**
     * These ten values mirror the segment fields above, one for one by name. The setters do not
     * consult hasOriginEightRes and do not change it. A reader should check that flag before
     * treating these values as filled; otherwise they are just the default 0.0.
     */
    private double originLeftHand20;
    private double originRightHand20;
    private double originTrunk20;
    private double originLeftFoot20;
    private double originRightFoot20;
    private double originLeftHand100;
    private double originRightHand100;
    private double originTrunk100;
    private double originLeftFoot100;
    private double originRightFoot100;

    /**
     * 用户序号，1 到 8 为有效用户
     */
    private int userIndex;

    /**
     * 是否是游客的测试结束数据
     */
    public boolean isVisitorMeasureEndData(){
        // The index counts as unregistered when it falls outside 1..8. For example, userIndex 0
        // (the default) or 9 with MEASURE_END gives true, and userIndex 5 gives false. A null
        // dataType compares unequal without throwing, so it yields false.
        return dataType == WspScaleDataType.MEASURE_END && (userIndex <= 0 || userIndex >= 9);
    }

    /**
     * 是否是未知用户的存储数据
     */
    public boolean isUnknownStorageData(){
        // This is the same index test as the visitor check, applied to STORAGE records. Because
        // dataType holds a single value, at most one of the two predicates can be true for a given
        // object.
        return dataType == WspScaleDataType.STORAGE && (userIndex <= 0 || userIndex >= 9);
    }

    @Override
    public String toString() {
        // The output is built by concatenation with no escaping. Each enum is printed through its
        // own toString inside quotes, so a null type shows as the text null wrapped in quotes.
        // userIndex appears right after measureModeType rather than in declaration order. Doubles
        // use Java's default formatting, so an unset weight prints as 0.0.
        return "{" +
                "\"WspScaleData\": " +
                "{" +
                "\"lbPrecision\":" + lbPrecision +
                ", \"dataType\": \"" + dataType + '\"' +
                ", \"measureModeType\": \"" + measureModeType + '\"' +
                ", \"userIndex\":" + userIndex +
                ", \"measureTime\":" + measureTime +
                ", \"weight\":" + weight +
                ", \"heartRate\":" + heartRate +
                ", \"leftWeight\":" + leftWeight +
                ", \"fullComposeData\":" + fullComposeData +
                ", \"bmi\":" + bmi +
                ", \"bodyFat\":" + bodyFat +
                ", \"bmr\":" + bmr +
                ", \"muscle\":" + muscle +
                ", \"muscleMass\":" + muscleMass +
                ", \"lbm\":" + lbm +
                ", \"water\":" + water +
                ", \"bone\":" + bone +
                ", \"visFat\":" + visFat +
                ", \"subFat\":" + subFat +
                ", \"protein\":" + protein +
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
                ", \"hasOriginEightRes\":" + hasOriginEightRes +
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
                "}" +
                "}";
    }


    public int getLbPrecision() {
        return lbPrecision;
    }

    /**
     * No range check is applied. The value is kept exactly as given and only echoed by the getter
     * and by toString.
     */
    public void setLbPrecision(int lbPrecision) {
        this.lbPrecision = lbPrecision;
    }

    public WspScaleDataType getDataType() {
        return dataType;
    }

    /**
     * This value drives both predicates above. Setting it to something other than MEASURE_END or
     * STORAGE makes both of them return false, whatever userIndex holds.
     */
    public void setDataType(WspScaleDataType dataType) {
        this.dataType = dataType;
    }

    public WspMeasureModeType getMeasureModeType() {
        return measureModeType;
    }

    public void setMeasureModeType(WspMeasureModeType measureModeType) {
        this.measureModeType = measureModeType;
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
     * No unit conversion or rounding happens here. Any scaling by lbPrecision is left to the
     * caller.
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

    public double getLeftWeight() {
        return leftWeight;
    }

    public void setLeftWeight(double leftWeight) {
        this.leftWeight = leftWeight;
    }

    public boolean isFullComposeData() {
        return fullComposeData;
    }

    public void setFullComposeData(boolean fullComposeData) {
        this.fullComposeData = fullComposeData;
    }

    /**
     * The 50kHz and 500kHz values are independent fields. Neither one is computed from the
     * per-segment values.
     */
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

    public int getUserIndex() {
        return userIndex;
    }

    /**
     * The index is not validated. Any value outside 1..8, negatives included, makes the matching
     * predicate report an unregistered record once dataType is set.
     */
    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }

    public double getBmi() {
        return bmi;
    }

    public void setBmi(double bmi) {
        this.bmi = bmi;
    }

    public double getBodyFat() {
        return bodyFat;
    }

    public void setBodyFat(double bodyFat) {
        this.bodyFat = bodyFat;
    }

    /**
     * bmr, visFat, bodyAge and bodyShape are ints while most composition figures are doubles. A
     * fractional value has to be rounded by whoever calls the setter.
     */
    public int getBmr() {
        return bmr;
    }

    public void setBmr(int bmr) {
        this.bmr = bmr;
    }

    public double getMuscle() {
        return muscle;
    }

    public void setMuscle(double muscle) {
        this.muscle = muscle;
    }

    public double getMuscleMass() {
        return muscleMass;
    }

    public void setMuscleMass(double muscleMass) {
        this.muscleMass = muscleMass;
    }

    public double getLbm() {
        return lbm;
    }

    public void setLbm(double lbm) {
        this.lbm = lbm;
    }

    public double getWater() {
        return water;
    }

    public void setWater(double water) {
        this.water = water;
    }

    public double getBone() {
        return bone;
    }

    public void setBone(double bone) {
        this.bone = bone;
    }

    public int getVisFat() {
        return visFat;
    }

    public void setVisFat(int visFat) {
        this.visFat = visFat;
    }

    public double getSubFat() {
        return subFat;
    }

    public void setSubFat(double subFat) {
        this.subFat = subFat;
    }

    public double getProtein() {
        return protein;
    }

    public void setProtein(double protein) {
        this.protein = protein;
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
     * The getter name follows bean naming for a field that already starts with "has". Changing it
     * would break any name-based property lookup.
     */
    public boolean isHasOriginEightRes() {
        return hasOriginEightRes;
    }

    /**
     * This flag is independent of the origin setters. Setting values without setting this flag, or
     * the other way round, is not prevented.
     */
    public void setHasOriginEightRes(boolean hasOriginEightRes) {
        this.hasOriginEightRes = hasOriginEightRes;
    }

    /**
     * Returns 0.0 when the origin set was never filled. A zero here does not tell "absent" apart
     * from a measured zero unless hasOriginEightRes is also checked.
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

    /**
     * This is the last of the ten origin setters. Like the others, it overwrites the field
     * unconditionally and touches no other state.
     */
    public void setOriginRightFoot100(double originRightFoot100) {
        this.originRightFoot100 = originRightFoot100;
    }

}
