/*
 * Drives a kitchen scale over BLE. decode routes each notification by its first byte: measurement
 * frames go to the device manager and command replies go to the profile executor. Each setter
 * builds a command frame with count and checksum, wraps it in a write request that waits for a
 * reply whose first byte matches, and queues it on the executor. A setter returns SUCCESS once the
 * request is queued, and the scale's real answer reaches the device manager later through the
 * request's done action. While the device does not allow interaction, user setters are refused,
 * and each measurement frame queues an automatic unit-setting task whose callbacks call
 * noticeAllowInteract.
 */
package com.dravanex.struct.kitchenscale;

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
import com.dravanex.struct.kitchenscale.constant.KitchenScaleResponse;
import com.dravanex.struct.kitchenscale.constant.KitchenTaskType;
import com.dravanex.struct.kitchenscale.constant.StandbyTime;
import com.dravanex.struct.kitchenscale.model.KitchenScaleData;
import com.dravanex.struct.kitchenscale.model.KitchenScaleDevice;
import com.dravanex.struct.kitchenscale.model.KitchenScaleSupportInfo;

import java.util.UUID;

public class KitchenFlowController extends KitchenFlowControl {

    protected KitchenFlowController(Context context, KitchenScaleProfileExecutorImpl bleProfileExecutor,
                                    KitchenScaleDecoder decoder, KitchenScaleDevice device, Operation operation) {
        super(context, bleProfileExecutor, decoder, device, operation);
    }

    /**
     * Entry point for characteristic notifications. A null characteristic or a null value is
     * logged and dropped without touching any state.
     */
    public void decode(BluetoothGattCharacteristic characteristic) {
        if (null == characteristic) {
            QNLogger.logE("KitchenScale", "Decoder 收到的特征值为 null");
            return;
        }
        UUID uuid = characteristic.getUuid();
        String shortUUID = ConvertUtils.uuidClip(characteristic.getUuid());
        byte[] data = characteristic.getValue();
        if (null == characteristic.getValue()) {
            QNLogger.logE("KitchenScale", "Decoder 收到的 data 为 null");
            return;
        }
        QNLogger.logI("KitchenScale", shortUUID + "       收到: " + ConvertUtils.bytes2HexString(data));
        // The first byte selects the frame kind. Heads not listed below are only logged above.
        int head = data[0];
        switch (head) {
            //秤测量数据
            case 0x10:
                // Measurement frame: it is decoded against the current device and forwarded only
                // when the decoder gave a unit and a device manager exists.
                KitchenScaleData scaleData = mDecoder.decode0x10(data, mDevice);
                if (scaleData.getUnit() != null  && null != getDeviceManager()) {
                    getDeviceManager().onGetMeasureData(scaleData, mDevice);
                }
                //设置完成后再置为true
                if (!mDevice.isAllowInteract()) {
                    // While interaction is off, every measurement frame queues another
                    // AUTO_SET_SCALE_UNIT task with the operation's unit. That task type is the
                    // only one setScaleConfig lets through its interaction check.
                    setScaleConfig(KitchenTaskType.AUTO_SET_SCALE_UNIT, mOperation.getWeightUnit());
                }
                break;

            //设置指令的回复
            case 0x14:
            // Replies to earlier commands go to the executor so it can pair them with the pending
            // write request. 0x14 matches setScaleConfig, 0x18 and 0x20 match the old and new
            // standby commands, and 0x22 matches micro measure mode, as in the match lists built
            // below.
            case 0x15:
            case 0x18:
            case 0x20:
            case 0x22:
                mProfileExecutor.onResponseHead(data, uuid);
                break;
        }
    }


    @Override
    public LibResponse setScaleUnit(@NonNull final WeightUnit targetWeightUnit) {
        // Returns once the command is queued. The scale's answer arrives later through
        // onSetScaleUnitResult.
        return setScaleConfig(KitchenTaskType.SET_SCALE_UNIT, targetWeightUnit);
    }

    @Override
    public LibResponse setPeel() {
        // Refused with ILLEGAL_DEVICE when the support info says peel is not supported.
        return setScaleConfig(KitchenTaskType.SET_PEEL, null);
    }

    @Override
    public LibResponse setPowerOff() {
        return setScaleConfig(KitchenTaskType.SET_POWER_OFF, null);
    }

