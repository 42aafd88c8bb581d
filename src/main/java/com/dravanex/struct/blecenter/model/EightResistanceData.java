/*
 * Mutable holder for one weighing result from an eight-electrode body fat scale. It stores a
 * weight, a timestamp and ten impedance readings, one for each body segment (right hand, left
 * hand, trunk, right foot, left foot) at each of two frequencies, 20 kHz and 100 kHz. Callers fill
 * it through setters and read it through getters. toString renders every field as a JSON-like
 * string for logging.
 */
package com.dravanex.struct.blecenter.model;

/**
 * 体脂称八电极阻抗数据
 */
public class EightResistanceData {
    /**
     * Intended values for overwriteScene; setOverwriteScene accepts any string, so nothing
     * restricts the field to these two constants.
     */
    public static final String SCENE_OVERWRITE_WHEN_CONNECT = "scene_overwrite_when_connect";
    public static final String SCENE_OVERWRITE_WHEN_REGISTER = "scene_overwrite_when_register";
    /**
     * Stays null until setOverwriteScene is called, and toString then prints it as the quoted text
     * "null".
     */
    private String overwriteScene;// 场景：注册时覆盖/连接时覆盖
    /**
     * Numeric fields default to 0 and 0L until set, so a zero reading cannot be told apart from
     * one that was never filled in.
     */
    private double weight;
    /**
     * No unit or epoch is fixed by this class; the value is stored exactly as the caller passes
     * it.
     */
    private long timestamp;
    private double resistanceRH20;// 右手阻抗20khz
    private double resistanceLH20;// 左手阻抗20khz
    private double resistanceT20;// 躯干阻抗20khz
    private double resistanceRF20;// 右脚阻抗20khz
    private double resistanceLF20;// 左脚阻抗20khz
    private double resistanceRH100;// 右手阻抗100khz
    private double resistanceLH100;// 左手阻抗100khz
    private double resistanceT100;// 躯干阻抗100khz
    private double resistanceRF100;// 右脚阻抗100khz
    private double resistanceLF100;// 左脚阻抗100khz

    /**
     * Output wraps the fields in an outer object keyed by the class name, e.g.
     * {"EightResistanceData": {"overwriteScene": "scene_overwrite_when_connect", "weight":62.5,
     * ...}}. Numbers use Java's default double formatting, so 62.5 prints as 62.5 and an unset
     * reading prints as 0.0. The scene value is placed between quote characters as is, with no
     * escaping.
     */
    @Override
    public String toString() {
        return "{"
                + "\"EightResistanceData\": {"
                + "\"overwriteScene\": \"" + overwriteScene + '"'
                + ", \"weight\":" + weight
                + ", \"timestamp\":" + timestamp
                + ", \"resistanceRH20\":" + resistanceRH20
                + ", \"resistanceLH20\":" + resistanceLH20
                + ", \"resistanceT20\":" + resistanceT20
                + ", \"resistanceRF20\":" + resistanceRF20
                + ", \"resistanceLF20\":" + resistanceLF20
                + ", \"resistanceRH100\":" + resistanceRH100
                + ", \"resistanceLH100\":" + resistanceLH100
                + ", \"resistanceT100\":" + resistanceT100
                + ", \"resistanceRF100\":" + resistanceRF100
                + ", \"resistanceLF100\":" + resistanceLF100
                + "}"
                + "}";
    }

    public String getOverwriteScene() {
        return overwriteScene;
    }

    /**
     * Stores the value as given, including null or strings other than the two scene constants.
     */
    public void setOverwriteScene(String overwriteScene) {
        this.overwriteScene = overwriteScene;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getResistanceRH20() {
        return resistanceRH20;
    }

    public void setResistanceRH20(double resistanceRH20) {
        this.resistanceRH20 = resistanceRH20;
    }

    public double getResistanceLH20() {
        return resistanceLH20;
    }

    public void setResistanceLH20(double resistanceLH20) {
        this.resistanceLH20 = resistanceLH20;
    }

    public double getResistanceT20() {
        return resistanceT20;
    }

    public void setResistanceT20(double resistanceT20) {
        this.resistanceT20 = resistanceT20;
    }

    public double getResistanceRF20() {
        return resistanceRF20;
    }

    public void setResistanceRF20(double resistanceRF20) {
        this.resistanceRF20 = resistanceRF20;
    }

    public double getResistanceLF20() {
        return resistanceLF20;
    }

    public void setResistanceLF20(double resistanceLF20) {
        this.resistanceLF20 = resistanceLF20;
    }

    public double getResistanceRH100() {
        return resistanceRH100;
    }

    public void setResistanceRH100(double resistanceRH100) {
        this.resistanceRH100 = resistanceRH100;
    }

    public double getResistanceLH100() {
        return resistanceLH100;
    }

    public void setResistanceLH100(double resistanceLH100) {
        this.resistanceLH100 = resistanceLH100;
    }

    public double getResistanceT100() {
        return resistanceT100;
    }

    public void setResistanceT100(double resistanceT100) {
        this.resistanceT100 = resistanceT100;
    }

    public double getResistanceRF100() {
        return resistanceRF100;
    }

    public void setResistanceRF100(double resistanceRF100) {
        this.resistanceRF100 = resistanceRF100;
    }

    public double getResistanceLF100() {
        return resistanceLF100;
    }

    public void setResistanceLF100(double resistanceLF100) {
        this.resistanceLF100 = resistanceLF100;
    }
}
