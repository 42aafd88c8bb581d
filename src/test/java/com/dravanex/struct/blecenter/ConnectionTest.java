/*
 * Exercises connecting, timing out, refusing and losing a link through TapeManager against a
 * simulated tape, plus two ComposeTask cases that need no link. Before each test the tape is found
 * by a real scan of its advertisement. Status callbacks then append short strings to states, and
 * tests either wait on the list's size with Host.await or move the simulated clock with
 * Host.advance before comparing it.
 */
package com.dravanex.struct.blecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;

import com.dravanex.struct.LibraryTest;
import com.dravanex.struct.blecenter.exception.LibBleResponse;
import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.feature.ComposeTask;
import com.dravanex.struct.blecenter.feature.SingleTask;
import com.dravanex.struct.blecenter.feature.request.WriteRequest;
import com.dravanex.struct.blecenter.opera.BleOperator;
import com.dravanex.struct.tape.TapeManager;
import com.dravanex.struct.tape.abstraction.listener.TapeStatusListener;
import com.dravanex.struct.tape.constant.TapeUUID;
import com.dravanex.struct.tape.model.TapeDevice;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.Host;
import standin.SimulatedPeripheral;

/**
 * The connection lifecycle of the GATT engine, driven through the tape's manager.
 */
public class ConnectionTest extends LibraryTest {

    private static final String MAC = "C1:00:00:00:00:03";

    /**
     * Filled only by the status listener, in callback order; sizes 2, 3, 5 and 6 mark a connect
     * with its interact, a disconnect, a second connect and a second disconnect.
     */
    private final List<String> states = new ArrayList<>();
    private TapeManager manager;
    private SimulatedPeripheral peripheral;
    private TapeDevice device;

    @Before
    public void discoverTape() {
        manager = TapeManager.getInstance(app);
        manager.setTapeStatusListener(new TapeStatusListener() {
            @Override
            public void onConnected(TapeDevice device) {
                states.add("connected");
            }

            @Override
            public void onDisconnected(TapeDevice device) {
                states.add("disconnected");
            }

            @Override
            public void onConnectFail(TapeDevice device) {
                states.add("fail");
            }

            @Override
            public void onDeviceAllowInteract(LibResponse libResponse, TapeDevice device) {
                states.add("interact " + libResponse.getCode());
            }
        });
        List<TapeDevice> found = new ArrayList<>();
        manager.setTapeScanListener(found::add);
        // The tape exposes one notifying measurement characteristic, and its advertisement carries
        // only a flags structure.
        peripheral = new SimulatedPeripheral(app, MAC, "QN-Tape").characteristic(TapeUUID.TAPE_MEASURE_SERVICE.getUUID(),
                TapeUUID.TAPE_MEASURE_CHARACTERISTIC.getUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        // Scanning must already run when the advertisement goes out, or found stays empty and the
        // await fails.
        BleOperator.startScan(app);
        peripheral.advertise(SimulatedPeripheral.adStructure(0x01, 0x06));
        assertTrue(Host.await(() -> !found.isEmpty()));
        device = found.get(0);
    }

    @Test
    public void connectThenDisconnect() {
        // connect answers at once; connected and then interact with the success code arrive later,
        // hence the wait for two entries.
        assertEquals(LibCommonResponse.SUCCESS, manager.connect(device, null));
        assertTrue(Host.await(() -> states.size() == 2));
        assertEquals(List.of("connected", "interact " + LibCommonResponse.SUCCESS.getCode()), states);
        assertTrue(peripheral.isConnected());

        manager.disconnect(MAC);
        assertTrue(Host.await(() -> states.size() == 3));
        assertEquals("disconnected", states.get(2));
        assertFalse(peripheral.isConnected());
        // After a disconnect the same device is accepted again rather than reported as a repeat
        // connection.
        assertEquals(LibCommonResponse.SUCCESS, manager.connect(device, null));
    }

    @Test
    public void deviceThatNeverAnswersFailsAfterTheConnectTimeout() {
        peripheral.unreachable();
        // With a 2000 ms timeout nothing happens at 1999 simulated milliseconds and a single fail
        // arrives at 2000, with no disconnected after it.
        BleOperator.getBleParamsConfig().setConnectTimeout(2000);
        manager.connect(device, null);
        Host.advance(1999);
        assertTrue(states.isEmpty());
        Host.advance(1);
        assertEquals(List.of("fail"), states);
    }

    @Test
    public void invalidOrRepeatedConnectIsRefused() {
        // A null device is refused outright; a second connect while the first is pending gets
        // REPEAT_DEVICE_CONNECT instead of SUCCESS.
        assertEquals(LibCommonResponse.PARAMETER_INVALID, manager.connect(null, null));
        manager.connect(device, null);
        assertEquals(LibBleResponse.REPEAT_DEVICE_CONNECT, manager.connect(device, null));
    }

    @Test
    public void aComposeTaskCancelledWithItsConnectionReportsNoSuccess() {
        List<LibResponse> results = new ArrayList<>();
        ComposeTask task = new ComposeTask(List.of(WriteRequest.buildWriteRequest(new byte[]{0x01}, "write",
                singleTask -> LibCommonResponse.SUCCESS)), results::add);
        // Cancelled before it is polled, the task delivers no result on isDone, not even the
        // request's SUCCESS.
        task.cancel();
        task.isDone();
        assertTrue(results.isEmpty());
    }

    @Test
    public void aChildThatFailsJustAsTheComposeTaskAsksIsReportedAsThatFailure() {
        List<LibResponse> results = new ArrayList<>();
        // The child is not done until polled; on its first poll it accepts OUTPUT_INVALID, so it
        // fails at the moment the compose task checks it.
        SingleTask child = new SingleTask() {
            @Override
            public void initTaskId() {
            }

            @Override
            protected void checkMatchOrDoneAction() {
            }

            @Override
            public boolean isDone() {
                if (!isDone) {
                    acceptResponse(LibCommonResponse.OUTPUT_INVALID);
                }
                return isDone;
            }
        };
        ComposeTask task = new ComposeTask(List.of(child), results::add);
        // The first poll returns false and the second true, and the child's failure is the only
        // result delivered.
        assertFalse(task.isDone());
        assertTrue(task.isDone());
        assertEquals(List.of(LibCommonResponse.OUTPUT_INVALID), results);
    }

    @Test
    public void linkLossAndBluetoothOffEndTheConnection() {
        manager.connect(device, null);
        assertTrue(Host.await(() -> states.size() == 2));
        // A dropped link and a Bluetooth-off broadcast each add one disconnected; the reconnect
        // between them takes the list from 3 to 5 entries.
        peripheral.dropConnection();
        assertTrue(Host.await(() -> states.size() == 3));
        assertEquals("disconnected", states.get(2));

        manager.connect(device, null);
        assertTrue(Host.await(() -> states.size() == 5));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertTrue(Host.await(() -> states.size() == 6));
        assertEquals("disconnected", states.get(5));
    }
}
