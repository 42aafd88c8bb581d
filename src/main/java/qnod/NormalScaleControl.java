/*
 * Handles a Bluetooth scale's notifications and outgoing commands. decode reads the first byte of
 * each characteristic value and routes the packet to the decoder, the profile executor or the
 * scale manager. A scale-info packet (head 18) starts an automatic unit configuration, which
 * schedules a time sync 500 ms later. The time sync's reply (head 33) reports the device as ready
 * and schedules a storage read 250 ms later. Every command is built by
 * ConvertUtils.cmdWithCntCheckSum with the scale info's device type and queued on the profile
 * executor for the "type_normal_write1" channel, so the scale info must be parsed before any
 * command is built.
 */
package qnod;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibBleResponse;
import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibProtocolResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.feature.SingleTask;
import com.dravanex.struct.blecenter.feature.request.WriteRequest;
import com.dravanex.struct.blecenter.feature.request.inter.WriteRequestDoneAction;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.normalscale.NormalScaleManager;
import com.dravanex.struct.normalscale.constant.NormalScaleDataType;
import com.dravanex.struct.normalscale.constant.NormalTaskType;
import com.dravanex.struct.normalscale.model.NormalScaleData;
import com.dravanex.struct.normalscale.model.NormalScaleDevice;

import java.util.List;
import java.util.UUID;

/**
 * mDecoder, mProfileExecutor, mHandler, mDevice, mOperation and mContext are inherited from
 * NormalScaleFlowBase and shared by every method here.
 */
public final class NormalScaleControl extends NormalScaleFlowBase {
    public NormalScaleControl(Context context, NormalScaleExecutor normalScaleExecutor, NormalScaleDecoder decoder, NormalScaleDevice normalScaleDevice, Operation operation) {
        super(context, normalScaleExecutor, decoder, normalScaleDevice, operation);
    }

    /**
     * A null characteristic or null value is logged and dropped, heads other than the five cases
     * are ignored, and any exception (for example an empty array failing at data[0]) is caught and
     * logged, so a bad packet never escapes this method.
     */
    public void decode(BluetoothGattCharacteristic characteristic) {
        if (characteristic == null) {
            QNLogger.logE("NormalScale", "Decoder 收到的特征值为 null");
            return;
        }
        UUID uuid = characteristic.getUuid();
        String tempUuid = ConvertUtils.uuidClip(characteristic.getUuid());
        byte[] data = characteristic.getValue();
        if (characteristic.getValue() == null) {
            QNLogger.logE("NormalScale", "Decoder 收到的 data 为 null");
            return;
        }
        QNLogger.logI("NormalScale", tempUuid + "       收到: " + ConvertUtils.bytes2HexString(data));
        try {
            // The head is a signed byte; every handled value is below 128, so the int case labels
            // match directly.
            byte head = data[0];
            switch (head) {
                case 16:
                    // A null result, or a data type other than the five checked below, produces no
                    // callback.
                    NormalScaleData normalScaleData = this.mDecoder.parseMeasureData(data, this.mDevice);
                    if (normalScaleData != null && NormalScaleManager.getInstance(this.mContext) != null) {
                        if (normalScaleData.getDataType() == NormalScaleDataType.REAL_TIME_WEIGHT) {
                            NormalScaleManager.getInstance(this.mContext).onGetRealTimeData(normalScaleData, this.mDevice);
                            break;
                        } else if (normalScaleData.getDataType() == NormalScaleDataType.MEASURING_FAT) {
                            NormalScaleManager.getInstance(this.mContext).onGetMeasuringFatData(normalScaleData, this.mDevice);
                            break;
                        } else if (normalScaleData.getDataType() == NormalScaleDataType.MEASURING_HEART) {
                            NormalScaleManager.getInstance(this.mContext).onGetMeasuringHeartData(normalScaleData, this.mDevice);
                            break;
                        } else if (normalScaleData.getDataType() == NormalScaleDataType.MEASURE_FAT_END) {
                            // The acknowledgement is queued before the manager is notified.
                            replyFourScaleReceivedFatData(normalScaleData);
                            NormalScaleManager.getInstance(this.mContext).onGetMeasureFatEndData(normalScaleData, this.mDevice);
                            break;
                        } else if (normalScaleData.getDataType() == NormalScaleDataType.MEASURE_HEART_END) {
                            replyReceivedHeartData();
                            NormalScaleManager.getInstance(this.mContext).onGetMeasureHeartEndData(normalScaleData, this.mDevice);
                            break;
                        }
                    }
                    break;
                case 18:
                    this.mDecoder.parseScaleInfo(data, this.mDevice);
                    // Scale info must be stored first because setScaleConfig reads its support
                    // flags and device type; AUTO_SET_SCALE_CONFIG also bypasses the
                    // allow-interact check, which the device has not yet passed at this point.
                    setScaleConfig(NormalTaskType.AUTO_SET_SCALE_CONFIG, this.mOperation.getWeightUnit());
                    break;
                case 20:
                    // Head 20 is the reply that the unit request built in setScaleConfig waits for
                    // (byte 0 equal to 20), so the executor can finish that pending task.
                    this.mProfileExecutor.onResponseHead(data, uuid);
                    break;
                case 33:
                    this.mProfileExecutor.onResponseHead(data, uuid);
                    // Head 33 is the reply the time-sync request waits for, so interaction is
                    // reported as allowed only after the auto-config and time-sync chain
                    // completes.
                    noticeAllowInteract(LibCommonResponse.SUCCESS, this.mDevice);
                    // The storage read is posted rather than queued at once, giving the scale 250
                    // ms after the time sync.
                    this.mHandler.postDelayed(() -> readStorageData(), 250L);
                    break;
                case 35:
                    List storageList = this.mDecoder.parseStoredData(data, this.mDevice);
                    // An empty or null list is not forwarded, so the manager only ever sees stored
                    // records that exist.
                    if (storageList != null && !storageList.isEmpty() && NormalScaleManager.getInstance(this.mContext) != null) {
                        NormalScaleManager.getInstance(this.mContext).onGetStorageData(storageList, this.mDevice);
                        break;
                    }
                    break;
            }
        } catch (Exception e) {
            QNLogger.logE("NormalScale", "Decode error: " + e);
        }
    }

