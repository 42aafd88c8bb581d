/*
 * Names the scale-specific task kinds as TaskType values: getName returns the constant's name and
 * unique returns its flag, which is true only for AUTO_SET_SCALE_CONFIG.
 */
package com.dravanex.struct.normalscale.constant;

import com.dravanex.struct.blecenter.feature.TaskType;

public enum NormalTaskType implements TaskType {

    /**
     * 自动设置秤相关参数
     */
    AUTO_SET_SCALE_CONFIG(true),
    /**
     * 设置秤的展示单位
     */
    SET_SCALE_UNIT(false),
    /**
     * 设置测量体脂
     */
    SET_MEASURE_FAT_CONTROL(false);


    private final boolean unique;

    NormalTaskType(boolean unique) {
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
