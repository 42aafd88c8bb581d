/*
 * Lists task types for kitchen scale commands. Each carries a unique flag, true only for
 * AUTO_SET_SCALE_UNIT and reported through TaskType.unique(); getName returns the constant's name.
 */
package com.dravanex.struct.kitchenscale.constant;

import com.dravanex.struct.blecenter.feature.TaskType;

/**
 * @Description 厨房秤任务类型
 */
public enum KitchenTaskType implements TaskType {
    AUTO_SET_SCALE_UNIT(true),

    SET_SCALE_UNIT(false),

    SET_PEEL(false),

    SET_POWER_OFF(false),

    SET_MICRO_MEASURE_MODE(false),

    SET_STANDBY_TIME(false),
    //新版待机时间
    SET_STANDBY_TIME_NEW(false);

    private final boolean unique;

    KitchenTaskType(boolean unique) {
        this.unique = unique;
    }

    @Override
    public String getName() {
        return toString();
    }

    @Override
    public boolean unique() {
        return unique;
    }
}