    /**
     * Shared path for unit, peel and power off. It checks interaction (skipped for the automatic
     * unit task) and the support info, turns the task into one control value, and sends it as a
     * 0x13 command. The SUCCESS it returns means only that the request was queued.
     */
    @Override
    public LibResponse setScaleConfig(@NonNull final KitchenTaskType taskType, final WeightUnit targetWeightUnit) {
        //自动设置秤单位任务 默认是不允许交互的
        if (!taskType.match(KitchenTaskType.AUTO_SET_SCALE_UNIT) && !mDevice.isAllowInteract()) {
            //设备不允许交互,不能进行此操作
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }
        KitchenScaleSupportInfo kitchenScaleSupportInfo = mDevice.getKitchenScaleSupportInfo();
        if (null == kitchenScaleSupportInfo) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }
        //是否支持去皮
        if (taskType.match(KitchenTaskType.SET_PEEL) && !kitchenScaleSupportInfo.isSupportPeel()) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }

        // Each control value is a single bit: units use 0x01 to 0x10, peel uses 0x20 and power off
        // uses 0x40. Any other task type leaves 0 in the frame.
        int control = 0;
        switch (taskType) {
            case AUTO_SET_SCALE_UNIT:
            case SET_SCALE_UNIT:
                // The unit is stored in mOperation before the scale confirms it, so the operation
                // keeps the new unit even if the scale rejects it.
                mOperation.setWeightUnit(targetWeightUnit);
                switch (mOperation.getWeightUnit()) {
                    case UNIT_G:
                        control = 0x01;
                        break;
                    case UNIT_ML:
                        // A unit the scale does not list falls back to the gram bit. For example,
                        // UNIT_ML on a scale whose list lacks it sends 0x01, while mOperation
                        // still holds UNIT_ML.
                        control = mDevice.getKitchenScaleSupportInfo().getSupportUnitList().contains(WeightUnit.UNIT_ML) ? 0x02 : 0x01;
                        break;
                    case UNIT_ML_MILK:
                        control = mDevice.getKitchenScaleSupportInfo().getSupportUnitList().contains(WeightUnit.UNIT_ML_MILK) ? 0x04 : 0x01;
                        break;
                    case UNIT_FL_OZ:
                        control = mDevice.getKitchenScaleSupportInfo().getSupportUnitList().contains(WeightUnit.UNIT_FL_OZ) ? 0x08 : 0x01;
                        break;
                    case UNIT_LB_OZ:
                        control = mDevice.getKitchenScaleSupportInfo().getSupportUnitList().contains(WeightUnit.UNIT_LB_OZ) ? 0x10 : 0x01;
                        break;
                    default:
                        control = 0x01;
                        break;
                }
                break;
            case SET_PEEL:
                control = 0x20;
                break;
            case SET_POWER_OFF:
                control = 0x40;
                break;
            default:
        }

        byte[] sendData = ConvertUtils.cmdWithCntCheckSum(0x13, control);
        // The request waits for a reply whose byte 0 is 0x14, which decode hands to the executor.
        // The two type strings are the write and notification keys shared by every request in this
        // class.
        WriteRequest writeRequest = WriteRequest.buildResponseWriteRequest(sendData,
                taskType,
                "type_kitchen_write",
                "type_kitchen_notification",
                ConvertUtils.createMatchByteList(new Pair(0, (byte) 0x14)),
                mProfileExecutor::writeCharacteristic,
                new WriteRequestDoneAction() {
                    @Override
                    public void runOnError(LibResponse errorResponse, SingleTask singleTask) {
                        if (null != getDeviceManager()) {
                            if (taskType.match(KitchenTaskType.AUTO_SET_SCALE_UNIT)) {
                                noticeAllowInteract(errorResponse, mDevice);
                            } else if (taskType.match(KitchenTaskType.SET_SCALE_UNIT)) {
                                if (null != getDeviceManager()) {
                                    getDeviceManager().onSetScaleUnitResult(errorResponse, mDevice);
                                }
                            } else if (taskType.match(KitchenTaskType.SET_PEEL)) {
                                if (null != getDeviceManager()) {
                                    getDeviceManager().onSetPeelResult(errorResponse, mDevice);
                                }
                            } else if (taskType.match(KitchenTaskType.SET_POWER_OFF)) {
                                if (null != getDeviceManager()) {
                                    getDeviceManager().onSetPowerOffResult(errorResponse, mDevice);
                                }
                            }
                        }
                    }

                    @Override
                    public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                        // Here any nonzero status byte at index 2 counts as success, so a status
                        // of 2 is success. The standby and micro mode replies below need exactly
                        // 1.
                        boolean result = ConvertUtils.byte2Int(receiveData[2]) != 0;
                        if (taskType.match(KitchenTaskType.AUTO_SET_SCALE_UNIT)) {
                            singleTask.acceptResponse(result ? LibCommonResponse.SUCCESS : LibProtocolResponse.SET_UNIT_FAIL);
                            // noticeAllowInteract is passed SUCCESS whichever response the task
                            // records, including SET_UNIT_FAIL.
                            noticeAllowInteract(LibCommonResponse.SUCCESS, mDevice);
                        } else if (taskType.match(KitchenTaskType.SET_SCALE_UNIT)) {
                            LibResponse libResponse = result ? LibCommonResponse.SUCCESS : LibProtocolResponse.SET_UNIT_FAIL;
                            singleTask.acceptResponse(libResponse);
                            if (null != getDeviceManager()) {
                                getDeviceManager().onSetScaleUnitResult(libResponse, mDevice);
                            }
                        } else if (taskType.match(KitchenTaskType.SET_PEEL)) {
                            LibResponse libResponse = result ? LibCommonResponse.SUCCESS : KitchenScaleResponse.SET_PEEL_FAIL;
                            singleTask.acceptResponse(libResponse);
                            if (null != getDeviceManager()) {
                                getDeviceManager().onSetPeelResult(libResponse, mDevice);
                            }
                        } else if (taskType.match(KitchenTaskType.SET_POWER_OFF)) {
                            LibResponse libResponse = result ? LibCommonResponse.SUCCESS : KitchenScaleResponse.SET_POWER_OFF_FAIL;
                            singleTask.acceptResponse(libResponse);
                            if (null != getDeviceManager()) {
                                getDeviceManager().onSetPowerOffResult(libResponse, mDevice);
                            }
                        }
                    }
                });
        // Once queued, the task runs through the executor, and the callbacks above fire on a reply
        // or an error.
        mProfileExecutor.addTask(writeRequest);
        return LibCommonResponse.SUCCESS;
    }

    /**
     * Standby command for scales that use the older protocol. It sends a fixed StandbyTime code as
     * a 0x17 command and waits for a 0x18 reply.
     */
    private LibResponse setScaleStandbyTimeOld(@NonNull StandbyTime standbyTime) {
        QNLogger.logInteriorD("KitchenScale", "setScaleStandbyTime: " + standbyTime);
        byte[] sendData = ConvertUtils.cmdWithCntCheckSum(0x17, standbyTime.getCode());
        WriteRequest writeRequest = WriteRequest.buildResponseWriteRequest(sendData, KitchenTaskType.SET_STANDBY_TIME,
                "type_kitchen_write",
                "type_kitchen_notification",
                ConvertUtils.createMatchByteList(new Pair(0, (byte) 0x18)),
                mProfileExecutor::writeCharacteristic,
                new WriteRequestDoneAction() {
                    @Override
                    public void runOnError(LibResponse errorResponse, SingleTask singleTask) {
                        if (null != getDeviceManager()) {
                            getDeviceManager().onSetStandbyResult(errorResponse, mDevice);
                        }
                    }

                    @Override
                    public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                        // Only a status byte equal to 1 is success; any other value maps to
                        // SET_STANDBY_TIME_FAIL.
                        boolean result = receiveData[2] == 1;
                        LibResponse libResponse = result ? LibCommonResponse.SUCCESS : KitchenScaleResponse.SET_STANDBY_TIME_FAIL;
                        singleTask.acceptResponse(libResponse);
                        if (null != getDeviceManager()) {
                            getDeviceManager().onSetStandbyResult(libResponse, mDevice);
                        }
                    }
                });
        QNLogger.logInteriorD("KitchenScale", "设置秤端待机时间");
        mProfileExecutor.addTask(writeRequest);
        return LibCommonResponse.SUCCESS;
    }

    private LibResponse setScaleStandbyTimeNew(double seconds) {
        QNLogger.logInteriorD("KitchenScale", "setScaleStandbyTimeNew: " + seconds);
        // The newer command carries the time in half-seconds, truncated toward zero. For example,
        // 90.7 seconds becomes 181.4 and then 181, which is split into two bytes for the 0x19
        // command.
        int realScaleOvertime = Double.valueOf(seconds * 2).intValue();
        byte[] times = ConvertUtils.int2TwoByte(realScaleOvertime, false);
        byte[] sendData = ConvertUtils.cmdWithCntCheckSum(0x19, times[0], times[1]);
        WriteRequest writeRequest = WriteRequest.buildResponseWriteRequest(sendData, KitchenTaskType.SET_STANDBY_TIME_NEW,
                "type_kitchen_write",
                "type_kitchen_notification",
                ConvertUtils.createMatchByteList(new Pair(0, (byte) 0x20)),
                mProfileExecutor::writeCharacteristic,
                new WriteRequestDoneAction() {
                    @Override
                    public void runOnError(LibResponse errorResponse, SingleTask singleTask) {
                        if (null != getDeviceManager()) {
                            getDeviceManager().onSetStandbyResult(errorResponse, mDevice);
                        }
                    }

                    @Override
                    public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                        boolean result = receiveData[2] == 1;
                        LibResponse libResponse = result ? LibCommonResponse.SUCCESS : KitchenScaleResponse.SET_STANDBY_TIME_FAIL;
                        singleTask.acceptResponse(libResponse);
                        if (null != getDeviceManager()) {
                            getDeviceManager().onSetStandbyResult(libResponse, mDevice);
                        }
                    }
                });
        mProfileExecutor.addTask(writeRequest);
        return LibCommonResponse.SUCCESS;
    }

    /**
     * Chooses the newer or the older standby command from the support info and prefers the newer
     * one when both flags are set. Zero or negative seconds are refused before the device is
     * checked, and a device with neither flag gets ILLEGAL_DEVICE.
     */
    @Override
    public LibResponse setScaleOvertime(double seconds) {
        if (!mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }
        if (seconds <= 0) {
            return LibCommonResponse.PARAMETER_INVALID;
        }
        KitchenScaleSupportInfo kitchenScaleSupportInfo = mDevice.getKitchenScaleSupportInfo();
        if (null == kitchenScaleSupportInfo) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }
        if (kitchenScaleSupportInfo.isSupportSetStandbyTimeNew()) {
            return setScaleStandbyTimeNew(seconds);
        } else if (kitchenScaleSupportInfo.isSupportSetStandbyTimeOld()) {
            final StandbyTime standbyTime;
            // The older command offers only three steps, so seconds round up to the next one. 100
            // gives SECOND_120, 150 gives SECOND_210, and anything above 210, such as 600, gives
            // SECOND_300.
            if (seconds <= 2 * 60) {
                standbyTime = StandbyTime.SECOND_120;
            } else if (seconds <= (30 + 3 * 60)) {
                standbyTime = StandbyTime.SECOND_210;
            } else {
                standbyTime = StandbyTime.SECOND_300;
            }
            return setScaleStandbyTimeOld(standbyTime);
        }
        return LibBleResponse.ILLEGAL_DEVICE;
    }

    /**
     * Sends 1 to enter or 0 to leave micro measure mode as a 0x21 command. A missing support info
     * and a scale without the mode both return ILLEGAL_DEVICE, and the outcome arrives through
     * onSetMicroMeasureModeResult.
     */
    @Override
    public LibResponse setMicroMeasureMode(boolean enterMicroMode) {
        QNLogger.logInteriorD("KitchenScale", "enterMicroMode: " + enterMicroMode);
        if (!mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }
        KitchenScaleSupportInfo kitchenScaleSupportInfo = mDevice.getKitchenScaleSupportInfo();
        if (null != kitchenScaleSupportInfo && kitchenScaleSupportInfo.isSupportMicroMeasureMode()) {
            byte[] sendData = ConvertUtils.cmdWithCntCheckSum(0x21, enterMicroMode ? 1 : 0);
            WriteRequest writeRequest = WriteRequest.buildResponseWriteRequest(sendData, KitchenTaskType.SET_MICRO_MEASURE_MODE,
                    "type_kitchen_write",
                    "type_kitchen_notification",
                    ConvertUtils.createMatchByteList(new Pair(0, (byte) 0x22)),
                    mProfileExecutor::writeCharacteristic,
                    new WriteRequestDoneAction() {
                        @Override
                        public void runOnError(LibResponse errorResponse, SingleTask singleTask) {
                            if (null != getDeviceManager()) {
                                getDeviceManager().onSetMicroMeasureModeResult(errorResponse, mDevice);
                            }
                        }

                        @Override
                        public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                            // Uses the same rule as standby: only a status of 1 is success.
                            boolean result = receiveData[2] == 1;
                            LibResponse libResponse = result ? LibCommonResponse.SUCCESS : KitchenScaleResponse.SET_MICRO_MEASURE_MODE_FAIL;
                            singleTask.acceptResponse(libResponse);
                            if (null != getDeviceManager()) {
                                getDeviceManager().onSetMicroMeasureModeResult(libResponse, mDevice);
                            }
                        }
                    });
            mProfileExecutor.addTask(writeRequest);
            return LibCommonResponse.SUCCESS;
        }
        return LibBleResponse.ILLEGAL_DEVICE;
    }
}
