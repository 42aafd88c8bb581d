/*
 * Fixed Bluetooth UUIDs for the tape measure's advertising service and its measurement service and
 * characteristic, each a 16-bit value on the standard Bluetooth base UUID.
 */
package com.dravanex.struct.tape.constant;

import java.util.UUID;

/**
 * 围度尺UUID
 */
public enum TapeUUID {
    TAPE_BROADCAST_SERVICE(UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb")),
    TAPE_MEASURE_SERVICE(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")),
    TAPE_MEASURE_CHARACTERISTIC(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));

    private final UUID uuid;

    TapeUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return this.uuid;
    }
}
