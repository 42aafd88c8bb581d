package com.dravanex.struct.vascale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravanex.struct.blecenter.base.LibraryDeviceType;
import com.dravanex.struct.blecenter.constant.Gender;
import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.vascale.constant.VaAlgorithm;
import com.dravanex.struct.vascale.constant.VaScaleDataType;
import com.dravanex.struct.vascale.constant.VaScaleUUID;
import com.dravanex.struct.vascale.model.VaScaleData;
import com.dravanex.struct.vascale.model.VaScaleDevice;
import com.dravanex.struct.vascale.model.VaScaleUser;

import org.junit.Test;

import java.util.List;

import standin.Host;

/**
 * Discovery, the connect handshake and measurements of VA scales.
 */
public class VaScaleMeasureTest extends VaScaleHarness {

    static VaScaleUser user(int index, boolean register) {
        return VaScaleUser.buildVaScaleUser(Gender.FEMALE, 30, 165.5, VaAlgorithm.DOUBLE_FREQUENCY_V2,
                index, 0x1234, false, register, false, 0, false);
    }

    @Test
    public void advertisementsBecomeVaScalesOfTheirType() {
        int[] advertised = {VA, EIGHT, VA_27003, TN};
        LibraryDeviceType[] types = {LibraryDeviceType.VA_SCALE, LibraryDeviceType.VA_EIGHT_SCALE,
                LibraryDeviceType.VA_SCALE_27003, LibraryDeviceType.VA_TN_SCALE};
        for (int i = 0; i < types.length; i++) {
            // On the last pass, a peripheral advertising the unknown type 0x70 appears first. The
            // check for exactly one "appear" shows it is never reported.
            if (i == types.length - 1) {
                peripheral("C1:00:00:00:0A:20").advertise(advert(0x70, 0));
            }
            // Function byte 0x2C sets bit 0x08, which the baby-mode test needs, and leaves clear
            // bit 0x10, which the buzzer test needs.
            VaScaleDevice found = discover(peripheral("C1:00:00:00:0A:1" + i), advertised[i], 0x2C);
            // Removing the event lets the next pass wait for its own device.
            assertEquals(1, events.remove("appear").size());
            assertEquals("C1:00:00:00:0A:1" + i, found.getMac());
            assertEquals(types[i], found.getLibDeviceType());
            assertEquals("1234", found.getInternalModel());
            assertEquals(3, found.getStoreDataCount());
            assertEquals(8, found.getTotalUserCount());
            assertEquals(2, found.getRegisteredUserCount());
            assertTrue(found.isSupportBabyMeasure() && found.isUseResistanceSwapEncrypt() && !found.isSupportBuzzer());
            assertTrue(found.checkValid());
        }
    }

    @Test
    public void handshakeSetsUnitAndTimeThenAllowsInteractionAndReadsBattery() {
        Operation operation = new Operation();
        operation.setWeightUnit(WeightUnit.UNIT_LB);
        scale = peripheral("C1:00:00:00:0A:01");
        scale.value(VaScaleUUID.READ_BATTERY_CHARACTERISTIC_2A19.getUUID(), new byte[]{80});
        device = discover(scale, VA_27003, 0x20);
        manager.setDeviceStatusListener(this);
        manager.setVaScaleEventListener(this);
        assertTrue(manager.connect(device, operation).isSuccess());
        await("connected");
        // Nothing is written until the scale has sent its 0x12 info frame.
        assertTrue(scale.written().isEmpty());
        scale.notify(FFF1, frame(0x12, DT, 6, 5, 4, 3, 2, 1, 0x21, 0x21, 0x30, 0, 0, 0x01, 0, 0, 0));
        assertTrue(((LibResponse) await("interact")[0]).isSuccess());
        // Unit lb is sent as 0x02 in the handshake's config frame.
        assertArrayEquals(frame(0x13, DT, 0x02, 0x10, 0, 0, 0, 1), written(0x13));
        byte[] time = written(0x20);
        assertEquals(8, time.length);
        assertEquals(DT, time[2]);
        // Seconds, little-endian, counted from 946656000 in Unix seconds. A tolerance of 5 covers
        // the time between sending and checking.
        long sent = (time[3] & 0xFF) | (time[4] & 0xFF) << 8 | (time[5] & 0xFF) << 16 | (long) (time[6] & 0xFF) << 24;
        assertEquals(System.currentTimeMillis() / 1000 - 946656000L, sent, 5);
        // Battery 80 is the value preset on characteristic 0x2A19.
        assertEquals(80, await("battery")[0]);
        assertTrue(device.isAllowInteract());
    }

