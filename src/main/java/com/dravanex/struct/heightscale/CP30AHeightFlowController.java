/*
 * Handles characteristic values from a CP30A scale: each non-null value is logged as hex and
 * dispatched on its first byte, and a 0x10 measurement frame is decoded, handed to the manager
 * with the device, then acknowledged by a write through the profile executor.
 */
package com.dravanex.struct.heightscale;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.heightscale.model.CP30AData;
import com.dravanex.struct.heightscale.model.HeightScaleDevice;

public class CP30AHeightFlowController extends CP30AFlowControl {

    protected CP30AHeightFlowController(Context context, CP30AProfileExecutorImpl bleProfileExecutor, CP30ADecoder decoder, HeightScaleDevice baseDevice, Operation operation) {
        super(context, bleProfileExecutor, decoder, baseDevice, operation);
    }

    @Override
    public void decode(BluetoothGattCharacteristic characteristic) {
        if (null == characteristic) {
            QNLogger.logE("HeightScale", "Decoder 收到的特征值为 null");
            return;
        }

        String shortUuid = ConvertUtils.uuidClip(characteristic.getUuid());
        byte[] data = characteristic.getValue();
        if (null == characteristic.getValue()) {
            QNLogger.logE("HeightScale", "Decoder 收到的 data 为 null");
            return;
        }

        String log = shortUuid + "       收到: " + ConvertUtils.bytes2HexString(data);
        QNLogger.logI("HeightScale", log);

        // The first byte selects the frame type; only 0x10 is handled, other values are ignored,
        // and a zero-length value would throw on this read.
        switch (data[0]) {
            case 0x10: {
                CP30AData measureData = mDecoder.decode0x10(data);
                QNLogger.logE("HeightScale", "收到测量数据: " + measureData);
                getDeviceManager().onGetCP30AData(measureData, mDevice);

                // The acknowledgement is sent only after the manager call returns.
                replyReceivedData();
            }
            default:
                break;
        }
    }

    @Override
    public void replyReceivedData() {
        // The reply is built from the fixed bytes 0x1F and 0x01 by cmdWithCheckSum and carries
        // nothing from the measurement.
        byte[] sendData = ConvertUtils.cmdWithCheckSum(0x1F, 0x01);
        mProfileExecutor.executeWriteRequest(sendData);
    }

}
