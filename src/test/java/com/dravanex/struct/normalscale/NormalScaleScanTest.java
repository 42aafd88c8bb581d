/*
 * Tests that check scale discovery. Simulated peripherals advertise with a chosen service UUID,
 * manufacturer type byte and function byte. Each test checks which advertisements the manager
 * reports through its scan listener and what device type and fields it assigns.
 */
package com.dravanex.struct.normalscale;

import static com.dravanex.struct.normalscale.NormalScaleStandIn.advertisement;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.SimulatedPeripheral.adStructure;

import com.dravanex.struct.LibraryTest;
import com.dravanex.struct.blecenter.base.LibraryDeviceType;
import com.dravanex.struct.blecenter.opera.BleOperator;
import com.dravanex.struct.normalscale.model.NormalScaleDevice;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.Host;
import standin.SimulatedPeripheral;

/**
 * Discovering normal scales through {@link NormalScaleManager}: the advertised service and the
 * manufacturer type byte decide the scale type.
 */
public class NormalScaleScanTest extends LibraryTest {

    /**
     * Every device the manager reports during a test, in arrival order.
     */
    private final List<NormalScaleDevice> found = new ArrayList<>();

    /**
     * The listener is set before startScan, then a simulated peripheral with the given MAC and
     * Bluetooth name is returned for the test to advertise from.
     */
    private SimulatedPeripheral scanning(String mac, String name) {
        NormalScaleManager.getInstance(app).setDeviceScanListener(found::add);
        BleOperator.startScan(app);
        return new SimulatedPeripheral(app, mac, name);
    }

    @Test
    public void everyScaleTypeIsFoundWithItsType() {
        SimulatedPeripheral scale = scanning("C1:00:00:00:00:20", "QN-Scale");
        // One peripheral advertises six times with different service and type pairs, and each
        // advertisement is expected as its own reported device.
        scale.advertise(advertisement(0xFFE0, 0x20, 0x01));
        scale.advertise(advertisement(0xFFF0, 0x30, 0));
        scale.advertise(advertisement(0xFEB3, 0x50, 0));
        scale.advertise(advertisement(0xFFE0, 0x70, 0));
        scale.advertise(advertisement(0xFFE0, 0x71, 0));
        scale.advertise(advertisement(0xF600, 0x00, 0x02));
        assertTrue(Host.await(() -> found.size() == 6));
        List<LibraryDeviceType> types = new ArrayList<>();
        for (NormalScaleDevice device : found) {
            types.add(device.getLibDeviceType());
        }
        // The order follows the advertisements. FFE0/0x20 gives a normal scale, FFF0/0x30 double
        // and FEB3/0x50 eight-electrode. FFE0/0x70 and 0x71 give the two pregnancy types, and
        // F600/0x00 a normal scale.
        assertEquals(List.of(LibraryDeviceType.NORMAL_SCALE, LibraryDeviceType.NORMAL_DOUBLE_SCALE,
                LibraryDeviceType.NORMAL_EIGHT_SCALE, LibraryDeviceType.NORMAL_PREGNANT_SCALE_27009,
                LibraryDeviceType.NORMAL_PREGNANT_SCALE_30003, LibraryDeviceType.NORMAL_SCALE), types);
        NormalScaleDevice first = found.get(0);
        assertEquals("C1:00:00:00:00:20", first.getMac());
        assertEquals("QN-Scale", first.getBluetoothName());
        assertEquals("0102", first.getInternalModel());
        assertEquals(3, first.getStoreDataCount());
        // Function byte 0x01 on the first advertisement goes with the swap-encrypt flag; 0x02 on
        // the F600 one goes with the weight-encrypt flag.
        assertTrue(first.isUseResistanceSwapEncrypt());
        assertTrue(found.get(5).isUseResistanceWeightEncrypt());
    }

    @Test
    public void otherAdvertisementsAreNotScales() {
        SimulatedPeripheral other = scanning("C1:00:00:00:00:21", "QN-Scale");
        // another service, another company, an unknown type byte
        other.advertise(advertisement(0xFFB0, 0x20, 0));
        other.advertise(SimulatedPeripheral.advertisement(adStructure(0x03, 0xE0, 0xFF),
                adStructure(0xFF, 0x4C, 0x00, 0x01, 0x02, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x20, 0)));
        other.advertise(advertisement(0xFFE0, 0x40, 0));
        // the height scale's name
        new SimulatedPeripheral(app, "C1:00:00:00:00:22", "QN-HT").advertise(advertisement(0xFFE0, 0x20, 0));
        // advertisements are handled in order: once a scale after them is found, they were all dropped
        new SimulatedPeripheral(app, "C1:00:00:00:00:23", "QN-Scale").advertise(advertisement(0xFFE0, 0x20, 0));
        assertTrue(Host.await(() -> !found.isEmpty()));
        // Only the last peripheral is reported. The wrong service, the other company id, type byte
        // 0x40 and the QN-HT name each keep an advertisement from producing a device.
        assertEquals(1, found.size());
        assertEquals("C1:00:00:00:00:23", found.get(0).getMac());
    }
}
