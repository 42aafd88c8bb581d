/*
 * Feeds live measurement frames and stored records from a simulated ABF0 height scale and checks
 * how the manager turns them into HeightScaleData callbacks and replies. measure() and record()
 * build the 0x10 and 0x23 frames through cmd(), so the length and sum bytes always match. Each
 * test connects with a chosen advertisement and 0x12 information frame, notifies frames, and waits
 * on the Recorder. The CP30B test also pins the order of writes after connecting: unit set, time
 * sync, then storage read.
 */
package com.dravanex.struct.heightscale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravanex.struct.heightscale.constant.HeightScaleDataType;
import com.dravanex.struct.heightscale.constant.HeightUserMode;
import com.dravanex.struct.heightscale.constant.HeightWorkMode;
import com.dravanex.struct.heightscale.model.HeightScaleData;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import standin.Host;
import standin.SimulatedPeripheral;

public class HeightScaleMeasureTest extends HeightScaleTestBase {

    /**
     * A 0x10 measurement frame of 19 bytes: type, weight, R50, R500, heart rate, height, need-fat, user mode, work mode.
     */
    static byte[] measure(int type, int weight, int r50, int r500, int heartRate, int height, int userMode, int workMode) {
        // By frame index: [3..4] weight, [5] type, [6..9] the two resistances, [10] heart rate,
        // [11..12] height, [15] need-fat fixed at 0, [16] user mode, [17] work mode; 16 payload
        // values plus opcode, length and sum give 19 bytes. Multi-byte values go high byte first,
        // so weight 7300 becomes 0x1C, 0x84.
        return cmd(0x10, 0, weight >> 8, weight & 0xFF, type, r50 >> 8, r50 & 0xFF, r500 >> 8, r500 & 0xFF,
                heartRate, height >> 8, height & 0xFF, 0, 0, 0, userMode, workMode);
    }

    /**
     * A 0x23 stored record: time (LE seconds), weight, R50, R500, heart rate, height, work mode.
     */
    static byte[] record(long time, int weight, int r50, int r500, int heartRate, int height, int workMode) {
        // Time goes low byte first, unlike the big-endian weight and height; cmd() keeps only the
        // low 8 bits of each int, so the shifted time needs no mask. Sixteen payload values again
        // make 19 bytes.
        return cmd(0x23, 0, 0, (int) time, (int) (time >> 8), (int) (time >> 16), (int) (time >> 24),
                weight >> 8, weight & 0xFF, r50 >> 8, r50 & 0xFF, r500 >> 8, r500 & 0xFF, heartRate,
                height >> 8, height & 0xFF, workMode);
    }

