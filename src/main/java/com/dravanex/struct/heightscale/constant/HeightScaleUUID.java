/*
 * Holds the GATT service and characteristic UUIDs for the height scale as enum constants. Each
 * constant wraps one UUID parsed from a fixed string and returned by getUUID. The executor looks
 * up the ABF0 service and its ABF1 and ABF2 characteristics.
 */
package com.dravanex.struct.heightscale.constant;

import java.util.UUID;

/**
 * 服务与特征 UUID
 */
public enum HeightScaleUUID {
    HEIGHT_SCALE_SERVICE_78B2(UUID.fromString("000078B2-0000-1000-8000-00805F9B34FB")),
    HEIGHT_SCALE_CHARACTERISTIC_8A82(UUID.fromString("00008A82-0000-1000-8000-00805F9B34FB")),
    HEIGHT_SCALE_CHARACTERISTIC_8A83(UUID.fromString("00008A83-0000-1000-8000-00805F9B34FB")),

    /**
     * ABF0透传
     */
    HEIGHT_SCALE_SERVICE_ABF0(UUID.fromString("0000ABF0-0000-1000-8000-00805F9B34FB")),
    HEIGHT_SCALE_CHARACTERISTIC_ABF1(UUID.fromString("0000ABF1-0000-1000-8000-00805F9B34FB")),
    HEIGHT_SCALE_CHARACTERISTIC_ABF2(UUID.fromString("0000ABF2-0000-1000-8000-00805F9B34FB")),
    ;

    private final UUID uuid;

    HeightScaleUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }
}
