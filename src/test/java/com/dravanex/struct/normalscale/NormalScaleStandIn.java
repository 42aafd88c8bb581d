package com.dravanex.struct.normalscale;

import static standin.SimulatedPeripheral.adStructure;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.dravanex.struct.blecenter.abstraction.DeviceManager;
import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.opera.BleOperator;
import com.dravanex.struct.normalscale.abstraction.listener.NormalScaleDataListener;
import com.dravanex.struct.normalscale.abstraction.listener.NormalScaleEventListener;
import com.dravanex.struct.normalscale.constant.NormalScaleUUID;
import com.dravanex.struct.normalscale.model.NormalScaleData;
import com.dravanex.struct.normalscale.model.NormalScaleDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import standin.Host;
import standin.SimulatedPeripheral;

/**
 * A normal scale on the device stand-in, for the tests and the example: its GATT layout (FFE0 or
 * F600 variant), its advertisement, the frames it sends, and the answers it scripts for the
 * connection handshake (unit 0x13 → 0x14, time 0x20 → 0x21) and the storage read (0x22 → 0x23).
 * It is also the app's side: it takes the device the manager finds and records what the manager reports.
 */
public final class NormalScaleStandIn implements DeviceManager.DeviceScanListener<NormalScaleDevice>,
        DeviceManager.DeviceStatusListener<NormalScaleDevice>, NormalScaleDataListener, NormalScaleEventListener {

    /** Device type byte the scale puts in its frames (byte 2). */
    public static final int DEVICE_TYPE = 0x11;
    /** 2000-01-01 00:00:00 UTC+8, the base of the scale's time fields. */
    static final long BASE_2000 = 946656000L;

    public final SimulatedPeripheral peripheral;
    public final UUID notify1;
    public final UUID notify2;
    public final UUID write1;
    public final UUID write2;
    public final NormalScaleManager manager;
    public NormalScaleDevice device;
    /** The scale information frame (0x12) sent after the connection. */
    public byte[] scaleInfo = scaleInfo(0, 0, 0);
    /** Byte 5 of the unit answer (0x14): 1 = unit set. */
    public int unitResult = 1;
    /** Frames answered to the storage read (0x22). */
    public byte[][] stored = new byte[0][];
    /**
     * Built once in the constructor, so later changes to the scale type or function byte are not
     * picked up by discover().
     */
    private final byte[] advertisement;
    private final Context context;

    public final List<NormalScaleDevice> found = new ArrayList<>();
    public final List<String> states = new ArrayList<>();
    public final List<NormalScaleData> realTime = new ArrayList<>();
    public final List<NormalScaleData> fatEnd = new ArrayList<>();
    public final List<NormalScaleData> heartEnd = new ArrayList<>();
    public final List<List<NormalScaleData>> storage = new ArrayList<>();
    public final List<String> sn = new ArrayList<>();
    public final List<Integer> battery = new ArrayList<>();
    public final List<LibResponse> unitResults = new ArrayList<>();
    public final List<LibResponse> fatModeResults = new ArrayList<>();
    public final List<String> pairNet = new ArrayList<>();

    private NormalScaleStandIn(Context context, String mac, String name, int service16, UUID notify1, UUID notify2,
                               UUID write1, UUID write2, int scaleType, int function) {
        this.context = context;
        this.notify1 = notify1;
        this.notify2 = notify2;
        this.write1 = write1;
        this.write2 = write2;
        this.manager = NormalScaleManager.getInstance(context);
        this.peripheral = new SimulatedPeripheral(context, mac, name);
        this.advertisement = advertisement(service16, scaleType, function);
        // Scripted answers: 0x13 gets 0x14 on notify1 with unitResult at byte 5, 0x20 gets 0x21 on
        // notify2, and 0x22 gets all the stored frames on notify1 (none by default). Any other
        // command gets no reply.
        peripheral.respond((characteristic, written) -> {
            switch (written[0]) {
                case 0x13:
                    return new SimulatedPeripheral.Reply(notify1, frame(0x14, DEVICE_TYPE, 0, 0, unitResult));
                case 0x20:
                    return new SimulatedPeripheral.Reply(notify2, frame(0x21, DEVICE_TYPE));
                case 0x22:
                    return new SimulatedPeripheral.Reply(notify1, stored);
                default:
                    return null;
            }
        });
    }

    /**
     * A scale with service FFE0 (FFE1 notify, FFE2 indicate, FFE3 and FFE4 write), the SN (2A25) and
     * battery (2A19) characteristics, advertising FFE0 with the given type byte and function byte.
     */
    public static NormalScaleStandIn ffe0(Context context, String mac, int scaleType, int function, String sn, int battery) {
        NormalScaleStandIn scale = new NormalScaleStandIn(context, mac, "QN-Scale", 0xFFE0,
                NormalScaleUUID.QN_SCALE_CHARACTERISTIC_FFE1.getUUID(), NormalScaleUUID.QN_SCALE_CHARACTERISTIC_FFE2.getUUID(),
                NormalScaleUUID.QN_SCALE_CHARACTERISTIC_FFE3.getUUID(), NormalScaleUUID.QN_SCALE_CHARACTERISTIC_FFE4.getUUID(),
                scaleType, function);
        UUID service = NormalScaleUUID.QN_SCALE_SERVICE_FFE0.getUUID();
        scale.peripheral.characteristic(service, scale.notify1, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .characteristic(service, scale.notify2, BluetoothGattCharacteristic.PROPERTY_INDICATE)
                .characteristic(service, scale.write1, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(service, scale.write2, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(NormalScaleUUID.READ_SN_SERVICES_180A.getUUID(), NormalScaleUUID.READ_SN_CHARACTERISTIC_2A25.getUUID(), BluetoothGattCharacteristic.PROPERTY_READ)
                .characteristic(NormalScaleUUID.READ_BATTERY_SERVICES_180F.getUUID(), NormalScaleUUID.READ_BATTERY_CHARACTERISTIC_2A19.getUUID(), BluetoothGattCharacteristic.PROPERTY_READ)
                .value(NormalScaleUUID.READ_SN_CHARACTERISTIC_2A25.getUUID(), sn.getBytes(java.nio.charset.StandardCharsets.US_ASCII))
                .value(NormalScaleUUID.READ_BATTERY_CHARACTERISTIC_2A19.getUUID(), new byte[]{(byte) battery});
        return scale;
    }

    /**
     * A scale with service F600 (F601 notify, F602 write) only, advertising F600.
     */
    public static NormalScaleStandIn f600(Context context, String mac, int scaleType, int function) {
        UUID notify = NormalScaleUUID.QN_SCALE1_CHARACTERISTIC_F601.getUUID();
        UUID write = NormalScaleUUID.QN_SCALE1_CHARACTERISTIC_F602.getUUID();
        // F600 has only one notify and one write characteristic, so both pairs point at them. The
        // 0x21 time answer therefore also arrives on F601.
        NormalScaleStandIn scale = new NormalScaleStandIn(context, mac, "QN-Scale", 0xF600, notify, notify, write, write, scaleType, function);
        UUID service = NormalScaleUUID.QN_SCALE1_SERVICE_F600.getUUID();
        scale.peripheral.characteristic(service, notify, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .characteristic(service, write, BluetoothGattCharacteristic.PROPERTY_WRITE);
        return scale;
    }

    /**
     * Advertisement of a normal scale: flags, a 16-bit service UUID, and manufacturer data of company
     * FFFF: internal model 0102, status, stored count, type byte at 11 and function byte at 12.
     */
    public static byte[] advertisement(int service16, int scaleType, int function) {
        // The service UUID goes in little-endian, so 0xFFE0 is sent as E0 FF. The type and
        // function bytes sit at offsets 11 and 12 after the company ID FFFF.
        return SimulatedPeripheral.advertisement(adStructure(0x01, 0x06),
                adStructure(0x03, service16 & 0xFF, service16 >> 8),
                adStructure(0xFF, 0xFF, 0xFF, 0x01, 0x02, 0x00, 0x00, 0x03, 0, 0, 0, 0, 0, 0, scaleType, function));
    }

    /** A frame: command, length byte, the rest of the body, checksum. */
    public static byte[] frame(int... body) {
        // body[0] goes to index 0, and the rest shifts by one to leave index 1 for the length. The
        // length counts the whole frame, checksum included.
        byte[] frame = new byte[body.length + 2];
        frame[0] = (byte) body[0];
        frame[1] = (byte) frame.length;
        for (int i = 1; i < body.length; i++) {
            frame[i + 1] = (byte) body[i];
        }
        // The checksum is the byte sum of everything before it, wrapping at 256, and starts at 0
        // because the array is new. For example, frame(0x61, 1) gives 61 04 01 66.
        for (int i = 0; i < frame.length - 1; i++) {
            frame[frame.length - 1] += frame[i];
        }
        return frame;
    }

    /** Scale information (0x12, 19 bytes) with its three division bytes (10, 16, 17). */
    public static byte[] scaleInfo(int scaleDivision, int scaleDivision2, int scaleDivision3) {
        // Offsets: 0 command, 1 length, 2 type, 10 division, 16 division2, 17 division3, 18
        // checksum.
        return frame(0x12, DEVICE_TYPE, 1, 2, 3, 4, 5, 6, 0x21, scaleDivision, 0x05, 0, 0, 0, 0, scaleDivision2, scaleDivision3);
    }

    /** Measurement (0x10, 14 bytes): weight, flag, two resistances, heart rate, left weight. */
    public static byte[] measurement(int flag, int weight, int resistance50, int resistance500, int heartRate) {
        // Weight and resistances are big-endian. Higher bits are dropped by the byte cast in
        // frame().
        return frame(0x10, DEVICE_TYPE, weight >> 8, weight, flag, resistance50 >> 8, resistance50, resistance500 >> 8, resistance500,
                heartRate, 0, 0);
    }

    /** Stored record (0x23, 17 bytes): count, index, measure time, weight, two resistances, heart rate. */
    public static byte[] stored(int count, int index, long measureSeconds, int weight, int resistance50, int resistance500) {
        // Time is seconds since BASE_2000, little-endian, while weight and resistances are
        // big-endian. For example, BASE_2000 + 86400 gives 80 51 01 00.
        long time = measureSeconds - BASE_2000;
        return frame(0x23, DEVICE_TYPE, count, index, (int) time, (int) (time >> 8), (int) (time >> 16), (int) (time >> 24),
                weight >> 8, weight, resistance50 >> 8, resistance50, resistance500 >> 8, resistance500, 0);
    }

    /** Starts a scan, advertises, and takes the scale the manager finds. */
    public NormalScaleDevice discover() {
        // The listener is set before the scan and the advertisement. found is never cleared, so a
        // second discover() returns the first device again.
        manager.setDeviceScanListener(this);
        BleOperator.startScan(context);
        peripheral.advertise(advertisement);
        check(Host.await(() -> !found.isEmpty()), "scale not found");
        device = found.get(0);
        return device;
    }

    /** Connects the scale and runs the handshake until it allows interaction. */
    public void connect() {
        startConnection();
        handshake();
    }

    /** Connects the scale, without the handshake. */
    public void startConnection() {
        manager.setDeviceStatusListener(this);
        manager.setNormalScaleDataListener(this);
        manager.setNormalScaleEventListener(this);
        check(manager.connect(device, null).isSuccess(), "connect refused");
        // Connection is confirmed only by the status listener. Without the listener set above,
        // this wait would fail.
        check(Host.await(() -> states.contains("connected")), "not connected");
    }

    /** The scale sends its information; the unit and time commands it answers make it interactive. */
    public void handshake() {
        // The information frame makes the manager send the unit command, and the responder answers
        // both that and the time command.
        peripheral.notify(notify1, scaleInfo);
        check(Host.await(() -> !written(0x13).isEmpty()), "no unit command");
        // The interact state is awaited only after the host clock has moved on 500.
        Host.advance(500);
        check(Host.await(() -> states.contains("interact " + LibCommonResponse.SUCCESS.getCode())), "not interactive");
    }

    /** Frames written to the scale that start with the command byte. */
    public List<byte[]> written(int command) {
        List<byte[]> frames = new ArrayList<>();
        for (byte[] frame : peripheral.written()) {
            // The mask keeps commands 0x80 and above from comparing as negative.
            if ((frame[0] & 0xFF) == command) {
                frames.add(frame);
            }
        }
        return frames;
    }

    /**
     * Throws instead of asserting, so a failed setup step also stops code that runs outside JUnit.
     */
    private static void check(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    @Override
    public void onDeviceAppear(NormalScaleDevice device) {
        found.add(device);
    }

    @Override
    public void onConnected(NormalScaleDevice device) {
        states.add("connected");
    }

    @Override
    public void onDisconnected(NormalScaleDevice device) {
        states.add("disconnected");
    }

    @Override
    public void onConnectFail(NormalScaleDevice device) {
        states.add("fail");
    }

    @Override
    public void onDeviceAllowInteract(LibResponse libResponse, NormalScaleDevice device) {
        // The text is matched by handshake() as "interact " plus the code.
        states.add("interact " + libResponse.getCode());
    }

    @Override
    public void onGetRealTimeData(NormalScaleData data, NormalScaleDevice scaleDevice) {
        realTime.add(data);
    }

    @Override
    public void onGetMeasuringFatData(NormalScaleData data, NormalScaleDevice scaleDevice) {
    }

    @Override
    public void onGetMeasuringHeartData(NormalScaleData data, NormalScaleDevice scaleDevice) {
    }

    @Override
    public void onGetMeasureFatEndData(NormalScaleData data, NormalScaleDevice scaleDevice) {
        fatEnd.add(data);
    }

    @Override
    public void onGetMeasureHeartEndData(NormalScaleData data, NormalScaleDevice scaleDevice) {
        heartEnd.add(data);
    }

    @Override
    public void onGetStorageData(List<NormalScaleData> scaleDataList, NormalScaleDevice scaleDevice) {
        storage.add(scaleDataList);
    }

    @Override
    public void onStartPairNet(NormalScaleDevice normalScaleDevice) {
        pairNet.add("start");
    }

    @Override
    public void onPairNetSuccess(NormalScaleDevice normalScaleDevice) {
        pairNet.add("success");
    }

    @Override
    public void onPairNetFail(LibResponse response, NormalScaleDevice normalScaleDevice) {
        // The text is compared in the settings test as "fail " plus the code.
        pairNet.add("fail " + response.getCode());
    }

    @Override
    public void onSetUnitResult(LibResponse response, NormalScaleDevice normalScaleDevice) {
        unitResults.add(response);
    }

    @Override
    public void onSetMeasureFatModeResult(LibResponse response, NormalScaleDevice normalScaleDevice) {
        fatModeResults.add(response);
    }

    @Override
    public void onGetSn(String sn, NormalScaleDevice normalScaleDevice) {
        this.sn.add(sn);
    }

    @Override
    public void onGetBatteryPercentage(int batteryPercentage, NormalScaleDevice normalScaleDevice) {
        battery.add(batteryPercentage);
    }
}
