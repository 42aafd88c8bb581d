/*
 * Drives the tape library against a simulated peripheral. A tape is built with one notify
 * characteristic, found by scanning its advertisement, and connected until it allows interaction.
 * It is then fed 20-byte ASCII frames, and the tests read the parsed results from listener lists.
 * TapeManager is a shared instance, so each test sets its own listeners before acting.
 */
package com.dravanex.struct.tape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.SimulatedPeripheral.adStructure;
import static standin.SimulatedPeripheral.advertisement;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dravanex.struct.LibraryTest;
import com.dravanex.struct.blecenter.constant.LengthUnit;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.opera.BleOperator;
import com.dravanex.struct.tape.abstraction.listener.TapeDataListener;
import com.dravanex.struct.tape.abstraction.listener.TapeStatusListener;
import com.dravanex.struct.tape.constant.TapeDataType;
import com.dravanex.struct.tape.constant.TapeUUID;
import com.dravanex.struct.tape.model.TapeData;
import com.dravanex.struct.tape.model.TapeDevice;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import standin.Host;
import standin.SimulatedPeripheral;

public class TapeTest extends LibraryTest {

    static final String MAC = "C1:00:00:00:00:01";
    static final UUID MEASURE = TapeUUID.TAPE_MEASURE_CHARACTERISTIC.getUUID();

    /**
     * A tape advertising with its broadcast service, internal model 0x0102 and firmware 7.
     */
    static byte[] tapeAdvertisement() {
        // Flags, then the 16-bit service FFB0 written low byte first, then manufacturer data for
        // company FFFF. The library reports its bytes 0x01 0x02 as internal model "0102" and its
        // last byte 7 as firmware version, as tapeAdvertisementBecomesTapeDevice checks.
        return advertisement(adStructure(0x01, 0x06), adStructure(0x03, 0xB0, 0xFF),
                adStructure(0xFF, 0xFF, 0xFF, 0x01, 0x02, 0, 0, 0, 0, 0, 0, 0x07));
    }

