/*
 * Maps each body-composition algorithm to three numbers: the code exchanged with the scale over
 * Bluetooth, and the algorithm number sent to the scale in normal and in athlete mode. createByInt
 * turns a received code back into a constant, and getScaleCode picks which scale number to send.
 */
package com.dravanex.struct.wspscale.constant;

public enum  WspAlgorithm {
    WEIGHT_ALGORITHM(1, 6, 16),
    SINGLE_FREQUENCY_V1(2, 3, 13),
    DOUBLE_FREQUENCY_V1(3, 1, 11),
    DOUBLE_FREQUENCY_V2(4, 2, 12),
    SINGLE_FREQUENCY_V2(5, 4, 14),
    SINGLE_FREQUENCY_V3(6, 5, 15),
    EIGHT_ELECTRODES(7, 7, 7);  // 八电极算法
    /**
     * 蓝牙传递的code， 用于和秤端传递消息时使用
     */
    private final int code;

    /**
     * 发至秤的算法编号
     */
    private final int scaleCode;
    /**
     * 运动员模式下发至秤的算法编号
     */
    private final int athleteScaleCode;

    WspAlgorithm(int code, int scaleCode, int athleteScaleCode) {
        this.code = code;
        this.scaleCode = scaleCode;
        this.athleteScaleCode = athleteScaleCode;
    }

    public int getCode() {
        return code;
    }

    /**
     * Example: DOUBLE_FREQUENCY_V1 yields 11 when isAthlete is true and 1 otherwise, while
     * EIGHT_ELECTRODES yields 7 either way.
     */
    public int getScaleCode(boolean isAthlete) {

        if (isAthlete) {
            return athleteScaleCode;
        }
        return scaleCode;
    }

    public static WspAlgorithm createByInt(int method) {
        switch (method) {
            case 1:
                return WEIGHT_ALGORITHM;
            case 2:
                return SINGLE_FREQUENCY_V1;
            case 3:
                return DOUBLE_FREQUENCY_V1;
            case 4:
                return DOUBLE_FREQUENCY_V2;
            case 5:
                return SINGLE_FREQUENCY_V2;
            case 6:
                return SINGLE_FREQUENCY_V3;
            case 7:
                return EIGHT_ELECTRODES;
            // Any code outside 1 to 7, including 0 or a negative value, falls back to
            // DOUBLE_FREQUENCY_V2, so this method never returns null.
            default:
                return DOUBLE_FREQUENCY_V2;
        }
    }
}
