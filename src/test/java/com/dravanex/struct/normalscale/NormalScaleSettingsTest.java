/*
 * Tests for the manager's setting calls on a simulated FFE0 scale. Each test connects a scale of a
 * chosen type and scaleInfo, then calls a setting method and checks two things: the response it
 * returns at once, and the frames the scale receives. Where the scale answers, the result later
 * lands in a standin list; the standin is scripted with onCommand or respond so each command gets
 * its reply. The last two tests check the responses from a scale that is not connected, not yet
 * interactive, or lacks the feature.
 */
package com.dravanex.struct.normalscale;

import static com.dravanex.struct.normalscale.NormalScaleStandIn.DEVICE_TYPE;
import static com.dravanex.struct.normalscale.NormalScaleStandIn.frame;
import static com.dravanex.struct.normalscale.NormalScaleStandIn.measurement;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravanex.struct.LibraryTest;
import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibBleResponse;
import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibProtocolResponse;
import com.dravanex.struct.normalscale.constant.NormalScaleResponse;
import com.dravanex.struct.normalscale.model.NormalScaleDevice;
import com.dravanex.struct.normalscale.model.NormalScaleWifiInfo;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.Host;
import standin.SimulatedPeripheral;

/**
 * Settings through {@link NormalScaleManager}: unit, Wi-Fi pairing, measure-fat mode, fat rate at
 * measure end, and the calls it refuses.
 */
public class NormalScaleSettingsTest extends LibraryTest {

    private static final String MAC = "C1:00:00:00:00:30";

    /**
     * scaleInfo is applied before discover and connect, because connecting uses it, as in the
     * heart-rate measure test.
     */
    private NormalScaleStandIn connected(int scaleType, byte[] scaleInfo) {
        NormalScaleStandIn scale = NormalScaleStandIn.ffe0(app, MAC, scaleType, 0, "SN1", 50);
        scale.scaleInfo = scaleInfo;
        scale.discover();
        scale.connect();
        return scale;
    }

    private static NormalScaleWifiInfo wifi(String ssid, String password) {
        NormalScaleWifiInfo wifi = new NormalScaleWifiInfo();
        wifi.setSsid(ssid);
        wifi.setPassword(password);
        return wifi;
    }

    /** Frame with a command byte, a pack number and text. */
    private static byte[] textFrame(int command, String text) {
        // Text goes as UTF-8 bytes after the command and a pack number fixed at 1, with no length
        // byte; for example "HomeNet" gives 0x62, 1, then its seven bytes.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int[] body = new int[bytes.length + 2];
        body[0] = command;
        body[1] = 1;
        for (int i = 0; i < bytes.length; i++) {
            body[i + 2] = bytes[i];
        }
        return frame(body);
    }

    @Test
    public void setUnitSendsASupportedUnitAndReportsTheResult() {
        NormalScaleStandIn scale = connected(0x20, NormalScaleStandIn.scaleInfo(0, 0, 0));
        assertEquals(LibCommonResponse.SUCCESS, scale.manager.setScaleUnit(WeightUnit.UNIT_LB, scale.device));
        assertTrue(Host.await(() -> scale.unitResults.size() == 1));
        assertEquals(LibCommonResponse.SUCCESS, scale.unitResults.get(0));
        // Index 1 is used because index 0 is the handshake's kg frame; lb is sent as unit byte
        // 0x02, and the rest of the frame is unchanged.
        assertArrayEquals(frame(0x13, DEVICE_TYPE, 0x02, 0x10, 0xAC, 0x20, 0x00), scale.written(0x13).get(1));
        // this scale has no jin: kg is sent; the scale refuses it
        scale.unitResult = 0;
        scale.manager.setScaleUnit(WeightUnit.UNIT_JIN, scale.device);
        assertTrue(Host.await(() -> scale.unitResults.size() == 2));
        assertEquals(LibProtocolResponse.SET_UNIT_FAIL, scale.unitResults.get(1));
        assertArrayEquals(frame(0x13, DEVICE_TYPE, 0x01, 0x10, 0xAC, 0x20, 0x00), scale.written(0x13).get(2));
    }

