/*
 * Runs the height-scale protocol over BLE. decode() switches on the first byte of each incoming
 * characteristic value: measurement, stored-record, barcode and pairing-result frames become
 * device-manager callbacks, and acknowledgement frames go to mProfileExecutor.onResponseHead so a
 * waiting write request can match them. Outgoing commands are built with
 * ConvertUtils.cmdWithCntCheckSum and queued on mProfileExecutor as WriteRequests, either
 * fire-and-forget or waiting for a reply with a given first byte. A 0x12 frame starts a chain: an
 * automatic unit set, then syncScaleTime 500 ms later, whose finally step calls
 * noticeAllowInteract and then readStorageData. Wi-Fi provisioning and QR-code transfer split long
 * strings into packets, send a count command before each group, and run everything in order as one
 * ComposeTask.
 */
package com.dravanex.struct.heightscale;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.constant.LengthUnit;
import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibBleResponse;
import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibProtocolResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.feature.ComposeTask;
import com.dravanex.struct.blecenter.feature.SingleTask;
import com.dravanex.struct.blecenter.feature.request.EnableRequest;
import com.dravanex.struct.blecenter.feature.request.WriteRequest;
import com.dravanex.struct.blecenter.feature.request.inter.WriteRequestDoneAction;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.utils.CharacteristicUtils;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.heightscale.constant.HeightScaleDataType;
import com.dravanex.struct.heightscale.constant.HeightScaleResponse;
import com.dravanex.struct.heightscale.constant.HeightTaskType;
import com.dravanex.struct.heightscale.constant.HeightUserMode;
import com.dravanex.struct.heightscale.model.HeightScaleData;
import com.dravanex.struct.heightscale.model.HeightScaleDevice;
import com.dravanex.struct.heightscale.model.HeightScaleSupportInfo;
import com.dravanex.struct.heightscale.model.HeightScaleWifiInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 身高秤主流程控制
 */
public class HeightFlowController extends HeightFlowControl {

    /**
     * Only forwards all five arguments to the HeightFlowControl constructor; the mDecoder,
     * mDevice, mOperation, mProfileExecutor and mHandler members used below come from that
     * superclass.
     */
    protected HeightFlowController(Context context, HeightScaleProfileExecutorImpl profileExecutor, HeightScaleDecoder decoder, HeightScaleDevice device, Operation operation) {
        super(context, profileExecutor, decoder, device, operation);
    }

