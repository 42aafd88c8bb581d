/*
 * Drives one GATT connection for a module: connect opens it under a timeout, the GATT callbacks
 * post state changes to the handler, and onConnectEnd reports a disconnect or failure to the
 * manager and releases everything. Once connected, services are discovered and the module builds a
 * key-to-characteristic map, through which queued enable, read and write requests reach the GATT;
 * their completion arrives in the matching callbacks and is applied to the task at the head of the
 * queue. Notified and read values go to the flow control for decoding, which can pass replies back
 * through onResponseHead.
 */
package com.dravanex.struct.blecenter.opera;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import androidx.annotation.Nullable;

import com.dravanex.struct.blecenter.abstraction.DeviceManager;
import com.dravanex.struct.blecenter.abstraction.FlowControl;
import com.dravanex.struct.blecenter.abstraction.ProfileListener;
import com.dravanex.struct.blecenter.base.BaseDevice;
import com.dravanex.struct.blecenter.exception.LibBleResponse;
import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.feature.ComposeTask;
import com.dravanex.struct.blecenter.feature.SingleTask;
import com.dravanex.struct.blecenter.feature.Task;
import com.dravanex.struct.blecenter.feature.request.EnableRequest;
import com.dravanex.struct.blecenter.feature.request.ReadRequest;
import com.dravanex.struct.blecenter.feature.request.WriteRequest;
import com.dravanex.struct.blecenter.model.CharacteristicBean;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.utils.CharacteristicUtils;
import com.dravanex.struct.blecenter.utils.QNLogger;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * BLE 设备的执行器：GATT 连接/断开、服务发现、特征值的使能/读/写，并把收到的数据交给流控制器
 * 执行器是一个将连接的执行与设备通信的具体业务结合的处理者
 */
@SuppressLint("MissingPermission")
public abstract class BleProfileExecutor extends BaseProfileExecutor {

    /**
     * 具体模块提供的 manager、流控制器与特征值初始化
     */
    protected ProfileListener mProfileListener;

    /**
     * 特征值映射表，多个 key 可以对应同一个特征值
     */
    protected final Map<String, CharacteristicBean> mCharacteristicBeanMap = new ConcurrentHashMap<>();

    /**
     * Volatile because GATT callbacks run on a Bluetooth thread while connect, disconnect and
     * release run elsewhere.
     */
    private volatile BluetoothGatt mBluetoothGatt;

    protected BleProfileExecutor(Context context, BaseDevice targetBaseDevice, @Nullable Operation operation) {
        super(context, targetBaseDevice);
        // The flow controller is set up before the profile listener; both run from this
        // constructor, before a concrete subclass's own fields are initialized.
        initFlowController(operation);
        initProfileListener();
    }

    /**
     * 初始化 mProfileListener
     */
    protected abstract void initProfileListener();

    /**
     * 服务发现后，组装特征值映射表
     */
    protected abstract void initCharacteristicBeanMap(BluetoothGatt gatt);

    /**
     * 连接超时
     */
    private final Runnable connectTimeoutCallback = () -> {
        QNLogger.logE(getModuleTag(), "连接超时 " + LibBleResponse.DEVICE_CONNECT_FAIL);
        // onGattConnected cancels this callback, so when it fires isConnected is still false and
        // the manager hears onConnectFail.
        onConnectEnd();
    };

