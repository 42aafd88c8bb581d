/*
 * Tests that drive a simulated scale from NormalScaleStandIn through the manager. Each test builds
 * an FFE0 or F600 scale, fills fields such as scaleInfo or stored where needed, then discovers and
 * connects it. It then pushes notification frames and checks two things: the NormalScaleData the
 * standin collects in its callback lists, and the frames the library writes back. Results arrive
 * through callbacks, so every check on those lists first waits with Host.await until the expected
 * entries are there.
 */
package com.dravanex.struct.normalscale;

import static com.dravanex.struct.normalscale.NormalScaleStandIn.DEVICE_TYPE;
import static com.dravanex.struct.normalscale.NormalScaleStandIn.frame;
import static com.dravanex.struct.normalscale.NormalScaleStandIn.measurement;
import static com.dravanex.struct.normalscale.NormalScaleStandIn.stored;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravanex.struct.LibraryTest;
import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.normalscale.constant.NormalScaleDataType;
import com.dravanex.struct.normalscale.model.NormalScaleData;

import org.junit.Test;

import java.util.List;

import standin.Host;

/**
 * Measuring through {@link NormalScaleManager}: the connection handshake, real-time and final
 * weight with resistance, the eight-electrode composition, heart rate, stored records, SN and battery.
 */
public class NormalScaleMeasureTest extends LibraryTest {

    /**
     * One MAC shared by all tests here; each test still builds its own standin around it.
     */
    private static final String MAC = "C1:00:00:00:00:10";

    /**
     * Discovers, then connects, and returns the same standin. A test can then build, adjust fields
     * and connect in one expression; tests that must change scaleInfo first call it after setting
     * that field.
     */
    private NormalScaleStandIn connected(NormalScaleStandIn scale) {
        scale.discover();
        scale.connect();
        return scale;
    }

    @Test
    public void connectedScaleIsInteractiveAndReportsSnAndBattery() {
        NormalScaleStandIn scale = connected(NormalScaleStandIn.ffe0(app, MAC, 0x20, 0, "SN0123456789", 87));
        // Index 1 is the second entry the standin records in states; it is expected to be the
        // interact state carrying the SUCCESS code.
        assertEquals("interact " + LibCommonResponse.SUCCESS.getCode(), scale.states.get(1));
        // SN and battery come through separate callbacks, so both lists must be non-empty before
        // their first entries are read.
        assertTrue(Host.await(() -> !scale.sn.isEmpty() && !scale.battery.isEmpty()));
        assertEquals("SN0123456789", scale.sn.get(0));
        assertEquals(87, (int) scale.battery.get(0));
        // handshake: kg (unit 1) on FFE3, time sync on FFE4
        assertArrayEquals(frame(0x13, DEVICE_TYPE, 0x01, 0x10, 0xAC, 0x20, 0x00), scale.peripheral.written(scale.write1).get(0));
        // During the handshake write2 gets exactly one frame, the time sync, checked only by its
        // first byte 0x20.
        assertEquals(1, scale.peripheral.written(scale.write2).size());
        assertEquals(0x20, scale.peripheral.written(scale.write2).get(0)[0]);
    }

    @Test
    public void realTimeAndFinalWeightWithResistance() {
        NormalScaleStandIn scale = connected(NormalScaleStandIn.ffe0(app, MAC, 0x20, 0, "SN1", 50));
        // weight 0x0258 = 60.0 kg at 0.1 kg; resistances 0x01F4 = 500, 0x01C2 = 450
        scale.peripheral.notify(scale.notify1, measurement(0, 0x0258, 0, 0, 0), measurement(1, 0x0258, 0x01F4, 0x01C2, 0));
        // Waiting on fatEnd alone is enough here, because the real-time frame was sent before the
        // final one in the same call.
        assertTrue(Host.await(() -> !scale.fatEnd.isEmpty()));
        assertEquals(60.0, scale.realTime.get(0).getWeight(), 1e-9);
        assertEquals(NormalScaleDataType.REAL_TIME_WEIGHT, scale.realTime.get(0).getDataType());
        // The first argument of measurement selects the result: 0 gave REAL_TIME_WEIGHT, 1 gives
        // MEASURE_FAT_END, and in the heart-rate test 2 gives MEASURE_HEART_END. Resistances come
        // out as the raw values 500 and 450, with no scaling.
        NormalScaleData end = scale.fatEnd.get(0);
        assertEquals(NormalScaleDataType.MEASURE_FAT_END, end.getDataType());
        assertEquals(60.0, end.getWeight(), 1e-9);
        assertEquals(500, end.getResistance50(), 1e-9);
        assertEquals(450, end.getResistance500(), 1e-9);
        // the scale is told the data arrived
        assertTrue(Host.await(() -> !scale.written(0x1F).isEmpty()));
        // For a plain scale the acknowledgement is command 0x1F with the single byte 0x10 after
        // the device type.
        assertArrayEquals(frame(0x1F, DEVICE_TYPE, 0x10), scale.written(0x1F).get(0));
    }

