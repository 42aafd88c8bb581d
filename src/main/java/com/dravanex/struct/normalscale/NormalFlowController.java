/*
 * Turns notifications from a Bluetooth scale into device-manager callbacks and queues the command
 * writes the scale expects back. decode() switches on the first byte of each packet. Read replies
 * and command acknowledgements go to the profile executor. Measurement, storage and pair-net
 * packets are decoded and passed to getDeviceManager(). The connection handshake runs in a fixed
 * order: scale info (0x12) starts an automatic unit write (0x13), which schedules a time sync
 * (0x20) 500 ms later. That sync's 0x21 ack allows interaction, reads SN and battery, and 250 ms
 * later requests stored data. Public setters return a LibResponse at once; the scale's real answer
 * arrives later through each request's done action.
 */
package com.dravanex.struct.normalscale;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.base.LibraryDeviceType;
import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibBleResponse;
import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibProtocolResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.feature.ComposeTask;
import com.dravanex.struct.blecenter.feature.SingleTask;
import com.dravanex.struct.blecenter.feature.request.ReadRequest;
import com.dravanex.struct.blecenter.feature.request.WriteRequest;
import com.dravanex.struct.blecenter.feature.request.inter.ReadRequestDoneAction;
import com.dravanex.struct.blecenter.feature.request.inter.WriteRequestDoneAction;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.normalscale.constant.NormalScaleDataType;
import com.dravanex.struct.normalscale.constant.NormalScaleResponse;
import com.dravanex.struct.normalscale.constant.NormalScaleUUID;
import com.dravanex.struct.normalscale.constant.NormalTaskType;
import com.dravanex.struct.normalscale.model.NormalScaleData;
import com.dravanex.struct.normalscale.model.NormalScaleDevice;
import com.dravanex.struct.normalscale.model.NormalScaleInfo;
import com.dravanex.struct.normalscale.model.NormalScaleWifiInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Normal 流程控制者，根据 Decoder 解码之后的数据以及BLE的改变作出正确的流程反馈
 */
public class NormalFlowController extends NormalFlowControl {

    /**
     * Keeps no state of its own; every field used in this class (mProfileExecutor, mDecoder,
     * mDevice, mOperation, mHandler) comes from the superclass.
     */
    protected NormalFlowController(Context context, NormalScaleProfileExecutorImpl bleProfileExecutor, NormalScaleDecoder decoder, NormalScaleDevice device, Operation operation) {
        super(context, bleProfileExecutor, decoder, device, operation);
    }

