/*
 * Sound volume levels 0 to 5 with the code each carries, plus NO_CHANGE at 255 for leaving the
 * setting unchanged.
 */
package com.dravanex.struct.bpmachine.constant;

/**
 * 声音等级
 */
public enum SoundLevel {
    /**
     * 静音
     */
    LEVEL0(0),
    /**
     * 最小
     */
    LEVEL1(1),
    /**
     * 较小
     */
    LEVEL2(2),
    /**
     * 中等
     */
    LEVEL3(3),
    /**
     * 较大
     */
    LEVEL4(4),
    /**
     * 最大
     */
    LEVEL5(5),

    /**
     * 不设置
     */
    NO_CHANGE(255),
    ;

    private final int code;

    SoundLevel(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Codes 1 to 5 give LEVEL1 to LEVEL5, and every other code gives LEVEL0, which is mute. 255
     * also gives LEVEL0, so NO_CHANGE never comes back from this method.
     */
    public static SoundLevel createSoundLevelByCode(int code) {
        switch (code) {
            case 1:
                return LEVEL1;
            case 2:
                return LEVEL2;
            case 3:
                return LEVEL3;
            case 4:
                return LEVEL4;
            case 5:
                return LEVEL5;
            default:
                return LEVEL0;
        }
    }
}
