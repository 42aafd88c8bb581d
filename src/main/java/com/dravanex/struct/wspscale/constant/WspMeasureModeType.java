package com.dravanex.struct.wspscale.constant;

/**
 * Wifi测量过程标示
 *
 */
public enum  WspMeasureModeType {
    /**
     * 正常模式
     */
    NORMAL_MODE,
    /**
     * 测量孕妇（此阶段正在测量的是孕妇）
     */
    PREGNANT_MODE,
    /**
     * 测量抱婴模式（此阶段正在测量的是宝宝）
     */
    HOLD_BABY_MODE,
}
