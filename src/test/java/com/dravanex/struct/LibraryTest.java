/*
 * Gives each library test a Robolectric app with Bluetooth on and wipes the library's static state
 * both before and after the test. The reset stops each registered device manager's executors,
 * drops singletons, clears listeners and restores logging and timeouts. It reaches private fields
 * by reflection, so renaming SCAN_LISTENER_MAP, mDeviceMap, nowInspect or an instance field makes
 * every test fail with NoSuchFieldException.
 */
package com.dravanex.struct;

import android.app.Application;

import com.dravanex.struct.blecenter.abstraction.BleCenterScanListener;
import com.dravanex.struct.blecenter.abstraction.DeviceManager;
import com.dravanex.struct.blecenter.opera.BaseProfileExecutor;
import com.dravanex.struct.blecenter.opera.BleOperator;
import com.dravanex.struct.blecenter.opera.extra.OutsideInfoQuerier;
import com.dravanex.struct.blecenter.utils.QNLogger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Map;

import standin.Host;

/**
 * Base of the library's tests: a phone with Bluetooth on, and the library's singletons started
 * afresh for every test (Robolectric keeps static state between tests of one sandbox).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LibraryTest {

    protected Application app;

    @Before
    public final void startPhone() throws Exception {
        // Resetting before the app is created means a test starts clean whatever ran before it in
        // the same sandbox.
        resetLibrary();
        app = Host.phoneWithBluetoothOn();
    }

    @After
    public final void stopLibrary() throws Exception {
        resetLibrary();
    }

    @SuppressWarnings("unchecked")
    private static void resetLibrary() throws Exception {
        // Scan listeners are held weakly; a collected one returns null from get(), fails the
        // instanceof check and is skipped.
        Field listenerField = BleOperator.class.getDeclaredField("SCAN_LISTENER_MAP");
        listenerField.setAccessible(true);
        Map<String, WeakReference<BleCenterScanListener>> listeners = (Map<String, WeakReference<BleCenterScanListener>>) listenerField.get(null);
        for (WeakReference<BleCenterScanListener> reference : listeners.values()) {
            BleCenterScanListener listener = reference.get();
            if (listener instanceof DeviceManager) {
                // Executors are halted before the map is cleared below, since after that the
                // manager can no longer be reached through it.
                stopExecutors((DeviceManager<?, ?>) listener);
                clearInstance(listener.getClass());
            }
        }
        listeners.clear();
        clearInstance(Class.forName("com.dravanex.struct.blecenter.opera.BleScanExecutorImpl"));
        clearInstance(Class.forName("com.dravanex.struct.blecenter.opera.advertise.BleAdvertiseExecutorImpl"));
        OutsideInfoQuerier.getInstance().setProvider(null);
        QNLogger.setListener(null);
        QNLogger.setLogEnable(true);
        // Timeouts return to 0, which tests rely on unless they set their own, as the timeout
        // tests do.
        BleOperator.getBleParamsConfig().setScanTimeout(0).setConnectTimeout(0);
    }

    /**
     * mDeviceMap is declared on DeviceManager, so looking it up there works for any subclass; each
     * map value must be a BaseProfileExecutor or setBoolean throws.
     */
    private static void stopExecutors(DeviceManager<?, ?> manager) throws Exception {
        Field mapField = DeviceManager.class.getDeclaredField("mDeviceMap");
        mapField.setAccessible(true);
        Field inspectField = BaseProfileExecutor.class.getDeclaredField("nowInspect");
        inspectField.setAccessible(true);
        for (Object executor : ((Map<?, ?>) mapField.get(manager)).values()) {
            inspectField.setBoolean(executor, false);
        }
    }

    /**
     * The class must declare a static field named instance; a null target is accepted only for a
     * static field.
     */
    private static void clearInstance(Class<?> type) throws Exception {
        Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
