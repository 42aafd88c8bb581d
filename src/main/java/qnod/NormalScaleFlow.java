/*
 * Runs the protocol exchange with one scale: decode() dispatches each notified packet on its first
 * byte, and the write methods queue commands on mProfileExecutor. Setup is a chain driven by
 * replies. A 0x12 info packet triggers an automatic unit config (0x13, answered by 0x14), and 500
 * ms later a time sync (0x20, answered by 0x21). The 0x21 reply allows interaction and, 250 ms
 * later, requests stored records (0x22, answered by 0x23). Measurement packets (0x10) go to
 * NormalScaleManager, and end-of-measurement packets are acknowledged with 0x1F.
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

public final class NormalScaleFlow extends NormalScaleBaseFlow {

    public NormalScaleFlow(Context context, NormalScaleExecutor executor, NormalScaleDecoder decoder, NormalScaleDevice device, Operation operation) {
        super(context, executor, decoder, device, operation);
    }

    /**
     * A null characteristic or value is logged and dropped. The full UUID is kept for the
     * executor; the clipped form only appears in the log line.
     */
    public final void decode(BluetoothGattCharacteristic characteristic) {
        if (characteristic == null) {
            QNLogger.logE("NormalScale", "Decoder 收到的特征值为 null");
            return;
        }
        UUID uuid = characteristic.getUuid();
        String clipUUID = ConvertUtils.uuidClip(characteristic.getUuid());
        byte[] bytes = characteristic.getValue();
        if (characteristic.getValue() == null) {
            QNLogger.logE("NormalScale", "Decoder 收到的 data 为 null");
            return;
        }
        QNLogger.logI("NormalScale", StringBuilderUtils.newBuilder(clipUUID)
                .append("       收到: ")
                .append(ConvertUtils.bytes2HexString(bytes)).toString());

        // An empty value makes bytes[0] throw. That error, like any parse error, only reaches the
        // catch below and is logged, so one bad packet does not stop later ones.
        try {
            switch (bytes[0]) {
                case 0x10:
                    NormalScaleData data = mDecoder.parseMeasureData(bytes, mDevice);
                    if (data == null || NormalScaleManager.getInstance(mContext) == null) {
                        return;
                    }

                    // Data types other than these five produce no callback.
                    if (data.getDataType() == NormalScaleDataType.REAL_TIME_WEIGHT) {
                        NormalScaleManager.getInstance(mContext).onGetRealTimeData(data, mDevice);
                    } else if (data.getDataType() == NormalScaleDataType.MEASURING_FAT) {
                        NormalScaleManager.getInstance(mContext).onGetMeasuringFatData(data, mDevice);
                    } else if (data.getDataType() == NormalScaleDataType.MEASURING_HEART) {
                        NormalScaleManager.getInstance(mContext).onGetMeasuringHeartData(data, mDevice);
                    } else if (data.getDataType() == NormalScaleDataType.MEASURE_FAT_END) {
                        // The end-of-fat packet is acknowledged before the manager is called, so
                        // the reply is queued even if the callback throws.
                        replyFourScaleReceivedFatData(data);
                        NormalScaleManager.getInstance(mContext).onGetMeasureFatEndData(data, mDevice);
                    } else if (data.getDataType() == NormalScaleDataType.MEASURE_HEART_END) {
                        replyReceivedHeartData();
                        NormalScaleManager.getInstance(mContext).onGetMeasureHeartEndData(data, mDevice);
                    }
                    break;
                case 0x12:
                    // If the device's scale info is still null after parsing, setScaleConfig
                    // returns ILLEGAL_DEVICE before posting the time sync, and the setup chain
                    // stops here.
                    mDecoder.parseScaleInfo(bytes, mDevice);

                    setScaleConfig(NormalTaskType.AUTO_SET_SCALE_CONFIG, mOperation.getWeightUnit());
                    break;
                case 0x14:
                    // The queued unit request waits for a reply with 0x14 at index 0. The packet
                    // goes to the executor along with its UUID.
                    mProfileExecutor.onResponseHead(bytes, uuid);
                    break;
                case 0x21:
                    // 0x21 answers the time sync. The device is then reported ready, and storage
                    // is read 250 ms later through mHandler rather than within this call.
                    mProfileExecutor.onResponseHead(bytes, uuid);
                    noticeAllowInteract(LibCommonResponse.SUCCESS, mDevice);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            readStorageData();
                        }
                    }, 250);
                    break;
                case 0x23:
                    List<NormalScaleData> dataList = mDecoder.parseStoredData(bytes, mDevice);
                    if (dataList == null || dataList.isEmpty() || NormalScaleManager.getInstance(mContext) == null) {
                        return;
                    }
                    NormalScaleManager.getInstance(mContext).onGetStorageData(dataList, mDevice);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            QNLogger.logE("NormalScale", "Decode error: " + e);
        }
    }


    @Override
    public final void readStorageData() {
        // Command 0x22 is written with no payload and no awaited reply; the records come back as
        // 0x23 packets in decode.
        WriteRequest request = WriteRequest.buildWriteRequest(ConvertUtils.cmdWithCntCheckSum(0x22, mDevice.getNormalScaleInfo().getDeviceType()), "type_normal_write1",
                mProfileExecutor::writeCharacteristic);
        QNLogger.logInteriorD("读取存储数据");
        mProfileExecutor.addTask(request);
    }

    @Override
    public final void syncScaleTime() {
        // The payload is diffSecondUtc2Bytes of the current seconds. The request completes on a
        // notification with 0x21 at index 0, which decode also handles.
        WriteRequest request = WriteRequest.buildResponseWriteRequest(
                ConvertUtils.cmdWithCntCheckSum(0x20, mDevice.getNormalScaleInfo().getDeviceType(), ConvertUtils.diffSecondUtc2Bytes(ConvertUtils.getCurrentSeconds())),
                "type_normal_write1",
                "type_normal_notification1",
                ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x21)),
                mProfileExecutor::writeCharacteristic);
        QNLogger.logInteriorD("NormalScale", "同步秤端时间");
        mProfileExecutor.addTask(request);
    }

    @Override
    public final LibResponse setScaleConfig(@NonNull NormalTaskType taskType, @NonNull WeightUnit weightUnit) {
        // The automatic config is sent during setup, ahead of the 0x21 reply that calls
        // noticeAllowInteract. For that reason only caller-requested changes are refused while
        // interaction is not allowed.
        boolean isAutoConfigTask = taskType.match(NormalTaskType.AUTO_SET_SCALE_CONFIG);
        if (!isAutoConfigTask && !mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }

        if (mDevice.getNormalScaleInfo() == null) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }

        // The requested unit is stored before any fallback, so mOperation keeps UNIT_ST even when
        // the scale ends up in lb. The next auto config after a 0x12 packet reuses it.
        mOperation.setWeightUnit(weightUnit);

        boolean supportKg = mDevice.getNormalScaleInfo().isSupportKg();
        boolean supportLb = mDevice.getNormalScaleInfo().isSupportLb();
        boolean supportJin = mDevice.getNormalScaleInfo().isSupportJin();
        boolean supportStLb = mDevice.getNormalScaleInfo().isSupportStLb();
        boolean supportSt = mDevice.getNormalScaleInfo().isSupportSt();

        WeightUnit targetUnit;
        // Maps the request to a supported unit. Jin falls back to kg, and st:lb and st fall back
        // to lb. Kg, lb and any other value become kg or lb.
        switch (mOperation.getWeightUnit()) {
            case UNIT_KG:
            default:
                targetUnit = WeightUnit.UNIT_KG;
                break;
            case UNIT_JIN:
                if (supportJin) {
                    targetUnit = WeightUnit.UNIT_JIN;
                } else {
                    targetUnit = WeightUnit.UNIT_KG;
                }
                break;
            case UNIT_LB:
                targetUnit = WeightUnit.UNIT_LB;
                break;
            case UNIT_ST_LB:
                if (supportStLb) {
                    targetUnit = WeightUnit.UNIT_ST_LB;
                } else {
                    targetUnit = WeightUnit.UNIT_LB;
                }
                break;
            case UNIT_ST:
                if (supportSt) {
                    targetUnit = WeightUnit.UNIT_ST;
                } else {
                    targetUnit = WeightUnit.UNIT_LB;
                }
                break;
        }

        // Unit flag sent to the scale: 1 kg, 2 lb, 4 jin, 8 st:lb, 16 st
        int unitCode;
        // Turns the target into the flag byte, and kg and lb targets search the support flags in a
        // fixed order. For example, UNIT_ST on a scale supporting only kg and jin gives target lb.
        // Lb, st:lb and st are all unsupported, so kg is found and unitCode is 1. With no flags
        // set, the code is 1.
        switch (targetUnit) {
            case UNIT_KG:
            default:
                if (supportKg) unitCode = 1;
                else if (supportJin) unitCode = 4;
                else if (supportLb) unitCode = 2;
                else if (supportStLb) unitCode = 8;
                else if (supportSt) unitCode = 16;
                else unitCode = 1;
                break;
            case UNIT_JIN:
                unitCode = 4;
                break;
            case UNIT_LB:
                if (supportLb) unitCode = 2;
                else if (supportStLb) unitCode = 8;
                else if (supportSt) unitCode = 16;
                else if (supportKg) unitCode = 1;
                else if (supportJin) unitCode = 4;
                else unitCode = 1;
                break;
            case UNIT_ST_LB:
                unitCode = 8;
                break;
            case UNIT_ST:
                unitCode = 16;
                break;
        }

        // The unit flag follows the device type in the payload. The request completes on a reply
        // with 0x14 at index 0, and taskType travels with the task.
        WriteRequest request = WriteRequest.buildResponseWriteRequest(
                ConvertUtils.cmdWithCntCheckSum(0x13, mDevice.getNormalScaleInfo().getDeviceType(), (byte) unitCode, 0x10, 0xAC, 0x20, 0),
                taskType,
                "type_normal_write1",
                "type_normal_notification1",
                ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x14)),
                mProfileExecutor::writeCharacteristic,
                new WriteRequestDoneAction() {
                    @Override
                    public void runOnReceiveData(byte[] value, SingleTask currentTask) {
                        // Byte 5 equal to 1 means the scale accepted the unit. Replies of 11 bytes
                        // or more also carry a hardware version in bytes 6 and 7, which is stored
                        // on the device info.
                        boolean success = value[5] == 1;

                        if (value.length >= 11) {
                            int hardwareVersion = ConvertUtils.twoByte2Int(value[6], value[7]);
                            QNLogger.logD("NormalScale", "硬件版本号 " + hardwareVersion);
                            mDevice.getNormalScaleInfo().setHardwareVersion(hardwareVersion);
                        }

                        // Both task types complete with SUCCESS or SET_UNIT_FAIL, but only
                        // SET_SCALE_UNIT reports to the manager, both here and on error.
                        if (taskType.match(NormalTaskType.AUTO_SET_SCALE_CONFIG)) {
                            currentTask.acceptResponse(success ? LibCommonResponse.SUCCESS : LibProtocolResponse.SET_UNIT_FAIL);
                        } else if (taskType.match(NormalTaskType.SET_SCALE_UNIT)) {
                            LibResponse response = success ? LibCommonResponse.SUCCESS : LibProtocolResponse.SET_UNIT_FAIL;
                            currentTask.acceptResponse(response);
                            if (getScaleManager() != null) {
                                getScaleManager().onSetUnitResult(response, mDevice);
                            }
                        }
                    }

                    @Override
                    public void runOnError(LibResponse response, SingleTask currentTask) {
                        if (getScaleManager() != null && taskType.match(NormalTaskType.SET_SCALE_UNIT)) {
                            getScaleManager().onSetUnitResult(response, mDevice);
                        }
                    }
                });
        QNLogger.logInteriorD("NormalScale", "设置单位");
        mProfileExecutor.addTask(request);

        // Time sync follows only the automatic config, 500 ms later; a user unit change does not
        // resync time.
        if (isAutoConfigTask) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    syncScaleTime();
                }
            }, 500);
        }

        // SUCCESS means the request was queued. The scale's answer arrives later through
        // onSetUnitResult.
        return LibCommonResponse.SUCCESS;
    }

    @Override
    public final void replyFourScaleReceivedFatData(NormalScaleData data) {
        // A scale that needs the fat rate gets no write here, since the rate must come from the
        // caller. Heart-capable scales get the longer 0x1F acknowledgement, and the others get
        // 0x1F with a single 0x10 byte.
        if (mDevice.getNormalScaleInfo().needSendFatRateToScaleWhenMeasureEnd()) {
            QNLogger.logInteriorD("NormalScale", "测量完成后下发1F指令需要带体脂率，需外部传入");
        } else if (mDevice.getNormalScaleInfo().isSupportHeart()) {
            WriteRequest request = WriteRequest.buildWriteRequest(ConvertUtils.cmdWithCntCheckSum(0x1F, mDevice.getNormalScaleInfo().getDeviceType(),
                    0x10, 0, 0xA7, 2,
                    0, 0xD0, 0),
                    "type_normal_write1",
                    mProfileExecutor::writeCharacteristic);

            mProfileExecutor.addTask(request);
        } else {
            WriteRequest request = WriteRequest.buildWriteRequest(ConvertUtils.cmdWithCntCheckSum(0x1F, mDevice.getNormalScaleInfo().getDeviceType(),
                    0x10),
                    "type_normal_write1",
                    mProfileExecutor::writeCharacteristic);

            mProfileExecutor.addTask(request);
        }
    }

    @Override
    public final void replyReceivedHeartData() {
        WriteRequest request = WriteRequest.buildWriteRequest(ConvertUtils.cmdWithCntCheckSum(0x1F, mDevice.getNormalScaleInfo().getDeviceType(),
                0x10),
                "type_normal_write1",
                mProfileExecutor::writeCharacteristic);

        mProfileExecutor.addTask(request);
    }

    @Override
    public final LibResponse setScaleUnit(@NonNull WeightUnit unit) {
        // Takes the same path as the automatic config, but the SET_SCALE_UNIT tag enforces the
        // allow-interact check and reports the result.
        return setScaleConfig(NormalTaskType.SET_SCALE_UNIT, unit);
    }
}
