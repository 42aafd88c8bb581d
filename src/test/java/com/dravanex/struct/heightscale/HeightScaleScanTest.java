/*
 * Scans advertisements from simulated height scales and checks which ones the manager reports and
 * which CP30 type it gives each. scan() adds every reported device to found, and typeOf looks one
 * up by MAC. Each test therefore gives its scales distinct addresses and waits until found holds
 * the expected count.
 */
package com.dravanex.struct.heightscale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.SimulatedPeripheral.adStructure;
import static standin.SimulatedPeripheral.advertisement;

import com.dravanex.struct.blecenter.base.LibraryDeviceType;
import com.dravanex.struct.blecenter.opera.BleOperator;
import com.dravanex.struct.heightscale.model.HeightScaleDevice;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.Host;

public class HeightScaleScanTest extends HeightScaleTestBase {

    private final List<HeightScaleDevice> found = new ArrayList<>();

    private void scan() {
        manager.setDeviceScanListener(found::add);
        BleOperator.startScan(app);
    }

    /**
     * Returns null when no reported device has the MAC, so an unreported scale fails the
     * assertEquals instead of throwing.
     */
    private LibraryDeviceType typeOf(String mac) {
        for (HeightScaleDevice device : found) {
            if (device.getMac().equals(mac)) {
                return device.getLibDeviceType();
            }
        }
        return null;
    }

    @Test
    public void cp30aCp30bAndCp30cAppear() {
        scan();
        // The name QN-HS2 gives a CP30A; for QN-HS, the 0x50 at value 11 of shortAd picks a CP30B
        // and 0 picks a CP30C.
        scale(app, "C2:00:00:00:00:0A", "QN-HS2").advertise(shortAd(false));
        scale(app, "C2:00:00:00:00:0B", "QN-HS").advertise(shortAd(true));
        scale(app, "C2:00:00:00:00:0C", "QN-HS").advertise(shortAd(false));
        assertTrue(Host.await(() -> found.size() == 3));

        assertEquals(LibraryDeviceType.SCALE_HEIGHT_CP30A, typeOf("C2:00:00:00:00:0A"));
        assertEquals(LibraryDeviceType.SCALE_HEIGHT_CP30B, typeOf("C2:00:00:00:00:0B"));
        assertEquals(LibraryDeviceType.SCALE_HEIGHT_CP30C, typeOf("C2:00:00:00:00:0C"));
        assertTrue(found.get(0).isCP30A());
        assertEquals("QN-HS2", found.get(0).getBluetoothName());
        // The values 0x0A and 0x0B after the company id are reported as the model string 0A0B.
        assertEquals("0A0B", found.get(0).getInternalModel());
        assertTrue(found.get(0).checkValid());
    }

    @Test
    public void typeByteMovesWithTheDataLengthAndOtherScalesAreLeftOut() {
        // Twenty-four values with 0x50 at index 11: in data this long, that byte no longer marks a
        // CP30B.
        int[] longValues = new int[24];
        longValues[11] = 0x50;
        scan();
        // The same twelve values as shortAd(true), but under company 0x1234, written low byte
        // first, so this scale is not reported.
        scale(app, "C2:00:00:00:00:01", "QN-HS").advertise(advertisement(adStructure(0x01, 0x06),
                adStructure(0xFF, 0x34, 0x12, 0x0A, 0x0B, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x50)));
        // The data would match, but the name QN-Scale keeps this scale out.
        scale(app, "C2:00:00:00:00:02", "QN-Scale").advertise(shortAd(true));
        // ad() copies longValues with System.arraycopy, so setting index 23 afterwards leaves this
        // advertisement unchanged.
        scale(app, "C2:00:00:00:00:03", "QN-HS").advertise(ad(longValues));
        longValues[23] = 0x50;
        scale(app, "C2:00:00:00:00:04", "QN-HS").advertise(ad(longValues));
        // Only scales 03 and 04 are expected; the type byte has moved to index 23 in the longer
        // data.
        assertTrue(Host.await(() -> found.size() == 2));

        assertEquals(2, found.size());
        assertEquals(LibraryDeviceType.SCALE_HEIGHT_CP30C, typeOf("C2:00:00:00:00:03"));
        assertEquals(LibraryDeviceType.SCALE_HEIGHT_CP30B, typeOf("C2:00:00:00:00:04"));
    }
}
