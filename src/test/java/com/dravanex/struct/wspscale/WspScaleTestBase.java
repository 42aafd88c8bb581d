package com.dravanex.struct.wspscale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.SimulatedPeripheral.adStructure;
import static standin.SimulatedPeripheral.advertisement;

import com.dravanex.struct.LibraryTest;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.opera.BleOperator;
import com.dravanex.struct.wspscale.abstraction.listener.WspScaleDataListener;
import com.dravanex.struct.wspscale.abstraction.listener.WspScaleEventListener;
import com.dravanex.struct.wspscale.abstraction.listener.WspScaleScanListener;
import com.dravanex.struct.wspscale.abstraction.listener.WspScaleStatusListener;
import com.dravanex.struct.wspscale.constant.WspScaleUUID;
import com.dravanex.struct.wspscale.model.WspScaleDevice;

import org.junit.Before;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import standin.Host;
import standin.SimulatedPeripheral;

/**
 * WSP scales on the device stand-in: the standard scale (181D, 181B, FFE0, 1805, 181C, 180A) and
 * the simple scale (FFA0, with the FFE0 custom service), their advertisements, the connect
 * handshake, and a recorder of every listener call of {@link WspScaleManager}.
 */
abstract class WspScaleTestBase extends LibraryTest {

    static final String MAC = "C1:00:00:00:00:13";
    static final UUID W2A9D = uuid(WspScaleUUID.WEIGHT_CHARACTERISTIC_2A9D);
    static final UUID B2A9C = uuid(WspScaleUUID.BODY_COMPOSITION_CHARACTERISTIC_2A9C);
    static final UUID FFE1 = uuid(WspScaleUUID.BODY_COMPOSITION_CHARACTERISTIC_FFE1);
    static final UUID FFE2 = uuid(WspScaleUUID.BODY_COMPOSITION_CHARACTERISTIC_FFE2);
    static final UUID T2A2B = uuid(WspScaleUUID.TIME_CHARACTERISTIC_2A2B);
    static final UUID U2A9F = uuid(WspScaleUUID.USER_DATA_CHARACTERISTIC_2A9F);
    static final UUID SN = uuid(WspScaleUUID.DEVICE_INFORMATION_CHARACTERISTIC_2A25);
    static final UUID FFA1 = uuid(WspScaleUUID.SIMPLE_DATA_CHARACTERISTIC_FFA1);
    static final UUID FFA2 = uuid(WspScaleUUID.SIMPLE_DATA_CHARACTERISTIC_FFA2);
    static final UUID FFA3 = uuid(WspScaleUUID.SIMPLE_DATA_CHARACTERISTIC_FFA3);
    static final UUID FFA4 = uuid(WspScaleUUID.SIMPLE_DATA_CHARACTERISTIC_FFA4);
    static final int NOTIFY = 0x10, INDICATE = 0x20, READ = 0x02, WRITE = 0x08;
    /**
     * Advertised scale division bits: heart rate, identify weight, eight electrodes, Wi-Fi scan.
     */
    static final int HEART = 0x02, IDENTIFY = 0x04, EIGHT = 0x10, SCAN_WIFI = 0x80;
    /**
     * Advertised function division bits: read device info, read SN, visitor adjust, overwrite resistance.
     */
    static final int READ_INFO = 0x04, READ_SN = 0x08, ADJUST = 0x10, OVERWRITE = 0x80;

