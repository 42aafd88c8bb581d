package qnod;

import com.dravanex.struct.blecenter.abstraction.Decoder;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.normalscale.constant.NormalScaleDataType;
import com.dravanex.struct.normalscale.model.NormalScaleData;
import com.dravanex.struct.normalscale.model.NormalScaleDevice;
import com.dravanex.struct.normalscale.model.NormalScaleInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NormalScaleDecoder implements Decoder {

    public final List<NormalScaleData> scaleDataList = Collections.synchronizedList
            (new ArrayList<>());//存储历史数据

    /**
     * 解析秤信息
     *
     * @param value  字节数组
     * @param device 设备
     */
    public final void parseScaleInfo(byte[] value, NormalScaleDevice device) {
        if (value.length >= 15) {
            NormalScaleInfo scaleInfo = new NormalScaleInfo();
            scaleInfo.setDeviceType(ConvertUtils.byte2Int(value[2]));//设备类型
            scaleInfo.setScaleVer(ConvertUtils.byte2Int(value[9]));//软件版本号
            scaleInfo.setScaleDivision(ConvertUtils.byte2Int(value[10]));//分度值
            scaleInfo.setBleVer(ConvertUtils.byte2Int(value[11]));//蓝牙版本号
            if (value.length >= 18) {
                scaleInfo.setScaleDivision2(ConvertUtils.byte2Int(value[16]));//分度值2
            }
            if (value.length >= 19) {
                scaleInfo.setScaleDivision3(ConvertUtils.byte2Int(value[17]));//分度值3
            }
            QNLogger.logInteriorD("NormalScale", "Mac: " + ConvertUtils
                    .byte2Mac(ConvertUtils.objectArrayConvertToByteArray(value[8], value[7],
                            value[6], value[5], value[4], value[3])));
            QNLogger.logInteriorD("NormalScale", "DeviceType Hex: " +
                    ConvertUtils.bytes2HexString(ConvertUtils.int2Bytes(scaleInfo.getDeviceType(), 1, false)));
            QNLogger.logInteriorD("NormalScale", "ScaleVer Hex: " +
                    ConvertUtils.bytes2HexString(ConvertUtils.int2Bytes(scaleInfo.getScaleVer(), 1, false)));
            QNLogger.logInteriorD("NormalScale", "BleVer Hex: " +
                    ConvertUtils.bytes2HexString(ConvertUtils.int2Bytes(scaleInfo.getBleVer(), 1, false)));
            QNLogger.logInteriorD("NormalScale", "重量分辨度: " + scaleInfo.getWeightRatio());
            QNLogger.logInteriorD("NormalScale", "lb重量分辨度: " + scaleInfo.getLbWeightRatio());
            QNLogger.logInteriorD("NormalScale", "是否支持kg: " + scaleInfo.isSupportKg());
            QNLogger.logInteriorD("NormalScale", "是否支持lb: " + scaleInfo.isSupportLb());
            QNLogger.logInteriorD("NormalScale", "是否支持斤: " + scaleInfo.isSupportJin());
            QNLogger.logInteriorD("NormalScale", "是否支持st+lb: " + scaleInfo.isSupportStLb());
            QNLogger.logInteriorD("NormalScale", "是否支持st: " + scaleInfo.isSupportSt());
            QNLogger.logInteriorD("NormalScale", "是否支持充电: " + scaleInfo.isSupportCharge());
            QNLogger.logInteriorD("NormalScale", "是否支持心率: " + scaleInfo.isSupportHeart());
            device.setNormalScaleInfo(scaleInfo);
        }
    }

    /**
     * 解析设备返回的测量数据
     *
     * @param value  字节数组
     * @param device 设备
     * @return 数据
     */
    public final NormalScaleData parseMeasureData(byte[] value, NormalScaleDevice device) {
        if (value == null || value.length < 6) {
            return null;
        }
        NormalScaleData data = new NormalScaleData();
        NormalScaleInfo normalScaleInfo = device.getNormalScaleInfo();
        if (normalScaleInfo == null) {
            QNLogger.logE("NormalScale", "scaleInfo 为空");
            return null;
        }
        //单次测量的体重
        data.setWeight(ConvertUtils.twoByte2Double(value[3], value[4], normalScaleInfo.getWeightRatio()));
        data.setLbPrecision(device.getNormalScaleInfo().getLbPrecision());
        data.setMeasureTime(ConvertUtils.getCurrentSeconds());
        if (value.length >= 14 && !device.isNormalEightScale()) {
            data.setLeftWeight(ConvertUtils.twoByte2Double(value[11], value[12], normalScaleInfo.getWeightRatio()));
        }
        if (value[5] == 0) {
            data.setDataType(NormalScaleDataType.REAL_TIME_WEIGHT);
            //实时重量
            QNLogger.logInteriorD("NormalScale", "收到实时重量数据: " + data);
            return data;
        } else if (value[5] == 0x01) {
            if (value.length < 10) {
                return null;
            }
            data.setDataType(NormalScaleDataType.MEASURE_FAT_END);
            boolean isResistanceSwapEncrypt = device.isUseResistanceSwapEncrypt();
            boolean isResistanceWeightEncrypt = device.isUseResistanceWeightEncrypt();
            int r50 = WeightCodec.decodeResistance(value[6], value[7], isResistanceSwapEncrypt,
                    data.getWeight(), isResistanceWeightEncrypt);
            int r500 = WeightCodec.decodeResistance(value[8], value[9], isResistanceSwapEncrypt,
                    data.getWeight(), isResistanceWeightEncrypt);
            r50 = ConvertUtils.fixResistance(r50);
            r500 = ConvertUtils.fixResistance(r500);
            data.setResistance50(r50);
            data.setResistance500(r500);
            QNLogger.logInteriorD("NormalScale", "收到阻抗测量完成数据: " + data);
            return data;
        } else if (value[5] == 0x02) {
            if (value.length < 10) {
                return null;
            }
            data.setDataType(NormalScaleDataType.MEASURE_HEART_END);
            boolean isResistanceSwapEncrypt = device.isUseResistanceSwapEncrypt();
            boolean isResistanceWeightEncrypt = device.isUseResistanceWeightEncrypt();
            int r50 = WeightCodec.decodeResistance(value[6], value[7], isResistanceSwapEncrypt,
                    data.getWeight(), isResistanceWeightEncrypt);
            int r500 = WeightCodec.decodeResistance(value[8], value[9], isResistanceSwapEncrypt,
                    data.getWeight(), isResistanceWeightEncrypt);
            r50 = ConvertUtils.fixResistance(r50);
            r500 = ConvertUtils.fixResistance(r500);
            data.setResistance50(r50);
            data.setResistance500(r500);
            QNLogger.logInteriorD("NormalScale", "收到心率测量完成数据: " + data);
            return data;
        } else if (value[5] == 0x11) {
            data.setDataType(NormalScaleDataType.MEASURING_FAT);
            QNLogger.logInteriorD("NormalScale", "收到阻抗测量中数据: " + data);
            return data;
        } else if (value[5] == 0x12) {
            data.setDataType(NormalScaleDataType.MEASURING_HEART);
            QNLogger.logInteriorD("NormalScale", "收到心率测量中数据: " + data);
            return data;
        }
        return null;
    }

    /**
     * 解析设备返回的存储数据
     *
     * @param value  字节数组
     * @param device 设备
     * @return 数据
     */
    public final List<NormalScaleData> parseStoredData(byte[] value, NormalScaleDevice device) {
        if (value == null || value.length < 5) {
            return null;
        }
        int allCount = ConvertUtils.byte2Int(value[3]);//存储数据总笔数
        int nowCount = ConvertUtils.byte2Int(value[4]);//存储数据当前笔数
        QNLogger.logInteriorD("NormalScale", "存储数据当前笔数: " + nowCount);
        QNLogger.logInteriorD("NormalScale", "存储数据总笔数: " + allCount);
        if (allCount > 0) {
            if (nowCount == 1) {
                scaleDataList.clear();
            }
            long time = value.length >= 15
                    ? ConvertUtils.diffSecondBytes2Utc(value[5], value[6], value[7], value[8]) : 0;
            long localTime = ConvertUtils.getCurrentSeconds();
            if (value.length < 15) {
                QNLogger.logInteriorE("NormalScale", "存储数据长度不正确，丢弃此条数据");
            } else if (localTime >= time && localTime - time <= 365 * 24 * 3600) {
                NormalScaleData data = new NormalScaleData();
                data.setDataType(NormalScaleDataType.STORAGE);
                data.setLbPrecision(device.getNormalScaleInfo().getLbPrecision());
                data.setMeasureTime(time);
                data.setWeight(ConvertUtils.twoByte2Double(value[9], value[10], device.getNormalScaleInfo()
                        .getWeightRatio()));
                boolean isResistanceSwapEncrypt = device.isUseResistanceSwapEncrypt();
                boolean isResistanceWeightEncrypt = device.isUseResistanceWeightEncrypt();
                //11-14为两个频点的阻抗
                int r50 = WeightCodec.decodeResistance(value[11], value[12], isResistanceSwapEncrypt, data.getWeight(), isResistanceWeightEncrypt);
                int r500 = WeightCodec.decodeResistance(value[13], value[14], isResistanceSwapEncrypt, data.getWeight(), isResistanceWeightEncrypt);
                r50 = ConvertUtils.fixResistance(r50);
                r500 = ConvertUtils.fixResistance(r500);
                data.setResistance50(r50);
                data.setResistance500(r500);
                if (value.length >= 19) {
                    data.setLeftWeight(ConvertUtils.twoByte2Double(value[16], value[17],
                            device.getNormalScaleInfo().getWeightRatio()));
                }
                QNLogger.logInteriorD("NormalScale", "收到存储数据: " + data);
                scaleDataList.add(data);
            } else {
                //舍弃晚于当前时间或早于一年前的数据
                QNLogger.logInteriorE("NormalScale", "测量时间不正确，丢弃此条数据");
            }
        }
        //数据解析完成
        if (allCount == nowCount) {
            //如果没有存储数据,当allCount==nowCount==0的时候，scaleDataList没有数据
            if (allCount == 0) {
                scaleDataList.clear();
            }
            return scaleDataList;
        }
        return null;
    }

}
