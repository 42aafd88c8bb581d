package com.dravanex.struct.kitchenscale.constant;

/**
 * @Description 厨房秤协议数据类型
 */
public enum KitchenScaleDataType {
    /**
     * 不稳定体重数据
     */
    INSTABILITY_MEASURE_DATA,

    /**
     * 稳定体重数据
     */
    STEADY_MEASURE_DATA,
}
