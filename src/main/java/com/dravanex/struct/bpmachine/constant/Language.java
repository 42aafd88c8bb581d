/*
 * Blood pressure device languages, each carrying the numeric code returned by getCode.
 */
package com.dravanex.struct.bpmachine.constant;

/**
 * 血压计语言
 */
public enum Language {
    /**
     * 中文
     */
    CH(0),
    /**
     * 英文
     */
    EN(1),
    ;

    private final int code;

    Language(int code) {
        this.code = code;
    }

    /**
     * The code is set explicitly, so reordering constants does not change it.
     */
    public int getCode() {
        return code;
    }
}
