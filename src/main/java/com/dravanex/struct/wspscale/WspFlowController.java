/*
 * Drives the Bluetooth conversation with a body scale in two dialects: a compact frame protocol on
 * the simple characteristics, and a custom/standard protocol on the body-composition, user-control
 * and profile characteristics, picked per call by mDevice.isSimpleWspScale(). Incoming
 * notifications enter through decode, which routes on characteristic UUID and first byte either to
 * mProfileExecutor.onResponseHead, where pending requests are matched, or to decoder-driven
 * callbacks on the device manager. Outgoing commands become WriteRequest, ReadRequest or
 * ComposeTask objects queued on mProfileExecutor; public methods return once work is queued and
 * report outcomes later through getDeviceManager(). After connecting, the handshake runs
 * syncScaleTime, then readDeviceSupportInfo when supported, then the automatic unit set, which
 * ends in noticeAllowInteract. mUser, set by registerOrVisitUser, is shared state for the
 * weight-identify and resistance-overwrite commands.
 */
package com.dravanex.struct.wspscale;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.abstraction.OutsideInfoProvider;
import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibBleResponse;
import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibProtocolResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.exception.LibUserResponse;
import com.dravanex.struct.blecenter.feature.ComposeTask;
import com.dravanex.struct.blecenter.feature.SingleTask;
import com.dravanex.struct.blecenter.feature.request.EnableRequest;
import com.dravanex.struct.blecenter.feature.request.ReadRequest;
import com.dravanex.struct.blecenter.feature.request.WriteRequest;
import com.dravanex.struct.blecenter.feature.request.inter.ReadRequestDoneAction;
import com.dravanex.struct.blecenter.feature.request.inter.WriteRequestDoneAction;
import com.dravanex.struct.blecenter.model.EightResistanceData;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.opera.extra.OutsideInfoQuerier;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.wspscale.constant.RouterMode;
import com.dravanex.struct.wspscale.constant.WspAlgorithm;
import com.dravanex.struct.wspscale.constant.WspScaleDataType;
import com.dravanex.struct.wspscale.constant.WspScaleResponse;
import com.dravanex.struct.wspscale.constant.WspScaleUUID;
import com.dravanex.struct.wspscale.constant.WspTaskType;
import com.dravanex.struct.wspscale.model.WspScaleData;
import com.dravanex.struct.wspscale.model.WspScaleDevice;
import com.dravanex.struct.wspscale.model.WspScaleSupportInfo;
import com.dravanex.struct.wspscale.model.WspScaleUser;
import com.dravanex.struct.wspscale.model.WspScaleWifiInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Each command method follows the same shape: check interaction and capability flags on mDevice,
 * build a checksummed frame with ConvertUtils, wrap it in a request that names the write
 * characteristic, the notify characteristic and the bytes a reply must match, then queue it. The
 * returned LibResponse only says whether the command was accepted for sending; the scale's answer
 * arrives asynchronously and is turned into a device-manager callback inside the request's done
 * action.
 */
public class WspFlowController extends WspFlowControl {

    /**
     * Passes every collaborator to WspFlowControl, which holds them as mProfileExecutor, mDecoder,
     * mDevice and mOperation for the methods below.
     */
    protected WspFlowController(Context context, WspScaleProfileExecutorImpl profileExecutor, WspScaleDecoder decoder, WspScaleDevice device, Operation mOperation) {
        super(context, profileExecutor, decoder, device, mOperation);
    }

