/*
 * Base for VA scale tests. It builds a peripheral with the FFF0 service and a battery
 * characteristic, scripts answers to config (0x13), 0x20 and user (0xA0) writes, and records every
 * manager callback under a short name with its arguments. connect discovers the scale, sets the
 * harness as listener and connects. Only after "connected" is recorded does it push the 0x12 info
 * frame and wait for the interaction report. Tests read results through await, which blocks until
 * a named event exists, and written, which polls the frames the manager has sent.
 */
package com.dravanex.struct.vascale;

import static org.junit.Assert.assertTrue;
import static standin.SimulatedPeripheral.adStructure;
import static standin.SimulatedPeripheral.advertisement;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dravanex.struct.LibraryTest;
import com.dravanex.struct.blecenter.abstraction.DeviceManager;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.opera.BleOperator;
import com.dravanex.struct.vascale.abstraction.listener.VaScaleDataListener;
import com.dravanex.struct.vascale.abstraction.listener.VaScaleEventListener;
import com.dravanex.struct.vascale.constant.VaScaleUUID;
import com.dravanex.struct.vascale.model.VaScaleData;
import com.dravanex.struct.vascale.model.VaScaleDevice;
import com.dravanex.struct.vascale.model.VaScaleUser;
import com.dravanex.struct.vascale.model.VaScaleUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Host;
import standin.SimulatedPeripheral;

/**
 * A VA scale on the device stand-in, and a recorder of everything VaScaleManager reports.
 */
