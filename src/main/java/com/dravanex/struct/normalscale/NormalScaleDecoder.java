/*
 * Turns raw scale packets into NormalScaleInfo and NormalScaleData objects, choosing the result by
 * the command's payload bytes. decode0x12 builds the device info and stores it on the device.
 * decode0x10 and decode0x23 read weight and resistance ratios from that stored info, so the info
 * packet has to be decoded before measurement or storage packets. On eight-electrode scales one
 * measurement or storage record arrives as two packets: the first is parked in a queue until the
 * second arrives, and then both are merged. Storage records pile up in a shared list across calls
 * and are handed out as a copy once the current record count reaches the total.
 */
package com.dravanex.struct.normalscale;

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
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The two queues and the storage list are instance state that lives across calls. Every packet of
 * one split record, and every record of one storage batch, has to pass through the same decoder
 * instance in arrival order.
 */
public class NormalScaleDecoder implements Decoder {

    /**
     * Holds the first packet of a split eight-electrode measurement until its second packet
     * arrives; any packet numbered 1 clears it first.
     */
    private final ConcurrentLinkedQueue<byte[]> mEightMeasureComposeQueue = new ConcurrentLinkedQueue<>();
    /**
     * Plays the same role as the measurement queue for split eight-electrode storage records,
     * whose packets are 19 bytes each instead of 18.
     */
    private final ConcurrentLinkedQueue<byte[]> mEightStorageComposeQueue = new ConcurrentLinkedQueue<>();

    /**
     * Collects the storage records of the current batch. It is cleared when record 1 starts a
     * batch or when the scale reports zero records, and callers only ever receive copies of it.
     */
    private final List<NormalScaleData> mStorageDataList = Collections.synchronizedList(new ArrayList<NormalScaleData>());

    /**
     * Being protected, the constructor lets only this package and subclasses create decoders.
     */
    protected NormalScaleDecoder() {
        //用两个queue保存并拼接第1第2包数据用于处理
    }

    /**
     * The whole array goes to the ASCII conversion without skipping any leading bytes, so the
     * caller must pass only the serial-number bytes.
     */
    String decodeSn(byte[] data) {
        String sn = ConvertUtils.ascii2Str(data);
        QNLogger.logInteriorD(
                "NormalScale",
                "读取到SN: " + sn
        );
        return sn;
    }

