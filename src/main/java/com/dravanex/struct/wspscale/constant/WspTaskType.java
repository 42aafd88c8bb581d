/*
 * Sub-task kinds handed to the task framework through TaskType. getName returns the constant's
 * name, and unique() returns the flag given to each constant, which is true only for
 * AUTO_SET_SCALE_UNIT.
 */
package com.dravanex.struct.wspscale.constant;

import com.dravanex.struct.blecenter.feature.TaskType;

/**
 * 骁子任务类别，这里尽量写上需要监听的子任务
 *
 */
public enum WspTaskType implements TaskType {
    /**
     * 自动设置秤单位
     */
    AUTO_SET_SCALE_UNIT(true),
    /**
     * 设置秤单位
     */
    SET_SCALE_UNIT(false),
    /**
     * 扫描wifi
     */
    SCAN_WIFI(false),
    ;

    private final boolean unique;

    /**
     * @param unique 唯一性，相同的任务存在时是否需要执行
     */
    WspTaskType(boolean unique) {
        this.unique = unique;
    }

    @Override
    public String getName() {
        return this.toString();
    }

    @Override
    public boolean unique() {
        return this.unique;
    }
}