    @Override
    public void readStorageData() {
        // Command 34 carries only the device type and is a plain write; its answer arrives as a
        // head-35 notification handled in decode.
        WriteRequest request = WriteRequest.buildWriteRequest(ConvertUtils.cmdWithCntCheckSum(34, this.mDevice.getNormalScaleInfo().getDeviceType()), "type_normal_write1", this.mProfileExecutor::writeCharacteristic);
        QNLogger.logInteriorD("读取存储数据");
        this.mProfileExecutor.addTask(request);
    }

    /**
     * Completes the unit-setting task from the scale's head-20 reply and, for user-requested
     * changes, reports the result to the scale manager.
     */
    private class SetUnitDoneAction implements WriteRequestDoneAction {
        final NormalTaskType taskType;

        SetUnitDoneAction(NormalTaskType normalTaskType) {
            this.taskType = normalTaskType;
        }

        public void runOnReceiveData(byte[] data, SingleTask singleTask) {
            LibResponse response;
            boolean success = false;
            // Byte 5 equal to 1 means the scale accepted the unit, so data must hold at least six
            // bytes; any other value, for example 0, gives SET_UNIT_FAIL.
            if (data[5] == 1) {
                success = true;
            }
            // Longer replies (11 bytes or more) also carry the hardware version in bytes 6 and 7,
            // which is stored on the scale info whether or not the unit change succeeded.
            if (data.length >= 11) {
                int version = ConvertUtils.twoByte2Int(data[6], data[7]);
                QNLogger.logD("NormalScale", "硬件版本号 " + version);
                NormalScaleControl.this.mDevice.getNormalScaleInfo().setHardwareVersion(version);
            }
            // The automatic configuration only resolves its task; the manager is not told about
            // it.
            if (this.taskType.match(NormalTaskType.AUTO_SET_SCALE_CONFIG)) {
                if (success) {
                    response = LibCommonResponse.SUCCESS;
                } else {
                    response = LibProtocolResponse.SET_UNIT_FAIL;
                }
                singleTask.acceptResponse(response);
            } else if (this.taskType.match(NormalTaskType.SET_SCALE_UNIT)) {
                if (success) {
                    response = LibCommonResponse.SUCCESS;
                } else {
                    response = LibProtocolResponse.SET_UNIT_FAIL;
                }
                singleTask.acceptResponse(response);
                if (NormalScaleControl.this.getScaleManager() != null) {
                    NormalScaleControl.this.getScaleManager().onSetUnitResult(response, NormalScaleControl.this.mDevice);
                }
            }
        }

