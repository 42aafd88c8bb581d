/*
 * Bluetooth UUIDs for talking to a VA scale: the advertised service, the main service with its
 * data and settings characteristics, optional extra characteristics, and the battery service and
 * characteristic. All are 16-bit values on the standard Bluetooth base UUID. Each is parsed once,
 * when the enum class is initialised, and returned as a UUID object by getUUID.
 */
package com.dravanex.struct.vascale.constant;

import java.util.UUID;

/**
 * VA秤蓝牙通信相关的UUID
 */
public enum VaScaleUUID {
    /**
     * 0000ffe0-0000-1000-8000-00805f9b34fb：广播中的秤Service
     */
    VA_SCALE_SERVICE_FFE0(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")),
    /**
     * 0000fff0-0000-1000-8000-00805f9b34fb：秤Service
     */
    VA_SCALE_SERVICE_FFF0(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")),
    /**
     * 0000fff1-0000-1000-8000-00805f9b34fb：秤数据获取Characteristic
     */
    VA_SCALE_CHARACTERISTIC_FFF1(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")),
    /**
     * 0000fff2-0000-1000-8000-00805f9b34fb：秤参数设置Characteristic
     */
    VA_SCALE_CHARACTERISTIC_FFF2(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb")),
    /**
     * 0000fff3-0000-1000-8000-00805f9b34fb：秤数据获取Characteristic（可选）
     */
    VA_SCALE_CHARACTERISTIC_FFF3(UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb")),
    /**
     * 0000fff4-0000-1000-8000-00805f9b34fb：秤参数设置Characteristic（可选）
     */
    VA_SCALE_CHARACTERISTIC_FFF4(UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb")),
    /**
     * 0000180f-0000-1000-8000-00805f9b34fb：电量获取Service
     */
    READ_BATTERY_SERVICES_180F(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb")),
    /**
     * 00002a19-0000-1000-8000-00805f9b34fb: 通过Characteristic获取电量
     */
    READ_BATTERY_CHARACTERISTIC_2A19(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb")),
    /**
     * The FFE0 string here is the same as TapeUUID.TAPE_MEASURE_SERVICE, so this UUID alone does
     * not tell a VA scale from a tape measure.
     */
    ;

    private final UUID uuid;

    VaScaleUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }
}
