package com.dravanex.struct.blecenter.constant;

/**
 * 性别，协议中 0 为男，1 为女
 */
public enum Gender {
    /**
     * Declaration order fixes ordinal(): MALE is 0, FEMALE is 1.
     */
    MALE,
    FEMALE
}