        /**
         * On error only a user-requested unit change is reported; the automatic configuration
         * fails without a callback.
         */
        public void runOnError(LibResponse response, SingleTask singleTask) {
            if (NormalScaleControl.this.getScaleManager() != null && this.taskType.match(NormalTaskType.SET_SCALE_UNIT)) {
                NormalScaleControl.this.getScaleManager().onSetUnitResult(response, NormalScaleControl.this.mDevice);
            }
        }
    }

    @Override
    public void replyFourScaleReceivedFatData(NormalScaleData data) {
        // Scales that need the fat rate in the acknowledgement get nothing sent here; that command
        // has to be sent with a value supplied from outside.
        if (this.mDevice.getNormalScaleInfo().needSendFatRateToScaleWhenMeasureEnd()) {
            QNLogger.logInteriorD("NormalScale", "测量完成后下发1F指令需要带体脂率，需外部传入");
        } else if (this.mDevice.getNormalScaleInfo().isSupportHeart()) {
            // Heart-capable scales get the longer form of command 31 with fixed trailing bytes;
            // other scales get only the device type and 16.
            WriteRequest request = WriteRequest.buildWriteRequest(ConvertUtils.cmdWithCntCheckSum(31, this.mDevice.getNormalScaleInfo().getDeviceType(), 16, 0, 167, 2, 0, 208, 0), "type_normal_write1", this.mProfileExecutor::writeCharacteristic);
            this.mProfileExecutor.addTask(request);
        } else {
            WriteRequest request = WriteRequest.buildWriteRequest(ConvertUtils.cmdWithCntCheckSum(31, this.mDevice.getNormalScaleInfo().getDeviceType(), 16), "type_normal_write1", this.mProfileExecutor::writeCharacteristic);
            this.mProfileExecutor.addTask(request);
        }
    }

    @Override
    public void replyReceivedHeartData() {
        // Uses the same short form of command 31 as the fat acknowledgement for scales without
        // heart support.
        WriteRequest request = WriteRequest.buildWriteRequest(ConvertUtils.cmdWithCntCheckSum(31, this.mDevice.getNormalScaleInfo().getDeviceType(), 16), "type_normal_write1", this.mProfileExecutor::writeCharacteristic);
        this.mProfileExecutor.addTask(request);
    }

    @Override
    public LibResponse setScaleUnit(@NonNull WeightUnit weightUnit) {
        // Unlike the automatic path, this goes through setScaleConfig's allow-interact check.
        return setScaleConfig(NormalTaskType.SET_SCALE_UNIT, weightUnit);
    }

    @Override
    public void syncScaleTime() {
        // The payload is the current time converted by diffSecondUtc2Bytes, and the task completes
        // when a notification with byte 0 equal to 33 arrives, which decode also handles.
        WriteRequest request = WriteRequest.buildResponseWriteRequest(ConvertUtils.cmdWithCntCheckSum(32, this.mDevice.getNormalScaleInfo().getDeviceType(), ConvertUtils.diffSecondUtc2Bytes(ConvertUtils.getCurrentSeconds())), "type_normal_write1", "type_normal_notification1", ConvertUtils.createMatchByteList(Pair.create(0, (byte) 33)), this.mProfileExecutor::writeCharacteristic);
        QNLogger.logInteriorD("NormalScale", "同步秤端时间");
        this.mProfileExecutor.addTask(request);
    }

