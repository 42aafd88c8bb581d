/*
 * Sits between one device's executor and its decoder: subclasses override the decode methods to
 * parse characteristic values or advertisements, and report whether the device can interact
 * through noticeAllowInteract, which goes via the executor. It keeps the connect-time Operation
 * and owns a main-thread handler whose pending steps release cancels.
 */
package com.dravanex.struct.blecenter.abstraction;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.dravanex.struct.blecenter.base.BaseDevice;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.opera.BaseProfileExecutor;

/**
 * 设备通信的流程控制：接收执行器收到的数据，交给解码器解析，并将结果通知到 manager
 *
 * @param <E>   执行器
 * @param <Dec> 解码器
 * @param <D>   设备
 * @param <M>   manager
 */
public abstract class FlowControl<E extends BaseProfileExecutor, Dec extends Decoder, D extends BaseDevice, M extends DeviceManager> {

    protected Context mContext;

    /**
     * 主线程的 handler
     */
    protected Handler mHandler;

    protected E mProfileExecutor;

    protected Dec mDecoder;

    protected D mDevice;

    /**
     * 用户的意图
     */
    protected Operation mOperation;

    protected FlowControl(Context context, E executor, Dec decoder, D device, @Nullable Operation operation) {
        mContext = context;
        mProfileExecutor = executor;
        mDecoder = decoder;
        mDevice = device;
        mHandler = new Handler(Looper.getMainLooper());
        // initOperation runs inside this constructor, before a subclass's field initializers and
        // constructor body, so implementations cannot rely on subclass fields.
        initOperation(operation);
    }

    /**
     * 初始化用户的意图，为空时使用默认值
     */
    protected abstract void initOperation(@Nullable Operation operation);

    public abstract DeviceManager getDeviceManager();

    /**
     * 解析 BLE 特征值的 notify/indicate 或读取结果
     */
    public void decode(BluetoothGattCharacteristic characteristic) {
    }

    /**
     * 解析广播数据
     */
    public void decode(ScanResult scanResult) {
    }

    /**
     * 通知设备是否可以交互，并交给执行器通知到 manager
     */
    protected void noticeAllowInteract(LibResponse response, D device) {
        if (null == device) {
            return;
        }
        // A repeated success is swallowed once the device is interactive; a failure always updates
        // the flag and is forwarded. Example: success, success, failure forwards the first and
        // third.
        if (response.isSuccess() && device.isAllowInteract()) {
            return;
        }
        device.setAllowInteract(response.isSuccess());
        if (null != mProfileExecutor) {
            mProfileExecutor.noticeAllowInteract(response);
        }
    }

    /**
     * 连接结束：取消延时任务，设备回到不可交互
     */
    public void release() {
        // A null token removes every pending runnable and message posted through this instance's
        // handler.
        mHandler.removeCallbacksAndMessages(null);
        if (null != mDevice) {
            mDevice.setAllowInteract(false);
        }
    }
}
