package com.dravanex.struct.heightscale.constant;

/**
 * 常量
 */
public final class HeightScaleConstant {
    /**
     * Log 标签
     */
    public static final String HEIGHT_SCALE_TAG = "HeightScale";

}
