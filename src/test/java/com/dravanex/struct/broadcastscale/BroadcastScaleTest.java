/*
 * Robolectric tests that drive the broadcast-scale part of the library using only advertisements.
 * SimulatedPeripheral sends hand-built frames, and the running scan hands them to the
 * BroadcastScaleManager singleton. The listeners registered before each test append every callback
 * to a list, and the tests assert on those lists. Each test follows the same order: discover the
 * device, connect it, then send more frames to produce data. The PhoneAdvertiser shadow keeps the
 * frame the library last advertises, so tests can check the phone's answers to the double scales.
 */
package com.dravanex.struct.broadcastscale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.SimulatedPeripheral.adStructure;
import static standin.SimulatedPeripheral.advertisement;

import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;

import com.dravanex.struct.LibraryTest;
import com.dravanex.struct.blecenter.base.LibraryDeviceType;
import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibBleResponse;
import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.opera.BleOperator;
import com.dravanex.struct.blecenter.utils.MacUtils;
import com.dravanex.struct.broadcastscale.abstraction.listener.BroadcastScaleDataListener;
import com.dravanex.struct.broadcastscale.abstraction.listener.BroadcastScaleEventListener;
import com.dravanex.struct.broadcastscale.abstraction.listener.BroadcastScaleStatusListener;
import com.dravanex.struct.broadcastscale.constant.BroadcastScaleDataType;
import com.dravanex.struct.broadcastscale.model.BroadcastDevice;
import com.dravanex.struct.broadcastscale.model.BroadcastKitchenScaleData;
import com.dravanex.struct.broadcastscale.model.BroadcastKitchenScaleDevice;
import com.dravanex.struct.broadcastscale.model.BroadcastScaleData;
import com.dravanex.struct.broadcastscale.model.BroadcastScaleDevice;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Host;
import standin.SimulatedPeripheral;

/**
 * Broadcast scales and broadcast kitchen scales: no GATT, every value comes from advertisements,
 * and the double scales are answered by the phone's own advertisement.
 */
@Config(shadows = BroadcastScaleTest.PhoneAdvertiser.class)
public class BroadcastScaleTest extends LibraryTest {

    /**
     * The phone's advertiser, keeping what the library advertises last (Robolectric's own shadow
     * keeps it only for the three-argument startAdvertising).
     */
    @Implements(BluetoothLeAdvertiser.class)
    public static class PhoneAdvertiser extends ShadowBluetoothLeAdvertiser {
        /**
         * Written on whatever thread the library advertises from and read by the test thread,
         * hence volatile; null means nothing has been advertised since the reset in listen().
         */
        volatile AdvertiseData last;

        /**
         * Replaces the four-argument overload: it stores only the main data, ignores the settings
         * and the scan response, and never invokes the callback.
         */
        @Implementation
        protected void startAdvertising(AdvertiseSettings settings, AdvertiseData data, AdvertiseData scanResponse,
                                        AdvertiseCallback callback) {
            // Each call overwrites the field, so tests only ever see the most recent frame.
            last = data;
        }
    }

    /**
     * The scale address used by the connect tests; its reversed hex form is what the phone's
     * answer frames start with.
     */
    static final String MAC = "C6:05:04:03:02:01";
    /**
     * {@link #MAC} reversed, as the phone's answer carries it.
     */
    static final String MAC_REVERSED = "0102030405C6";
    /**
     * The unit code sits in bits 1-2 of the status byte, above the steady bit b0, so UNIT_KG is 2
     * and UNIT_LB is 4, and UNIT_LB | 1 = 5 marks a steady pound reading.
     */
    static final int UNIT_KG = 1 << 1;
    static final int UNIT_LB = 2 << 1;
    /**
     * Masked to its low three octets by qs1 and doubleKitchen, this becomes FF FF FF, which
     * discovery reports as app MAC "FFFFFF".
     */
    static final int UNBOUND = -1;

    /**
     * QN-S3 scale: flags, name, manufacturer data (company FFFF) at r[14..30]: status r[20]
     * (b0 steady, b1-2 unit, b7 double), weight r[21..22] and resistance r[23..24] low first,
     * BLE version 3, scale version 4, model 0x1234 at r[27..28], end flag r[29..30].
     */
    static byte[] qnS3(int status, int weight, int resistance, int flag) {
        // The flags structure fills r[0..2] and the name structure r[3..9], so the manufacturer
        // type lands at r[11] and the company at r[12..13]; weight 1234 (0x04D2) is written D2 04.
        return advertisement(adStructure(0x01, 0x06), adStructure(0x09, 'Q', 'N', '-', 'S', '3'),
                adStructure(0xFF, 0xFF, 0xFF, 0, 0, 0, 0, 0, 0, status, weight & 0xFF, weight >> 8,
                        resistance & 0xFF, resistance >> 8, 3, 4, 0x34, 0x12, flag & 0xFF, flag >> 8));
    }

