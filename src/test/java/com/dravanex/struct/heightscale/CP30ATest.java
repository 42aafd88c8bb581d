/*
 * Checks that a CP30A height scale, found by scanning and connected over service 78B2, becomes
 * interactive without an information frame or time sync. It then checks that one notification on
 * 8A82 is decoded into CP30AData and answered with a fixed write on 8A83. The test notifies the
 * measurement, waits until both the callback and the write have arrived, and then compares each
 * field.
 */
package com.dravanex.struct.heightscale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dravanex.struct.blecenter.constant.Gender;
import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.heightscale.constant.HeightScaleUUID;
import com.dravanex.struct.heightscale.constant.HeightWorkMode;
import com.dravanex.struct.heightscale.model.CP30AData;
import com.dravanex.struct.heightscale.model.HeightScaleDevice;

import org.junit.Test;

import java.util.UUID;

import standin.Host;
import standin.SimulatedPeripheral;

public class CP30ATest extends HeightScaleTestBase {

    private static final UUID NOTIFY = HeightScaleUUID.HEIGHT_SCALE_CHARACTERISTIC_8A82.getUUID();
    private static final UUID WRITE = HeightScaleUUID.HEIGHT_SCALE_CHARACTERISTIC_8A83.getUUID();

    @Test
    public void cp30aMeasurementIsDecodedAndAnswered() {
        UUID service = HeightScaleUUID.HEIGHT_SCALE_SERVICE_78B2.getUUID();
        // Unlike the ABF0 scales built by scale(), this peripheral offers service 78B2 with one
        // notify and one write characteristic; the name QN-HS2 with a non-CP30B advertisement is
        // what the scan test shows to give a CP30A.
        SimulatedPeripheral peripheral = new SimulatedPeripheral(app, MAC, "QN-HS2")
                .characteristic(service, NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .characteristic(service, WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE);
        HeightScaleDevice device = discover(peripheral, shortAd(false));
        assertTrue(device.isCP30A());
        assertEquals(LibCommonResponse.SUCCESS, manager.connect(device, null));
        // No 0x12 information frame is notified, so the interact callback is awaited straight
        // after connect.
        assertTrue(Host.await(() -> !rec.got("interact").isEmpty()));
        assertEquals(LibCommonResponse.SUCCESS, rec.got("interact").get(0));
        assertTrue(device.isAllowInteract());

        // female, 30 years, 169.0 cm, with fat 23.0 %, 62.0 kg
        peripheral.notify(NOTIFY, new byte[]{0x10, 0x0C, 0x01, 30, 0x06, (byte) 0x9A, 0x01, 0x00, (byte) 0xE6, 0x02, 0x6C, 0});
        // Both the decoded callback and the answer are awaited, since they arrive separately. In
        // the frame above, values are big-endian tenths: 0x06, 0x9A is 1690 for 169.0 cm, 0x00,
        // 0xE6 is 230 for 23.0 %, and 0x02, 0x6C is 620 for 62.0 kg.
        assertTrue(Host.await(() -> !rec.got("cp30a").isEmpty() && !peripheral.written(WRITE).isEmpty()));

        CP30AData data = rec.<CP30AData>got("cp30a").get(0);
        assertEquals(Gender.FEMALE, data.getGender());
        assertEquals(30, data.getAge());
        assertEquals(169.0, data.getHeight(), 1e-9);
        assertEquals(HeightWorkMode.FAT, data.getWorkMode());
        assertEquals(23.0, data.getBodyFatRate(), 1e-9);
        assertEquals(62.0, data.getWeight(), 1e-9);
        // The answer is three bytes whose last, 0x20, is the 8-bit sum of 0x1F and 0x01; it has no
        // total-length byte as cmd() would put in.
        assertArrayEquals(new byte[]{0x1F, 0x01, 0x20}, peripheral.written(WRITE).get(0));
    }
}
