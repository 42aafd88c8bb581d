package com.dravanex.struct.normalscale.constant;

import java.util.UUID;

public enum NormalScaleUUID {
    /**
     * 正常秤的服务
     */
    QN_SCALE1_SERVICE_F600(UUID.fromString("0000f600-0000-1000-8000-00805f9b34fb")),
    /** 操作秤的uuid */
    QN_SCALE1_CHARACTERISTIC_F601(UUID.fromString("0000f601-0000-1000-8000-00805f9b34fb")),
    /** 获取操作回复 */
    QN_SCALE1_CHARACTERISTIC_F602(UUID.fromString("0000f602-0000-1000-8000-00805f9b34fb")),

    ;
    public final UUID uuid;
    NormalScaleUUID(UUID uuid){
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }
}