    @Test
    public void cp30bBecomesInteractiveAfterTheTimeSyncAndGivesItsStoredData() {
        // Whole seconds, the unit of both the time-sync payload and getMeasureTime().
        long now = System.currentTimeMillis() / 1000;
        // The unit set 0x13 is answered with 0x14, the time sync 0x20 with 0x21, and the storage
        // read 0x22 with two 0x23 records, the newer one first.
        SimulatedPeripheral peripheral = scale(app, MAC, "QN-HS")
                .onCommand(0x13, ABF1, cmd(0x14, DEVICE_TYPE, 1, 0, 1))
                .onCommand(0x20, ABF1, cmd(0x21, DEVICE_TYPE, 1))
                .onCommand(0x22, ABF1, record(now - 3600, 670, 500, 450, 75, 1750, 2),
                        record(now - 7200, 680, 0, 0, 0, 1740, 1));
        // The 0x50 type byte makes this a CP30B, and the information frame reports a store count
        // of 2.
        connect(peripheral, shortAd(true), info(0x00, 2, null));
        // The unit set alone does not make a CP30B interactive; that waits for the time sync.
        assertTrue(rec.got("interact").isEmpty());
        becomeInteractive();
        assertTrue(Host.await(() -> !rec.got("storage").isEmpty()));

        List<byte[]> written = peripheral.written(ABF2);
        // The automatic unit set is written before the 500 ms delay for the time sync runs out.
        assertArrayEquals(cmd(0x13, DEVICE_TYPE, 1, 0, 0, 0, 0), written.get(0));
        byte[] sync = written.get(1);
        assertArrayEquals(new byte[]{0x20, 0x08, DEVICE_TYPE}, Arrays.copyOf(sync, 3));
        // Rebuilds the little-endian seconds from bytes 3 to 6; the top byte is cast to long
        // before the 24-bit shift so a set high bit cannot turn the value negative.
        long synced = (sync[3] & 0xFF) | (sync[4] & 0xFF) << 8 | (sync[5] & 0xFF) << 16 | (long) (sync[6] & 0xFF) << 24;
        // Allows up to five seconds between taking now and the library reading its clock.
        assertTrue(Math.abs(synced - now) <= 5);
        assertArrayEquals(cmd(0x22, DEVICE_TYPE), written.get(2));

        List<HeightScaleData> stored = rec.<List<HeightScaleData>>got("storage").get(0);
        assertEquals(2, stored.size());
        HeightScaleData first = stored.get(0);
        assertEquals(HeightScaleDataType.STORAGE, first.getDataType());
        assertEquals(now - 3600, first.getMeasureTime());
        // Weight 670 and height 1750 are tenths: 67.0 kg and 175.0 cm.
        assertEquals(67.0, first.getWeight(), 1e-9);
        assertEquals(500, first.getResistance50(), 1e-9);
        assertEquals(450, first.getResistance500(), 1e-9);
        // The record's heart-rate byte was 75, but a stored record is expected to report 0.
        assertEquals(0, first.getHeartRate());
        assertEquals(175.0, first.getHeight(), 1e-9);
        // Work-mode byte 2 maps to FAT and 1 to WEIGHT, the same values the live frames use.
        assertEquals(HeightWorkMode.FAT, first.getWorkMode());
        assertEquals(now - 7200, stored.get(1).getMeasureTime());
        assertEquals(68.0, stored.get(1).getWeight(), 1e-9);
        assertEquals(HeightWorkMode.WEIGHT, stored.get(1).getWorkMode());
    }

