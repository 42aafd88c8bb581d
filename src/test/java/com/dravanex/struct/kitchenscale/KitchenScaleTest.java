/*
 * Drives a simulated kitchen scale on service FFF0 through scanning, connecting, the unit
 * handshake that makes it interactive, and each KitchenScaleManager command. Writes on FFF2 are
 * answered from the replies map, keyed by the first written byte. A test puts or removes an entry
 * so that the next answer succeeds, is refused, or never comes. The states, events and data lists
 * collect the callbacks, connectedScale() brings a scale to the interactive state through its
 * first 0x10 frame, and lastWritten() shows the frame a command produced. Command frames end in
 * the 8-bit sum of the bytes before them.
 */
package com.dravanex.struct.kitchenscale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.SimulatedPeripheral.adStructure;
import static standin.SimulatedPeripheral.advertisement;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;
import android.os.Parcel;

import com.dravanex.struct.LibraryTest;
import com.dravanex.struct.blecenter.base.LibraryDeviceType;
import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibBleResponse;
import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibProtocolResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.opera.BleOperator;
import com.dravanex.struct.kitchenscale.abstaction.listener.KitchenScaleEventListener;
import com.dravanex.struct.kitchenscale.abstaction.listener.KitchenScaleStatusListener;
import com.dravanex.struct.kitchenscale.constant.KitchenScaleResponse;
import com.dravanex.struct.kitchenscale.constant.KitchenScaleUUID;
import com.dravanex.struct.kitchenscale.model.KitchenScaleData;
import com.dravanex.struct.kitchenscale.model.KitchenScaleDevice;
import com.dravanex.struct.kitchenscale.model.KitchenScaleSupportInfo;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.Host;
import standin.SimulatedPeripheral;

public class KitchenScaleTest extends LibraryTest {

    private static final String MAC = "C1:00:00:00:00:08";
    private static final UUID NOTIFY = KitchenScaleUUID.KITCHEN_SCALE_CHARACTERISTIC_FFF1.getUUID();
    private static final UUID WRITE = KitchenScaleUUID.KITCHEN_SCALE_CHARACTERISTIC_FFF2.getUUID();
    /**
     * expandFunction bits: peel (2), new standby frame (3), micro-measure mode (4).
     */
    private static final int PEEL_NEW_STANDBY_MICRO = 0x1C;

    /**
     * Manufacturer data of company FFFF: model 0x1234, status 5 at [3], device type at [11], protocol 2 at [12].
     */
    private static byte[] advertising(int deviceType) {
        // Field positions count from the byte after the company id, so 0x12 is at [0] and 0x34 at
        // [1].
        return advertisement(adStructure(0x01, 0x06),
                adStructure(0xFF, 0xFF, 0xFF, 0x12, 0x34, 0, 0x05, 0, 0, 0, 0, 0, 0, 0, deviceType, 0x02));
    }

    /**
     * 0x10 frame: scaleVer 0x21, bleVer 0x31, bleType 2, unit [7], division [8], weight [9..10] BE,
     * expandFunction [11], supported units [12], overtime 240 half-seconds [13..14].
     */
    private static byte[] measure(int unit, int division, int weight, int expand, int units) {
        // bytes() keeps only the low 8 bits of each value, so the plain weight serves as its low
        // byte. The frame ends in zeros with no sum, and the overtime 0x00F0 is 240 half-seconds.
        return bytes(0x10, 18, 0, 0, 0x21, 0x31, 0x02, unit, division, weight >> 8, weight, expand, units, 0x00, 0xF0, 0, 0, 0);
    }

    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    private static String event(String name, LibResponse response) {
        // Comparing name and code keeps event lists easy to check with List.of.
        return name + " " + response.getCode();
    }

    private final List<String> states = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private final List<KitchenScaleData> data = new ArrayList<>();
    /**
     * The scale's answer to each written opcode.
     */
    private final Map<Integer, byte[]> replies = new HashMap<>();
    private KitchenScaleManager manager;
    private SimulatedPeripheral scale;
    /**
     * What the app hands to connect; null leaves the library's default (g).
     */
    private Operation operation;

