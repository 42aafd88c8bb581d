/*
 * Holds the scan and connect timeouts in milliseconds. Package-private getters serve the library,
 * and chainable public setters replace any non-positive value with the default.
 */
package com.dravanex.struct.blecenter.opera;

import com.dravanex.struct.blecenter.utils.QNLogger;

/**
 * 库相关运行参数配置
 */
public class BleParamsConfig {

    /**
     * Package-private, so callers configure the single instance returned by
     * BleOperator.getBleParamsConfig.
     */
    BleParamsConfig() {

    }

    /**
     * BLE设备扫描超时设置, 默认6s
     */
    private long scanTimeout = 6000L;

    long getScanTimeout() {
        return scanTimeout;
    }

    /**
     * 设置扫描超时
     *
     * @param scanTimeout 扫描的超时时间，单位 ms，{@code <= 0}时将默认为6000ms
     * @return config
     */
    public BleParamsConfig setScanTimeout(long scanTimeout) {
        final long defaultTimeout = 6000;
        // For example setScanTimeout(0) or setScanTimeout(-1) stores 6000, while 3000 is kept as
        // is; the log line shows both the requested and the stored value.
        if (scanTimeout <= 0) {
            this.scanTimeout = defaultTimeout;
        } else {
            this.scanTimeout = scanTimeout;
        }
        QNLogger.logI("Set scan timeout ===> in " + scanTimeout + " set to " + this.scanTimeout);
        return this;
    }

    /**
     * BLE设备连接超时时间
     */
    private long connectTimeout = 15000L;

    long getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * 设置连接超时时间
     *
     * @param connectTimeout 选择的连接设备后，连接的超时时间，毫秒。{@code <= 0}时将默认为15000ms
     * @return config
     */
    public BleParamsConfig setConnectTimeout(long connectTimeout) {
        final long defaultTimeout = 15000;
        // Same rule as the scan timeout: 0 or less becomes 15000 ms.
        if (connectTimeout <= 0) {
            this.connectTimeout = defaultTimeout;
        } else {
            this.connectTimeout = connectTimeout;
        }
        QNLogger.logI("Set connect timeout ===> in " + connectTimeout + " set to " + this.connectTimeout);
        return this;
    }

}
