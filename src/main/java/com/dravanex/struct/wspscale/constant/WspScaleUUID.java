/*
 * Holds the GATT service and characteristic UUIDs used to talk to the scale, each parsed once and
 * handed out through getUUID. Every value is a 16-bit short UUID placed on the standard Bluetooth
 * base UUID, and the suffix in each constant's name is that short value. For example, 181D becomes
 * 0000181d-0000-1000-8000-00805f9b34fb. Constants are grouped by service, each service followed by
 * its characteristics.
 */
package com.dravanex.struct.wspscale.constant;

import java.util.UUID;

/**
 * 骁蓝牙通信相关的UUID
 *
 */
public enum WspScaleUUID {

    /**
     * 体重服务对应的uuid
     */
    WEIGHT_SERVICE_181D(UUID.fromString("0000181d-0000-1000-8000-00805f9b34fb")),
    /**
     * 体重特征对应的uuid
     */
    WEIGHT_CHARACTERISTIC_2A9D(UUID.fromString("00002a9d-0000-1000-8000-00805f9b34fb")),
    /**
     * Every value is built by UUID.fromString while the enum class initializes, so a malformed
     * string here would throw IllegalArgumentException and make the whole enum unusable.
     */
    WEIGHT_CHARACTERISTIC_2A9E(UUID.fromString("00002a9e-0000-1000-8000-00805f9b34fb")),

    /**
     * 身体成分服务对应的uuid
     */
    BODY_COMPOSITION_SERVICE_181B(UUID.fromString("0000181b-0000-1000-8000-00805f9b34fb")),
    /**
     * 身体成分特征对应的uuid
     */
    BODY_COMPOSITION_CHARACTERISTIC_2A9C(UUID.fromString("00002a9c-0000-1000-8000-00805f9b34fb")),
    BODY_COMPOSITION_CHARACTERISTIC_2A9B(UUID.fromString("00002a9b-0000-1000-8000-00805f9b34fb")),
    /**
     * FFE1 and FFE2 are grouped with body composition by position only; their short values sit
     * next to the ffe0 value of EIGHT_CUSTOMIZE_SERVICES.
     */
    BODY_COMPOSITION_CHARACTERISTIC_FFE1(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb")),
    BODY_COMPOSITION_CHARACTERISTIC_FFE2(UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb")),

    /**
     * 设备信息服务对应的uuid
     */
    DEVICE_INFORMATION_SERVICE_180A(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb")),
    /**
     * 设备信息特征对应的uuid
     */
    DEVICE_INFORMATION_CHARACTERISTIC_2A25(UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb")),

    /**
     * 时间服务对应的uuid
     */
    TIME_SERVICE_1805(UUID.fromString("00001805-0000-1000-8000-00805f9b34fb")),
    /**
     * 时间特征对应的uuid
     */
    TIME_CHARACTERISTIC_2A2B(UUID.fromString("00002a2b-0000-1000-8000-00805f9b34fb")),
    /**
     * Nothing but declaration order ties FFF1 and FFF2 to the time group. ordinal() and values()
     * follow that order, so inserting constants shifts the ordinals of every later one.
     */
    TIME_CHARACTERISTIC_FFF1(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")),
    TIME_CHARACTERISTIC_FFF2(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb")),

    /**
     * 用户数据服务对应的uuid
     */
    USER_DATA_SERVICE_181C(UUID.fromString("0000181c-0000-1000-8000-00805f9b34fb")),
    /**
     * 用户数据特征对应的uuid
     */
    USER_DATA_CHARACTERISTIC_2A8C(UUID.fromString("00002a8c-0000-1000-8000-00805f9b34fb")),
    USER_DATA_CHARACTERISTIC_2A80(UUID.fromString("00002a80-0000-1000-8000-00805f9b34fb")),
    USER_DATA_CHARACTERISTIC_2A85(UUID.fromString("00002a85-0000-1000-8000-00805f9b34fb")),
    USER_DATA_CHARACTERISTIC_2A8E(UUID.fromString("00002a8e-0000-1000-8000-00805f9b34fb")),
    USER_DATA_CHARACTERISTIC_2A9F(UUID.fromString("00002a9f-0000-1000-8000-00805f9b34fb")),
    USER_DATA_CHARACTERISTIC_2AFF(UUID.fromString("00002aff-0000-1000-8000-00805f9b34fb")),

    /**
     * 简单数据服务对应的uuid
     */
    SIMPLE_DATA_SERVICE_FFA0(UUID.fromString("0000ffa0-0000-1000-8000-00805f9b34fb")),
    /**
     * 简单数据特征对应的uuid
     */
    SIMPLE_DATA_CHARACTERISTIC_FFA1(UUID.fromString("0000ffa1-0000-1000-8000-00805f9b34fb")),
    SIMPLE_DATA_CHARACTERISTIC_FFA2(UUID.fromString("0000ffa2-0000-1000-8000-00805f9b34fb")),
    SIMPLE_DATA_CHARACTERISTIC_FFA3(UUID.fromString("0000ffa3-0000-1000-8000-00805f9b34fb")),
    SIMPLE_DATA_CHARACTERISTIC_FFA4(UUID.fromString("0000ffa4-0000-1000-8000-00805f9b34fb")),

    /**
     * 八电极自定义通信的UUID
     */
    EIGHT_CUSTOMIZE_SERVICES(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")),
    /**
     * This lone semicolon ends the constant list so that the field and constructor can follow, and
     * Java accepts the trailing comma before it.
     */
    ;

    /**
     * 对应的UUID
     */
    private final UUID uuid;

    WspScaleUUID(UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * Returns the same instance each call; UUID is immutable, so callers cannot change the stored
     * value.
     */
    public UUID getUUID() {
        return this.uuid;
    }
}