    @Test
    public void fourElectrodeRealTimeFatAndEndData() {
        connect(VA, 0, 0, 0, null);
        // Payload after DT holds the user index, the state (0 real time, 1 measuring fat, 2 end),
        // then big-endian weight in 0.01 kg, two resistances, fat in 0.1 %, and heart rate. For
        // example 0x1B58 = 7000 reads 70.0 kg, 0x1B62 reads 70.1, and 0x00FA reads 25.0 %.
        scale.notify(FFF1, frame(0x10, DT, 0, 0, 0x1B, 0x58, 0, 0, 0, 0, 0, 0, 0),
                frame(0x10, DT, 0, 1, 0x1B, 0x5A, 0, 0, 0, 0, 0, 0, 0),
                frame(0x10, DT, 3, 2, 0x1B, 0x62, 0x01, 0xF4, 0xEA, 0x60, 0x00, 0xFA, 72));
        VaScaleData realTime = (VaScaleData) await("realTime")[0];
        assertEquals(VaScaleDataType.REAL_TIME_WEIGHT, realTime.getDataType());
        assertEquals(70.0, realTime.getWeight(), 1e-9);
        assertEquals(70.02, ((VaScaleData) await("measuringFat")[0]).getWeight(), 1e-9);
        VaScaleData end = (VaScaleData) await("end")[0];
        assertEquals(VaScaleDataType.MEASURE_END, end.getDataType());
        assertEquals(3, end.getUserIndex());
        assertEquals(70.1, end.getWeight(), 1e-9);
        assertEquals(500, end.getResistance50());
        // A 500 kHz resistance of 0xEA60 (60000) is reported as 0.
        assertEquals(0, end.getResistance500());
        assertEquals(25.0, end.getBodyFatRate(), 1e-9);
        assertEquals(72, end.getHeartRate());
        // An end measurement is acknowledged with 0x1F and 0x10.
        assertArrayEquals(frame(0x1F, DT, 0x10), written(0x1F));
    }

    @Test
    public void tnScaleComposesItsEndDataFromThreeFrames() {
        connect(TN, 0, 0, 0, null);
        visit(user(1, false), 1);
        // The end callback waits for 0x15 and 0x16 as well. From 0x15: 0x00DC gives BMI 22.0,
        // 0x020D gives water 52.5 % and 0x05DC gives BMR 1500. From 0x16: 65 gives heart index
        // 6.5, 0x14B4 gives LBM 53.0 and 0x0320 gives score 80.0.
        scale.notify(FFF1, frame(0x10, DT, 1, 2, 0x1B, 0x58, 0x01, 0xF4, 0x01, 0x90, 0x00, 0xFA, 72),
                frame(0x15, DT, 0x00, 0xDC, 0x02, 0x0D, 0x13, 0x88, 5, 28, 0x05, 0xDC, 0x00, 0xB4),
                frame(0x16, DT, 65, 0x01, 0x2C, 0x14, 0xB4, 0x00, 0xC8, 0x01, 0x90, 0x03, 0x20, 4));
        VaScaleData end = (VaScaleData) await("end")[0];
        assertEquals(70.0, end.getWeight(), 1e-9);
        assertEquals(400, end.getResistance500());
        assertEquals(22.0, end.getBmi(), 1e-9);
        assertEquals(52.5, end.getWaterRate(), 1e-9);
        assertEquals(50.0, end.getMuscle(), 1e-9);
        assertEquals(5, end.getVisFatLevel());
        assertEquals(28, end.getBodyAge());
        assertEquals(1500, end.getBmr());
        assertEquals(18.0, end.getProteinRate(), 1e-9);
        assertEquals(6.5, end.getHeartIndex(), 1e-9);
        assertEquals(3.0, end.getBone(), 1e-9);
        assertEquals(53.0, end.getLbm(), 1e-9);
        assertEquals(20.0, end.getSubFatRate(), 1e-9);
        assertEquals(40.0, end.getSkeletalMuscleRate(), 1e-9);
        assertEquals(80.0, end.getBodyScore(), 1e-9);
        assertEquals(4, end.getBodyShape());
        assertArrayEquals(frame(0x1F, DT, 0x10), written(0x1F));
    }