    @Override
    public void connect() {
        BaseDevice device = mTargetBaseDevice;
        // checkBluetoothAddress accepts only the upper-case AA:BB:CC:DD:EE:FF form, so a
        // lower-case mac is refused here.
        if (null == mBluetoothAdapter || null == device || !BluetoothAdapter.checkBluetoothAddress(device.getMac())) {
            QNLogger.logE(getModuleTag(), "无法连接 " + LibBleResponse.DEVICE_CONNECT_FAIL);
            // The failure is posted rather than run inline, so the app hears onConnectFail only
            // after connect has returned, as on the normal path.
            mHandler.post(this::onConnectEnd);
            return;
        }
        QNLogger.logI(getModuleTag(), "开始连接 " + device.getMac());
        // The timeout starts before connectGatt and is cancelled only in onGattConnected or
        // release.
        mHandler.postDelayed(connectTimeoutCallback, BleOperator.getBleParamsConfig().getConnectTimeout());
        BluetoothDevice bluetoothDevice = mBluetoothAdapter.getRemoteDevice(device.getMac());
        // autoConnect false makes a direct attempt, and TRANSPORT_LE forces LE on dual-mode
        // devices.
        BluetoothGatt gatt = bluetoothDevice.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        // An existing handle is kept; onGattConnected stores the handle from the callback anyway.
        if (null == mBluetoothGatt) {
            mBluetoothGatt = gatt;
        }
    }

    @Override
    public void disconnect() {
        QNLogger.logI(getModuleTag(), "主动断开连接");
        userCallDisconnect = true;
        BluetoothGatt gatt = mBluetoothGatt;
        if (null != gatt) {
            gatt.disconnect();
        }
        // The end is posted without waiting for the GATT disconnect callback, so the manager is
        // told even if the stack never answers.
        mHandler.post(this::onConnectEnd);
    }

    @Override
    public void onBleSwitchOff() {
        // Ends the connection through the same path as a disconnect, without waiting for a GATT
        // callback.
        mHandler.post(this::onConnectEnd);
    }

    /**
     * 连接建立：通知 manager 并发现服务
     */
    private void onGattConnected(BluetoothGatt gatt) {
        // Runs on the handler, posted from onConnectionStateChange; the timeout is cancelled first
        // so it cannot end a connection that has just succeeded.
        mHandler.removeCallbacks(connectTimeoutCallback);
        BaseDevice device = mTargetBaseDevice;
        if (null == device) {
            // With no target device to report on, the new handle is closed at once.
            gatt.close();
            return;
        }
        mBluetoothGatt = gatt;
        // Set before the manager callback so that a later onConnectEnd reports onDisconnected
        // rather than onConnectFail.
        isConnected = true;
        DeviceManager manager = mProfileListener.getDeviceManager();
        if (null != manager) {
            manager.onConnected(device);
        }
        // false means discovery never started, so no onServicesDiscovered follows; the device is
        // reported as not interactive with DEVICE_SERVICE_ABNORMAL here.
        if (!gatt.discoverServices()) {
            QNLogger.logE(getModuleTag(), "发现服务失败");
            noticeAllowInteract(LibBleResponse.DEVICE_SERVICE_ABNORMAL);
        }
    }

    /**
     * 连接结束（断开、失败、超时、蓝牙关闭）：通知 manager 后释放，只处理一次
     */
    private void onConnectEnd() {
        BaseDevice device = mTargetBaseDevice;
        if (null == device) {
            return;
        }
        QNLogger.logI(getModuleTag(), "连接结束 " + device.getMac() + " isConnected: " + isConnected + " userCallDisconnect: " + userCallDisconnect);
        DeviceManager manager = mProfileListener.getDeviceManager();
        if (null != manager) {
            // isConnected tells a dropped link from an attempt that never connected: true gives
            // onDisconnected, false gives onConnectFail.
            if (isConnected) {
                manager.onDisconnected(device);
            } else {
                manager.onConnectFail(device);
            }
        }
        // release runs after the manager is told, so listeners see the device before its state is
        // reset.
        release();
    }

    @Override
    protected void release() {
        // Base cleanup runs first; the timeout is then cancelled so it cannot call onConnectEnd
        // after release.
        super.release();
        mHandler.removeCallbacks(connectTimeoutCallback);
        BluetoothGatt gatt = mBluetoothGatt;
        // The field is cleared before close so a concurrent reader sees no handle rather than a
        // closed one.
        mBluetoothGatt = null;
        if (null != gatt) {
            gatt.close();
        }
        // Handles belong to this GATT; clearing them makes later requests fail with
        // DEVICE_NOT_CONNECT or DEVICE_CHARACTERISTIC_ABNORMAL instead of using stale ones.
        mCharacteristicBeanMap.clear();
        isConnected = false;
    }

