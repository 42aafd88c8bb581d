package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Robolectric as the host of the device stand-in: a phone with Bluetooth on and the Bluetooth
 * permissions granted, whose main looper is idled while the library works.
 */
public final class Host {

    private Host() {
    }

    /**
     * The application, with Bluetooth switched on and the scan, connect and advertise permissions granted.
     */
    public static Application phoneWithBluetoothOn() {
        Application application = RuntimeEnvironment.getApplication();
        application.getApplicationInfo().targetSdkVersion = Build.VERSION.SDK_INT;
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        shadowOf(((BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        return application;
    }

    /**
     * Runs the main looper until the condition holds, for at most five seconds of real time.
     */
    public static boolean await(BooleanSupplier condition) {
        return await(condition, Duration.ofSeconds(5));
    }

    /**
     * Runs the main looper for a short while, so that what the library's threads are doing is done.
     */
    public static void settle() {
        await(() -> false, Duration.ofMillis(300));
    }

    private static boolean await(BooleanSupplier condition, Duration limit) {
        long end = System.nanoTime() + limit.toNanos();
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /**
     * Lets the given time pass on the main looper, running what falls due.
     */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