    /**
     * One call of a listener: the method's name and its arguments.
     */
    static final class Call {
        final String name;
        final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }
    }

    final List<Call> calls = new ArrayList<>();
    WspScaleManager manager;
    SimulatedPeripheral scale;
    WspScaleDevice device;

    static UUID uuid(WspScaleUUID uuid) {
        return uuid.getUUID();
    }

    @Before
    public final void recordListeners() {
        manager = WspScaleManager.getInstance(app);
        Object recorder = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WspScaleScanListener.class,
                WspScaleStatusListener.class, WspScaleDataListener.class, WspScaleEventListener.class}, (proxy, method, args) -> {
            if (method.getDeclaringClass() != Object.class) {
                calls.add(new Call(method.getName(), args));
            }
            return null;
        });
        manager.setWspScaleScanListener((WspScaleScanListener) recorder);
        manager.setWspScaleStatusListener((WspScaleStatusListener) recorder);
        manager.setWspScaleDataListener((WspScaleDataListener) recorder);
        manager.setWspScaleEventListener((WspScaleEventListener) recorder);
    }

    /**
     * Joins numbers and number arrays into one array.
     */
    static int[] ints(Object... parts) {
        return java.util.Arrays.stream(parts).flatMapToInt(part -> part instanceof int[]
                ? java.util.Arrays.stream((int[]) part) : java.util.stream.IntStream.of((Integer) part)).toArray();
    }

    static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    /**
     * A frame closed by its 8-bit sum.
     */
    static byte[] sum(int... values) {
        byte[] frame = bytes(java.util.Arrays.copyOf(values, values.length + 1));
        for (int i = 0; i < values.length; i++) {
            frame[values.length] += frame[i];
        }
        return frame;
    }

    /**
     * A frame of opcode, total length, payload and 8-bit sum.
     */
    static byte[] counted(int opcode, int... payload) {
        int[] values = new int[payload.length + 2];
        values[0] = opcode;
        values[1] = payload.length + 3;
        System.arraycopy(payload, 0, values, 2, payload.length);
        return sum(values);
    }

    /**
     * Year (low, high), month, day, hour, minute and second in UTC, as the scales send a measure time.
     */
    static int[] time(long epochSecond) {
        java.time.ZonedDateTime t = java.time.Instant.ofEpochSecond(epochSecond).atZone(java.time.ZoneOffset.UTC);
        return new int[]{t.getYear() & 0xFF, t.getYear() >> 8, t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond()};
    }

    /**
     * An advertisement with one 16-bit service UUID and the WSP manufacturer data: model 0x1234,
     * 8 users, 2 registered, 3 stored, firmware 5, scale version 7, hardware version 0x0102.
     */
    static byte[] wspAdvertisement(int service, int scaleDivision, int funDivision) {
        return advertisement(adStructure(0x01, 0x06), adStructure(0x03, service & 0xFF, service >> 8),
                adStructure(0xFF, 0xFF, 0xFF, 0x12, 0x34, 8, 2, 3, 5, 7, 1, scaleDivision, 0, 0, 0, 0, 0, 0, 0x01, 0x02,
                        funDivision >> 8, funDivision & 0xFF));
    }

    SimulatedPeripheral standardScale() {
        return new SimulatedPeripheral(app, MAC, "QN-Scale")
                .characteristic(uuid(WspScaleUUID.WEIGHT_SERVICE_181D), W2A9D, INDICATE)
                .characteristic(uuid(WspScaleUUID.BODY_COMPOSITION_SERVICE_181B), B2A9C, INDICATE)
                .characteristic(uuid(WspScaleUUID.EIGHT_CUSTOMIZE_SERVICES), FFE1, NOTIFY | READ)
                .characteristic(uuid(WspScaleUUID.EIGHT_CUSTOMIZE_SERVICES), FFE2, WRITE)
                .characteristic(uuid(WspScaleUUID.TIME_SERVICE_1805), T2A2B, NOTIFY | READ | WRITE)
                .characteristic(uuid(WspScaleUUID.USER_DATA_SERVICE_181C), uuid(WspScaleUUID.USER_DATA_CHARACTERISTIC_2A8C), READ | WRITE)
                .characteristic(uuid(WspScaleUUID.USER_DATA_SERVICE_181C), uuid(WspScaleUUID.USER_DATA_CHARACTERISTIC_2A80), READ | WRITE)
                .characteristic(uuid(WspScaleUUID.USER_DATA_SERVICE_181C), uuid(WspScaleUUID.USER_DATA_CHARACTERISTIC_2A85), READ | WRITE)
                .characteristic(uuid(WspScaleUUID.USER_DATA_SERVICE_181C), uuid(WspScaleUUID.USER_DATA_CHARACTERISTIC_2A8E), READ | WRITE)
                .characteristic(uuid(WspScaleUUID.USER_DATA_SERVICE_181C), U2A9F, READ | WRITE | INDICATE)
                .characteristic(uuid(WspScaleUUID.USER_DATA_SERVICE_181C), uuid(WspScaleUUID.USER_DATA_CHARACTERISTIC_2AFF), READ | WRITE)
                .characteristic(uuid(WspScaleUUID.DEVICE_INFORMATION_SERVICE_180A), SN, READ);
    }

    SimulatedPeripheral simpleScale() {
        return new SimulatedPeripheral(app, MAC, "QN-Scale1")
                .characteristic(uuid(WspScaleUUID.SIMPLE_DATA_SERVICE_FFA0), FFA1, WRITE)
                .characteristic(uuid(WspScaleUUID.SIMPLE_DATA_SERVICE_FFA0), FFA2, NOTIFY)
                .characteristic(uuid(WspScaleUUID.SIMPLE_DATA_SERVICE_FFA0), FFA3, WRITE)
                .characteristic(uuid(WspScaleUUID.SIMPLE_DATA_SERVICE_FFA0), FFA4, NOTIFY)
                .characteristic(uuid(WspScaleUUID.EIGHT_CUSTOMIZE_SERVICES), FFE1, NOTIFY | READ)
                .characteristic(uuid(WspScaleUUID.EIGHT_CUSTOMIZE_SERVICES), FFE2, WRITE);
    }

    /**
     * Notifies the frames on {@code notify} whenever a frame starting with {@code opcode} is written to {@code written}.
     */
    void answer(UUID written, int opcode, UUID notify, byte[]... frames) {
        scale.respond((characteristic, frame) -> characteristic.equals(written) && (frame[0] & 0xFF) == opcode
                ? new SimulatedPeripheral.Reply(notify, frames) : null);
    }

    /**
     * Scans until the stand-in's advertisement gives a WSP scale.
     */
    WspScaleDevice discover(SimulatedPeripheral peripheral, byte[] advertisement) {
        scale = peripheral;
        BleOperator.startScan(app);
        peripheral.advertise(advertisement);
        return (WspScaleDevice) await("onDeviceAppear")[0];
    }

    /**
     * Discovers and connects a standard scale, until it allows interaction. Its support info
     * (0x2010) holds, from byte 2 on, the given unit bits (default 0x1F), then the reset,
     * impedance-switch, weight-show and heart-rate flags and the other-function bits.
     */
    void connectStandard(int scaleDivision, int funDivision, int... supportInfo) {
        device = discover(standardScale(), wspAdvertisement(0x181D, scaleDivision, funDivision | READ_INFO));
        int[] info = new int[]{0x20, 0x10, 0x1F, 0, 0, 0, 0, 0, 0};
        System.arraycopy(supportInfo, 0, info, 2, supportInfo.length);
        answer(FFE2, 0x10, FFE1, bytes(info));
        answer(FFE2, 0x03, FFE1, bytes(0x20, 0x03, 0x01));
        connect();
    }

    /**
     * Discovers and connects a simple scale that reports its unit byte and support info 1.
     */
    void connectSimple(int scaleDivision, int funDivision, int supportInfo1) {
        device = discover(simpleScale(), wspAdvertisement(0xFFA0, scaleDivision, funDivision | READ_INFO));
        answer(FFA1, 0xA0, FFA2, counted(0xA1, 0x01));
        answer(FFA1, 0xAE, FFA2, counted(0xAF, 0x1F, supportInfo1));
        answer(FFA1, 0xA6, FFA2, counted(0xA7, 0x01));
        connect();
    }

    private void connect() {
        assertTrue(manager.connect(device, null).isSuccess());
        assertTrue(((LibResponse) await("onDeviceAllowInteract")[0]).isSuccess());
        calls.clear();
    }

    /**
     * Waits for the next listener call of that name not yet taken, and takes it.
     */
    Object[] await(String name) {
        Call[] found = new Call[1];
        assertTrue("no " + name, Host.await(() -> {
            for (Call call : calls) {
                if (call.name.equals(name)) {
                    found[0] = call;
                    return true;
                }
            }
            return false;
        }));
        calls.remove(found[0]);
        return found[0].args;
    }

    /**
     * Waits for the named result callback and returns its response.
     */
    LibResponse result(String name) {
        return (LibResponse) await(name)[0];
    }

    /**
     * The last frame written to a characteristic.
     */
    byte[] lastWritten(UUID characteristic) {
        List<byte[]> frames = scale.written(characteristic);
        assertFalse(frames.isEmpty());
        return frames.get(frames.size() - 1);
    }

    /**
     * Waits until the last frame written to a characteristic starts with the opcode.
     */
    void awaitWritten(UUID characteristic, int opcode) {
        assertTrue(Host.await(() -> {
            List<byte[]> frames = scale.written(characteristic);
            return !frames.isEmpty() && (frames.get(frames.size() - 1)[0] & 0xFF) == opcode;
        }));
    }

    /**
     * The last frames written to a characteristic are these, in this order.
     */
    void assertLastWritten(UUID characteristic, byte[]... expected) {
        List<byte[]> frames = scale.written(characteristic);
        assertTrue(frames.size() >= expected.length);
        assertEquals(hex(List.of(expected)), hex(frames.subList(frames.size() - expected.length, frames.size())));
    }

    private static String hex(List<byte[]> frames) {
        StringBuilder text = new StringBuilder();
        for (byte[] frame : frames) {
            for (byte b : frame) {
                text.append(String.format("%02X", b));
            }
            text.append(' ');
        }
        return text.toString();
    }
}