    @Before
    public void scaleAndListeners() {
        manager = KitchenScaleManager.getInstance(app);
        scale = new SimulatedPeripheral(app, MAC, "QN-KS")
                .characteristic(KitchenScaleUUID.KITCHEN_SCALE_SERVICE_FFF0.getUUID(), NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .characteristic(KitchenScaleUUID.KITCHEN_SCALE_SERVICE_FFF0.getUUID(), WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .respond((characteristic, written) -> {
                    // Masking with 0xFF gives the opcode as 0 to 255, matching the Integer keys; a
                    // missing key leaves the scale silent.
                    byte[] reply = replies.get(written[0] & 0xFF);
                    return null == reply ? null : new SimulatedPeripheral.Reply(NOTIFY, reply);
                });
        // The default answer to 0x13: opcode 0x14, length 4, value 1 for acceptance, and sum 0x19.
        replies.put(0x13, bytes(0x14, 0x04, 0x01, 0x19));
        manager.setKitchenScaleStatusListener(new KitchenScaleStatusListener() {
            @Override
            public void onConnected(KitchenScaleDevice device) {
                states.add("connected");
            }

            @Override
            public void onDisconnected(KitchenScaleDevice device) {
                states.add("disconnected");
            }

            @Override
            public void onConnectFail(KitchenScaleDevice device) {
                states.add("fail");
            }

            @Override
            public void onDeviceAllowInteract(LibResponse response, KitchenScaleDevice device) {
                // The interact response is recorded with its code, so connected plus a successful
                // interact makes two states.
                states.add(event("interact", response));
            }
        });
        manager.setKitchenScaleEventListener(new KitchenScaleEventListener() {
            @Override
            public void onSetScaleUnitResult(LibResponse response, KitchenScaleDevice device) {
                events.add(event("unit", response));
            }

            @Override
            public void onSetPeelResult(LibResponse response, KitchenScaleDevice device) {
                events.add(event("peel", response));
            }

            @Override
            public void onSetPowerOffResult(LibResponse response, KitchenScaleDevice device) {
                events.add(event("off", response));
            }

            @Override
            public void onSetStandbyResult(LibResponse response, KitchenScaleDevice device) {
                events.add(event("standby", response));
            }

            @Override
            public void onSetMicroMeasureModeResult(LibResponse response, KitchenScaleDevice device) {
                events.add(event("micro", response));
            }
        });
        manager.setKitchenScaleDataListener((scaleData, device) -> data.add(scaleData));
    }

    private KitchenScaleDevice discover() {
        List<KitchenScaleDevice> found = new ArrayList<>();
        // Each call replaces the scan listener with a new list.
        manager.setKitchenScaleScanListener(found::add);
        BleOperator.startScan(app);
        // Device type 0x21 is the type the manager reports, as the discovery test shows.
        scale.advertise(advertising(0x21));
        assertTrue(Host.await(() -> !found.isEmpty()));
        return found.get(0);
    }

    /**
     * Connects, and lets the scale send its first measurement frame, which starts the unit handshake.
     */
    private KitchenScaleDevice connectedScale(int expand, int units) {
        KitchenScaleDevice device = discover();
        // operation stays null unless the test set it beforehand.
        assertEquals(LibCommonResponse.SUCCESS, manager.connect(device, operation));
        assertTrue(Host.await(() -> states.contains("connected")));
        // The weight 1234 is sent big-endian as 0x04, 0xD2, in unit 1 with division byte 0x18.
        scale.notify(NOTIFY, measure(1, 0x18, 1234, expand, units));
        // The two states are connected and interact.
        assertTrue(Host.await(() -> states.size() == 2));
        assertEquals(event("interact", LibCommonResponse.SUCCESS), states.get(1));
        return device;
    }

    private byte[] lastWritten() {
        List<byte[]> written = scale.written(WRITE);
        // Fails if nothing has been written yet.
        return written.get(written.size() - 1);
    }

    @Test
    public void kitchenScaleIsDiscoveredFromItsAdvertisement() {
        List<KitchenScaleDevice> found = new ArrayList<>();
        manager.setKitchenScaleScanListener(found::add);
        BleOperator.startScan(app);
        // Device type 0x22 is advertised first and never reported; only the 0x21 advertisement
        // gives a device.
        scale.advertise(advertising(0x22));
        scale.advertise(advertising(0x21));
        assertTrue(Host.await(() -> !found.isEmpty()));
        assertEquals(1, found.size());
        KitchenScaleDevice device = found.get(0);
        assertEquals(MAC, device.getMac());
        assertEquals("QN-KS", device.getBluetoothName());
        // The model bytes 0x12 and 0x34 become the string 1234; status and protocol come from
        // manufacturer bytes [3] and [12].
        assertEquals("1234", device.getInternalModel());
        assertEquals(LibraryDeviceType.BLE_KITCHEN_SCALE, device.getLibDeviceType());
        assertEquals(5, device.getStatus());
        assertEquals(2, device.getProtocolVer());
    }

    @Test
    public void clearingTheScanListenerWhileADeviceIsOnItsWayIsSafe() {
        manager.setKitchenScaleScanListener(device -> { });
        BleOperator.startScan(app);
        scale.advertise(advertising(0x21));
        long end = System.currentTimeMillis() + 5000;
        // Spins until the main looper has a task queued, meaning a scan result is pending, or
        // until five seconds pass.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        // Clearing the listener and then running the queued task must not throw; the test asserts
        // nothing more.
        manager.setKitchenScaleScanListener(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void supportInfoKeepsRangeAndForcedUnitRatioThroughAParcel() {
        KitchenScaleDevice device = connectedScale(PEEL_NEW_STANDBY_MICRO, 0);
        // field 3 bit 0: a 9 kg scale; forced unit ratio 2
        scale.notify(NOTIFY, bytes(0x10, 18, 0, 0, 0x21, 0x31, 0x02, 1, 0x18, 0x04, 0xD2, PEEL_NEW_STANDBY_MICRO, 0, 0, 0xF0, 1, 2, 0));
        // data holds the reading of the handshake frame and this one, so a size of two means both
        // were handled.
        assertTrue(Host.await(() -> data.size() == 2));
        // Writing the device to a Parcel and reading it back from position 0 shows that the
        // support info, including max weight and unit ratio, survives the round trip.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(device, 0);
        parcel.setDataPosition(0);
        KitchenScaleSupportInfo info = parcel.<KitchenScaleDevice>readParcelable(KitchenScaleDevice.class.getClassLoader())
                .getKitchenScaleSupportInfo();
        assertEquals(9, info.getMaxWeight());
        assertEquals(2, info.getCurUnitRatio());
    }

    @Test
    public void connectSetsGramsThenReportsStableAndUnstableWeights() {
        KitchenScaleDevice device = connectedScale(PEEL_NEW_STANDBY_MICRO, 0);
        assertEquals(List.of("connected", event("interact", LibCommonResponse.SUCCESS)), states);
        assertTrue(Host.await(() -> data.size() == 1));
        KitchenScaleData stable = data.get(0);
        // 1234 tenths gives 123.4 g.
        assertEquals(123.4, stable.getWeight(), 1e-9);
        assertEquals(WeightUnit.UNIT_G, stable.getUnit());
        assertTrue(stable.isSteady());
        assertFalse(stable.isPeel() || stable.isNegative() || stable.isOverload());
        KitchenScaleSupportInfo info = device.getKitchenScaleSupportInfo();
        assertEquals(0x21, info.getScaleVer());
        assertEquals(0x31, info.getBleVer());
        assertEquals(2, info.getBleType());
        // The 240 half-seconds from bytes 13 and 14 are 120 seconds.
        assertEquals(120, info.getScaleOverTime());

        // The unit and flags asserted below come from unit 16 and division byte 0x07 of this
        // frame.
        scale.notify(NOTIFY, measure(16, 0x07, 16, PEEL_NEW_STANDBY_MICRO, 0));
        assertTrue(Host.await(() -> data.size() == 2));
        KitchenScaleData unstable = data.get(1);
        assertEquals(16.0, unstable.getWeight(), 1e-9);
        assertEquals(WeightUnit.UNIT_LB_OZ, unstable.getUnit());
        assertFalse(unstable.isSteady());
        assertTrue(unstable.isPeel() && unstable.isNegative() && unstable.isOverload());
        // the unit handshake runs once: g, acknowledged by 0x14
        assertEquals(1, scale.written(WRITE).size());
        // 0x13 + 0x04 + 0x01 = 0x18, the sum byte.
        assertArrayEquals(bytes(0x13, 0x04, 0x01, 0x18), scale.written(WRITE).get(0));
    }

    @Test
    public void setScaleUnitWritesTheUnitOrGramsWhenUnsupported() {
        // supported units: g, ml, fl.oz; the app connects asking for fl.oz
        operation = new Operation();
        operation.setWeightUnit(WeightUnit.UNIT_FL_OZ);
        // 0x0B sets bits 0, 1 and 3, the three units named above.
        KitchenScaleDevice device = connectedScale(PEEL_NEW_STANDBY_MICRO, 0x0B);
        // The connect-time handshake already asks for fl.oz as value 0x08, with sum 0x13 + 0x04 +
        // 0x08 = 0x1F.
        assertArrayEquals(bytes(0x13, 0x04, 0x08, 0x1F), scale.written(WRITE).get(0));
        assertEquals(LibCommonResponse.SUCCESS, manager.setScaleUnit(WeightUnit.UNIT_FL_OZ, device));
        assertTrue(Host.await(() -> events.size() == 1));
        assertArrayEquals(bytes(0x13, 0x04, 0x08, 0x1F), lastWritten());

        // Value 0 in the 0x14 answer is a refusal.
        replies.put(0x13, bytes(0x14, 0x04, 0x00, 0x18));
        assertEquals(LibCommonResponse.SUCCESS, manager.setScaleUnit(WeightUnit.UNIT_LB_OZ, device));
        assertTrue(Host.await(() -> events.size() == 2));
        // lb.oz is not among this scale's units, so grams, value 0x01, are written, and the
        // refusal gives SET_UNIT_FAIL.
        assertArrayEquals(bytes(0x13, 0x04, 0x01, 0x18), lastWritten());
        assertEquals(List.of(event("unit", LibCommonResponse.SUCCESS), event("unit", LibProtocolResponse.SET_UNIT_FAIL)), events);
        // A null unit is refused before any write.
        assertEquals(LibCommonResponse.PARAMETER_INVALID, manager.setScaleUnit(null, device));
    }

    @Test
    public void setPeelWritesTheTareFrame() {
        KitchenScaleDevice device = connectedScale(PEEL_NEW_STANDBY_MICRO, 0);
        assertEquals(LibCommonResponse.SUCCESS, manager.setPeel(device));
        assertTrue(Host.await(() -> !events.isEmpty()));
        // Tare goes as value 0x20 on the same 0x13 opcode: 0x13 + 4 + 0x20 = 0x37.
        assertArrayEquals(bytes(0x13, 0x04, 0x20, 0x37), lastWritten());
        assertEquals(List.of(event("peel", LibCommonResponse.SUCCESS)), events);
    }

    @Test
    public void setPowerOffReportsARefusalOfTheScale() {
        KitchenScaleDevice device = connectedScale(PEEL_NEW_STANDBY_MICRO, 0);
        // The refusal is reported as SET_POWER_OFF_FAIL, not as the unit failure code.
        replies.put(0x13, bytes(0x14, 0x04, 0x00, 0x18));
        assertEquals(LibCommonResponse.SUCCESS, manager.setPowerOff(device));
        assertTrue(Host.await(() -> !events.isEmpty()));
        // Power off is value 0x40: 0x13 + 4 + 0x40 = 0x57.
        assertArrayEquals(bytes(0x13, 0x04, 0x40, 0x57), lastWritten());
        assertEquals(List.of(event("off", KitchenScaleResponse.SET_POWER_OFF_FAIL)), events);
    }

    @Test
    public void setMicroMeasureModeReportsTheAnswerOrATimeout() {
        KitchenScaleDevice device = connectedScale(PEEL_NEW_STANDBY_MICRO, 0);
        // Micro mode uses its own opcode 0x21, answered by 0x22.
        replies.put(0x21, bytes(0x22, 0x04, 0x01, 0x27));
        assertEquals(LibCommonResponse.SUCCESS, manager.setMicroMeasureMode(true, device));
        assertTrue(Host.await(() -> events.size() == 1));
        assertArrayEquals(bytes(0x21, 0x04, 0x01, 0x26), lastWritten());

        // With no entry for 0x21, the next micro-mode command gets no answer.
        replies.remove(0x21);
        assertEquals(LibCommonResponse.SUCCESS, manager.setMicroMeasureMode(false, device));
        // Three writes so far: the handshake, micro on and micro off.
        assertTrue(Host.await(() -> scale.written(WRITE).size() == 3));
        assertArrayEquals(bytes(0x21, 0x04, 0x00, 0x25), lastWritten());
        // Advancing the Host clock by 3000 ms lets the unanswered command end in TIMEOUT.
        Host.advance(3000);
        assertTrue(Host.await(() -> events.size() == 2));
        assertEquals(List.of(event("micro", LibCommonResponse.SUCCESS), event("micro", LibCommonResponse.TIMEOUT)), events);
    }

    @Test
    public void setScaleOvertimeSendsHalfSeconds() {
        KitchenScaleDevice device = connectedScale(PEEL_NEW_STANDBY_MICRO, 0);
        // The new standby opcode 0x19 is answered by 0x20.
        replies.put(0x19, bytes(0x20, 0x04, 0x01, 0x25));
        // Zero seconds is refused at once.
        assertEquals(LibCommonResponse.PARAMETER_INVALID, manager.setScaleOvertime(0, device));
        assertEquals(LibCommonResponse.SUCCESS, manager.setScaleOvertime(150, device));
        assertTrue(Host.await(() -> !events.isEmpty()));
        // 150 seconds are 300 half-seconds, 0x012C, sent high byte first in a five-byte frame:
        // 0x19 + 5 + 0x01 + 0x2C = 0x4B.
        assertArrayEquals(bytes(0x19, 0x05, 0x01, 0x2C, 0x4B), lastWritten());
        assertEquals(List.of(event("standby", LibCommonResponse.SUCCESS)), events);
    }

    @Test
    public void olderScaleGetsTheStandbyCodeAndRefusesPeelAndMicroMode() {
        // expandFunction bit 0 only: the old standby frame
        KitchenScaleDevice device = connectedScale(0x01, 0);
        // Without the peel and micro-mode bits, both calls are refused as ILLEGAL_DEVICE and
        // nothing is written.
        assertEquals(LibBleResponse.ILLEGAL_DEVICE, manager.setPeel(device));
        assertEquals(LibBleResponse.ILLEGAL_DEVICE, manager.setMicroMeasureMode(true, device));
        // The old standby frame uses opcode 0x17, answered by 0x18.
        replies.put(0x17, bytes(0x18, 0x04, 0x01, 0x1D));
        assertEquals(LibCommonResponse.SUCCESS, manager.setScaleOvertime(200, device));
        assertTrue(Host.await(() -> !events.isEmpty()));
        // 200 seconds go as the single code byte 0x02 here: 0x17 + 4 + 2 = 0x1D.
        assertArrayEquals(bytes(0x17, 0x04, 0x02, 0x1D), lastWritten());
        assertEquals(List.of(event("standby", LibCommonResponse.SUCCESS)), events);
        // Only the handshake and the standby frame were written.
        assertEquals(2, scale.written(WRITE).size());
    }

    @Test
    public void callsAreRefusedUntilTheScaleIsConnectedAndInteractive() {
        KitchenScaleDevice device = discover();
        // A null device is rejected before the connection state is looked at.
        assertEquals(LibCommonResponse.PARAMETER_INVALID, manager.setPeel(null));
        assertEquals(LibBleResponse.DEVICE_NOT_CONNECT, manager.setScaleUnit(WeightUnit.UNIT_ML, device));
        assertEquals(LibBleResponse.DEVICE_NOT_CONNECT, manager.setPeel(device));
        assertEquals(LibBleResponse.DEVICE_NOT_CONNECT, manager.setPowerOff(device));
        assertEquals(LibBleResponse.DEVICE_NOT_CONNECT, manager.setMicroMeasureMode(true, device));
        assertEquals(LibBleResponse.DEVICE_NOT_CONNECT, manager.setScaleOvertime(150, device));

        // The return value is not checked; only the connected state matters here.
        manager.connect(device, null);
        assertTrue(Host.await(() -> states.contains("connected")));
        // Connected but not interactive, because no 0x10 frame has been sent yet.
        assertEquals(LibBleResponse.DEVICE_NOT_ALLOW_INTERACT, manager.setPowerOff(device));
        assertEquals(LibBleResponse.DEVICE_NOT_ALLOW_INTERACT, manager.setMicroMeasureMode(true, device));
        assertEquals(LibBleResponse.DEVICE_NOT_ALLOW_INTERACT, manager.setScaleOvertime(150, device));
        // No call wrote anything, not even the handshake, since no measurement frame arrived.
        assertTrue(scale.written(WRITE).isEmpty());
    }
}
