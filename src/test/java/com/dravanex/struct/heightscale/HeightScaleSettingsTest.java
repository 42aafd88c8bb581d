/*
 * Exercises the commands an app sends to an interactive height scale: unit set, Wi-Fi pairing and
 * QR-code URL. It checks both their immediate return codes and the callbacks the scale's replies
 * lead to. The scale() overload wires replies that read the mutable result field when each reply
 * is built, so a test flips result between calls to make the next answer succeed or fail. pack()
 * builds the numbered ASCII packets that long strings are split into, and assertFrames compares
 * written frames one at a time.
 */
package com.dravanex.struct.heightscale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravanex.struct.blecenter.constant.LengthUnit;
import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibBleResponse;
import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibProtocolResponse;
import com.dravanex.struct.heightscale.constant.HeightScaleResponse;
import com.dravanex.struct.heightscale.constant.HeightUserMode;
import com.dravanex.struct.heightscale.model.HeightScaleDevice;
import com.dravanex.struct.heightscale.model.HeightScaleWifiInfo;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.Host;
import standin.SimulatedPeripheral;

public class HeightScaleSettingsTest extends HeightScaleTestBase {

    /**
     * The result byte the scale puts in its next reply.
     */
    private int result = 1;

    /**
     * A CP30C or CP30B that answers the unit set (result at byte 5) and the time sync.
     */
    private SimulatedPeripheral scale(boolean cp30b, int... more) {
        // The 0x13 answer carries result at byte 5, and the 0x21 answer to the time sync lets
        // becomeInteractive() complete.
        SimulatedPeripheral peripheral = scale(app, MAC, "QN-HS")
                .respond((c, w) -> w[0] == 0x13 ? new SimulatedPeripheral.Reply(ABF1, cmd(0x14, DEVICE_TYPE, 0, 0, result)) : null)
                .onCommand(0x20, ABF1, cmd(0x21, DEVICE_TYPE, 1));
        // every further command is answered with opcode + 1 and the result byte
        for (int op : more) {
            // op is a fresh variable on each pass, so each lambda answers only its own opcode;
            // result is read when the reply is built, not at this point.
            peripheral.respond((c, w) -> (w[0] & 0xFF) == op ? new SimulatedPeripheral.Reply(ABF1, cmd(op + 1, result)) : null);
        }
        return peripheral;
    }

    /**
     * Packet: opcode, length, packet number, ASCII chunk, sum.
     */
    private static byte[] pack(int op, int number, String chunk) {
        // US-ASCII gives one byte per character, so a 16-character chunk is 16 payload bytes.
        byte[] ascii = chunk.getBytes(StandardCharsets.US_ASCII);
        int[] payload = new int[ascii.length + 1];
        payload[0] = number;
        for (int i = 0; i < ascii.length; i++) {
            payload[i + 1] = ascii[i];
        }
        return cmd(op, payload);
    }