    /**
     * Single entry point for incoming frames. The value is logged as hex, then byte 0 selects the
     * handler. Codes with no case fall to default and are ignored. A null characteristic or a null
     * value is logged as an error and dropped before any byte is read.
     */
    public void decode(BluetoothGattCharacteristic bgc) {
        if (null == bgc) {
            QNLogger.logE("HeightScale", "Decoder 收到的特征值为 null");
            return;
        }

        // The full UUID goes to onResponseHead so the executor knows which characteristic the
        // acknowledgement arrived on; the clipped short form is used only in the log line.
        UUID uuid = bgc.getUuid();
        String shortUuid = ConvertUtils.uuidClip(bgc.getUuid());
        byte[] data = bgc.getValue();

        // Returning here keeps data[0] from being read on a null array.
        if (null == bgc.getValue()) {
            QNLogger.logE("HeightScale", "Decoder 收到的 data 为 null");
            return;
        }

        QNLogger.logI("HeightScale", shortUuid + "       收到: " + ConvertUtils.bytes2HexString(data));

        // Each case label is cast to byte because codes above 0x7f are negative as Java bytes; for
        // example (byte) 0x81 is -127, which is the value data[0] holds when the scale sends 0x81.
        switch (data[0]) {
            case (byte) 0x10: {
                // A measurement frame is decoded against mDevice; the data type decides both
                // whether the scale needs a reply and which callback is fired.
                HeightScaleData heightScaleData = mDecoder.decode0x10(data, mDevice);
                QNLogger.logE("HeightScale", "收到测量数据: " + heightScaleData);
                // Only fat-end, height-end and fail results are acknowledged with a 0x1f reply.
                // Real-time and heart-end frames get no reply. The reply is queued before the
                // callbacks and goes out even if no device manager is set.
                if (heightScaleData.getDataType() == HeightScaleDataType.MEASURE_FAT_END || heightScaleData.getDataType() == HeightScaleDataType.MEASURE_HEIGHT_END
                        || heightScaleData.getDataType() == HeightScaleDataType.MEASURE_FAIL) {
                    //结束数据需要回复秤
                    replyReceivedData();
                }

                // With no device manager the decoded data is dropped. Data types not listed here
                // get no callback.
                if (null != getDeviceManager()) {
                    if (heightScaleData.getDataType() == HeightScaleDataType.REAL_TIME_WEIGHT) {
                        getDeviceManager().onGetRealTimeWeightData(heightScaleData, mDevice);
                    } else if (heightScaleData.getDataType() == HeightScaleDataType.MEASURE_FAT_END) {
                        getDeviceManager().onGetMeasureFatEndData(heightScaleData, mDevice);
                    } else if (heightScaleData.getDataType() == HeightScaleDataType.MEASURE_HEART_END) {
                        getDeviceManager().onGetMeasureHeartEndData(heightScaleData, mDevice);
                    } else if (heightScaleData.getDataType() == HeightScaleDataType.REAL_TIME_HEIGHT) {
                        getDeviceManager().onGetRealTimeHeightData(heightScaleData, mDevice);
                    } else if (heightScaleData.getDataType() == HeightScaleDataType.MEASURE_HEIGHT_END) {
                        getDeviceManager().onGetMeasureHeightEndData(heightScaleData, mDevice);
                    } else if (heightScaleData.getDataType() == HeightScaleDataType.MEASURE_FAIL) {
                        getDeviceManager().onMeasureFail(mDevice);
                    }
                }
                break;
            }
            // decode0x12 is given mDevice and nothing is read back from it here. The units already
            // stored in mOperation are then pushed back to the scale as AUTO_SET_SCALE_UNIT, which
            // skips the allow-interact check and, once queued, schedules syncScaleTime. If mDevice
            // still has no support info at this point, setScaleUnit returns ILLEGAL_DEVICE and the
            // chain stops.
            case (byte) 0x12: {
                mDecoder.decode0x12(data, mDevice);
                setScaleUnit(HeightTaskType.AUTO_SET_SCALE_UNIT, mOperation.getWeightUnit(), mOperation.getLengthUnit());
                break;
            }
            // 0x14 answers the unit command and 0x21 answers the time-sync command (see the match
            // lists in setScaleUnit and syncScaleTime). onResponseHead hands them to the request
            // that is waiting.
            case (byte) 0x14:
            case (byte) 0x21: {
                mProfileExecutor.onResponseHead(data, uuid);
                break;
            }
            // 0x7f and 0x81 answer the QR-code count and packet commands sent by sendQrCodeUrl.
            // They are forwarded only while mDevice is non-null.
            case (byte) 0x7f:
            case (byte) 0x81: {
                if (null != mDevice) {
                    mProfileExecutor.onResponseHead(data, uuid);
                }
                break;
            }
            // Stored records arrive as 0x23 frames after readStorageData. The callback fires only
            // for a non-null, non-empty list. The decoder's stored list is cleared right before
            // the callback, and only when a device manager exists.
            case (byte) 0x23: {
                List<HeightScaleData> heightScaleDataList = mDecoder.decode0x23(data, mDevice);
                if (null != heightScaleDataList && !heightScaleDataList.isEmpty()) {
                    if (null != getDeviceManager()) {
                        mDecoder.clearStorageDataList();
                        getDeviceManager().onGetStorageData(heightScaleDataList, mDevice);
                    }
                }
                break;
            }
            // A barcode frame yields a packet number and the text decoded so far.
            case (byte) 0x24: {
                Pair<Integer, String> decode0x24ResultPair = mDecoder.decode0x24(data);
                int currentPack = decode0x24ResultPair.first;
                String barCodeString = decode0x24ResultPair.second;

                // The packet number is echoed with 0x25 in every case, even when it is 0 and even
                // without a device manager.
                replyReceiveBarcode(currentPack);

                // Packet number 0 is reported as a barcode failure. A nonzero packet with empty
                // text fires no callback at all.
                if (null != getDeviceManager()) {
                    if (currentPack == 0) {
                        getDeviceManager().onGetBarCodeFail(mDevice);
                    } else {
                        if (!TextUtils.isEmpty(barCodeString)) {
                            getDeviceManager().onGetBarCode(barCodeString, mDevice);
                        }
                    }
                }
                break;
            }
            // These odd codes answer the Wi-Fi provisioning commands queued by sendWifiInfo, each
            // being its command code plus one (0x60 to 0x61, 0x62 to 0x63, and so on up to 0x72 to
            // 0x73). They are forwarded only for devices where isCP30B() is true.
            case (byte) 0x61:
            case (byte) 0x63:
            case (byte) 0x65:
            case (byte) 0x67:
            case (byte) 0x69:
            case (byte) 0x6b:
            case (byte) 0x6f:
            case (byte) 0x71:
            case (byte) 0x73: {
                if (null != mDevice && mDevice.isCP30B()) {
                    mProfileExecutor.onResponseHead(data, uuid);
                }
                break;
            }
            // 0x74 carries the final provisioning result and is handled only for devices where
            // isCP30B() is true.
            case (byte) 0x74: {
                if (null != mDevice && mDevice.isCP30B()) {
                    boolean pairNetResult = mDecoder.decode0x74(data);
                    QNLogger.logD("HeightScale", "配网结果: " + pairNetResult);
                    // The scale is acknowledged with replyReceivedPairNetResult only when a device
                    // manager is set, and the acknowledgement is queued before the success or fail
                    // callback runs.
                    if (null != getDeviceManager()) {
                        replyReceivedPairNetResult();
                        if (pairNetResult) {
                            getDeviceManager().onPairNetSuccess(mDevice);
                        } else {
                            getDeviceManager().onPairNetFail(mDevice);
                        }
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * The public overload tags the request as SET_SCALE_UNIT. That keeps the allow-interact check
     * in force and makes the result reach onSetUnitResult.
     */
    @Override
    public LibResponse setScaleUnit(@NonNull WeightUnit targetWeightUnit, @NonNull LengthUnit targetLengthUnit) {
        return setScaleUnit(HeightTaskType.SET_SCALE_UNIT, targetWeightUnit, targetLengthUnit);
    }

    /**
     * 由 setScaleUnit(WeightUnit, LengthUnit) 或收到 0x12 数据后自动触发
     */
    @Override
    public LibResponse setScaleUnit(@NonNull HeightTaskType taskType, @NonNull WeightUnit targetWeightUnit, @NonNull LengthUnit targetLengthUnit) {
        // The automatic path comes from decode() on a 0x12 frame. It runs before syncScaleTime's
        // finally step calls noticeAllowInteract, so it must skip this check.
        if (!taskType.match(HeightTaskType.AUTO_SET_SCALE_UNIT)) {
            if (!mDevice.isAllowInteract()) {
                return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
            }
        }

        //未探测出正确的设备类型
        if (null == mDevice.getHeightScaleSupportInfo()) {
            // Without support info there is no device-type byte and no unit-support flags to build
            // the frame. The method returns before mOperation is touched.
            return LibBleResponse.ILLEGAL_DEVICE;
        }

        // mOperation keeps the requested units even if the scale later rejects them. The next 0x12
        // frame reuses these values for the automatic set.
        mOperation.setWeightUnit(targetWeightUnit);
        mOperation.setLengthUnit(targetLengthUnit);

        byte[] sendData;
        // There are two frame layouts. Devices where isCP30B() is true get a weight code and a
        // zero length byte. Other devices also get a length code, and their weight mapping
        // includes UNIT_ST.
        if (mDevice.isCP30B()) {
            // In this branch any weight unit not listed, UNIT_ST included, keeps the kg code 1.
            int weightUnit = 1;
            switch (mOperation.getWeightUnit()) {
                case UNIT_KG:
                    weightUnit = 1;
                    break;
                case UNIT_LB:
                    weightUnit = 2;
                    break;
                case UNIT_JIN:
                    // Unsupported units fall back to a nearby supported code. Jin sends 4 if
                    // supported, else 1 (kg). St:lb sends 8 if supported, else 2 (lb).
                    weightUnit = mDevice.getHeightScaleSupportInfo().isSupportJin() ? 4 : 1;
                    break;
                case UNIT_ST_LB:
                    weightUnit = mDevice.getHeightScaleSupportInfo().isSupportStLb() ? 8 : 2;
                    break;
                default:
                    break;
            }

            // The frame is command 0x13, the device type, the weight code and four zero bytes. For
            // a kg request on device type t, the arguments are 0x13, t, 1, 0, 0, 0, 0.
            sendData = ConvertUtils.cmdWithCntCheckSum(0x13, mDevice.getHeightScaleSupportInfo().getDeviceType(), weightUnit,
                    0x00, 0x00, 0x00, 0x00);
        } else {
            // In this branch a weight unit not listed leaves the code at 0 instead of 1.
            int weightUnit = 0;
            switch (mOperation.getWeightUnit()) {
                case UNIT_KG:
                    weightUnit = 1;
                    break;
                case UNIT_LB:
                    weightUnit = 2;
                    break;
                case UNIT_JIN:
                    weightUnit = mDevice.getHeightScaleSupportInfo().isSupportJin() ? 4 : 1;
                    break;
                case UNIT_ST_LB:
                    weightUnit = mDevice.getHeightScaleSupportInfo().isSupportStLb() ? 8 : 2;
                    break;
                case UNIT_ST:
                    // St sends 16 when the scale reports support for it, otherwise it falls back
                    // to the lb code 2.
                    weightUnit = mDevice.getHeightScaleSupportInfo().isSupportSt() ? 16 : 2;
                    break;
                default:
                    break;
            }

            // cm maps to 1 and ft-in to 2; any other length unit sends 0.
            int lengthUnit = 0;
            switch (mOperation.getLengthUnit()) {
                case UNIT_CM:
                    lengthUnit = 1;
                    break;
                case UNIT_FT_IN:
                    lengthUnit = 2;
                    break;
                default:
                    break;
            }

            // Same frame as above, except the byte after the weight code carries the length code.
            // Example: lb with ft-in on device type t sends 0x13, t, 2, 2, 0, 0, 0.
            sendData = ConvertUtils.cmdWithCntCheckSum(0x13, mDevice.getHeightScaleSupportInfo().getDeviceType(), weightUnit,
                    lengthUnit, 0x00, 0x00, 0x00);
        }

        // The request completes when a notification whose byte 0 is 0x14 arrives. On error,
        // onSetUnitResult is called for both the manual and the automatic task types.
        WriteRequest writeRequest = WriteRequest.buildResponseWriteRequest(sendData, taskType,
                "type_write_key", "type_notification_key",
                ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x14)),
                mProfileExecutor::writeCharacteristic, new WriteRequestDoneAction() {
            @Override
            public void runOnError(LibResponse errorResponse, SingleTask singleTask) {
                if (null != getDeviceManager()) {
                    getDeviceManager().onSetUnitResult(errorResponse, mDevice);
                }
            }

            // Byte 5 of the 0x14 reply equal to 1 means the scale accepted the units. An automatic
            // set only resolves the task. A manual set also reports the same response to the
            // device manager.
            @Override
            public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                //5 01：设置成功
                boolean result = receiveData[5] == 1;
                if (taskType.match(HeightTaskType.AUTO_SET_SCALE_UNIT)) {
                    singleTask.acceptResponse(result ? LibCommonResponse.SUCCESS : LibProtocolResponse.SET_UNIT_FAIL);
                } else if (taskType.match(HeightTaskType.SET_SCALE_UNIT)) {
                    LibResponse setScaleUnitResponse = result ? LibCommonResponse.SUCCESS : LibProtocolResponse.SET_UNIT_FAIL;
                    singleTask.acceptResponse(setScaleUnitResponse);
                    if (null != getDeviceManager()) {
                        getDeviceManager().onSetUnitResult(setScaleUnitResponse, mDevice);
                    }
                }
            }
        });
        QNLogger.logInteriorD("HeightScale", "设置单位");
        mProfileExecutor.addTask(writeRequest);

        // Only the automatic path schedules the time sync, 500 ms later on mHandler. A manual unit
        // change therefore never triggers syncScaleTime or the stored-data read.
        if (taskType.match(HeightTaskType.AUTO_SET_SCALE_UNIT)) {
            mHandler.postDelayed(this::syncScaleTime, 500);
        }

        // SUCCESS here only means the command was queued; the scale's answer arrives later through
        // the callbacks above.
        return LibCommonResponse.SUCCESS;
    }

    /**
     * Acknowledges a measurement-end frame with command 0x1f, the device type and the echoed code
     * 0x10. No reply is awaited. It reads the device type from support info, so that info must
     * already be set.
     */
    @Override
    public void replyReceivedData() {
        //回复秤已收到测量结束数据
        byte[] sendData = ConvertUtils.cmdWithCntCheckSum(0x1f, mDevice.getHeightScaleSupportInfo().getDeviceType(),
                0x10);
        WriteRequest writeRequest = WriteRequest.buildWriteRequest(sendData, "type_write_key",
                mProfileExecutor::writeCharacteristic);
        mProfileExecutor.addTask(writeRequest);
    }

    /**
     * Sends the phone's current time in seconds, encoded by secondUtc2Bytes with its flag set to
     * true, as command 0x20, and waits for a frame starting with 0x21.
     */
    @Override
    public void syncScaleTime() {
        byte[] sendData = ConvertUtils.cmdWithCntCheckSum(0x20, mDevice.getHeightScaleSupportInfo().getDeviceType(),
                ConvertUtils.secondUtc2Bytes(ConvertUtils.getCurrentSeconds(), true));

        WriteRequest writeRequest = WriteRequest.buildResponseWriteRequest(sendData, "type_write_key",
                "type_notification_key",
                ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x21)),
                mProfileExecutor::writeCharacteristic, new WriteRequestDoneAction() {
            @Override
            public void runOnError(LibResponse errorResponse, SingleTask singleTask) {

            }

            // Byte 3 of the 0x21 reply equal to 1 means the clock was set. The result is only
            // logged, and the task is accepted as SUCCESS either way, so a failed sync does not
            // stop the chain.
            @Override
            public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                //3 01：设置成功
                boolean result = receiveData[3] == 1;
                QNLogger.logInteriorD("HeightScale", "同步时间是否成功: " + result);
                singleTask.acceptResponse(LibCommonResponse.SUCCESS);
            }

            // Continues the startup chain after the sync request. It first reports interaction
            // allowed via noticeAllowInteract, then asks for stored records.
            @Override
            public void runOnFinally(SingleTask singleTask) {
                noticeAllowInteract(LibCommonResponse.SUCCESS, mDevice);
                readStorageData();
            }
        });
        QNLogger.logInteriorD("HeightScale", "同步秤端时间");
        mProfileExecutor.addTask(writeRequest);
    }

    /**
     * Only devices where isCP30B() is true are asked for stored records, with command 0x22 and the
     * device type. The request waits for no match; the records come back as 0x23 frames handled in
     * decode().
     */
    @Override
    public void readStorageData() {
        //仅CP30B适用
        if (mDevice.isCP30B()) {
            byte[] sendData = ConvertUtils.cmdWithCntCheckSum(0x22, mDevice.getHeightScaleSupportInfo().getDeviceType());
            WriteRequest writeRequest = WriteRequest.buildWriteRequest(sendData, "type_write_key",
                    mProfileExecutor::writeCharacteristic);
            QNLogger.logInteriorD("读取存储数据");
            mProfileExecutor.addTask(writeRequest);
        }
    }

    /**
     * Echoes the packet number from a 0x24 frame back with command 0x25, fire-and-forget. For
     * example, currentPack 3 sends 0x25, device type, 3, and currentPack 0 is echoed the same way.
     */
    @Override
    public void replyReceiveBarcode(int currentPack) {
        byte[] sendData = ConvertUtils.cmdWithCntCheckSum(0x25, mDevice.getHeightScaleSupportInfo().getDeviceType(),
                currentPack);
        WriteRequest writeRequest = WriteRequest.buildWriteRequest(sendData, "type_write_key",
                mProfileExecutor::writeCharacteristic);
        mProfileExecutor.addTask(writeRequest);
    }

    /**
     * The checks run in order: interaction allowed, isCP30B() true, then checkValid(). Each
     * failure returns its own response without queuing anything. On success the whole provisioning
     * sequence is queued and SUCCESS is returned at once; the real outcome arrives later as a 0x74
     * frame.
     */
    @Override
    public LibResponse sendWifiInfo(@NonNull HeightScaleWifiInfo heightScaleWifiInfo) {
        QNLogger.logD("HeightScale", "传入配网信息: " + heightScaleWifiInfo);
        if (!mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }

        if (!mDevice.isCP30B()) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }

        if (!heightScaleWifiInfo.checkValid()) {
            return LibCommonResponse.PARAMETER_INVALID;
        }

        //注： wifi名称为Base64
        ArrayList<byte[]> wifiNameArrayList = ConvertUtils.splitArray(
                ConvertUtils.str2Ascii(Base64.encodeToString(heightScaleWifiInfo.getSsid().getBytes(), Base64.NO_WRAP)),
                16,
                16);

        //60 xx：WIFI名称数据分包个数
        byte[] sendData0x60 = ConvertUtils.cmdWithCntCheckSum(0x60, wifiNameArrayList.size());
        // The SSID is Base64-encoded without line breaks, turned into ASCII bytes and split by
        // splitArray with 16 and 16. For example, a 6-byte SSID encodes to 8 Base64 characters.
        // The count command 0x60 uses the repeat builder with 400 ms and 3, and expects a 0x61
        // reply. Byte 2 equal to 1 means valid; anything else fails the task with
        // PAIR_NET_FAIL_START_ERROR.
        WriteRequest writeRequest0X60 = WriteRequest.buildRepeatResponseWriteRequest(sendData0x60, "type_write_key",
                "type_notification_key",
                ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x61)),
                400L, 3,
                mProfileExecutor::writeCharacteristic,
                new WriteRequestDoneAction() {
                    @Override
                    public void runOnError(LibResponse errorResponse, SingleTask singleTask) {

                    }

                    @Override
                    public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                        //2	01：有效 00：无效
                        boolean result = receiveData[2] == 1;
                        if (result) {
                            singleTask.acceptResponse(LibCommonResponse.SUCCESS);
                        } else {
                            singleTask.acceptResponse(LibProtocolResponse.PAIR_NET_FAIL_START_ERROR);
                        }
                    }
                });
        // Each section gets its own queue, in the order the packets were built. The queues are
        // drained later into one list in a fixed order: name, password, server address, OTA
        // address, then encryption.
        ConcurrentLinkedQueue<WriteRequest> setWifiNameWriteRequestQueue = new ConcurrentLinkedQueue<>();
        setWifiNameWriteRequestQueue.offer(writeRequest0X60);

        for (int i = 0; i < wifiNameArrayList.size(); i++) {
            //temp：0x62 + 包号 + 分包数据
            byte[] temp = new byte[wifiNameArrayList.get(i).length + 2];

            //62 xx：WIFI名称分包数据
            temp[0] = (byte) 0x62;
            // Packet numbers are 1-based. Each frame is the sub-command, the packet number and the
            // chunk, so the third SSID chunk goes out as 0x62, 3, followed by its bytes. Each
            // packet waits for a 0x63 reply.
            temp[1] = (byte) (i + 1);
            System.arraycopy(wifiNameArrayList.get(i), 0, temp, 2, wifiNameArrayList.get(i).length);
            byte[] sendData0x62 = ConvertUtils.cmdWithCntCheckSum(new Object[]{temp});
            WriteRequest writeRequest0X62 = WriteRequest.buildResponseWriteRequest(sendData0x62, "type_write_key",
                    "type_notification_key",
                    ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x63)),
                    mProfileExecutor::writeCharacteristic,
                    new WriteRequestDoneAction() {
                        @Override
                        public void runOnError(LibResponse errorResponse, SingleTask singleTask) {

                        }

                        @Override
                        public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                            //2	01：有效 00：无效
                            boolean result = receiveData[2] == 1;
                            if (result) {
                                singleTask.acceptResponse(LibCommonResponse.SUCCESS);
                            } else {
                                singleTask.acceptResponse(LibProtocolResponse.PAIR_NET_FAIL_CONNECT_ERROR);
                            }
                        }
                    });
            setWifiNameWriteRequestQueue.offer(writeRequest0X62);
        }

        //注：密码未做长度限制，为空时使用默认密码
        String calcPassword = heightScaleWifiInfo.getPassword();
        // TextUtils.isEmpty covers both null and "", so a missing password is replaced by a fixed
        // default before it is encoded.
        if (TextUtils.isEmpty(calcPassword)) {
            calcPassword = "12345678";
        }

        // The password is sent as raw UTF-8 bytes, without the Base64 step applied to the SSID.
        ArrayList<byte[]> wifiPasswordArrayList = ConvertUtils.splitArray(calcPassword.getBytes(StandardCharsets.UTF_8),
                16,
                16);

        //64 xx：wifi密码数据分包个数，后接固定参数 03、04
        byte[] sendData0x64 = ConvertUtils.cmdWithCntCheckSum(0x64, wifiPasswordArrayList.size(), 3, 4);
        // The password count command carries the fixed parameters 3 and 4 after the count. Unlike
        // 0x60, it uses the plain response builder, and a byte 2 other than 1 in the 0x65 reply
        // fails with PAIR_NET_FAIL_CONNECT_ERROR.
        WriteRequest writeRequest0X64= WriteRequest.buildResponseWriteRequest(sendData0x64, "type_write_key",
                "type_notification_key",
                ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x65)),
                mProfileExecutor::writeCharacteristic,
                new WriteRequestDoneAction() {
                    @Override
                    public void runOnError(LibResponse errorResponse, SingleTask singleTask) {

                    }

                    @Override
                    public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                        //2	01：有效 00：无效
                        boolean result = receiveData[2] == 1;
                        if (result) {
                            singleTask.acceptResponse(LibCommonResponse.SUCCESS);
                        } else {
                            singleTask.acceptResponse(LibProtocolResponse.PAIR_NET_FAIL_CONNECT_ERROR);
                        }
                    }
                });
        ConcurrentLinkedQueue<WriteRequest> setWifiPasswordWriteRequestQueue = new ConcurrentLinkedQueue<>();
        setWifiPasswordWriteRequestQueue.offer(writeRequest0X64);

        for (int i = 0; i < wifiPasswordArrayList.size(); i++) {
            //temp：0x66 + 包号 + 分包数据
            byte[] temp = new byte[wifiPasswordArrayList.get(i).length + 2];

            //66 xx：WIFI密码分包数据
            temp[0] = (byte) 0x66;
            // Password packets use 0x66 and are matched on a 0x67 reply, with the same byte-2 rule
            // as the other packets.
            temp[1] = (byte) (i + 1);
            System.arraycopy(wifiPasswordArrayList.get(i), 0, temp, 2, wifiPasswordArrayList.get(i).length);
            byte[] sendData0x66 = ConvertUtils.cmdWithCntCheckSum(new Object[]{temp});
            WriteRequest writeRequest0X66= WriteRequest.buildResponseWriteRequest(sendData0x66, "type_write_key",
                    "type_notification_key",
                    ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x67)),
                    mProfileExecutor::writeCharacteristic,
                    new WriteRequestDoneAction() {
                        @Override
                        public void runOnError(LibResponse errorResponse, SingleTask singleTask) {

                        }

                        @Override
                        public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                            //2	01：有效 00：无效
                            boolean result = receiveData[2] == 1;
                            if (result) {
                                singleTask.acceptResponse(LibCommonResponse.SUCCESS);
                            } else {
                                singleTask.acceptResponse(LibProtocolResponse.PAIR_NET_FAIL_CONNECT_ERROR);
                            }
                        }
                    });
            setWifiPasswordWriteRequestQueue.offer(writeRequest0X66);
        }

        // The server address is sent as UTF-8 bytes, split the same way as the password.
        ArrayList<byte[]> serverUrlArrayList = ConvertUtils.splitArray(heightScaleWifiInfo.getServerUrl().getBytes(StandardCharsets.UTF_8),
                16,
                16);

        //68 xx：服务器地址数据分包个数
        byte[] sendData0x68 = ConvertUtils.cmdWithCntCheckSum(0x68, serverUrlArrayList.size());
        // The count command 0x68 waits for a 0x69 reply, with the same byte-2 validity rule.
        WriteRequest writeRequest0X68 = WriteRequest.buildResponseWriteRequest(sendData0x68, "type_write_key",
                "type_notification_key",
                ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x69)),
                mProfileExecutor::writeCharacteristic,
                new WriteRequestDoneAction() {
                    @Override
                    public void runOnError(LibResponse errorResponse, SingleTask singleTask) {

                    }

                    @Override
                    public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                        //2	01：有效 00：无效
                        boolean result = receiveData[2] == 1;
                        if (result) {
                            singleTask.acceptResponse(LibCommonResponse.SUCCESS);
                        } else {
                            singleTask.acceptResponse(LibProtocolResponse.PAIR_NET_FAIL_CONNECT_ERROR);
                        }
                    }
                });
        ConcurrentLinkedQueue<WriteRequest> setServerUrlWriteRequestQueue = new ConcurrentLinkedQueue<>();
        setServerUrlWriteRequestQueue.offer(writeRequest0X68);

        for (int i = 0; i < serverUrlArrayList.size(); i++) {
            //temp：0x6A + 包号 + 分包数据
            byte[] temp = new byte[serverUrlArrayList.get(i).length + 2];

            //6A xx：服务器地址分包数据
            temp[0] = (byte) 0x6a;
            temp[1] = (byte) (i + 1);
            System.arraycopy(serverUrlArrayList.get(i), 0, temp, 2, serverUrlArrayList.get(i).length);
            byte[] sendData0x6A = ConvertUtils.cmdWithCntCheckSum(new Object[]{temp});
            // These packets use the builder without a done action. The 0x6b reply is matched, but
            // its content is not inspected in this class.
            WriteRequest writeRequest0X6A = WriteRequest.buildResponseWriteRequest(sendData0x6A, "type_write_key",
                    "type_notification_key",
                    ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x6b)),
                    mProfileExecutor::writeCharacteristic);
            setServerUrlWriteRequestQueue.offer(writeRequest0X6A);
        }

        // The OTA address follows the same pattern: UTF-8 bytes, count command 0x6e with a 0x6f
        // reply, then 0x70 packets.
        ArrayList<byte[]> otaUrlArrayList = ConvertUtils.splitArray(heightScaleWifiInfo.getOtaUrl().getBytes(StandardCharsets.UTF_8),
                16,
                16);

        //6E xx：OTA地址数据分包个数
        byte[] sendData0x6E = ConvertUtils.cmdWithCntCheckSum(0x6e, otaUrlArrayList.size());
        WriteRequest writeRequest0X6E = WriteRequest.buildResponseWriteRequest(sendData0x6E, "type_write_key",
                "type_notification_key",
                ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x6f)),
                mProfileExecutor::writeCharacteristic,
                new WriteRequestDoneAction() {
                    @Override
                    public void runOnError(LibResponse errorResponse, SingleTask singleTask) {

                    }

                    @Override
                    public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                        //2	01：有效 00：无效
                        boolean result = receiveData[2] == 1;
                        if (result) {
                            singleTask.acceptResponse(LibCommonResponse.SUCCESS);
                        } else {
                            singleTask.acceptResponse(LibProtocolResponse.PAIR_NET_FAIL_CONNECT_ERROR);
                        }
                    }
                });
        ConcurrentLinkedQueue<WriteRequest> setOtaUrlWriteRequestQueue = new ConcurrentLinkedQueue<>();
        setOtaUrlWriteRequestQueue.offer(writeRequest0X6E);

        for (int i = 0; i < otaUrlArrayList.size(); i++) {
            //temp：0x70 + 包号 + 分包数据
            byte[] temp = new byte[otaUrlArrayList.get(i).length + 2];

            //70 xx：OTA地址分包数据
            temp[0] = (byte) 0x70;
            temp[1] = (byte) (i + 1);
            System.arraycopy(otaUrlArrayList.get(i), 0, temp, 2, otaUrlArrayList.get(i).length);
            byte[] sendData0x70 = ConvertUtils.cmdWithCntCheckSum(new Object[]{temp});
            // Any 0x71 reply to an OTA packet is accepted as SUCCESS; no byte of it is checked.
            WriteRequest writeRequest0X70 = WriteRequest.buildResponseWriteRequest(sendData0x70, "type_write_key",
                    "type_notification_key",
                    ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x71)),
                    mProfileExecutor::writeCharacteristic,
                    new WriteRequestDoneAction() {
                        @Override
                        public void runOnError(LibResponse errorResponse, SingleTask singleTask) {

                        }

                        @Override
                        public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                            singleTask.acceptResponse(LibCommonResponse.SUCCESS);
                        }
                    });
            setOtaUrlWriteRequestQueue.offer(writeRequest0X70);
        }

        //72 01 + 加密信息（UTF8编码）
        byte[] encryptionBytes = heightScaleWifiInfo.getEncryption().getBytes(StandardCharsets.UTF_8);
        // Encryption goes out as a single frame numbered 1, with no count command and no
        // splitting. A 4-byte encryption string gives a 6-byte payload: 0x72, 1, then the 4 bytes.
        byte[] temp = new byte[encryptionBytes.length + 2];
        temp[0] = (byte) 0x72;
        temp[1] = (byte) 1;
        System.arraycopy(encryptionBytes, 0, temp, 2, encryptionBytes.length);
        byte[] sendData0x72 = ConvertUtils.cmdWithCntCheckSum(new Object[]{temp});
        // This is the last request in the sequence; its 0x73 reply uses the byte-2 validity rule.
        WriteRequest writeRequest0X72 = WriteRequest.buildResponseWriteRequest(sendData0x72, "type_write_key",
                "type_notification_key",
                ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x73)),
                mProfileExecutor::writeCharacteristic,
                new WriteRequestDoneAction() {
                    @Override
                    public void runOnError(LibResponse errorResponse, SingleTask singleTask) {

                    }

                    @Override
                    public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                        //2	01：有效 00：无效
                        boolean result = receiveData[2] == 1;
                        if (result) {
                            singleTask.acceptResponse(LibCommonResponse.SUCCESS);
                        } else {
                            singleTask.acceptResponse(LibProtocolResponse.PAIR_NET_FAIL_CONNECT_ERROR);
                        }
                    }
                });


        List<SingleTask> writeRequests = new ArrayList<>();
        // If the notification characteristic is not yet enabled, the enable request goes first.
        // Every write in this sequence waits for a notification reply, so enabling must come
        // before them.
        EnableRequest enableRequest = getEnableRequestIfNeed("type_notification_key");
        if (null != enableRequest) {
            writeRequests.add(enableRequest);
        }
        while (!setWifiNameWriteRequestQueue.isEmpty()) {
            writeRequests.add(setWifiNameWriteRequestQueue.poll());
        }
        while (!setWifiPasswordWriteRequestQueue.isEmpty()) {
            writeRequests.add(setWifiPasswordWriteRequestQueue.poll());
        }
        while (!setServerUrlWriteRequestQueue.isEmpty()) {
            writeRequests.add(setServerUrlWriteRequestQueue.poll());
        }
        while (!setOtaUrlWriteRequestQueue.isEmpty()) {
            writeRequests.add(setOtaUrlWriteRequestQueue.poll());
        }
        writeRequests.add(writeRequest0X72);

        // The list runs in order as one ComposeTask; the pairing result itself comes later as a
        // 0x74 frame handled in decode().
        mProfileExecutor.addTask(new ComposeTask(writeRequests));

        // onStartPairNet fires as soon as the sequence is queued, before any packet has been
        // written.
        if (null != getDeviceManager()) {
            getDeviceManager().onStartPairNet(mDevice);
        }

        return LibCommonResponse.SUCCESS;
    }

    /**
     * Allowed only when interaction is permitted and the support info says QR codes can be sent;
     * any other device gets ILLEGAL_DEVICE. The BAR_CODE mode is rejected with PARAMETER_INVALID,
     * but only on devices that pass the support check.
     */
    @Override
    public LibResponse sendQrCodeUrl(HeightUserMode heightUserMode, String qrCodeUrl) {
        if (!mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }

        HeightScaleSupportInfo scaleSupportInfo = mDevice.getHeightScaleSupportInfo();

        if (null != scaleSupportInfo && scaleSupportInfo.isSupportSendQrCodeToScale()) {
            //二维码模式错误
            if (heightUserMode == HeightUserMode.BAR_CODE) {
                QNLogger.logE("HeightScale", "设置二维码模式错误");
                return LibCommonResponse.PARAMETER_INVALID;
            }

            //二维码内容，通过BLE传输
            byte[] qrcodeBytes = ConvertUtils.strToAscii(qrCodeUrl);
            // The URL is converted with strToAscii and split by splitArray with 16 and 16, the
            // same split used for the Wi-Fi strings.
            ArrayList<byte[]> qrcodeList = ConvertUtils.splitArray(qrcodeBytes,
                    16, 16);

            //7E + 用户模式 + 二维码数据分包个数
            byte[] sendData0x7E = ConvertUtils.cmdWithCntCheckSum(0x7e, heightUserMode.getCode(), qrcodeList.size());
            // The header 0x7e carries the user-mode code and the packet count. It uses the repeat
            // builder with 400 ms and 3 and waits for 0x7f. Byte 2 other than 1 fails with
            // SEND_QR_CODE_FAIL_START_ERROR.
            WriteRequest writeRequest0X7E = WriteRequest.buildRepeatResponseWriteRequest(sendData0x7E, "type_write_key",
                    "type_notification_key",
                    ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x7f)),
                    400L, 3,
                    mProfileExecutor::writeCharacteristic,
                    new WriteRequestDoneAction() {
                        @Override
                        public void runOnError(LibResponse errorResponse, SingleTask singleTask) {

                        }

                        @Override
                        public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                            //2	01：有效 00：无效
                            boolean result = receiveData[2] == 1;
                            if (result) {
                                singleTask.acceptResponse(LibCommonResponse.SUCCESS);
                            } else {
                                singleTask.acceptResponse(HeightScaleResponse.SEND_QR_CODE_FAIL_START_ERROR);
                            }
                        }
                    });

            // Unlike sendWifiInfo, no enable request is put ahead of this sequence.
            ConcurrentLinkedQueue<WriteRequest> setQrCodeUrlWriteRequestQueue = new ConcurrentLinkedQueue<>();
            setQrCodeUrlWriteRequestQueue.offer(writeRequest0X7E);

            for (int i = 0; i < qrcodeList.size(); i++) {
                //temp：0x80 + 包号 + 分包数据
                byte[] temp = new byte[qrcodeList.get(i).length + 2];

                //80 xx：二维码分包数据
                temp[0] = (byte) 0x80;
                // numPack is copied into its own local so the anonymous callback can capture it;
                // the loop variable i cannot be captured because it changes.
                int numPack = i + 1;
                temp[1] = (byte) numPack;
                System.arraycopy(qrcodeList.get(i), 0, temp, 2, qrcodeList.get(i).length);
                byte[] sendData0x80 = ConvertUtils.cmdWithCntCheckSum(new Object[]{temp});
                WriteRequest writeRequest0X80 = WriteRequest.buildResponseWriteRequest(sendData0x80, "type_write_key",
                        "type_notification_key",
                        ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x81)),
                        mProfileExecutor::writeCharacteristic,
                        new WriteRequestDoneAction() {
                            // A failed packet reports onSendQrCodeFail with that packet's error
                            // response.
                            @Override
                            public void runOnError(LibResponse errorResponse, SingleTask singleTask) {
                                if (null != getDeviceManager()) {
                                    getDeviceManager().onSendQrCodeFail(errorResponse, mDevice);
                                }
                            }

                            // Byte 2 of the 0x81 reply must echo this packet's number; any other
                            // value fails the task with SEND_QR_CODE_FAIL_DATA_ERROR.
                            @Override
                            public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                                //2	xx:包号
                                int retPack = ConvertUtils.byte2Int(receiveData[2]);
                                if (retPack != numPack) {
                                    singleTask.acceptResponse(HeightScaleResponse.SEND_QR_CODE_FAIL_DATA_ERROR);
                                    return;
                                }
                                // Only the reply to the last packet fires onSendQrCodeSuccess.
                                // With 3 packets, the replies numbered 1 and 2 just accept the
                                // task, and reply 3 also reports success, before it is accepted.
                                if (retPack == qrcodeList.size()) {
                                    //最后一包确认后回调发送成功
                                    if (null != getDeviceManager()) {
                                        getDeviceManager().onSendQrCodeSuccess(mDevice);
                                    }
                                }
                                singleTask.acceptResponse(LibCommonResponse.SUCCESS);
                            }
                        });
                setQrCodeUrlWriteRequestQueue.offer(writeRequest0X80);
            }

            List<SingleTask> writeRequests = new ArrayList<>();
            while (!setQrCodeUrlWriteRequestQueue.isEmpty()) {
                writeRequests.add(setQrCodeUrlWriteRequestQueue.poll());
            }

            // The compose-level callback reports only failures; success is reported by the last
            // packet's reply above.
            mProfileExecutor.addTask(new ComposeTask(writeRequests, libResponse -> {
                if (!libResponse.isSuccess()) {
                    if (null != getDeviceManager()) {
                        getDeviceManager().onSendQrCodeFail(libResponse, mDevice);
                    }
                }
            }));

            // onStartSendQrCode fires once the sequence is queued, not when the first packet is
            // written.
            if (null != getDeviceManager()) {
                getDeviceManager().onStartSendQrCode(mDevice);
            }

            return LibCommonResponse.SUCCESS;
        }

        return LibBleResponse.ILLEGAL_DEVICE;
    }

    /**
     * Looks up the characteristic registered under the key and returns an EnableRequest for it if
     * CharacteristicUtils.hasEnabled says it is not enabled yet; otherwise it returns null, so
     * callers add the request only when it is non-null. The key must be registered, because the
     * looked-up bean is dereferenced directly.
     */
    protected EnableRequest getEnableRequestIfNeed(String enableInternalKey) {
        QNLogger.logE("HeightScale", "给定一个enableInternalKey，如果此key对应的特征值未使能，则返回一个对应的EnableRequest");
        //获取要使能的特征值
        BluetoothGattCharacteristic needEnableBgc = mProfileExecutor.getCharacteristicBeanByKey(enableInternalKey).getBgc();
        //判断需使能的特征值是否已经使能
        if (!CharacteristicUtils.hasEnabled(needEnableBgc)) {
            return EnableRequest.buildEnableRequest(enableInternalKey, mProfileExecutor::enableCharacteristic);
        }
        return null;
    }

    /**
     * Acknowledges a 0x74 pairing-result frame with command 0x69 and 0x01, fire-and-forget. Unlike
     * the other replies, this frame carries no device-type byte.
     */
    @Override
    public void replyReceivedPairNetResult() {
        //回复秤已收到配网结果
        byte[] sendData = ConvertUtils.cmdWithCntCheckSum(0x69, 0x01);
        WriteRequest writeRequest = WriteRequest.buildWriteRequest(sendData, "type_write_key",
                mProfileExecutor::writeCharacteristic);
        mProfileExecutor.addTask(writeRequest);
    }
}