    /**
     * Byte 5 selects the result: 0 is real-time weight, 1 is body-fat end, 2 is heart end, 0x11 is
     * fat measuring and 0x12 is heart measuring. Any other value, missing device info, or a broken
     * eight-electrode pair gives null.
     */
    NormalScaleData decode0x10(byte[] data, NormalScaleDevice device) {
        NormalScaleData scaleData = new NormalScaleData();

        NormalScaleInfo scaleInfo = device.getNormalScaleInfo();
        // Without the info stored by decode0x12 there is no weight ratio to scale the raw bytes,
        // so the packet is dropped.
        if (null == scaleInfo) {
            QNLogger.logE(
                    "NormalScale",
                    "scaleInfo 为空"
            );
            return null;
        }
        // 重量
        double weight = ConvertUtils.twoByte2Double(data[3], data[4], scaleInfo.getWeightRatio());
        scaleData.setWeight(weight);
        scaleData.setLbPrecision(device.getNormalScaleInfo().getLbPrecision());
        // The timestamp is the time of decoding, because this packet carries no device time.
        scaleData.setMeasureTime(ConvertUtils.getCurrentSeconds());

        // Only non-eight-electrode packets of at least 14 bytes carry a left-side weight, in bytes
        // 11 and 12.
        if (data.length >= 14 && !device.isNormalEightScale()) {
            // 左侧重量
            double leftWeight = ConvertUtils.twoByte2Double(data[11], data[12], scaleInfo.getWeightRatio());
            scaleData.setLeftWeight(leftWeight);
        }

        if (data[5] == 0) {
            scaleData.setDataType(NormalScaleDataType.REAL_TIME_WEIGHT);
            QNLogger.logInteriorD(
                    "NormalScale",
                    "收到实时重量数据: " + scaleData
            );
            return scaleData;
        }
        if (data[5] == 1) {
            scaleData.setDataType(NormalScaleDataType.MEASURE_FAT_END);

            // 八电极称
            if (device.isNormalEightScale()) {
                // Byte 6 holds two counters: the high nibble is the total number of packets and
                // the low nibble is this packet's index. The total is only logged.
                int packH = ConvertUtils.byteHighFourBit2Int(data[6]);
                int packL = ConvertUtils.byteLowFourBit2Int(data[6]);
                QNLogger.logInteriorD(
                        "NormalScale",
                        "八电极测量数据当前包数: " + packL
                );
                QNLogger.logInteriorD(
                        "NormalScale",
                        "八电极测量数据总包数: " + packH
                );

                // Packet 1 restarts the pair, dropping any leftover packet. It returns weight with
                // type MEASURE_FAT_END but no resistances; the full record comes with the next
                // packet.
                if (packL == 1) {
                    mEightMeasureComposeQueue.clear();
                    mEightMeasureComposeQueue.offer(data);
                    return scaleData;
                } else {
                    mEightMeasureComposeQueue.offer(data);
                }

                //第一包和第二包一起处理
                //保证按顺序queue中只会有两包
                if (mEightMeasureComposeQueue.size() == 2) {
                    byte[] firstData = mEightMeasureComposeQueue.poll();
                    byte[] secondData = mEightMeasureComposeQueue.poll();
                    // Both packets have already been removed from the queue, so a bad pair is
                    // discarded. composeEightMeasureData reads up to index 16, which is why
                    // exactly 18 bytes are required.
                    if (null == firstData || null == secondData || firstData.length != 18 || secondData.length != 18) {
                        QNLogger.logE(
                                "NormalScale",
                                "八电极秤测量数据包长度异常"
                        );
                        return null;
                    }
                    NormalScaleData fullEightMeasureData = composeEightMeasureData(firstData, secondData, device);
                    QNLogger.logInteriorD(
                            "NormalScale",
                            "收到八电极秤阻抗测量完成数据: " + fullEightMeasureData
                    );
                    return fullEightMeasureData;
                } else {
                    QNLogger.logE(
                            "NormalScale",
                            "八电极秤测量数据包数量异常"
                    );
                    return null;
                }
            } else {
                // Four-electrode scales send two resistances, in bytes 6–7 and 8–9. They are
                // decoded with the device's flags and the already scaled weight, and then passed
                // through fixResistance.
                boolean isUseResistanceSwapEncrypt = device.isUseResistanceSwapEncrypt();
                boolean isUseResistanceWeightEncrypt = device.isUseResistanceWeightEncrypt();
                int resistance50 = ResistanceCryptUtil.fourResTwoByte2Int(data[6], data[7], isUseResistanceSwapEncrypt, scaleData.getWeight(), isUseResistanceWeightEncrypt);
                int resistance500 = ResistanceCryptUtil.fourResTwoByte2Int(data[8], data[9], isUseResistanceSwapEncrypt, scaleData.getWeight(), isUseResistanceWeightEncrypt);

                // 四电极异常阻抗值处理
                resistance50 = ConvertUtils.fixResistance(resistance50);
                resistance500 = ConvertUtils.fixResistance(resistance500);

                scaleData.setResistance50(resistance50);
                scaleData.setResistance500(resistance500);
            }
            QNLogger.logInteriorD(
                    "NormalScale",
                    "收到阻抗测量完成数据: " + scaleData
            );
            return scaleData;
        } else if (data[5] == 2) {
            // A heart-end packet has the same resistance layout as the four-electrode fat-end
            // case, plus a heart rate in byte 10.
            scaleData.setDataType(NormalScaleDataType.MEASURE_HEART_END);

            boolean isUseResistanceSwapEncrypt = device.isUseResistanceSwapEncrypt();
            boolean isUseResistanceWeightEncrypt = device.isUseResistanceWeightEncrypt();
            int resistance50 = ResistanceCryptUtil.fourResTwoByte2Int(data[6], data[7], isUseResistanceSwapEncrypt, scaleData.getWeight(), isUseResistanceWeightEncrypt);
            int resistance500 = ResistanceCryptUtil.fourResTwoByte2Int(data[8], data[9], isUseResistanceSwapEncrypt, scaleData.getWeight(), isUseResistanceWeightEncrypt);

            resistance50 = ConvertUtils.fixResistance(resistance50);
            resistance500 = ConvertUtils.fixResistance(resistance500);

            scaleData.setResistance50(resistance50);
            scaleData.setResistance500(resistance500);

            int heartRate = ConvertUtils.byte2Int(data[10]);
            scaleData.setHeartRate(heartRate);

            QNLogger.logInteriorD(
                    "NormalScale",
                    "收到心率测量完成数据: " + scaleData
            );
            return scaleData;
        } else if (data[5] == 0x11) {
            // The measuring states carry only weight and type; they have no resistances or heart
            // rate.
            scaleData.setDataType(NormalScaleDataType.MEASURING_FAT);
            QNLogger.logInteriorD(
                    "NormalScale",
                    "收到阻抗测量中数据: " + scaleData
            );
            return scaleData;
        } else if (data[5] == 0x12) {
            scaleData.setDataType(NormalScaleDataType.MEASURING_HEART);
            QNLogger.logInteriorD(
                    "NormalScale",
                    "收到心率测量中数据: " + scaleData
            );
            return scaleData;
        }
        // Byte 5 values that match none of the five states fall through to null.
        return null;
    }

