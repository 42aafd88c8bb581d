package com.dravanex.struct.blecenter.exception;

/**
 * 异常信息
 */
public interface LibResponse {

    /**
     * 默认成功
     *
     * @return 是否成功
     */
    default boolean isSuccess() {
        // Success means this code equals the code of LibCommonResponse.SUCCESS.
        return match(LibCommonResponse.SUCCESS);
    }

    /**
     * 获取code
     *
     * @return int   code
     */
    int getCode();

    /**
     * 获取描述
     *
     * @return String 描述
     */
    String getDescription();

    /**
     * 与另一个异常对比是否相同
     *
     * @param anotherLibResponse 另一个异常
     * @return boolean 是否为同一个异常
     */
    default boolean match(LibResponse anotherLibResponse) {
        // Compares by code alone, across enum types, so constants from different enums with the
        // same code match.
        return this.getCode() == anotherLibResponse.getCode();
    }
}
