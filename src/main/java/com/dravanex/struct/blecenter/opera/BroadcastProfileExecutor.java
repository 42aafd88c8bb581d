/*
 * Executor for broadcast-only devices. Each scan result is passed to applyBroadcast, which feeds
 * it to the flow controller's decoder and restarts a five-second timer; if no further broadcast
 * arrives, the timer calls disconnect. Turning Bluetooth off also disconnects.
 */
package com.dravanex.struct.blecenter.opera;

import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.dravanex.struct.blecenter.base.BaseDevice;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.utils.QNLogger;

/**
 * 广播设备的执行器
 * 执行器是一个将连接的执行与设备通信的具体业务结合的处理者
 */

public abstract class BroadcastProfileExecutor extends BaseProfileExecutor {


    protected BroadcastProfileExecutor(Context context, BaseDevice targetBaseDevice, Operation operation) {
        super(context, targetBaseDevice);
        // Runs after the base constructor has already started the task loop.
        initFlowController(operation);
    }

    /**
     * 当5秒内广播没有收到任何消息，主动调用 disconnect
     */
    protected Runnable timeoutCallback = () -> {
        QNLogger.logE(getModuleTag(), "BroadcastDevice timeoutCallback");
        disconnect();
    };

    public void applyBroadcast(ScanResult scanResult) {
        // Removing before posting keeps at most one pending timeout, so the five seconds count
        // from the latest broadcast.
        mHandler.removeCallbacks(timeoutCallback);
        // 当5秒内广播没有收到任何消息，主动调用 disconnect
        mHandler.postDelayed(timeoutCallback, 5 * 1000L);
        // After release the controller is null, and the result is not decoded, though the timer is
        // still restarted.
        if (null != mFlowController) {
            mFlowController.decode(scanResult);
        }
    }

    @Override
    public void onBleSwitchOff() {
        disconnect();
    }

    @Override
    protected void release() {
        super.release();
        isConnected = false;
    }
}