    @Override
    public LibResponse setScaleConfig(@NonNull NormalTaskType normalTaskType, @NonNull WeightUnit weightUnit) {
        // The interaction check comes before the null check, so a non-automatic call on a device
        // that is not ready returns DEVICE_NOT_ALLOW_INTERACT even without scale info.
        if (!normalTaskType.match(NormalTaskType.AUTO_SET_SCALE_CONFIG) && !this.mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }
        if (this.mDevice.getNormalScaleInfo() == null) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }
        // The requested unit is stored before any fallback, so later automatic configurations from
        // decode request it again even when the scale had to use another unit.
        this.mOperation.setWeightUnit(weightUnit);
        int unitCode = 1;
        boolean isSupportKg = this.mDevice.getNormalScaleInfo().isSupportKg();
        boolean isSupportLb = this.mDevice.getNormalScaleInfo().isSupportLb();
        boolean isSupportJin = this.mDevice.getNormalScaleInfo().isSupportJin();
        boolean isSupportStLb = this.mDevice.getNormalScaleInfo().isSupportStLb();
        boolean isSupportSt = this.mDevice.getNormalScaleInfo().isSupportSt();
        // Pick the requested unit, falling back to one the scale supports
        WeightUnit finalUnit = WeightUnit.UNIT_KG;
        switch (this.mOperation.getWeightUnit()) {
            case UNIT_LB:
                finalUnit = WeightUnit.UNIT_LB;
                break;
            case UNIT_JIN:
                if (isSupportJin) {
                    finalUnit = WeightUnit.UNIT_JIN;
                    break;
                }
                break;
            case UNIT_ST_LB:
                finalUnit = isSupportStLb ? WeightUnit.UNIT_ST_LB : WeightUnit.UNIT_LB;
                break;
            case UNIT_ST:
                finalUnit = isSupportSt ? WeightUnit.UNIT_ST : WeightUnit.UNIT_LB;
                break;
        }
        // Maps the chosen unit to the scale's code (kg 1, lb 2, jin 4, st:lb 8, st 16), falling
        // back through the supported units; if none is supported the code stays 1. Example: a
        // request for st on a kg-only scale becomes lb above, then finds no lb, st:lb or st
        // support here and ends as code 1.
        switch (finalUnit) {
            case UNIT_LB:
                if (isSupportLb) {
                    unitCode = 2;
                    break;
                } else if (isSupportStLb) {
                    unitCode = 8;
                    break;
                } else if (isSupportSt) {
                    unitCode = 16;
                    break;
                } else if (isSupportKg) {
                    unitCode = 1;
                    break;
                } else {
                    if (isSupportJin) {
                        unitCode = 4;
                        break;
                    }
                    break;
                }
            case UNIT_JIN:
                unitCode = 4;
                break;
            case UNIT_ST_LB:
                unitCode = 8;
                break;
            case UNIT_ST:
                unitCode = 16;
                break;
            case UNIT_KG:
                if (isSupportKg) {
                    unitCode = 1;
                    break;
                } else if (isSupportJin) {
                    unitCode = 4;
                    break;
                } else if (isSupportLb) {
                    unitCode = 2;
                    break;
                } else if (isSupportStLb) {
                    unitCode = 8;
                    break;
                } else if (isSupportSt) {
                    unitCode = 16;
                    break;
                }
                break;
        }
        // The unit code is the third command byte; the request waits on
        // "type_normal_notification1" for a reply whose byte 0 is 20, and SetUnitDoneAction turns
        // that reply into the task's result.
        WriteRequest request = WriteRequest.buildResponseWriteRequest(ConvertUtils.cmdWithCntCheckSum(19, this.mDevice.getNormalScaleInfo().getDeviceType(), (byte) unitCode, 16, 172, 32, 0), normalTaskType, "type_normal_write1", "type_normal_notification1", ConvertUtils.createMatchByteList(Pair.create(0, (byte) 20)), this.mProfileExecutor::writeCharacteristic, new SetUnitDoneAction(normalTaskType));
        QNLogger.logInteriorD("NormalScale", "设置单位");
        this.mProfileExecutor.addTask(request);
        if (normalTaskType.match(NormalTaskType.AUTO_SET_SCALE_CONFIG)) {
            // Only the automatic path continues the chain with a time sync 500 ms later.
            this.mHandler.postDelayed(this::syncScaleTime, 500L);
        }
        // SUCCESS here means only that the request was queued; whether the scale accepted the unit
        // arrives later through SetUnitDoneAction.
        return LibCommonResponse.SUCCESS;
    }
}