    /**
     * QS1 scale: manufacturer data from r[5]: mark AACC at r[7..8], store time r[15..18] low first,
     * bound phone r[19..21] (low octet first; {@link #UNBOUND} = FFFFFF), status r[22], store counts
     * r[23], weight r[24..25] low first, version 5, model 0x5678 at r[27..28], end flag r[29..30].
     */
    static byte[] qs1(int boundPhone, int status, int store, int weight, long time, int flag) {
        // The store time is split into four bytes low first, so 1_700_000_000L round-trips
        // unchanged through getMeasureTime; the store-count byte is copied as given.
        return advertisement(adStructure(0x01, 0x06), adStructure(0xFF, 0xFF, 0xFF, 0xAA, 0xCC, 0, 0, 0, 0, 0, 0,
                (int) time & 0xFF, (int) (time >> 8) & 0xFF, (int) (time >> 16) & 0xFF, (int) (time >> 24) & 0xFF,
                boundPhone & 0xFF, (boundPhone >> 8) & 0xFF, (boundPhone >> 16) & 0xFF,
                status, store, weight & 0xFF, weight >> 8, 5, 0x78, 0x56, flag & 0xFF, flag >> 8));
    }

    /**
     * OKOK scale: AA75 at r[2..3], end flag r[4], weight r[5..6] high first, resistance/10 r[7],
     * model 0x0A0B at r[8..9], status r[10] (b0 steady, b3 weight-only scale).
     */
    static byte[] okok(int flag, int weight, int resistance10, int status) {
        // Returns a single structure with no flags structure in front, so r[0] is its length, r[1]
        // the type 0xFF, and the AA75 mark starts at r[2]; a weight of 0x1A2B is sent as 1A 2B and
        // read as 66.99.
        return adStructure(0xFF, 0xAA, 0x75, flag, weight >> 8, weight & 0xFF, resistance10, 0x0A, 0x0B, status,
                0, 0, 0, 0, 0, 0);
    }