    /**
     * Merges an 18-byte packet pair into one full eight-electrode record. Weight comes from the
     * first packet's bytes 3–4. Five resistances come from the first packet's bytes 7–16 and five
     * from the second packet's bytes 7–16, each built from two bytes and scaled by the
     * eight-electrode ratio.
     */
    private NormalScaleData composeEightMeasureData(byte[] firstData,
                                                    byte[] secondData,
                                                    NormalScaleDevice device) {
        NormalScaleData scaleData = new NormalScaleData();
        NormalScaleInfo scaleInfo = device.getNormalScaleInfo();
        double weight = ConvertUtils.twoByte2Double(firstData[3], firstData[4], scaleInfo.getWeightRatio());
        scaleData.setWeight(weight);
        scaleData.setLbPrecision(scaleInfo.getLbPrecision());
        scaleData.setMeasureTime(ConvertUtils.getCurrentSeconds());
        scaleData.setDataType(NormalScaleDataType.MEASURE_FAT_END);

        // Every one of the ten resistances is scaled by this single ratio from the device info.
        double kRatio = scaleInfo.getEightResistanceRatio();
        boolean isUseResistanceSwapEncrypt = device.isUseResistanceSwapEncrypt();

        // 左手20K阻抗
        double leftHand20 = ConvertUtils.eightResTwoByte2Double(firstData[7], firstData[8], kRatio, isUseResistanceSwapEncrypt);
        // 左手100K阻抗
        double leftHand100 = ConvertUtils.eightResTwoByte2Double(firstData[9], firstData[10], kRatio, isUseResistanceSwapEncrypt);
        // 右手20K阻抗
        double rightHand20 = ConvertUtils.eightResTwoByte2Double(firstData[11], firstData[12], kRatio, isUseResistanceSwapEncrypt);
        // 右手100K阻抗
        double rightHand100 = ConvertUtils.eightResTwoByte2Double(firstData[13], firstData[14], kRatio, isUseResistanceSwapEncrypt);
        // 左脚20K阻抗
        double leftFoot20 = ConvertUtils.eightResTwoByte2Double(firstData[15], firstData[16], kRatio, isUseResistanceSwapEncrypt);

        // 左脚100K阻抗
        double leftFoot100 = ConvertUtils.eightResTwoByte2Double(secondData[7], secondData[8], kRatio, isUseResistanceSwapEncrypt);
        // 右脚20K阻抗
        double rightFoot20 = ConvertUtils.eightResTwoByte2Double(secondData[9], secondData[10], kRatio, isUseResistanceSwapEncrypt);
        // 右脚100K阻抗
        double rightFoot100 = ConvertUtils.eightResTwoByte2Double(secondData[11], secondData[12], kRatio, isUseResistanceSwapEncrypt);
        // 躯干20K阻抗
        double trunk20 = ConvertUtils.eightResTwoByte2Double(secondData[13], secondData[14], kRatio, isUseResistanceSwapEncrypt);
        // 躯干100K阻抗
        double trunk100 = ConvertUtils.eightResTwoByte2Double(secondData[15], secondData[16], kRatio, isUseResistanceSwapEncrypt);

        QNLogger.logInteriorD(
                "NormalScale",
                "收到八电极秤阻抗 leftFoot100:   " + leftFoot100
        );
        QNLogger.logInteriorD(
                "NormalScale",
                "收到八电极秤阻抗 rightFoot20:   " + rightFoot20
        );
        QNLogger.logInteriorD(
                "NormalScale",
                "收到八电极秤阻抗 rightFoot100:  " + rightFoot100
        );
        QNLogger.logInteriorD(
                "NormalScale",
                "收到八电极秤阻抗 trunk20:       " + trunk20
        );
        QNLogger.logInteriorD(
                "NormalScale",
                "收到八电极秤阻抗 trunk100:      " + trunk100
        );
        QNLogger.logInteriorD(
                "NormalScale",
                "收到八电极秤阻抗 leftHand20:    " + leftHand20
        );
        QNLogger.logInteriorD(
                "NormalScale",
                "收到八电极秤阻抗 leftHand100:   " + leftHand100
        );
        QNLogger.logInteriorD(
                "NormalScale",
                "收到八电极秤阻抗 rightHand20:   " + rightHand20
        );
        QNLogger.logInteriorD(
                "NormalScale",
                "收到八电极秤阻抗 rightHand100:  " + rightHand100
        );
        QNLogger.logInteriorD(
                "NormalScale",
                "收到八电极秤阻抗 leftFoot20:    " + leftFoot20
        );

        scaleData.setLeftFoot100(leftFoot100);
        scaleData.setRightFoot20(rightFoot20);
        scaleData.setRightFoot100(rightFoot100);
        scaleData.setTrunk20(trunk20);
        scaleData.setTrunk100(trunk100);
        scaleData.setLeftHand20(leftHand20);
        scaleData.setLeftHand100(leftHand100);
        scaleData.setRightHand20(rightHand20);
        scaleData.setRightHand100(rightHand100);
        scaleData.setLeftFoot20(leftFoot20);

        // The summed values are truncated toward zero, not rounded. For example, leftFoot20 250.6
        // plus rightFoot20 260.7 gives 511.3, which is stored as 511.
        int resistance50 = (int) (leftFoot20 + rightFoot20);
        int resistance500 = (int) (leftFoot100 + rightFoot100);

        scaleData.setResistance50(resistance50);
        scaleData.setResistance500(resistance500);

        // This flag marks a record built from both packets, unlike the partial weight-only result
        // returned for packet 1.
        scaleData.setFullComposeEightData(true);
        return scaleData;
    }

