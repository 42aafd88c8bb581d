package com.dravanex.struct.blecenter.abstraction;

import android.bluetooth.le.ScanResult;

/**
 * 蓝牙扫描的回调，由各模块的 manager 实现并通过 BleOperator.addScanListener 注册
 */
public interface BleCenterScanListener {

    /**
     * 扫描已启动
     */
    void onStartScan();

    /**
     * 扫描已停止
     */
    void onStopScan();

    /**
     * 系统蓝牙已关闭
     */
    void onBleSwitchOff();

    /**
     * 扫描到设备广播
     *
     * @param callbackType 扫描回调类型
     * @param result       扫描结果
     */
    void onDeviceAppear(int callbackType, ScanResult result);
}
