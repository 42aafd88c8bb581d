/*
 * Checks scanning through BleOperator: one scan reaching both an app listener and a device
 * manager, the scan timeout, refusals when Bluetooth is off or a permission is denied, the
 * reaction to Bluetooth being switched off, and the log listener. RecordingListener turns
 * callbacks into strings so a whole sequence is compared with one assertEquals.
 */
package com.dravanex.struct.blecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dravanex.struct.LibraryTest;
import com.dravanex.struct.blecenter.abstraction.BleCenterScanListener;
import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibScanResponse;
import com.dravanex.struct.blecenter.opera.BleOperator;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.tape.TapeManager;
import com.dravanex.struct.tape.model.TapeDevice;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import standin.Host;
import standin.SimulatedPeripheral;

public class ScanTest extends LibraryTest {

    /**
     * An app-side scan listener that records what it is told.
     */
    static final class RecordingListener implements BleCenterScanListener {
        /**
         * Entries are start, stop, off, or appear followed by the device address, in arrival
         * order.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onStartScan() {
            events.add("start");
        }

        @Override
        public void onStopScan() {
            events.add("stop");
        }

        @Override
        public void onBleSwitchOff() {
            events.add("off");
        }

        @Override
        public void onDeviceAppear(int callbackType, ScanResult result) {
            events.add("appear " + result.getDevice().getAddress());
        }
    }

    private final RecordingListener listener = new RecordingListener();

    @Test
    public void everyRegisteredListenerGetsTheScan() {
        BleOperator.addScanListener(listener);
        List<TapeDevice> tapes = new ArrayList<>();
        TapeManager.getInstance(app).setTapeScanListener(tapes::add);

        // The await needs both the manager's tape and the listener's two events, start and appear,
        // since each listener is told separately.
        assertEquals(LibCommonResponse.SUCCESS, BleOperator.startScan(app));
        new SimulatedPeripheral(app, "C1:00:00:00:00:02", "QN-Tape").advertise(SimulatedPeripheral.adStructure(0x01, 0x06));
        assertTrue(Host.await(() -> tapes.size() == 1 && listener.events.size() == 2));
        // The assertion below expects stop in the list as soon as stopScan returns, without a
        // wait.
        BleOperator.stopScan(app);

        assertEquals(List.of("start", "appear C1:00:00:00:00:02", "stop"), listener.events);
        assertEquals("0001", tapes.get(0).getInternalModel());
    }

    @Test
    public void scanStopsAfterItsTimeout() {
        BleOperator.addScanListener(listener);
        // With a 1000 ms timeout the stop comes at the 1000th simulated millisecond and not one
        // earlier.
        BleOperator.getBleParamsConfig().setScanTimeout(1000);
        BleOperator.startScan(app);
        Host.advance(999);
        assertEquals(List.of("start"), listener.events);
        Host.advance(1);
        assertEquals(List.of("start", "stop"), listener.events);
    }

    @Test
    public void scanIsRefusedWithBluetoothOffOrAPermissionMissing() {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(false);
        assertEquals(LibScanResponse.BLUETOOTH_TURN_OFF, BleOperator.startScan(app));
        // The adapter is re-enabled first, or the off check would answer before the permission
        // checks.
        shadowOf(adapter).setEnabled(true);

        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        assertEquals(LibScanResponse.BLUETOOTH_CONNECT_DENIED, BleOperator.startScan(app));
        // With both permissions now denied the answer is the scan denial, so the scan permission
        // is checked before the connect permission.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        assertEquals(LibScanResponse.BLUETOOTH_SCAN_DENIED, BleOperator.startScan(app));
    }

    @Test
    public void bluetoothSwitchedOffWhileScanning() {
        BleOperator.addScanListener(listener);
        BleOperator.startScan(app);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // Its result is not asserted; the next line shows the running scan is stopped before the
        // switch-off is reported.
        Host.await(() -> listener.events.contains("off"));
        assertEquals(List.of("start", "stop", "off"), listener.events);
    }

    @Test
    public void logListenerReceivesTheLibraryLines() {
        List<String> lines = new ArrayList<>();
        // The listener gets each line with the tag in front; Logcat gets the bare message under
        // tag QN-BLE at INFO level.
        QNLogger.setListener(lines::add);
        BleOperator.startScan(app);
        assertTrue(lines.contains("QN-BLE Start scan"));
        assertTrue(ShadowLog.getLogsForTag("QN-BLE").stream().anyMatch(item -> item.type == Log.INFO && item.msg.equals("Start scan")));

        // Disabling logs silences Logcat only, while the listener still gets the stop line;
        // clearing ShadowLog first keeps the earlier start line from counting.
        QNLogger.setLogEnable(false);
        ShadowLog.clear();
        BleOperator.stopScan(app);
        assertTrue(lines.contains("QN-BLE Stop scan"));
        assertTrue(ShadowLog.getLogsForTag("QN-BLE").isEmpty());
    }
}
