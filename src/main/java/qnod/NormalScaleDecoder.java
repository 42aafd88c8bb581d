/*
 * Turns raw frames from a normal body-fat scale into model objects, in three kinds: live
 * measurement frames, the scale's info frame and stored-record frames. parseScaleInfo builds a
 * NormalScaleInfo and sets it on the device. parseMeasureData and parseStoredData then read the
 * weight ratio and lb precision from that info, so the info frame has to be parsed before any
 * weight frame. parseStoredData is the only instance method: it gathers records across calls in
 * one shared list and hands the list back once the last record of a batch has arrived.
 */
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

/**
 * 普通体脂秤解析类
 */
public final class NormalScaleDecoder implements Decoder {
    /**
     * Holds the stored records of the batch being received, across calls to parseStoredData. It is
     * cleared when record 1 arrives and returned to the caller as the list itself, so a caller
     * that keeps it will see it emptied by the next batch.
     */
    public final List<NormalScaleData> storedDataList;

    public NormalScaleDecoder() {
        // Wrapped as synchronized so that adds and clears from different threads do not corrupt
        // the list; iterating it still needs the caller to lock it.
        storedDataList = Collections.synchronizedList(new ArrayList<>());
    }

    /**
     * 解析秤端上传的测量数据<br><br>
     * data[3]、data[4]: 体重<br>
     * data[5]: FLAG<br>
     * data[6]~data[9]: 阻抗（FLAG = 1、2 时）<br>
     * data[11]、data[12]: 左脚体重（长度不小于 14 且非八电极秤）<br>
     * <br>
     * FLAG = 0: 实时重量数据<br>
     * FLAG = 1: 阻抗测量完成<br>
     * FLAG = 2: 心率测量完成<br>
     * FLAG = 0x11: 阻抗测量中<br>
     * FLAG = 0x12: 心率测量中<br>
     *
     * @param data 数据帧
     */
    public static NormalScaleData parseMeasureData(byte[] data, NormalScaleDevice device) {
        NormalScaleData scaleData = new NormalScaleData();

        // Without the info from parseScaleInfo the weight ratio is unknown, so the frame is
        // dropped with null and nothing else is decoded.
        NormalScaleInfo scaleInfo = device.getNormalScaleInfo();
        if (scaleInfo == null) {
            QNLogger.logE("NormalScale", "scaleInfo 为空");
            return null;
        }

        //体重
        double weightKg = ConvertUtils.twoByte2Double(data[3], data[4], scaleInfo.getWeightRatio());
        scaleData.setWeight(weightKg);
        scaleData.setLbPrecision(device.getNormalScaleInfo().getLbPrecision());
        // Live frames carry no timestamp, so the record is stamped with the time of arrival in
        // seconds.
        long currentSeconds = ConvertUtils.getCurrentSeconds();
        scaleData.setMeasureTime(currentSeconds);

        // Left-foot weight is read only from frames of at least 14 bytes on scales that are not
        // eight-electrode, using the same ratio as the total weight; in other cases it stays
        // unset.
        if (data.length >= 14 && !device.isNormalEightScale()) { // 非8电极脚体重直接取体重为左脚体重
            double leftWeight = ConvertUtils.twoByte2Double(data[11], data[12],scaleInfo.getWeightRatio());
            scaleData.setLeftWeight(leftWeight);
        }

        // The flag byte chooses the record type. The cases 17 and 18 are the 0x11 and 0x12 flags
        // listed in the Javadoc. Only flags 1 and 2 carry resistance; the other types return just
        // the weight and the left-foot weight.
        switch (data[5]) {
            case 0:
                scaleData.setDataType(NormalScaleDataType.REAL_TIME_WEIGHT);
                QNLogger.logInteriorD("NormalScale", "收到实时重量数据: " + scaleData);
                return scaleData;
            case 1:
                scaleData.setDataType(NormalScaleDataType.MEASURE_FAT_END);

                boolean useResistanceSwapEncrypt = device.isUseResistanceSwapEncrypt();
                boolean useResistanceWeightEncrypt = device.isUseResistanceWeightEncrypt();

                // Each resistance is read from its own two bytes, data[6..7] for the 50 value and
                // data[8..9] for the 500 value. The just-decoded weight is passed in because, when
                // weight-keyed decoding is on, the key for the check is derived from it.
                int rawResistance50 = ResistanceDecoder.decodeResistance(data[6], data[7], useResistanceSwapEncrypt, scaleData.getWeight(), useResistanceWeightEncrypt);
                int rawResistance500 = ResistanceDecoder.decodeResistance(data[8], data[9], useResistanceSwapEncrypt, scaleData.getWeight(), useResistanceWeightEncrypt);

                // Each raw value goes through ConvertUtils.fixResistance before it is stored, so
                // the stored resistance is not the direct ResistanceDecoder result.
                int resistance50 = ConvertUtils.fixResistance(rawResistance50);
                int resistance500 = ConvertUtils.fixResistance(rawResistance500);

                scaleData.setResistance50(resistance50);
                scaleData.setResistance500(resistance500);
                QNLogger.logInteriorD("NormalScale", "收到阻抗测量完成数据: " + scaleData);
                return scaleData;
            case 2:
                scaleData.setDataType(NormalScaleDataType.MEASURE_HEART_END);
                boolean heartUseResistanceSwapEncrypt = device.isUseResistanceSwapEncrypt();
                boolean heartUseResistanceWeightEncrypt = device.isUseResistanceWeightEncrypt();

                // Heart-rate-end frames decode resistance exactly as flag 1 does; only the data
                // type differs.
                int rawHeartResistance50 = ResistanceDecoder.decodeResistance(data[6], data[7], heartUseResistanceSwapEncrypt, scaleData.getWeight(), heartUseResistanceWeightEncrypt);
                int rawHeartResistance500 = ResistanceDecoder.decodeResistance(data[8], data[9], heartUseResistanceSwapEncrypt, scaleData.getWeight(), heartUseResistanceWeightEncrypt);

                int heartResistance50 = ConvertUtils.fixResistance(rawHeartResistance50);
                int heartResistance500 = ConvertUtils.fixResistance(rawHeartResistance500);

                scaleData.setResistance50(heartResistance50);
                scaleData.setResistance500(heartResistance500);
                QNLogger.logInteriorD("NormalScale", "收到心率测量完成数据: " + scaleData);
                return scaleData;
            case 17:
                scaleData.setDataType(NormalScaleDataType.MEASURING_FAT);
                QNLogger.logInteriorD("NormalScale", "收到阻抗测量中数据: " + scaleData);
                return scaleData;
            case 18:
                scaleData.setDataType(NormalScaleDataType.MEASURING_HEART);
                QNLogger.logInteriorD("NormalScale", "收到心率测量中数据: " + scaleData);
                return scaleData;
        }
        // An unknown flag also yields null, so the caller cannot tell it apart from missing scale
        // info.
        return null;
    }