    /**
     * 解码获取到的 值
     *
     * @param characteristic 特征值
     */
    public void decode(BluetoothGattCharacteristic characteristic) {
        // Drops a null characteristic with an error log so the getUuid and getValue calls below
        // cannot fail.
        if (null == characteristic) {
            QNLogger.logE("NormalScale", "Decoder 收到的特征值为 null");
            return;
        }

        // The full UUID goes to the executor with forwarded packets; the clipped form is only used
        // in the log line.
        UUID fullUUID = characteristic.getUuid();
        String clipUUID = ConvertUtils.uuidClip(characteristic.getUuid());
        byte[] data = characteristic.getValue();

        // A null payload is dropped here, but a zero-length one gets through and fails at data[0];
        // the catch block below then logs it.
        if (null == characteristic.getValue()) {
            QNLogger.logE("NormalScale", "Decoder 收到的 data 为 null");
            return;
        }

        QNLogger.logI("NormalScale", clipUUID + "       收到: " + ConvertUtils.bytes2HexString(data));

        // Any exception from the decoder, a callback or a too-short packet is logged by the catch
        // block and does not reach the caller.
        try {
            // SN 和电量特征值的读取回包交给执行器处理
            if (characteristic.getUuid().equals(NormalScaleUUID.READ_SN_CHARACTERISTIC_2A25.getUUID())) {
                // The SN reply is not decoded here; decoding happens in the done action that
                // readSn builds.
                mProfileExecutor.onResponseHead(data, fullUUID);
                return;
            }

            if (characteristic.getUuid().equals(NormalScaleUUID.READ_BATTERY_CHARACTERISTIC_2A19.getUUID())) {
                mProfileExecutor.onResponseHead(data, fullUUID);
                return;
            }

            NormalScaleData normalScaleData = null;
            // Byte 0 is the command code, and it alone decides how the rest of the packet is
            // handled.
            switch (data[0]) {
                // 0x10 测量数据
                case (byte) 0x10:
                    // decode0x10 may return null; otherwise the if-chain below hands the result to
                    // exactly one callback chosen by its data type, and does nothing when no
                    // device manager is set.
                    normalScaleData = mDecoder.decode0x10(data, mDevice);

                    if (null == normalScaleData || getDeviceManager() == null) {
                        // 数据为空或未设置回调时不处理
                    } else if (normalScaleData.getDataType() == NormalScaleDataType.REAL_TIME_WEIGHT) {
                        // 实时体重
                        getDeviceManager().onGetRealTimeData(normalScaleData, mDevice);
                    } else if (normalScaleData.getDataType() == NormalScaleDataType.MEASURING_FAT) {
                        // 测量脂肪中
                        getDeviceManager().onGetMeasuringFatData(normalScaleData, mDevice);
                    } else if (normalScaleData.getDataType() == NormalScaleDataType.MEASURING_HEART) {
                        // 测量心率中
                        getDeviceManager().onGetMeasuringHeartData(normalScaleData, mDevice);
                    } else if (normalScaleData.getDataType() == NormalScaleDataType.MEASURE_FAT_END) {
                        // 测脂结束数据需要应答秤端
                        if (mDevice.isNormalEightScale()) {
                            // 每一上传一包数据就要回包, 只有组成完整的一条脂肪数据时才抛给开发者使用
                            replyEightScaleReceivedFatData(data[6]);
                            // Each fat-end packet from an eight-electrode scale is acknowledged
                            // with its data[6] value echoed back. The manager is only told once
                            // the decoder reports a fully composed record.
                            if (normalScaleData.isFullComposeEightData()) {
                                getDeviceManager().onGetMeasureFatEndData(normalScaleData, mDevice);
                            }
                        } else {
                            // The four-electrode reply is queued before the manager sees the data.
                            // It may send nothing when the scale wants the fat rate from outside.
                            replyFourScaleReceivedFatData(normalScaleData);
                            getDeviceManager().onGetMeasureFatEndData(normalScaleData, mDevice);
                        }
                    } else if (normalScaleData.getDataType() == NormalScaleDataType.MEASURE_HEART_END) {
                        // 心率测量结束
                        replyReceivedHeartData();
                        // The 0x1F heart reply is queued even when no device manager is set. A
                        // null manager here would throw and be caught by the outer catch.
                        getDeviceManager().onGetMeasureHeartEndData(normalScaleData, mDevice);
                    }
                    break;
                case (byte) 0x12:
                    // decode0x12 fills the scale info that later commands read (device type,
                    // supported units). The AUTO task type lets the unit write pass before
                    // interaction is allowed. Its returned response is ignored.
                    mDecoder.decode0x12(data, mDevice);
                    // 收到秤信息后设置单位
                    setScaleConfig(NormalTaskType.AUTO_SET_SCALE_CONFIG, mOperation.getWeightUnit());
                    break;
                case (byte) 0x14:
                    // 设置单位应答
                    mProfileExecutor.onResponseHead(data, fullUUID);
                    // 0x14 acknowledges the 0x13 unit write; the executor matches it against that
                    // request's byte-0 match list.
                    break;
                case (byte) 0x21:
                    // 同步时间应答，之后允许交互
                    mProfileExecutor.onResponseHead(data, fullUUID);

                    // Interaction is reported as allowed only after the time-sync ack, so
                    // user-level setters that check isAllowInteract fail until this point in the
                    // handshake.
                    noticeAllowInteract(LibCommonResponse.SUCCESS, mDevice);
                    // 获取SN
                    readSn();
                    // 获取电量
                    readBatteryPercentage();

                    // The storage request is posted 250 ms later, after the SN and battery reads
                    // have been queued.
                    mHandler.postDelayed(() -> {
                        // 读取存储数据
                        readStorageData();
                    }, 250);
                    break;
                // 0x23 历史数据
                case (byte) 0x23:
                    // 读取存储数据成功
                    List<NormalScaleData> localNormalScaleDataList = mDecoder.decode0x23(data, mDevice);
                    // A null or empty history list gives no callback.
                    if (null != localNormalScaleDataList && !localNormalScaleDataList.isEmpty()) {
                        if (null != getDeviceManager()) {
                            getDeviceManager().onGetStorageData(localNormalScaleDataList, mDevice);
                        }
                    }
                    break;
                case (byte) 0x68:
                    // 配网结果
                    boolean result = mDecoder.decode0x68(data);
                    QNLogger.logD("NormalScale", "配网结果: " + result);
                    // With no device manager, the 0x69 acknowledgement is not sent either.
                    if (null != getDeviceManager()) {
                        // 应答秤端已收到配网结果
                        replyReceivedPairNetResult();

                        if (result) {
                            getDeviceManager().onPairNetSuccess(mDevice);
                        } else {
                            getDeviceManager().onPairNetFail(LibProtocolResponse.PAIR_NET_FAIL_CONNECT_ERROR, mDevice);
                        }
                    }
                    break;
                // Each of these acknowledgement codes is handed to the executor so the pending
                // write with the matching byte-0 pattern, queued by setMeasureFatMode or
                // sendWifiInfo, can complete.
                case (byte) 0x1B:   // 设置测脂脂肪模式回包
                case (byte) 0x61:   // 配网请求启动热点返回
                case (byte) 0x63:   // 配网wifi名返回
                case (byte) 0x65:   // 配网wifi密码请求返回
                case (byte) 0x67:   // 配网wifi密码返回
                    mProfileExecutor.onResponseHead(data, fullUUID);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Decode failures are only logged; no callback reports them.
            QNLogger.logE("NormalScale", "Decode error: " + e);
        }
    }

    /**
     * 同步秤端时间
     */
    @Override
    public void syncScaleTime() {
        // Frames command 0x20 with the device type and the current time converted by
        // diffSecondUtc2Bytes. It needs the scale info that decode0x12 fills in.
        byte[] cmd0x20 = ConvertUtils.cmdWithCntCheckSum(0x20, mDevice.getNormalScaleInfo().getDeviceType(), ConvertUtils.diffSecondUtc2Bytes(ConvertUtils.getCurrentSeconds()));

        // Uses the write2/notification2 pair, unlike the unit and pairing commands. The request
        // completes when a packet with 0x21 at index 0 arrives.
        WriteRequest writeRequest = WriteRequest.buildResponseWriteRequest(cmd0x20, "type_normal_write2", "type_normal_notification2", ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x21)), mProfileExecutor::writeCharacteristic);

