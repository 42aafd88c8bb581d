/*
 * Gives the executor its module's manager, flow control for decoding, and characteristic setup
 * after service discovery.
 */
package com.dravanex.struct.blecenter.abstraction;

import android.bluetooth.BluetoothGatt;

/**
 * BLE 执行器与具体模块之间的连接：获取 manager、流控制器，并在服务发现后初始化特征值映射
 */
public interface ProfileListener extends ExtendTag {

    DeviceManager getDeviceManager();

    FlowControl getFlowControl();

    void initCharacteristicBeanMap(BluetoothGatt gatt);
}
