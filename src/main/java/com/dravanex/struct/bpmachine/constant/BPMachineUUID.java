/*
 * UUIDs of the measure service and its two characteristics, read through getUUID: the executor
 * registers FFC1 for notifications carrying data and FFC2 for writing control commands.
 */
package com.dravanex.struct.bpmachine.constant;

import java.util.UUID;

/**
 * 血压计UUID
 */
public enum BPMachineUUID {
    /**
     * 普通血压计-测量服务
     */
    BP_MACHINE_MEASURE_SERVICE(UUID.fromString("0000ffc0-0000-1000-8000-00805f9b34fb")),

    /**
     * 普通血压计-接收数据特征值
     */
    BP_MACHINE_CHARACTERISTIC_FFC1(UUID.fromString("0000ffc1-0000-1000-8000-00805f9b34fb")),

    /**
     * 普通血压计-发送控制命令特征值
     */
    BP_MACHINE_CHARACTERISTIC_FFC2(UUID.fromString("0000ffc2-0000-1000-8000-00805f9b34fb")),
    ;

    private final UUID uuid;

    BPMachineUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return this.uuid;
    }

}