    /** Eight-electrode frames: three 0x10 packs (0x31..0x33), 0x15, 0x16; resistances in 0.1 ohm. */
    static byte[][] eightMeasurement() {
        // Byte 4 of each pack is its id. In packs 0x32 and 0x33, bytes 2 and 3 already carry data.
        // For example 0x0FA6 reads 400.6 ohm and 0x0BBC reads 300.4 ohm.
        return new byte[][]{
                frame(0x10, 2, 2, 0x31, 0x1B, 0x58, 0x0F, 0xA0, 0x0F, 0xA1, 0x0F, 0xA2, 0x0F, 0xA3, 0x0F, 0xA4, 0x0F, 0xA5),
                frame(0x10, 0x0F, 0xA6, 0x32, 0x0F, 0xA7, 0x01, 0x2C, 0x01, 0x2D, 0x0B, 0xB8, 0x0B, 0xB9, 0x0B, 0xBA, 0x0B, 0xBB),
                frame(0x10, 0x0B, 0xBC, 0x33, 0x0B, 0xBD, 0x0B, 0xBE, 0x0B, 0xBF, 0x00, 0xC8, 0x00, 0xC9, 0x00, 0xFA, 66, 0),
                frame(0x15, 2, 0x00, 0xDC, 0x02, 0x0D, 0x13, 0x88, 5, 28, 0x05, 0xDC, 0x00, 0xB4, 0x00, 0xFB, 68),
                frame(0x16, 2, 65, 0x01, 0x2C, 0x14, 0xB4, 0x00, 0xC8, 0x01, 0x90, 0x03, 0x20, 4, 2)};
    }

    @Test
    public void eightElectrodeRealTimeAndEndDataWithTenResistances() {
        connect(EIGHT, 0, 0, 0, null);
        visit(user(2, false), 2);
        // On an eight-electrode scale the visit frame carries the eight-electrode algorithm, even
        // though the user was built with DOUBLE_FREQUENCY_V2.
        assertEquals(VaAlgorithm.EIGHT_ELECTRODES.getCode(), written(0xA0)[10]);
        scale.notify(FFF1, frame(0x10, 2, 0, 0x11, 0x1B, 0x58));
        assertEquals(70.0, ((VaScaleData) await("realTime")[0]).getWeight(), 1e-9);
        scale.notify(FFF1, eightMeasurement());
        VaScaleData end = (VaScaleData) await("end")[0];
        assertEquals(VaScaleDataType.MEASURE_END, end.getDataType());
        assertEquals(2, end.getUserIndex());
        assertEquals(70.0, end.getWeight(), 1e-9);
        double[] origin = {end.getOriginLeftHand20(), end.getOriginLeftHand100(), end.getOriginRightHand20(),
                end.getOriginRightHand100(), end.getOriginLeftFoot20(), end.getOriginLeftFoot100(),
                end.getOriginRightFoot20(), end.getOriginRightFoot100(), end.getOriginTrunk20(), end.getOriginTrunk100()};
        assertArrayEquals(new double[]{400.0, 400.1, 400.2, 400.3, 400.4, 400.5, 400.6, 400.7, 30.0, 30.1}, origin, 1e-9);
        double[] fixed = {end.getLeftHand20(), end.getLeftHand100(), end.getRightHand20(), end.getRightHand100(),
                end.getLeftFoot20(), end.getLeftFoot100(), end.getRightFoot20(), end.getRightFoot100(),
                end.getTrunk20(), end.getTrunk100()};
        assertArrayEquals(new double[]{300.0, 300.1, 300.2, 300.3, 300.4, 300.5, 300.6, 300.7, 20.0, 20.1}, fixed, 1e-9);
        assertEquals(601, end.getResistance50());
        assertEquals(601, end.getResistance500());
        // Fat 25.1 % and heart rate 68 come from the 0x15 frame (0x00FB, 68). The 0x00FA and 66 in
        // pack 0x33 do not win.
        assertEquals(25.1, end.getBodyFatRate(), 1e-9);
        assertEquals(68, end.getHeartRate());
        assertEquals(22.0, end.getBmi(), 1e-9);
        assertEquals(40.0, end.getSkeletalMuscleRate(), 1e-9);
        assertArrayEquals(frame(0x1F, DT, 0x10), written(0x1F));
    }

