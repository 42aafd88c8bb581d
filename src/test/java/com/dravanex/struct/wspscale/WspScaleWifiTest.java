/*
 * Tests the scale's Wi-Fi scan and network pairing against a simulated peripheral that answers the
 * frames the library writes. The scan test feeds a network name split over two frames and checks
 * the single SSID the library reports. The pairing test's responder answers each written opcode,
 * and the startAck field lets a second run make the scale refuse the start frame. Host.advance
 * moves the main looper clock so the delayed success callback can be pinned down.
 */
package com.dravanex.struct.wspscale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibProtocolResponse;
import com.dravanex.struct.wspscale.constant.RouterMode;
import com.dravanex.struct.wspscale.model.WspScaleWifiInfo;

import org.junit.Test;

import standin.Host;
import standin.SimulatedPeripheral.Reply;

public class WspScaleWifiTest extends WspScaleTestBase {

    /**
     * Ack the responder sends for the 0x60 start frame: 1 lets pairing go on, and 0 is set later
     * to force a start failure.
     */
    private int startAck = 1;

    /**
     * Each char becomes its code, so ASCII text gives one int per frame byte.
     */
    private static int[] ascii(String text) {
        return text.chars().toArray();
    }

    private static WspScaleWifiInfo wifi(String password) {
        WspScaleWifiInfo info = new WspScaleWifiInfo();
        info.setSsid("HomeNet");
        info.setPassword(password);
        info.setServerUrl("http://a.example/x");
        info.setOtaUrl("http://o.example");
        info.setEncryption("key1");
        return info;
    }

    @Test
    public void scanWifiReportsEachNetworkTheScaleFinds() {
        connectStandard(EIGHT | SCAN_WIFI, 0);
        // The SSID arrives in two chunks, 0x21 then 0x22, which must be joined into the one name
        // asserted below.
        answer(FFE2, 0x55, FFE1, counted(0x56, ints(0x21, ascii("SG9tZU5ldC01"))), counted(0x56, ints(0x22, ascii("Rw=="))),
                counted(0x58, 0x01));
        assertEquals(LibCommonResponse.SUCCESS, manager.scanWifi(RouterMode.ROUTER_MODE_DEFAULT, device));
        assertEquals("HomeNet-5G", ((WspScaleWifiInfo) await("onGetWifiInfo")[0]).getSsid());
        awaitWritten(FFE2, 0x59);
        assertLastWritten(FFE2, counted(0x55, 0x01), counted(0x57, 0x01), counted(0x57, 0x01), counted(0x59, 0x01));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void sendWifiInfoPairsTheScaleWithTheNetwork() {
        connectSimple(0, 0, 0);
        scale.respond((characteristic, frame) -> {
            int opcode = frame[0] & 0xFF;
            // Only FFA3 frames with opcodes 0x60 to 0x72 get an answer, so the closing 0x75 frame
            // goes unanswered.
            if (!characteristic.equals(FFA3) || opcode < 0x60 || opcode > 0x72) {
                return null;
            }
            // 0x72 is answered by both 0x73 and 0x74, and any other opcode by opcode plus one; for
            // example, 0x66 gets 0x67 with 0x01.
            return opcode == 0x72 ? new Reply(FFA4, counted(0x73, 0x01), counted(0x74, 0x01))
                    : new Reply(FFA4, counted(opcode + 1, opcode == 0x60 ? startAck : 0x01));
        });
        // A password as short as "short" is refused as PARAMETER_INVALID.
        assertEquals(LibCommonResponse.PARAMETER_INVALID, manager.sendWifiInfo(wifi("short"), device));
        assertEquals(LibCommonResponse.SUCCESS, manager.sendWifiInfo(wifi("secret123"), device));
        await("onStartPairNet");
        awaitWritten(FFA3, 0x75);
        // The server URL goes out as two 0x6A chunks, numbered 1 and 2, after 0x68 gives the count
        // 2.
        assertLastWritten(FFA3, counted(0x60, 0x01), counted(0x62, ints(1, ascii("SG9tZU5ldA=="))), counted(0x64, 0x01),
                counted(0x66, ints(1, ascii("secret123"))), counted(0x68, 0x02), counted(0x6A, ints(1, ascii("http://a.example"))),
                counted(0x6A, ints(2, ascii("/x"))), counted(0x6E, 0x01), counted(0x70, ints(1, ascii("http://o.example"))),
                counted(0x72, ints(1, ascii("key1"))), counted(0x75, 0x01));
        // Nothing is reported after 2999 ms, and the next 1 ms brings success, which pins a 3000
        // ms delay.
        Host.advance(2_999);
        assertTrue(calls.isEmpty());
        Host.advance(1);
        await("onPairNetSuccess");

        // With the start ack at 0, pairing stops after the 0x60 frame and reports the start error.
        startAck = 0;
        manager.sendWifiInfo(wifi(null), device);
        await("onStartPairNet");
        assertEquals(LibProtocolResponse.PAIR_NET_FAIL_START_ERROR, result("onPairNetFail"));
        assertLastWritten(FFA3, counted(0x60, 0x01));
    }
}