    @Test
    public void heartRateScaleGetsHeartRateAndItsOwnReplies() {
        NormalScaleStandIn scale = NormalScaleStandIn.ffe0(app, MAC, 0x20, 0, "SN1", 50);
        scale.scaleInfo = NormalScaleStandIn.scaleInfo(0x20, 0, 0); // division bit 5: heart rate
        connected(scale);
        // A flag-1 frame followed by a flag-2 frame whose last field is the heart rate, 72.
        scale.peripheral.notify(scale.notify1, measurement(1, 0x0258, 0x01F4, 0x01C2, 0), measurement(2, 0x0258, 0x01F4, 0x01C2, 72));
        assertTrue(Host.await(() -> !scale.heartEnd.isEmpty() && scale.written(0x1F).size() == 2));
        assertEquals(NormalScaleDataType.MEASURE_HEART_END, scale.heartEnd.get(0).getDataType());
        assertEquals(72, scale.heartEnd.get(0).getHeartRate());
        assertEquals(500, scale.heartEnd.get(0).getResistance50(), 1e-9);
        // The first acknowledgement, for the flag-1 frame, carries extra bytes after 0x10 on this
        // heart-rate scale; the second, for the heart frame, is the plain one.
        assertArrayEquals(frame(0x1F, DEVICE_TYPE, 0x10, 0x00, 0xA7, 0x02, 0x00, 0xD0, 0x00), scale.written(0x1F).get(0));
        assertArrayEquals(frame(0x1F, DEVICE_TYPE, 0x10), scale.written(0x1F).get(1));
    }

    @Test
    public void eightElectrodeMeasurementIsComposedFromTwoFrames() {
        NormalScaleStandIn scale = connected(NormalScaleStandIn.ffe0(app, MAC, 0x50, 0, "SN1", 50));
        // pack byte 6: high nibble = packs, low nibble = this pack; five resistances (x0.1) per frame
        byte[] first = frame(0x10, DEVICE_TYPE, 0x02, 0x58, 1, 0x21, 0x0B, 0xB8, 0x0B, 0xC2, 0x0B, 0xCC, 0x0B, 0xD6, 0x09, 0xC4);
        byte[] second = frame(0x10, DEVICE_TYPE, 0x02, 0x58, 1, 0x22, 0x09, 0xCE, 0x09, 0xD8, 0x09, 0xE2, 0x01, 0xF4, 0x01, 0xFE);
        scale.peripheral.notify(scale.notify1, first);
        // The first pack is acknowledged on its own but yields no result until the second pack
        // arrives.
        assertTrue(Host.await(() -> scale.written(0x1F).size() == 1));
        assertTrue(scale.fatEnd.isEmpty());
        scale.peripheral.notify(scale.notify1, second);
        assertTrue(Host.await(() -> !scale.fatEnd.isEmpty() && scale.written(0x1F).size() == 2));
        // Each acknowledgement echoes the pack byte it answers after 16 (0x10).
        assertArrayEquals(frame(0x1F, DEVICE_TYPE, 16, 0x21), scale.written(0x1F).get(0));
        assertArrayEquals(frame(0x1F, DEVICE_TYPE, 16, 0x22), scale.written(0x1F).get(1));
        NormalScaleData data = scale.fatEnd.get(0);
        assertTrue(data.isFullComposeEightData());
        assertEquals(60.0, data.getWeight(), 1e-9);
        // The ten values are read in frame order across both packs. The first frame gives the four
        // hand values and left foot 20 (0x09C4 = 2500 gives 250.0). The second gives the other
        // three foot values and both trunk values (0x01F4 = 500 gives 50.0, 0x01FE = 510 gives
        // 51.0).
        assertEquals(300.0, data.getLeftHand20(), 1e-9);
        assertEquals(301.0, data.getLeftHand100(), 1e-9);
        assertEquals(302.0, data.getRightHand20(), 1e-9);
        assertEquals(303.0, data.getRightHand100(), 1e-9);
        assertEquals(250.0, data.getLeftFoot20(), 1e-9);
        assertEquals(251.0, data.getLeftFoot100(), 1e-9);
        assertEquals(252.0, data.getRightFoot20(), 1e-9);
        assertEquals(253.0, data.getRightFoot100(), 1e-9);
        assertEquals(50.0, data.getTrunk20(), 1e-9);
        assertEquals(51.0, data.getTrunk100(), 1e-9);
        assertEquals(502, data.getResistance50(), 1e-9);
        assertEquals(504, data.getResistance500(), 1e-9);
    }

