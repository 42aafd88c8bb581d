/*
 * Holds the Bluetooth GATT service and characteristic UUIDs that the scale code addresses, each
 * enum constant wrapping one java.util.UUID built when the enum is first loaded. Every value
 * follows the Bluetooth base UUID pattern 0000xxxx-0000-1000-8000-00805f9b34fb, so the constants
 * differ only in their 16-bit short id, which also ends each constant name. They fall into groups:
 * the FFE0 and FFF0 scale services with their characteristics, the standard device-information and
 * battery services, the FEB3 service, and the F600 service with its F601/F602 operate-and-reply
 * pair.
 */
package com.dravanex.struct.normalscale.constant;

import java.util.UUID;

public enum NormalScaleUUID {
	/**
	 * 0000ffe0-0000-1000-8000-00805f9b34fb：秤Service
	 */
	QN_SCALE_SERVICE_FFE0(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")),
	/**
	 * 0000ffe1-0000-1000-8000-00805f9b34fb：秤数据获取Characteristic
	 */
	QN_SCALE_CHARACTERISTIC_FFE1(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb")),
	/**
	 * 0000ffe3-0000-1000-8000-00805f9b34fb：秤modelInfo参数 获取Characteristic
	 */
	QN_SCALE_CHARACTERISTIC_FFE3(UUID.fromString("0000ffe3-0000-1000-8000-00805f9b34fb")),
	/**
	 * 0000ffe2-0000-1000-8000-00805f9b34fb：身体脂肪仪-参数设置Characteristic
	 */
	QN_SCALE_CHARACTERISTIC_FFE2(UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb")),
	/**
	 * 0000ffe4-0000-1000-8000-00805f9b34fb：身体脂肪仪-存储数据获取Characteristic
	 */
	QN_SCALE_CHARACTERISTIC_FFE4(UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb")),

	/**
	 * 0000fff0-0000-1000-8000-00805f9b34fb：秤Service
	 */
	QN_SCALE1_SERVICE_FFF0(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")),
	/**
	 * 0000fff1-0000-1000-8000-00805f9b34fb：秤数据获取Characteristic
	 */
	QN_SCALE1_CHARACTERISTIC_FFF1(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")),
	/**
	 * 0000fff2-0000-1000-8000-00805f9b34fb; 秤参数设置Characteristic
	 */
	QN_SCALE1_CHARACTERISTIC_FFF2(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb")),

	/**
	 * 0000180a-0000-1000-8000-00805f9b34fb：设备信息Service
	 */
	READ_SN_SERVICES_180A(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb")),
	/**
	 * 00002a25-0000-1000-8000-00805f9b34fb: 通过Characteristic获取Sn
	 */
	READ_SN_CHARACTERISTIC_2A25(UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb")),

	ALI_SERVICE_FEB3(UUID.fromString("0000feb3-0000-1000-8000-00805f9b34fb")),

	/**
	 * 0000180f-0000-1000-8000-00805f9b34fb：电量获取Service
	 */
	READ_BATTERY_SERVICES_180F(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb")),
	/**
	 * 00002a19-0000-1000-8000-00805f9b34fb: 通过Characteristic获取电量
	 */
	READ_BATTERY_CHARACTERISTIC_2A19(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb")),

	/**
	 * 正常秤的服务
	 */
	QN_SCALE1_SERVICE_F600(UUID.fromString("0000f600-0000-1000-8000-00805f9b34fb")),
	/** 操作秤的uuid */
	QN_SCALE1_CHARACTERISTIC_F601(UUID.fromString("0000f601-0000-1000-8000-00805f9b34fb")),
	/** 获取操作回复 */
	QN_SCALE1_CHARACTERISTIC_F602(UUID.fromString("0000f602-0000-1000-8000-00805f9b34fb")),;

	/**
	 * Parsed once during enum initialisation; UUID.fromString throws IllegalArgumentException on a
	 * malformed string, and that would stop the whole enum from loading.
	 */
	private final UUID uuid;

	/**
	 * Enum constructors are implicitly private, so the constants above are the only instances.
	 */
	private NormalScaleUUID(UUID uuid) {
		this.uuid = uuid;
	}

	/**
	 * Returns the one stored instance; java.util.UUID is immutable, so callers can keep it or
	 * compare it with equals without copying.
	 */
	public UUID getUUID() {
		return uuid;
	}
}