abstract class VaScaleHarness extends LibraryTest implements VaScaleEventListener, VaScaleDataListener,
        DeviceManager.DeviceStatusListener<VaScaleDevice> {

    static final UUID FFF1 = VaScaleUUID.VA_SCALE_CHARACTERISTIC_FFF1.getUUID();
    static final UUID FFF2 = VaScaleUUID.VA_SCALE_CHARACTERISTIC_FFF2.getUUID();
    static final UUID FFF3 = VaScaleUUID.VA_SCALE_CHARACTERISTIC_FFF3.getUUID();
    static final UUID FFF4 = VaScaleUUID.VA_SCALE_CHARACTERISTIC_FFF4.getUUID();
    /**
     * Values passed as the type argument of advert and connect.
     */
    static final int VA = 0x60, TN = 0x61, EIGHT = 0x51, EIGHT_QUAD = 0x52, VA_27003 = 0x80;
    /** Device type the scale reports in its 0x12 frame. */
    static final int DT = 0x0A;

    /**
     * Maps an event name to the argument array of each call, in arrival order. The collections are
     * concurrent because record runs from manager callbacks while await reads the map.
     */
    final Map<String, List<Object[]>> events = new ConcurrentHashMap<>();
    VaScaleManager manager;
    SimulatedPeripheral scale;
    VaScaleDevice device;
    /** Result byte of the scale's 0x14 answer to a 0x13 config frame. */
    int configResult = 1;

    /** [cmd][len][payload][sum], as the scale frames everything. */
    static byte[] frame(int cmd, int... payload) {
        // The length byte counts the whole frame: payload plus cmd, length and checksum. The
        // checksum is the low byte of the sum of all earlier bytes. For example, frame(0x21, DT)
        // gives 21 04 0A 2F, since 0x21 + 0x04 + 0x0A = 0x2F.
        byte[] frame = new byte[payload.length + 3];
        frame[0] = (byte) cmd;
        frame[1] = (byte) frame.length;
        for (int i = 0; i < payload.length; i++) {
            frame[i + 2] = (byte) payload[i];
        }
        for (int i = 0; i < frame.length - 1; i++) {
            frame[frame.length - 1] += frame[i];
        }
        return frame;
    }

    /** Manufacturer data: model 0x1234, status 1, 3 stored, type at [11], 8 users, 2 registered, functions at [15]. */
    static byte[] advert(int type, int scaleFunction) {
        return advertisement(adStructure(0x01, 0x06), adStructure(0x03, 0xE0, 0xFF),
                adStructure(0xFF, 0xFF, 0xFF, 0x12, 0x34, 0, 1, 3, 0, 0, 0, 0, 0, 0, type, 8, 2, 0, scaleFunction));
    }

    SimulatedPeripheral peripheral(String mac) {
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY, write = BluetoothGattCharacteristic.PROPERTY_WRITE;
        UUID service = VaScaleUUID.VA_SCALE_SERVICE_FFF0.getUUID();
        // Writes starting with 0x13 are answered on FFF1 with a 0x14 frame ending in configResult,
        // read when the reply is built, so a test can change it beforehand. A 0x20 write is
        // scripted to be answered with 0x21 on FFF1.
        return new SimulatedPeripheral(app, mac, "VA-Scale")
                .characteristic(service, FFF1, notify).characteristic(service, FFF2, write)
                .characteristic(service, FFF3, notify).characteristic(service, FFF4, write)
                .characteristic(VaScaleUUID.READ_BATTERY_SERVICES_180F.getUUID(),
                        VaScaleUUID.READ_BATTERY_CHARACTERISTIC_2A19.getUUID(), BluetoothGattCharacteristic.PROPERTY_READ)
                .respond((c, w) -> w[0] == 0x13 ? new SimulatedPeripheral.Reply(FFF1, frame(0x14, DT, 0x10, 0, configResult)) : null)
                .onCommand(0x20, FFF1, frame(0x21, DT));
    }

    VaScaleDevice discover(SimulatedPeripheral peripheral, int type, int scaleFunction) {
        // The manager is a shared instance; its scan listener is replaced by one that records
        // "appear", and the first device recorded is returned.
        manager = VaScaleManager.getInstance(app);
        manager.setDeviceScanListener(d -> record("appear", d));
        BleOperator.startScan(app);
        peripheral.advertise(advert(type, scaleFunction));
        return (VaScaleDevice) await("appear")[0];
    }

    /**
     * Connects a scale of the given type; it sends its 0x12 info frame (divisions as given, heart
     * rate and 0.01 kg in division 0) and the handshake runs until the scale allows interaction.
     */
    void connect(int type, int scaleFunction, int division2, int division3, Operation operation) {
        scale = peripheral("C1:00:00:00:0A:01");
        device = discover(scale, type, scaleFunction);
        manager.setDeviceStatusListener(this);
        manager.setVaScaleEventListener(this);
        manager.setVaScaleDataListener(this);
        assertTrue(manager.connect(device, operation).isSuccess());
        await("connected");
        // Pushed only once "connected" is recorded. Its 16 payload bytes make a 19-byte frame,
        // with division2 and division3 as the last two payload bytes.
        scale.notify(FFF1, frame(0x12, DT, 6, 5, 4, 3, 2, 1, 0x21, 0x21, 0x30, 0, 0, 0x01, 0, division2, division3));
        assertTrue(((LibResponse) await("interact")[0]).isSuccess());
    }

    /** Visits (or registers) a user and waits for the scale's answer. */
    Object[] visit(VaScaleUser user, int answerIndex) {
        // Registration uses op 1 and is awaited as "register", a visit uses op 2 and "visit". The
        // scripted 0xA1 answer carries op, answerIndex and 1, and is set before
        // registerOrVisitUser so it is in place when the manager writes 0xA0.
        int op = user.isNeedRegister() ? 1 : 2;
        scale.onCommand(0xA0, FFF1, frame(0xA1, op, answerIndex, 1));
        assertTrue(manager.registerOrVisitUser(user, device).isSuccess());
        return await(op == 1 ? "register" : "visit");
    }

    void record(String name, Object... args) {
        // computeIfAbsent creates the list once per name, so every record of that name goes to the
        // same list.
        events.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>()).add(args);
    }

    Object[] await(String name) {
        // Returns the first record of the name. Later calls for that name return the same first
        // record at once, so later records are not reached through await.
        assertTrue("no " + name, Host.await(() -> events.containsKey(name)));
        return events.get(name).get(0);
    }

    /** The frames written that start with cmd, once there are n of them. */
    List<byte[]> written(int cmd, int n) {
        List<byte[]> found = new ArrayList<>();
        // Each poll rebuilds the list from all frames written so far. The command byte is compared
        // unsigned, so values such as 0xA0 match. The result holds every match, which may be more
        // than n.
        assertTrue("no 0x" + Integer.toHexString(cmd), Host.await(() -> {
            found.clear();
            for (byte[] w : scale.written()) {
                if ((w[0] & 0xFF) == cmd) {
                    found.add(w);
                }
            }
            return found.size() >= n;
        }));
        return found;
    }

    byte[] written(int cmd) {
        return written(cmd, 1).get(0);
    }

    /**
     * Each callback below only records its arguments under the name tests pass to await. The
     * device itself is kept only for appear, connected, disconnected and fail.
     */
    @Override
    public void onConnected(VaScaleDevice d) {
        record("connected", d);
    }

    @Override
    public void onDisconnected(VaScaleDevice d) {
        record("disconnected", d);
    }

    @Override
    public void onConnectFail(VaScaleDevice d) {
        record("fail", d);
    }

    @Override
    public void onDeviceAllowInteract(LibResponse r, VaScaleDevice d) {
        record("interact", r);
    }

    @Override
    public void onDeleteUserResult(LibResponse r, VaScaleDevice d) {
        record("delete", r);
    }

    @Override
    public void onRegisterUserResult(LibResponse r, VaScaleDevice d, VaScaleUser u) {
        record("register", r, u);
    }

    @Override
    public void onVisitUserResult(LibResponse r, VaScaleDevice d, VaScaleUser u) {
        record("visit", r, u);
    }

    @Override
    public void onUpdateUserInfoWithoutVisitResult(LibResponse r, VaScaleDevice d, VaScaleUser u) {
        record("update", r, u);
    }

    @Override
    public void onIdentifyWeightResult(LibResponse r, VaScaleDevice d) {
        record("identify", r);
    }

    @Override
    public void onOverwriteEightResistanceResult(LibResponse r, String scene, VaScaleDevice d) {
        record("overwrite", r, scene);
    }

    @Override
    public void onSendVaAdjustVisitorDataResult(LibResponse r, VaScaleDevice d) {
        record("adjust", r);
    }

    @Override
    public void onSetUnitResult(LibResponse r, VaScaleDevice d) {
        record("unit", r);
    }

    @Override
    public void onSetMeasureFatModeResult(LibResponse r, VaScaleDevice d) {
        record("fatMode", r);
    }

    @Override
    public void onSetScaleConfigResult(LibResponse r, VaScaleDevice d) {
        record("config", r);
    }

    @Override
    public void onGetBatteryPercentage(int percentage, VaScaleDevice d) {
        record("battery", percentage);
    }

    /**
     * Records the index list and the info list as two elements, in that order.
     */
    @Override
    public void onGetScaleUserInfoList(List<Integer> indexes, List<VaScaleUserInfo> infos, VaScaleDevice d) {
        record("userInfo", indexes, infos);
    }

    @Override
    public void onGetRealTimeData(VaScaleData data, VaScaleDevice d) {
        record("realTime", data);
    }

    @Override
    public void onGetMeasuringFatData(VaScaleData data, VaScaleDevice d) {
        record("measuringFat", data);
    }

    @Override
    public void onGetMeasureEndData(VaScaleData data, VaScaleDevice d) {
        record("end", data);
    }

    @Override
    public void onGetStorageData(List<VaScaleData> list, VaScaleDevice d) {
        record("storage", list);
    }
}
