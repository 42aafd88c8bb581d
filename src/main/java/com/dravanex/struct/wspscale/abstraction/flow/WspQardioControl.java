package com.dravanex.struct.wspscale.abstraction.flow;

/**
 * 测量模式控制
 *
 */
public interface WspQardioControl {
    /**
     * 实时设置测量模式及指示灯显示状态
     * @param type 测量模式 1：主Client包以及心率测量 2：从Client包以及心率测量
     * @param measureFat true开启测脂，false，仅测量体重
     * @param showIndicator true显示指示灯，false不显示
     */
    void setMeasureFatAndIndicatorShow(int type,boolean measureFat,boolean showIndicator);
}
