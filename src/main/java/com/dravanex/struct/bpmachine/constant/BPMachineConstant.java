package com.dravanex.struct.bpmachine.constant;

/**
 * 血压常量
 */
public final class BPMachineConstant {

    /**
     * 模块TAG
     */
    public static final String BP_TAG = "BPMachine";
    
}