        QNLogger.logInteriorD("NormalScale", "同步秤端时间");
        // The matching 0x21 packet also reaches decode, which continues the handshake from there.
        mProfileExecutor.addTask(writeRequest);
    }

    /**
     * 读取存储数据
     */
    @Override
    public void readStorageData() {
        // Command 0x22 is written on write2 with no response matching; stored records come back
        // separately as 0x23 packets handled in decode.
        byte[] cmd0x22 = ConvertUtils.cmdWithCntCheckSum(0x22, mDevice.getNormalScaleInfo().getDeviceType());

        WriteRequest writeRequest = WriteRequest.buildWriteRequest(cmd0x22, "type_normal_write2", mProfileExecutor::writeCharacteristic);

        QNLogger.logInteriorD("读取存储数据");
        mProfileExecutor.addTask(writeRequest);
    }

    @Override
    public void readSn() {
        // 发送读取SN命令
        QNLogger.logInteriorD("NormalScale", "读取SN");
        // The SN characteristic reply is handed to this done action. The SN is reported only when
        // it is non-empty and a manager is set.
        ReadRequest readRequest = ReadRequest.buildReadRequest("type_normal_read_sn", mProfileExecutor::readCharacteristic, new ReadRequestDoneAction() {
            @Override
            public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                String sn = mDecoder.decodeSn(receiveData);
                if (!TextUtils.isEmpty(sn) && null != getDeviceManager()) {
                    getDeviceManager().onGetSn(sn, mDevice);
                }
                // The task is accepted as SUCCESS even when the SN was empty or not reported.
                singleTask.acceptResponse(LibCommonResponse.SUCCESS);
            }

            // Read errors are ignored here and nothing tells the manager.
            @Override
            public void runOnError(LibResponse errorResponse, SingleTask singleTask) {

            }
        });

        mProfileExecutor.addTask(readRequest);
    }

    @Override
    public void readBatteryPercentage() {
        NormalScaleInfo normalScaleInfo = mDevice.getNormalScaleInfo();
        // Without scale info nothing is read, which also covers the case where 0x12 was never
        // decoded.
        if (null == normalScaleInfo) {
            return;
        }

        // 支持充电的秤不读取电量
        if (normalScaleInfo.isSupportCharge()) {
            return;
        }

        // 发送获取电量命令
        QNLogger.logInteriorD("NormalScale", "读取电量");
        ReadRequest readRequest = ReadRequest.buildReadRequest("type_normal_read_battery", mProfileExecutor::readCharacteristic, new ReadRequestDoneAction() {
            @Override
            public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                // Only a one-byte reply counts as a percentage. Any other length is silently
                // ignored, but the task still completes with SUCCESS.
                if (receiveData.length == 1 && null != getDeviceManager()) {
                    getDeviceManager().onGetBatteryPercentage(ConvertUtils.byte2Int(receiveData[0]), mDevice);
                }

                singleTask.acceptResponse(LibCommonResponse.SUCCESS);
            }

            @Override
            public void runOnError(LibResponse errorResponse, SingleTask singleTask) {

            }
        });

        mProfileExecutor.addTask(readRequest);
    }

    /**
     * 收到心率之后的回复，心率测量结束之后需要下发 1F 指令
     */
    @Override
    public void replyReceivedHeartData() {
        // The heart-end reply is command 0x1F with the single byte 0x10 and awaits no response.
        byte[] cmd0x1F = ConvertUtils.cmdWithCntCheckSum(0x1F, mDevice.getNormalScaleInfo().getDeviceType(), 0x10);

        WriteRequest writeRequest = WriteRequest.buildWriteRequest(cmd0x1F, "type_normal_write1", mProfileExecutor::writeCharacteristic);

        mProfileExecutor.addTask(writeRequest);
    }

    /**
     * 测量脂肪结束之后需要下发 1F 指令
     *
     * @param data 测量脂肪结束的数据
     */
    @Override
    public void replyFourScaleReceivedFatData(NormalScaleData data) {
        // For scales that need the fat rate, nothing is sent here; the 0x1F reply is left to
        // sendFatRateToScaleWhenMeasureEnd, which must be called from outside with the computed
        // rate.
        if (mDevice.getNormalScaleInfo().needSendFatRateToScaleWhenMeasureEnd()) {
            // 测量完成后下发1F指令需要带体脂率，需外部传入
            QNLogger.logInteriorD("NormalScale", "测量完成后下发1F指令需要带体脂率，需外部传入");
        } else {
            if (mDevice.getNormalScaleInfo().isSupportHeart()) {
                // 四电极测量结束指令
                byte[] cmd0X1F = ConvertUtils.cmdWithCntCheckSum(0x1F, mDevice.getNormalScaleInfo().getDeviceType(), 0x10, 0x00, 0xA7, 0x02, 0x00, 0xD0, 0x00);
                WriteRequest writeCmd0X1F = WriteRequest.buildWriteRequest(cmd0X1F, "type_normal_write1", mProfileExecutor::writeCharacteristic);
                mProfileExecutor.addTask(writeCmd0X1F);
            } else {
                // 不需要体脂率，直接下发 1F 指令
                byte[] cmd0X1F = ConvertUtils.cmdWithCntCheckSum(0x1F, mDevice.getNormalScaleInfo().getDeviceType(), 0x10);
                WriteRequest writeCmd0X1F = WriteRequest.buildWriteRequest(cmd0X1F, "type_normal_write1", mProfileExecutor::writeCharacteristic);
                mProfileExecutor.addTask(writeCmd0X1F);
            }
        }
    }

    @Override
    public void replyEightScaleReceivedFatData(byte pack) {
        // 八电极脂肪称每一上传一包数据就要回包
        byte[] cmd0X1F = ConvertUtils.cmdWithCntCheckSum(0x1F, mDevice.getNormalScaleInfo().getDeviceType(), 16, pack);
        WriteRequest writeCmd0X1F = WriteRequest.buildWriteRequest(cmd0X1F, "type_normal_write1", mProfileExecutor::writeCharacteristic);
        mProfileExecutor.addTask(writeCmd0X1F);
    }


    /**
     * 设置单位，根据秤支持的单位选择实际下发的单位
     *
     * @param targetWeightUnit 需要设置的单位
     * @return 请求结果
     */
    @Override
    public LibResponse setScaleUnit(@NonNull WeightUnit targetWeightUnit) {
        // Uses the SET_SCALE_UNIT task type, so the interaction check applies and the manager gets
        // onSetUnitResult.
        return setScaleConfig(NormalTaskType.SET_SCALE_UNIT, targetWeightUnit);
    }

    /**
     * 设置秤的配置
     *
     * @param taskType         任务类型（自动下发配置，下发单位指令）
     * @param targetWeightUnit 需要发送的单位
     * @return 发送结果
     */
    @Override
    public LibResponse setScaleConfig(@NonNull NormalTaskType taskType, @NonNull WeightUnit targetWeightUnit) {
        // 如果不是此库强制执行的内部指令，则需要进行交互判断
        if (!taskType.match(NormalTaskType.AUTO_SET_SCALE_CONFIG) && !mDevice.isAllowInteract()) {
            // Only the handshake's AUTO_SET_SCALE_CONFIG task may run before interaction is
            // allowed.
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }

        if (null == mDevice.getNormalScaleInfo()) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }
        // The requested unit is stored before any fallback, so mOperation keeps what the caller
        // asked for. The next 0x12 handshake sends this stored unit again.
        mOperation.setWeightUnit(targetWeightUnit);

        // 0x01 stays as the result if the KG branch below finds no supported unit at all.
        byte unit = 0x01;
        boolean supportKg = mDevice.getNormalScaleInfo().isSupportKg();
        boolean supportLb = mDevice.getNormalScaleInfo().isSupportLb();
        boolean supportJin = mDevice.getNormalScaleInfo().isSupportJin();
        boolean supportStLb = mDevice.getNormalScaleInfo().isSupportStLb();
        boolean supportSt = mDevice.getNormalScaleInfo().isSupportSt();

        WeightUnit calcUnit;
        // The first pass maps the requested unit to a unit family. ST_LB and ST fall back to LB
        // when unsupported, and JIN falls back to KG. Example: UNIT_ST on a scale without st
        // support becomes UNIT_LB.
        switch (mOperation.getWeightUnit()) {
            case UNIT_LB:
                calcUnit = WeightUnit.UNIT_LB;
                break;
            case UNIT_ST_LB:
                calcUnit = supportStLb ? WeightUnit.UNIT_ST_LB : WeightUnit.UNIT_LB;
                break;
            case UNIT_ST:
                calcUnit = supportSt ? WeightUnit.UNIT_ST : WeightUnit.UNIT_LB;
                break;
            case UNIT_JIN:
                calcUnit = supportJin ? WeightUnit.UNIT_JIN : WeightUnit.UNIT_KG;
                break;
            case UNIT_KG:
            default:
                calcUnit = WeightUnit.UNIT_KG;
                break;
        }

        // The second pass picks the wire code (KG 0x01, LB 0x02, JIN 0x04, ST_LB 0x08, ST 0x10),
        // trying the other supported units in the order written. Example: UNIT_ST requested, st
        // and lb unsupported, st-lb supported gives LB first, then 0x08.
        switch (calcUnit) {
            case UNIT_KG:
                if (supportKg) {
                    unit = 0x01;
                } else if (supportJin) {
                    unit = 0x04;
                } else if (supportLb) {
                    unit = 0x02;
                } else if (supportStLb) {
                    unit = 0x08;
                } else if (supportSt) {
                    unit = 0x10;
                }
                break;
            case UNIT_JIN:
                unit = 0x04;
                break;
            case UNIT_LB:
                if (supportLb) {
                    unit = 0x02;
                } else if (supportStLb) {
                    unit = 0x08;
                } else if (supportSt) {
                    unit = 0x10;
                } else if (supportKg) {
                    // Decimal 1 and 4 are the same codes as 0x01 (kg) and 0x04 (jin) above.
                    unit = 1;
                } else if (supportJin) {
                    unit = 4;
                }
                break;
            case UNIT_ST_LB:
                unit = 0x08;
                break;
            case UNIT_ST:
                unit = 0x10;
                break;
            default:
                break;
        }

        // The chosen unit byte comes right after the device type, followed by fixed bytes.
        byte[] cmd0x13 = ConvertUtils.cmdWithCntCheckSum(0x13, mDevice.getNormalScaleInfo().getDeviceType(), unit, 0x10, 0xac, 0x20, 0x00);

        // Sent on write1; the request completes on a notification1 packet whose byte 0 is 0x14,
        // which decode also forwards to the executor.
        WriteRequest writeRequest = WriteRequest.buildResponseWriteRequest(cmd0x13, taskType, "type_normal_write1", "type_normal_notification1", ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x14)), mProfileExecutor::writeCharacteristic, new WriteRequestDoneAction() {
            @Override
            public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                // Byte 5 equal to 1 means the scale accepted the unit.
                boolean result = (receiveData[5] == 1);

                // Replies of 11 bytes or more carry a hardware version in bytes 6 and 7, which is
                // stored in the scale info.
                if (receiveData.length >= 11) {
                    int hardWareVersion = ConvertUtils.twoByte2Int(receiveData[6], receiveData[7]);
                    QNLogger.logD("NormalScale", "硬件版本号 " + hardWareVersion);
                    mDevice.getNormalScaleInfo().setHardwareVersion(hardWareVersion);
                }

                // The AUTO handshake write only completes its task; a user-initiated
                // SET_SCALE_UNIT also reports the result to the manager.
                if (taskType.match(NormalTaskType.AUTO_SET_SCALE_CONFIG)) {
                    singleTask.acceptResponse(result ? LibCommonResponse.SUCCESS : LibProtocolResponse.SET_UNIT_FAIL);
                } else if (taskType.match(NormalTaskType.SET_SCALE_UNIT)) {
                    LibResponse libResponse = result ? LibCommonResponse.SUCCESS : LibProtocolResponse.SET_UNIT_FAIL;
                    singleTask.acceptResponse(libResponse);
                    if (null != getDeviceManager()) {
                        getDeviceManager().onSetUnitResult(libResponse, mDevice);
                    }
                }
            }

            @Override
            public void runOnError(LibResponse errorResponse, SingleTask singleTask) {
                // Errors reach the manager only for user-initiated unit changes; handshake
                // failures stay silent.
                if (null != getDeviceManager() && taskType.match(NormalTaskType.SET_SCALE_UNIT)) {
                    getDeviceManager().onSetUnitResult(errorResponse, mDevice);
                }
            }
        });

        QNLogger.logInteriorD("NormalScale", "设置单位");
        mProfileExecutor.addTask(writeRequest);

        // Only the handshake continues to the time sync, 500 ms after the unit write is queued;
        // user unit changes do not sync time again.
        if (taskType.match(NormalTaskType.AUTO_SET_SCALE_CONFIG)) {
            // 校准时间
            mHandler.postDelayed(this::syncScaleTime, 500);
        }

        // SUCCESS here only means the write was queued; the scale's verdict arrives through
        // onSetUnitResult.
        return LibCommonResponse.SUCCESS;
    }

    @Override
    public LibResponse sendWifiInfo(@NonNull NormalScaleWifiInfo normalScaleWifiInfo) {
        QNLogger.logD("NormalScale", "传入配网信息: " + normalScaleWifiInfo);
        // Checked in order: interaction allowed, then a double scale, then valid Wi-Fi info; the
        // first failing check decides the response.
        if (!mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }

        if (!mDevice.isNormalDoubleScale()) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }

        if (!normalScaleWifiInfo.checkValid()) {
            return LibCommonResponse.PARAMETER_INVALID;
        }

        // The SSID is split from its UTF-8 bytes by splitArray with the arguments shown; the
        // number of chunks becomes the count sent in 0x60.
        ArrayList<byte[]> ssidArray = ConvertUtils.splitArray(normalScaleWifiInfo.getSsid().getBytes(StandardCharsets.UTF_8), 16, 16);

        // 构造SSID
        byte[] cmd0x60 = ConvertUtils.cmdWithCntCheckSum(0x60, ssidArray.size());
        // 0x60 announces the SSID chunk count and is built as a repeating request with 400L and 3.
        // It succeeds when byte 2 of the 0x61 reply is 1; otherwise it reports a start error.
        WriteRequest writeCmd0x60 = WriteRequest.buildRepeatResponseWriteRequest(cmd0x60, "type_normal_write1", "type_normal_notification1", ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x61)), 400L, 3, mProfileExecutor::writeCharacteristic, new WriteRequestDoneAction() {
            @Override
            public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                boolean result = receiveData[2] == 1;
                if (result) {
                    singleTask.acceptResponse(LibCommonResponse.SUCCESS);
                } else {
                    singleTask.acceptResponse(LibProtocolResponse.PAIR_NET_FAIL_START_ERROR);
                }
            }

            @Override
            public void runOnError(LibResponse errorResponse, SingleTask singleTask) {
            }
        });

        // This queue fixes the send order: the 0x60 announcement first, then one 0x62 packet per
        // chunk.
        ConcurrentLinkedQueue<WriteRequest> setWifiNameWriteRequestQueue = new ConcurrentLinkedQueue<>();
        setWifiNameWriteRequestQueue.offer(writeCmd0x60);

        for (int i = 0; i < ssidArray.size(); i++) {
            byte[] cmd0X62Content = new byte[ssidArray.get(i).length + 2];
            // Each 0x62 payload is the command byte, a 1-based chunk index, then the chunk bytes,
            // before cmdWithCntCheckSum frames it. The second chunk, for example, carries index 2.
            cmd0X62Content[0] = 0x62;
            cmd0X62Content[1] = (byte) (i + 1);
            System.arraycopy(ssidArray.get(i), 0, cmd0X62Content, 2, ssidArray.get(i).length);
            byte[] cmd0x62 = ConvertUtils.cmdWithCntCheckSum(cmd0X62Content);
            WriteRequest writeCmd0x62 = WriteRequest.buildResponseWriteRequest(cmd0x62, "type_normal_write1", "type_normal_notification1", ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x63)), mProfileExecutor::writeCharacteristic, new WriteRequestDoneAction() {
                @Override
                public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                    boolean result = (receiveData[2] == 1);
                    if (result) {
                        singleTask.acceptResponse(LibCommonResponse.SUCCESS);
                    } else {
                        singleTask.acceptResponse(LibProtocolResponse.PAIR_NET_FAIL_INFO_ERROR);
                    }
                }

                @Override
                public void runOnError(LibResponse errorResponse, SingleTask singleTask) {
                }
            });
            setWifiNameWriteRequestQueue.offer(writeCmd0x62);
        }

        String password = normalScaleWifiInfo.getPassword();
        // A null or empty password is replaced by a fixed default before being split and sent.
        if (TextUtils.isEmpty(password)) {
            password = "12345678";
        }

        ArrayList<byte[]> pwdArray = ConvertUtils.splitArray(password.getBytes(StandardCharsets.UTF_8), 16, 16);

        // 0x64 announces the password chunk count followed by the bytes 3 and 4; the 0x65 reply's
        // byte 2 decides success.
        byte[] cmd0x64 = ConvertUtils.cmdWithCntCheckSum(0x64, pwdArray.size(), 3, 4);

        // 构建密码
        WriteRequest writeCmd0x64 = WriteRequest.buildResponseWriteRequest(cmd0x64, "type_normal_write1", "type_normal_notification1", ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x65)), mProfileExecutor::writeCharacteristic, new WriteRequestDoneAction() {
            @Override
            public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                boolean result = receiveData[2] == 1;
                if (result) {
                    singleTask.acceptResponse(LibCommonResponse.SUCCESS);
                } else {
                    singleTask.acceptResponse(LibProtocolResponse.PAIR_NET_FAIL_INFO_ERROR);
                }
            }

            @Override
            public void runOnError(LibResponse errorResponse, SingleTask singleTask) {

            }
        });

        ConcurrentLinkedQueue<WriteRequest> setWifiPasswordWriteRequestQueue = new ConcurrentLinkedQueue<>();
        setWifiPasswordWriteRequestQueue.offer(writeCmd0x64);

        for (int i = 0; i < pwdArray.size(); i++) {
            byte[] cmd0X66Content = new byte[pwdArray.get(i).length + 2];
            // Same layout as 0x62: the command byte, a 1-based chunk index, then the password
            // chunk.
            cmd0X66Content[0] = 0x66;
            cmd0X66Content[1] = (byte) (i + 1);
            System.arraycopy(pwdArray.get(i), 0, cmd0X66Content, 2, pwdArray.get(i).length);
            byte[] cmd0x66 = ConvertUtils.cmdWithCntCheckSum(cmd0X66Content);
            WriteRequest writeCmd0x66 = WriteRequest.buildResponseWriteRequest(cmd0x66, "type_normal_write1", "type_normal_notification1", ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x67)), mProfileExecutor::writeCharacteristic, new WriteRequestDoneAction() {
                @Override
                public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                    boolean result = receiveData[2] == 1;
                    if (result) {
                        singleTask.acceptResponse(LibCommonResponse.SUCCESS);
                    } else {
                        singleTask.acceptResponse(LibProtocolResponse.PAIR_NET_FAIL_INFO_ERROR);
                    }
                }

                @Override
                public void runOnError(LibResponse errorResponse, SingleTask singleTask) {

                }
            });

            setWifiPasswordWriteRequestQueue.offer(writeCmd0x66);
        }

        // Draining the name queue before the password queue keeps every SSID packet ahead of any
        // password packet in one ComposeTask.
        List<WriteRequest> writeRequests = new ArrayList<>();
        while (!setWifiNameWriteRequestQueue.isEmpty()) {
            writeRequests.add(setWifiNameWriteRequestQueue.poll());
        }

        while (!setWifiPasswordWriteRequestQueue.isEmpty()) {
            writeRequests.add(setWifiPasswordWriteRequestQueue.poll());
        }

        mProfileExecutor.addTask(new ComposeTask(writeRequests));

        if (null != getDeviceManager()) {
            // onStartPairNet fires as soon as the packets are queued; the outcome arrives later as
            // a 0x68 packet in decode.
            getDeviceManager().onStartPairNet(mDevice);
        }
        return LibCommonResponse.SUCCESS;
    }

    @Override
    public LibResponse setMeasureFatMode(boolean measureFat, boolean disposable) {
        if (!mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }

        if (!mDevice.isSupportControlMeasureFat()) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }

        byte[] cmd0x1A;
        // The pregnant scale model gets a second flag byte: 0 when disposable is true, 1
        // otherwise. Other models get only the fat flag.
        if (mDevice.getLibDeviceType() == LibraryDeviceType.NORMAL_PREGNANT_SCALE_30003) {
            cmd0x1A = ConvertUtils.cmdWithCntCheckSum(0x1A, mDevice.getNormalScaleInfo().getDeviceType(), measureFat ? 1 : 0, disposable ? 0 : 1);
        } else {
            cmd0x1A = ConvertUtils.cmdWithCntCheckSum(0x1A, mDevice.getNormalScaleInfo().getDeviceType(), measureFat ? 1 : 0);
        }

        WriteRequest writeRequest = WriteRequest.buildResponseWriteRequest(cmd0x1A, NormalTaskType.SET_MEASURE_FAT_CONTROL, "type_normal_write1", "type_normal_notification1", ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x1B)), mProfileExecutor::writeCharacteristic, new WriteRequestDoneAction() {
            @Override
            public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                // Success is read from byte 3 of the 0x1B reply, not byte 5 as in the unit reply.
                boolean result = (receiveData[3] == 1);
                LibResponse libResponse = result ? LibCommonResponse.SUCCESS : NormalScaleResponse.SET_MEASURE_FAT_MODE_FAIL;
                singleTask.acceptResponse(libResponse);
                if (null != getDeviceManager()) {
                    getDeviceManager().onSetMeasureFatModeResult(libResponse, mDevice);
                }
            }

            @Override
            public void runOnError(LibResponse errorResponse, SingleTask singleTask) {
            }
        });

        mProfileExecutor.addTask(writeRequest);

        return LibCommonResponse.SUCCESS;
    }

    @Override
    public LibResponse sendFatRateToScaleWhenMeasureEnd(double bodyFatRate) {
        if (!mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }

        NormalScaleInfo normalScaleInfo = mDevice.getNormalScaleInfo();
        if (null == normalScaleInfo || !normalScaleInfo.needSendFatRateToScaleWhenMeasureEnd()) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }

        // The rate is scaled by 10 and truncated, so 23.47 becomes 234. It is then packed into two
        // bytes by int2TwoByte and sent after 0x10 with fixed trailing bytes.
        int calRate = (int) (bodyFatRate * 10);
        byte[] fatRateBit = ConvertUtils.int2TwoByte(calRate, false);
        byte[] cmd0X1F = ConvertUtils.cmdWithCntCheckSum(0x1F, mDevice.getNormalScaleInfo().getDeviceType(), 0x10, fatRateBit, 0x02, 0x00, 0xD0, 0x00);

        WriteRequest writeRequest = WriteRequest.buildWriteRequest(cmd0X1F, "type_normal_write1", mProfileExecutor::writeCharacteristic);
        mProfileExecutor.addTask(writeRequest);

        return LibCommonResponse.SUCCESS;
    }

    @Override
    public void replyReceivedPairNetResult() {
        // 0x69 with 0x01 acknowledges the 0x68 pairing result; no reply is awaited.
        byte[] cmd0x69 = ConvertUtils.cmdWithCntCheckSum(0x69, 0x01);
        WriteRequest writeRequest = WriteRequest.buildWriteRequest(cmd0x69, "type_normal_write1", mProfileExecutor::writeCharacteristic);
        mProfileExecutor.addTask(writeRequest);
    }
}
