package com.dravanex.struct.normalscale.constant;

import java.util.UUID;

public enum NormalScaleUUID {
    QN_SCALE1_SERVICE_F600(UUID.fromString("0000f600-0000-1000-8000-00805f9b34fb")),
    QN_SCALE1_CHARACTERISTIC_F601(UUID.fromString("0000f601-0000-1000-8000-00805f9b34fb")),
    QN_SCALE1_CHARACTERISTIC_F602(UUID.fromString("0000f602-0000-1000-8000-00805f9b34fb"));

    private final UUID uuid;

    private NormalScaleUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }
}
