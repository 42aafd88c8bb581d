/*
 * Drives the blood-pressure monitor protocol end to end: discovery from advertisements, the
 * device-info frame that unlocks interaction, measurements, settings, stored records, Wi-Fi
 * scanning and Wi-Fi pairing. The test class is itself the status, event and data listener,
 * turning callbacks into the events, data and wifis lists. The simulated monitor pushes frames on
 * NOTIFY, either directly with notify or as scripted answers set with onCommand and respond, and
 * the library's outgoing frames are read back from WRITE. Expected frames are built with the same
 * frame helper and compared as hex strings.
 */
package com.dravanex.struct.bpmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.SimulatedPeripheral.adStructure;
import static standin.SimulatedPeripheral.advertisement;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dravanex.struct.LibraryTest;
import com.dravanex.struct.blecenter.exception.LibBleResponse;
import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.opera.BleOperator;
import com.dravanex.struct.bpmachine.abstraction.listener.BPMachineDataListener;
import com.dravanex.struct.bpmachine.abstraction.listener.BPMachineEventListener;
import com.dravanex.struct.bpmachine.abstraction.listener.BPMachineStatusListener;
import com.dravanex.struct.bpmachine.constant.BPMachineDataType;
import com.dravanex.struct.bpmachine.constant.BPMachineUUID;
import com.dravanex.struct.bpmachine.constant.Judgment;
import com.dravanex.struct.bpmachine.constant.Language;
import com.dravanex.struct.bpmachine.constant.MeasureError;
import com.dravanex.struct.bpmachine.constant.PressureUnit;
import com.dravanex.struct.bpmachine.constant.SoundLevel;
import com.dravanex.struct.bpmachine.constant.Standard;
import com.dravanex.struct.bpmachine.model.BPMachineConfig;
import com.dravanex.struct.bpmachine.model.BPMachineData;
import com.dravanex.struct.bpmachine.model.BPMachineDevice;
import com.dravanex.struct.bpmachine.model.BPMachineWifiInfo;

import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import standin.Host;
import standin.SimulatedPeripheral;

public class BPMachineTest extends LibraryTest implements BPMachineStatusListener, BPMachineEventListener, BPMachineDataListener {

    static final String MAC = "C1:00:00:00:00:10";
    /**
     * Monitor frames are notified on NOTIFY; everything the library sends is collected from WRITE.
     */
    static final UUID NOTIFY = BPMachineUUID.BP_MACHINE_CHARACTERISTIC_FFC1.getUUID();
    static final UUID WRITE = BPMachineUUID.BP_MACHINE_CHARACTERISTIC_FFC2.getUUID();

    /**
     * Advertisement of a monitor: service {@code service}, company 0xFFFF, internal model 0x01{@code model},
     * state byte 1, type byte {@code type} at [9] (5 = monitor), protocol 3, hardware 4, BLE 5, 7 stored.
     */
    static byte[] monitorAdvertisement(int service, int model, int type) {
        return advertisement(adStructure(0x01, 0x06), adStructure(0x03, service, 0xFF),
                adStructure(0xFF, 0xFF, 0xFF, 0x01, model, 0, 0, 0, 0, 0, 0, 0x01, type, 0x03, 0x04, 0x05, 0x00, 0x07));
    }

    /**
     * A frame as the monitor and the library frame it: command, total length, payload, sum of the bytes before.
     */
    static byte[] frame(int command, int... payload) {
        // Three bytes beyond the payload: command, length and checksum.
        byte[] frame = new byte[payload.length + 3];
        frame[0] = (byte) command;
        // The length byte counts the whole frame including the checksum, so frame(0x1F, 0x10) is 4
        // bytes long.
        frame[1] = (byte) frame.length;
        for (int i = 0; i < payload.length; i++) {
            frame[i + 2] = (byte) payload[i];
        }
        // Byte addition wraps modulo 256, so the checksum is the low byte of the sum: frame(0x1F,
        // 0x10) ends in 0x1F + 0x04 + 0x10 = 0x33, giving 1F041033.
        for (int i = 0; i < frame.length - 1; i++) {
            frame[frame.length - 1] += frame[i];
        }
        return frame;
    }

