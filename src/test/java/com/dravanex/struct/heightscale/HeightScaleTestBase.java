/*
 * Shared setup for the height-scale tests. It provides frame and advertisement builders, a
 * simulated ABF0 scale, and a Recorder that is registered as every HeightScaleManager listener
 * before each test. Tests call discover() or connect(), then becomeInteractive() where the scale
 * needs its time sync, and read results through rec.got(name) and writtenFrom(). All frame
 * builders share one layout (opcode, total length, payload, 8-bit sum), and the library's writes
 * are compared against it byte for byte.
 */
package com.dravanex.struct.heightscale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.SimulatedPeripheral.adStructure;
import static standin.SimulatedPeripheral.advertisement;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dravanex.struct.LibraryTest;
import com.dravanex.struct.blecenter.abstraction.DeviceManager;
import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.opera.BleOperator;
import com.dravanex.struct.heightscale.abstraction.listener.HeightScaleDataListener;
import com.dravanex.struct.heightscale.abstraction.listener.HeightScaleEventListener;
import com.dravanex.struct.heightscale.constant.HeightScaleUUID;
import com.dravanex.struct.heightscale.model.CP30AData;
import com.dravanex.struct.heightscale.model.HeightScaleData;
import com.dravanex.struct.heightscale.model.HeightScaleDevice;

import org.junit.Before;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import standin.Host;
import standin.SimulatedPeripheral;

/**
 * A height scale on the device stand-in, and an app that records every callback of HeightScaleManager.
 */
public abstract class HeightScaleTestBase extends LibraryTest {

    static final String MAC = "C2:00:00:00:00:07";
    static final UUID ABF0 = HeightScaleUUID.HEIGHT_SCALE_SERVICE_ABF0.getUUID();
    static final UUID ABF1 = HeightScaleUUID.HEIGHT_SCALE_CHARACTERISTIC_ABF1.getUUID();
    static final UUID ABF2 = HeightScaleUUID.HEIGHT_SCALE_CHARACTERISTIC_ABF2.getUUID();
    /**
     * Placed at byte 2 of most frames, right after the length.
     */
    static final int DEVICE_TYPE = 0x30;

    /**
     * A scale frame: opcode, total length, payload, 8-bit sum.
     */
    static byte[] cmd(int op, int... payload) {
        // Three bytes beyond the payload: opcode, length and sum.
        byte[] frame = new byte[payload.length + 3];
        frame[0] = (byte) op;
        // The length counts the whole frame including the sum; past 255 only its low 8 bits
        // remain.
        frame[1] = (byte) frame.length;
        for (int i = 0; i < payload.length; i++) {
            frame[i + 2] = (byte) payload[i];
        }
        // Adds every byte but the last into the last one; byte arithmetic wraps, giving the sum
        // modulo 256. For cmd(0x22, 0x30) that is 0x22 + 4 + 0x30 = 0x56.
        for (int i = 0; i < frame.length - 1; i++) {
            frame[frame.length - 1] += frame[i];
        }
        return frame;
    }

    /**
     * Advertisement with company 0xFFFF and the given manufacturer values (model first).
     */
    static byte[] ad(int... values) {
        // Two extra slots hold the company id 0xFFFF ahead of the values.
        int[] data = new int[values.length + 2];
        data[0] = 0xFF;
        data[1] = 0xFF;
        System.arraycopy(values, 0, data, 2, values.length);
        // An AD structure of type 0x01 (flags) with 0x06, then one of type 0xFF (manufacturer
        // data) holding the company id and the values.
        return advertisement(adStructure(0x01, 0x06), adStructure(0xFF, data));
    }

    /**
     * Twelve manufacturer values, model 0x0A0B; byte 11 is 0x50 for a CP30B.
     */
    static byte[] shortAd(boolean cp30b) {
        // Value 11 comes after the two company bytes, so it is byte 13 of the manufacturer data.
        return ad(0x0A, 0x0B, 0, 0, 0, 0, 0, 0, 0, 0, 0, cp30b ? 0x50 : 0x00);
    }

    /**
     * The 0x12 scale-information frame: 15 bytes, or 18 with scaleDivision2 (which also means QR-code support).
     */
    static byte[] info(int scaleDivision, int storeCount, Integer scaleDivision2) {
        // scaleDivision lands at frame byte 10 and storeCount at byte 13, after opcode and length.
        int[] head = {DEVICE_TYPE, 1, 2, 3, 4, 5, 6, 0x11, scaleDivision, 0x22, 0, storeCount};
        if (null == scaleDivision2) {
            return cmd(0x12, head);
        }
        // copyOf pads indices 12 and 13 with zeros; scaleDivision2 goes last at index 14, which is
        // frame byte 16, so 15 payload values make 18 bytes.
        int[] full = Arrays.copyOf(head, 15);
        full[14] = scaleDivision2;
        return cmd(0x12, full);
    }

