/*
 * Kinds of VA scale sub-tasks, each giving the TaskType interface its name and its uniqueness
 * flag. Only AUTO_SET_SCALE_CONFIG is marked unique.
 */
package com.dravanex.struct.vascale.constant;

import com.dravanex.struct.blecenter.feature.TaskType;

/**
 * VA秤子任务类别，这里尽量写上需要监听的子任务
 */
public enum VaTaskType implements TaskType {
    /**
     * 连接后自动设置秤端配置
     */
    AUTO_SET_SCALE_CONFIG(true),
    /**
     * 设置秤单位
     */
    SET_SCALE_UNIT(false),
    /**
     * 设置测脂模式
     */
    SET_MEASURE_FAT_CONTROL(false),
    /**
     * 设置抱婴模式
     */
    SET_HOLD_BABY_MODE(false),
    ;

    private final boolean unique;

    /**
     * @param unique 唯一性，相同的任务存在时是否需要执行
     */
    VaTaskType(boolean unique) {
        this.unique = unique;
    }

    @Override
    public String getName() {
        // The enum does not override toString, so this returns the constant name, e.g.
        // SET_SCALE_UNIT.
        return this.toString();
    }

    @Override
    public boolean unique() {
        return this.unique;
    }
}