    /**
     * Connection changes are posted to the handler, while discovery, descriptor and characteristic
     * writes, reads and notifications are handled on the callback thread itself.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            QNLogger.logI(getModuleTag(), "连接状态变化 status: " + status + " newState: " + newState);
            // Example: status GATT_SUCCESS with STATE_CONNECTED connects; GATT_SUCCESS with
            // STATE_DISCONNECTED, or any other status, ends the connection; GATT_SUCCESS with
            // STATE_CONNECTING is ignored.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                mHandler.post(() -> onGattConnected(gatt));
            } else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
                mHandler.post(BleProfileExecutor.this::onConnectEnd);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The module builds the key map here, on the callback thread; nothing is posted.
                mProfileListener.initCharacteristicBeanMap(gatt);
            } else {
                QNLogger.logE(getModuleTag(), "发现服务失败 status: " + status);
                noticeAllowInteract(LibBleResponse.DEVICE_SERVICE_ABNORMAL);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The descriptor write is answered only when the current task is an EnableRequest;
            // otherwise it is ignored.
            SingleTask task = getCurrentTask();
            if (task instanceof EnableRequest) {
                task.acceptResponse(status == BluetoothGatt.GATT_SUCCESS ? LibCommonResponse.SUCCESS : LibBleResponse.ENABLE_CHARACTERISTIC_FAIL);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            SingleTask task = getCurrentTask();
            if (task instanceof WriteRequest) {
                WriteRequest writeRequest = (WriteRequest) task;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    writeRequest.acceptResponse(LibBleResponse.WRITE_CHARACTERISTIC_FAIL);
                } else if (writeRequest.isNoWait()) {
                    writeRequest.acceptResponse(LibCommonResponse.SUCCESS);
                } else {
                    writeRequest.onWritten();
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // A successful read does not answer the ReadRequest here; the value goes to the
                // flow control like a notification, and onResponseHead can later match it.
                decode(characteristic);
            } else {
                SingleTask task = getCurrentTask();
                if (task instanceof ReadRequest) {
                    task.acceptResponse(LibBleResponse.READ_CHARACTERISTIC_FAIL);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            decode(characteristic);
        }
    };

    /**
     * 收到的数据交给流控制器解析
     */
    private void decode(BluetoothGattCharacteristic characteristic) {
        // With no listener or flow control the data is dropped.
        FlowControl flowControl = null == mProfileListener ? null : mProfileListener.getFlowControl();
        if (null != flowControl) {
            flowControl.decode(characteristic);
        }
    }

    /**
     * 当前正在等待结果的单任务：队首任务，复合任务时为其第一个未完成的子任务
     */
    private SingleTask getCurrentTask() {
        // peek leaves the task in the queue.
        Task task = mTaskQueue.peek();
        // For a compose task the first unfinished child is the one awaiting a result; null when
        // the head is neither kind or the queue is empty.
        if (task instanceof ComposeTask) {
            return ((ComposeTask) task).getFirstUndoneChild();
        }
        return task instanceof SingleTask ? (SingleTask) task : null;
    }

    /**
     * 流控制器收到回包后交给执行器，与当前任务的匹配条件进行校验
     *
     * @param data 回包数据
     * @param uuid 回包的特征值
     */
    public void onResponseHead(byte[] data, UUID uuid) {
        // Several keys can map to one characteristic, so every key whose characteristic has the
        // reply's UUID is collected; if the notify and write keys share a characteristic, both go
        // to the check.
        ArrayList<String> keys = new ArrayList<>();
        for (Map.Entry<String, CharacteristicBean> entry : mCharacteristicBeanMap.entrySet()) {
            BluetoothGattCharacteristic bgc = entry.getValue().getBgc();
            if (null != bgc && bgc.getUuid().equals(uuid)) {
                keys.add(entry.getKey());
            }
        }
        SingleTask task = getCurrentTask();
        // Only a write or read at the head of the queue can match a reply; other tasks ignore it.
        if (task instanceof WriteRequest) {
            ((WriteRequest) task).checkMatchResponse(data, keys);
        } else if (task instanceof ReadRequest) {
            ((ReadRequest) task).checkMatchResponse(data, keys);
        }
    }