    private static void assertFrames(List<byte[]> expected, List<byte[]> actual) {
        // Sizes are checked first, so a missing or extra frame fails before any index runs past
        // the end.
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            // The frame index in the message names the write that differs.
            assertArrayEquals("frame " + i, expected.get(i), actual.get(i));
        }
    }

    @Test
    public void setScaleUnitSendsWeightAndLengthUnit() {
        SimulatedPeripheral peripheral = scale(false);
        HeightScaleDevice device = connect(peripheral, shortAd(false), info(0x00, 0, null));
        // Before the time sync, the call is refused at once and nothing is sent.
        assertEquals(LibBleResponse.DEVICE_NOT_ALLOW_INTERACT, manager.setScaleUnit(WeightUnit.UNIT_LB, LengthUnit.UNIT_FT_IN, device));
        becomeInteractive();
        // Later writes are counted from here, past those made while connecting.
        int before = peripheral.written(ABF2).size();

        assertEquals(LibCommonResponse.SUCCESS, manager.setScaleUnit(WeightUnit.UNIT_LB, LengthUnit.UNIT_FT_IN, device));
        assertTrue(Host.await(() -> rec.got("unit").size() == 1));
        // st is not supported by this scale (scaleDivision 0): lb is sent; the scale refuses
        result = 0;
        // The reply to this set carries 0, which becomes SET_UNIT_FAIL in the unit callback; the
        // call itself still returns SUCCESS.
        assertEquals(LibCommonResponse.SUCCESS, manager.setScaleUnit(WeightUnit.UNIT_ST, LengthUnit.UNIT_CM, device));
        assertTrue(Host.await(() -> rec.got("unit").size() == 2));

        assertEquals(List.of(LibCommonResponse.SUCCESS, LibProtocolResponse.SET_UNIT_FAIL), rec.got("unit"));
        // The two frames differ only in the fifth byte, 2 for FT_IN and 1 for CM; the fourth stays
        // at 2 because st falls back to lb.
        assertFrames(List.of(cmd(0x13, DEVICE_TYPE, 2, 2, 0, 0, 0), cmd(0x13, DEVICE_TYPE, 2, 1, 0, 0, 0)),
                writtenFrom(peripheral, before));
    }

    @Test
    public void sendWifiInfoPairsTheCp30b() {
        // Each pairing opcode is acknowledged with opcode + 1; 0x72 instead gets 0x73 followed by
        // two 0x74 frames carrying 1 and then 0, expected as a pairing success and then a failure.
        SimulatedPeripheral peripheral = scale(true, 0x60, 0x62, 0x64, 0x66, 0x68, 0x6A, 0x6E, 0x70)
                .onCommand(0x72, ABF1, cmd(0x73, 1), cmd(0x74, 1), cmd(0x74, 0));
        HeightScaleDevice device = connect(peripheral, shortAd(true), info(0x00, 0, null));
        becomeInteractive();
        // Waiting for all three connect-time writes keeps any of them from landing after before is
        // taken.
        assertTrue(Host.await(() -> peripheral.written(ABF2).size() == 3)); // unit, time, storage read
        int before = peripheral.written(ABF2).size();
        HeightScaleWifiInfo wifi = new HeightScaleWifiInfo();
        wifi.setSsid("HomeNet");
        wifi.setServerUrl("http://server.example.com/scale");
        wifi.setOtaUrl("http://ota.example");
        wifi.setEncryption("key1");

        assertEquals(LibCommonResponse.SUCCESS, manager.sendWifiInfo(wifi, device));
        // Thirteen frames in all: eleven carrying the settings, in which each URL takes two
        // packets, and then two 0x69 frames.
        assertTrue(Host.await(() -> rec.got("pairNet").size() == 2 && writtenFrom(peripheral, before).size() == 13));

        assertEquals(1, rec.got("startPairNet").size());
        // The server URL has 31 characters and the OTA URL 18, so each splits into a 16-character
        // packet and a remainder, and 0x68 and 0x6E announce the count 2.
        assertEquals(List.of(true, false), rec.got("pairNet"));
        // the SSID goes in Base64, an empty password as 12345678, URLs in 16-byte packets
        assertFrames(List.of(cmd(0x60, 1), pack(0x62, 1, "SG9tZU5ldA=="),
                cmd(0x64, 1, 3, 4), pack(0x66, 1, "12345678"),
                cmd(0x68, 2), pack(0x6A, 1, "http://server.ex"), pack(0x6A, 2, "ample.com/scale"),
                cmd(0x6E, 2), pack(0x70, 1, "http://ota.examp"), pack(0x70, 2, "le"),
                pack(0x72, 1, "key1"), cmd(0x69, 1), cmd(0x69, 1)), writtenFrom(peripheral, before));
    }

    @Test
    public void sendQrCodeUrlInPackets() {
        // 0x7E is acknowledged by 0x7F with result, and each 0x80 packet by 0x81 echoing the
        // packet number from byte 2.
        SimulatedPeripheral peripheral = scale(false, 0x7E)
                .respond((c, w) -> w[0] == (byte) 0x80 ? new SimulatedPeripheral.Reply(ABF1, cmd(0x81, w[2])) : null);
        // The 18-byte information frame is what lets this scale take a QR code.
        HeightScaleDevice device = connect(peripheral, shortAd(false), info(0x00, 0, 0));
        becomeInteractive();
        int before = peripheral.written(ABF2).size();

        // The 26-character URL goes as two packets, and the 0x7E start frame announces 2.
        assertEquals(LibCommonResponse.SUCCESS, manager.sendQrCodeUrl(HeightUserMode.BUSINESS, "https://qr.example/u/12345", device));
        assertTrue(Host.await(() -> rec.got("qr").size() == 1));

        assertEquals(1, rec.got("startQr").size());
        assertEquals(List.of(LibCommonResponse.SUCCESS), rec.got("qr"));
        assertFrames(List.of(cmd(0x7E, 1, 2), pack(0x80, 1, "https://qr.examp"), pack(0x80, 2, "le/u/12345")),
                writtenFrom(peripheral, before));
    }

    @Test
    public void qrCodeFailsOnTheScalesRefusalOrAWrongPacket() {
        // Nine matches neither packet number sent for the 18-character URL, which are 1 and 2.
        int[] echoed = {9};
        SimulatedPeripheral peripheral = scale(false, 0x7E)
                .respond((c, w) -> w[0] == (byte) 0x80 ? new SimulatedPeripheral.Reply(ABF1, cmd(0x81, echoed[0])) : null);
        HeightScaleDevice device = connect(peripheral, shortAd(false), info(0x00, 0, 0));
        becomeInteractive();
        // BAR_CODE mode is refused at once with PARAMETER_INVALID and gives no qr callback.
        assertEquals(LibCommonResponse.PARAMETER_INVALID, manager.sendQrCodeUrl(HeightUserMode.BAR_CODE, "https://qr.example", device));

        result = 0;
        // With result 0 the start frame is refused, which ends in START_ERROR.
        manager.sendQrCodeUrl(HeightUserMode.FAMILY, "https://qr.example", device);
        assertTrue(Host.await(() -> rec.got("qr").size() == 1));
        result = 1;
        // The start is now accepted, but the echoed 9 does not match packet 1, which ends in
        // DATA_ERROR.
        manager.sendQrCodeUrl(HeightUserMode.FAMILY, "https://qr.example", device);
        assertTrue(Host.await(() -> rec.got("qr").size() == 2));

        assertEquals(List.of(HeightScaleResponse.SEND_QR_CODE_FAIL_START_ERROR, HeightScaleResponse.SEND_QR_CODE_FAIL_DATA_ERROR), rec.got("qr"));
    }
}
