package com.dravanex.struct.wspscale.abstraction.flow;

/**
 * wifi control
 *
 */
public interface WspWifiControl {
    /**
     * 应答已经收到ssid
     */
    void replyReceivedSSID();
    /**
     * 应答已经结束scanWifi
     */
    void replyEndWifiScan();
    /**
     * 应答已经收到配网结果
     */
    void replyReceivedPairNetResult();
}