    /**
     * 解析秤端的基础信息数据帧
     */
    public static void parseScaleInfo(byte[] data, NormalScaleDevice device) {
        // Frames shorter than 15 bytes are ignored, and the device keeps whatever info it had
        // before.
        if (data.length >= 15) {
            NormalScaleInfo scaleInfo = new NormalScaleInfo();
            scaleInfo.setDeviceType(ConvertUtils.byte2Int(data[2]));
            scaleInfo.setScaleVer(ConvertUtils.byte2Int(data[9]));
            scaleInfo.setScaleDivision(ConvertUtils.byte2Int(data[10]));
            scaleInfo.setBleVer(ConvertUtils.byte2Int(data[11]));
            // The second and third scale divisions are optional and are read only when the frame
            // reaches 18 and 19 bytes.
            if (data.length >= 18) {
                scaleInfo.setScaleDivision2(ConvertUtils.byte2Int(data[16]));
            }
            if (data.length >= 19) {
                scaleInfo.setScaleDivision3(ConvertUtils.byte2Int(data[17]));
            }

            // The MAC is logged with bytes 3 to 8 in reverse order. It is only logged and never
            // stored.
            QNLogger.logInteriorD("NormalScale", "Mac: " + ConvertUtils.byte2Mac(ConvertUtils.objectArrayConvertToByteArray(data[8], data[7], data[6], data[5], data[4], data[3])));
            QNLogger.logInteriorD("NormalScale", "DeviceType Hex: " + ConvertUtils.bytes2HexString(ConvertUtils.int2Bytes(scaleInfo.getDeviceType(), 1, false)));
            QNLogger.logInteriorD("NormalScale", "ScaleVer Hex: " + ConvertUtils.bytes2HexString(ConvertUtils.int2Bytes(scaleInfo.getScaleVer(), 1, false)));
            QNLogger.logInteriorD("NormalScale", "BleVer Hex: " + ConvertUtils.bytes2HexString(ConvertUtils.int2Bytes(scaleInfo.getBleVer(), 1, false)));

            // These lines log values read back from the new info object; nothing below depends on
            // them.
            QNLogger.logInteriorD("NormalScale", "重量分辨度: " + scaleInfo.getWeightRatio());
            QNLogger.logInteriorD("NormalScale", "lb重量分辨度: " + scaleInfo.getLbWeightRatio());
            QNLogger.logInteriorD("NormalScale", "是否支持kg: " + scaleInfo.isSupportKg());
            QNLogger.logInteriorD("NormalScale", "是否支持lb: " + scaleInfo.isSupportLb());
            QNLogger.logInteriorD("NormalScale", "是否支持斤: " + scaleInfo.isSupportJin());
            QNLogger.logInteriorD("NormalScale", "是否支持st+lb: " + scaleInfo.isSupportStLb());
            QNLogger.logInteriorD("NormalScale", "是否支持st: " + scaleInfo.isSupportSt());
            QNLogger.logInteriorD("NormalScale", "是否支持充电: " + scaleInfo.isSupportCharge());
            QNLogger.logInteriorD("NormalScale", "是否支持心率: " + scaleInfo.isSupportHeart());

            // The info is set on the device only after every field is filled, so a short frame
            // never leaves half-built info on the device.
            device.setNormalScaleInfo(scaleInfo);
        }
    }

