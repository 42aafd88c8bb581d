/*
 * Grades a blood pressure result under one of four standards, and each prefixed group of constants
 * holds one standard's levels. createJudgmentByCode picks a constant from the group matching the
 * given Standard, using a numeric level code.
 */
package com.dravanex.struct.bpmachine.constant;

/**
 * 血压测量结果的判定
 */

public enum Judgment {
    /**
     * 低血压(低血压病)
     */
    CHINA_LEVEL1,
    /**
     * 正常血压
     */
    CHINA_LEVEL2,
    /**
     * 正常高血压（正常高压）
     */
    CHINA_LEVEL3,
    /**
     * 1级高血压（轻高血压）
     */
    CHINA_LEVEL4,
    /**
     * 2级高血压（中高血压）及以上3级高血压（重高血压）
     */
    CHINA_LEVEL5,
    /**
     * 血压偏低或测量错误
     */
    AMERICA_LEVEL0,
    /**
     * 血压正常
     */
    AMERICA_LEVEL1,
    /**
     * 血压偏高
     */
    AMERICA_LEVEL2,
    /**
     * 高血压
     */
    AMERICA_LEVEL3,


    /**
     * 血压偏低或测量错误
     */
    EUROPE_LEVEL0,
    /**
     * 理想收缩压
     */
    EUROPE_LEVEL1,
    /**
     * 正常收缩压
     */
    EUROPE_LEVEL2,
    /**
     * 轻度高血压
     */
    EUROPE_LEVEL3,
    /**
     * 中度高血压
     */
    EUROPE_LEVEL4,
    /**
     * 重度高血压
     */
    EUROPE_LEVEL5,


    /**
     * 血压偏低或测量错误
     */
    JAPAN_LEVEL0,

    /**
     * 正常血压
     */
    JAPAN_LEVEL1,
    /**
     * 高值正常血压
     */
    JAPAN_LEVEL2,
    /**
     * 1级高血压
     */
    JAPAN_LEVEL3,
    /**
     * 2级高血压
     */
    JAPAN_LEVEL4,
    /**
     * 3级高血压
     */
    JAPAN_LEVEL5,

    ;

    /**
     * For AMERICA, codes 1 to 3 give LEVEL1 to LEVEL3, and every other code, including 0, 4 or a
     * negative, gives LEVEL0. EUROPE and JAPAN accept 1 to 5, also falling back to LEVEL0. For
     * example, code 4 gives AMERICA_LEVEL0 under AMERICA but EUROPE_LEVEL4 under EUROPE. A null
     * standard makes the switch throw NullPointerException.
     */
    public static Judgment createJudgmentByCode(int code, Standard standard) {
        switch (standard) {
            case AMERICA:
                if (code == 1) {
                    return AMERICA_LEVEL1;
                }
                if (code == 2) {
                    return AMERICA_LEVEL2;
                }
                if (code == 3) {
                    return AMERICA_LEVEL3;
                }
                return AMERICA_LEVEL0;
            case EUROPE:
                if (code == 1) {
                    return EUROPE_LEVEL1;
                }
                if (code == 2) {
                    return EUROPE_LEVEL2;
                }
                if (code == 3) {
                    return EUROPE_LEVEL3;
                }
                if (code == 4) {
                    return EUROPE_LEVEL4;
                }
                if (code == 5) {
                    return EUROPE_LEVEL5;
                }
                return EUROPE_LEVEL0;
            case JAPAN:
                if (code == 1) {
                    return JAPAN_LEVEL1;
                }
                if (code == 2) {
                    return JAPAN_LEVEL2;
                }
                if (code == 3) {
                    return JAPAN_LEVEL3;
                }
                if (code == 4) {
                    return JAPAN_LEVEL4;
                }
                if (code == 5) {
                    return JAPAN_LEVEL5;
                }
                return JAPAN_LEVEL0;

            // The default branch serves both CHINA and NO_CHANGE. China has no level 0 and code 1
            // is never tested, so every code outside 2 to 5 gives CHINA_LEVEL1; for example, 0 and
            // 7 both give CHINA_LEVEL1.
            default://CHINA
                if (code == 2) {
                    return CHINA_LEVEL2;
                }
                if (code == 3) {
                    return CHINA_LEVEL3;
                }
                if (code == 4) {
                    return CHINA_LEVEL4;
                }
                if (code == 5) {
                    return CHINA_LEVEL5;
                }
                return CHINA_LEVEL1;
        }
    }

}