    /**
     * Text frames carry a pack index and then the text's ASCII bytes; frame(0x66, 1, "secret123")
     * has a 10-byte payload and a length byte of 13.
     */
    static byte[] frame(int command, int index, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        int[] payload = new int[bytes.length + 1];
        payload[0] = index;
        for (int i = 0; i < bytes.length; i++) {
            payload[i + 1] = bytes[i];
        }
        return frame(command, payload);
    }

    /**
     * Two uppercase digits per byte; a negative byte prints as its unsigned value, so -60 becomes
     * C4.
     */
    static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /**
     * Lists of byte arrays compare by array identity, so frames become hex strings before
     * assertEquals, which also makes failures readable.
     */
    static List<String> hex(List<byte[]> frames) {
        List<String> result = new ArrayList<>();
        for (byte[] frame : frames) {
            result.add(hex(frame));
        }
        return result;
    }

    /**
     * Year-2000 based Y M D h m s bytes of a UTC time a day ago, and that time in seconds.
     */
    static final long DAY_AGO = System.currentTimeMillis() / 1000 - 86400;

    /**
     * DAY_AGO is fixed once per class load in whole seconds, so every record in a run carries the
     * same time and getMeasureTime can be compared with it exactly; the fields are taken in UTC,
     * and the assertions expect the library to map them back to that second.
     */
    static int[] dayAgo() {
        ZonedDateTime t = ZonedDateTime.ofInstant(java.time.Instant.ofEpochSecond(DAY_AGO), ZoneOffset.UTC);
        return new int[]{t.getYear() - 2000, t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond()};
    }

