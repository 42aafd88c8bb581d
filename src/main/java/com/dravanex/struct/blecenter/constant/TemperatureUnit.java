package com.dravanex.struct.blecenter.constant;

/**
 * 描述:温度单位
 */
public enum TemperatureUnit {
    /**
     * 摄氏度 ℃
     */
    CENTIGRADE,

    /**
     * 华氏度 °F
     */
    FAHRENHEIT,
}