    /**
     * Packets shorter than 15 bytes are ignored and leave the device's existing info unchanged.
     * Otherwise a fresh info object replaces the old one: device type from byte 2, scale version
     * from byte 9, division from byte 10 and BLE version from byte 11. Extra divisions are read
     * when the packet is long enough.
     */
    void decode0x12(byte[] data, NormalScaleDevice device) {
        if (data.length >= 15) {
            NormalScaleInfo scaleInfo = new NormalScaleInfo();
            scaleInfo.setDeviceType(ConvertUtils.byte2Int(data[2]));
            scaleInfo.setScaleVer(ConvertUtils.byte2Int(data[9]));
            scaleInfo.setScaleDivision(ConvertUtils.byte2Int(data[10]));
            scaleInfo.setBleVer(ConvertUtils.byte2Int(data[11]));
            if (data.length >= 18) {
                // The second division is read only at 18 bytes or more, and the third only at 19
                // bytes or more. Shorter packets keep whatever defaults NormalScaleInfo has.
                scaleInfo.setScaleDivision2(ConvertUtils.byte2Int(data[16]));
            }
            if (data.length >= 19) {
                scaleInfo.setScaleDivision3(ConvertUtils.byte2Int(data[17]));
            }

            // The MAC is assembled from bytes 8 down to 3, in reverse order, and is used only for
            // this log line.
            QNLogger.logInteriorD(
                    "NormalScale",
                    "Mac: " + ConvertUtils.byte2Mac(
                            ConvertUtils.objectArrayConvertToByteArray(
                                    data[8],
                                    data[7],
                                    data[6],
                                    data[5],
                                    data[4],
                                    data[3]
                            )
                    )
            );
            QNLogger.logInteriorD(
                    "NormalScale",
                    "DeviceType Hex: " + ConvertUtils.bytes2HexString(ConvertUtils.int2Bytes(scaleInfo.getDeviceType(), 1, false))
            );
            QNLogger.logInteriorD(
                    "NormalScale",
                    "ScaleVer Hex: " + ConvertUtils.bytes2HexString(ConvertUtils.int2Bytes(scaleInfo.getScaleVer(), 1, false))
            );
            QNLogger.logInteriorD(
                    "NormalScale",
                    "BleVer Hex: " + ConvertUtils.bytes2HexString(ConvertUtils.int2Bytes(scaleInfo.getBleVer(), 1, false))
            );
            // Everything logged from here on is read back from the new info object, after its
            // fields have been set above.
            QNLogger.logInteriorD(
                    "NormalScale",
                    "重量分辨度: " + scaleInfo.getWeightRatio()
            );

            QNLogger.logInteriorD(
                    "NormalScale",
                    "lb重量分辨度: " + scaleInfo.getLbWeightRatio()
            );

            QNLogger.logInteriorD(
                    "NormalScale",
                    "是否支持kg: " + scaleInfo.isSupportKg()
            );
            QNLogger.logInteriorD(
                    "NormalScale",
                    "是否支持lb: " + scaleInfo.isSupportLb()
            );
            QNLogger.logInteriorD(
                    "NormalScale",
                    "是否支持斤: " + scaleInfo.isSupportJin()
            );
            QNLogger.logInteriorD(
                    "NormalScale",
                    "是否支持st+lb: " + scaleInfo.isSupportStLb()
            );
            QNLogger.logInteriorD(
                    "NormalScale",
                    "是否支持st: " + scaleInfo.isSupportSt()
            );
            QNLogger.logInteriorD(
                    "NormalScale",
                    "是否支持充电: " + scaleInfo.isSupportCharge()
            );
            QNLogger.logInteriorD(
                    "NormalScale",
                    "是否支持心率: " + scaleInfo.isSupportHeart()
            );
            // The info is attached only after every field is filled, so later decode calls see a
            // complete object.
            device.setNormalScaleInfo(scaleInfo);
        }
    }

