/*
 * Task types for setting units. Each reports its enum name as its task name, and a unique flag
 * that is true only for AUTO_SET_SCALE_UNIT.
 */
package com.dravanex.struct.heightscale.constant;

import com.dravanex.struct.blecenter.feature.TaskType;

/**
 * 任务类型（对应的指令就是有不同的反馈）
 */
public enum HeightTaskType implements TaskType {
    AUTO_SET_SCALE_UNIT(true),
    SET_SCALE_UNIT(false),
    ;

    private final boolean unique;

    HeightTaskType(boolean unique) {
        this.unique = unique;
    }

    @Override
    public String getName() {
        return this.toString();
    }

    @Override
    public boolean unique() {
        return unique;
    }
}
