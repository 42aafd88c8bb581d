/*
 * Display types keyed by an int code; createByInt converts a code back to a type.
 */
package com.dravanex.struct.blecenter.constant;

/**
 * 描述：设备显示屏类型
 */
public enum ScreenType {

    DISPLAY_DEFAULT(0),
    DISPLAY_18888(1);

    private final int code;

    ScreenType(int code) {
        this.code = code;
    }

    public int getCode(){
        return this.code;
    }

    /**
     * Only code 1 yields DISPLAY_18888; every other value, including 0 and negatives, maps to
     * DISPLAY_DEFAULT.
     */
    public static ScreenType createByInt(int screenTypeInt){
        ScreenType screenType;
        if (screenTypeInt == DISPLAY_18888.getCode()){
            screenType = DISPLAY_18888;
        }else {
            screenType = DISPLAY_DEFAULT;
        }
        return screenType;
    }

}
