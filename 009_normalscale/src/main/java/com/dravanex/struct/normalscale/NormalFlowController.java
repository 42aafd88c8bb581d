package com.dravanex.struct.normalscale;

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
import com.dravanex.struct.normalscale.constant.NormalScaleDataType;
import com.dravanex.struct.normalscale.constant.NormalTaskType;
import com.dravanex.struct.normalscale.model.NormalScaleData;
import com.dravanex.struct.normalscale.model.NormalScaleDevice;

import java.util.List;
import java.util.UUID;

/**
 * Normal 流程控制者，根据 Decoder 解码之后的数据以及BLE的改变作出正确的流程反馈
 *
 */
public class NormalFlowController extends NormalFlowControl {

    protected NormalFlowController(Context context, NormalScaleProfileExecutorImpl bleProfileExecutor
            , NormalScaleDecoder decoder, NormalScaleDevice device, Operation operation) {
        super(context, bleProfileExecutor, decoder, device, operation);
    }

    /**
     * 解码获取到的 值
     *
     * @param characteristic 特征值
     */
    public void decode(BluetoothGattCharacteristic characteristic) {
        if (null == characteristic) {
            QNLogger.logE("NormalScale", "Decoder 收到的特征值为 null");
            return;
        }
        UUID uuid = characteristic.getUuid();
        String shortUUID = ConvertUtils.uuidClip(characteristic.getUuid());
        byte[] data = characteristic.getValue();
        if (null == characteristic.getValue()) {
            QNLogger.logE("NormalScale", "Decoder 收到的 data 为 null");
            return;
        }
        QNLogger.logI("NormalScale", shortUUID + "       收到: " + ConvertUtils.bytes2HexString(data));
        try {
            switch (data[0]) {
                // 0x10 测量数据
                case 0x10:
                    NormalScaleData normalScaleData = ((NormalScaleDecoder) mDecoder).decode0x10(data, (NormalScaleDevice) mDevice);
                    if (null != normalScaleData) {
                        if (null != getDeviceManager()) {
                            if (normalScaleData.getDataType() == NormalScaleDataType.REAL_TIME_WEIGHT) {
                                // 实时体重
                                getDeviceManager().onGetRealTimeData(normalScaleData, (NormalScaleDevice) mDevice);
                            } else if (normalScaleData.getDataType() == NormalScaleDataType.MEASURING_FAT) {
                                // 测量脂肪中
                                getDeviceManager().onGetMeasuringFatData(normalScaleData, (NormalScaleDevice) mDevice);
                            } else if (normalScaleData.getDataType() == NormalScaleDataType.MEASURING_HEART) {
                                // 测量心率中
                                getDeviceManager().onGetMeasuringHeartData(normalScaleData, (NormalScaleDevice) mDevice);
                            } else if (normalScaleData.getDataType() == NormalScaleDataType.MEASURE_FAT_END) {
                                // 脂肪测量结束
                                replyFourScaleReceivedFatData(normalScaleData);
                                getDeviceManager().onGetMeasureFatEndData(normalScaleData, (NormalScaleDevice) mDevice);
                            } else if (normalScaleData.getDataType() == NormalScaleDataType.MEASURE_HEART_END) {
                                // 心率测量结束
                                replyReceivedHeartData();
                                getDeviceManager().onGetMeasureHeartEndData(normalScaleData, (NormalScaleDevice) mDevice);
                            }
                        }
                    }
                    break;
                // 0x12
                case 0x12:
                    ((NormalScaleDecoder) mDecoder).decode0x12(data, (NormalScaleDevice) mDevice);
                    // 配置设备
                    setScaleConfig(NormalTaskType.AUTO_SET_SCALE_CONFIG, mOperation.getWeightUnit());
                    break;
                // 0x14 通用回复
                case 0x14:
                    ((NormalScaleProfileExecutorImpl) mProfileExecutor).onResponseHead(data, uuid);
                    break;
                // 0x21 创建连接应答
                case 0x21:
                    ((NormalScaleProfileExecutorImpl) mProfileExecutor).onResponseHead(data, uuid);

                    noticeAllowInteract(LibCommonResponse.SUCCESS, (NormalScaleDevice) mDevice);
                    // 延迟 250ms 发送读取存储数据指令
                    mHandler.postDelayed(this::readStorageData, 250);
                    break;
                // 0x23 历史数据
                case 0x23:
                    List<NormalScaleData> normalScaleHistoryData = ((NormalScaleDecoder) mDecoder).decode0x23(data, (NormalScaleDevice) mDevice);
                    if (null != normalScaleHistoryData && !normalScaleHistoryData.isEmpty() && null != getDeviceManager()) {
                        getDeviceManager().onGetStorageData(normalScaleHistoryData, (NormalScaleDevice) mDevice);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            QNLogger.logE("NormalScale", "Decode error: " + e);
        }
    }

    /**
     * 读取存储数据
     */
    @Override
    public void readStorageData() {
        byte[] readStorage = ConvertUtils.cmdWithCntCheckSum(0x22,
                ((NormalScaleDevice) mDevice).getNormalScaleInfo().getDeviceType());
        WriteRequest writeRequest = WriteRequest.buildWriteRequest(readStorage,
                "type_normal_write1", ((NormalScaleProfileExecutorImpl) mProfileExecutor)::writeCharacteristic);
        QNLogger.logInteriorD("读取存储数据");
        ((NormalScaleProfileExecutorImpl) mProfileExecutor).addTask(writeRequest);
    }

    /**
     * 测量脂肪结束之后需要下发 1F 指令
     *
     * @param scaleData 测量脂肪结束的数据
     */
    @Override
    public void replyFourScaleReceivedFatData(NormalScaleData scaleData) {
        if (((NormalScaleDevice) mDevice).getNormalScaleInfo().needSendFatRateToScaleWhenMeasureEnd()) {
            QNLogger.logInteriorD("NormalScale", "测量完成后下发1F指令需要带体脂率，需外部传入");
        } else if (((NormalScaleDevice) mDevice).getNormalScaleInfo().isSupportHeart()) {
            byte[] unbindData = ConvertUtils.cmdWithCntCheckSum(0x1F,
                    ((NormalScaleDevice) mDevice).getNormalScaleInfo().getDeviceType(),
                    0x10,
                    0x00,
                    0xA7,
                    0x02,
                    0x00,
                    0xD0,
                    0x00);
            WriteRequest writeRequest = WriteRequest.buildWriteRequest(unbindData,
                    "type_normal_write1", ((NormalScaleProfileExecutorImpl) mProfileExecutor)::writeCharacteristic);
            ((NormalScaleProfileExecutorImpl) mProfileExecutor).addTask(writeRequest);
        } else {
            // 不需要体脂率，直接下发 1F 指令
            byte[] unbindData = ConvertUtils.cmdWithCntCheckSum(0x1F,
                    ((NormalScaleDevice) mDevice).getNormalScaleInfo().getDeviceType(),
                    0x10);
            WriteRequest writeRequest = WriteRequest.buildWriteRequest(unbindData,
                    "type_normal_write1", ((NormalScaleProfileExecutorImpl) mProfileExecutor)::writeCharacteristic);
            ((NormalScaleProfileExecutorImpl) mProfileExecutor).addTask(writeRequest);
        }
    }

    /**
     * 收到心率之后的回复，心率测量结束之后需要下发 1F 指令
     */
    @Override
    public void replyReceivedHeartData() {
        byte[] unbindData = ConvertUtils.cmdWithCntCheckSum(0x1F,
                ((NormalScaleDevice) mDevice).getNormalScaleInfo().getDeviceType(),
                0x10);
        WriteRequest writeRequest = WriteRequest.buildWriteRequest(unbindData,
                "type_normal_write1", ((NormalScaleProfileExecutorImpl) mProfileExecutor)::writeCharacteristic);
        ((NormalScaleProfileExecutorImpl) mProfileExecutor).addTask(writeRequest);
    }

    /**
     * 设置单位，根据秤支持的单位选择实际下发的单位
     *
     * @param targetWeightUnit 需要设置的单位
     * @return 请求结果
     */
    @Override
    public LibResponse setScaleUnit(@NonNull WeightUnit targetWeightUnit) {
        return setScaleConfig(NormalTaskType.SET_SCALE_UNIT, targetWeightUnit);
    }

    /**
     * 同步秤端时间
     */
    @Override
    public void syncScaleTime() {
        byte[] syncTimeBytes = ConvertUtils.cmdWithCntCheckSum(0x20,
                ((NormalScaleDevice) mDevice).getNormalScaleInfo().getDeviceType(),
                ConvertUtils.diffSecondUtc2Bytes(ConvertUtils.getCurrentSeconds()));
        WriteRequest writeRequest = WriteRequest.buildResponseWriteRequest(syncTimeBytes,
                "type_normal_write1", "type_normal_notification1",
                ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x21)),
                ((NormalScaleProfileExecutorImpl) mProfileExecutor)::writeCharacteristic);
        QNLogger.logInteriorD("NormalScale", "同步秤端时间");
        ((NormalScaleProfileExecutorImpl) mProfileExecutor).addTask(writeRequest);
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
        if (!taskType.match(NormalTaskType.AUTO_SET_SCALE_CONFIG) && !((NormalScaleDevice) mDevice).isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }
        if (null == ((NormalScaleDevice) mDevice).getNormalScaleInfo()) {
            return LibBleResponse.ILLEGAL_DEVICE;
        }
        mOperation.setWeightUnit(targetWeightUnit);
        byte unitInt;
        boolean supportKG = ((NormalScaleDevice) mDevice).getNormalScaleInfo().isSupportKg();
        boolean supportLB = ((NormalScaleDevice) mDevice).getNormalScaleInfo().isSupportLb();
        boolean supportStJin = ((NormalScaleDevice) mDevice).getNormalScaleInfo().isSupportJin();
        boolean supportStLb = ((NormalScaleDevice) mDevice).getNormalScaleInfo().isSupportStLb();
        boolean supportSt = ((NormalScaleDevice) mDevice).getNormalScaleInfo().isSupportSt();

        WeightUnit calculatedWeightUnit;
        switch (mOperation.getWeightUnit()) {
            case UNIT_JIN:
                calculatedWeightUnit = supportStJin ? WeightUnit.UNIT_JIN : WeightUnit.UNIT_KG;
                break;
            case UNIT_LB:
                calculatedWeightUnit = WeightUnit.UNIT_LB;
                break;
            case UNIT_ST_LB:
                calculatedWeightUnit = supportStLb ? WeightUnit.UNIT_ST_LB : WeightUnit.UNIT_LB;
                break;
            case UNIT_ST:
                calculatedWeightUnit = supportSt ? WeightUnit.UNIT_ST : WeightUnit.UNIT_LB;
                break;
            default:
                calculatedWeightUnit = WeightUnit.UNIT_KG;
                break;
        }

        switch (calculatedWeightUnit) {
            case UNIT_KG:
                if (supportKG) {
                    unitInt = 0x01;
                } else if (supportStJin) {
                    unitInt = 0x04;
                } else if (supportLB) {
                    unitInt = 0x02;
                } else if (supportStLb) {
                    unitInt = 0x08;
                } else if (supportSt) {
                    unitInt = 0x10;
                } else {
                    unitInt = 0x01;
                }
                break;
            case UNIT_JIN:
                unitInt = 0x04;
                break;
            case UNIT_LB:
                if (supportLB) {
                    unitInt = 0x02;
                } else if (supportStLb) {
                    unitInt = 0x08;
                } else if (supportSt) {
                    unitInt = 0x10;
                } else if (supportKG) {
                    unitInt = 0x01;
                } else if (supportStJin) {
                    unitInt = 0x04;
                } else {
                    unitInt = 0x01;
                }
                break;
            case UNIT_ST_LB:
                unitInt = 0x08;
                break;
            case UNIT_ST:
                unitInt = 0x10;
                break;
            default:
                unitInt = 0x01;
                break;
        }
        byte[] unbindData = ConvertUtils.cmdWithCntCheckSum(0x13,
                ((NormalScaleDevice) mDevice).getNormalScaleInfo().getDeviceType(),
                unitInt,
                0x10,
                0xAC,
                0x20,
                0x00);
        WriteRequest writeRequest = WriteRequest.buildResponseWriteRequest(unbindData, taskType,
                "type_normal_write1", "type_normal_notification1",
                ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x14)),
                ((NormalScaleProfileExecutorImpl) mProfileExecutor)::writeCharacteristic,
                new WriteRequestDoneAction() {

                    @Override
                    public void runOnError(LibResponse errorResponse, SingleTask singleTask) {
                        if (null != getDeviceManager() && taskType.match(NormalTaskType.SET_SCALE_UNIT)) {
                            getDeviceManager().onSetUnitResult(errorResponse, (NormalScaleDevice) mDevice);
                        }
                    }

                    @Override
                    public void runOnReceiveData(byte[] value, SingleTask singleTask) {
                        boolean result = value[5] == 1;
                        if (value.length >= 11) {
                            int hardWareVersion = ConvertUtils.twoByte2Int(value[6], value[7]);
                            QNLogger.logD("NormalScale", "硬件版本号 " + hardWareVersion);
                            ((NormalScaleDevice) mDevice).getNormalScaleInfo().setHardwareVersion(hardWareVersion);
                        }
                        LibResponse response = result ? LibCommonResponse.SUCCESS : LibProtocolResponse.SET_UNIT_FAIL;
                        if (taskType.match(NormalTaskType.AUTO_SET_SCALE_CONFIG)) {
                            singleTask.acceptResponse(response);
                        } else if (taskType.match(NormalTaskType.SET_SCALE_UNIT)) {
                            singleTask.acceptResponse(response);
                            if (null != getDeviceManager()) {
                                getDeviceManager().onSetUnitResult(response, (NormalScaleDevice) mDevice);
                            }
                        }
                    }
                });
        QNLogger.logInteriorD("NormalScale", "设置单位");
        ((NormalScaleProfileExecutorImpl) mProfileExecutor).addTask(writeRequest);
        if (taskType.match(NormalTaskType.AUTO_SET_SCALE_CONFIG)) {
            // 校准时间
            mHandler.postDelayed(this::syncScaleTime, 500);
        }
        return LibCommonResponse.SUCCESS;
    }
}