    static SimulatedPeripheral tape(android.content.Context context, String name) {
        // Only the measurement service with its notify characteristic. The name passed in decides
        // whether the advertisement is taken as a tape, as otherNamesAreNotTapes shows with
        // "QN-Scale".
        return new SimulatedPeripheral(context, MAC, name).characteristic(TapeUUID.TAPE_MEASURE_SERVICE.getUUID(),
                MEASURE, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    }

    /**
     * Scans, takes the tape that appears, and connects it until it allows interaction.
     */
    static TapeDevice discover(android.content.Context context, TapeManager manager, SimulatedPeripheral peripheral) {
        List<TapeDevice> found = new ArrayList<>();
        // The listener is set and the scan started before the tape advertises, so the appearance
        // is recorded; only the first device found is returned.
        manager.setTapeScanListener(found::add);
        BleOperator.startScan(context);
        peripheral.advertise(tapeAdvertisement());
        assertTrue(Host.await(() -> !found.isEmpty()));
        return found.get(0);
    }

    /**
     * 20-byte tape frame: '*', five ASCII digits, close flag at 15, end flag at 17, unit at 18, '\n'.
     */
    static byte[] frame(String digits, boolean end, boolean cm, boolean close) {
        // The template is 20 bytes: '*', eighteen '0' and '\n'. The digits land at bytes 1 to 5;
        // fewer than five bytes make arraycopy throw, and more are cut to the first five.
        byte[] frame = "*000000000000000000\n".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(digits.getBytes(StandardCharsets.US_ASCII), 0, frame, 1, 5);
        frame[15] = (byte) (close ? '1' : '0');
        // 'S' marks a measure-end frame and 'R' a real-time one; 'M' gives centimetres and 'I'
        // inches, as the unit assertions below show.
        frame[17] = (byte) (end ? 'S' : 'R');
        frame[18] = (byte) (cm ? 'M' : 'I');
        return frame;
    }

    /**
     * Filled by the listeners set in connectedTape. JUnit builds a new instance for each test
     * method, so every test starts with empty lists.
     */
    private final List<TapeData> realTime = new ArrayList<>();
    private final List<TapeData> measureEnd = new ArrayList<>();
    private final List<LibResponse> interact = new ArrayList<>();

    private SimulatedPeripheral connectedTape(TapeManager manager) {
        SimulatedPeripheral peripheral = tape(app, "QN-Tape");
        TapeDevice device = discover(app, manager, peripheral);
        // Listeners are set before connect so the interaction report and later frames are
        // recorded; status callbacks other than onDeviceAllowInteract do nothing.
        manager.setTapeDataListener(new TapeDataListener() {
            @Override
            public void onGetRealTimeLengthData(TapeData tapeData, TapeDevice device) {
                realTime.add(tapeData);
            }

            @Override
            public void onGetMeasureEndData(TapeData tapeData, TapeDevice device) {
                measureEnd.add(tapeData);
            }
        });
        manager.setTapeStatusListener(new TapeStatusListener() {
            @Override
            public void onConnected(TapeDevice device) {
            }

            @Override
            public void onDisconnected(TapeDevice device) {
            }

            @Override
            public void onConnectFail(TapeDevice device) {
            }

            @Override
            public void onDeviceAllowInteract(LibResponse libResponse, TapeDevice device) {
                interact.add(libResponse);
            }
        });
        // Connects with a null operation, then requires the first interaction response and the
        // device's own flag to both show success.
        assertTrue(manager.connect(device, null).isSuccess());
        assertTrue(Host.await(() -> !interact.isEmpty()));
        assertTrue(interact.get(0).isSuccess());
        assertTrue(device.isAllowInteract());
        return peripheral;
    }

    @Test
    public void tapeAdvertisementBecomesTapeDevice() {
        TapeDevice device = discover(app, TapeManager.getInstance(app), tape(app, "QN-Tape"));
        assertEquals(MAC, device.getMac());
        assertEquals("0102", device.getInternalModel());
        assertEquals(7, device.getFirmwareVer());
        assertTrue(device.checkValid());
    }

    @Test
    public void otherNamesAreNotTapes() {
        List<TapeDevice> found = new ArrayList<>();
        TapeManager.getInstance(app).setTapeScanListener(found::add);
        BleOperator.startScan(app);
        tape(app, "QN-Scale").advertise(tapeAdvertisement());
        // settle lets pending work run out, so an empty list means the advertisement was rejected,
        // not merely still unhandled.
        Host.settle();
        assertTrue(found.isEmpty());
    }

    @Test
    public void lengthsInCentimetreAndInch() {
        TapeManager manager = TapeManager.getInstance(app);
        SimulatedPeripheral peripheral = connectedTape(manager);
        // Expected: "05239" in centimetres reads as 52.3 and "20615" in inches as 20.61, each
        // reported as real-time length.
        peripheral.notify(MEASURE, frame("05239", false, true, false), frame("20615", false, false, false));
        assertTrue(Host.await(() -> realTime.size() == 2));
        assertEquals(LengthUnit.UNIT_CM, realTime.get(0).getUnit());
        assertEquals(52.3, realTime.get(0).getValue(), 1e-9);
        assertEquals(TapeDataType.REAL_TIME_LENGTH, realTime.get(0).getDataType());
        assertEquals(LengthUnit.UNIT_IN, realTime.get(1).getUnit());
        assertEquals(20.61, realTime.get(1).getValue(), 1e-9);
    }

    @Test
    public void measureEndIsReportedOnceWithinASecond() {
        TapeManager manager = TapeManager.getInstance(app);
        SimulatedPeripheral peripheral = connectedTape(manager);
        // Two identical end frames sent back to back must give one end report; settle lets any
        // second report arrive before the count is checked.
        peripheral.notify(MEASURE, frame("07000", true, true, false), frame("07000", true, true, false));
        assertTrue(Host.await(() -> !measureEnd.isEmpty()));
        Host.settle();
        assertEquals(1, measureEnd.size());
        assertEquals(70.0, measureEnd.get(0).getValue(), 1e-9);
        assertEquals(TapeDataType.MEASURE_END, measureEnd.get(0).getDataType());
    }

    @Test
    public void splitFramesAreJoined() {
        TapeManager manager = TapeManager.getInstance(app);
        SimulatedPeripheral peripheral = connectedTape(manager);
        byte[] first = frame("01000", false, true, false);
        byte[] second = frame("02000", false, true, false);
        byte[] sticky = new byte[30];
        // The 40 bytes of two frames arrive in three notifications: bytes 0–7 of the first; then
        // its bytes 8–19 joined to bytes 0–17 of the second (12 + 18 = 30); then the second's last
        // two bytes. Both lengths, 10.0 and 20.0, must still come out in order.
        System.arraycopy(first, 8, sticky, 0, 12);
        System.arraycopy(second, 0, sticky, 12, 18);
        peripheral.notify(MEASURE, Arrays.copyOf(first, 8), sticky, Arrays.copyOfRange(second, 18, 20));
        assertTrue(Host.await(() -> realTime.size() == 2));
        assertEquals(10.0, realTime.get(0).getValue(), 1e-9);
        assertEquals(20.0, realTime.get(1).getValue(), 1e-9);
    }

    @Test
    public void closeFrameReportsDeviceClose() {
        TapeManager manager = TapeManager.getInstance(app);
        SimulatedPeripheral peripheral = connectedTape(manager);
        List<TapeDevice> closed = new ArrayList<>();
        manager.setTapeEventListener(closed::add);
        // With close flag '1' at byte 15, the event listener gets the device, and no real-time
        // length is reported for the frame.
        peripheral.notify(MEASURE, frame("00000", false, true, true));
        assertTrue(Host.await(() -> !closed.isEmpty()));
        assertEquals(MAC, closed.get(0).getMac());
        assertTrue(realTime.isEmpty());
    }
}
