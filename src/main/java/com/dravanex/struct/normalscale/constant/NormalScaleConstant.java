/*
 * Holds one public static string constant with no other state or behavior.
 */
package com.dravanex.struct.normalscale.constant;

public final class NormalScaleConstant {
    public final static String NORMAL_TAG = "NormalScale";
}