    @Test
    public void wifiPairingSendsNameAndPasswordThenReportsTheResult() {
        NormalScaleStandIn scale = connected(0x30, NormalScaleStandIn.scaleInfo(0, 0, 0));
        // Pairing commands 0x60, 0x62, 0x64 and 0x66 are each answered on notify1 by the next
        // command number with 1, so every step gets a reply.
        scale.peripheral.onCommand(0x60, scale.notify1, frame(0x61, 1)).onCommand(0x62, scale.notify1, frame(0x63, 1))
                .onCommand(0x64, scale.notify1, frame(0x65, 1)).onCommand(0x66, scale.notify1, frame(0x67, 1));
        // An empty SSID, a five-character password and null info are each refused with
        // PARAMETER_INVALID; pairNet's first entry is still the later start.
        assertEquals(LibCommonResponse.PARAMETER_INVALID, scale.manager.sendWifiInfo(wifi("", "secret123"), scale.device));
        assertEquals(LibCommonResponse.PARAMETER_INVALID, scale.manager.sendWifiInfo(wifi("HomeNet", "short"), scale.device));
        assertEquals(LibCommonResponse.PARAMETER_INVALID, scale.manager.sendWifiInfo(null, scale.device));

        assertEquals(LibCommonResponse.SUCCESS, scale.manager.sendWifiInfo(wifi("HomeNet", "secret123"), scale.device));
        assertTrue(Host.await(() -> !scale.pairNet.isEmpty() && scale.written(0x66).size() == 1));
        assertEquals("start", scale.pairNet.get(0));
        assertArrayEquals(frame(0x60, 1), scale.written(0x60).get(0));
        assertArrayEquals(textFrame(0x62, "HomeNet"), scale.written(0x62).get(0));
        assertArrayEquals(frame(0x64, 1, 3, 4), scale.written(0x64).get(0));
        assertArrayEquals(textFrame(0x66, "secret123"), scale.written(0x66).get(0));

        // The pairing results 1 then 0 map to success and to a connect-error failure; each is
        // acknowledged with 0x69, the first acknowledgement carrying 1.
        scale.peripheral.notify(scale.notify1, frame(0x68, 1), frame(0x68, 0));
        assertTrue(Host.await(() -> scale.pairNet.size() == 3 && scale.written(0x69).size() == 2));
        assertEquals(List.of("start", "success", "fail " + LibProtocolResponse.PAIR_NET_FAIL_CONNECT_ERROR.getCode()), scale.pairNet);
        assertArrayEquals(frame(0x69, 1), scale.written(0x69).get(0));
    }

    @Test
    public void measureFatModeIsSentToAPregnancyScale() {
        NormalScaleStandIn scale = connected(0x71, NormalScaleStandIn.scaleInfo(0, 0, 0));
        // answers is indexed by how many 0x1A frames have been written so far: the first reply
        // accepts (1), the second refuses (0).
        int[] answers = {1, 0};
        scale.peripheral.respond((characteristic, written) -> written[0] != 0x1A ? null
                : new SimulatedPeripheral.Reply(scale.notify1, frame(0x1B, DEVICE_TYPE, answers[scale.written(0x1A).size() - 1])));
        assertEquals(LibCommonResponse.SUCCESS, scale.manager.setMeasureFatMode(true, false, scale.device));
        assertTrue(Host.await(() -> scale.fatModeResults.size() == 1));
        assertEquals(LibCommonResponse.SUCCESS, scale.fatModeResults.get(0));
        // The call (true, false) is sent as 1, 1; the later call (false, true) is sent as 0, 0.
        assertArrayEquals(frame(0x1A, DEVICE_TYPE, 1, 1), scale.written(0x1A).get(0));
        // the scale refuses the second one
        scale.manager.setMeasureFatMode(false, true, scale.device);
        assertTrue(Host.await(() -> scale.fatModeResults.size() == 2));
        assertEquals(NormalScaleResponse.SET_MEASURE_FAT_MODE_FAIL, scale.fatModeResults.get(1));
        assertArrayEquals(frame(0x1A, DEVICE_TYPE, 0, 0), scale.written(0x1A).get(1));
    }

