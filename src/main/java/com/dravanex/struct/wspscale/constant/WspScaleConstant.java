package com.dravanex.struct.wspscale.constant;

/**
 * 骁的常量
 *
 */
public final class WspScaleConstant {

    /**
     * 骁 tag
     */
    public static final String WSP_TAG = "WspScale";
}
