/*
 * Holds the Bluetooth service UUID and two characteristic UUIDs used for the kitchen scale, each
 * parsed once when the enum loads and returned by getUUID.
 */
package com.dravanex.struct.kitchenscale.constant;

import java.util.UUID;

/**
 * @Description 厨房秤UUID
 */
public enum KitchenScaleUUID {
    KITCHEN_SCALE_SERVICE_FFF0(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")),
    KITCHEN_SCALE_CHARACTERISTIC_FFF1(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")),
    KITCHEN_SCALE_CHARACTERISTIC_FFF2(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"));

    private final UUID uuid;

    KitchenScaleUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return this.uuid;
    }
}