    /**
     * 解析存储数据帧<br>
     * data[3]: 总笔数<br>
     * data[4]: 当前是第几笔<br>
     * data[5]~data[8]: 这笔数据的测量时间<br>
     * data[9]、data[10]: 这笔数据的测量体重<br>
     * data[11]~data[14]: 这笔数据的阻抗<br>
     * data[16]、data[17]: 左脚体重（长度不小于 19 时）<br>
     * <p>
     * 收齐全部笔数后返回列表，否则返回 null
     *
     * @param data 数据帧数据
     */
    public final List<NormalScaleData> parseStoredData(byte[] data, NormalScaleDevice device) {
        NormalScaleData scaleData;
        // The total count and the record's 1-based position are read as unsigned bytes.
        int counts = ConvertUtils.byte2Int(data[3]);
        int index = ConvertUtils.byte2Int(data[4]);


        QNLogger.logInteriorD("NormalScale", "存储数据当前笔数: " + index);
        QNLogger.logInteriorD("NormalScale", "存储数据总笔数: " + counts);
        if (counts > 0) {
            // Record 1 starts a new batch, so anything left in the list from an earlier or cut-off
            // batch is thrown away.
            if (index == 1) {
                storedDataList.clear();
            }

            long measureTime = ConvertUtils.diffSecondBytes2Utc(data[5], data[6], data[7], data[8]);
            final long currentSeconds = ConvertUtils.getCurrentSeconds();

            // A record dated in the future, or more than 365 days (31,536,000 s) before now, is
            // dropped. It still counts toward the completion check below, so for count 3 with
            // record 2 dropped, the list returned at record 3 holds 2 entries.
            if (currentSeconds < measureTime || currentSeconds - measureTime > 365 * 24 * 60 * 60) {
                QNLogger.logInteriorE("NormalScale", "测量时间不正确，丢弃此条数据");
            } else {
                scaleData = new NormalScaleData();
                scaleData.setDataType(NormalScaleDataType.STORAGE);
                scaleData.setLbPrecision(device.getNormalScaleInfo().getLbPrecision());
                scaleData.setMeasureTime(measureTime);

                double weightKg = ConvertUtils.twoByte2Double(data[9], data[10], device.getNormalScaleInfo().getWeightRatio());
                scaleData.setWeight(weightKg);

                boolean useResistanceSwapEncrypt = device.isUseResistanceSwapEncrypt();
                boolean useResistanceWeightEncrypt = device.isUseResistanceWeightEncrypt();

                int rawResistance50 = ResistanceDecoder.decodeResistance(data[11], data[12], useResistanceSwapEncrypt, scaleData.getWeight(), useResistanceWeightEncrypt);
                int rawResistance500 = ResistanceDecoder.decodeResistance(data[13], data[14], useResistanceSwapEncrypt, scaleData.getWeight(), useResistanceWeightEncrypt);

                // 人体阻抗
                int resistance50 = ConvertUtils.fixResistance(rawResistance50);
                // 人体阻抗
                int resistance500 = ConvertUtils.fixResistance(rawResistance500);

                scaleData.setResistance50(resistance50);
                scaleData.setResistance500(resistance500);
                if (data.length >= 19) {
                    double leftWeight = ConvertUtils.twoByte2Double(data[16], data[17], device.getNormalScaleInfo().getWeightRatio());
                    scaleData.setLeftWeight(leftWeight);
                }
                QNLogger.logInteriorD("NormalScale", "收到存储数据: " + scaleData);
                storedDataList.add(scaleData);
            }
        }

        // The batch ends when the position equals the count. A frame with count 0 and position 0
        // means there are no records, so the list is cleared and returned empty. Every other frame
        // returns null while the batch is still arriving.
        if (counts == index) {
            if (counts == 0) {
                storedDataList.clear();
            }
            return storedDataList;
        } else {
            return null;
        }
    }
}
