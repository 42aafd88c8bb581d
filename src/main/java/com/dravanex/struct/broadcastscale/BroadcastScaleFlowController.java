/*
 * Turns each advertisement packet from a broadcast scale into measurement callbacks. decode checks
 * that a one-to-one scale is bound to this phone, reports the device as ready to interact, has the
 * decoder parse the bytes, and sends the result to the manager by data type. setScaleUnit only
 * stores the new unit in the Operation and raises needNoticeSetUnitResult, and decode passes both
 * to the decoder with every packet.
 */
package com.dravanex.struct.broadcastscale;

import android.bluetooth.le.ScanResult;
import android.content.Context;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibBleResponse;
import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.opera.advertise.BleAdvertiseExecutorImpl;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.blecenter.utils.MacUtils;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.broadcastscale.constant.BroadcastScaleDataType;
import com.dravanex.struct.broadcastscale.model.BroadcastDevice;
import com.dravanex.struct.broadcastscale.model.BroadcastKitchenScaleData;
import com.dravanex.struct.broadcastscale.model.BroadcastKitchenScaleDevice;
import com.dravanex.struct.broadcastscale.model.BroadcastScaleData;
import com.dravanex.struct.broadcastscale.model.BroadcastScaleDevice;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

/**
 * @func 包含各种实际的控制逻辑
 */
public class BroadcastScaleFlowController extends BroadcastScaleFlowControl {

    protected BroadcastScaleFlowController(Context context, BroadcastScaleScaleExecutorImpl profileExecutor,
                                           BroadcastScaleDecoder decoder, BroadcastDevice device, Operation operation) {
        super(context, profileExecutor, decoder, device, operation);
        // The decoder is given only a weak reference, so it does not keep this controller alive.
        mDecoder.setBroadcastFlowController(new WeakReference<>(this));
    }

