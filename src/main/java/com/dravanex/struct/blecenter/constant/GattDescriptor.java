/*
 * Maps named GATT descriptors to their UUIDs; its single constant is the standard client
 * characteristic configuration descriptor, parsed once at class load.
 */
package com.dravanex.struct.blecenter.constant;

import java.util.UUID;

/**
 * 描述：GATT Descriptor
 */
public enum GattDescriptor {

    /**
     * CLIENT_CHARACTERISTIC_CONFIGURATION  蓝牙描述符 用于启动notify
     * */
    CLIENT_CHARACTERISTIC_CONFIGURATION(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));

    private final UUID uuid;

    GattDescriptor(final UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }
}