    /**
     * Entry point for every notification or read value. Routing depends first on the
     * characteristic UUID and then on data[0] (and for FFE1 replies also data[1]); bytes that no
     * branch recognises are logged and dropped.
     */
    public void decode(BluetoothGattCharacteristic characteristic) {
        if (null == characteristic) {
            QNLogger.logE("WspScale", "Decoder 收到的特征值为 null");
            return;
        }

        // The raw UUID, not the clipped string, is what onResponseHead receives, because the
        // executor matches replies against the characteristic a pending request is waiting on.
        final UUID uuid = characteristic.getUuid();
        final String uuidString = ConvertUtils.uuidClip(characteristic.getUuid());
        final byte[] data = characteristic.getValue();
        // A null payload stops processing here; every branch below indexes data[0] directly.
        if (null == characteristic.getValue()) {
            QNLogger.logE("WspScale", "Decoder 收到的 data 为 null");
            return;
        }
        QNLogger.logI("WspScale", uuidString + "       收到: " + ConvertUtils.bytes2HexString(data));

        // Simple-scale data channel. The listed heads are replies to commands this class writes on
        // FFA1, for example 0xA1 answers the 0xA0 time frame, 0xA3 answers the 0xA2 user frames
        // and 0xA7 answers the 0xA6 unit frame; they go to the executor so the waiting
        // WriteRequest can check its match list.
        if (characteristic.getUuid().equals(WspScaleUUID.SIMPLE_DATA_CHARACTERISTIC_FFA2.getUUID())) {
            //精简称
            switch (data[0]) {
                case (byte) 0xA1:
                case (byte) 0xA3:
                case (byte) 0xA7:
                case (byte) 0xAD:
                case (byte) 0xAF:
                case (byte) 0xB3: {
                    //指令应答
                    mProfileExecutor.onResponseHead(data, uuid);
                    break;
                }
                // 0xA4 carries in-progress readings. Only packets the decoder marks as a full
                // composite are forwarded, and only the three listed data types get a callback;
                // any other type from 0xA4 is silently ignored.
                case (byte) 0xA4: {
                    WspScaleData data0xA4 = mDecoder.decodeSimple0xA4(data, mDevice);
                    if (null != data0xA4 && data0xA4.isFullComposeData() && null != getDeviceManager()) {
                        if (data0xA4.getDataType() == WspScaleDataType.REAL_TIME_WEIGHT) {
                            getDeviceManager().onGetRealTimeData(data0xA4, mDevice);
                        } else if (data0xA4.getDataType() == WspScaleDataType.MEASURING_FAT) {
                            getDeviceManager().onGetMeasuringFatData(data0xA4, mDevice);
                        } else if (data0xA4.getDataType() == WspScaleDataType.MEASURING_HEART) {
                            getDeviceManager().onGetMeasuringHeartData(data0xA4, mDevice);
                        }
                    }
                    break;
                }
                // 0xA5 is the end-of-measurement packet. Stored records are flushed first, so the
                // manager receives onGetStorageData before onGetMeasureEndData for the same
                // session.
                case (byte) 0xA5: {
                    WspScaleData data0xA5 = mDecoder.decodeSimple0xA5(data, mDevice);
                    if (null != data0xA5 && data0xA5.isFullComposeData() && data0xA5.getDataType() == WspScaleDataType.MEASURE_END && null != getDeviceManager()) {
                        //检查是否需要发送存储数据
                        checkIfNeedSendStorageDataList();
                        getDeviceManager().onGetMeasureEndData(data0xA5, mDevice);
                    }
                    break;
                }
                default:
                    break;
            }
        }//精简称-简单数据包

        else if (characteristic.getUuid().equals(WspScaleUUID.USER_DATA_CHARACTERISTIC_2A9F.getUUID())) {
            // Every notification on the user-control characteristic is a reply to the register
            // (0x01) or visit (0x02) writes; the executor pairs them using the 0x20 plus
            // sub-command match lists built in registerOrVisitUser and visitUser.
            mProfileExecutor.onResponseHead(data, uuid);
        }

        else if (characteristic.getUuid().equals(WspScaleUUID.TIME_CHARACTERISTIC_FFF1.getUUID())) {
            // Wi-Fi channel. The odd heads 0x61 through 0x73 answer the even heads sendWifiInfo
            // writes: 0x60 gets 0x61, 0x62 gets 0x63, and so on up to 0x72 getting 0x73.
            switch (data[0]) {
                case 0x61:
                case 0x63:
                case 0x65:
                case 0x67:
                case 0x69:
                case 0x6B:
                case 0x6F:
                case 0x71:
                case 0x73: {
                    mProfileExecutor.onResponseHead(data, uuid);
                    break;
                }
                // 0x56 carries one scanned network. The 0x57 acknowledgement is queued even when
                // decoding fails or no manager is attached, so the scale keeps sending the rest of
                // its scan list.
                case 0x56: {
                    WspScaleWifiInfo info = mDecoder.decode0x56(data);
                    if (null != info && null != getDeviceManager()) {
                        getDeviceManager().onGetWifiInfo(info, mDevice);
                    }
                    //回复已接收ssid
                    replyReceivedSSID();
                    break;
                }
                // 0x58 marks the end of the scan; answering with 0x59 is all that happens, no
                // callback is raised here.
                case 0x58: {
                    replyEndWifiScan();
                    break;
                }
                // 0x74 is the pairing outcome. The 0x75 acknowledgement is sent only when a
                // manager exists, and the success or failure callback is posted on mHandler 3000
                // ms later instead of being raised right away.
                case 0x74: {
                    boolean isSuccess = mDecoder.decode0x74(data);
                    QNLogger.logD("WspScale", "配网结果: " + isSuccess);
                    if (null != getDeviceManager()) {
                        replyReceivedPairNetResult();
                        //延迟3秒回调配网结果
                        mHandler.postDelayed(() -> {
                            if (isSuccess) {
                                getDeviceManager().onPairNetSuccess(mDevice);
                            } else {
                                getDeviceManager().onPairNetFail(LibProtocolResponse.PAIR_NET_FAIL_CONNECT_ERROR, mDevice);
                            }
                        }, 3_000);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        else if (characteristic.getUuid().equals(WspScaleUUID.SIMPLE_DATA_CHARACTERISTIC_FFA4.getUUID())) {
            switch (data[0]) {
                case 0x61:
                case 0x63:
                case 0x65:
                case 0x67:
                case 0x69:
                case 0x6B:
                case 0x6F:
                case 0x71:
                case 0x73: {
                    mProfileExecutor.onResponseHead(data, uuid);
                    break;
                }
                case 0x56: {
                    WspScaleWifiInfo info = mDecoder.decode0x56(data);
                    if (null != info && null != getDeviceManager()) {
                        getDeviceManager().onGetWifiInfo(info, mDevice);
                    }
                    //回复已接收ssid
                    replyReceivedSSID();
                    break;
                }
                case 0x58: {
                    replyEndWifiScan();
                    break;
                }
                case 0x74: {
                    boolean isSuccess = mDecoder.decode0x74(data);
                    QNLogger.logD("WspScale", "配网结果: " + isSuccess);
                    if (null != getDeviceManager()) {
                        replyReceivedPairNetResult();
                        //延迟3秒回调配网结果
                        mHandler.postDelayed(() -> {
                            if (isSuccess) {
                                getDeviceManager().onPairNetSuccess(mDevice);
                            } else {
                                getDeviceManager().onPairNetFail(LibProtocolResponse.PAIR_NET_FAIL_CONNECT_ERROR, mDevice);
                            }
                        }, 3_000);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        else if (characteristic.getUuid().equals(WspScaleUUID.BODY_COMPOSITION_CHARACTERISTIC_FFE1.getUUID())) {
            //自定义数据包，wifi相关指令只在八电极秤中处理
            switch (data[0]) {
                // On the custom channel Wi-Fi frames are honoured only for eight-electrode
                // devices; for any other device decode returns immediately, so no 0x57
                // acknowledgement is sent.
                case 0x56: {
                    //支持八电极
                    if (null == mDevice || !mDevice.isSupportEight()) {
                        return;
                    }
                    WspScaleWifiInfo info = mDecoder.decode0x56(data);
                    if (null != info && null != getDeviceManager()) {
                        getDeviceManager().onGetWifiInfo(info, mDevice);
                    }
                    replyReceivedSSID();
                    break;
                }
                case 0x58: {
                    //支持八电极
                    if (null == mDevice || !mDevice.isSupportEight()) {
                        return;
                    }
                    replyEndWifiScan();
                    break;
                }
                // Custom-scale replies start with 0x20 and name the answered command in data[1]:
                // 0x03 unit, 0x05 delete users, 0x06 screen delay, 0x07 weight identify, 0x10
                // support info, 0x11 reset, 0x13 to 0x17 display, heart-rate, adjust and
                // resistance commands, 0x19 fat control, 0x20 transfer switch and 0xB7.
                // Sub-commands outside this list are never delivered to the executor, so a new
                // command needs its code added here or its request will wait in vain.
                case 0x20: {
                    switch (data[1]) {
                        case (byte) 0xB7:
                        case 0x03:
                        case 0x05:
                        case 0x06:
                        case 0x07:
                        case 0x10:
                        case 0x11:
                        case 0x12:
                        case 0x13:
                        case 0x14:
                        case 0x15:
                        case 0x16:
                        case 0x17:
                        case 0x19:
                        case 0x20: {
                            mProfileExecutor.onResponseHead(data, uuid);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                // Wi-Fi command replies arriving on FFE1, accepted only for eight-electrode
                // devices like the other Wi-Fi frames on this characteristic.
                case 0x61:
                case 0x63:
                case 0x65:
                case 0x67:
                case 0x69:
                case 0x6B:
                case 0x6F:
                case 0x71:
                case 0x73: {
                    //支持八电极
                    if (null == mDevice || !mDevice.isSupportEight()) {
                        return;
                    }
                    mProfileExecutor.onResponseHead(data, uuid);
                    break;
                }
                // Unlike the FFF1 and FFA4 paths, the pairing result on FFE1 is reported to the
                // manager at once with no 3-second delay, after the 0x75 acknowledgement has been
                // queued.
                case 0x74: {
                    //支持八电极
                    if (null == mDevice || !mDevice.isSupportEight()) {
                        return;
                    }
                    boolean isSuccess = mDecoder.decode0x74(data);
                    QNLogger.logD("WspScale", "配网结果: " + isSuccess);
                    if (null != getDeviceManager()) {
                        replyReceivedPairNetResult();
                        if (isSuccess) {
                            getDeviceManager().onPairNetSuccess(mDevice);
                        } else {
                            getDeviceManager().onPairNetFail(LibProtocolResponse.PAIR_NET_FAIL_CONNECT_ERROR, mDevice);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }//自定义称-自定义数据包

        else if (characteristic.getUuid().equals(WspScaleUUID.WEIGHT_CHARACTERISTIC_2A9D.getUUID())) {
            // Standard weight-measurement characteristic; the decoder gets mDevice so it can apply
            // device-specific scaling, and dispatch by data type mirrors the 0xA4 branch.
            WspScaleData weightData = mDecoder.decodeWeightData(data, mDevice);
            if (null != weightData && weightData.isFullComposeData() && null != getDeviceManager()) {
                if (weightData.getDataType() == WspScaleDataType.REAL_TIME_WEIGHT) {
                    //实时体重
                    getDeviceManager().onGetRealTimeData(weightData, mDevice);
                } else if (weightData.getDataType() == WspScaleDataType.MEASURING_FAT) {
                    //正在测量体脂肪
                    getDeviceManager().onGetMeasuringFatData(weightData, mDevice);
                } else if (weightData.getDataType() == WspScaleDataType.MEASURING_HEART) {
                    //正在心率
                    getDeviceManager().onGetMeasuringHeartData(weightData, mDevice);
                }
            }
        }//标准称-蓝牙标准称重数据包

        else if (characteristic.getUuid().equals(WspScaleUUID.BODY_COMPOSITION_CHARACTERISTIC_2A9C.getUUID())) {
            // Standard body-composition indication; treated like the simple 0xA5 packet, with
            // stored records flushed before the end-of-measurement callback.
            WspScaleData fatData = mDecoder.decodeIndicatorData(data, mDevice);
            if (null != fatData && fatData.isFullComposeData() && fatData.getDataType() == WspScaleDataType.MEASURE_END && null != getDeviceManager()) {
                //检查是否需要发送存储数据
                checkIfNeedSendStorageDataList();
                getDeviceManager().onGetMeasureEndData(fatData, mDevice);
            }
        }//标准称-测量指示

        else if (characteristic.getUuid().equals(WspScaleUUID.DEVICE_INFORMATION_CHARACTERISTIC_2A25.getUUID())) {
            //标准称SN
            mProfileExecutor.onResponseHead(data, uuid);
        }
    }

    /**
     * Collects any historical records the decoder accumulated and hands them over in one callback.
     * The decoder's list is cleared before the callback; when the list is null or empty nothing is
     * sent.
     */
    private void checkIfNeedSendStorageDataList() {
        List<WspScaleData> storageList = mDecoder.getStorageDataList();
        if (null != storageList && !storageList.isEmpty()) {
            mDecoder.clearStorageDataList();
            if (null != getDeviceManager()) {
                getDeviceManager().onGetStorageData(storageList, mDevice);
            }
        }
    }


    /**
     * First step of the post-connection handshake. On simple scales the next step starts only
     * after the scale confirms the time; on other scales the time write expects no reply and the
     * next step is queued straight behind it.
     */
    @Override
    public void syncScaleTime() {
        QNLogger.logD("WspScale", "同步秤端时间");

        //精简称
        if (mDevice.isSimpleWspScale()) {
            // Simple frame: head 0xA0 followed by the current time from utcYMDHMS2Bytes with its
            // flag false; cmdWithCntCheckSum wraps the payload with the count and checksum bytes
            // the simple protocol needs.
            byte[] data = ConvertUtils.cmdWithCntCheckSum(new Object[]{
                    0xA0,
                    ConvertUtils.utcYMDHMS2Bytes(ConvertUtils.getCurrentSeconds(), false)
            });

            // The match list makes the executor accept only an FFA2 notification whose byte 0 is
            // 0xA1, which decode routes to onResponseHead.
            WriteRequest setTimeRequest = WriteRequest.buildResponseWriteRequest(
                    data,
                    "type_simple_data_write_ffa1",
                    "type_simple_data_notify_ffa2",
                    ConvertUtils.createMatchByteList(
                            new Pair(0, (byte) 0xA1)
                    ),
                    mProfileExecutor::writeCharacteristic,
                    new WriteRequestDoneAction() {
                        @Override
                        public void runOnError(LibResponse response, SingleTask scaleTaskResponse) {
                        }

                        @Override
                        public void runOnReceiveData(byte[] data, SingleTask task) {
                            // Byte 2 of the reply is the status; anything other than 0x01 fails
                            // the task with SYNC_DEVICE_TIME_FAIL and the handshake stops here, so
                            // neither the support info nor the unit is set and noticeAllowInteract
                            // is not called on this path.
                            boolean isSuccess = data[2] == 0x01;
                            if (isSuccess) {
                                task.acceptResponse(LibCommonResponse.SUCCESS);
                                //设置时间后，根据设备类型以区分后续开关等指令
                                if (mDevice.isSupportReadDeviceInfo()) {
                                    //支持读设备信息
                                    readDeviceSupportInfo();
                                } else {
                                    //不支持，直接去设置单位
                                    setScaleUnit(WspTaskType.AUTO_SET_SCALE_UNIT, mOperation.getWeightUnit());
                                }
                            } else {
                                task.acceptResponse(LibProtocolResponse.SYNC_DEVICE_TIME_FAIL);
                            }
                        }
                    }
            );
            // Queued through the inherited helper together with the FFA2 notify key, the
            // characteristic on which the 0xA1 reply must arrive.
            doEnableIfNeedBeforeWrite("type_simple_data_notify_ffa2", setTimeRequest);
        }//精简称-同步秤端时间
        else {
            // Writes the current-time characteristic with the time bytes (flag true) followed by
            // two zero bytes, as a plain write with no reply expected.
            WriteRequest setTimeRequest = WriteRequest.buildWriteRequest(
                    ConvertUtils.objectArrayConvertToByteArray(
                            new Object[]{
                                    ConvertUtils.utcYMDHMS2Bytes(ConvertUtils.getCurrentSeconds(), true),
                                    0,
                                    0
                            }),
                    "type_current_time_2a2b",
                    mProfileExecutor::writeCharacteristic
            );
            // The following readDeviceSupportInfo or setScaleUnit call queues its own request
            // right after this one, without waiting for any acknowledgement of the time write.
            doEnableIfNeedBeforeWrite("type_current_time_2a2b", setTimeRequest);
            //体脂称端
            //设置时间后，根据设备类型以区分后续开关等指令
            if (mDevice.isSupportReadDeviceInfo()) {
                //支持读设备信息
                readDeviceSupportInfo();
            } else {
                //不支持，直接去设置单位
                QNLogger.logInteriorD("WspScale", "不支持读取设备信息，直接设置单位");
                setScaleUnit(WspTaskType.AUTO_SET_SCALE_UNIT, mOperation.getWeightUnit());
            }
        }
    }

    /**
     * Second handshake step: asks the scale which optional features it has, lets the decoder store
     * the answer on mDevice, and always continues to the automatic unit set.
     */
    @Override
    public void readDeviceSupportInfo() {
        QNLogger.logInteriorD("WspScale", "读取设备支持信息");

        //精简称
        if (mDevice.isSimpleWspScale()) {
            // Simple frame 0xAE, 0x01; its reply is expected with head 0xAF.
            byte[] data = ConvertUtils.cmdWithCntCheckSum(
                    new Object[]{
                            0xAE,
                            0x01
                    });

            WriteRequest readDeviceInfoRequest = WriteRequest.buildResponseWriteRequest(
                    data,
                    "type_simple_data_write_ffa1",
                    "type_simple_data_notify_ffa2",
                    ConvertUtils.createMatchByteList(
                            new Pair(0, (byte) 0xAF)
                    ),
                    mProfileExecutor::writeCharacteristic,
                    new WriteRequestDoneAction() {
                        @Override
                        public void runOnError(LibResponse response, SingleTask scaleTaskResponse) {
                        }

                        @Override
                        public void runOnReceiveData(byte[] data, SingleTask task) {
                            // The task succeeds on any matched reply; the content is only parsed
                            // afterwards by decode0xAF, which fills the support info that
                            // setScaleUnit reads next.
                            task.acceptResponse(LibCommonResponse.SUCCESS);

                            //解析支持类型
                            mDecoder.decode0xAF(data, mDevice);
                            //直接去设置单位

                            setScaleUnit(WspTaskType.AUTO_SET_SCALE_UNIT, mOperation.getWeightUnit());
                        }
                    }
            );
            doEnableIfNeedBeforeWrite("type_simple_data_notify_ffa2", readDeviceInfoRequest);
        }
        //体脂称端-读取支持类型
        else {
            // Custom frame 0x10, 0x01, 0 built with cmdWithCheckSum, which unlike the simple
            // variant carries no count byte.
            byte[] data = ConvertUtils.cmdWithCheckSum(
                    new Object[]{
                            0x10, 0x01, 0
                    });

            WriteRequest readDeviceInfoRequest = WriteRequest.buildResponseWriteRequest(
                    data,
                    "type_body_composition_write_ffe2",
                    "type_body_composition_read_ffe1",

                    ConvertUtils.createMatchByteList(
                            new Pair(0, (byte) 0x20),
                            new Pair(1, (byte) 0x10)
                    ),
                    mProfileExecutor::writeCharacteristic,
                    new WriteRequestDoneAction() {
                        @Override
                        public void runOnError(LibResponse response, SingleTask scaleTaskResponse) {
                        }

                        @Override
                        public void runOnReceiveData(byte[] data, SingleTask task) {
                            // decode0x2010 stores the support flags on mDevice before setScaleUnit
                            // runs, so the unit fallback logic there sees the fresh capabilities.
                            task.acceptResponse(LibCommonResponse.SUCCESS);
                            //解析支持类型
                            mDecoder.decode0x2010(data, mDevice);
                            //直接去设置单位
                            setScaleUnit(WspTaskType.AUTO_SET_SCALE_UNIT, mOperation.getWeightUnit());
                        }
                    }
            );
            // The enable key is the FFE1 read characteristic, because that is where the 0x20 0x10
            // reply is expected.
            doEnableIfNeedBeforeWrite("type_body_composition_read_ffe1", readDeviceInfoRequest);
        }

    }

    /**
     * Shared implementation for the automatic unit set of the handshake and the user-requested
     * one; taskType decides both whether the interaction check applies and which callback receives
     * the result.
     */
    @Override
    public LibResponse setScaleUnit(@NonNull WspTaskType taskType, @NonNull WeightUnit targetWeightUnit) {
        //自动设置单位时不检查是否可交互
        if (!taskType.match(WspTaskType.AUTO_SET_SCALE_UNIT) && !mDevice.isAllowInteract()) {
            // AUTO_SET_SCALE_UNIT bypasses the interaction check because it runs during the
            // handshake, before noticeAllowInteract has been called.
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }
        // The requested unit is stored in mOperation before anything is sent, so it stays recorded
        // even if the scale rejects it or the code below falls back to a different unit code.
        mOperation.setWeightUnit(targetWeightUnit);

        int scaleUnit;
        WspScaleSupportInfo info = mDevice.getWspScaleSupportInfo();
        // Without support info (device never answered or does not support reading it) the unit
        // maps straight to a code, and UNIT_LB and UNIT_ST share code 0x02.
        if (null == info) {
            switch (mOperation.getWeightUnit()) {
                case UNIT_KG: {
                    scaleUnit = 0x01;
                    break;
                }
                case UNIT_JIN: {
                    scaleUnit = 0x04;
                    break;
                }
                case UNIT_LB:
                case UNIT_ST: {
                    scaleUnit = 0x02;
                    break;
                }
                case UNIT_ST_LB: {
                    scaleUnit = 0x03;
                    break;
                }
                default: {
                    scaleUnit = 0x01;
                    break;
                }
            }
        } else {
            // With support info each unit falls back when the scale lacks it. Example: UNIT_ST on
            // a scale that supports lb but not st yields 0x02; if lb is also unsupported it yields
            // 0x01, the kg code. JIN and LB fall back directly to 0x01.
            switch (mOperation.getWeightUnit()) {
                case UNIT_KG: {
                    scaleUnit = 0x01;
                    break;
                }
                case UNIT_JIN: {
                    scaleUnit = info.isSupportJin() ? 0x04 : 0x01;
                    break;
                }
                case UNIT_LB: {
                    scaleUnit = info.isSupportLb() ? 0x02 : 0x01;
                    break;
                }
                case UNIT_ST: {
                    scaleUnit = info.isSupportSt() ? 0x05 : (info.isSupportLb() ? 0x02 : 0x01);
                    break;
                }
                case UNIT_ST_LB: {
                    scaleUnit = info.isSupportStLb() ? 0x03 : (info.isSupportLb() ? 0x02 : 0x01);
                    break;
                }
                default: {
                    scaleUnit = 0x01;
                    break;
                }
            }
        }

        //精简称
        if (mDevice.isSimpleWspScale()) {
            // Simple frame 0xA6, 0x00, unit code; its reply head is 0xA7.
            byte[] dataBytes = ConvertUtils.cmdWithCntCheckSum(new Object[]{
                    0xA6,
                    0x00,
                    scaleUnit
            });

            // This overload of buildResponseWriteRequest also receives taskType, so the request is
            // tagged with the kind of unit task it belongs to.
            WriteRequest setUnitRequest = WriteRequest.buildResponseWriteRequest(
                    dataBytes,
                    taskType,
                    "type_simple_data_write_ffa1",
                    "type_simple_data_notify_ffa2",
                    ConvertUtils.createMatchByteList(
                            new Pair(0, (byte) 0xA7)
                    ),
                    mProfileExecutor::writeCharacteristic,
                    new WriteRequestDoneAction() {
                        @Override
                        public void runOnError(LibResponse response, SingleTask scaleTaskResponse) {

                            // Failures of the automatic set still call noticeAllowInteract,
                            // passing the failure response, so the handshake always reports an end
                            // state; a user-requested set reports through onSetUnitResult instead.
                            if (taskType.match(WspTaskType.AUTO_SET_SCALE_UNIT)) {
                                noticeAllowInteract(response, mDevice);
                            } else if (taskType.match(WspTaskType.SET_SCALE_UNIT)) {
                                if (null != getDeviceManager()) {
                                    getDeviceManager().onSetUnitResult(response, mDevice);
                                }
                            }
                        }

                        @Override
                        public void runOnReceiveData(byte[] data, SingleTask task) {
                            // Here any non-zero status byte counts as success, whereas most other
                            // commands in this class require exactly 0x01.
                            boolean isSuccess = data[2] != 0x00;
                            LibResponse response = isSuccess ? LibCommonResponse.SUCCESS : LibProtocolResponse.SET_UNIT_FAIL;
                            // The task receives the real outcome, but for the automatic set
                            // noticeAllowInteract is given SUCCESS even when the scale refused the
                            // unit, so a rejected unit does not block interaction.
                            if (taskType.match(WspTaskType.AUTO_SET_SCALE_UNIT)) {
                                task.acceptResponse(response);
                                //允许交互，发送允许交互监听
                                noticeAllowInteract(LibCommonResponse.SUCCESS, mDevice);
                            } else if (taskType.match(WspTaskType.SET_SCALE_UNIT)) {
                                task.acceptResponse(response);
                                if (null != getDeviceManager()) {
                                    getDeviceManager().onSetUnitResult(response, mDevice);
                                }
                            }
                        }
                    });
            doEnableIfNeedBeforeWrite("type_simple_data_notify_ffa2", setUnitRequest);
        }

        //自定义称
        else {
            // Custom frame 0x03, 0x00, unit code; the reply is matched by 0x20 in byte 0 and 0x03
            // in byte 1.
            byte[] data = ConvertUtils.cmdWithCheckSum(new Object[]{
                    0x03,
                    0x00,
                    scaleUnit
            });

            WriteRequest setUnitRequest = WriteRequest.buildResponseWriteRequest(
                    data,
                    taskType,
                    "type_body_composition_write_ffe2",
                    "type_body_composition_read_ffe1",
                    ConvertUtils.createMatchByteList(
                            new Pair(0, (byte) 0x20),
                            new Pair(1, (byte) 0x03)
                    ),
                    mProfileExecutor::writeCharacteristic,
                    new WriteRequestDoneAction() {
                        @Override
                        public void runOnError(LibResponse response, SingleTask scaleTaskResponse) {

                            if (taskType.match(WspTaskType.AUTO_SET_SCALE_UNIT)) {
                                noticeAllowInteract(response, mDevice);
                            } else if (taskType.match(WspTaskType.SET_SCALE_UNIT)) {
                                if (null != getDeviceManager()) {
                                    getDeviceManager().onSetUnitResult(response, mDevice);
                                }
                            }
                        }

                        @Override
                        public void runOnReceiveData(byte[] data, SingleTask task) {
                            boolean isSuccess = data[2] != 0x00;
                            LibResponse response = isSuccess ? LibCommonResponse.SUCCESS : LibProtocolResponse.SET_UNIT_FAIL;
                            if (taskType.match(WspTaskType.AUTO_SET_SCALE_UNIT)) {
                                task.acceptResponse(response);
                                //允许交互，发送允许交互监听
                                noticeAllowInteract(LibCommonResponse.SUCCESS, mDevice);
                            } else if (taskType.match(WspTaskType.SET_SCALE_UNIT)) {
                                task.acceptResponse(response);
                                if (null != getDeviceManager()) {
                                    getDeviceManager().onSetUnitResult(response, mDevice);
                                }
                            }
                        }
                    });
            doEnableIfNeedBeforeWrite("type_body_composition_read_ffe1", setUnitRequest);

        }

        // Means only that the request was queued; the scale's verdict arrives later through
        // onSetUnitResult or noticeAllowInteract.
        return LibCommonResponse.SUCCESS;
    }

    /**
     * Public entry point: SET_SCALE_UNIT makes the interaction check apply and routes the outcome
     * to onSetUnitResult.
     */
    @Override
    public LibResponse setScaleUnit(@NonNull WeightUnit targetWeightUnit) {
        return setScaleUnit(WspTaskType.SET_SCALE_UNIT, targetWeightUnit);
    }

    /**
     * Reads the serial-number characteristic; requires an interactive device that advertises SN
     * support.
     */
    @Override
    public LibResponse readSn() {
        QNLogger.logInteriorD("WspScale", "读取SN");

        if (!mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }

        if (!mDevice.isSupportReadSn()) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }

        // A plain GATT read rather than a write with reply; the decoded string is reported only
        // when non-empty, yet the task is marked successful either way.
        ReadRequest readRequest = ReadRequest.buildReadRequest(
                "type_sn_2a25",
                mProfileExecutor::readCharacteristic,
                new ReadRequestDoneAction() {
                    @Override
                    public void runOnError(LibResponse response, SingleTask scaleTaskResponse) {

                    }

                    @Override
                    public void runOnReceiveData(byte[] data, SingleTask task) {
                        String sn = mDecoder.decodeSn(data);
                        if (!TextUtils.isEmpty(sn) && null != getDeviceManager()) {
                            getDeviceManager().onGetSn(sn, mDevice);
                        }
                        task.acceptResponse(LibCommonResponse.SUCCESS);
                    }
                }
        );
        mProfileExecutor.addTask(readRequest);
        return LibCommonResponse.SUCCESS;
    }

    /**
     * Removes up to eight user slots at once by packing the slot numbers into a bitmask sent in a
     * single command.
     */
    @Override
    public LibResponse deleteUsers(@NonNull List<Integer> indexList) {
        if (!mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }

        // An empty list succeeds immediately without any write and without calling
        // onDeleteUserResult.
        if (indexList.isEmpty()) {
            //索引列表为空
            return LibCommonResponse.SUCCESS;
        }

        QNLogger.logInteriorD("WspScale", "删除用户");

        // Slot n sets bit n-1 and values outside 1 to 8 are skipped. Example: indices 1, 3 and 9
        // give 0x01 | 0x04 = 0x05, with 9 ignored; duplicates set the same bit twice and change
        // nothing.
        int indexCode = 0x00;
        for (Integer integer : indexList) {
            //只取1到8的索引，每个用户占一位
            if (integer > 0 && integer < 9) {
                indexCode |= (0x01 << (integer - 1));
            }
        }

        //精简称
        if (mDevice.isSimpleWspScale()) {
            // Simple frame 0xA2 with operation 0x04, the mask, and eight zero padding bytes; 0xA2
            // is the same head used for register (0x01) and visit (0x02).
            byte[] data = ConvertUtils.cmdWithCntCheckSum(new Object[]{
                    0xA2,
                    0x04,
                    indexCode,
                    0x00,
                    0x00,
                    0x00,
                    0x00,
                    0x00,
                    0x00,
                    0x00,
                    0x00
            });

            // Byte 2 of the 0xA3 reply echoes the operation, so matching on 0x04 keeps a pending
            // delete from consuming a register or visit reply.
            WriteRequest deleteUserRequest = WriteRequest.buildResponseWriteRequest(
                    data,
                    "type_simple_data_write_ffa1",
                    "type_simple_data_notify_ffa2",
                    ConvertUtils.createMatchByteList(
                            new Pair(0, (byte) 0xA3),
                            new Pair(2, (byte) 0x04)
                    ),
                    mProfileExecutor::writeCharacteristic,
                    new WriteRequestDoneAction() {
                        @Override
                        public void runOnError(LibResponse response, SingleTask scaleTaskResponse) {
                            if (null != getDeviceManager()) {
                                getDeviceManager().onDeleteUserResult(response, mDevice);
                            }
                        }

                        @Override
                        public void runOnReceiveData(byte[] data, SingleTask task) {
                            // For the simple delete the status sits in byte 3 and success is 0x01.
                            boolean isSuccess = data[3] == 0x01;
                            LibResponse response = isSuccess ? LibCommonResponse.SUCCESS : LibUserResponse.DELETE_USER_FAIL;
                            task.acceptResponse(response);

                            if (null != getDeviceManager()) {
                                getDeviceManager().onDeleteUserResult(response, mDevice);
                            }
                        }
                    });

            mProfileExecutor.addTask(deleteUserRequest);

        }//精简称-删除用户

        //自定义称
        else {
            // Custom frame 0x05 followed by the mask as two bytes from int2TwoByte with its flag
            // true; only the low eight bits can be set by the loop above.
            byte[] data = ConvertUtils.cmdWithCheckSum(
                    new Object[]{
                            0x05,
                            ConvertUtils.int2TwoByte(indexCode, true)
                    });


            WriteRequest deleteUserRequest = WriteRequest.buildResponseWriteRequest(
                    data,
                    "type_body_composition_write_ffe2",
                    "type_body_composition_read_ffe1",
                    ConvertUtils.createMatchByteList(
                            new Pair(0, (byte) 0x20),
                            new Pair(1, (byte) 0x05)
                    ),

                    mProfileExecutor::writeCharacteristic,
                    new WriteRequestDoneAction() {
                        @Override
                        public void runOnError(LibResponse response, SingleTask scaleTaskResponse) {
                            if (null != getDeviceManager()) {
                                getDeviceManager().onDeleteUserResult(response, mDevice);
                            }
                        }

                        @Override
                        public void runOnReceiveData(byte[] data, SingleTask task) {
                            // The custom delete reports success as 0x00 in byte 2, the opposite
                            // convention from the simple path.
                            boolean isSuccess = data[2] == 0x00;
                            LibResponse response = isSuccess ? LibCommonResponse.SUCCESS : LibUserResponse.DELETE_USER_FAIL;
                            task.acceptResponse(response);

                            if (null != getDeviceManager()) {
                                getDeviceManager().onDeleteUserResult(response, mDevice);
                            }
                        }
                    });

            mProfileExecutor.addTask(deleteUserRequest);
        }

        return LibCommonResponse.SUCCESS;
    }

    /**
     * Registers a new user on the scale or logs in an existing one, storing the user as mUser so
     * later commands can use its slot index and key.
     */
    @Override
    public LibResponse registerOrVisitUser(@NonNull WspScaleUser wspScaleUser) {

        QNLogger.logD("WspScale", "传入WspScaleUser: " + wspScaleUser);
        QNLogger.logD("WspScale", wspScaleUser.isNeedRegister() ? "注册用户" : "访问用户");

        if (!mDevice.isAllowInteract()) {
            //不能交互
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }

        // Visitors and users needing registration pass without an index; an existing user must
        // already hold slot 1 to 8.
        if (!wspScaleUser.isVisitor() && !wspScaleUser.isNeedRegister() && !wspScaleUser.indexIn1To8()) {
            QNLogger.logE("WspScale", "传入非法的scaleUser");
            return LibCommonResponse.PARAMETER_INVALID;
        }

        // The caller's object is kept by reference, so the index and register flag that the reply
        // handlers set later are visible to the caller too.
        mUser = wspScaleUser;

        //访客用户，强行设置
        if (mUser.isVisitor()) {
            // Visitors are forced onto slot 0xAA with key 9999 and always take the visit path,
            // overwriting whatever the caller set on that object.
            mUser.setIndex(0xAA);
            mUser.setKey(9999);
            mUser.setNeedRegister(false);
        }

        //精简称
        if (mDevice.isSimpleWspScale()) {
            // When registering, slot 0x00 is sent and the scale assigns the slot in its reply.
            final int operateType = mUser.isNeedRegister() ? 0x01 : 0x02;
            final int userIndex = mUser.isNeedRegister() ? 0x00 : mUser.getIndex();
            final byte[] key = ConvertUtils.int2TwoByte(mUser.getKey(), true);
            final int gender = mUser.isMan() ? 0x00 : 0x01;
            // Height is sent in tenths: 170.5 becomes 1705, split into two bytes by int2TwoByte.
            final byte[] height = ConvertUtils.int2TwoByte((int) (mUser.getHeight() * 10), true);
            final int age = mUser.getAge();
            // The user's algorithm code is replaced by the eight-electrode code on eight-electrode
            // scales unless the device says they should keep using the four-electrode method.
            int calcMethod = mUser.getUserAlgorithm().getScaleCode(mUser.isAthlete());
            //如果是八电极秤，
            if (mDevice.isSupportEight() && !mDevice.isSupportEightScaleUseQuadMethod()) {
                //则只计算八电极的方法，而不是精简算法等
                calcMethod = WspAlgorithm.EIGHT_ELECTRODES.getCode();
            }

            final int pregnant = mUser.isPregnant() ? 0x01 : 0x00;

            // Field order in the frame is head, operation, slot, two key bytes, gender, two height
            // bytes, age, algorithm code and pregnancy flag; cmdWithCntCheckSum adds the count and
            // checksum.
            byte[] data = ConvertUtils.cmdWithCntCheckSum(
                    new Object[]{
                            0xA2,
                            operateType,
                            userIndex,
                            key,
                            gender,
                            height,
                            age,
                            calcMethod,
                            pregnant
                    });

            // The reply must start 0xA3 and echo operateType in byte 2, which separates register,
            // visit and delete replies sharing the 0xA3 head.
            WriteRequest setUserRequest = WriteRequest.buildResponseWriteRequest(
                    data,
                    "type_simple_data_write_ffa1",
                    "type_simple_data_notify_ffa2",
                    ConvertUtils.createMatchByteList(
                            new Pair(0, (byte) 0xA3),
                            new Pair(2, (byte) operateType)
                    ),
                    mProfileExecutor::writeCharacteristic,
                    new WriteRequestDoneAction() {
                        @Override
                        public void runOnError(LibResponse response, SingleTask scaleTaskResponse) {
                            final boolean isRegister = operateType == 0x01;
                            if (null != getDeviceManager()) {
                                if (isRegister) {
                                    getDeviceManager().onRegisterUserResult(response, mDevice, mUser);
                                } else {
                                    getDeviceManager().onVisitUserResult(response, mDevice, mUser);
                                }
                            }
                        }

                        @Override
                        public void runOnReceiveData(byte[] data, SingleTask task) {
                            final boolean isRegister = operateType == 0x01;
                            // Status is byte 3; a successful registration also carries the
                            // assigned slot in byte 4, which becomes mUser's index and clears its
                            // register flag.
                            final boolean isSuccess = data[3] == 0x01;

                            if (isRegister) {
                                LibResponse response;
                                if (isSuccess) {
                                    response = LibCommonResponse.SUCCESS;
                                } else {
                                    response = LibUserResponse.EXCEED_THE_MAX_NUM_OF_USERS;
                                }
                                if (isSuccess) {
                                    //注册用户成功，设置用户索引，标记为已注册
                                    mUser.setIndex(ConvertUtils.byte2Int(data[4]));
                                    mUser.setNeedRegister(false);
                                }
                                task.acceptResponse(response);
                                if (null != getDeviceManager()) {
                                    getDeviceManager().onRegisterUserResult(response, mDevice, mUser);
                                }
                            } else {
                                LibResponse response;

                                // Visit failures are split by status: 0x04 means a wrong slot, any
                                // other non-success value is reported as a wrong key.
                                if (isSuccess) {
                                    response = LibCommonResponse.SUCCESS;
                                } else if (data[3] == 0x04) {
                                    response = LibUserResponse.INCORRECT_USER_INDEX;
                                } else {
                                    response = LibUserResponse.INCORRECT_USER_SECRET_KEY;
                                }
                                task.acceptResponse(response);
                                if (null != getDeviceManager()) {
                                    //赋值再回调用户对象
                                    getDeviceManager().onVisitUserResult(response, mDevice, mUser);
                                }
                            }
                        }
                    }
            );

            mProfileExecutor.addTask(setUserRequest);
        }//精简称-注册或访问用户

        //自定义称端
        else {
            // Custom and standard scales use the user-control characteristic, where the register
            // or visit write and its reply share one characteristic.
            List<SingleTask> taskList = new ArrayList<>();
            // Returns null when no enable step is needed, so the compose list may start directly
            // with the register write.
            EnableRequest userRequest = getEnableRequestIfNeed(
                    "type_user_control_2a9f"
            );
            if (null != userRequest) {
                taskList.add(userRequest);
            }

            if (mUser.isNeedRegister()) {
                // Register payload is 0x01 plus the two key bytes; the scale's reply starts 0x20
                // 0x01.
                WriteRequest register = WriteRequest.buildResponseWriteRequest(
                        ConvertUtils.objectArrayConvertToByteArray(
                                new Object[]{
                                        0x01,
                                        ConvertUtils.int2TwoByte(mUser.getKey(), true)
                                }),
                        "type_user_control_2a9f",
                        "type_user_control_2a9f",

                        ConvertUtils.createMatchByteList(
                                new Pair(0, (byte) 0x20),
                                new Pair(1, (byte) 0x01)
                        ),
                        mProfileExecutor::writeCharacteristic,
                        new WriteRequestDoneAction() {
                            @Override
                            public void runOnError(LibResponse response, SingleTask scaleTaskResponse) {
                                if (null != getDeviceManager()) {
                                    getDeviceManager().onRegisterUserResult(response, mDevice, mUser);
                                }
                            }

                            @Override
                            public void runOnReceiveData(byte[] data, SingleTask task) {
                                // Byte 2 is 0x01 on success and byte 3 then holds the assigned
                                // slot; any other value is reported as the user limit being
                                // reached.
                                boolean isRegister = data[2] == 0x01;
                                LibResponse response;
                                if (isRegister) {
                                    response = LibCommonResponse.SUCCESS;
                                    mUser.setIndex(ConvertUtils.byte2Int(data[3]));
                                } else {
                                    response = LibUserResponse.EXCEED_THE_MAX_NUM_OF_USERS;
                                }

                                //自定义称，如果是八电极的秤，注册完成后再覆写电阻
                                if (response.isSuccess() && mDevice.isSupportEightVisitorResistanceAdjust()) {
                                    OutsideInfoProvider provider = OutsideInfoQuerier.getInstance().getProvider();
                                    if (null != provider) {
                                        EightResistanceData eightResistanceData = provider.queryNeedOverwriteData(
                                                "scene_overwrite_when_register",
                                                mDevice.getLibDeviceType()
                                        );
                                        if (null != eightResistanceData) {
                                            overwriteEightResistance(eightResistanceData);
                                        }
                                    }
                                }


                                // visitUser is queued from inside this reply handler, so the visit
                                // and profile writes always run after the registration has
                                // finished.
                                if (isRegister) {
                                    //注册用户成功，设置用户索引，标记为已注册
                                    mUser.setNeedRegister(false);
                                    visitUser();
                                }
                                task.acceptResponse(response);

                                if (null != getDeviceManager()) {
                                    getDeviceManager().onRegisterUserResult(response, mDevice, mUser);
                                }
                            }
                        });
                taskList.add(register);

                mProfileExecutor.addTask(new ComposeTask(taskList));
            }//自定义称端-注册用户
            else {
                // On the visit path the compose list can only hold the optional enable request, so
                // it is queued only if that request exists.
                if (!taskList.isEmpty()) {
                    mProfileExecutor.addTask(new ComposeTask(taskList));
                }

                // The connect-scene overwrite is queued before visitUser, so its weight and
                // resistance packets reach the scale ahead of the visit writes.
                if (mDevice.isSupportEightVisitorResistanceAdjust()) {
                    //自定义称，连接时覆写电阻
                    OutsideInfoProvider provider = OutsideInfoQuerier.getInstance().getProvider();
                    if (null != provider) {
                        EightResistanceData data = provider.queryNeedOverwriteData(
                                "scene_overwrite_when_connect",
                                mDevice.getLibDeviceType()
                        );
                        if (null != data) {
                            overwriteEightResistance(data);
                        }
                    }
                }

                visitUser();
            }//自定义称端-访问用户
        }

        return LibCommonResponse.SUCCESS;
    }

    //访问用户，并写入性别、身高、生日、年龄和算法
    private void visitUser() {
        //自定义称端
        List<SingleTask> taskList = new ArrayList<>();

        // Builds one ComposeTask that logs the user in and then writes gender, height, birthday,
        // age and algorithm code, in that order, each on its own standard characteristic; it is
        // used only for custom and standard scales.
        WriteRequest visit = WriteRequest.buildResponseWriteRequest(
                ConvertUtils.objectArrayConvertToByteArray(
                        new Object[]{
                                0x02,
                                mUser.getIndex(),
                                ConvertUtils.int2TwoByte(mUser.getKey(), true)
                        }),
                "type_user_control_2a9f",
                "type_user_control_2a9f",
                ConvertUtils.createMatchByteList(
                        new Pair(0, (byte) 0x20),
                        new Pair(1, (byte) 0x02)
                ),
                mProfileExecutor::writeCharacteristic,
                new WriteRequestDoneAction() {
                    @Override
                    public void runOnError(LibResponse response, SingleTask scaleTaskResponse) {
                    }

                    @Override
                    public void runOnReceiveData(byte[] data, SingleTask task) {
                        // Byte 2 of the 0x20 0x02 reply is the status; 0x04 and 0x05 map to wrong
                        // slot and wrong key, anything else to a generic visit failure.
                        boolean isSuccess = data[2] == 0x01;
                        if (isSuccess) {
                            task.acceptResponse(LibCommonResponse.SUCCESS);
                        } else {
                            final int errorCode = data[2];
                            if (errorCode == 0x04) {
                                //用户索引错误
                                task.acceptResponse(LibUserResponse.INCORRECT_USER_INDEX);
                            } else if (errorCode == 0x05) {
                                //用户密钥错误
                                task.acceptResponse(LibUserResponse.INCORRECT_USER_SECRET_KEY);
                            } else {
                                //访问用户失败
                                task.acceptResponse(LibUserResponse.VISIT_USER_FAIL);
                            }
                        }

                    }
                });
        taskList.add(visit);

        // Gender byte 0x00 for men and 0x01 otherwise, the same encoding as the simple frame.
        int genderByte = mUser.isMan() ? 0x00 : 0x01;
        WriteRequest gender = WriteRequest.buildWriteRequest(
                ConvertUtils.objectArrayConvertToByteArray(
                        new Object[]{
                                genderByte
                        }),
                "type_gender_2a8c",
                mProfileExecutor::writeCharacteristic);
        taskList.add(gender);

        // Unlike the simple frame, height is cast straight to an int here, so 170.5 is sent as
        // 170.
        WriteRequest height = WriteRequest.buildWriteRequest(
                ConvertUtils.int2TwoByte((int) mUser.getHeight(), true),
                "type_height_2a8e",
                mProfileExecutor::writeCharacteristic);
        taskList.add(height);


        // The birthday is derived from age alone; Calendar months start at 0, hence the +1 so
        // January is sent as 1. The year goes out as two bytes.
        Calendar cal = ConvertUtils.age2BirthDay(mUser.getAge());
        WriteRequest birthday = WriteRequest.buildWriteRequest(
                ConvertUtils.objectArrayConvertToByteArray(
                        new Object[]{
                                ConvertUtils.int2TwoByte(cal.get(Calendar.YEAR), true),
                                cal.get(Calendar.MONTH) + 1,
                                cal.get(Calendar.DAY_OF_MONTH)
                        }),
                "type_birthday_2a85",
                mProfileExecutor::writeCharacteristic);
        taskList.add(birthday);


        WriteRequest age = WriteRequest.buildWriteRequest(
                ConvertUtils.objectArrayConvertToByteArray(
                        new Object[]{
                                mUser.getAge()
                        }),
                "type_age_2a80",
                mProfileExecutor::writeCharacteristic);
        taskList.add(age);

        // Same algorithm override as on the simple path; the code is followed by a 0x00 byte.
        int calcMethod = mUser.getUserAlgorithm().getScaleCode(mUser.isAthlete());
        //如果是八电极秤，
        if (mDevice.isSupportEight() && !mDevice.isSupportEightScaleUseQuadMethod()) {
            //则只计算八电极的方法，而不是精简算法等
            calcMethod = WspAlgorithm.EIGHT_ELECTRODES.getCode();
        }
        WriteRequest algorithm = WriteRequest.buildWriteRequest(
                ConvertUtils.objectArrayConvertToByteArray(
                        new Object[]{
                                calcMethod,
                                0x00,
                        }),
                "type_method_2aff",
                mProfileExecutor::writeCharacteristic);
        taskList.add(algorithm);


        // When the whole chain succeeds and a manager exists, notifications for body-composition
        // and weight measurement are enabled so results can flow; the visit outcome is reported in
        // every case with a manager.
        ComposeTask visitComposeTask = new ComposeTask(taskList, libResponse -> {
            if (libResponse.isSuccess() &&
                    null != getDeviceManager()) {
                EnableRequest body_composition_measurement_2a9c = EnableRequest.buildEnableRequest(
                        "type_body_composition_measurement_2a9c",
                        mProfileExecutor::enableCharacteristic
                );
                mProfileExecutor.addTask(body_composition_measurement_2a9c);

                EnableRequest weight_measurement_2a9d = EnableRequest.buildEnableRequest(
                        "type_weight_measurement_2a9d",
                        mProfileExecutor::enableCharacteristic
                );
                mProfileExecutor.addTask(weight_measurement_2a9d);
            }
            if (null != getDeviceManager()) {

                getDeviceManager().onVisitUserResult(libResponse, mDevice, mUser);
            }
        });
        mProfileExecutor.addTask(visitComposeTask);
    }

    /**
     * Asks the scale to scan for nearby networks; results come back asynchronously as 0x56
     * notifications and a 0x58 end marker handled in decode.
     */
    @Override
    public LibResponse scanWifi(@NonNull RouterMode routerMode) {
        QNLogger.logInteriorD("WspScale", "扫描周围wifi");
        //秤端必须处于可交互的状态
        if (!mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }
        //判断是否支持扫描wifi，只有在支持Wi-Fi配网的设备才可以扫描
        if (!mDevice.isSupportScanWifi()) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }

        byte[] data;
        // Japan mode (0x02) is used only when the support info says the router mode can change;
        // otherwise the normal mode byte 0x01 is sent even if Japan was requested.
        if (null != mDevice.getWspScaleSupportInfo() &&
                mDevice.getWspScaleSupportInfo().isSupportChangeRouterMode() &&
                routerMode == RouterMode.ROUTER_MODE_JAPAN
        ) {
            //日本模式
            data = ConvertUtils.cmdWithCntCheckSum(
                    new Object[]{
                            0x55,
                            0x02
                    });
        } else {
            //普通模式
            data = ConvertUtils.cmdWithCntCheckSum(
                    new Object[]{
                            0x55,
                            0x01
                    });
        }
        // Simple scales use the FFA3 write and FFA4 notify pair; all other scales use the generic
        // Wi-Fi write and read characteristics.
        String writeUUID = mDevice.isSimpleWspScale() ? "type_simple_wifi_write_ffa3" : "type_wifi_write";
        String readUUID = mDevice.isSimpleWspScale() ? "type_simple_wifi_notify_ffa4" : "type_wifi_read";
        // A plain write with no reply matching; the scan results arrive as separate notifications
        // rather than as a response to this request.
        WriteRequest scanWifiRequest = WriteRequest.buildWriteRequest(
                data,
                WspTaskType.SCAN_WIFI,
                writeUUID,
                mProfileExecutor::writeCharacteristic);
        doEnableIfNeedBeforeWrite(readUUID, scanWifiRequest);
        return LibCommonResponse.SUCCESS;
    }

    /**
     * Acknowledges each received SSID with 0x57, 0x01 so the scale sends the next one; queued
     * without a reply match.
     */
    @Override
    public void replyReceivedSSID() {
        byte[] data = ConvertUtils.cmdWithCntCheckSum(new Object[]{
                0x57,
                0x01
        });
        String writeUUID = mDevice.isSimpleWspScale() ? "type_simple_wifi_write_ffa3" : "type_wifi_write";
        WriteRequest replyRequest = WriteRequest.buildWriteRequest(
                data,
                writeUUID,
                mProfileExecutor::writeCharacteristic);
        mProfileExecutor.addTask(replyRequest);
    }

    /**
     * Acknowledges the end-of-scan marker with 0x59, 0x01.
     */
    @Override
    public void replyEndWifiScan() {
        byte[] data = ConvertUtils.cmdWithCntCheckSum(new Object[]{
                0x59,
                0x01
        });
        String writeUUID = mDevice.isSimpleWspScale() ? "type_simple_wifi_write_ffa3" : "type_wifi_write";
        WriteRequest replyRequest = WriteRequest.buildWriteRequest(
                data,
                writeUUID,
                mProfileExecutor::writeCharacteristic);
        mProfileExecutor.addTask(replyRequest);
    }

    /**
     * Sends the network credentials and server addresses as a chain of count and chunk packets in
     * one ComposeTask; the pairing result arrives later as a 0x74 notification.
     */
    @Override
    public LibResponse sendWifiInfo(@NonNull WspScaleWifiInfo wspScaleWifiInfo) {
        QNLogger.logD("WspScale", "传入配网信息: " + wspScaleWifiInfo);

        //秤端必须处于可交互的状态，App端才可以发送配网信息。
        if (!mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }
        if (!wspScaleWifiInfo.checkValid()) {
            return LibCommonResponse.PARAMETER_INVALID;
        }

        String writeUUID = mDevice.isSimpleWspScale() ? "type_simple_wifi_write_ffa3" : "type_wifi_write";
        String readUUID = mDevice.isSimpleWspScale() ? "type_simple_wifi_notify_ffa4" : "type_wifi_read";


        // Only the SSID is Base64-encoded, using the platform default charset, which is UTF-8 on
        // Android, and NO_WRAP so no line breaks enter the payload; password, server URL and OTA
        // URL are sent as raw UTF-8.
        String toBaseSuccess = Base64.encodeToString(wspScaleWifiInfo.getSsid().getBytes(), Base64.NO_WRAP);
        // Splits the encoded SSID with both size arguments 16; the number of chunks becomes the
        // count sent in the 0x60 packet.
        ArrayList<byte[]> ssidByteArrayList = ConvertUtils.splitArray(ConvertUtils.str2Ascii(toBaseSuccess), 16, 16);

        byte[] dataSsidCount;
        // Scales that can switch router mode get a third byte in the count packet, 0x02 for Japan
        // and 0x01 otherwise; other scales receive only head and count.
        if (null != mDevice.getWspScaleSupportInfo() &&
                mDevice.getWspScaleSupportInfo().isSupportChangeRouterMode()
        ) {
            //支持切换路由器模式

            if (wspScaleWifiInfo.getRouterMode() == RouterMode.ROUTER_MODE_JAPAN) {
                //日本模式
                dataSsidCount = ConvertUtils.cmdWithCntCheckSum(
                        new Object[]{
                                0x60,
                                ssidByteArrayList.size(),
                                0x02
                        });
            } else {
                //普通模式
                dataSsidCount = ConvertUtils.cmdWithCntCheckSum(
                        new Object[]{
                                0x60,
                                ssidByteArrayList.size(),
                                0x01
                        });
            }
        } else {
            //不支持切换路由器模式
            dataSsidCount = ConvertUtils.cmdWithCntCheckSum(
                    new Object[]{
                            0x60,
                            ssidByteArrayList.size()
                    });
        }


        // A rejected SSID count fails the whole compose with PAIR_NET_FAIL_START_ERROR, while the
        // later count packets fail with PAIR_NET_FAIL_CONNECT_ERROR.
        WriteRequest setSSIDCountRequest = WriteRequest.buildResponseWriteRequest(
                dataSsidCount,
                writeUUID, readUUID,
                ConvertUtils.createMatchByteList(
                        new Pair(0, (byte) 0x61)
                ),
                mProfileExecutor::writeCharacteristic,
                new WriteRequestDoneAction() {
                    @Override
                    public void runOnError(LibResponse response, SingleTask scaleTaskResponse) {

                    }

                    @Override
                    public void runOnReceiveData(byte[] data, SingleTask task) {
                        boolean isSuccess = data[2] == 0x01;
                        if (isSuccess) {
                            task.acceptResponse(LibCommonResponse.SUCCESS);
                        } else {
                            task.acceptResponse(LibProtocolResponse.PAIR_NET_FAIL_START_ERROR);
                        }
                    }
                });

        // Per-field queues keep each count packet in front of its own chunks; they are drained
        // into the compose list in field order further down.
        ConcurrentLinkedQueue<WriteRequest> setSsidQueue = new ConcurrentLinkedQueue<>();
        setSsidQueue.offer(setSSIDCountRequest);
        for (int cmdCnt = 0; cmdCnt < ssidByteArrayList.size(); cmdCnt++) {
            // Each chunk frame is head, 1-based sequence number, then the chunk bytes. Example:
            // the third SSID chunk starts 0x62, 0x03.
            byte[] ssidCmd = new byte[ssidByteArrayList.get(cmdCnt).length + 0x02];
            ssidCmd[0] = 0x62;
            //下标从1开始
            ssidCmd[1] = (byte) (cmdCnt + 1);
            System.arraycopy(ssidByteArrayList.get(cmdCnt), 0, ssidCmd, 2, ssidByteArrayList.get(cmdCnt).length);
            byte[] dataSsid = ConvertUtils.cmdWithCntCheckSum(new Object[]{ssidCmd});
            // Chunk requests have no done action; only the reply head 0x63 is matched.
            WriteRequest setSSIDRequest = WriteRequest.buildResponseWriteRequest(
                    dataSsid,
                    writeUUID, readUUID,
                    ConvertUtils.createMatchByteList(
                            new Pair(0, (byte) 0x63)
                    ),
                    mProfileExecutor::writeCharacteristic
            );
            setSsidQueue.offer(setSSIDRequest);
        }//将 ssid 分割为多个包


        String calcPassword = wspScaleWifiInfo.getPassword();
        final ArrayList<byte[]> passwordByteArrayList;
        // An empty or null password yields no chunks, so the count packet below carries 0.
        if (TextUtils.isEmpty(calcPassword)) {
            passwordByteArrayList = new ArrayList<>();
        } else {
            passwordByteArrayList = ConvertUtils.splitArray(calcPassword.getBytes(StandardCharsets.UTF_8), 16, 16);
        }
        byte[] dataPasswordCount = ConvertUtils.cmdWithCntCheckSum(
                new Object[]{
                        0x64,
                        passwordByteArrayList.size()
                });

        WriteRequest setPasswordCountRequest = WriteRequest.buildResponseWriteRequest(
                dataPasswordCount,
                writeUUID, readUUID,
                ConvertUtils.createMatchByteList(
                        new Pair(0, (byte) 0x65)
                ),
                mProfileExecutor::writeCharacteristic,
                new WriteRequestDoneAction() {
                    @Override
                    public void runOnError(LibResponse response, SingleTask scaleTaskResponse) {

                    }

                    @Override
                    public void runOnReceiveData(byte[] data, SingleTask task) {
                        boolean isSuccess = data[2] == 0x01;
                        if (isSuccess) {
                            task.acceptResponse(LibCommonResponse.SUCCESS);
                        } else {
                            task.acceptResponse(LibProtocolResponse.PAIR_NET_FAIL_CONNECT_ERROR);
                        }
                    }
                });

        ConcurrentLinkedQueue<WriteRequest> setPasswordQueue = new ConcurrentLinkedQueue<>();
        setPasswordQueue.offer(setPasswordCountRequest);

        //无密码时，只发送序号为1的密码包
        if (passwordByteArrayList.isEmpty()) {
            // With no password a single 0x66 packet with sequence 1 and no payload is still sent,
            // even though the count packet announced 0 chunks.
            byte[] dataPassword = ConvertUtils.cmdWithCntCheckSum(
                    new Object[]{
                            0x66,
                            1
                    });
            WriteRequest setPasswordRequest = WriteRequest.buildResponseWriteRequest(
                    dataPassword,
                    writeUUID, readUUID,
                    ConvertUtils.createMatchByteList(
                            new Pair(0, (byte) 0x67)
                    ),
                    mProfileExecutor::writeCharacteristic
            );
            setPasswordQueue.offer(setPasswordRequest);
        } else {
            for (int cmdCnt = 0; cmdCnt < passwordByteArrayList.size(); cmdCnt++) {
                byte[] passwordCmd = new byte[passwordByteArrayList.get(cmdCnt).length + 0x02];
                passwordCmd[0] = 0x66;
                //下标从1开始
                passwordCmd[1] = (byte) (cmdCnt + 1);
                System.arraycopy(passwordByteArrayList.get(cmdCnt), 0, passwordCmd, 2, passwordByteArrayList.get(cmdCnt).length);
                byte[] dataPasswordItem = ConvertUtils.cmdWithCntCheckSum(new Object[]{passwordCmd});
                WriteRequest setPasswordItemRequest = WriteRequest.buildResponseWriteRequest(
                        dataPasswordItem,
                        writeUUID, readUUID,
                        ConvertUtils.createMatchByteList(
                                new Pair(0, (byte) 0x67)
                        ),
                        mProfileExecutor::writeCharacteristic
                );
                setPasswordQueue.offer(setPasswordItemRequest);
            }
        }//将 password 分割为多个包

        // Server URL uses heads 0x68 for the count and 0x6A for chunks, answered by 0x69 and 0x6B.
        ArrayList<byte[]> serverByteArrayList = ConvertUtils.splitArray(wspScaleWifiInfo.getServerUrl().getBytes(StandardCharsets.UTF_8), 16, 16);
        byte[] dataServerCount = ConvertUtils.cmdWithCntCheckSum(
                new Object[]{
                        0x68,
                        serverByteArrayList.size()
                });
        WriteRequest setServerCountRequest = WriteRequest.buildResponseWriteRequest(
                dataServerCount,
                writeUUID, readUUID,
                ConvertUtils.createMatchByteList(
                        new Pair(0, (byte) 0x69)
                ),
                mProfileExecutor::writeCharacteristic,
                new WriteRequestDoneAction() {
                    @Override
                    public void runOnError(LibResponse response, SingleTask scaleTaskResponse) {

                    }

                    @Override
                    public void runOnReceiveData(byte[] data, SingleTask task) {
                        boolean isSuccess = data[2] == 0x01;
                        if (isSuccess) {
                            task.acceptResponse(LibCommonResponse.SUCCESS);
                        } else {
                            task.acceptResponse(LibProtocolResponse.PAIR_NET_FAIL_CONNECT_ERROR);
                        }
                    }
                });

        ConcurrentLinkedQueue<WriteRequest> setServerQueue = new ConcurrentLinkedQueue<>();
        setServerQueue.offer(setServerCountRequest);

        for (int cmdCnt = 0; cmdCnt < serverByteArrayList.size(); cmdCnt++) {
            byte[] serverCmd = new byte[serverByteArrayList.get(cmdCnt).length + 0x02];
            serverCmd[0] = 0x6A;
            //下标从1开始
            serverCmd[1] = (byte) (cmdCnt + 1);
            System.arraycopy(serverByteArrayList.get(cmdCnt), 0, serverCmd, 2, serverByteArrayList.get(cmdCnt).length);
            byte[] dataServer = ConvertUtils.cmdWithCntCheckSum(new Object[]{serverCmd});
            WriteRequest setServerRequest = WriteRequest.buildResponseWriteRequest(
                    dataServer,
                    writeUUID, readUUID,
                    ConvertUtils.createMatchByteList(
                            new Pair(0, (byte) 0x6B)
                    ),
                    mProfileExecutor::writeCharacteristic
            );
            setServerQueue.offer(setServerRequest);
        }//将 server 分割为多个包


        // OTA URL uses heads 0x6E for the count and 0x70 for chunks, answered by 0x6F and 0x71.
        ArrayList<byte[]> otaUrlByteArrayList = ConvertUtils.splitArray(wspScaleWifiInfo.getOtaUrl().getBytes(StandardCharsets.UTF_8), 16, 16);
        byte[] dataOtaUrlCount = ConvertUtils.cmdWithCntCheckSum(
                new Object[]{
                        0x6E,
                        otaUrlByteArrayList.size()
                });
        WriteRequest setOtaCountRequest = WriteRequest.buildResponseWriteRequest(
                dataOtaUrlCount,
                writeUUID, readUUID,
                ConvertUtils.createMatchByteList(
                        new Pair(0, (byte) 0x6F)
                ),
                mProfileExecutor::writeCharacteristic,
                new WriteRequestDoneAction() {
                    @Override
                    public void runOnError(LibResponse response, SingleTask scaleTaskResponse) {

                    }

                    @Override
                    public void runOnReceiveData(byte[] data, SingleTask task) {
                        boolean isSuccess = data[2] == 0x01;
                        if (isSuccess) {
                            task.acceptResponse(LibCommonResponse.SUCCESS);
                        } else {
                            task.acceptResponse(LibProtocolResponse.PAIR_NET_FAIL_CONNECT_ERROR);
                        }
                    }
                });

        ConcurrentLinkedQueue<WriteRequest> setOtaUrlQueue = new ConcurrentLinkedQueue<>();
        setOtaUrlQueue.offer(setOtaCountRequest);

        for (int cmdCnt = 0; cmdCnt < otaUrlByteArrayList.size(); cmdCnt++) {
            byte[] otaUrlCmd = new byte[otaUrlByteArrayList.get(cmdCnt).length + 0x02];
            otaUrlCmd[0] = 0x70;
            //下标从1开始
            otaUrlCmd[1] = (byte) (cmdCnt + 1);
            System.arraycopy(otaUrlByteArrayList.get(cmdCnt), 0, otaUrlCmd, 2, otaUrlByteArrayList.get(cmdCnt).length);
            byte[] dataOtaUrl = ConvertUtils.cmdWithCntCheckSum(new Object[]{otaUrlCmd});
            WriteRequest setOtaUrlRequest = WriteRequest.buildResponseWriteRequest(
                    dataOtaUrl,
                    writeUUID, readUUID,
                    ConvertUtils.createMatchByteList(
                            new Pair(0, (byte) 0x71)
                    ),
                    mProfileExecutor::writeCharacteristic
            );
            setOtaUrlQueue.offer(setOtaUrlRequest);
        }//将 ota 分割为多个包

        // The encryption string is not split: it goes out whole in one 0x72 packet with sequence
        // 1.
        byte[] encryption = wspScaleWifiInfo.getEncryption().getBytes(StandardCharsets.UTF_8);
        byte[] encryptionCmd = new byte[encryption.length + 0x02];
        encryptionCmd[0] = 0x72;
        //下标从1开始
        encryptionCmd[1] = 0x01;
        System.arraycopy(encryption, 0, encryptionCmd, 2, encryption.length);
        byte[] dataEncryption = ConvertUtils.cmdWithCntCheckSum(
                new Object[]{
                        (encryptionCmd)
                });
        WriteRequest setEncryptionRequest = WriteRequest.buildResponseWriteRequest(
                dataEncryption,
                writeUUID, readUUID,
                ConvertUtils.createMatchByteList(
                        new Pair(0, (byte) 0x73)
                ),
                mProfileExecutor::writeCharacteristic,
                new WriteRequestDoneAction() {
                    @Override
                    public void runOnError(LibResponse response, SingleTask scaleTaskResponse) {

                    }

                    @Override
                    public void runOnReceiveData(byte[] data, SingleTask task) {
                        boolean isSuccess = data[2] == 0x01;
                        if (isSuccess) {
                            task.acceptResponse(LibCommonResponse.SUCCESS);
                        } else {
                            task.acceptResponse(LibProtocolResponse.PAIR_NET_FAIL_CONNECT_ERROR);
                        }
                    }
                });

        // Final order on the wire: optional notify enable, SSID, password, server URL, OTA URL,
        // then encryption; the scale answers each packet before the next is sent.
        List<SingleTask> composeList = new ArrayList<>();

        EnableRequest enableRequest = getEnableRequestIfNeed(readUUID);
        if (null != enableRequest) {
            composeList.add(enableRequest);
        }

        while (!setSsidQueue.isEmpty()) {
            composeList.add(setSsidQueue.poll());
        }

        while (!setPasswordQueue.isEmpty()) {
            composeList.add(setPasswordQueue.poll());
        }

        while (!setServerQueue.isEmpty()) {
            composeList.add(setServerQueue.poll());
        }

        while (!setOtaUrlQueue.isEmpty()) {
            composeList.add(setOtaUrlQueue.poll());
        }
        composeList.add(setEncryptionRequest);

        // The compose callback reports only failures; success is not reported here but by the 0x74
        // notification that decode handles after the scale tries to connect.
        ComposeTask setWifiTask = new ComposeTask(composeList, (LibResponse responseCallback) -> {
            if (!responseCallback.isSuccess() && null != getDeviceManager()) {
                getDeviceManager().onPairNetFail(responseCallback, mDevice);
            }
        });
        mProfileExecutor.addTask(setWifiTask);

        // onStartPairNet fires as soon as the chain is queued, before any packet has been written.
        if (null != getDeviceManager()) {
            getDeviceManager().onStartPairNet(mDevice);
        }

        return LibCommonResponse.SUCCESS;
    }

    /**
     * Acknowledges the pairing result with 0x75, 0x01 on the scale-kind-specific Wi-Fi write
     * characteristic.
     */
    @Override
    public void replyReceivedPairNetResult() {
        byte[] data = ConvertUtils.cmdWithCntCheckSum(new Object[]{
                0x75,
                0x01
        });
        String writeUUID = mDevice.isSimpleWspScale() ? "type_simple_wifi_write_ffa3" : "type_wifi_write";
        WriteRequest replyRequest = WriteRequest.buildWriteRequest(
                data,
                writeUUID,
                mProfileExecutor::writeCharacteristic);
        mProfileExecutor.addTask(replyRequest);
    }

    /**
     * Sends a known weight for the current user so the scale can attribute measurements; it needs
     * an interactive device with identify support and a user already on slot 1 to 8.
     */
    @Override
    public LibResponse identifyWeight(Double weight) {
        //秤端必须处于可交互的状态
        if (!mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }

        //在支持识别体重的设备中才可以发送体重
        if (!mDevice.isSupportIdentifyWeight()) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }

        // Negative weights are rejected; zero is allowed through.
        if (weight < 0) {
            return LibCommonResponse.PARAMETER_INVALID;
        }

        //用户索引必须在1到8之间
        if (null == mUser || !mUser.indexIn1To8()) {
            return LibUserResponse.IDENTIFY_USER_WEIGHT_FAIL;
        }

        //发送体重
        WriteRequest request = buildIdentifyWeightRequest(weight);
        mProfileExecutor.addTask(request);

        return LibCommonResponse.SUCCESS;
    }


    /**
     * Asks a custom scale to keep its screen on with frame 0x06, 1, 0x00; status 0x00 means
     * success and the outcome is delivered through onResetResult.
     */
    @Override
    public LibResponse delayScreenOff() {
        //秤端必须处于可交互的状态
        if (!mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }

        //在支持识别体重的设备中，延迟关屏
        if (!mDevice.isSupportIdentifyWeight()) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }

        byte[] resetResponse = ConvertUtils.cmdWithCheckSum(
                new Object[]{
                        0x06,
                        1, 0x00
                });

        WriteRequest request = WriteRequest.buildResponseWriteRequest(
                resetResponse,
                "type_body_composition_write_ffe2",
                "type_body_composition_read_ffe1",
                ConvertUtils.createMatchByteList(
                        new Pair(0, (byte) 0x20),
                        new Pair(1, (byte) 0x06)
                ),
                mProfileExecutor::writeCharacteristic,
                new WriteRequestDoneAction() {
                    @Override
                    public void runOnError(LibResponse response, SingleTask scaleTaskResponse) {
                        if (null != getDeviceManager()) {
                            getDeviceManager().onResetResult(response, mDevice);
                        }
                    }

                    @Override
                    public void runOnReceiveData(byte[] data, SingleTask task) {
                        boolean isSuccess = data[2] == 0x00;
                        LibResponse response = (isSuccess) ? LibCommonResponse.SUCCESS : LibProtocolResponse.DELAY_SCREEN_OFF_FAIL;
                        task.acceptResponse(response);
                        if (null != getDeviceManager()) {
                            getDeviceManager().onResetResult(response, mDevice);
                        }
                    }
                });
        mProfileExecutor.addTask(request);

        return LibCommonResponse.SUCCESS;
    }

    /**
     * Writes stored eight-electrode resistances for the current user in two packets, preceded by a
     * weight-identify packet built from the same data.
     */
    @Override
    public LibResponse overwriteEightResistance(@NonNull EightResistanceData eightResistanceData) {
        //需要在可交互的情况下才可以覆写八电极电阻
        if (!mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }

        //支持覆写电阻的设备才可以覆写电阻
        if (!mDevice.isSupportOverwriteResistance()) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }

        //用户索引必须在1到8之间
        if (null == mUser || !mUser.indexIn1To8()) {
            return LibUserResponse.OVERWRITE_RESISTANCE_FAIL;
        }

        //覆写电阻前，先发送体重
        WriteRequest request = buildIdentifyWeightRequest(eightResistanceData.getWeight());

        //电阻值放大10倍发送
        int lf20k = (int) (eightResistanceData.getResistanceLF20() * 10);
        // Resistances are sent in tenths and truncated: 512.37 becomes 5123, sent as two bytes;
        // values above 6553.5 do not fit in two bytes.
        int lf100k = (int) (eightResistanceData.getResistanceLF100() * 10);
        int rf20k = (int) (eightResistanceData.getResistanceRF20() * 10);
        int rf100k = (int) (eightResistanceData.getResistanceRF100() * 10);
        int lh20k = (int) (eightResistanceData.getResistanceLH20() * 10);

        //第一包
        byte[] resendResImpedance1 = ConvertUtils.cmdWithCheckSum(
                new Object[]{
                        0x17,
                        33,
                        mUser.getIndex(),
                        ConvertUtils.int2TwoByte(lf20k, true),
                        ConvertUtils.int2TwoByte(lf100k, true),
                        ConvertUtils.int2TwoByte(rf20k, true),
                        ConvertUtils.int2TwoByte(rf100k, true),
                        ConvertUtils.int2TwoByte(lh20k, true)
                });

        // Pack 33 carries slot index then the left-foot pair, right-foot pair and left-hand 20 kHz
        // value; the reply is 0x20 0x17 with the pack number echoed in byte 2.
        WriteRequest resendResImpedance1Request = WriteRequest.buildResponseWriteRequest(
                resendResImpedance1,
                "type_body_composition_write_ffe2",
                "type_body_composition_read_ffe1",
                ConvertUtils.createMatchByteList(
                        new Pair(0, (byte) 0x20),
                        new Pair(1, (byte) 0x17)
                ),
                mProfileExecutor::writeCharacteristic,
                new WriteRequestDoneAction() {
                    @Override
                    public void runOnError(LibResponse response, SingleTask scaleTaskResponse) {
                    }

                    @Override
                    public void runOnReceiveData(byte[] data, SingleTask task) {
                        // A reply naming the wrong pack fails the task with
                        // OVERWRITE_RESISTANCE_FAIL, which ends the compose.
                        int backPack = data[2];
                        if (backPack == 33) {
                            task.acceptResponse(LibCommonResponse.SUCCESS);
                        } else {
                            task.acceptResponse(LibUserResponse.OVERWRITE_RESISTANCE_FAIL);
                        }
                    }
                }
        );

        // Pack 34 carries the remaining five values: left-hand 100 kHz, right-hand pair and trunk
        // pair.
        int lh100k = (int) (eightResistanceData.getResistanceLH100() * 10);
        int rh20k = (int) (eightResistanceData.getResistanceRH20() * 10);
        int rh100k = (int) (eightResistanceData.getResistanceRH100() * 10);
        int t20k = (int) (eightResistanceData.getResistanceT20() * 10);
        int t100k = (int) (eightResistanceData.getResistanceT100() * 10);

        //第二包
        byte[] resendResImpedance2 = ConvertUtils.cmdWithCheckSum(
                new Object[]{
                        0x17,
                        34,
                        mUser.getIndex(),
                        ConvertUtils.int2TwoByte(lh100k, true),
                        ConvertUtils.int2TwoByte(rh20k, true),
                        ConvertUtils.int2TwoByte(rh100k, true),
                        ConvertUtils.int2TwoByte(t20k, true),
                        ConvertUtils.int2TwoByte(t100k, true)
                });

        WriteRequest resendResImpedance2Request = WriteRequest.buildResponseWriteRequest(
                resendResImpedance2,
                "type_body_composition_write_ffe2",
                "type_body_composition_read_ffe1",
                ConvertUtils.createMatchByteList(
                        new Pair(0, (byte) 0x20),
                        new Pair(1, (byte) 0x17)
                ),
                mProfileExecutor::writeCharacteristic,
                new WriteRequestDoneAction() {
                    @Override
                    public void runOnError(LibResponse response, SingleTask scaleTaskResponse) {
                    }

                    @Override
                    public void runOnReceiveData(byte[] data, SingleTask task) {
                        int backPack = data[2];
                        if (backPack == 34) {
                            task.acceptResponse(LibCommonResponse.SUCCESS);
                        } else {
                            task.acceptResponse(LibUserResponse.OVERWRITE_RESISTANCE_FAIL);
                        }
                    }
                }
        );

        // Weight first, then pack 33, then pack 34; both resistance replies share head 0x20 0x17
        // and are told apart only by the pack number check.
        List<SingleTask> composeList = Arrays.asList(
                request, resendResImpedance1Request, resendResImpedance2Request
        );

        // One callback reports the combined outcome together with the scene the data was queried
        // for, whether it was started by the caller, at registration or at connect.
        ComposeTask oTask = new ComposeTask(composeList, libResponse -> {
            if (null != getDeviceManager()) {
                getDeviceManager().onOverwriteEightResistanceResult(
                        libResponse,
                        eightResistanceData.getOverwriteScene(),
                        mDevice
                );
            }
        });
        mProfileExecutor.addTask(oTask);
        return LibCommonResponse.SUCCESS;
    }


    /**
     * Sends corrected visitor results to an eight-electrode scale: body-fat rate, BMI and a muscle
     * mass value, each in tenths.
     */
    @Override
    public LibResponse sendAdjustVisitorData(@NonNull WspScaleData adjustData) {
        //秤端必须处于可交互的状态
        if (!mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }

        //在支持校准的设备中
        if (!mDevice.isSupportEightVisitorResistanceAdjust()) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }

        //体重必须大于0
        if (adjustData.getWeight() <= 0) {
            return LibCommonResponse.PARAMETER_INVALID;
        }

        // Example: body fat 23.4 becomes 234 and BMI 22.86 becomes 228; with muscle 40.0 and
        // weight 70.0 the mass is 0.4 × 70.0 × 10 = 280.
        int calcBodyFatRate = (int) (adjustData.getBodyFat() * 10);
        int calcBmi = (int) (adjustData.getBmi() * 10);
        int calcSkeletal = (int) ((adjustData.getMuscle() / 100) * adjustData.getWeight() * 10);
        byte[] data = ConvertUtils.cmdWithCheckSum(
                new Object[]{
                        0x16,
                        ConvertUtils.int2TwoByte(calcBodyFatRate, true),
                        ConvertUtils.int2TwoByte(calcBmi, true),
                        ConvertUtils.int2TwoByte(calcSkeletal, true)
                });
        // No done action is given, so only the 0x20 0x16 reply head is matched and no manager
        // callback follows.
        WriteRequest request = WriteRequest.buildResponseWriteRequest(
                data,
                "type_body_composition_write_ffe2",
                "type_body_composition_read_ffe1",
                ConvertUtils.createMatchByteList(
                        new Pair(0, (byte) 0x20),
                        new Pair(1, (byte) 0x16)
                ),
                mProfileExecutor::writeCharacteristic);

        mProfileExecutor.addTask(request);
        return LibCommonResponse.SUCCESS;
    }

    /**
     * Builds, without queuing, the weight-identify request for mUser's slot; identifyWeight queues
     * it alone and overwriteEightResistance puts it first in its compose.
     */
    private WriteRequest buildIdentifyWeightRequest(Double weight) {
        // Weight is divided by the device ratio and truncated; with a ratio of 0.1, 65.37 becomes
        // 653.
        int calcWeight = (int) ((weight / mDevice.getWeightRatio()));
        if (mDevice.isSimpleWspScale()) {
            // Simple frame 0xAC, slot, two weight bytes; reply head 0xAD.
            final byte[] data = ConvertUtils.cmdWithCntCheckSum(
                    new Object[]{
                            0xAC,
                            mUser.getIndex(),
                            ConvertUtils.int2TwoByte(calcWeight, true)
                    });

            return WriteRequest.buildResponseWriteRequest(
                    data,
                    "type_simple_data_write_ffa1",
                    "type_simple_data_notify_ffa2",
                    ConvertUtils.createMatchByteList(
                            new Pair(0, (byte) 0xAD)
                    ),
                    mProfileExecutor::writeCharacteristic,
                    new WriteRequestDoneAction() {
                        @Override
                        public void runOnError(LibResponse response, SingleTask scaleTaskResponse) {
                            if (null != getDeviceManager()) {
                                getDeviceManager().onIdentifyWeightResult(response, mDevice);
                            }
                        }

                        @Override
                        public void runOnReceiveData(byte[] data, SingleTask task) {
                            // Both variants treat a status byte of 0x00 as success.
                            boolean isSuccess = data[2] == 0x00;
                            final LibResponse response = (isSuccess) ? LibCommonResponse.SUCCESS : LibUserResponse.IDENTIFY_USER_WEIGHT_FAIL;
                            task.acceptResponse(response);

                            if (null != getDeviceManager()) {
                                getDeviceManager().onIdentifyWeightResult(response, mDevice);
                            }
                        }
                    });
        } else {
            //自定义称
            byte[] data = ConvertUtils.cmdWithCheckSum(
                    new Object[]{
                            0x07,
                            mUser.getIndex(),
                            ConvertUtils.int2TwoByte(calcWeight, true)
                    });

            // Custom frame 0x07, slot, two weight bytes; reply 0x20 0x07.
            return WriteRequest.buildResponseWriteRequest(
                    data,
                    "type_body_composition_write_ffe2",
                    "type_body_composition_read_ffe1",
                    ConvertUtils.createMatchByteList(
                            new Pair(0, (byte) 0x20),
                            new Pair(1, (byte) 0x07)
                    ),
                    mProfileExecutor::writeCharacteristic,
                    new WriteRequestDoneAction() {
                        @Override
                        public void runOnError(LibResponse response, SingleTask scaleTaskResponse) {
                            if (null != getDeviceManager()) {
                                getDeviceManager().onIdentifyWeightResult(response, mDevice);
                            }
                        }

                        @Override
                        public void runOnReceiveData(byte[] data, SingleTask task) {
                            boolean isSuccess = data[2] == 0x00;
                            final LibResponse response = (isSuccess) ? LibCommonResponse.SUCCESS : LibUserResponse.IDENTIFY_USER_WEIGHT_FAIL;
                            task.acceptResponse(response);

                            if (null != getDeviceManager()) {
                                getDeviceManager().onIdentifyWeightResult(response, mDevice);
                            }
                        }
                    });
        }
    }

    /**
     * Per-user display switch; unlike most commands it returns nothing, skips the interaction
     * check and only logs when the device or index is unsuitable.
     */
    @Override
    public void setMeasureFatAndIndicatorShow(int index, boolean measureFatEnable, boolean indicatorShowEnable) {
        WspScaleSupportInfo info = mDevice.getWspScaleSupportInfo();
        if (null == info) {
            QNLogger.logE("WspScale", "setMeasureFatAndIndicatorShow: WspScaleSupportInfo is null");
            return;
        } else if (!info.isSupportDisSwitch()) {
            QNLogger.logE("WspScale", "setMeasureFatAndIndicatorShow: Not supportDisSwitch");
            return;
        }

        // Only slots 1 to 8 are accepted.
        if (1 > index || 8 < index) {
            QNLogger.logE("WspScale", "setMeasureFatAndIndicatorShow: Invalid userIndex");
            return;
        }
        // Bits are set for disabled features. Example: both false gives 0x01 | 0x02 = 0x03; both
        // true gives 0x00.
        int control = 0;
        if (!measureFatEnable) {
            //Bit0    置1 表示分段显示时不测脂
            control |= 1;
        }
        if (!indicatorShowEnable) {
            //Bit1    置1 表示分段不显示指示灯
            control |= 1 << 1;
        }

        // Frame 0x13, 0x00, slot, control; no done action, so no result callback is raised.
        byte[] data = ConvertUtils.cmdWithCheckSum(
                new Object[]{
                        0x13,
                        0x00,
                        index,
                        control
                });

        WriteRequest request = WriteRequest.buildResponseWriteRequest(
                data,
                "type_body_composition_write_ffe2",
                "type_body_composition_read_ffe1",
                ConvertUtils.createMatchByteList(
                        new Pair(0, (byte) 0x20),
                        new Pair(1, (byte) 0x13)
                ),
                mProfileExecutor::writeCharacteristic);
        mProfileExecutor.addTask(request);
    }

    /**
     * Turning the weight display on sends 0x00 and off sends 0x01; the scale's status 0x01 means
     * success.
     */
    @Override
    public LibResponse setWeightShowMode(boolean on) {
        //秤端必须处于可交互的状态
        if (!mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }

        //在支持体重显示控制的设备中
        WspScaleSupportInfo info = mDevice.getWspScaleSupportInfo();
        if (null == info || !info.isSupportWeightShowControl()) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }

        byte[] data = ConvertUtils.cmdWithCheckSum(
                new Object[]{
                        0x14,
                        on ? 0x00 : 0x01, 0x00
                });

        WriteRequest request = WriteRequest.buildResponseWriteRequest(
                data,
                "type_body_composition_write_ffe2",
                "type_body_composition_read_ffe1",
                ConvertUtils.createMatchByteList(
                        new Pair(0, (byte) 0x20),
                        new Pair(1, (byte) 0x14)
                ),
                mProfileExecutor::writeCharacteristic,
                new WriteRequestDoneAction() {
                    @Override
                    public void runOnError(LibResponse response, SingleTask scaleTaskResponse) {
                        if (null != getDeviceManager()) {
                            getDeviceManager().onSetWeightShowModeResult(response, mDevice);
                        }
                    }

                    @Override
                    public void runOnReceiveData(byte[] data, SingleTask task) {
                        boolean isSuccess = data[2] == 0x01;
                        LibResponse response = (isSuccess) ? LibCommonResponse.SUCCESS : WspScaleResponse.SET_WEIGHT_SHOW_FAIL;
                        task.acceptResponse(response);
                        if (null != getDeviceManager()) {
                            getDeviceManager().onSetWeightShowModeResult(response, mDevice);
                        }
                    }
                });
        mProfileExecutor.addTask(request);
        return LibCommonResponse.SUCCESS;
    }

    /**
     * Same encoding as the weight display switch: on is 0x00, off is 0x01, status 0x01 is success.
     */
    @Override
    public LibResponse setHeartRateControlMode(boolean on) {
        //秤端必须处于可交互的状态
        if (!mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }

        //在支持心率测量开关的设备中
        WspScaleSupportInfo info = mDevice.getWspScaleSupportInfo();
        if (null == info || !info.isSupportHRCtrl()) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }

        byte[] data = ConvertUtils.cmdWithCheckSum(
                new Object[]{
                        0x15,
                        on ? 0x00 : 0x01, 0x00
                });

        WriteRequest request = WriteRequest.buildResponseWriteRequest(
                data,
                "type_body_composition_write_ffe2",
                "type_body_composition_read_ffe1",
                ConvertUtils.createMatchByteList(
                        new Pair(0, (byte) 0x20),
                        new Pair(1, (byte) 0x15)
                ),
                mProfileExecutor::writeCharacteristic,
                new WriteRequestDoneAction() {
                    @Override
                    public void runOnError(LibResponse response, SingleTask scaleTaskResponse) {
                        if (null != getDeviceManager()) {
                            getDeviceManager().onSetHeartRateControlModeResult(response, mDevice);
                        }
                    }

                    @Override
                    public void runOnReceiveData(byte[] data, SingleTask task) {
                        boolean isSuccess = data[2] == 0x01;
                        LibResponse response = (isSuccess) ? LibCommonResponse.SUCCESS : WspScaleResponse.SET_HEART_RATE_CONTROL_FAIL;
                        task.acceptResponse(response);
                        if (null != getDeviceManager()) {
                            getDeviceManager().onSetHeartRateControlModeResult(response, mDevice);
                        }
                    }
                });
        mProfileExecutor.addTask(request);
        return LibCommonResponse.SUCCESS;
    }

    /**
     * Switches fat measurement and the indicator together; the support flag comes from support
     * info, so this fails when no info was read.
     */
    @Override
    public LibResponse setMeasureFatControl(boolean measureFat, boolean showIndicator) {
        //秤端必须处于可交互的状态
        if (!mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }

        //在支持开启关闭体脂率测量的设备中，开启或关闭体脂率测量
        WspScaleSupportInfo info = mDevice.getWspScaleSupportInfo();
        if (null == info || !info.isSupportMeasureFatControl()) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }

        // Each flag becomes 1 when the feature is turned off. Example: measureFat false and
        // showIndicator true give 0x01 | (0x00 << 1) = 0x01.
        byte measureFatCode = measureFat ? (byte) 0x00 : (byte) 0x01;
        byte showIndicatorCode = showIndicator ? (byte) 0x00 : (byte) 0x01;
        //1代表去除，0代表保留
        int subCommandByte = measureFatCode | (showIndicatorCode << 1);
        // Simple scales get head 0xB6 built with the count checksum, written and matched on the
        // body-composition characteristics with reply 0x20 0xB7; other scales get head 0x19 with
        // reply 0x20 0x19.
        if (mDevice.isSimpleWspScale()) {
            byte[] data = ConvertUtils.cmdWithCntCheckSum(
                    new Object[]{
                            0xB6, subCommandByte
                    });

            WriteRequest request = WriteRequest.buildResponseWriteRequest(
                    data,
                    "type_body_composition_write_ffe2",
                    "type_body_composition_read_ffe1",
                    ConvertUtils.createMatchByteList(
                            new Pair(0, (byte) 0x20),
                            new Pair(1, (byte) 0xB7)
                    ),
                    mProfileExecutor::writeCharacteristic,
                    new WriteRequestDoneAction() {
                        @Override
                        public void runOnError(LibResponse response, SingleTask scaleTaskResponse) {
                            if (null != getDeviceManager()) {
                                getDeviceManager().onSetMeasureFatModeResult(response, mDevice);
                            }
                        }

                        @Override
                        public void runOnReceiveData(byte[] data, SingleTask task) {
                            boolean isSuccess = data[2] == 0x01;
                            LibResponse response = (isSuccess) ? LibCommonResponse.SUCCESS : WspScaleResponse.SET_MEASURE_FAT_MODE_FAIL;
                            task.acceptResponse(response);
                            if (null != getDeviceManager()) {
                                getDeviceManager().onSetMeasureFatModeResult(response, mDevice);
                            }
                        }
                    });
            mProfileExecutor.addTask(request);
        } else {
            byte[] data = ConvertUtils.cmdWithCheckSum(
                    new Object[]{
                            0x19,
                            subCommandByte
                    });

            WriteRequest request = WriteRequest.buildResponseWriteRequest(
                    data,
                    "type_body_composition_write_ffe2",
                    "type_body_composition_read_ffe1",
                    ConvertUtils.createMatchByteList(
                            new Pair(0, (byte) 0x20),
                            new Pair(1, (byte) 0x19)
                    ),
                    mProfileExecutor::writeCharacteristic,
                    new WriteRequestDoneAction() {
                        @Override
                        public void runOnError(LibResponse response, SingleTask scaleTaskResponse) {
                            if (null != getDeviceManager()) {
                                getDeviceManager().onSetMeasureFatModeResult(response, mDevice);
                            }
                        }

                        @Override
                        public void runOnReceiveData(byte[] data, SingleTask task) {
                            boolean isSuccess = data[2] == 0x01;
                            LibResponse response = (isSuccess) ? LibCommonResponse.SUCCESS : WspScaleResponse.SET_MEASURE_FAT_MODE_FAIL;
                            task.acceptResponse(response);
                            if (null != getDeviceManager()) {
                                getDeviceManager().onSetMeasureFatModeResult(response, mDevice);
                            }
                        }
                    });
            mProfileExecutor.addTask(request);
        }
        return LibCommonResponse.SUCCESS;
    }

    /**
     * Here the polarity is direct: enable sends 0x01, disable sends 0x00; the command and its
     * reply both use code 0x20.
     */
    @Override
    public LibResponse setBleTransfer(boolean enable) {
        //秤端必须处于可交互的状态
        if (!mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }

        //在支持蓝牙传输开关的设备中
        WspScaleSupportInfo info = mDevice.getWspScaleSupportInfo();
        if (null == info || !info.isSupportBleTransfer()) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }

        byte[] data = ConvertUtils.cmdWithCheckSum(
                new Object[]{
                        0x20,
                        enable ? 0x01 : 0x00,
                        0x00
                });

        WriteRequest request = WriteRequest.buildResponseWriteRequest(
                data,
                "type_body_composition_write_ffe2",
                "type_body_composition_read_ffe1",
                ConvertUtils.createMatchByteList(
                        new Pair(0, (byte) 0x20),
                        new Pair(1, (byte) 0x20)
                ),
                mProfileExecutor::writeCharacteristic,
                new WriteRequestDoneAction() {
                    @Override
                    public void runOnError(LibResponse response, SingleTask scaleTaskResponse) {
                        if (null != getDeviceManager()) {
                            getDeviceManager().onSetBleBleTransferResult(response, mDevice);
                        }
                    }

                    @Override
                    public void runOnReceiveData(byte[] data, SingleTask task) {
                        boolean isSuccess = data[2] == 0x01;
                        LibResponse response = (isSuccess) ? LibCommonResponse.SUCCESS : WspScaleResponse.SET_BLE_TRANSFER_FAIL;
                        task.acceptResponse(response);
                        if (null != getDeviceManager()) {
                            getDeviceManager().onSetBleBleTransferResult(response, mDevice);
                        }
                    }
                });
        mProfileExecutor.addTask(request);
        return LibCommonResponse.SUCCESS;
    }

    /**
     * Uses the simple frame on FFA1 with reply head 0xB3 regardless of scale kind; on is 0x01, off
     * 0x00, followed by 0x00.
     */
    @Override
    public LibResponse setHoldBabyMode(boolean on) {
        //秤端必须处于可交互的状态
        if (!mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }

        //在支持抱婴模式的设备中
        WspScaleSupportInfo info = mDevice.getWspScaleSupportInfo();
        if (null == info || !info.isSupportHoldBabyMode()) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }

        byte[] data = ConvertUtils.cmdWithCntCheckSum(
                new Object[]{
                        0xB2,
                        on ? 0x01 : 0x00, 0x00
                });

        WriteRequest request = WriteRequest.buildResponseWriteRequest(
                data,
                "type_simple_data_write_ffa1",
                "type_simple_data_notify_ffa2",
                ConvertUtils.createMatchByteList(
                        new Pair(0, (byte) 0xB3)
                ),
                mProfileExecutor::writeCharacteristic,
                new WriteRequestDoneAction() {
                    @Override
                    public void runOnError(LibResponse response, SingleTask scaleTaskResponse) {
                        if (null != getDeviceManager()) {
                            getDeviceManager().onSetHoldBabyModeResult(response, mDevice);
                        }
                    }

                    @Override
                    public void runOnReceiveData(byte[] data, SingleTask task) {
                        boolean isSuccess = data[2] == 0x01;
                        LibResponse response = (isSuccess) ? LibCommonResponse.SUCCESS : WspScaleResponse.SET_HOLD_BABY_MODE_FAIL;
                        task.acceptResponse(response);
                        if (null != getDeviceManager()) {
                            getDeviceManager().onSetHoldBabyModeResult(response, mDevice);
                        }
                    }
                });
        mProfileExecutor.addTask(request);
        return LibCommonResponse.SUCCESS;
    }

    /**
     * Factory reset through frame 0x11, 1, 0x00 on the custom channel; status 0x01 is success and
     * is reported through onResetResult.
     */
    @Override
    public LibResponse reset() {
        //秤端必须处于可交互的状态
        if (!mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }

        //在支持重置的设备中，重置设备
        WspScaleSupportInfo info = mDevice.getWspScaleSupportInfo();
        if (null == info || !info.isSupportReset()) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }

        byte[] resetResponse = ConvertUtils.cmdWithCheckSum(
                new Object[]{
                        0x11,
                        1, 0x00
                });

        WriteRequest request = WriteRequest.buildResponseWriteRequest(
                resetResponse,
                "type_body_composition_write_ffe2",
                "type_body_composition_read_ffe1",
                ConvertUtils.createMatchByteList(
                        new Pair(0, (byte) 0x20),
                        new Pair(1, (byte) 0x11)
                ),
                mProfileExecutor::writeCharacteristic,
                new WriteRequestDoneAction() {
                    @Override
                    public void runOnError(LibResponse response, SingleTask scaleTaskResponse) {
                        if (null != getDeviceManager()) {
                            getDeviceManager().onResetResult(response, mDevice);
                        }
                    }

                    @Override
                    public void runOnReceiveData(byte[] data, SingleTask task) {
                        boolean isSuccess = data[2] == 0x01;
                        LibResponse response = (isSuccess) ? LibCommonResponse.SUCCESS : WspScaleResponse.FACTORY_DATA_RESET_FAIL;
                        task.acceptResponse(response);
                        if (null != getDeviceManager()) {
                            getDeviceManager().onResetResult(response, mDevice);
                        }
                    }
                });
        mProfileExecutor.addTask(request);
        return LibCommonResponse.SUCCESS;
    }
}