    public void decode(ScanResult scanResult) {
        // These are the raw advertisement bytes; a null array ends the call with no callback.
        byte[] data = scanResult.getScanRecord().getBytes();
        if (null == data) {
            QNLogger.logE("BroadcastScale", "Decoder 收到的 data 为 null");
            return;
        }
        QNLogger.logI("BroadcastScale", "收到: " + ConvertUtils.bytes2HexString(data));
        if (mDevice.isQs1DoubleScale() && data.length > 21) {
            // For one-to-one body scales, bytes 19 to 21 hold a MAC suffix in reverse order. It is
            // compared with the phone MAC's last three octets, also reversed. For a phone MAC
            // AA:BB:CC:DD:EE:FF, matchMac is FFEEDD, and advertised bytes DD EE FF give scaleMac
            // FFEEDD, which is a match. The length check keeps index 21 inside the array.
            String scaleMac = String.format("%02X%02X%02X", data[21], data[20], data[19]);
            String[] macSplit = MacUtils.getMacFromHardware().split(":");
            String matchMac = macSplit[5] + macSplit[4] + macSplit[3];
            QNLogger.logD("BroadcastScale", "scaleMac=" + scaleMac
                    + ",matchMac=" + matchMac + ",phoneMac=" + Arrays.toString(macSplit));
            // Only a matching suffix or FFFFFF lets the packet through. Any other value
            // disconnects this device and drops the packet.
            if (!scaleMac.equalsIgnoreCase(matchMac) && !scaleMac.equalsIgnoreCase("FFFFFF")) {
                QNLogger.logE("BroadcastScale", "一对一秤已被其他设备连接!");
                mProfileExecutor.disconnect();
                return;
            }
        } else if (mDevice.isDoubleKitchenScale() && data.length > 18) {
            // Same check for one-to-one kitchen scales, with the suffix in bytes 16 to 18.
            String scaleMac = String.format("%02X%02X%02X", data[18], data[17], data[16]);
            String[] macSplit = MacUtils.getMacFromHardware().split(":");
            String matchMac = macSplit[5] + macSplit[4] + macSplit[3];
            QNLogger.logD("BroadcastScale", "scaleMac=" + scaleMac
                    + ",matchMac=" + matchMac + ",phoneMac=" + Arrays.toString(macSplit));
            if (!scaleMac.equalsIgnoreCase(matchMac) && !scaleMac.equalsIgnoreCase("FFFFFF")) {
                QNLogger.logE("BroadcastScale", "一对一厨房秤已被其他设备连接!");
                mProfileExecutor.disconnect();
                return;
            }
        }
        // Sent for every packet that passes the check, before decoding, even if the decoder then
        // returns null.
        noticeAllowInteract(LibCommonResponse.SUCCESS, mDevice);
        if (mDevice instanceof BroadcastScaleDevice) {
            BroadcastScaleData scaleData = mDecoder.decodeMeasureData(mContext, mOperation, needNoticeSetUnitResult, data, (BroadcastScaleDevice) mDevice);
            BroadcastScaleManager manager = getDeviceManager();
            if (null != scaleData && null != manager) {
                // Only the real-time and measure-end types are forwarded; any other data type is
                // dropped here.
                if (scaleData.getDataType() == BroadcastScaleDataType.REAL_TIME_WEIGHT) {
                    QNLogger.logInteriorD("BroadcastScale", "收到实时重量数据: " + scaleData);
                    manager.onGetRealTimeData(scaleData, (BroadcastScaleDevice) mDevice);
                } else if (scaleData.getDataType() == BroadcastScaleDataType.MEASURE_END) {
                    QNLogger.logInteriorD("BroadcastScale", "收到最终测量数据: " + scaleData);
                    manager.onGetMeasureEndData(scaleData, (BroadcastScaleDevice) mDevice);
                }
            }
        } else if (mDevice instanceof BroadcastKitchenScaleDevice) {
            BroadcastKitchenScaleData kitchenScaleData = mDecoder.
                    decodeKSMeasureData(mContext, mOperation, needNoticeSetUnitResult, data, (BroadcastKitchenScaleDevice) mDevice);
            BroadcastScaleManager manager = BroadcastScaleManager.getInstance(mContext);
            if (null != kitchenScaleData && null != manager) {
                manager.onGetKitchenScaleMeasureData(kitchenScaleData, (BroadcastKitchenScaleDevice) mDevice);
            }
        }
    }

    protected void stopPostAdvertiseData() {
        // Only one-to-one devices stop advertising. Nothing happens if the advertise executor
        // cannot be obtained.
        if (mDevice.isQs1DoubleScale() || mDevice.isDoubleKitchenScale()) {
            BleAdvertiseExecutorImpl advertiseExecutor = BleAdvertiseExecutorImpl.getInstance(mContext);
            if (null == advertiseExecutor) return;
            advertiseExecutor.postAdvertiseData(advertiseExecutor.buildStartOrStopAdvertiseData());
        }
    }

    public void fetchStorageDataList() {
        List<BroadcastScaleData> storageDataList = mDecoder.getStorageDataList();
        // Skipped when the decoder holds no records or no manager is available. Otherwise the
        // store is cleared, then the list goes to the manager.
        if (!storageDataList.isEmpty() && null != getDeviceManager()) {
            mDecoder.clearStorageDataList();
            getDeviceManager().onGetStorageData(storageDataList, (BroadcastScaleDevice) mDevice);
        }
    }

    @Override
    public LibResponse setScaleUnit(@NonNull final WeightUnit targetWeightUnit) {
        // SUCCESS means the request was stored, not that the scale has changed unit. Devices not
        // yet allowed to interact are refused, and so are those that are none of the three double
        // or one-to-one kinds.
        if (!mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }
        if (!mDevice.isQs1DoubleScale() && !mDevice.isDoubleScale() && !mDevice.isDoubleKitchenScale()) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }
        mOperation.setWeightUnit(targetWeightUnit);
        needNoticeSetUnitResult = true;
        return LibCommonResponse.SUCCESS;
    }

}