    /**
     * Returns a copy of the batch when the current record number equals the total, and null while
     * the batch is still incomplete. On eight-electrode scales, byte 3 packs the total in its high
     * nibble and the current record in its low nibble, and byte 4's low nibble gives the packet
     * index within the record.
     */
    List<NormalScaleData> decode0x23(byte[] data, NormalScaleDevice device) {
        if (device.isNormalEightScale()) {
            int totalCnt = ConvertUtils.byteHighFourBit2Int(data[3]);
            int curCnt = ConvertUtils.byteLowFourBit2Int(data[3]);
            QNLogger.logInteriorD(
                    "NormalScale",
                    "八电极秤存储数据当前笔数: " + curCnt
            );
            QNLogger.logInteriorD(
                    "NormalScale",
                    "八电极秤存储数据总笔数: " + totalCnt
            );

            if (totalCnt > 0) {
                // The high nibble of byte 4 is computed here, but the result is not used.
                ConvertUtils.byteHighFourBit2Int(data[4]);
                int packL = ConvertUtils.byteLowFourBit2Int(data[4]);
                // Packet 1 of record 1 starts a new batch, so earlier records are cleared. Packet
                // 1 returns null even when curCnt equals totalCnt, so the last record's list is
                // returned only once its second packet arrives.
                if (packL == 1) {
                    if (curCnt == 1) {
                        mStorageDataList.clear();
                    }
                    mEightStorageComposeQueue.clear();
                    mEightStorageComposeQueue.offer(data);
                    return null;
                } else {
                    mEightStorageComposeQueue.offer(data);
                    //第一包和第二包一起处理
                    //保证按顺序queue中只会有两包
                    if (mEightStorageComposeQueue.size() == 2) {
                        byte[] firstData = mEightStorageComposeQueue.poll();
                        byte[] secondData = mEightStorageComposeQueue.poll();
                        // Both packets must be 19 bytes long, because composeStorageMeasureData
                        // reads index 17 of each.
                        if (null == firstData || null == secondData || firstData.length != 19 || secondData.length != 19) {
                            QNLogger.logE(
                                    "NormalScale",
                                    "八电极秤测量数据包长度异常"
                            );
                        } else {
                            NormalScaleData fullEightStorageData = composeStorageMeasureData(firstData, secondData, device);
                            if (null != fullEightStorageData) {
                                QNLogger.logInteriorD(
                                        "NormalScale",
                                        "收到八电极存储数据: " + fullEightStorageData
                                );
                                mStorageDataList.add(fullEightStorageData);
                            }
                        }
                    } else {
                        QNLogger.logE(
                                "NormalScale",
                                "八电极秤测量数据包数量异常"
                        );
                    }
                }
            }

            // For example, with a total of 3, records 1 and 2 give null and the second packet of
            // record 3 returns three items. A total of 0 means nothing is stored, so the list is
            // cleared and an empty list is returned.
            if (totalCnt == curCnt) {
                //当前笔数和总笔数相等，发送完毕，或在queue中抽取完毕数据
                if (totalCnt == 0) {
                    //清除之前的内存数据
                    mStorageDataList.clear();
                }
                // A copy is returned so that clearing the list for a later batch does not change
                // what the caller holds.
                return new ArrayList<>(mStorageDataList);
            }
        } else {
            // Four-electrode scales send the total and current counts as two whole bytes.
            int totalCnt = ConvertUtils.byte2Int(data[3]);
            int curCnt = ConvertUtils.byte2Int(data[4]);

            QNLogger.logInteriorD(
                    "NormalScale",
                    "存储数据当前笔数: " + curCnt
            );
            QNLogger.logInteriorD(
                    "NormalScale",
                    "存储数据总笔数: " + totalCnt
            );

            if (totalCnt > 0) {
                // Record 1 starts a new batch, so records left from an earlier batch are dropped.
                if (curCnt == 1) {
                    mStorageDataList.clear();
                }
                // Bytes 5–8 hold the measurement time, which is converted to UTC seconds.
                long measureTimeStamp = ConvertUtils.diffSecondBytes2Utc(data[5], data[6], data[7], data[8]);
                long now = ConvertUtils.getCurrentSeconds();
                // 测量时间合法性判断，大于当前系统则时间非法，年度之差大于1年则时间非法
                if (now >= measureTimeStamp && now - measureTimeStamp <= 31536000L) {
                    NormalScaleData storageData = new NormalScaleData();
                    storageData.setDataType(NormalScaleDataType.STORAGE);
                    // The device info is used here without a null check, so decode0x12 must
                    // already have run for this device.
                    storageData.setLbPrecision(device.getNormalScaleInfo().getLbPrecision());
                    storageData.setMeasureTime(measureTimeStamp);

                    double weight = ConvertUtils.twoByte2Double(data[9], data[10], device.getNormalScaleInfo().getWeightRatio());
                    storageData.setWeight(weight);

                    boolean isUseResistanceSwapEncrypt = device.isUseResistanceSwapEncrypt();
                    boolean isUseResistanceWeightEncrypt = device.isUseResistanceWeightEncrypt();
                    // Resistances are in bytes 11–14. They are decoded with the record's own
                    // weight, not the live weight.
                    int resistance50 = ResistanceCryptUtil.fourResTwoByte2Int(data[11], data[12], isUseResistanceSwapEncrypt, storageData.getWeight(), isUseResistanceWeightEncrypt);
                    int resistance500 = ResistanceCryptUtil.fourResTwoByte2Int(data[13], data[14], isUseResistanceSwapEncrypt, storageData.getWeight(), isUseResistanceWeightEncrypt);
                    // 四电极异常阻抗值处理
                    resistance50 = ConvertUtils.fixResistance(resistance50);
                    resistance500 = ConvertUtils.fixResistance(resistance500);
                    storageData.setResistance50(resistance50);
                    storageData.setResistance500(resistance500);

                    // Byte 15 is read as heart rate only when the device info says heart rate is
                    // supported.
                    if (device.getNormalScaleInfo().isSupportHeart()) {
                        int heartRate = ConvertUtils.byte2Int(data[15]);
                        storageData.setHeartRate(heartRate);
                    }

                    // A left-side weight is present only in packets of 19 bytes or more, in bytes
                    // 16 and 17.
                    if (data.length >= 19) {
                        double leftWeight = ConvertUtils.twoByte2Double(data[16], data[17], device.getNormalScaleInfo().getWeightRatio());
                        storageData.setLeftWeight(leftWeight);
                    }

                    QNLogger.logInteriorD(
                            "NormalScale",
                            "收到存储数据: " + storageData
                    );
                    mStorageDataList.add(storageData);
                } else {
                    // The rejected record is not added, but counting still moves on. A finished
                    // batch can therefore hold fewer records than totalCnt.
                    QNLogger.logInteriorE(
                            "NormalScale",
                           "测量时间不正确，丢弃此条数据"
                    );
                }

            }
            if (totalCnt == curCnt) {
                //当前笔数和总笔数相等，发送完毕
                if (totalCnt == 0) {
                    //清除之前的内存数据
                    mStorageDataList.clear();
                }
                return new ArrayList<>(mStorageDataList);
            }
        }

        // Null tells the caller the batch is still being collected.
        return null;
    }