    static SimulatedPeripheral scale(android.content.Context context, String mac, String name) {
        // The scale notifies on ABF1 and the library writes to ABF2, both under service ABF0.
        return new SimulatedPeripheral(context, mac, name)
                .characteristic(ABF0, ABF1, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .characteristic(ABF0, ABF2, BluetoothGattCharacteristic.PROPERTY_WRITE);
    }

    /**
     * Every callback the app got, by name, with its argument.
     */
    static final class Recorder implements HeightScaleDataListener, HeightScaleEventListener,
            DeviceManager.DeviceStatusListener<HeightScaleDevice> {
        /**
         * Parallel lists: entry i of args belongs to entry i of names, in arrival order.
         */
        final List<String> names = new ArrayList<>();
        final List<Object> args = new ArrayList<>();

        private void on(String name, Object arg) {
            names.add(name);
            args.add(arg);
        }

        /**
         * Collects the arguments of one callback name in arrival order, or an empty list for a
         * name never seen. The cast is unchecked, so the caller's type parameter must match what
         * that callback stores.
         */
        @SuppressWarnings("unchecked")
        <T> List<T> got(String name) {
            List<T> result = new ArrayList<>();
            for (int i = 0; i < names.size(); i++) {
                if (names.get(i).equals(name)) {
                    result.add((T) args.get(i));
                }
            }
            return result;
        }

        /**
         * All five measurement callbacks record under data, so tests tell them apart by
         * getDataType and by their order.
         */
        public void onGetRealTimeWeightData(HeightScaleData data, HeightScaleDevice device) {
            on("data", data);
        }

        public void onGetMeasureFatEndData(HeightScaleData data, HeightScaleDevice device) {
            on("data", data);
        }

        public void onGetMeasureHeartEndData(HeightScaleData data, HeightScaleDevice device) {
            on("data", data);
        }

        public void onGetRealTimeHeightData(HeightScaleData data, HeightScaleDevice device) {
            on("data", data);
        }

        public void onGetMeasureHeightEndData(HeightScaleData data, HeightScaleDevice device) {
            on("data", data);
        }

        public void onMeasureFail(HeightScaleDevice device) {
            on("fail", device);
        }

        public void onGetStorageData(List<HeightScaleData> dataList, HeightScaleDevice device) {
            on("storage", dataList);
        }

        public void onGetCP30AData(CP30AData cp30AData, HeightScaleDevice device) {
            on("cp30a", cp30AData);
        }

        public void onStartPairNet(HeightScaleDevice device) {
            on("startPairNet", device);
        }

        public void onPairNetSuccess(HeightScaleDevice device) {
            // Success and failure share the name pairNet as true and false, so their relative
            // order is kept in one list.
            on("pairNet", true);
        }

        public void onPairNetFail(HeightScaleDevice device) {
            on("pairNet", false);
        }

        public void onSetUnitResult(LibResponse libResponse, HeightScaleDevice device) {
            on("unit", libResponse);
        }

        public void onStartSendQrCode(HeightScaleDevice device) {
            on("startQr", device);
        }

        public void onSendQrCodeSuccess(HeightScaleDevice device) {
            // Success is stored as SUCCESS, so one qr list holds both outcomes.
            on("qr", LibCommonResponse.SUCCESS);
        }

        public void onSendQrCodeFail(LibResponse libResponse, HeightScaleDevice device) {
            on("qr", libResponse);
        }

        public void onGetBarCode(String storageData, HeightScaleDevice libHeightScale) {
            on("barCode", storageData);
        }

        public void onGetBarCodeFail(HeightScaleDevice libHeightScale) {
            // A failure is stored as null under barCode.
            on("barCode", null);
        }

        public void onConnected(HeightScaleDevice device) {
            on("connected", device);
        }

        public void onDisconnected(HeightScaleDevice device) {
            on("disconnected", device);
        }

        public void onConnectFail(HeightScaleDevice device) {
            on("connectFail", device);
        }

        public void onDeviceAllowInteract(LibResponse libResponse, HeightScaleDevice device) {
            on("interact", libResponse);
        }
    }

    protected HeightScaleManager manager;
    protected final Recorder rec = new Recorder();

    @Before
    public void listen() {
        // Listeners are set again before each test, so callbacks reach this test's Recorder.
        manager = HeightScaleManager.getInstance(app);
        manager.setHeightScaleDataListener(rec);
        manager.setHeightScaleEventListener(rec);
        manager.setDeviceStatusListener(rec);
    }

    /**
     * Scans until the peripheral's advertisement gives a device.
     */
    HeightScaleDevice discover(SimulatedPeripheral peripheral, byte[] advertisement) {
        List<HeightScaleDevice> found = new ArrayList<>();
        // Replaces any earlier scan listener with a local list.
        manager.setDeviceScanListener(found::add);
        BleOperator.startScan(app);
        peripheral.advertise(advertisement);
        assertTrue(Host.await(() -> !found.isEmpty()));
        // Scanning stops after the first hit, before the caller connects.
        BleOperator.stopScan(app);
        return found.get(0);
    }

    /**
     * Connects the scale, waits until its services are set up, then lets it send its 0x12 information.
     */
    HeightScaleDevice connect(SimulatedPeripheral peripheral, byte[] advertisement, byte[] info) {
        HeightScaleDevice device = discover(peripheral, advertisement);
        assertEquals(LibCommonResponse.SUCCESS, manager.connect(device, null));
        assertTrue(Host.await(() -> !rec.got("connected").isEmpty()));
        peripheral.notify(ABF1, info);
        // The first write on ABF2 is the library's automatic unit set, which shows the information
        // frame was handled.
        assertTrue(Host.await(() -> !peripheral.written(ABF2).isEmpty()));
        return device;
    }

    /**
     * After the automatic unit set the scale's time is synchronised 500 ms later; its 0x21 reply makes the scale interactive.
     */
    void becomeInteractive() {
        // Moving the Host clock by 500 ms lets the delayed time sync be written; the 0x21 answer
        // wired by each test then leads to the interact callback.
        Host.advance(500);
        assertTrue(Host.await(() -> !rec.got("interact").isEmpty()));
        assertEquals(LibCommonResponse.SUCCESS, rec.got("interact").get(0));
    }

    /**
     * Frames written to ABF2 from the given index on.
     */
    static List<byte[]> writtenFrom(SimulatedPeripheral peripheral, int from) {
        // subList is a view over the list written() returns; from must not exceed its size.
        List<byte[]> all = peripheral.written(ABF2);
        return all.subList(from, all.size());
    }
}
