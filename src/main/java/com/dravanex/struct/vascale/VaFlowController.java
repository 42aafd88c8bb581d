/*
 * Drives the protocol with one family of body-composition scales. Incoming notifications become
 * decoder calls and listener callbacks, and app requests become command frames queued on the
 * profile executor. Every outgoing frame is built with cmdWithCntCheckSum and queued with addTask.
 * Commands that expect an answer carry a match list on the reply's leading bytes, and decode
 * forwards those reply heads to onResponseHead so the pending request can claim them. On
 * connection the scale's 0x12 packet starts a chain: an automatic config write, then time sync,
 * which opens interaction and reads the battery. User commands set mUser, which later weight,
 * storage and resistance commands read.
 */
package com.dravanex.struct.vascale;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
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
import com.dravanex.struct.blecenter.feature.request.ReadRequest;
import com.dravanex.struct.blecenter.feature.request.WriteRequest;
import com.dravanex.struct.blecenter.feature.request.inter.ReadRequestDoneAction;
import com.dravanex.struct.blecenter.feature.request.inter.WriteRequestDoneAction;
import com.dravanex.struct.blecenter.model.EightResistanceData;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.opera.extra.OutsideInfoQuerier;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.vascale.constant.BuzzerConfig;
import com.dravanex.struct.vascale.constant.VaAlgorithm;
import com.dravanex.struct.vascale.constant.VaScaleDataType;
import com.dravanex.struct.vascale.constant.VaScaleResponse;
import com.dravanex.struct.vascale.constant.VaScaleUUID;
import com.dravanex.struct.vascale.constant.VaTaskType;
import com.dravanex.struct.vascale.model.VaScaleData;
import com.dravanex.struct.vascale.model.VaScaleDevice;
import com.dravanex.struct.vascale.model.VaScaleInfo;
import com.dravanex.struct.vascale.model.VaScaleUser;
import com.dravanex.struct.vascale.model.VaScaleUserInfo;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static com.dravanex.struct.blecenter.utils.ConvertUtils.byte2Int;
import static com.dravanex.struct.blecenter.utils.ConvertUtils.byteHighFourBit2Int;
import static com.dravanex.struct.blecenter.utils.ConvertUtils.byteLowFourBit2Int;
import static com.dravanex.struct.blecenter.utils.ConvertUtils.bytes2HexString;
import static com.dravanex.struct.blecenter.utils.ConvertUtils.cmdWithCntCheckSum;
import static com.dravanex.struct.blecenter.utils.ConvertUtils.createMatchByteList;
import static com.dravanex.struct.blecenter.utils.ConvertUtils.diffSecondUtc2Bytes;
import static com.dravanex.struct.blecenter.utils.ConvertUtils.getCurrentSeconds;
import static com.dravanex.struct.blecenter.utils.ConvertUtils.int2TwoByte;
import static com.dravanex.struct.blecenter.utils.ConvertUtils.resistanceSwapEncryptAndDecrypt;
import static com.dravanex.struct.blecenter.utils.ConvertUtils.twoByte2Int;
import static com.dravanex.struct.blecenter.utils.ConvertUtils.uuidClip;

/**
 * Builds on VaFlowControl and uses its fields mDevice, mDecoder, mProfileExecutor, mOperation,
 * mUser and mHandler. Listener calls go through getDeviceManager, usually after a null check.
 * Public methods that return a LibResponse return SUCCESS once the request is queued; the scale's
 * verdict arrives later through the request callbacks.
 */
public class VaFlowController extends VaFlowControl {
    private static final String TAG_NAME = "VaScale";

    /**
     * Bitmask of the user slots asked for by the last readScaleUserInfo call, with bit n-1 for
     * slot n. decode passes it to decode0xA7 when the 0xA7 answer arrives. It stays 0 until the
     * first such call.
     */
    private int expectCheckUserIndexes;

    /**
     * Passes every collaborator to VaFlowControl unchanged; no scale traffic starts here.
     */
    public VaFlowController(Context context,
                            VaScaleProfileExecutorImpl bleProfileExecutor,
                            VaScaleDecoder decoder,
                            VaScaleDevice device,
                            Operation operation) {
        super(context, bleProfileExecutor, decoder, device, operation);
    }

