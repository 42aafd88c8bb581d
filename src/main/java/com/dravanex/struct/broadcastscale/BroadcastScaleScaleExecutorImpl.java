/*
 * Per-device executor that the manager creates in connect and stores by MAC. Connecting opens no
 * link here: connect marks the device connected, tells the manager, starts a BLE scan and arms a
 * timeout. disconnect runs only after connect; it stops one-to-one advertising, tells the manager
 * and releases the executor. The flow controller also calls it when a one-to-one scale belongs to
 * another phone.
 */
package com.dravanex.struct.broadcastscale;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.base.BaseDevice;
import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.opera.BleOperator;
import com.dravanex.struct.blecenter.opera.BroadcastProfileExecutor;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.broadcastscale.abstraction.flow.BroadcastScaleOutsideControl;
import com.dravanex.struct.broadcastscale.model.BroadcastDevice;

/**
 * @func 负责管理对应实际的业务控制逻辑
 */
public class BroadcastScaleScaleExecutorImpl extends BroadcastProfileExecutor implements BroadcastScaleOutsideControl {

    protected BroadcastScaleScaleExecutorImpl(Context context, final BaseDevice targetDevice, Operation operation) {
        super(context, targetDevice, operation);
    }

    protected void initFlowController(Operation operation){
        // The flow controller is built only for a non-null BroadcastDevice. Otherwise the error is
        // logged and mFlowController is left unchanged.
        if (mTargetBaseDevice == null){
            QNLogger.logE("BroadcastScale", "设备连接对象为空!");
        }else if (!(mTargetBaseDevice instanceof BroadcastDevice)){
            QNLogger.logE("BroadcastScale", "设备连接对象类型错误!");
        }else {
            mFlowController = new BroadcastScaleFlowController(mContext, this, new BroadcastScaleDecoder(), (BroadcastDevice) mTargetBaseDevice, operation);
        }
    }

    public String getModuleTag() {
        return "BroadcastScale";
    }

    @Override
    protected BroadcastScaleManager getManager() {
        return BroadcastScaleManager.getInstance(mContext);
    }

    protected void removeSelfFromManager() {
        BroadcastScaleManager broadcastScaleManager = BroadcastScaleManager.getInstance(mContext);
        if (null != broadcastScaleManager) {
            broadcastScaleManager.removeDevice(mTargetBaseDevice.getMac(), this);
        }
    }

    public void connect() {
        // Set first so that a later disconnect does its work.
        isConnected = true;
        BroadcastScaleManager broadcastScaleManager = BroadcastScaleManager.getInstance(mContext);
        if (null != broadcastScaleManager) {
            broadcastScaleManager.onConnected((BroadcastDevice) mTargetBaseDevice);
        }
        BleOperator.startScan(mContext);
        // timeoutCallback fires after 5000 ms unless disconnect removes it first.
        mHandler.postDelayed(timeoutCallback, 5000L);
    }

    public void disconnect() {
        // Does nothing unless isConnected is set, so a call made before connect sends no
        // onDisconnected.
        if (isConnected) {
            mHandler.removeCallbacks(timeoutCallback);
            // The controller is null when initFlowController rejected the device, and the stop
            // step is then skipped.
            if (null != mFlowController) {
                ((BroadcastScaleFlowController) mFlowController).stopPostAdvertiseData();
            }
            BroadcastScaleManager broadcastScaleManager = BroadcastScaleManager.getInstance(mContext);
            if (null != broadcastScaleManager) {
                broadcastScaleManager.onDisconnected((BroadcastDevice) mTargetBaseDevice);
            }
            release();
        }
    }

    @Override
    public LibResponse setScaleUnit(@NonNull final WeightUnit targetWeightUnit) {
        // Casts the flow controller; its setScaleUnit holds the interaction and device-type
        // checks.
        return ((BroadcastScaleFlowController) mFlowController).setScaleUnit(targetWeightUnit);
    }

    /**
     * Forwards the response to the manager's onDeviceAllowInteract with this executor's device.
     */
    public void noticeAllowInteract(LibResponse libResponse) {
        BroadcastScaleManager broadcastScaleManager = BroadcastScaleManager.getInstance(mContext);
        if (null != broadcastScaleManager) {
            broadcastScaleManager.onDeviceAllowInteract(libResponse, (BroadcastDevice) mTargetBaseDevice);
        }
    }

}