    @Test
    public void eightElectrodeStoredMeasurementKeepsItsTimeAndWeight() {
        connect(EIGHT, 0, 0, 0, null);
        visit(user(2, false), 2);
        long time = System.currentTimeMillis() / 1000 - 3600;
        long since2000 = time - 946656000L;
        // Four little-endian bytes of seconds since 946656000. The stored record must give back
        // the original Unix time.
        int t0 = (int) (since2000 & 0xFF), t1 = (int) (since2000 >> 8 & 0xFF), t2 = (int) (since2000 >> 16 & 0xFF), t3 = (int) (since2000 >> 24 & 0xFF);
        // three 0x23 packs (total, position, pack 0x31..0x33), then 0x24 and 0x25
        scale.notify(FFF1, frame(0x23, 1, 1, 0x31, t0, t1, t2, t3, 0x1B, 0x58, 0x0F, 0xA0, 0x0F, 0xA1, 0x0F, 0xA2, 0x0F, 0xA3),
                frame(0x23, 0x0F, 0xA4, 0x32, 0x0F, 0xA5, 0x0F, 0xA6, 0x0F, 0xA7, 0x01, 0x2C, 0x01, 0x2D, 0x0B, 0xB8, 0x0B, 0xB9),
                frame(0x23, 0x0B, 0xBA, 0x33, 0x0B, 0xBB, 0x0B, 0xBC, 0x0B, 0xBD, 0x0B, 0xBE, 0x0B, 0xBF, 0x00, 0xC8, 0x00, 0xC9),
                frame(0x24, 2, 0x00, 0xDC, 0x02, 0x0D, 0x13, 0x88, 5, 28, 0x05, 0xDC, 0x00, 0xB4, 0x00, 0xFB, 68),
                frame(0x25, 2, 65, 0x01, 0x2C, 0x14, 0xB4, 0x00, 0xC8, 0x01, 0x90, 0x03, 0x20, 4, 2));
        @SuppressWarnings("unchecked")
        List<VaScaleData> stored = (List<VaScaleData>) await("storage")[0];
        assertEquals(1, stored.size());
        assertEquals(VaScaleDataType.STORAGE, stored.get(0).getDataType());
        assertEquals(time, stored.get(0).getMeasureTime());
        assertEquals(70.0, stored.get(0).getWeight(), 1e-9);
    }

    @Test
    public void incompleteEightElectrodeMeasurementAsksForRepeat() {
        connect(EIGHT, 0, 0, 0, null);
        visit(user(2, false), 2);
        byte[][] frames = eightMeasurement();
        // Pack 0x33 is left out. Answering 0x1F with 0xFF asks the scale to repeat the
        // measurement.
        scale.notify(FFF1, frames[0], frames[1], frames[3], frames[4]);
        assertArrayEquals(frame(0x1F, DT, 0xFF), written(0x1F));
        scale.notify(FFF1, frames[0]);
        Host.advance(0);
        // While the last pack is still missing, a second 0xFF request appears after the clock
        // moves 3000 ms. No end data is ever reported.
        Host.advance(3000);
        assertEquals(2, written(0x1F, 2).size());
        assertArrayEquals(frame(0x1F, DT, 0xFF), written(0x1F, 2).get(1));
        assertFalse(events.containsKey("end"));
    }

    @Test
    public void registeredUserGetsItsStoredMeasurements() {
        connect(VA, 0, 0, 0, null);
        Object[] registered = visit(user(0, true), 3);
        assertTrue(((LibResponse) registered[0]).isSuccess());
        assertEquals(3, ((VaScaleUser) registered[1]).getIndex());
        // Registration is followed by a 0x22 request for the stored measurements.
        assertArrayEquals(frame(0x22, DT, 0x00, 0x09), written(0x22));
        long time = System.currentTimeMillis() / 1000 - 3600;
        long since2000 = time - 946656000L;
        int t0 = (int) (since2000 & 0xFF), t1 = (int) (since2000 >> 8 & 0xFF), t2 = (int) (since2000 >> 16 & 0xFF), t3 = (int) (since2000 >> 24 & 0xFF);
        // Payload after DT holds total 2, position, user 3, time, then the same fields as a 0x10
        // frame. Both records arrive together in one storage callback.
        scale.notify(FFF1, frame(0x23, DT, 2, 1, 3, t0, t1, t2, t3, 0x1B, 0x58, 0x01, 0xF4, 0x01, 0x90, 0x00, 0xFA, 70),
                frame(0x23, DT, 2, 2, 3, t0, t1, t2, t3, 0x1B, 0x62, 0x01, 0xF5, 0x01, 0x91, 0x00, 0xFB, 71));
        @SuppressWarnings("unchecked")
        List<VaScaleData> stored = (List<VaScaleData>) await("storage")[0];
        assertEquals(2, stored.size());
        assertEquals(VaScaleDataType.STORAGE, stored.get(0).getDataType());
        assertEquals(3, stored.get(0).getUserIndex());
        assertEquals(time, stored.get(0).getMeasureTime());
        assertEquals(70.0, stored.get(0).getWeight(), 1e-9);
        assertEquals(500, stored.get(0).getResistance50());
        assertEquals(400, stored.get(0).getResistance500());
        assertEquals(25.0, stored.get(0).getBodyFatRate(), 1e-9);
        assertEquals(70.1, stored.get(1).getWeight(), 1e-9);
        assertEquals(71, stored.get(1).getHeartRate());
    }
}