    @Test
    public void cp30cHeightAndWeightMeasurement() {
        SimulatedPeripheral peripheral = scale(app, MAC, "QN-HS").onCommand(0x13, ABF1, cmd(0x14, DEVICE_TYPE, 1, 1, 1));
        // scaleDivision: 0.01 kg and heart rate; scaleDivision2: resistances swap-encrypted
        connect(peripheral, shortAd(false), info(0x21, 0, 0x04));
        // Counted after connecting, so the automatic unit set is not taken for a measurement
        // reply.
        int before = peripheral.written(ABF2).size();
        peripheral.notify(ABF1,
                measure(0, 7300, 0, 0, 0, 0, 0, 0),
                measure(3, 7300, 0, 0, 0, 1750, 0, 0),
                measure(4, 7300, 0, 0, 0, 1752, 1, 1),
                measure(1, 7310, 0x10CD, 0x10C2, 0, 1752, 1, 2),
                measure(2, 7310, 0x10CD, 0x10C2, 72, 1752, 1, 2),
                measure(5, 0, 0, 0, 0, 0, 0, 0));
        // All three counts must be reached together; waiting for only one could read the other
        // lists half filled. In order, the types sent are 0 real-time weight, 3 real-time height,
        // 4 height end, 1 fat end, 2 heart end, and 5, which gives onMeasureFail instead of data.
        assertTrue(Host.await(() -> rec.got("data").size() == 5 && rec.got("fail").size() == 1
                && writtenFrom(peripheral, before).size() == 3));

        List<HeightScaleData> data = rec.got("data");
        assertEquals(HeightScaleDataType.REAL_TIME_WEIGHT, data.get(0).getDataType());
        // With this scale division, 7300 is read as hundredths: 73.0 kg.
        assertEquals(73.0, data.get(0).getWeight(), 1e-9);
        assertEquals(HeightScaleDataType.REAL_TIME_HEIGHT, data.get(1).getDataType());
        // Height stays in tenths: 1750 is 175.0 cm, and 1752 below is 175.2.
        assertEquals(175.0, data.get(1).getHeight(), 1e-9);
        assertEquals(HeightScaleDataType.MEASURE_HEIGHT_END, data.get(2).getDataType());
        assertEquals(175.2, data.get(2).getHeight(), 1e-9);
        // User-mode byte 1 gives BUSINESS and work-mode byte 1 gives WEIGHT.
        assertEquals(HeightUserMode.BUSINESS, data.get(2).getUserMode());
        assertEquals(HeightWorkMode.WEIGHT, data.get(2).getWorkMode());
        assertEquals(HeightScaleDataType.MEASURE_FAT_END, data.get(3).getDataType());
        assertEquals(73.1, data.get(3).getWeight(), 1e-9);
        // The resistance bytes 0x10CD and 0x10C2 are not read as plain integers; under the 0x04
        // scaleDivision2 of this information frame they are expected as 500 and 450.
        assertEquals(500, data.get(3).getResistance50(), 1e-9);
        assertEquals(450, data.get(3).getResistance500(), 1e-9);
        assertEquals(HeightWorkMode.FAT, data.get(3).getWorkMode());
        assertEquals(HeightScaleDataType.MEASURE_HEART_END, data.get(4).getDataType());
        assertEquals(72, data.get(4).getHeartRate());
        // the scale is answered after the height end, the fat end and the failure
        for (byte[] reply : writtenFrom(peripheral, before)) {
            // cmd(0x1F, DEVICE_TYPE, 0x10) is 0x1F, 5, 0x30, 0x10, 0x64, because 31 + 5 + 48 + 16
            // = 100.
            assertArrayEquals(cmd(0x1F, DEVICE_TYPE, 0x10), reply);
        }
    }

    @Test
    public void cp30bFatEndFollowsAHeightEndThatAsksForFat() {
        SimulatedPeripheral peripheral = scale(app, MAC, "QN-HS");
        // A CP30B advertisement with the 15-byte information frame that has no scaleDivision2.
        connect(peripheral, shortAd(true), info(0x00, 0, null));
        // 17-byte frames: byte 15 is need-fat, no user or work mode byte
        peripheral.notify(ABF1,
                cmd(0x10, 0, 0x02, 0x9E, 4, 0, 0, 0, 0, 0, 0x06, 0xD6, 0, 0, 1),
                cmd(0x10, 0, 0x02, 0x9E, 1, 0x01, 0xF4, 0x01, 0xC2, 0, 0x06, 0xD6, 0, 0, 0),
                cmd(0x10, 0, 0x02, 0x9E, 4, 0, 0, 0, 0, 0, 0x06, 0xD6, 0, 0, 0));
        // Each frame carries weight 0x02, 0x9E, which is 670 or 67.0 kg, and height 0x06, 0xD6,
        // which is 1750. The first is a height end asking for fat, the second a fat end, and the
        // third a height end with need-fat 0.
        assertTrue(Host.await(() -> rec.got("data").size() == 3));

        List<HeightScaleData> data = rec.got("data");
        // A height end that asks for fat carries neither a work mode nor a user mode.
        assertNull(data.get(0).getWorkMode());
        assertNull(data.get(0).getUserMode());
        assertEquals(67.0, data.get(0).getWeight(), 1e-9);
        // The fat end that follows is FAT, and the height end without need-fat is WEIGHT.
        assertEquals(HeightWorkMode.FAT, data.get(1).getWorkMode());
        assertEquals(500, data.get(1).getResistance50(), 1e-9);
        assertEquals(HeightWorkMode.WEIGHT, data.get(2).getWorkMode());
    }
}