    @Test
    public void storedRecordsAreReadAfterConnectingAndOldOnesDropped() {
        NormalScaleStandIn scale = NormalScaleStandIn.ffe0(app, MAC, 0x20, 0, "SN1", 50);
        long now = System.currentTimeMillis() / 1000;
        // Records are one hour, 400 days and one minute old; only the 400-day one is expected to
        // be dropped, leaving records 1 and 3 in that order.
        scale.stored = new byte[][]{stored(3, 1, now - 3600, 0x0258, 0x01F4, 0x01C2),
                stored(3, 2, now - 400L * 24 * 3600, 0x0262, 0x01F4, 0x01C2), stored(3, 3, now - 60, 0x0262, 0x01E0, 0x01B8)};
        connected(scale);
        // The stored-record request is looked for after Host.advance(250), as the second write on
        // write2, following the handshake's time sync.
        Host.advance(250);
        assertTrue(Host.await(() -> !scale.storage.isEmpty()));
        assertArrayEquals(frame(0x22, DEVICE_TYPE), scale.peripheral.written(scale.write2).get(1));
        List<NormalScaleData> records = scale.storage.get(0);
        assertEquals(2, records.size());
        assertEquals(NormalScaleDataType.STORAGE, records.get(0).getDataType());
        assertEquals(now - 3600, records.get(0).getMeasureTime());
        assertEquals(60.0, records.get(0).getWeight(), 1e-9);
        assertEquals(500, records.get(0).getResistance50(), 1e-9);
        // Record 3 decodes as 0x0262 = 610, giving 61.0 kg, with resistances 0x01E0 = 480 and
        // 0x01B8 = 440.
        assertEquals(61.0, records.get(1).getWeight(), 1e-9);
        assertEquals(480, records.get(1).getResistance50(), 1e-9);
        assertEquals(440, records.get(1).getResistance500(), 1e-9);
    }

    /** Eight-electrode stored pack (0x23, 19 bytes): counts, pack, measure time, weight, resistances. */
    private static byte[] eightStored(int counts, int pack, long measureSeconds, int weight) {
        // Stored times are seconds counted from BASE_2000, so the Unix second is shifted before
        // encoding.
        long time = measureSeconds - NormalScaleStandIn.BASE_2000;
        // Time goes low byte first over four bytes and weight high byte first over two. The seven
        // trailing resistance bytes are fixed, identical in every pack.
        return frame(0x23, DEVICE_TYPE, counts, pack, (int) time, (int) (time >> 8), (int) (time >> 16), (int) (time >> 24),
                weight >> 8, weight, 0x0B, 0xB8, 0x0B, 0xC2, 0x0B, 0xCC, 0x0B);
    }

    @Test
    public void eightElectrodeStoredRecordsOfEachSyncAreReportedOnce() {
        NormalScaleStandIn scale = NormalScaleStandIn.ffe0(app, MAC, 0x50, 0, "SN1", 50);
        long now = System.currentTimeMillis() / 1000;
        scale.stored = new byte[][]{eightStored(0x11, 0x21, now - 3600, 0x0258), eightStored(0x11, 0x22, now - 3600, 0x0258)};
        connected(scale);
        Host.advance(250);
        assertTrue(Host.await(() -> scale.storage.size() == 1));
        // A second sync arrives as notifications: a new record one minute old at 61.0 kg, again
        // split into packs 0x21 and 0x22.
        scale.peripheral.notify(scale.notify1, eightStored(0x11, 0x21, now - 60, 0x0262), eightStored(0x11, 0x22, now - 60, 0x0262));
        assertTrue(Host.await(() -> scale.storage.size() == 2));
        // the list the app got first keeps its record
        assertEquals(60.0, scale.storage.get(0).get(0).getWeight(), 1e-9);
        // The second list holds only the new record, so the record reported in the first sync is
        // not repeated.
        assertEquals(1, scale.storage.get(1).size());
        assertEquals(61.0, scale.storage.get(1).get(0).getWeight(), 1e-9);
        assertEquals(now - 60, scale.storage.get(1).get(0).getMeasureTime());
    }

    @Test
    public void f600ScaleConnectsAndDecodesWeightEncryptedResistance() {
        // type byte 0x00, function bit 1: resistance encrypted with the weight
        NormalScaleStandIn scale = connected(NormalScaleStandIn.f600(app, MAC, 0x00, 0x02));
        assertEquals(2, scale.peripheral.written(scale.write1).size()); // unit and time on F602
        Host.advance(250);
        // After Host.advance(250) the F600 scale gets exactly one stored-record request.
        assertTrue(Host.await(() -> scale.written(0x22).size() == 1));
        // at 60.0 kg, 0x18C9 decrypts to 500 and 0x9948 to 450 (plain they would read 6345 and 39240)
        scale.peripheral.notify(scale.notify1, measurement(1, 0x0258, 0x18C9, 0x9948, 0));
        assertTrue(Host.await(() -> !scale.fatEnd.isEmpty()));
        assertEquals(500, scale.fatEnd.get(0).getResistance50(), 1e-9);
        assertEquals(450, scale.fatEnd.get(0).getResistance500(), 1e-9);
    }
}