    /**
     * Lays out record payloads as head, then the six time bytes, then tail.
     */
    static int[] join(int[] head, int[] time, int... tail) {
        int[] all = new int[head.length + time.length + tail.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(time, 0, all, head.length, time.length);
        System.arraycopy(tail, 0, all, head.length + time.length, tail.length);
        return all;
    }

    private final List<String> events = new ArrayList<>();
    /**
     * End, storage and error records all land here, told apart by getDataType.
     */
    private final List<BPMachineData> data = new ArrayList<>();
    private final List<BPMachineWifiInfo> wifis = new ArrayList<>();
    private BPMachineManager manager;
    private SimulatedPeripheral peripheral;

    @Before
    public void monitor() {
        manager = BPMachineManager.getInstance(app);
        manager.setBPMachineStatusListener(this);
        manager.setBPMachineEventListener(this);
        manager.setBPMachineDataListener(this);
        peripheral = new SimulatedPeripheral(app, MAC, "BP-Monitor")
                .characteristic(BPMachineUUID.BP_MACHINE_MEASURE_SERVICE.getUUID(), NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .characteristic(BPMachineUUID.BP_MACHINE_MEASURE_SERVICE.getUUID(), WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE);
    }

    private BPMachineDevice discover() {
        List<BPMachineDevice> found = new ArrayList<>();
        manager.setBPMachineScanListener(found::add);
        BleOperator.startScan(app);
        // two look-alikes first (not type 5, not service FFC0), then the monitor
        peripheral.advertise(monitorAdvertisement(0xC0, 0x03, 0x04));
        peripheral.advertise(monitorAdvertisement(0xC1, 0x04, 0x05));
        peripheral.advertise(monitorAdvertisement(0xC0, 0x02, 0x05));
        assertTrue(Host.await(() -> !found.isEmpty()));
        // Exactly one device shows both look-alikes were dropped, not merely delayed.
        assertEquals(1, found.size());
        return found.get(0);
    }

    /**
     * Connects; the monitor's 0x12 device info (change language, American standard; charging,
     * mmHg, English, sound 2; 9 stored) makes it interactive.
     */
    private BPMachineDevice connected() {
        BPMachineDevice device = discover();
        assertEquals(LibCommonResponse.SUCCESS, manager.connect(device, null));
        assertTrue(Host.await(() -> events.contains("connected")));
        // Between connect and the device-info frame the link is up, yet interaction is refused
        // with DEVICE_NOT_ALLOW_INTERACT.
        assertEquals(LibBleResponse.DEVICE_NOT_ALLOW_INTERACT, manager.readStorageData(device));
        peripheral.notify(NOTIFY, frame(0x12, 0x0A, 0x00, 0x25, 0, 0, 0, 0, 0, 0, 0x00, 0x09));
        assertTrue(Host.await(() -> events.contains("interact 1000")));
        return device;
    }

    /**
     * Status and event callbacks record fixed strings, adding the response code where one is
     * given, so tests can assert order and codes such as interact 1000.
     */
    @Override
    public void onConnected(BPMachineDevice device) {
        events.add("connected");
    }

    @Override
    public void onDisconnected(BPMachineDevice device) {
        events.add("disconnected");
    }

    @Override
    public void onConnectFail(BPMachineDevice device) {
        events.add("fail");
    }

    @Override
    public void onDeviceAllowInteract(LibResponse response, BPMachineDevice device) {
        events.add("interact " + response.getCode());
    }

    @Override
    public void onStartPairNet(BPMachineDevice device) {
        events.add("start pair");
    }

    @Override
    public void onPairNetSuccess(BPMachineDevice device) {
        events.add("pair ok");
    }

    @Override
    public void onPairNetFail(LibResponse response, BPMachineDevice device) {
        events.add("pair fail " + response.getCode());
    }

    @Override
    public void onSetConfigResult(LibResponse response, BPMachineDevice device) {
        events.add("config " + response.getCode());
    }

    @Override
    public void onGetWifiInfo(BPMachineWifiInfo wifiInfo, BPMachineDevice device) {
        wifis.add(wifiInfo);
    }

    @Override
    public void onGetMeasureEndData(BPMachineData bpMachineData, BPMachineDevice device) {
        data.add(bpMachineData);
    }

    @Override
    public void onGetStorageData(BPMachineData bpMachineData, BPMachineDevice device) {
        data.add(bpMachineData);
    }

    @Override
    public void onGetMeasureErrorData(BPMachineData bpMachineData, BPMachineDevice device) {
        data.add(bpMachineData);
    }

    @Test
    public void monitorAdvertisementBecomesDevice() {
        BPMachineDevice device = discover();
        assertEquals(MAC, device.getMac());
        // The internal model joins the advertisement's 0x01 byte and the model byte 0x02 as hex
        // text; the stored count 7 is the advertised one, as no device info has arrived yet.
        assertEquals("0102", device.getInternalModel());
        assertEquals(3, device.getProtVer());
        assertEquals(4, device.getHemVer());
        assertEquals(5, device.getBleVer());
        assertEquals(7, device.getStorageDataCount());
        assertTrue(device.isSupportWifi());
        assertTrue(device.checkValid());
    }

    @Test
    public void deviceInfoAllowsInteractionAndMeasurementIsAcknowledged() {
        BPMachineDevice device = connected();
        assertEquals(Standard.AMERICA, device.getNowStandard());
        assertTrue(device.isSupportChangeLanguage());
        assertTrue(device.isNowCharging().getData());
        assertEquals(PressureUnit.MMHG, device.getNowUnit().getData());
        assertEquals(Language.EN, device.getNowLanguage().getData());
        assertEquals(SoundLevel.LEVEL2, device.getNowSoundLevel().getData());
        // The device-info frame replaced the advertised stored count 7 with 9.
        assertEquals(9, device.getStorageDataCount());

        // Two header bytes, the time, 0x00, then the readings; the assertions expect 0x7B, 0x51
        // and 0x48 to read as 123, 81 and 72, and user index 2, matching the second header byte.
        peripheral.notify(NOTIFY, frame(0x10, join(new int[]{0x01, 0x02}, dayAgo(), 0x00, 0x7B, 0x51, 0x48, 0x04)));
        // Waiting on both keeps the write assertion below from running before the acknowledgement
        // is sent.
        assertTrue(Host.await(() -> data.size() == 1 && peripheral.written(WRITE).size() == 1));
        BPMachineData measure = data.get(0);
        assertEquals(BPMachineDataType.END, measure.getDataType());
        assertEquals(123.0, measure.getSystolicPressure(), 1e-9);
        assertEquals(81.0, measure.getDiastolicPressure(), 1e-9);
        assertEquals(72, measure.getHeartRate());
        assertEquals(PressureUnit.MMHG, measure.getUnit());
        assertEquals(Judgment.AMERICA_LEVEL2, measure.getJudgment());
        assertEquals(2, measure.getDeviceUserIndex());
        assertEquals(DAY_AGO, measure.getMeasureTime());
        // The acknowledgement is command 0x1F carrying the measurement command 0x10, 1F041033 in
        // hex.
        assertEquals(List.of(hex(frame(0x1F, 0x10))), hex(peripheral.written(WRITE)));
    }

    @Test
    public void failedMeasurementReportsItsErrorInKpa() {
        connected();
        // In kPa the readings are tenths, so 0x9A (154) becomes 15.4 and 0x5A (90) becomes 9.0;
        // the error record is still acknowledged with one write.
        peripheral.notify(NOTIFY, frame(0x10, join(new int[]{0x00, 0x01}, dayAgo(), 0x00, 0x9A, 0x5A, 0x46, 0x01, 0x03)));
        assertTrue(Host.await(() -> data.size() == 1 && peripheral.written(WRITE).size() == 1));
        BPMachineData error = data.get(0);
        assertEquals(BPMachineDataType.ERROR, error.getDataType());
        assertEquals(MeasureError.ERROR3, error.getMeasureError());
        assertEquals(PressureUnit.KPA, error.getUnit());
        assertEquals(15.4, error.getSystolicPressure(), 1e-9);
        assertEquals(9.0, error.getDiastolicPressure(), 1e-9);
        assertEquals(Judgment.AMERICA_LEVEL0, error.getJudgment());
    }

    @Test
    public void setConfigWritesTheSettingsAndKeepsThemOnSuccess() {
        BPMachineDevice device = connected();
        // A one-element array lets the lambda count down: the first 0x13 write is answered with
        // 0x14 carrying 1, the second with 0.
        int[] answer = {1};
        peripheral.respond((c, written) -> written[0] == 0x13
                ? new SimulatedPeripheral.Reply(NOTIFY, frame(0x14, answer[0]--)) : null);
        BPMachineConfig config = BPMachineConfig.build(PressureUnit.KPA, SoundLevel.LEVEL3, Language.CH, Standard.EUROPE,
                TimeZone.getTimeZone("GMT-05:30"));
        // The sent time is compared with the wall clock read just before the call, within two
        // seconds, with its bytes read as UTC.
        long before = System.currentTimeMillis() / 1000;
        assertEquals(LibCommonResponse.SUCCESS, manager.setConfig(config, device));
        assertTrue(Host.await(() -> events.contains("config 1000")));

        byte[] sent = peripheral.written(WRITE).get(0);
        assertEquals("130E", hex(sent).substring(0, 4));
        ZonedDateTime time = ZonedDateTime.of(2000 + sent[2], sent[3], sent[4], sent[5], sent[6], sent[7], 0, ZoneOffset.UTC);
        assertTrue(Math.abs(time.toEpochSecond() - before) <= 2);
        // unit kPa, sound 3, Chinese, UTC-5:30 = 22 quarters with the negative bit, European standard
        assertEquals("0103009602", hex(sent).substring(16, 26));
        // Rebuilding the whole frame from the sent time bytes also checks the length 0x0E for 11
        // payload bytes and the checksum.
        assertEquals(hex(frame(0x13, sent[2], sent[3], sent[4], sent[5], sent[6], sent[7], 1, 3, 0, 0x96, 2)), hex(sent));
        assertEquals(Standard.EUROPE, device.getNowStandard());
        assertEquals(PressureUnit.KPA, device.getNowUnit().getData());
        assertEquals(Language.CH, device.getNowLanguage().getData());
        assertEquals(SoundLevel.LEVEL3, device.getNowSoundLevel().getData());
        // Charging came from device info and is not part of the config, so it stays set.
        assertTrue(device.isNowCharging().getData());

        // Answered with 0, this config fails with code 12001, and the device keeps kPa instead of
        // taking mmHg.
        manager.setConfig(BPMachineConfig.build(PressureUnit.MMHG, SoundLevel.LEVEL1, Language.EN, Standard.CHINA, null), device);
        assertTrue(Host.await(() -> events.contains("config 12001")));
        assertEquals(PressureUnit.KPA, device.getNowUnit().getData());
    }

    @Test
    public void invalidConfigOrWifiInfoIsRefused() {
        BPMachineDevice device = connected();
        assertEquals(LibCommonResponse.PARAMETER_INVALID, manager.setConfig(null, device));
        // An empty password gets through, as the pairing-failure test sends one, but a
        // seven-character one is refused, and so is a 25-character name.
        BPMachineWifiInfo shortPassword = wifi("Home", "1234567");
        assertEquals(LibCommonResponse.PARAMETER_INVALID, manager.sendWifiInfo(shortPassword, device));
        BPMachineWifiInfo longName = wifi("A-very-long-network-name!", "");
        assertEquals(LibCommonResponse.PARAMETER_INVALID, manager.sendWifiInfo(longName, device));
        BPMachineWifiInfo noServer = wifi("Home", "");
        // Valid in every other field, only the null server URL gets this one refused.
        noServer.setServerUrl(null);
        assertEquals(LibCommonResponse.PARAMETER_INVALID, manager.sendWifiInfo(noServer, device));
        // The only frame written afterwards is scanWifi's 0x55, so none of the refused calls wrote
        // anything or fired an event.
        manager.scanWifi(device);
        assertTrue(Host.await(() -> !peripheral.written(WRITE).isEmpty()));
        assertEquals(List.of(hex(frame(0x55, 1))), hex(peripheral.written(WRITE)));
        assertEquals(List.of("connected", "interact 1000"), events);
    }

    @Test
    public void readStorageDataAsksAfterAPauseAndAcknowledgesEachRecord() {
        BPMachineDevice device = connected();
        // onCommand answers the 0x22 request with record 1 of 2; respond answers a 0x24 whose
        // first payload byte is 1 with record 2, this time in kPa.
        peripheral.onCommand(0x22, NOTIFY, frame(0x23, join(new int[]{0, 2, 0, 1, 1}, dayAgo(), 0x00, 0x78, 0x50, 0x3C, 0x02)));
        peripheral.respond((c, written) -> written[0] == 0x24 && written[2] == 1 ? new SimulatedPeripheral.Reply(NOTIFY,
                frame(0x23, join(new int[]{0, 2, 0, 2, 3}, dayAgo(), 0x00, 0x91, 0x5F, 0x50, 0x03))) : null);
        assertEquals(LibCommonResponse.SUCCESS, manager.readStorageData(device));
        // The request goes out only after a 300 ms pause on the simulated clock.
        Host.advance(299);
        assertTrue(peripheral.written(WRITE).isEmpty());
        Host.advance(1);
        assertTrue(Host.await(() -> peripheral.written(WRITE).size() == 3));
        // The library asks with 0x22 1, acknowledges record 1 with 0x24 1 and the last record with
        // 0x24 0, which draws no answer.
        assertEquals(List.of(hex(frame(0x22, 1)), hex(frame(0x24, 1)), hex(frame(0x24, 0))), hex(peripheral.written(WRITE)));
        assertEquals(2, data.size());
        BPMachineData first = data.get(0);
        assertEquals(BPMachineDataType.STORAGE, first.getDataType());
        assertEquals(2, (int) first.getStorageTotalCount());
        assertEquals(1, (int) first.getCurStorageIndex());
        assertEquals(1, first.getDeviceUserIndex());
        assertEquals(DAY_AGO, first.getMeasureTime());
        // 0x78, 0x50 and 0x3C read as 120, 80 and 60; the second record's 0x91 and 0x5F become
        // 14.5 and 9.5 kPa.
        assertEquals(120.0, first.getSystolicPressure(), 1e-9);
        assertEquals(80.0, first.getDiastolicPressure(), 1e-9);
        assertEquals(60, first.getHeartRate());
        assertEquals(Judgment.AMERICA_LEVEL1, first.getJudgment());
        BPMachineData second = data.get(1);
        assertEquals(2, (int) second.getCurStorageIndex());
        assertEquals(PressureUnit.KPA, second.getUnit());
        assertEquals(14.5, second.getSystolicPressure(), 1e-9);
        assertEquals(9.5, second.getDiastolicPressure(), 1e-9);
        assertEquals(Judgment.AMERICA_LEVEL1, second.getJudgment());
    }

    @Test
    public void scanWifiJoinsTheSsidPacksAndAnswersEachOne() {
        BPMachineDevice device = connected();
        // base64 of "MyHome-5G" is "TXlIb21lLTVH", sent in two packs; byte 1 is the signal
        byte[] first = frame(0x56, 0x21, "TXlIb2");
        byte[] second = frame(0x56, 0x22, "1lLTVH");
        // The signal overwrites the length byte after the checksum was computed, so the checksum
        // still covers the original length.
        first[1] = (byte) -60;
        second[1] = (byte) -60;
        peripheral.onCommand(0x55, NOTIFY, first, second, frame(0x58, 1));
        assertEquals(LibCommonResponse.SUCCESS, manager.scanWifi(device));
        assertTrue(Host.await(() -> peripheral.written(WRITE).size() == 4));
        assertEquals(List.of(hex(frame(0x55, 1)), hex(frame(0x57, 0x21)), hex(frame(0x57, 0x22)), hex(frame(0x59, 1))),
                hex(peripheral.written(WRITE)));
        assertEquals(1, wifis.size());
        assertEquals("MyHome-5G", wifis.get(0).getSsid());
        // Both packs carry -60, and the one joined network reports that signal.
        assertEquals(-60, wifis.get(0).getRssi());
    }

    /**
     * The 22-character server URL goes out in 16-character packs announced by 0x68 with a count of
     * 2: the first pack holds 16 characters, the second the last 6.
     */
    static BPMachineWifiInfo wifi(String ssid, String password) {
        BPMachineWifiInfo info = new BPMachineWifiInfo();
        info.setSsid(ssid);
        info.setPassword(password);
        info.setServerUrl("http://srv.example/api");
        info.setOtaUrl("ota.example");
        info.setEncryption("WPA2");
        return info;
    }

    @Test
    public void sendWifiInfoRunsTheWholePairingExchange() {
        BPMachineDevice device = connected();
        // Each command from 0x60 to 0x72 is answered with the next command number and 1; bytes in
        // this range are positive, so the signed comparison holds.
        peripheral.respond((c, written) -> written[0] >= 0x60 && written[0] <= 0x72
                ? new SimulatedPeripheral.Reply(NOTIFY, frame(written[0] + 1, 1)) : null);
        assertEquals(LibCommonResponse.SUCCESS, manager.sendWifiInfo(wifi("Home", "secret123"), device));
        // Ten writes cover the whole exchange; password, OTA address and encryption are sent as
        // typed.
        assertTrue(Host.await(() -> peripheral.written(WRITE).size() == 10));
        assertEquals(List.of(hex(frame(0x60, 1)), hex(frame(0x62, 1, "SG9tZQ==")),
                hex(frame(0x64, 1)), hex(frame(0x66, 1, "secret123")),
                hex(frame(0x68, 2)), hex(frame(0x6A, 1, "http://srv.examp")), hex(frame(0x6A, 2, "le/api")),
                hex(frame(0x6E, 1)), hex(frame(0x70, 1, "ota.example")), hex(frame(0x72, 1, "WPA2"))),
                hex(peripheral.written(WRITE)));
        // Sending every field only starts pairing; success waits for the monitor's 0x74.
        assertEquals(List.of("connected", "interact 1000", "start pair"), events);

        // A 0x74 with 1 reports pair ok and is acknowledged with 0x75 1 as the eleventh write.
        peripheral.notify(NOTIFY, frame(0x74, 1));
        assertTrue(Host.await(() -> events.contains("pair ok") && peripheral.written(WRITE).size() == 11));
        assertEquals(hex(frame(0x75, 1)), hex(peripheral.written(WRITE).get(10)));
    }

    @Test
    public void pairingFailsWhenTheMonitorRefusesOrCannotConnect() {
        BPMachineDevice device = connected();
        // A 0x61 with 0 refuses the opening 0x60 and ends the exchange with code 5001 after that
        // single write.
        peripheral.onCommand(0x60, NOTIFY, frame(0x61, 0));
        manager.sendWifiInfo(wifi("Home", ""), device);
        assertTrue(Host.await(() -> events.contains("pair fail 5001")));

        // A 0x74 with 0 reports failure 5003, yet is still acknowledged with 0x75 1.
        peripheral.notify(NOTIFY, frame(0x74, 0));
        assertTrue(Host.await(() -> events.contains("pair fail 5003") && peripheral.written(WRITE).size() == 2));
        assertEquals(List.of(hex(frame(0x60, 1)), hex(frame(0x75, 1))), hex(peripheral.written(WRITE)));
    }
}
