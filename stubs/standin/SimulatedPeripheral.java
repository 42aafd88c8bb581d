package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Device stand-in: a simulated BLE peripheral (scale, tape, monitor) on Robolectric's Bluetooth
 * shadows, used by the tests and the example in place of a real device.
 * <p>
 * It advertises (name, MAC and raw advertisement bytes, delivered as a {@link ScanResult} to the
 * active scan callbacks), accepts {@code connectGatt} and reports the connection, offers the GATT
 * services and characteristics it is given, records what the library writes, answers a written
 * frame with the frames the caller scripted for it, and notifies frames the caller gives. All
 * bytes come from the caller; the library computes every result from them.
 */
public final class SimulatedPeripheral {

    /**
     * Answers a frame the library wrote: returns the frames to notify, or null for none.
     */
    public interface Responder {
        Reply onWrite(UUID characteristic, byte[] written);
    }

    /**
     * Frames to notify on one characteristic.
     */
    public static final class Reply {
        final UUID characteristic;
        final byte[][] frames;

        public Reply(UUID characteristic, byte[]... frames) {
            this.characteristic = characteristic;
            this.frames = frames;
        }
    }

    /**
     * Client characteristic configuration descriptor.
     */
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final String mac;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<UUID, BluetoothGattService> services = new LinkedHashMap<>();
    private final List<Responder> responders = new ArrayList<>();
    private final List<byte[]> writes = new ArrayList<>();
    private final List<UUID> writeTargets = new ArrayList<>();
    private boolean connectable = true;
    private BluetoothGatt gatt;
    private BluetoothGattCallback libraryCallback;

    public SimulatedPeripheral(Context context, String mac, String name) {
        this.context = context;
        this.mac = mac;
        BluetoothDevice device = adapter(context).getRemoteDevice(mac);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(this::onNewGattConnection);
    }

    private static BluetoothAdapter adapter(Context context) {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * Raw advertisement bytes from AD structures, each given as its type and data.
     */
    public static byte[] adStructure(int type, int... data) {
        byte[] structure = new byte[data.length + 2];
        structure[0] = (byte) (data.length + 1);
        structure[1] = (byte) type;
        for (int i = 0; i < data.length; i++) {
            structure[i + 2] = (byte) data[i];
        }
        return structure;
    }

    /**
     * Joins AD structures into one advertisement.
     */
    public static byte[] advertisement(byte[]... structures) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] structure : structures) {
            out.write(structure, 0, structure.length);
        }
        return out.toByteArray();
    }

    /**
     * Delivers one advertisement to every active scan.
     *
     * @param scanRecord raw advertisement bytes (AD structures)
     */
    public void advertise(byte[] scanRecord) {
        BluetoothDevice device = adapter(context).getRemoteDevice(mac);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(scanRecord), -60, System.nanoTime());
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter(context).getBluetoothLeScanner());
        for (ScanCallback callback : new ArrayList<>(scanner.getScanCallbacks())) {
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /**
     * Offers a characteristic; notify and indicate characteristics get a CCC descriptor.
     */
    public SimulatedPeripheral characteristic(UUID service, UUID characteristic, int properties) {
        BluetoothGattService gattService = services.get(service);
        if (null == gattService) {
            gattService = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            services.put(service, gattService);
        }
        BluetoothGattCharacteristic gattCharacteristic = new BluetoothGattCharacteristic(characteristic, properties, 0);
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
            gattCharacteristic.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        gattService.addCharacteristic(gattCharacteristic);
        return this;
    }

    /**
     * The value a read of this characteristic returns.
     */
    public SimulatedPeripheral value(UUID characteristic, byte[] value) {
        find(characteristic).setValue(value);
        return this;
    }

    /**
     * Scripts the answer to written frames.
     */
    public SimulatedPeripheral respond(Responder responder) {
        responders.add(responder);
        return this;
    }

    /**
     * Scripts the frames notified on {@code notifyCharacteristic} when a frame starting with
     * {@code command} is written.
     */
    public SimulatedPeripheral onCommand(int command, UUID notifyCharacteristic, byte[]... frames) {
        return respond((characteristic, written) ->
                written.length > 0 && (written[0] & 0xFF) == command ? new Reply(notifyCharacteristic, frames) : null);
    }

    /**
     * A peripheral that never answers a connection attempt.
     */
    public SimulatedPeripheral unreachable() {
        connectable = false;
        return this;
    }

    /**
     * Notifies frames on a characteristic, in order, on the main thread.
     */
    public void notify(UUID characteristic, byte[]... frames) {
        BluetoothGattCharacteristic gattCharacteristic = find(characteristic);
        for (byte[] frame : frames) {
            mainHandler.post(() -> {
                if (null != libraryCallback) {
                    gattCharacteristic.setValue(frame);
                    libraryCallback.onCharacteristicChanged(gatt, gattCharacteristic);
                }
            });
        }
    }

    /**
     * The peripheral drops the link.
     */
    public void dropConnection() {
        ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        shadowGatt.notifyDisconnection(mac);
    }

    /**
     * Every frame the library wrote, in order.
     */
    public synchronized List<byte[]> written() {
        return new ArrayList<>(writes);
    }

    /**
     * Every frame the library wrote to one characteristic, in order.
     */
    public synchronized List<byte[]> written(UUID characteristic) {
        List<byte[]> result = new ArrayList<>();
        for (int i = 0; i < writes.size(); i++) {
            if (writeTargets.get(i).equals(characteristic)) {
                result.add(writes.get(i));
            }
        }
        return result;
    }

    /**
     * Whether a GATT client is connected.
     */
    public boolean isConnected() {
        return null != gatt && ((ShadowBluetoothGatt) Shadow.extract(gatt)).isConnected();
    }

    private BluetoothGattCharacteristic find(UUID characteristic) {
        for (BluetoothGattService service : services.values()) {
            BluetoothGattCharacteristic found = service.getCharacteristic(characteristic);
            if (null != found) {
                return found;
            }
        }
        throw new IllegalArgumentException("No characteristic " + characteristic);
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        libraryCallback = shadowGatt.getGattCallback();
        for (BluetoothGattService service : services.values()) {
            shadowGatt.addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                shadowGatt.allowCharacteristicNotification(characteristic);
            }
        }
        shadowGatt.setGattCallback(new Recorder());
        if (connectable) {
            mainHandler.post(() -> shadowGatt.notifyConnection(mac));
        }
    }

    private void onWritten(BluetoothGattCharacteristic characteristic) {
        byte[] written = Arrays.copyOf(characteristic.getValue(), characteristic.getValue().length);
        synchronized (this) {
            writes.add(written);
            writeTargets.add(characteristic.getUuid());
        }
        for (Responder responder : responders) {
            Reply reply = responder.onWrite(characteristic.getUuid(), written);
            if (null != reply) {
                notify(reply.characteristic, reply.frames);
            }
        }
    }

    /**
     * Sits between the GATT shadow and the library's callback: records writes and sends the scripted replies.
     */
    private final class Recorder extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            libraryCallback.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            libraryCallback.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            libraryCallback.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            libraryCallback.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            onWritten(characteristic);
            libraryCallback.onCharacteristicWrite(g, characteristic, status);
        }
    }
}