    public CharacteristicBean getCharacteristicBeanByKey(String key) {
        return mCharacteristicBeanMap.get(key);
    }

    /**
     * 找到 key 对应的可用特征值，不可用时为 null
     */
    private BluetoothGattCharacteristic findCharacteristic(String key, Predicate<CharacteristicBean> usable) {
        // A null key, no entry, no handle, or a bean failing the capability test all give null
        // after logging.
        CharacteristicBean bean = null == key ? null : mCharacteristicBeanMap.get(key);
        if (null == bean || null == bean.getBgc() || !usable.test(bean)) {
            QNLogger.logE(getModuleTag(), "特征值异常 " + key);
            return null;
        }
        return bean.getBgc();
    }

    public LibResponse writeCharacteristic(SingleTask singleTask) {
        // The cast needs a WriteRequest; any other task type throws ClassCastException, and the
        // same holds for the enable and read methods below.
        WriteRequest writeRequest = (WriteRequest) singleTask;
        BluetoothGatt gatt = mBluetoothGatt;
        // Both the flag and a handle are required, so requests run before onGattConnected or after
        // release fail with DEVICE_NOT_CONNECT.
        if (!isConnected || null == gatt) {
            return LibBleResponse.DEVICE_NOT_CONNECT;
        }
        BluetoothGattCharacteristic bgc = findCharacteristic(writeRequest.getWriteInternalKey(), CharacteristicBean::supportWrite);
        if (null == bgc) {
            return LibBleResponse.DEVICE_CHARACTERISTIC_ABNORMAL;
        }
        if (!CharacteristicUtils.writeCharacteristic(getModuleTag(), writeRequest.getData(), gatt, bgc)) {
            return LibBleResponse.WRITE_CHARACTERISTIC_FAIL;
        }
        // SUCCESS only means the write was handed to the GATT; its outcome arrives in
        // onCharacteristicWrite.
        return LibCommonResponse.SUCCESS;
    }

    public LibResponse enableCharacteristic(SingleTask singleTask) {
        EnableRequest enableRequest = (EnableRequest) singleTask;
        BluetoothGatt gatt = mBluetoothGatt;
        if (!isConnected || null == gatt) {
            return LibBleResponse.DEVICE_NOT_CONNECT;
        }
        // The descriptor write started here reports back in onDescriptorWrite.
        BluetoothGattCharacteristic bgc = findCharacteristic(enableRequest.getInternalKey(), CharacteristicBean::canEnable);
        if (null == bgc) {
            return LibBleResponse.DEVICE_CHARACTERISTIC_ABNORMAL;
        }
        if (!CharacteristicUtils.enableCharacteristic(getModuleTag(), gatt, bgc)) {
            return LibBleResponse.ENABLE_CHARACTERISTIC_FAIL;
        }
        return LibCommonResponse.SUCCESS;
    }

    public LibResponse readCharacteristic(SingleTask singleTask) {
        ReadRequest readRequest = (ReadRequest) singleTask;
        BluetoothGatt gatt = mBluetoothGatt;
        if (!isConnected || null == gatt) {
            return LibBleResponse.DEVICE_NOT_CONNECT;
        }
        // Same checks as the write; the value itself comes back through onCharacteristicRead.
        BluetoothGattCharacteristic bgc = findCharacteristic(readRequest.getInternalKey(), CharacteristicBean::supportRead);
        if (null == bgc) {
            return LibBleResponse.DEVICE_CHARACTERISTIC_ABNORMAL;
        }
        if (!CharacteristicUtils.readCharacteristic(getModuleTag(), gatt, bgc)) {
            return LibBleResponse.READ_CHARACTERISTIC_FAIL;
        }
        return LibCommonResponse.SUCCESS;
    }
}
