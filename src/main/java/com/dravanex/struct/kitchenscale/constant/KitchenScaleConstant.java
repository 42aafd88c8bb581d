package com.dravanex.struct.kitchenscale.constant;

/**
 * @Description 常量
 */
public final class KitchenScaleConstant {
    /**
     * 日志TAG
     */
    public static final String KITCHEN_TAG = "KitchenScale";

}