    /**
     * One-way kitchen scale: 7A5F at r[2..3], weight r[5..6] high first, version 9, model 0x0C0D,
     * status r[10] (b1-3 unit, b4 peel, b5 negative, b6 overload, b7 steady).
     */
    static byte[] kitchen(int weight, int status) {
        // Same single-structure layout as okok, so the offsets count from the structure's own
        // length byte.
        return adStructure(0xFF, 0x7A, 0x5F, 0, weight >> 8, weight & 0xFF, 9, 0x0C, 0x0D, status, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Two-way kitchen scale: 7A60 at r[7..8], bound phone r[16..18], weight r[19..20] high first,
     * version 6, model 0x0E0F at r[22..23], status r[24] (bits as the one-way scale).
     */
    static byte[] doubleKitchen(int boundPhone, int weight, int status) {
        // After the three flags bytes, the length, the type and the company A8 01 fill r[3..6];
        // the seven zeros after 7A60 put the bound phone at r[16..18], and the whole frame is 27
        // bytes.
        return advertisement(adStructure(0x01, 0x06), adStructure(0xFF, 0xA8, 0x01, 0x7A, 0x60, 0, 0, 0, 0, 0, 0, 0,
                boundPhone & 0xFF, (boundPhone >> 8) & 0xFF, (boundPhone >> 16) & 0xFF,
                weight >> 8, weight & 0xFF, 6, 0x0E, 0x0F, status, 0, 0));
    }

    /**
     * This phone's MAC octets 3, 4, 5 as the one-to-one scales carry them (octet 3 first).
     */
    static int thisPhone() {
        // Packs octets 3, 4 and 5 low first, so a phone ending in 11:22:33 gives 0x332211, which
        // qs1 and doubleKitchen write back out as 11 22 33.
        String[] octets = MacUtils.getMacFromHardware().split(":");
        return Integer.parseInt(octets[3], 16) | Integer.parseInt(octets[4], 16) << 8 | Integer.parseInt(octets[5], 16) << 16;
    }

    /**
     * Same three octets in reverse order as text, matching how the phone's answer frames carry the
     * phone address, as MAC_REVERSED does for the scale.
     */
    static String thisPhoneHex() {
        String[] octets = MacUtils.getMacFromHardware().split(":");
        return octets[5] + octets[4] + octets[3];
    }

    /**
     * Devices in the order the scan listener reports them; discover() relies on this order to pick
     * out the newest one.
     */
    private final List<BroadcastDevice> found = new ArrayList<>();
    /**
     * Status callbacks as plain strings so a whole sequence can be compared with one List.of.
     */
    private final List<String> states = new ArrayList<>();
    private final List<BroadcastScaleData> realTime = new ArrayList<>();
    private final List<BroadcastScaleData> measureEnd = new ArrayList<>();
    /**
     * One entry per onGetStorageData call, each holding the whole batch handed over at once.
     */
    private final List<List<BroadcastScaleData>> stored = new ArrayList<>();
    private final List<BroadcastKitchenScaleData> kitchenData = new ArrayList<>();
    private final List<LibResponse> unitResults = new ArrayList<>();
    private final List<WeightUnit> deviceUnits = new ArrayList<>();
    /**
     * A singleton, so every test re-registers all its listeners in listen() to point at the fresh
     * lists of its own instance.
     */
    private BroadcastScaleManager manager;
    private PhoneAdvertiser advertiser;

    @Before
    public void listen() {
        // The cast works only because the class-level Config installs PhoneAdvertiser in place of
        // Robolectric's advertiser shadow.
        advertiser = Shadow.extract(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()
                .getBluetoothLeAdvertiser());
        // Cleared so that a null from phoneAdvertisement() means this test's scale made the
        // library advertise nothing.
        advertiser.last = null;
        manager = BroadcastScaleManager.getInstance(app);
        manager.setBroadcastScaleScanListener(found::add);
        manager.setBroadcastScaleStatusListener(new BroadcastScaleStatusListener() {
            @Override
            public void onConnected(BroadcastDevice device) {
                states.add("connected");
            }

            @Override
            public void onDisconnected(BroadcastDevice device) {
                states.add("disconnected");
            }

            @Override
            public void onConnectFail(BroadcastDevice device) {
                states.add("fail");
            }

            @Override
            public void onDeviceAllowInteract(LibResponse response, BroadcastDevice device) {
                // The response code is kept, so connect() can require interaction to have been
                // granted with SUCCESS.
                states.add("interact " + response.getCode());
            }
        });
        manager.setBroadcastScaleDataListener(new BroadcastScaleDataListener() {
            @Override
            public void onGetRealTimeData(BroadcastScaleData data, BroadcastScaleDevice device) {
                realTime.add(data);
            }

            @Override
            public void onGetMeasureEndData(BroadcastScaleData data, BroadcastScaleDevice device) {
                measureEnd.add(data);
            }

            @Override
            public void onGetStorageData(List<BroadcastScaleData> dataList, BroadcastScaleDevice device) {
                stored.add(dataList);
            }
        });
        manager.setBroadcastScaleEventListener(new BroadcastScaleEventListener() {
            @Override
            public void onSetUnitResult(LibResponse response, BroadcastDevice device) {
                unitResults.add(response);
            }

            @Override
            public void onGetDeviceUnit(WeightUnit weightUnit) {
                deviceUnits.add(weightUnit);
            }
        });
        manager.setBroadcastKitchenScaleDataListener((data, device) -> kitchenData.add(data));
        // Scanning starts only after every listener is in place.
        BleOperator.startScan(app);
    }

    /**
     * The device the scan reports for this advertisement.
     */
    private BroadcastDevice discover(SimulatedPeripheral peripheral, byte[] advertisement) {
        // Taking the size before advertising lets the new device be read from index before, even
        // when earlier tests' devices sit in the list.
        int before = found.size();
        peripheral.advertise(advertisement);
        assertTrue(Host.await(() -> found.size() > before));
        return found.get(before);
    }

    /**
     * Connects the device and lets one more advertisement arrive, after which it allows interaction.
     */
    private void connect(BroadcastDevice device, SimulatedPeripheral peripheral, byte[] advertisement) {
        // The connect call answers synchronously; the connected and interact callbacks arrive only
        // after the next advertisement from the scale.
        assertEquals(LibCommonResponse.SUCCESS, manager.connect(device, null));
        peripheral.advertise(advertisement);
        // Requires exactly two states, so states must be empty when this is called; later checks
        // for a third state count from here.
        assertTrue(Host.await(() -> states.size() == 2));
        assertEquals(List.of("connected", "interact " + LibCommonResponse.SUCCESS.getCode()), states);
        assertTrue(device.isAllowInteract());
    }

    /**
     * The 32 hex digits of the service UUID the phone advertises last.
     */
    private String phoneAdvertisement() {
        AdvertiseData data = advertiser.last;
        // Takes the first service UUID and strips its dashes, giving 32 uppercase hex digits; for
        // example "FEFE" + 12 MAC digits + 4 model digits + a 2-digit type + 10 zeros makes 32.
        return null == data ? null : data.getServiceUuids().get(0).getUuid().toString().replace("-", "").toUpperCase();
    }

    @Test
    public void everyBroadcastScaleKindIsDiscovered() {
        // HashMap order is not fixed, so results are looked up by MAC below rather than by
        // position.
        Map<String, byte[]> ads = new HashMap<>();
        ads.put("C6:00:00:00:00:01 QN-S3", qnS3(0, 0, 0, 0));
        ads.put("C6:00:00:00:00:02 QN-S3", qnS3(0x80, 0, 0, 0));
        ads.put("C6:00:00:00:00:03 QS1", qs1(UNBOUND, 0x10, 0, 0, 0, 0));
        ads.put("C6:00:00:00:00:04 OKOK", okok(0, 0, 0, 0x08));
        ads.put("C6:00:00:00:00:05 KitchenScale", kitchen(0, 0));
        ads.put("C6:00:00:00:00:06 KitchenScale", doubleKitchen(UNBOUND, 0, 0));
        for (Map.Entry<String, byte[]> ad : ads.entrySet()) {
            // Each key holds the address and the advertised name, separated by one space.
            String[] macAndName = ad.getKey().split(" ");
            new SimulatedPeripheral(app, macAndName[0], macAndName[1]).advertise(ad.getValue());
        }
        // Six advertisers, six reports: every kind, single or double, is reported once.
        assertTrue(Host.await(() -> found.size() == 6));
        Map<String, BroadcastDevice> byMac = new HashMap<>();
        for (BroadcastDevice device : found) {
            byMac.put(device.getMac(), device);
            assertTrue(device.checkValid());
        }
        // Status 0 leaves b7 clear, so this QN-S3 is a single scale; the next one sets 0x80 and
        // becomes double.
        BroadcastScaleDevice single = (BroadcastScaleDevice) byMac.get("C6:00:00:00:00:01");
        assertEquals(LibraryDeviceType.BROADCAST_SINGLE, single.getLibDeviceType());
        // The model bytes 0x34, 0x12 are sent low first and read back as "1234".
        assertEquals("1234", single.getInternalModel());
        assertEquals(3, single.getBleVer());
        assertEquals(4, single.getScaleVer());
        assertEquals(LibraryDeviceType.BROADCAST_DOUBLE, byMac.get("C6:00:00:00:00:02").getLibDeviceType());
        BroadcastScaleDevice qs1 = (BroadcastScaleDevice) byMac.get("C6:00:00:00:00:03");
        // QS1 is told apart by its AACC mark rather than by a status bit; its status 0x10 is what
        // the stones/pounds and weight-scale flags are checked against.
        assertEquals(LibraryDeviceType.BROADCAST_DOUBLE_QS1, qs1.getLibDeviceType());
        assertEquals("5678", qs1.getInternalModel());
        assertTrue(qs1.isSupportStLb());
        assertTrue(qs1.isWeightScale());
        assertEquals(5, qs1.getScaleVer());
        BroadcastScaleDevice okok = (BroadcastScaleDevice) byMac.get("C6:00:00:00:00:04");
        // Status 0x08 sets b3, so the OKOK device reports itself as a weight-only scale.
        assertEquals(LibraryDeviceType.BROADCAST_OKOK, okok.getLibDeviceType());
        assertEquals("0A0B", okok.getInternalModel());
        assertTrue(okok.isWeightScale());
        BroadcastKitchenScaleDevice kitchen = (BroadcastKitchenScaleDevice) byMac.get("C6:00:00:00:00:05");
        assertEquals(LibraryDeviceType.BROADCAST_SINGLE_KITCHEN, kitchen.getLibDeviceType());
        assertEquals("0C0D", kitchen.getInternalModel());
        assertEquals(9, kitchen.getScaleVer());
        BroadcastKitchenScaleDevice doubleKitchen = (BroadcastKitchenScaleDevice) byMac.get("C6:00:00:00:00:06");
        assertEquals(LibraryDeviceType.BROADCAST_DOUBLE_KITCHEN, doubleKitchen.getLibDeviceType());
        assertEquals("0E0F", doubleKitchen.getInternalModel());
        assertEquals(6, doubleKitchen.getScaleVer());
        // The UNBOUND value advertised as bound phone comes back as text.
        assertEquals("FFFFFF", doubleKitchen.getAppMac());
    }

    @Test
    public void boundOrForeignAdvertisementsAreNotReported() {
        // Both two-way scales claim a fixed bound phone rather than thisPhone(), and neither
        // appears in the results.
        new SimulatedPeripheral(app, "C6:00:00:00:00:11", "QS1").advertise(qs1(0x332211, 0, 0, 0, 0, 0));
        new SimulatedPeripheral(app, "C6:00:00:00:00:12", "KitchenScale").advertise(doubleKitchen(0x332211, 0, 0));
        byte[] otherCompany = qnS3(0, 0, 0, 0);
        // Byte 12 is the company's low byte, so the company is no longer FFFF.
        otherCompany[12] = 0x34;
        new SimulatedPeripheral(app, "C6:00:00:00:00:13", "QN-S3").advertise(otherCompany);
        // Same frame as a valid QN-S3 but under another name, which alone keeps it out of the
        // results.
        new SimulatedPeripheral(app, "C6:00:00:00:00:14", "QN-S4").advertise(qnS3(0, 0, 0, 0));
        SimulatedPeripheral last = new SimulatedPeripheral(app, "C6:00:00:00:00:15", "OKOK");
        // Advertised last; once its report arrives, the test treats the four earlier frames as
        // having been dropped.
        last.advertise(okok(0, 0, 0, 0));
        assertTrue(Host.await(() -> !found.isEmpty()));
        assertEquals(1, found.size());
        assertEquals("C6:00:00:00:00:15", found.get(0).getMac());
    }

    @Test
    public void singleScaleRealTimeAndMeasureEndWeight() {
        SimulatedPeripheral scale = new SimulatedPeripheral(app, MAC, "QN-S3");
        // The device must first be found through the scan before connect() can be used on it.
        BroadcastDevice device = discover(scale, qnS3(UNIT_KG, 0, 0, 0));
        // The connecting frame is unsteady, with weight 1234, so it also yields the first
        // real-time value, 12.34.
        connect(device, scale, qnS3(UNIT_KG, 1234, 0, 0));
        // Status 5 is steady, in pounds; weight 6234 becomes 62.34 and resistance 0x01F4 becomes
        // 500.
        scale.advertise(qnS3(UNIT_LB | 1, 6234, 0x01F4, 7));
        // The same steady frame a second time: measureEnd stays at one entry.
        scale.advertise(qnS3(UNIT_LB | 1, 6234, 0x01F4, 7));
        // Back to unsteady with weight 100, giving the second real-time value of 1.0.
        scale.advertise(qnS3(UNIT_LB, 100, 0, 7));
        assertTrue(Host.await(() -> realTime.size() == 2));
        assertEquals(12.34, realTime.get(0).getWeight(), 1e-9);
        assertEquals(BroadcastScaleDataType.REAL_TIME_WEIGHT, realTime.get(0).getDataType());
        assertEquals(1.0, realTime.get(1).getWeight(), 1e-9);
        assertEquals(1, measureEnd.size());
        assertEquals(62.34, measureEnd.get(0).getWeight(), 1e-9);
        assertEquals(BroadcastScaleDataType.MEASURE_END, measureEnd.get(0).getDataType());
        // Both resistance values equal the raw 500 sent in the frame.
        assertEquals(500, measureEnd.get(0).getResistance50(), 1e-9);
        assertEquals(500, measureEnd.get(0).getResistance500(), 1e-9);
        assertEquals(WeightUnit.UNIT_LB, deviceUnits.get(deviceUnits.size() - 1));
        assertEquals(2, states.size());
        // A single scale gets no answer from the phone.
        assertNull(phoneAdvertisement());
    }

    @Test
    public void okokScaleWeightAndResistance() {
        SimulatedPeripheral scale = new SimulatedPeripheral(app, MAC, "OKOK");
        // OKOK frames carry the weight high byte first, unlike QN-S3.
        BroadcastDevice device = discover(scale, okok(0, 0, 0, 0));
        connect(device, scale, okok(0, 0x0BB8, 0, 0));
        // Status 1 | 4 is steady; the test expects a measure end in pounds with resistance 48 × 10
        // = 480.
        scale.advertise(okok(3, 0x1A2B, 48, 1 | 4));
        assertTrue(Host.await(() -> measureEnd.size() == 1));
        // From the connecting frame: 0x0BB8 = 3000, divided by 100 gives 30.0.
        assertEquals(30.0, realTime.get(0).getWeight(), 1e-9);
        assertEquals(66.99, measureEnd.get(0).getWeight(), 1e-9);
        assertEquals(480, measureEnd.get(0).getResistance50(), 1e-9);
        assertEquals(WeightUnit.UNIT_LB, deviceUnits.get(deviceUnits.size() - 1));
    }

    @Test
    public void qs1StoredDataThenMeasureEnd() {
        SimulatedPeripheral scale = new SimulatedPeripheral(app, MAC, "QS1");
        BroadcastDevice device = discover(scale, qs1(UNBOUND, 0, 0, 0, 0, 0));
        // Binding to this phone's own octets is what lets interaction be granted here.
        connect(device, scale, qs1(thisPhone(), 0, 0, 0, 0, 0));
        // Status 0x40 marks these as stored records; the identical second frame adds no third
        // record.
        scale.advertise(qs1(thisPhone(), 0x40 | UNIT_KG, 0x21, 5500, 1_700_000_000L, 0));
        scale.advertise(qs1(thisPhone(), 0x40 | UNIT_KG, 0x21, 5500, 1_700_000_000L, 0));
        // A second stored record one day (86_400 s) later, with 5610 read as 56.1.
        scale.advertise(qs1(thisPhone(), 0x40 | UNIT_KG, 0x12, 5610, 1_700_086_400L, 0));
        assertTrue(Host.await(() -> stored.size() == 1));
        List<BroadcastScaleData> list = stored.get(0);
        // Three frames but two records: the repeated first frame is counted once.
        assertEquals(2, list.size());
        assertEquals(55.0, list.get(0).getWeight(), 1e-9);
        assertEquals(1_700_000_000L, list.get(0).getMeasureTime());
        assertEquals(BroadcastScaleDataType.STORAGE, list.get(0).getDataType());
        assertEquals(56.1, list.get(1).getWeight(), 1e-9);
        assertEquals(1_700_086_400L, list.get(1).getMeasureTime());
        // the store acknowledgement: scale MAC reversed, model, (current << 4) | unit, this phone
        assertEquals(MAC_REVERSED + "5678" + "21" + thisPhoneHex(), phoneAdvertisement().substring(0, 24));

        // A steady live frame (status 1 | UNIT_KG, weight 7001) ends the measurement at 70.01 and
        // changes the answer's type byte to F1.
        scale.advertise(qs1(thisPhone(), 1 | UNIT_KG, 0, 7001, 0, 9));
        assertTrue(Host.await(() -> measureEnd.size() == 1));
        assertEquals(70.01, measureEnd.get(0).getWeight(), 1e-9);
        assertEquals(MAC_REVERSED + "5678" + "F1" + thisPhoneHex(), phoneAdvertisement().substring(0, 24));
        // Stored frames never reach the real-time listener; the single entry comes from the
        // connecting frame.
        assertEquals(1, realTime.size());

        // a later batch, after live data, is handed over as well
        scale.advertise(qs1(thisPhone(), 0x40 | UNIT_KG, 0x11, 5800, 1_700_172_800L, 0));
        // Another stored frame after the measure end opens a new batch instead of adding to the
        // first one.
        assertTrue(Host.await(() -> stored.size() == 2));
        assertEquals(1, stored.get(1).size());
        assertEquals(58.0, stored.get(1).get(0).getWeight(), 1e-9);
    }

    @Test
    public void truncatedAdvertisementsGiveNoData() {
        BroadcastScaleDevice qs1 = (BroadcastScaleDevice) discover(new SimulatedPeripheral(app, MAC, "QS1"), qs1(UNBOUND, 0, 0, 0, 0, 0));
        BroadcastKitchenScaleDevice kitchen = (BroadcastKitchenScaleDevice) discover(
                new SimulatedPeripheral(app, "C6:00:00:00:00:06", "KitchenScale"), doubleKitchen(UNBOUND, 0, 0));
        BroadcastScaleDecoder decoder = new BroadcastScaleDecoder();
        // Cut to 22 bytes, the frame loses everything from the status byte r[22] on, and the
        // decoder, called directly without the scan, returns null.
        assertNull(decoder.decodeMeasureData(app, new Operation(), false, Arrays.copyOf(qs1(UNBOUND, UNIT_LB, 0, 0, 0, 0), 22), qs1));
        // Cut to 20 bytes, the two-way kitchen frame loses the weight's low byte and the status,
        // and again the decoder returns null.
        assertNull(decoder.decodeKSMeasureData(app, new Operation(), false, Arrays.copyOf(doubleKitchen(UNBOUND, 0, 0), 20), kitchen));
    }

    @Test
    public void deviceIsDisconnectedWhenAdvertisementsStopOrTheScanStops() {
        SimulatedPeripheral scale = new SimulatedPeripheral(app, MAC, "QN-S3");
        BroadcastDevice device = discover(scale, qnS3(0, 0, 0, 0));
        connect(device, scale, qnS3(0, 0, 0, 0));
        // One millisecond short of five seconds without a frame: still connected, and still only
        // two states.
        Host.advance(4999);
        assertEquals(2, states.size());
        // At five seconds the device is reported disconnected and no longer allows interaction.
        Host.advance(1);
        assertTrue(Host.await(() -> states.size() == 3));
        assertEquals("disconnected", states.get(2));
        assertFalse(device.isAllowInteract());
        // After the silence timeout, setting a unit is refused as not connected.
        assertEquals(LibBleResponse.DEVICE_NOT_CONNECT, manager.setScaleUnit(WeightUnit.UNIT_LB, device));

        // Cleared because connect() requires the state list to hold exactly its own two entries.
        states.clear();
        connect(device, scale, qnS3(0, 0, 0, 0));
        // Stopping the scan disconnects a connected device right away, without the timeout.
        BleOperator.stopScan(app);
        assertTrue(Host.await(() -> states.size() == 3));
        assertEquals("disconnected", states.get(2));
    }

    @Test
    public void qs1BoundToAnotherPhoneIsDisconnected() {
        SimulatedPeripheral scale = new SimulatedPeripheral(app, MAC, "QS1");
        BroadcastDevice device = discover(scale, qs1(UNBOUND, 0, 0, 0, 0, 0));
        connect(device, scale, qs1(UNBOUND, 0, 0, 0, 0, 0));
        // XOR with 0x010000 flips one bit of octet 5, so the scale now claims a different phone
        // and is dropped.
        scale.advertise(qs1(thisPhone() ^ 0x010000, 0, 0, 0, 0, 0));
        assertTrue(Host.await(() -> states.size() == 3));
        assertEquals("disconnected", states.get(2));
        // Only the connecting frame produced data; the foreign-bound frame gives none.
        assertEquals(1, realTime.size());
        // the phone's stop frame: zero MAC, model 0000, type 01
        assertEquals("FEFE" + "000000000000" + "0000" + "01" + "0000000000", phoneAdvertisement());
    }

    @Test
    public void kitchenScaleWeight() {
        SimulatedPeripheral scale = new SimulatedPeripheral(app, MAC, "KitchenScale");
        BroadcastDevice device = discover(scale, kitchen(0, 0));
        // Status 0x80 steady, 0x10 peel, unit code 2 read as ml; weight 0x01F4 is read as 500 with
        // no scaling.
        connect(device, scale, kitchen(0x01F4, 0x80 | 0x10 | (2 << 1)));
        // Status 0x20 negative, 0x40 overload, unit code 4 read as lb:oz, steady bit clear; weight
        // 0x0123 is 291.
        scale.advertise(kitchen(0x0123, 0x20 | 0x40 | (4 << 1)));
        assertTrue(Host.await(() -> kitchenData.size() == 2));
        BroadcastKitchenScaleData first = kitchenData.get(0);
        assertEquals(500, first.getWeight(), 1e-9);
        assertEquals(WeightUnit.UNIT_ML, first.getUnit());
        assertTrue(first.isSteady());
        assertTrue(first.isPeel());
        assertFalse(first.isNegative());
        assertFalse(first.isOverload());
        BroadcastKitchenScaleData second = kitchenData.get(1);
        assertEquals(291, second.getWeight(), 1e-9);
        assertEquals(WeightUnit.UNIT_LB_OZ, second.getUnit());
        assertTrue(second.isNegative());
        assertTrue(second.isOverload());
        assertFalse(second.isSteady());
        // The ratio stays 1, which is why both weights equal the raw numbers sent.
        assertEquals(1, ((BroadcastKitchenScaleDevice) device).getCurUnitRatio());
        // Kitchen readings go only to the kitchen listener, never to the body-scale listener.
        assertTrue(realTime.isEmpty());
    }

    @Test
    public void setScaleUnitOnDoubleScaleIsAdvertisedUntilTheScaleShowsIt() {
        SimulatedPeripheral scale = new SimulatedPeripheral(app, MAC, "QN-S3");
        BroadcastDevice device = discover(scale, qnS3(0x80 | UNIT_KG, 0, 0, 0));
        connect(device, scale, qnS3(0x80 | UNIT_KG, 0, 0, 0));
        // A double scale already gets an answer from the phone at connection, carrying type 01.
        assertTrue(Host.await(() -> realTime.size() == 1));
        assertEquals("FEFE" + MAC_REVERSED + "1234" + "01" + "0000000000", phoneAdvertisement());

        assertEquals(LibCommonResponse.SUCCESS, manager.setScaleUnit(WeightUnit.UNIT_ST, device));
        // The scale still shows kg, so the phone keeps advertising the request (type 02) and no
        // result is reported.
        scale.advertise(qnS3(0x80 | UNIT_KG, 100, 0, 0));
        assertTrue(Host.await(() -> realTime.size() == 2));
        assertEquals("FEFE" + MAC_REVERSED + "1234" + "02" + "0000000000", phoneAdvertisement());
        assertTrue(unitResults.isEmpty());
        // Once frames show another unit (lb), the unit result is reported once as SUCCESS.
        scale.advertise(qnS3(0x80 | UNIT_LB, 100, 0, 0));
        scale.advertise(qnS3(0x80 | UNIT_LB, 100, 0, 0));
        assertTrue(Host.await(() -> realTime.size() == 4));
        assertEquals(List.of(LibCommonResponse.SUCCESS), unitResults);
    }

    @Test
    public void setScaleUnitOnDoubleKitchenScale() {
        SimulatedPeripheral scale = new SimulatedPeripheral(app, MAC, "KitchenScale");
        BroadcastDevice device = discover(scale, doubleKitchen(UNBOUND, 0, 0));
        // Weight 0x0200 is 512 and unit code 1 is g; the phone answers even though the scale is
        // still unbound.
        connect(device, scale, doubleKitchen(UNBOUND, 0x0200, 0x80 | (1 << 1)));
        assertTrue(Host.await(() -> kitchenData.size() == 1));
        assertEquals(512, kitchenData.get(0).getWeight(), 1e-9);
        assertEquals(WeightUnit.UNIT_G, kitchenData.get(0).getUnit());
        // The kitchen answer lays out the reversed scale MAC, "02", the model, a unit byte of 01,
        // this phone reversed, and zero padding.
        assertEquals(MAC_REVERSED + "02" + "0E0F" + "01" + thisPhoneHex() + "000000", phoneAdvertisement());

        assertEquals(LibCommonResponse.SUCCESS, manager.setScaleUnit(WeightUnit.UNIT_FL_OZ, device));
        // After the request, the frame is bound to this phone and still shows g, and the answer's
        // unit byte becomes 08.
        scale.advertise(doubleKitchen(thisPhone(), 0x0200, 1 << 1));
        assertTrue(Host.await(() -> kitchenData.size() == 2));
        assertEquals(MAC_REVERSED + "02" + "0E0F" + "08" + thisPhoneHex() + "000000", phoneAdvertisement());
        // Unit code 3 in the status makes the scale show a new unit, which completes the request.
        scale.advertise(doubleKitchen(thisPhone(), 0x0011, 3 << 1));
        assertTrue(Host.await(() -> unitResults.size() == 1));
        assertEquals(LibCommonResponse.SUCCESS, unitResults.get(0));
    }

    @Test
    public void setScaleUnitRefusals() {
        SimulatedPeripheral scale = new SimulatedPeripheral(app, MAC, "QN-S3");
        BroadcastDevice single = discover(scale, qnS3(0, 0, 0, 0));
        // Discovered but never connected, so the device is refused.
        assertEquals(LibBleResponse.DEVICE_NOT_CONNECT, manager.setScaleUnit(WeightUnit.UNIT_LB, single));
        // A null device is refused as an invalid parameter.
        assertEquals(LibCommonResponse.PARAMETER_INVALID, manager.setScaleUnit(WeightUnit.UNIT_LB, null));
        // Connected, but no frame has arrived yet, so interaction is not yet allowed.
        manager.connect(single, null);
        assertEquals(LibBleResponse.DEVICE_NOT_ALLOW_INTERACT, manager.setScaleUnit(WeightUnit.UNIT_LB, single));
        // One frame grants interaction, which the await below waits for.
        scale.advertise(qnS3(0, 0, 0, 0));
        assertTrue(Host.await(single::isAllowInteract));
        assertEquals(LibCommonResponse.PARAMETER_INVALID, manager.setScaleUnit(null, single));
        // With every check passed, a single (not double) scale still cannot take a unit change.
        assertEquals(LibBleResponse.ILLEGAL_DEVICE, manager.setScaleUnit(WeightUnit.UNIT_LB, single));
    }
}