    @Test
    public void fatRateIsSentAtMeasureEndWhenTheScaleAsksForIt() {
        // division2 bit 3: the scale wants the fat rate, so the measure end is not answered by itself
        NormalScaleStandIn scale = connected(0x20, NormalScaleStandIn.scaleInfo(0, 0x08, 0));
        scale.peripheral.notify(scale.notify1, measurement(1, 0x0258, 0x01F4, 0x01C2, 0));
        assertTrue(Host.await(() -> !scale.fatEnd.isEmpty()));
        assertEquals(LibCommonResponse.SUCCESS, scale.manager.sendFatRateToScaleWhenMeasureEnd(23.4, scale.device));
        assertTrue(Host.await(() -> !scale.written(0x1F).isEmpty()));
        // Exactly one 0x1F write: the measure end is answered only by the fat-rate call, with
        // extra bytes after 0x10 for 23.4.
        assertEquals(1, scale.written(0x1F).size());
        assertArrayEquals(frame(0x1F, DEVICE_TYPE, 0x10, 0x00, 0xEA, 0x02, 0x00, 0xD0, 0x00), scale.written(0x1F).get(0));
    }

    @Test
    public void callsOnAScaleThatIsNotConnectedAreRefused() {
        NormalScaleStandIn scale = NormalScaleStandIn.ffe0(app, MAC, 0x71, 0, "SN1", 50);
        NormalScaleDevice device = scale.discover();
        NormalScaleManager manager = scale.manager;
        // On a scale that is discovered but not connected, every call returns DEVICE_NOT_CONNECT;
        // a null device returns PARAMETER_INVALID instead.
        assertEquals(LibBleResponse.DEVICE_NOT_CONNECT, manager.setScaleUnit(WeightUnit.UNIT_LB, device));
        assertEquals(LibBleResponse.DEVICE_NOT_CONNECT, manager.sendWifiInfo(wifi("HomeNet", "secret123"), device));
        assertEquals(LibBleResponse.DEVICE_NOT_CONNECT, manager.setMeasureFatMode(true, false, device));
        assertEquals(LibBleResponse.DEVICE_NOT_CONNECT, manager.sendFatRateToScaleWhenMeasureEnd(20, device));
        assertEquals(LibCommonResponse.PARAMETER_INVALID, manager.setScaleUnit(WeightUnit.UNIT_LB, null));
        // None of the refused calls wrote anything to the peripheral.
        assertTrue(scale.peripheral.written().isEmpty());
    }

    @Test
    public void callsBeforeInteractionOrThatTheScaleCannotDoAreRefused() {
        NormalScaleStandIn scale = NormalScaleStandIn.ffe0(app, MAC, 0x20, 0, "SN1", 50);
        NormalScaleDevice device = scale.discover();
        scale.startConnection();
        // startConnection without the handshake leaves the scale not yet interactive, so setting
        // calls get DEVICE_NOT_ALLOW_INTERACT.
        assertEquals(LibBleResponse.DEVICE_NOT_ALLOW_INTERACT, scale.manager.setScaleUnit(WeightUnit.UNIT_LB, device));
        assertEquals(LibBleResponse.DEVICE_NOT_ALLOW_INTERACT, scale.manager.setMeasureFatMode(true, false, device));
        scale.handshake();
        // a single scale without fat-rate request: no Wi-Fi, no fat mode, no fat rate
        assertEquals(LibBleResponse.ILLEGAL_DEVICE, scale.manager.sendWifiInfo(wifi("HomeNet", "secret123"), device));
        assertEquals(LibBleResponse.ILLEGAL_DEVICE, scale.manager.setMeasureFatMode(true, false, device));
        assertEquals(LibBleResponse.ILLEGAL_DEVICE, scale.manager.sendFatRateToScaleWhenMeasureEnd(20, device));
        // A null unit is refused with PARAMETER_INVALID even on an interactive scale.
        assertEquals(LibCommonResponse.PARAMETER_INVALID, scale.manager.setScaleUnit(null, device));
    }
}