    /**
     * Entry point for every characteristic value received. A battery-level value goes straight to
     * onResponseHead; otherwise the first byte picks the packet type. A null characteristic or
     * value is logged and dropped, and an unknown first byte is ignored.
     */
    public void decode(BluetoothGattCharacteristic characteristic) {
        if (null == characteristic) {
            QNLogger.logE(TAG_NAME, "Decoder 收到的特征值为 null");
            return;
        }
        UUID uuid = characteristic.getUuid();
        String shortCharacterUUID = uuidClip(characteristic.getUuid());
        byte[] data = characteristic.getValue();
        if (null == characteristic.getValue()) {
            QNLogger.logE(TAG_NAME, "Decoder 收到的 data 为 null");
            return;
        }
        QNLogger.logI(TAG_NAME,
                shortCharacterUUID + "       收到: " + bytes2HexString(data));
        // Checked before the switch because the battery value is a bare percentage, not an opcode,
        // and must reach the pending ReadRequest whatever its value. For example 0x10 (16 percent)
        // would otherwise be parsed as measurement data.
        if (characteristic.getUuid().equals(VaScaleUUID.READ_BATTERY_CHARACTERISTIC_2A19.getUUID())) {
            mProfileExecutor.onResponseHead(data, uuid);
            return;
        }
        switch (data[0]) {
            // Reply heads to commands sent from this class: 0xA1 for user commands, 0xA3 for
            // weight identification, 0xA5 for resistance overwrite, 0x14 for config, 0x1A for the
            // buzzer, 0x1E for visitor adjustment and 0x21 for time sync. Handing them to the
            // executor lets the queued WriteRequest whose match list fits accept the reply and run
            // its done action.
            case (byte) 0xA1:
            case (byte) 0xA3:
            case (byte) 0xA5:
            case (byte) 0x14:
            case (byte) 0x1A:
            case (byte) 0x1E:
            case (byte) 0x21: // 时间同步
                mProfileExecutor.onResponseHead(data, uuid);
                break;
            case (byte) 0xa7:
                // Answer to readScaleUserInfo, decoded against the slot mask that call saved. Only
                // a non-null pair is reported: the integer list goes as the first argument and the
                // user-info list as the second.
                Pair<List<Integer>, List<VaScaleUserInfo>> result = mDecoder.
                        decode0xA7(data, expectCheckUserIndexes);
                if (null != result) {
                    getDeviceManager().onGetScaleUserInfoList(result.first, result.second, mDevice);
                }
                break;
            case (byte) 0x10://  收到有阻抗的测量数据
                // decode0x10 yields a VaScaleData carrying a data type. A null result on an
                // eight-electrode scale is handled below as one part of a multi-packet
                // measurement.
                VaScaleData vaScaleData10 = mDecoder.decode0x10(data, mDevice);
                if (null != vaScaleData10) {
                    // 收到测量体脂的数据
                    QNLogger.logE(TAG_NAME, "收到测量数据: " + vaScaleData10);
                    // The end-of-measurement acknowledgement is queued before the listener is
                    // told, so the scale gets its 0x1F reply even when no listener is set.
                    if (vaScaleData10.getDataType() == VaScaleDataType.MEASURE_END) {
                        replyReceivedData();
                    }
                    if (null != getDeviceManager()) {
                        // Real-time, measuring-fat and measure-end types each map to their own
                        // callback; any other data type is dropped.
                        if (vaScaleData10.getDataType() == VaScaleDataType.REAL_TIME_WEIGHT) {
                            getDeviceManager().onGetRealTimeData(vaScaleData10, mDevice);
                        } else if (vaScaleData10.getDataType() == VaScaleDataType.MEASURING_FAT) {
                            getDeviceManager().onGetMeasuringFatData(vaScaleData10, mDevice);
                        } else if (vaScaleData10.getDataType() == VaScaleDataType.MEASURE_END) {
                            getDeviceManager().onGetMeasureEndData(vaScaleData10, mDevice);
                        }
                    }
                } else if (mDevice.isVaEightScale()) { // 如果是8电极数据
                    // The high and low nibbles of byte 4 are compared. Only the value 0x31 (high
                    // 3, low 1) arms the 3-second timeout, so measureDataReceiveTimeout fires
                    // unless a 0x16 packet cancels it first.
                    int packH = byteHighFourBit2Int(data[4]);
                    if (packH == 0x03) {
                        int packL = byteLowFourBit2Int(data[4]);
                        if (packL == 0x01) {
                            // removeCallbacks before postDelayed keeps a single pending timeout.
                            // Repeated 0x31 packets therefore push the deadline out instead of
                            // stacking several runs.
                            mHandler.removeCallbacks(measureDataReceiveTimeout);
                            mHandler.postDelayed(measureDataReceiveTimeout, 3000L);
                        }
                    }
                }
                break;
            case (byte) 0x12://  收到配置单位的数据
                // After decode0x12 updates the device, the stored unit preference is written back
                // as AUTO_SET_SCALE_CONFIG with measureFat=true, disposable=true and baby mode
                // off. That task type skips the allow-interact check and ends by calling
                // syncScaleTime, which is how a fresh connection reaches the interactive state.
                mDecoder.decode0x12(data, mDevice);
                setScaleConfig(VaTaskType.AUTO_SET_SCALE_CONFIG, mOperation.getWeightUnit(), true, true, false);
                break;
            case (byte) 0x15:
                // decode0x15 only updates the device here; nothing is reported from this branch.
                mDecoder.decode0x15(data, mDevice);
                break;
            case (byte) 0x16:
                // For eight-electrode scales the 0x16 packet ends the multi-packet sequence. The
                // pending 0x31 timeout is therefore cancelled before decoding, whatever the decode
                // result.
                if (mDevice.isVaEightScale()) {
                    mHandler.removeCallbacks(measureDataReceiveTimeout);
                }
                VaScaleData vaScaleData16 = mDecoder.decode0x16(data, mDevice, mUser);
                if (null != vaScaleData16) {
                    QNLogger.logE(TAG_NAME, "收到测量数据: " + vaScaleData16);
                    replyReceivedData();
                    if (null != getDeviceManager()) {
                        getDeviceManager().onGetMeasureEndData(vaScaleData16, mDevice);
                    }
                } else if (mDevice.isVaEightScale()) {
                    applyRepeatMeasureData();
                }
                break;
            case (byte) 0x25: // 收到存借数据
                // Storage packets are decoded with the active user. Only a non-empty list is
                // reported, and clearStorageDataList is called on the decoder before the listener
                // receives it.
                List<VaScaleData> storageAndBorrowDataList = mDecoder.decode0x25(data, mDevice, mUser);
                if (null != storageAndBorrowDataList &&
                        !storageAndBorrowDataList.isEmpty() &&
                        null != getDeviceManager()) {
                    mDecoder.clearStorageDataList();
                    getDeviceManager().onGetStorageData(storageAndBorrowDataList, mDevice);
                }
                break;
            case (byte) 0x24:
                // decode0x24 only updates state here; the 0x23 and 0x25 branches are the ones that
                // may report a list.
                mDecoder.decode0x24(data, mDevice);
                break;
            case (byte) 0x23:
                // Unlike 0x25, 0x23 is decoded without the active user; the reporting rule is the
                // same.
                List<VaScaleData> vaStorageAndBorrowDataList = mDecoder.decode0x23(data, mDevice);
                if (null != vaStorageAndBorrowDataList &&
                        !vaStorageAndBorrowDataList.isEmpty() &&
                        null != getDeviceManager()) {
                    mDecoder.clearStorageDataList();
                    getDeviceManager().onGetStorageData(vaStorageAndBorrowDataList, mDevice);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends 0x20 with the device type and the current time encoded by diffSecondUtc2Bytes, and
     * matches the reply only on byte 0 being 0x21. It is called from the finally step of
     * AUTO_SET_SCALE_CONFIG, so it follows the automatic config write.
     */
    @Override
    public void syncScaleTime() {
        byte[] sendData = cmdWithCntCheckSum(new Object[]{0x20,
                mDevice.getVaScaleInfo().getDeviceType(),
                diffSecondUtc2Bytes(getCurrentSeconds())
        });
        WriteRequest writeRequest = WriteRequest.buildResponseWriteRequest(sendData,
                "type_va_write", "type_va_notification",
                createMatchByteList(new Pair[]{
                        new Pair<>(0, (byte) 0x21)
                }),
                mProfileExecutor::writeCharacteristic, new WriteRequestDoneAction() {
            @Override
            public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                // The reply body is not inspected, so any 0x21 reply counts as success.
                // Interaction is opened and the battery read is queued next.
                singleTask.acceptResponse(LibCommonResponse.SUCCESS);
                noticeAllowInteract(LibCommonResponse.SUCCESS, mDevice);
                readBatteryPercentage();
            }

            @Override
            public void runOnError(LibResponse response, SingleTask singleTask) {
                // On error, noticeAllowInteract receives the error response and no battery read
                // follows.
                noticeAllowInteract(response, mDevice);
            }
        });
        QNLogger.logInteriorD(TAG_NAME, "同步秤端时间");
        mProfileExecutor.addTask(writeRequest);
    }

    /**
     * Goes through setScaleConfig with measureFat=true, disposable=true and baby mode off, so it
     * also writes those flag values on scales that support them.
     */
    @Override
    public LibResponse setScaleUnit(@NonNull WeightUnit targetWeightUnit) {
        return setScaleConfig(VaTaskType.SET_SCALE_UNIT, targetWeightUnit, true, true, false);
    }

    /**
     * Scales without fat control are rejected before anything else. A null unit makes
     * setScaleConfig resend the unit already stored in mOperation alongside the new flags.
     */
    @Override
    public LibResponse setMeasureFatControl(boolean measureFat, boolean disposable) {
        if (null == mDevice.getVaScaleInfo() ||
                !mDevice.getVaScaleInfo().isSupportMeasureFatControl()) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }
        return setScaleConfig(VaTaskType.SET_MEASURE_FAT_CONTROL, null, measureFat, disposable, false);
    }

    /**
     * Builds the 0x13 config frame and queues it with a reply match on 0x14. The unit byte comes
     * from the unit preference and the scale's support flags, and option flags are packed into
     * unitExtra. taskType decides the allow-interact bypass, which listener callback gets the
     * result, and whether time sync follows.
     */
    @Override
    public LibResponse setScaleConfig(@NonNull final VaTaskType taskType, final WeightUnit targetWeightUnit, boolean measureFat, boolean disposable, boolean isOpenHoldBabyMode) {
        // Only the automatic config after a 0x12 packet may run before interaction is allowed,
        // because that same chain is what later allows it through syncScaleTime.
        if (!taskType.match(VaTaskType.AUTO_SET_SCALE_CONFIG) &&
                !mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }
        VaScaleInfo vaScaleInfo = mDevice.getVaScaleInfo();
        if (null == vaScaleInfo) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }
        // A non-null target is saved into mOperation before any support check. It therefore stays
        // the preference even when this scale cannot show it and a fallback byte is sent.
        if (null != targetWeightUnit) {
            mOperation.setWeightUnit(targetWeightUnit);
        }
        // Starts at 0x01 and keeps that value if no support flag matches in the chosen branch, for
        // example UNIT_KG on a scale with every support flag false.
        byte unit = 0x01;
        boolean isSupportKg = mDevice.getVaScaleInfo().isSupportKg();
        boolean isSupportLb = mDevice.getVaScaleInfo().isSupportLb();
        boolean isSupportJin = mDevice.getVaScaleInfo().isSupportJin();
        boolean isSupportStLb = mDevice.getVaScaleInfo().isSupportStLb();
        boolean isSupportSt = mDevice.getVaScaleInfo().isSupportSt();
        WeightUnit usedWeightUnit;
        // 尝试使用用户设置的单位
        switch (mOperation.getWeightUnit()) {
            case UNIT_KG:
                usedWeightUnit = WeightUnit.UNIT_KG;
                break;
            case UNIT_LB:
                usedWeightUnit = WeightUnit.UNIT_LB;
                break;
            case UNIT_JIN:
                usedWeightUnit = isSupportJin ? WeightUnit.UNIT_JIN : WeightUnit.UNIT_KG;
                break;
            case UNIT_ST_LB:
                usedWeightUnit = isSupportStLb ? WeightUnit.UNIT_ST_LB : WeightUnit.UNIT_LB;
                break;
            case UNIT_ST:
                usedWeightUnit = isSupportSt ? WeightUnit.UNIT_ST : WeightUnit.UNIT_LB;
                break;
            default:
                usedWeightUnit = WeightUnit.UNIT_KG;
                break;
        }
        // 若当前不支持用户设置的单位，则直接按秤端支持的顺序设置单位
        switch (usedWeightUnit) {
            case UNIT_KG:
                if (isSupportKg) {
                    unit = 0x01;
                } else if (isSupportJin) {
                    unit = 0x04;
                } else if (isSupportLb) {
                    unit = 0x02;
                } else if (isSupportStLb) {
                    unit = 0x08;
                } else if (isSupportSt) {
                    unit = 0x10;
                }
                break;
            case UNIT_LB:
                if (isSupportLb) {
                    unit = 0x02;
                } else if (isSupportStLb) {
                    unit = 0x08;
                } else if (isSupportSt) {
                    unit = 0x10;
                } else if (isSupportKg) {
                    unit = 0x01;
                } else if (isSupportJin) {
                    unit = 0x04;
                }
                break;
            case UNIT_JIN:
                unit = 0x04;
                break;
            case UNIT_ST_LB:
                unit = 0x08;
                break;
            case UNIT_ST:
                unit = 0x10;
                break;
            default:
                //do  nothing
                break;
        }
        // With fat control, bit 0 is set when measureFat is false and bit 1 when disposable is
        // false. For example measureFat=true with disposable=false gives 0b10 = 2.
        int unitExtra = 0;
        // 脂肪控制操作
        if (vaScaleInfo.isSupportMeasureFatControl()) {
            int value = measureFat ? 0 : 1;
            value |= (disposable ? 0 : 1) << 1;
            unitExtra |= value;
        }
        // 抱娃模式操作
        if (mDevice.isSupportBabyMeasure()) {
            int value = isOpenHoldBabyMode ? 1 : 0;
            unitExtra |= value;
        }
        byte[] sendData;
        // The 27003 model takes one extra trailing field with value 1; every other model gets the
        // six-field body.
        if (mDevice.isVa27003Scale()) {
            sendData = cmdWithCntCheckSum(new Object[]{
                    0x13, vaScaleInfo.getDeviceType(),
                    unit,
                    0x10,    // 显示模式
                    unitExtra, 0, 0, 1});
        } else {
            sendData = cmdWithCntCheckSum(new Object[]{
                    0x13, vaScaleInfo.getDeviceType(),
                    unit,
                    0x10,    // 显示模式
                    unitExtra, 0, 0});
        }

        WriteRequest writeRequest = WriteRequest.buildResponseWriteRequest(sendData,
                taskType,
                "type_va_write", "type_va_notification",
                createMatchByteList(new Pair[]{
                        new Pair<>(0, (byte) 0x14),
                }),
                mProfileExecutor::writeCharacteristic, new WriteRequestDoneAction() {
            @Override
            public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                // Reply layout as read here: byte 3 is logged as the display mode and byte 5 is
                // the success flag. Bytes 6 and 7 carry the hardware version only when the reply
                // is at least 11 bytes long.
                QNLogger.logD(TAG_NAME, receiveData[3] == 0 ? "显示原值" : "显示百分比");
                boolean operateSuccess = receiveData[5] == 1;
                if (receiveData.length >= 11) {
                    int hardwareVersion = twoByte2Int(receiveData[6], receiveData[7]);
                    QNLogger.logD(TAG_NAME, "硬件版本号 " + hardwareVersion);
                    // The version is stored on the scale info, so later readers of it see the
                    // value from the latest config reply.
                    mDevice.getVaScaleInfo().setHardwareVersion(hardwareVersion);
                }
                if (taskType.match(VaTaskType.AUTO_SET_SCALE_CONFIG)) {
                    // Automatic config only settles the task and reports nothing to the listener.
                    singleTask.acceptResponse(operateSuccess ? LibCommonResponse.SUCCESS : LibProtocolResponse.SET_UNIT_FAIL);
                } else if (taskType.match(VaTaskType.SET_SCALE_UNIT)) {
                    LibResponse response = operateSuccess ? LibCommonResponse.SUCCESS : LibProtocolResponse.SET_UNIT_FAIL;
                    singleTask.acceptResponse(response);
                    if (null != getDeviceManager()) {
                        getDeviceManager().onSetUnitResult(response, mDevice);
                    }
                } else if (taskType.match(VaTaskType.SET_MEASURE_FAT_CONTROL)) {
                    LibResponse libResponse = operateSuccess ? LibCommonResponse.SUCCESS : VaScaleResponse.SET_MEASURE_FAT_MODE_FAIL;
                    singleTask.acceptResponse(libResponse);
                    if (null != getDeviceManager()) {
                        getDeviceManager().onSetMeasureFatModeResult(libResponse, mDevice);
                    }
                } else if (taskType.match(VaTaskType.SET_HOLD_BABY_MODE)) {
                    // Baby-mode results have their own failure code but are reported through
                    // onSetMeasureFatModeResult.
                    LibResponse libResponse = operateSuccess ? LibCommonResponse.SUCCESS : VaScaleResponse.SET_HOLD_BABY_MODE_FAIL;
                    singleTask.acceptResponse(libResponse);
                    if (null != getDeviceManager()) {
                        getDeviceManager().onSetMeasureFatModeResult(libResponse, mDevice);
                    }
                }
            }

            @Override
            public void runOnError(LibResponse response, SingleTask singleTask) {
                // Errors reach the listener only for unit and fat-control tasks; automatic-config
                // and baby-mode errors are not reported here.
                if (null != getDeviceManager()) {
                    if (taskType.match(VaTaskType.SET_SCALE_UNIT)) {
                        getDeviceManager().onSetUnitResult(response, mDevice);
                    } else if (taskType.match(VaTaskType.SET_MEASURE_FAT_CONTROL)) {
                        getDeviceManager().onSetMeasureFatModeResult(response, mDevice);
                    }
                }
            }

            @Override
            public void runOnFinally(SingleTask singleTask) {
                // For automatic config, the finally step chains syncScaleTime and continues the
                // connection sequence started by the 0x12 packet.
                if (taskType.match(VaTaskType.AUTO_SET_SCALE_CONFIG)) {
                    syncScaleTime();
                }
            }
        });
        mProfileExecutor.addTask(writeRequest);
        return LibCommonResponse.SUCCESS;
    }

    @Override
    public void readBatteryPercentage() {
        if (!mDevice.isSupportReadBattery()) {
            return;
        }
        QNLogger.logInteriorD(TAG_NAME, "读取电量");
        ReadRequest readRequest = ReadRequest.buildReadRequest("type_va_read_battery",
                mProfileExecutor::readCharacteristic, new ReadRequestDoneAction() {
                    @Override
                    public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                        if (receiveData.length == 1) {
                            if (null != getDeviceManager()) {
                                getDeviceManager().onGetBatteryPercentage(byte2Int(receiveData[0]), mDevice);
                            }
                        }
                        singleTask.acceptResponse(LibCommonResponse.SUCCESS);
                    }

                    @Override
                    public void runOnError(LibResponse response, SingleTask singleTask) {
                    }
                });
        mProfileExecutor.addTask(readRequest);
    }

    @Override
    public LibResponse deleteUsers(@NonNull List<Integer> userIndexList) {
        if (!mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }
        if (userIndexList.isEmpty()) {
            return LibCommonResponse.SUCCESS;
        }
        QNLogger.logInteriorD(TAG_NAME, "删除用户");
        int userIndex = 0x00;
        for (Integer index : userIndexList) {
            if (index > 0x00 && index < 0x09) {
                userIndex |= 0x01 << (index - 1);
            }
        }
        byte[] sendData;
        // Padding keeps the frame the same length as the 0xA0 register frame. It adds one extra
        // zero byte where scales with the body-age option expect the changeBodyAge field: 11 field
        // bytes instead of 10.
        if (mDevice.isSupportChangeScaleBodyAge()) {
            sendData = cmdWithCntCheckSum(new Object[]{0xA0,
                    0x04,
                    userIndex,
                    0,
                    0, 0, 0, 0, 0, 0, 0, 0
            });
        } else {
            sendData = cmdWithCntCheckSum(new Object[]{0xA0,
                    0x04,
                    userIndex,
                    0,
                    0, 0, 0, 0, 0, 0, 0
            });
        }
        // The reply must start with 0xA1 and carry 0x04 at byte 2, so it is not taken by register,
        // visit or update requests, which share 0xA1.
        WriteRequest writeRequest = WriteRequest.buildResponseWriteRequest(sendData,
                "type_va_write", "type_va_notification",
                createMatchByteList(new Pair[]{
                        new Pair<>(0, (byte) 0xA1),
                        new Pair<>(2, (byte) 0x04)
                }),
                mProfileExecutor::writeCharacteristic, new WriteRequestDoneAction() {
            @Override
            public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                // Byte 4 is the success flag in every 0xA1 user reply handled in this class.
                boolean operateSuccess = receiveData[4] == 1;
                LibResponse libResponse = operateSuccess ? LibCommonResponse.SUCCESS : LibUserResponse.DELETE_USER_FAIL;
                singleTask.acceptResponse(libResponse);
                if (null != getDeviceManager()) {
                    getDeviceManager().onDeleteUserResult(libResponse, mDevice);
                }
            }

            @Override
            public void runOnError(LibResponse response, SingleTask singleTask) {
                if (null != getDeviceManager()) {
                    getDeviceManager().onDeleteUserResult(response, mDevice);
                }
            }
        });
        mProfileExecutor.addTask(writeRequest);
        return LibCommonResponse.SUCCESS;
    }


    @Override
    public LibResponse registerOrVisitUser(@NonNull VaScaleUser vaScaleUser) {
        if (!mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }
        // A user is accepted only if it is a visitor, needs registration, or has an index from 1
        // to 8. Anything else is rejected before mUser changes.
        if (!vaScaleUser.isVisitor() && !vaScaleUser.isNeedRegister() && !vaScaleUser.indexIn1To8()) {
            QNLogger.logE(TAG_NAME, "传入非法的vaScaleUser");
            return LibCommonResponse.PARAMETER_INVALID;
        }
        QNLogger.logD(TAG_NAME, "传入VaScaleUser: " + vaScaleUser);
        String logInfo = vaScaleUser.isNeedRegister() ?
                "注册用户" : "访问用户";
        QNLogger.logD(TAG_NAME, logInfo);
        this.mUser = vaScaleUser;
        // Visitors are rewritten in place to slot 0xFE with key 0xFFEE and forced onto the visit
        // path. The caller's object changes too, since mUser holds the same reference.
        if (mUser.isVisitor()) {
            mUser.setIndex(0xFE);
            mUser.setKey(0xFFEE);
            mUser.setNeedRegister(false);
        }
        int operateType = mUser.isNeedRegister() ? 0x01 : 0x02;
        // Registration sends slot 0; on success the reply's byte 3 becomes the new index.
        int userIndex = mUser.isNeedRegister() ? 0x00 : mUser.getIndex();
        byte[] key = int2TwoByte(mUser.getKey(), false);
        int sex = mUser.isMan() ? 0x00 : 0x01;
        // Height goes as tenths, truncated, in a two-byte field: 170.56 gives 1705. Sex is 0 for a
        // man and 1 otherwise.
        byte[] height = int2TwoByte((int) (mUser.getHeight() * 10.0), false);
        int age = mUser.getAge();
        // getScaleCode takes the athlete flag, so athletes and non-athletes can map to different
        // algorithm codes.
        int algorithm = mUser.getUserAlgorithm()
                .getScaleCode(mUser.isAthlete());
        if (mDevice.isVaEightScale() &&
                !mDevice.isSupportEightScaleUseQuadMethod()) { // 8电极且不支持四电极
            algorithm = VaAlgorithm.EIGHT_ELECTRODES.getCode();  // 使用8电极算法
        }
        int shapeCode = mUser.getFatGrade();
        byte[] sendData;
        // Scales with the body-age option take one more trailing field, 1 when
        // isChangeScaleBodyAge is true.
        if (mDevice.isSupportChangeScaleBodyAge()) {
            int changeBodyAge = mUser.isChangeScaleBodyAge() ? 0x01 : 0x00;
            sendData = cmdWithCntCheckSum(new Object[]{0xA0,
                    operateType,
                    userIndex,
                    key,
                    sex,
                    age,
                    height,
                    algorithm,
                    shapeCode,
                    changeBodyAge,
            });
        } else {
            sendData = cmdWithCntCheckSum(new Object[]{0xA0,
                    operateType,
                    userIndex,
                    key,
                    sex,
                    age,
                    height,
                    algorithm,
                    shapeCode
            });
        }
        int finalOperateType = operateType;
        // The match requires byte 2 to echo the operation type. A register reply (0x01) and a
        // visit reply (0x02) therefore each complete only their own request.
        WriteRequest writeRequest = WriteRequest.buildResponseWriteRequest(sendData,
                "type_va_write", "type_va_notification",
                createMatchByteList(new Pair[]{
                        new Pair<>(0, (byte) 0xA1),
                        new Pair<>(2, (byte) operateType)
                }),
                mProfileExecutor::writeCharacteristic, new WriteRequestDoneAction() {
            @Override
            public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                boolean isRegister = finalOperateType == 0x01;
                boolean operateSuccess = receiveData[4] == 1;
                LibResponse libResponse;
                // After a successful register, the index from byte 3 is stored and the register
                // flag cleared before readStorageData runs, because readStorageData builds its
                // mask from mUser's index.
                if (isRegister) {
                    libResponse = operateSuccess ? LibCommonResponse.SUCCESS : LibUserResponse.REGISTER_USER_FAIL;
                    singleTask.acceptResponse(libResponse);
                    if (libResponse.isSuccess()) {
                        mUser.setIndex(byte2Int(receiveData[3]));
                        mUser.setNeedRegister(false);
                        readStorageData();
                    }
                    if (null != getDeviceManager()) {
                        getDeviceManager().onRegisterUserResult(libResponse, mDevice, mUser);
                    }
                } else {
                    libResponse = operateSuccess ? LibCommonResponse.SUCCESS : LibUserResponse.VISIT_USER_FAIL;
                    singleTask.acceptResponse(libResponse);
                    if (libResponse.isSuccess()) {
                        readStorageData();
                    }
                    if (null != getDeviceManager()) {
                        getDeviceManager().onVisitUserResult(libResponse, mDevice, mUser);
                    }
                }
                // On eight-electrode scales a successful register or visit asks the outside
                // provider for resistance data under the register or connect scene. If data comes
                // back, overwriteEightResistance queues weight identification and the two
                // resistance packets. Without a provider nothing more happens.
                if (libResponse.isSuccess() && mDevice.isVaEightScale()) {
                    OutsideInfoProvider outsideInfoProvider = OutsideInfoQuerier.getInstance().getProvider();
                    if (null == outsideInfoProvider) {
                        return;
                    }
                    EightResistanceData eightResistanceData = outsideInfoProvider
                            .queryNeedOverwriteData(
                                    isRegister ? "scene_overwrite_when_register" : "scene_overwrite_when_connect",
                                    mDevice.getLibDeviceType());
                    if (null != eightResistanceData) {
                        overwriteEightResistance(eightResistanceData);
                    }
                }
            }

            @Override
            public void runOnError(LibResponse response, SingleTask singleTask) {
                // Errors are routed by the same register or visit split as replies.
                boolean isRegister = finalOperateType == 0x01;
                if (null != getDeviceManager()) {
                    if (isRegister) {
                        getDeviceManager().onRegisterUserResult(response, mDevice, mUser);
                    } else {
                        getDeviceManager().onVisitUserResult(response, mDevice, mUser);
                    }
                }
            }
        });
        mProfileExecutor.addTask(writeRequest);
        return LibCommonResponse.SUCCESS;
    }

    @Override
    public LibResponse updateUserInfoWithoutVisit(@NonNull VaScaleUser vaScaleUser) {
        if (!mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }
        if (!vaScaleUser.indexIn1To8()) {
            QNLogger.logE(TAG_NAME, "传入非法的vaScaleUser");
            return LibCommonResponse.PARAMETER_INVALID;
        }
        VaScaleInfo scaleInfo = mDevice.getVaScaleInfo();
        if (null == scaleInfo ||
                !scaleInfo.isSupportUpdateUserInfoWithoutVisit()) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }
        // 更新的是传入的用户，而非当前访问的用户
        final VaScaleUser mUser = vaScaleUser;
        int operateType = 0x05;
        // indexIn1To8 has already passed, yet a user still flagged as needing registration sends
        // slot 0 here.
        int userIndex = mUser.isNeedRegister() ? 0x00 : mUser.getIndex();
        byte[] key = int2TwoByte(mUser.getKey(), false);
        int sex = mUser.isMan() ? 0x00 : 0x01;
        byte[] height = int2TwoByte((int) (mUser.getHeight() * 10.0), false);
        int age = mUser.getAge();
        int algorithm = mUser.getUserAlgorithm()
                .getScaleCode(mUser.isAthlete());
        int shapeCode = mUser.getFatGrade();
        byte[] sendData;
        if (mDevice.isSupportChangeScaleBodyAge()) {
            int changeBodyAge = mUser.isChangeScaleBodyAge() ? 0x01 : 0x00;
            sendData = cmdWithCntCheckSum(new Object[]{0xA0,
                    operateType,
                    userIndex,
                    key,
                    sex,
                    age,
                    height,
                    algorithm,
                    shapeCode,
                    changeBodyAge,
            });
        } else {
            sendData = cmdWithCntCheckSum(new Object[]{0xA0,
                    operateType,
                    userIndex,
                    key,
                    sex,
                    age,
                    height,
                    algorithm,
                    shapeCode
            });
        }
        // Matched like the register reply: 0xA1 at byte 0 and 0x05 echoed at byte 2.
        WriteRequest writeRequest = WriteRequest.buildResponseWriteRequest(sendData,
                "type_va_write", "type_va_notification",
                createMatchByteList(new Pair[]{
                        new Pair<>(0, (byte) 0xA1),
                        new Pair<>(2, (byte) operateType)
                }),
                mProfileExecutor::writeCharacteristic, new WriteRequestDoneAction() {
            @Override
            public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                boolean operateSuccess = receiveData[4] == 1;
                LibResponse libResponse = operateSuccess ? LibCommonResponse.SUCCESS : LibUserResponse.UPDATE_USERINFO_FAIL;
                singleTask.acceptResponse(libResponse);
                if (null != getDeviceManager()) {
                    getDeviceManager().onUpdateUserInfoWithoutVisitResult(libResponse, mDevice, mUser);
                }
            }

            @Override
            public void runOnError(LibResponse response, SingleTask singleTask) {
                if (null != getDeviceManager()) {
                    getDeviceManager().onUpdateUserInfoWithoutVisitResult(response, mDevice, mUser);
                }
            }
        });
        mProfileExecutor.addTask(writeRequest);
        return LibCommonResponse.SUCCESS;
    }

    @Override
    public void replyReceivedData() {
        byte[] sendData = cmdWithCntCheckSum(new Object[]{0x1F,
                mDevice.getVaScaleInfo().getDeviceType(),
                0x10
        });
        WriteRequest writeRequest = WriteRequest
                .buildWriteRequest(sendData, "type_va_write",
                        mProfileExecutor::writeCharacteristic);
        mProfileExecutor.addTask(writeRequest);
    }

    @Override
    public void applyRepeatMeasureData() {
        byte[] sendData = cmdWithCntCheckSum(new Object[]{0x1F,
                mDevice.getVaScaleInfo().getDeviceType(),
                0xFF
        });
        WriteRequest writeRequest = WriteRequest
                .buildWriteRequest(sendData, "type_va_write",
                        mProfileExecutor::writeCharacteristic);
        mProfileExecutor.addTask(writeRequest);
    }

    @Override
    public void readStorageData() {
        int index = 0x01;
        index |= 0x01 << mUser.getIndex();
        byte[] sendData = cmdWithCntCheckSum(new Object[]{0x22,
                mDevice.getVaScaleInfo().getDeviceType(),
                int2TwoByte(index, false)
        });
        WriteRequest writeRequest = WriteRequest.
                buildWriteRequest(sendData, "type_va_write",
                        mProfileExecutor::writeCharacteristic);

        QNLogger.logInteriorD("读取存储数据");
        mProfileExecutor.addTask(writeRequest);
    }

    @Override
    public LibResponse identifyWeight(Double weight) {
        if (!mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }
        VaScaleInfo vaScaleInfo = mDevice.getVaScaleInfo();
        if (null == vaScaleInfo || !vaScaleInfo.isSupportAppIdentifyWeight()) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }
        if (weight < 0) {
            return LibCommonResponse.PARAMETER_INVALID;
        }
        if (null == mUser || !mUser.indexIn1To8()) {
            return LibUserResponse.IDENTIFY_USER_WEIGHT_FAIL;
        }
        WriteRequest writeRequest = buildIdentifyWeightRequest(weight);
        mProfileExecutor.addTask(writeRequest);
        return LibCommonResponse.SUCCESS;
    }

    @Override
    public LibResponse setHoldBabyMode(boolean isOpen) {
        if (null == mDevice.getVaScaleInfo() ||
                !mDevice.isSupportBabyMeasure()) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }
        if (isOpen) {
            return setScaleConfig(VaTaskType.SET_HOLD_BABY_MODE, null, false, true, true);
        } else {
            return setScaleConfig(VaTaskType.SET_HOLD_BABY_MODE, null, true, true, false);
        }
    }

    @Override
    public LibResponse setBuzzerSwitch(BuzzerConfig buzzer) {
        if (!mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }
        if (!mDevice.isSupportBuzzer()) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }
        VaScaleInfo vaScaleInfo = mDevice.getVaScaleInfo();
        if (null == vaScaleInfo) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }
        byte[] sendData = cmdWithCntCheckSum(new Object[]{
                0x19, vaScaleInfo.getDeviceType(),
                buzzer.getCode(), 0, 0
        });

        WriteRequest writeRequest = WriteRequest.buildResponseWriteRequest(sendData,
                "type_va_write", "type_va_notification",
                createMatchByteList(new Pair[]{
                        new Pair<>(0, (byte) 0x1A),
                }),
                mProfileExecutor::writeCharacteristic, new WriteRequestDoneAction() {
            @Override
            public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                boolean result = receiveData[3] == 1;
                LibResponse libResponse = result ? LibCommonResponse.SUCCESS :
                        VaScaleResponse.SET_SCALE_CONFIG_FAIL;
                singleTask.acceptResponse(libResponse);
                if (null != getDeviceManager()) {
                    getDeviceManager().onSetScaleConfigResult(libResponse, mDevice);
                }
            }

            @Override
            public void runOnError(LibResponse response, SingleTask singleTask) {
                if (null != getDeviceManager()) {
                    getDeviceManager().onSetScaleConfigResult(response, mDevice);
                }
            }
        });
        mProfileExecutor.addTask(writeRequest);
        return LibCommonResponse.SUCCESS;
    }

    @Override
    public LibResponse readScaleUserInfo(@NonNull List<Integer> readUserIndexes) {
        if (!mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }
        if (!mDevice.isSupportReadScaleUserInfo()) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }
        VaScaleInfo vaScaleInfo = mDevice.getVaScaleInfo();
        if (null == vaScaleInfo) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }
        int operatesUserIndex = 0;
        for (Integer index : readUserIndexes) {
            if (index > 0x00 && index < 0x09) {
                operatesUserIndex |= 0x01 << (index - 1);
            }
        }
        expectCheckUserIndexes = operatesUserIndex;
        byte[] sendData = cmdWithCntCheckSum(new Object[]{
                0xA6,
                operatesUserIndex});

        WriteRequest writeRequest = WriteRequest.buildWriteRequest(sendData,
                "type_va_write_fff4", mProfileExecutor::writeCharacteristic);
        mProfileExecutor.addTask(writeRequest);
        return LibCommonResponse.SUCCESS;
    }

    @Override
    public LibResponse overwriteEightResistance(@NonNull EightResistanceData eightResistanceData) {
        if (!mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }
        if (!mDevice.isVaEightScale()) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }
        VaScaleInfo vaScaleInfo = mDevice.getVaScaleInfo();
        if (null == vaScaleInfo
                || !vaScaleInfo.isSupportAppIdentifyWeight()
                || !vaScaleInfo.isSupportOverwriteResistance()) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }
        if (null == mUser || !mUser.indexIn1To8()) {
            return LibUserResponse.OVERWRITE_RESISTANCE_FAIL;
        }
        WriteRequest accurateIdentify = buildIdentifyWeightRequest(eightResistanceData.getWeight());

        // Each resistance goes as tenths truncated to int, then into a two-byte field: 480.57
        // becomes 4805.
        int RF20 = (int) (eightResistanceData.getResistanceRF20() * 10.0);
        int RF100 = (int) (eightResistanceData.getResistanceRF100() * 10.0);
        int LF20 = (int) (eightResistanceData.getResistanceLF20() * 10.0);
        int LF100 = (int) (eightResistanceData.getResistanceLF100() * 10.0);

        int RH20 = (int) (eightResistanceData.getResistanceRH20() * 10.0);
        int RH100 = (int) (eightResistanceData.getResistanceRH100() * 10.0);
        int LH20 = (int) (eightResistanceData.getResistanceLH20() * 10.0);
        int LH100 = (int) (eightResistanceData.getResistanceLH100() * 10.0);

        int trunk20 = (int) (eightResistanceData.getResistanceT20() * 10.0);
        int trunk100 = (int) (eightResistanceData.getResistanceT100() * 10.0);

        byte[] RF20Data = int2TwoByte(RF20, false);
        byte[] RF100Data = int2TwoByte(RF100, false);
        byte[] LF20Data = int2TwoByte(LF20, false);
        byte[] LF100Data = int2TwoByte(LF100, false);

        byte[] RH20Data = int2TwoByte(RH20, false);
        byte[] RH100Data = int2TwoByte(RH100, false);
        byte[] LH20Data = int2TwoByte(LH20, false);
        byte[] LH100Data = int2TwoByte(LH100, false);

        byte[] trunk20Data = int2TwoByte(trunk20, false);
        byte[] trunk100Data = int2TwoByte(trunk100, false);

        // Every byte of every field passes through resistanceSwapEncryptAndDecrypt with the
        // device's flag before framing, whatever the flag's value.
        boolean useResistanceSwapEncrypt = mDevice.isUseResistanceSwapEncrypt();
        for (int i = 0; i < 2; i++) {
            RF20Data[i] = (byte) resistanceSwapEncryptAndDecrypt(RF20Data[i], useResistanceSwapEncrypt);
            RF100Data[i] = (byte) resistanceSwapEncryptAndDecrypt(RF100Data[i], useResistanceSwapEncrypt);
            LF20Data[i] = (byte) resistanceSwapEncryptAndDecrypt(LF20Data[i], useResistanceSwapEncrypt);
            LF100Data[i] = (byte) resistanceSwapEncryptAndDecrypt(LF100Data[i], useResistanceSwapEncrypt);
            RH20Data[i] = (byte) resistanceSwapEncryptAndDecrypt(RH20Data[i], useResistanceSwapEncrypt);
            RH100Data[i] = (byte) resistanceSwapEncryptAndDecrypt(RH100Data[i], useResistanceSwapEncrypt);
            LH20Data[i] = (byte) resistanceSwapEncryptAndDecrypt(LH20Data[i], useResistanceSwapEncrypt);
            LH100Data[i] = (byte) resistanceSwapEncryptAndDecrypt(LH100Data[i], useResistanceSwapEncrypt);
            trunk20Data[i] = (byte) resistanceSwapEncryptAndDecrypt(trunk20Data[i], useResistanceSwapEncrypt);
            trunk100Data[i] = (byte) resistanceSwapEncryptAndDecrypt(trunk100Data[i], useResistanceSwapEncrypt);
        }

        // Packet 0x21 carries, after the user index, LF20, LF100, RF20, RF100 and LH20 in that
        // order. This order differs from the declarations above, so keep it when editing.
        byte[] overwriteFirst = cmdWithCntCheckSum(new Object[]{0xA4,
                mUser.getIndex(),
                0x21,
                LF20Data, LF100Data, RF20Data, RF100Data, LH20Data});
        WriteRequest overwriteFirstRequest = WriteRequest.buildResponseWriteRequest(overwriteFirst,
                "type_va_write", "type_va_notification",
                createMatchByteList(new Pair[]{
                        new Pair<>(0, (byte) 0xA5),
                }),
                mProfileExecutor::writeCharacteristic, new WriteRequestDoneAction() {
            @Override
            public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                // Both packets match only on 0xA5, so byte 2 is checked for the echoed packet
                // number. A mismatch fails the task with OVERWRITE_RESISTANCE_FAIL.
                int dataIndex = receiveData[2];
                if (dataIndex == 0x21) {
                    singleTask.acceptResponse(LibCommonResponse.SUCCESS);
                } else {
                    singleTask.acceptResponse(LibUserResponse.OVERWRITE_RESISTANCE_FAIL);
                }
            }

            @Override
            public void runOnError(LibResponse response, SingleTask singleTask) {

            }
        });

        // Packet 0x22 carries the remaining five fields: LH100, RH20, RH100, then trunk 20 and
        // trunk 100.
        byte[] overwriteSecond = cmdWithCntCheckSum(new Object[]{0xA4,
                mUser.getIndex(),
                0x22,
                LH100Data, RH20Data, RH100Data, trunk20Data, trunk100Data});
        WriteRequest overwriteSecondRequest = WriteRequest.buildResponseWriteRequest(overwriteSecond,
                "type_va_write", "type_va_notification",
                createMatchByteList(new Pair[]{
                        new Pair<>(0, (byte) 0xA5),
                }),
                mProfileExecutor::writeCharacteristic, new WriteRequestDoneAction() {
            @Override
            public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                int dataIndex = receiveData[2];
                if (dataIndex == 0x22) {
                    singleTask.acceptResponse(LibCommonResponse.SUCCESS);
                } else {
                    singleTask.acceptResponse(LibUserResponse.OVERWRITE_RESISTANCE_FAIL);
                }
            }

            @Override
            public void runOnError(LibResponse response, SingleTask singleTask) {

            }
        });

        // The three requests are queued as one compose task in this order, so weight
        // identification comes before both resistance packets. The resistance packets report
        // nothing themselves, while the identify step still calls onIdentifyWeightResult as well.
        List<SingleTask> composeQueue = Arrays.asList(accurateIdentify, overwriteFirstRequest, overwriteSecondRequest);
        mProfileExecutor.addTask(new ComposeTask(composeQueue, finalLibResponse -> {
            if (null != getDeviceManager()) {
                getDeviceManager().onOverwriteEightResistanceResult(finalLibResponse,
                        eightResistanceData.getOverwriteScene(), mDevice);
            }
        }));
        return LibCommonResponse.SUCCESS;
    }

    /**
     * Builds, but does not queue, the 0xA2 request with mUser's index and the weight in hundredths
     * truncated to int: 65.25 becomes 6525 in a two-byte field. Callers must have checked mUser
     * first. Byte 2 of the 0xA3 reply is the success flag, and the result goes to
     * onIdentifyWeightResult both standalone and inside overwriteEightResistance.
     */
    private WriteRequest buildIdentifyWeightRequest(Double weight) {
        int weightInt = (int) (weight * 100.0);
        byte[] sendData = cmdWithCntCheckSum(new Object[]{0xA2,
                mUser.getIndex(),
                int2TwoByte(weightInt, false)
        });
        return WriteRequest.buildResponseWriteRequest(sendData,
                "type_va_write", "type_va_notification",
                createMatchByteList(new Pair[]{
                        new Pair<>(0, (byte) 0xA3),
                }),
                mProfileExecutor::writeCharacteristic, new WriteRequestDoneAction() {
                    @Override
                    public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                        boolean result = receiveData[2] == 1;
                        LibResponse libResponse = result ? LibCommonResponse.SUCCESS :
                                LibUserResponse.IDENTIFY_USER_WEIGHT_FAIL;
                        singleTask.acceptResponse(libResponse);
                        if (null != getDeviceManager()) {
                            getDeviceManager().onIdentifyWeightResult(libResponse, mDevice);
                        }
                    }

                    @Override
                    public void runOnError(LibResponse response, SingleTask singleTask) {
                        if (null != getDeviceManager()) {
                            getDeviceManager().onIdentifyWeightResult(response, mDevice);
                        }
                    }
                });
    }


    @Override
    public LibResponse sendAdjustVisitorData(@NonNull VaScaleData scaleData) {
        if (!mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }
        if (!mDevice.isVaEightScale()) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }
        int bodyFatRate = (int) (scaleData.getBodyFatRate() * 10.0);
        int bmiInt = (int) (scaleData.getBmi() * 10.0);
        int skeletalMuscleRate = (int) (scaleData.getSkeletalMuscleRate() * 10.0);
        int waterRate = (int) (scaleData.getWaterRate() * 10.0);
        int muscle = (int) (scaleData.getMuscle() * 100.0);
        int bone = (int) (scaleData.getBone() * 100.0);
        int visFat = scaleData.getVisFatLevel();
        int bodyAge = scaleData.getBodyAge();
        byte[] sendData;
        // Scales that can update users without a visit take all eight values; the others take only
        // body fat, BMI and skeletal muscle.
        if (mDevice.getVaScaleInfo().isSupportUpdateUserInfoWithoutVisit()) {
            sendData = cmdWithCntCheckSum(new Object[]{0x1C,
                    mDevice.getVaScaleInfo().getDeviceType(),
                    0x10,    // 显示模式
                    int2TwoByte(bodyFatRate, false),
                    int2TwoByte(bmiInt, false),
                    int2TwoByte(skeletalMuscleRate, false),
                    int2TwoByte(waterRate, false),
                    int2TwoByte(muscle, false),
                    int2TwoByte(bone, false),
                    int2TwoByte(visFat, false),
                    bodyAge
            });
        } else {
            sendData = cmdWithCntCheckSum(new Object[]{0x1C,
                    mDevice.getVaScaleInfo().getDeviceType(),
                    0x10,    // 显示模式
                    int2TwoByte(bodyFatRate, false),
                    int2TwoByte(bmiInt, false),
                    int2TwoByte(skeletalMuscleRate, false)
            });
        }
        WriteRequest responseWriteRequest = WriteRequest.buildResponseWriteRequest(sendData,
                "type_va_write", "type_va_notification",
                createMatchByteList(new Pair[]{
                        new Pair<>(0, (byte) 0x1E)
                }),
                mProfileExecutor::writeCharacteristic,
                new WriteRequestDoneAction() {
                    @Override
                    public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                        boolean result = receiveData[3] == 1;
                        LibResponse libResponse = result ? LibCommonResponse.SUCCESS :
                                LibUserResponse.ADJUST_VISITOR_DATA_FAIL;
                        singleTask.acceptResponse(libResponse);
                        if (null != getDeviceManager()) {
                            getDeviceManager().onSendVaAdjustVisitorDataResult(libResponse, mDevice);
                        }
                    }

                    @Override
                    public void runOnError(LibResponse response, SingleTask singleTask) {
                        if (null != getDeviceManager()) {
                            getDeviceManager().onSendVaAdjustVisitorDataResult(response, mDevice);
                        }
                    }
                });
        mProfileExecutor.addTask(responseWriteRequest);
        return LibCommonResponse.SUCCESS;
    }

    /**
     * Runs when the 3-second timer armed by a 0x31 packet expires before a 0x16 packet cancels it.
     * It calls clearMeasureComposeQueue on the decoder, then sends applyRepeatMeasureData's
     * 0x1F/0xFF frame.
     */
    private Runnable measureDataReceiveTimeout = () -> {
        mDecoder.clearMeasureComposeQueue();
        applyRepeatMeasureData();
    };
}
