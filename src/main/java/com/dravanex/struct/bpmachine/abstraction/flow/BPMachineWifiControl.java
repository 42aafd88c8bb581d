/*
 * Replies sent during Wi-Fi setup: acknowledging an SSID by its index, ending the scan, confirming
 * pairing.
 */
package com.dravanex.struct.bpmachine.abstraction.flow;

public interface BPMachineWifiControl {
    /**
     * 回复已收到SSID
     */
    void replyReceivedSSID(int ssidIndex);

    /**
     * wifi End
     */
    void replyEndWifiScan();

    /**
     * wifi配网
     */
    void replyReceivedPairNetResult();
}
