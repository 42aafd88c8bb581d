/*
 * Static helpers for GATT characteristic I/O and the client-characteristic-configuration
 * descriptor. enableCharacteristic picks notify or indicate from the property bits and delegates
 * to enableNotify or enableIndicate. Each of those turns on local delivery and then writes the
 * descriptor, and hasEnabled checks that descriptor's cached value. readCharacteristic and
 * writeCharacteristic check the property bits before issuing the request. Every method returns
 * false on null input instead of throwing, and a true result only means the request was queued,
 * with the outcome arriving later in the BluetoothGattCallback.
 */
package com.dravanex.struct.blecenter.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.dravanex.struct.blecenter.constant.GattDescriptor;

import java.util.Arrays;

/**
 * 特征值工具
 */
public final class CharacteristicUtils {

    /**
     * 是否已使能（notify or indicate）
     */
    public static boolean hasEnabled(BluetoothGattCharacteristic characteristic) {
        if (null == characteristic) {
            return false;
        }
        // Reads the descriptor's locally held value, so it reflects the last value set or read on
        // this side, not a fresh query of the device.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(GattDescriptor.CLIENT_CHARACTERISTIC_CONFIGURATION.getUUID());
        if (null == descriptor) {
            return false;
        }
        return Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, descriptor.getValue())
                || Arrays.equals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, descriptor.getValue());
    }

    /**
     * 使能特征值的notify或indicate
     */
    public static boolean enableCharacteristic(String tag, BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        if (null == gatt) {
            QNLogger.logE(tag, "无法使能,gatt为空");
            return false;
        }
        if (null == characteristic) {
            QNLogger.logE(tag, "无法使能,enableCharacteristic 为空");
            return false;
        }

        int charaProps = characteristic.getProperties();
        boolean isSuc = false;
        // Notify wins when both bits are set. For example, properties 0x30 (NOTIFY 0x10 plus
        // INDICATE 0x20) give 0x30 & 0x10 = 0x10, which takes this branch.
        if ((charaProps & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            isSuc = enableNotify(tag, gatt, characteristic);
        } else if ((charaProps & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
            isSuc = enableIndicate(tag, gatt, characteristic);
        } else {
            // Neither bit is set, as on a read-only characteristic, so isSuc stays false.
            QNLogger.logE(tag, "无法使能,此特征值不支持notify或indicate");
        }

        return isSuc;
    }

    /**
     * 使能特征值channel
     */
    @SuppressLint("MissingPermission")
    public static boolean enableNotify(String tag, BluetoothGatt gatt, final BluetoothGattCharacteristic notifyCharacteristic) {
        if (null == gatt) {
            QNLogger.logE(tag, "无法使能 notify,gatt为空");
            return false;
        }
        if (null == notifyCharacteristic) {
            QNLogger.logE(tag, "无法使能 notify,notifyCharacteristic为空");
            return false;
        }

        int charaProps = notifyCharacteristic.getProperties();
        if ((charaProps & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
            QNLogger.logE(tag, "无法使能 notify,此特征值不支持notify");
            return false;
        }

        //  开启手机的notify通道
        boolean enableResult = gatt.setCharacteristicNotification(notifyCharacteristic, true);
        //写命令，使能gatt上的notify特征
        BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(GattDescriptor.CLIENT_CHARACTERISTIC_CONFIGURATION.getUUID());
        // Both steps are needed: the local switch alone only routes incoming notifications to the
        // callback, while the descriptor write asks the peripheral to send them. A missing
        // descriptor yields false even though the local switch stays on.
        if (enableResult && null != descriptor) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // True here means the write was accepted for sending, not that the peripheral
            // confirmed it.
            enableResult = gatt.writeDescriptor(descriptor);
        } else {
            enableResult = false;
        }
        QNLogger.logI(tag, "使能 " + ConvertUtils.uuidClip(notifyCharacteristic.getUuid()) + " notify : " + enableResult);
        return enableResult;
    }

    /**
     * 使能特征值channel
     */
    @SuppressLint("MissingPermission")
    public static boolean enableIndicate(String tag, BluetoothGatt gatt, final BluetoothGattCharacteristic indicateCharacteristic) {
        if (null == gatt) {
            QNLogger.logE(tag, "无法使能 indicate,gatt为空");
            return false;
        }
        if (null == indicateCharacteristic) {
            QNLogger.logE(tag, "无法使能 indicate,indicateCharacteristic为空");
            return false;
        }

        int charaProps = indicateCharacteristic.getProperties();
        if ((charaProps & BluetoothGattCharacteristic.PROPERTY_INDICATE) == 0) {
            QNLogger.logE(tag, "无法使能 indicate,此特征值不支持indicate");
            return false;
        }

        //  开启手机的indicate通道
        boolean enableResult = gatt.setCharacteristicNotification(indicateCharacteristic, true);
        //写命令，使能gatt上的indicate特征
        BluetoothGattDescriptor descriptor = indicateCharacteristic.getDescriptor(GattDescriptor.CLIENT_CHARACTERISTIC_CONFIGURATION.getUUID());
        // Mirrors enableNotify, differing only in the property bit checked and the
        // ENABLE_INDICATION_VALUE written.
        if (enableResult && null != descriptor) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            enableResult = gatt.writeDescriptor(descriptor);
        } else {
            enableResult = false;
        }
        QNLogger.logI(tag, "使能 " + ConvertUtils.uuidClip(indicateCharacteristic.getUuid()) + " indicate : " + enableResult);
        return enableResult;
    }


    /**
     * 读取
     */
    @SuppressLint("MissingPermission")
    public static boolean readCharacteristic(String tag, BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        // A null gatt or characteristic returns false without logging, unlike the enable methods.
        if (null == gatt || null == characteristic) {
            return false;
        }

        int charaProps = characteristic.getProperties();
        // Without the READ bit, no request is made and false is returned.
        if ((charaProps & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
            return false;
        }

        String shortUUID = ConvertUtils.uuidClip(characteristic.getUuid());
        // Returns immediately; the value read arrives later through onCharacteristicRead.
        boolean isSuc = gatt.readCharacteristic(characteristic);

        QNLogger.logI(tag, shortUUID + "(" + isSuc + ") 读取");

        return isSuc;
    }

    /**
     * 写入
     */
    @SuppressLint("MissingPermission")
    public static boolean writeCharacteristic(String tag, byte[] data, BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        if (null == gatt || null == characteristic) {
            return false;
        }

        int charaProps = characteristic.getProperties();
        // Either write bit is enough. The write type already set on the characteristic decides
        // whether the peripheral acknowledges the write.
        if ((charaProps & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
            return false;
        }

        String shortUUID = ConvertUtils.uuidClip(characteristic.getUuid());
        // The data travels in the characteristic object itself, which writeCharacteristic then
        // sends.
        characteristic.setValue(data);
        boolean isSuc = gatt.writeCharacteristic(characteristic);

        QNLogger.logI(tag, shortUUID + "(" + isSuc + ") 写入: " + ConvertUtils.bytes2HexString(data));

        return isSuc;
    }

}
