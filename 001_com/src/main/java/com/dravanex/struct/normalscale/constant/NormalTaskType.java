package com.dravanex.struct.normalscale.constant;

import com.dravanex.struct.blecenter.feature.TaskType;

public enum NormalTaskType implements TaskType {
    /** 开启自动测量 结束测量功能 - 功能一 */
    AUTO_SET_SCALE_CONFIG(true),
    /** 设置单位 - 功能二*/
    SET_SCALE_UNIT(false),

    /** 设置mcu测量脂肪控制 - 功能三 */
    SET_MEASURE_FAT_CONTROL(false),
    ;

    public final boolean unique;

    NormalTaskType(boolean unique){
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
