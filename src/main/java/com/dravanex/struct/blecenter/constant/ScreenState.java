/*
 * Screen on/off states, each paired with an int code; getCode and createByInt convert between the
 * two.
 */
package com.dravanex.struct.blecenter.constant;

/**
 * 描述：屏幕开关状态，一般是显示屏
 */
public enum ScreenState {

    OPEN(0), // 正常开启
    CLOSE(1), // 正常关闭
    NEW_MODE_OPEN(2), // 新模式开启
    NEW_MODE_CLOSE(3); // 新模式关闭

    private final int code;

    ScreenState(int code) {
        this.code = code;
    }

    public int getCode(){
        return this.code;
    }

    /**
     * Checks the code against CLOSE, NEW_MODE_OPEN and NEW_MODE_CLOSE in turn; any other value,
     * e.g. 0 or an unknown 7, falls back to OPEN, so it never returns null.
     */
    public static ScreenState createByInt(int screenStateInt){
        ScreenState screenState;
        if (screenStateInt == CLOSE.getCode())
            screenState = CLOSE;
        else if (screenStateInt == NEW_MODE_OPEN.getCode())
            screenState = NEW_MODE_OPEN;
        else if (screenStateInt == NEW_MODE_CLOSE.getCode())
            screenState = NEW_MODE_CLOSE;
        else
            screenState = OPEN;
        return screenState;
    }

}
