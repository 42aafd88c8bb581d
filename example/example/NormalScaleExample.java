package example;

import android.app.Application;

import com.dravanex.struct.blecenter.abstraction.DeviceManager;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.opera.BleOperator;
import com.dravanex.struct.normalscale.NormalScaleManager;
import com.dravanex.struct.normalscale.NormalScaleStandIn;
import com.dravanex.struct.normalscale.abstraction.listener.NormalScaleDataListener;
import com.dravanex.struct.normalscale.model.NormalScaleData;
import com.dravanex.struct.normalscale.model.NormalScaleDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.Host;

/**
 * What an app does with the library, run on Robolectric as the phone: it finds a normal scale,
 * connects it, prints the weight and body data the library decodes, then disconnects. The scale is
 * the device stand-in, advertising a normal scale and sending measurement frames. Not a test: it
 * asserts nothing. Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class NormalScaleExample {

    private NormalScaleDevice scale;
    private boolean interactive;
    private boolean measured;
    private boolean disconnected;

    @Test
    public void run() {
        Application app = Host.phoneWithBluetoothOn();

        // The app's side: the manager and its listeners.
        NormalScaleManager manager = NormalScaleManager.getInstance(app);
        manager.setDeviceScanListener(device -> {
            System.out.println("Found " + device.getBluetoothName() + " " + device.getMac()
                    + " type " + device.getLibDeviceType() + " model " + device.getInternalModel());
            scale = device;
        });
        manager.setDeviceStatusListener(new DeviceManager.DeviceStatusListener<NormalScaleDevice>() {
            @Override
            public void onConnected(NormalScaleDevice device) {
                System.out.println("Connected");
            }

            @Override
            public void onDisconnected(NormalScaleDevice device) {
                System.out.println("Disconnected");
                disconnected = true;
            }

            @Override
            public void onConnectFail(NormalScaleDevice device) {
                System.out.println("Connect failed");
            }

            @Override
            public void onDeviceAllowInteract(LibResponse libResponse, NormalScaleDevice device) {
                System.out.println("Allow interact: " + libResponse.getDescription());
                interactive = libResponse.isSuccess();
            }
        });
        manager.setNormalScaleDataListener(new NormalScaleDataListener() {
            @Override
            public void onGetRealTimeData(NormalScaleData data, NormalScaleDevice device) {
                System.out.println("Real-time weight: " + data.getWeight() + " kg");
            }

            @Override
            public void onGetMeasuringFatData(NormalScaleData data, NormalScaleDevice device) {
                System.out.println("Measuring body fat at " + data.getWeight() + " kg");
            }

            @Override
            public void onGetMeasuringHeartData(NormalScaleData data, NormalScaleDevice device) {
                System.out.println("Measuring heart rate");
            }

            @Override
            public void onGetMeasureFatEndData(NormalScaleData data, NormalScaleDevice device) {
                System.out.println("Final weight: " + data.getWeight() + " kg, resistance 50 kHz: "
                        + data.getResistance50() + " ohm, 500 kHz: " + data.getResistance500() + " ohm");
                measured = true;
            }

            @Override
            public void onGetMeasureHeartEndData(NormalScaleData data, NormalScaleDevice device) {
                System.out.println("Heart rate: " + data.getHeartRate());
            }

            @Override
            public void onGetStorageData(List<NormalScaleData> list, NormalScaleDevice device) {
                System.out.println("Stored measurements: " + list.size());
            }
        });

        // The scale: the device stand-in with a normal scale's services, advertising.
        NormalScaleStandIn standIn = NormalScaleStandIn.ffe0(app, "C1:00:00:00:00:99", 0x20, 0, "SN0001", 90);

        System.out.println("Start scan: " + BleOperator.startScan(app).getDescription());
        standIn.peripheral.advertise(NormalScaleStandIn.advertisement(0xFFE0, 0x20, 0));
        Host.await(() -> null != scale);
        BleOperator.stopScan(app);

        System.out.println("Connect: " + manager.connect(scale, null).getDescription());
        // The scale sends its information; the library answers with the unit and, a moment later, the time.
        standIn.peripheral.notify(standIn.notify1, NormalScaleStandIn.scaleInfo(0, 0, 0));
        Host.await(() -> !standIn.written(0x13).isEmpty());
        Host.advance(500);
        Host.await(() -> interactive);

        // Someone steps on the scale: 58.0 kg, 58.6 kg, then the final weight with resistances.
        standIn.peripheral.notify(standIn.notify1,
                NormalScaleStandIn.measurement(0, 580, 0, 0, 0),
                NormalScaleStandIn.measurement(0, 586, 0, 0, 0),
                NormalScaleStandIn.measurement(1, 586, 512, 468, 0));
        Host.await(() -> measured);

        manager.disconnect(scale.getMac());
        Host.await(() -> disconnected);
    }
}
