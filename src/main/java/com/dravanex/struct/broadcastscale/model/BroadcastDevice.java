/*
 * Base model for devices found in BLE scan advertisements. The static factory picks a concrete
 * subclass from the type that BroadcastScaleCheckUtil detects in a ScanResult and fills the shared
 * BaseDevice fields. The predicates below let callers branch on that stored type afterwards.
 */
package com.dravanex.struct.broadcastscale.model;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;

import com.dravanex.struct.blecenter.base.BaseDevice;
import com.dravanex.struct.blecenter.base.LibraryDeviceType;
import com.dravanex.struct.broadcastscale.BroadcastScaleCheckUtil;

/**
 * ClassName:BroadcastDevice
 * Description:广播秤设备对象模型定义集合
 */
public abstract class BroadcastDevice extends BaseDevice {

    @SuppressLint("MissingPermission")
    public static BroadcastDevice buildDevice(ScanResult scanResult) {
        BroadcastDevice broadcastDevice = null;
        if (null != scanResult) {
            LibraryDeviceType libraryDeviceType = BroadcastScaleCheckUtil.checkScaleType(scanResult);
            // BROADCAST_SINGLE, BROADCAST_DOUBLE, BROADCAST_OKOK and BROADCAST_DOUBLE_QS1 become
            // BroadcastScaleDevice objects, and the two kitchen types become
            // BroadcastKitchenScaleDevice objects.
            if (libraryDeviceType == LibraryDeviceType.BROADCAST_SINGLE
                    || libraryDeviceType == LibraryDeviceType.BROADCAST_DOUBLE
                    || libraryDeviceType == LibraryDeviceType.BROADCAST_OKOK
                    || libraryDeviceType == LibraryDeviceType.BROADCAST_DOUBLE_QS1) {
                broadcastDevice = new BroadcastScaleDevice();
            } else if (libraryDeviceType == LibraryDeviceType.BROADCAST_SINGLE_KITCHEN
                    || libraryDeviceType == LibraryDeviceType.BROADCAST_DOUBLE_KITCHEN) {
                broadcastDevice = new BroadcastKitchenScaleDevice();
            }
            if (null != broadcastDevice) {
                broadcastDevice.bluetoothName = BroadcastScaleCheckUtil.decodeBluetoothName(scanResult);
                broadcastDevice.mac = scanResult.getDevice().getAddress();
                broadcastDevice.rssi = scanResult.getRssi();
                broadcastDevice.internalModel = BroadcastScaleCheckUtil.decodeInternalModel(scanResult,
                        libraryDeviceType);
                broadcastDevice.libDeviceType = libraryDeviceType;
                BroadcastScaleCheckUtil.decodeOtherInfo(scanResult, broadcastDevice);
            }
        }
        return broadcastDevice;
    }

    public boolean isSingleScale() {
        return libDeviceType == LibraryDeviceType.BROADCAST_SINGLE;
    }

    /**
     * Matches BROADCAST_DOUBLE only, so a BROADCAST_DOUBLE_QS1 device answers false here and true
     * from isQs1DoubleScale.
     */
    public boolean isDoubleScale() {
        return libDeviceType == LibraryDeviceType.BROADCAST_DOUBLE;
    }

    public boolean isOkOkScale() {
        return libDeviceType == LibraryDeviceType.BROADCAST_OKOK;
    }

    public boolean isQs1DoubleScale() {
        return libDeviceType == LibraryDeviceType.BROADCAST_DOUBLE_QS1;
    }

    public boolean isSingleKitchenScale() {
        return libDeviceType == LibraryDeviceType.BROADCAST_SINGLE_KITCHEN;
    }

    public boolean isDoubleKitchenScale() {
        return libDeviceType == LibraryDeviceType.BROADCAST_DOUBLE_KITCHEN;
    }
}