    /**
     * Builds one storage record from a 19-byte packet pair. Time comes from bytes 5–8 and weight
     * from bytes 9–10 of the first packet. The ten resistances fill the first packet's bytes 11–17
     * and the second packet's bytes 5–17. If the time fails the same one-year window check, null
     * is returned and the caller skips the record.
     */
    private NormalScaleData composeStorageMeasureData(byte[] firstData,
                                                      byte[] secondData,
                                                      NormalScaleDevice device) {
        NormalScaleData storageData = new NormalScaleData();
        NormalScaleInfo scaleInfo = device.getNormalScaleInfo();
        storageData.setDataType(NormalScaleDataType.STORAGE);
        storageData.setLbPrecision(scaleInfo.getLbPrecision());
        long measureTimeStamp = ConvertUtils.diffSecondBytes2Utc(firstData[5], firstData[6], firstData[7], firstData[8]);
        long now = ConvertUtils.getCurrentSeconds();
        // 测量时间合法性判断，大于当前系统则时间非法，年度之差大于1年则时间非法
        if (now >= measureTimeStamp && now - measureTimeStamp <= 31536000L) {
            storageData.setMeasureTime(measureTimeStamp);
            double weight = ConvertUtils.twoByte2Double(firstData[9], firstData[10], scaleInfo.getWeightRatio());
            storageData.setWeight(weight);

            double kRatio = scaleInfo.getEightResistanceRatio();
            boolean isUseResistanceSwapEncrypt = device.isUseResistanceSwapEncrypt();

            // 左手20K阻抗
            double leftHand20 = ConvertUtils.eightResTwoByte2Double(firstData[11], firstData[12], kRatio, isUseResistanceSwapEncrypt);
            // 左手100K阻抗
            double leftHand100 = ConvertUtils.eightResTwoByte2Double(firstData[13], firstData[14], kRatio, isUseResistanceSwapEncrypt);
            // 右手20K阻抗
            double rightHand20 = ConvertUtils.eightResTwoByte2Double(firstData[15], firstData[16], kRatio, isUseResistanceSwapEncrypt);
            // 右手100K阻抗
            double rightHand100 = ConvertUtils.eightResTwoByte2Double(firstData[17], secondData[5], kRatio, isUseResistanceSwapEncrypt);
            // 左脚20K阻抗
            double leftFoot20 = ConvertUtils.eightResTwoByte2Double(secondData[6], secondData[7], kRatio, isUseResistanceSwapEncrypt);
            // 左脚100K阻抗
            double leftFoot100 = ConvertUtils.eightResTwoByte2Double(secondData[8], secondData[9], kRatio, isUseResistanceSwapEncrypt);
            // 右脚20K阻抗
            double rightFoot20 = ConvertUtils.eightResTwoByte2Double(secondData[10], secondData[11], kRatio, isUseResistanceSwapEncrypt);
            // 右脚100K阻抗
            double rightFoot100 = ConvertUtils.eightResTwoByte2Double(secondData[12], secondData[13], kRatio, isUseResistanceSwapEncrypt);
            // 躯干20K阻抗
            double trunk20 = ConvertUtils.eightResTwoByte2Double(secondData[14], secondData[15], kRatio, isUseResistanceSwapEncrypt);
            // 躯干100K阻抗
            double trunk100 = ConvertUtils.eightResTwoByte2Double(secondData[16], secondData[17], kRatio, isUseResistanceSwapEncrypt);

            QNLogger.logInteriorD(
                    "NormalScale",
                    "存储数据八电极秤阻抗 leftFoot100:   " + leftFoot100
            );
            QNLogger.logInteriorD(
                    "NormalScale",
                    "存储数据八电极秤阻抗 rightFoot20:   " + rightFoot20
            );
            QNLogger.logInteriorD(
                    "NormalScale",
                    "存储数据八电极秤阻抗 rightFoot100:  " + rightFoot100
            );
            QNLogger.logInteriorD(
                    "NormalScale",
                    "存储数据八电极秤阻抗 trunk20:       " + trunk20
            );
            QNLogger.logInteriorD(
                    "NormalScale",
                    "存储数据八电极秤阻抗 trunk100:      " + trunk100
            );
            QNLogger.logInteriorD(
                    "NormalScale",
                    "存储数据八电极秤阻抗 leftHand20:    " + leftHand20
            );
            QNLogger.logInteriorD(
                    "NormalScale",
                    "存储数据八电极秤阻抗 leftHand100:   " + leftHand100
            );
            QNLogger.logInteriorD(
                    "NormalScale",
                    "存储数据八电极秤阻抗 rightHand20:   " + rightHand20
            );
            QNLogger.logInteriorD(
                    "NormalScale",
                    "存储数据八电极秤阻抗 rightHand100:  " + rightHand100
            );
            QNLogger.logInteriorD(
                    "NormalScale",
                    "存储数据八电极秤阻抗 leftFoot20:    " + leftFoot20
            );

            storageData.setLeftFoot100(leftFoot100);
            storageData.setRightFoot20(rightFoot20);
            storageData.setRightFoot100(rightFoot100);
            storageData.setTrunk20(trunk20);
            storageData.setTrunk100(trunk100);
            storageData.setLeftHand20(leftHand20);
            storageData.setLeftHand100(leftHand100);
            storageData.setRightHand20(rightHand20);
            storageData.setRightHand100(rightHand100);
            storageData.setLeftFoot20(leftFoot20);

            // As in live eight-electrode data, the two-frequency totals are foot sums truncated to
            // int, so 300.9 plus 310.4 is stored as 611.
            int resistance50 = (int) (leftFoot20 + rightFoot20);
            int resistance500 = (int) (leftFoot100 + rightFoot100);

            storageData.setResistance50(resistance50);
            storageData.setResistance500(resistance500);

            storageData.setFullComposeEightData(true);
            return storageData;
        }

        // A null here makes decode0x23 leave this record out of the batch while the count still
        // advances.
        QNLogger.logInteriorE(
                "NormalScale",
                "测量时间不正确，丢弃此条数据"
        );
        return null;
    }

    // 第3字节为1时返回true
    boolean decode0x68(byte[] data) {
        // An array shorter than three bytes throws on the index instead of returning false.
        return ConvertUtils.byte2Int(data[2]) == 1;
    }
}
