/*
 * Turns raw frames from a body-composition scale into device info, live readings, stored history
 * records and per-slot user info. Single-frame results are returned at once. Multi-frame records
 * are gathered in two queues: one for measurement frames (0x10, 0x15, 0x16) and one for storage
 * frames (0x23, 0x24, 0x25). When the closing frame arrives, the frame count and each frame's
 * leading command byte are checked before decoding. The device kind (eight-electrode, Tn or other)
 * decides which branch and which byte offsets apply. Decoders read weight ratios, lb precision and
 * feature flags from the VaScaleInfo that decode0x12 attaches to the device. Finished storage
 * records collect in a list that is returned as a snapshot when the last package arrives.
 */
package com.dravanex.struct.vascale;

import android.util.Pair;

import com.dravanex.struct.blecenter.abstraction.Decoder;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.vascale.constant.VaScaleDataType;
import com.dravanex.struct.vascale.model.VaScaleData;
import com.dravanex.struct.vascale.model.VaScaleDevice;
import com.dravanex.struct.vascale.model.VaScaleInfo;
import com.dravanex.struct.vascale.model.VaScaleSimpleUserInfo;
import com.dravanex.struct.vascale.model.VaScaleUser;
import com.dravanex.struct.vascale.model.VaScaleUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import static com.dravanex.struct.blecenter.utils.ConvertUtils.byte2Double;
import static com.dravanex.struct.blecenter.utils.ConvertUtils.byte2Int;
import static com.dravanex.struct.blecenter.utils.ConvertUtils.byte2Mac;
import static com.dravanex.struct.blecenter.utils.ConvertUtils.bytes2HexString;
import static com.dravanex.struct.blecenter.utils.ConvertUtils.eightResTwoByte2Double;
import static com.dravanex.struct.blecenter.utils.ConvertUtils.fixMeasureTime;
import static com.dravanex.struct.blecenter.utils.ConvertUtils.fixResistance;
import static com.dravanex.struct.blecenter.utils.ConvertUtils.fourResTwoByte2Int;
import static com.dravanex.struct.blecenter.utils.ConvertUtils.getCurrentSeconds;
import static com.dravanex.struct.blecenter.utils.ConvertUtils.int2Bytes;
import static com.dravanex.struct.blecenter.utils.ConvertUtils.twoByte2Double;
import static com.dravanex.struct.blecenter.utils.ConvertUtils.twoByte2Int;

/**
 * Every decode call reads or changes shared instance state, so frames from different devices
 * passed to one instance would be mixed in the same queues and lists.
 */
public class VaScaleDecoder implements Decoder {
    //秤端存储数据组包队列
    private final ConcurrentLinkedQueue<byte[]> mStorageComposeQueue = new ConcurrentLinkedQueue<>();
    //秤端测量数据组包队列
    private final ConcurrentLinkedQueue<byte[]> mMeasureComposeQueue = new ConcurrentLinkedQueue<>();

    /**
     * Finished storage records build up here across frames. They are added by decode0x23 and
     * decode0x25 and removed only by clearStorageDataList, so an upload started without clearing
     * first carries earlier records into the next snapshot.
     */
    private final List<VaScaleData> mStorageDataList = Collections.synchronizedList(new ArrayList<VaScaleData>());
    /**
     * User-info records from 0xA7 frames build up here until the expected count is reached. Unlike
     * the storage list this is a plain ArrayList, and it is emptied only inside decode0xA7.
     */
    private final List<VaScaleUserInfo> scaleUserInfoList = new ArrayList<>();

    /**
     * Does no work; all state starts empty through the field initializers.
     */
    protected VaScaleDecoder() {

    }

    /**
     * decode0x23 and decode0x25 append but never clear, so call this before each new storage
     * upload.
     */
    public void clearStorageDataList() {
        mStorageDataList.clear();
    }

    /**
     * Drops frames from a measurement that was only partly assembled; decode0x16 also clears the
     * queue itself after a success or a failed check.
     */
    public void clearMeasureComposeQueue() {
        mMeasureComposeQueue.clear();
    }

    /**
     * Reads the device-info frame, storing one-byte values from indexes 2, 9, 10, 11 and 14 to 16
     * (plus 17 when present) on a new VaScaleInfo. It then attaches that info to the device, and
     * the later decoders read their ratios and flags from it.
     */
    void decode0x12(byte[] measureData, VaScaleDevice currentScaleDevice) {
        //设备信息
        final VaScaleInfo vaScaleInfo = new VaScaleInfo();
        vaScaleInfo.setDeviceType(byte2Int(measureData[2]));
        vaScaleInfo.setScaleVer(byte2Int(measureData[9]));
        vaScaleInfo.setScaleDivision(byte2Int(measureData[10]));
        vaScaleInfo.setBleVer(byte2Int(measureData[11]));
        vaScaleInfo.setBleType(byte2Int(measureData[14]));
        vaScaleInfo.setScaleDivision1(byte2Int(measureData[15]));
        vaScaleInfo.setScaleDivision2(byte2Int(measureData[16]));
        //这个字节可能没有，稳健处理
        if (measureData.length > 17) {
            vaScaleInfo.setScaleDivision3(byte2Int(measureData[17]));
        }
        currentScaleDevice.setVaScaleInfo(vaScaleInfo);
        // The MAC sits in bytes 3 to 8 in reverse order, so it is passed from byte 8 down to byte
        // 3; it is only logged here, not stored.
        String mac = byte2Mac(ConvertUtils.objectArrayConvertToByteArray(
                measureData[8],
                measureData[7],
                measureData[6],
                measureData[5],
                measureData[4],
                measureData[3]
        ));
        QNLogger.logInteriorD("VaScale", "Mac: " + mac);
        // The logging below turns single-byte values into hex and reads back properties derived
        // from the stored info; none of it changes state.
        QNLogger.logInteriorD("VaScale", "DeviceType Hex: " + bytes2HexString(int2Bytes(vaScaleInfo.getDeviceType(), 1, false)));
        QNLogger.logInteriorD("VaScale", "ScaleVer Hex: " + bytes2HexString(int2Bytes(vaScaleInfo.getScaleVer(), 1, false)));
        QNLogger.logInteriorD("VaScale", "BleVer Hex: " + bytes2HexString(int2Bytes(vaScaleInfo.getBleVer(), 1, false)));
        QNLogger.logInteriorD("VaScale", "重量分辨度: " + vaScaleInfo.getWeightRatio());
        QNLogger.logInteriorD("VaScale", "lb重量分辨度: " + vaScaleInfo.getLbWeightRatio());
        QNLogger.logInteriorD("VaScale", "是否支持斤: " + vaScaleInfo.isSupportJin());
        QNLogger.logInteriorD("VaScale", "是否支持st+lb: " + vaScaleInfo.isSupportStLb());
        QNLogger.logInteriorD("VaScale", "是否支持st: " + vaScaleInfo.isSupportSt());
        QNLogger.logInteriorD("VaScale", "是否支持充电: " + vaScaleInfo.isSupportCharge());
        QNLogger.logInteriorD("VaScale", "是否支持心率: " + vaScaleInfo.isSupportHeart());
        QNLogger.logInteriorD("VaScale", "是否支持控制测脂: " + vaScaleInfo.isSupportMeasureFatControl());
        QNLogger.logInteriorD("VaScale", "是否支持app下发用户识别重量: " + vaScaleInfo.isSupportAppIdentifyWeight());
        QNLogger.logInteriorD("VaScale", "是否支持直接更新用户信息: " + vaScaleInfo.isSupportUpdateUserInfoWithoutVisit());
    }


    /**
     * 测量中称数据
     */
    VaScaleData decode0x10(byte[] measureData, VaScaleDevice currentScaleDevice) {
        // On eight-electrode scales the type is in byte 3, and the low four bits of byte 4 give
        // the group count.
        if (currentScaleDevice.isVaEightScale()) {
            int measureType = measureData[3];
            int allGroupCounts = ConvertUtils.byteLowFourBit2Int(measureData[4]);
            // Example: type 0 with a group count of 1 is decoded and returned at once. Type 2, or
            // any frame whose low nibble is not 1, is queued for decode0x16 and yields null. The
            // queue is not cleared here, so it relies on decode0x16 having emptied it after the
            // previous record.
            if (measureType != 2 && allGroupCounts == 1) {//实时数据
                return decodeEightRealTimeData(measureData, currentScaleDevice);
            } else {
                mMeasureComposeQueue.offer(measureData);
            }
            return null;
        }
        // Tn scales carry the type one byte later, at index 4.
        if (currentScaleDevice.isVaTnScale()) {
            int measureType = measureData[4];
            if (measureType != 2) {
                //实时数据
                return decodeMeasureFirstData(measureData, currentScaleDevice);
            } else {
                // The end-of-measurement frame replaces anything left over, so decode0x16 finds it
                // at the head of its three-frame group.
                mMeasureComposeQueue.clear();
                mMeasureComposeQueue.offer(measureData);
                return null;
            }
        }
        // On other scales every 0x10 frame is decoded directly and nothing is queued, including a
        // frame of type 2, which becomes MEASURE_END.
        return decodeMeasureFirstData(measureData, currentScaleDevice);
    }

    /**
     * Layout: user index at byte 2, type at byte 3, weight at bytes 5–6. A type other than 0 or 1
     * leaves the data type unset. The time is the moment of decoding, not a scale timestamp.
     */
    private VaScaleData decodeEightRealTimeData(byte[] frameData, VaScaleDevice currentScaleDevice) {
        final VaScaleData scaleData = new VaScaleData();
        scaleData.setUserIndex(byte2Int(frameData[2]));
        int measureType = frameData[3];
        if (measureType == 0) {
            scaleData.setDataType(VaScaleDataType.REAL_TIME_WEIGHT);
        } else if (measureType == 1) {
            scaleData.setDataType(VaScaleDataType.MEASURING_FAT);
        }
        scaleData.setLbPrecision(currentScaleDevice.getVaScaleInfo().getLbPrecision());
        long measureTime = getCurrentSeconds();
        scaleData.setMeasureTime(measureTime);

        // The two weight bytes are scaled by the device's weight ratio; with a ratio of 0.1, a raw
        // reading of 605 gives 60.5.
        double weight = twoByte2Double(frameData[5], frameData[6], currentScaleDevice.getVaScaleInfo().getWeightRatio());
        scaleData.setWeight(weight);
        return scaleData;
    }

    /**
     * Layout for single-frame live data: user index at byte 3, type at 4, weight at 5–6, two
     * resistances at 7–10, fat rate at 11–12, heart rate at 13. decode0x16 also uses it for the
     * first frame of a Tn group.
     */
    private VaScaleData decodeMeasureFirstData(byte[] frameData, VaScaleDevice currentScaleDevice) {
        final VaScaleData scaleData = new VaScaleData();
        scaleData.setUserIndex(byte2Int(frameData[3]));
        int measureType = frameData[4];
        if (measureType == 0) {
            scaleData.setDataType(VaScaleDataType.REAL_TIME_WEIGHT);
        } else if (measureType == 1) {
            scaleData.setDataType(VaScaleDataType.MEASURING_FAT);
        } else if (measureType == 2) {
            scaleData.setDataType(VaScaleDataType.MEASURE_END);
        }
        scaleData.setLbPrecision(currentScaleDevice.getVaScaleInfo().getLbPrecision());
        long measureTime = getCurrentSeconds();
        scaleData.setMeasureTime(measureTime);

        double weight = twoByte2Double(frameData[5], frameData[6], currentScaleDevice.getVaScaleInfo().getWeightRatio());
        scaleData.setWeight(weight);
        // Each resistance is first decoded with the device's swap flag and then passed through
        // fixResistance; the same order is used for stored records.
        int resistance50 = fourResTwoByte2Int(frameData[7], frameData[8], currentScaleDevice.isUseResistanceSwapEncrypt());
        int resistance500 = fourResTwoByte2Int(frameData[9], frameData[10], currentScaleDevice.isUseResistanceSwapEncrypt());
        resistance50 = fixResistance(resistance50);
        resistance500 = fixResistance(resistance500);
        scaleData.setResistance50(resistance50);
        scaleData.setResistance500(resistance500);
        // The fat rate is sent in tenths, so a raw 235 becomes 23.5.
        double bodyFatRate = twoByte2Double(frameData[11], frameData[12], 1 / 10.0);
        scaleData.setBodyFatRate(bodyFatRate);
        // Byte 13 is read only when the scale reports heart support; otherwise the heart rate
        // field is left untouched.
        if (currentScaleDevice.getVaScaleInfo().isSupportHeart()) {
            scaleData.setHeartRate(byte2Int(frameData[13]));
        }
        return scaleData;
    }

    /**
     * 测量完成数据
     */
    void decode0x15(byte[] measureData, VaScaleDevice currentScaleDevice) {
        // The middle frame is queued without checks; decode0x16 later verifies that its leading
        // byte is 0x15.
        mMeasureComposeQueue.offer(measureData);
    }

    /**
     * 算法数据
     */
    VaScaleData decode0x16(byte[] measureData, VaScaleDevice currentScaleDevice, VaScaleUser scaleUser) {
        // The closing frame is queued before the size check so that it counts toward the expected
        // total.
        mMeasureComposeQueue.offer(measureData);
        if (currentScaleDevice.isVaEightScale()) {//八电极数据由5帧组包
            // Eight-electrode records need exactly five frames. Any other count discards the whole
            // group, so a lost or extra frame drops the measurement instead of shifting fields
            // into the wrong places.
            if (mMeasureComposeQueue.size() != 5) {
                mMeasureComposeQueue.clear();
                return null;
            }
            // Frames are taken in arrival order, so they must have arrived as 0x10, 0x10, 0x10,
            // 0x15, 0x16. The null checks and byte-0 checks below reject anything else.
            final byte[] frame1B2Data = mMeasureComposeQueue.poll();
            final byte[] frame2B2Data = mMeasureComposeQueue.poll();
            final byte[] frame3B2Data = mMeasureComposeQueue.poll();
            final byte[] frameB5Data = mMeasureComposeQueue.poll();
            final byte[] frameB6Data = mMeasureComposeQueue.poll();
            if (null == frame3B2Data || null == frame2B2Data
                    || null == frame1B2Data || null == frameB5Data || null == frameB6Data
                    || frame1B2Data[0] != 0x10 || frame2B2Data[0] != 0x10 || frame3B2Data[0] != 0x10 || frameB5Data[0] != 0x15 || frameB6Data[0] != 0x16) {
                mMeasureComposeQueue.clear();
                return null;
            }
            // Order matters here. The second-frame decoder scales some values by the weight set
            // from the first frames, and the third-frame decoder adds to the user info the second
            // may create.
            final VaScaleData scaleData = decodeEightMeasureData(frame1B2Data, frame2B2Data, frame3B2Data, currentScaleDevice);
            decodeTnSecondData(frameB5Data, scaleData, currentScaleDevice, scaleUser);
            decodeTnThirdData(frameB6Data, scaleData, currentScaleDevice, scaleUser);
            mMeasureComposeQueue.clear();
            return scaleData;
        } else {
            // Other records need exactly three frames. Within this class the 0x10 frame reaches
            // the queue only from the Tn branch of decode0x10, so on other scales the queue holds
            // two frames here and null is returned.
            if (mMeasureComposeQueue.size() != 3) {
                mMeasureComposeQueue.clear();
                return null;
            }
            final byte[] measureFirstData = mMeasureComposeQueue.poll();
            final byte[] frameBData = mMeasureComposeQueue.poll();
            final byte[] frameCData = mMeasureComposeQueue.poll();
            if (null == measureFirstData || null == frameBData || null == frameCData
                    || measureFirstData[0] != 0x10 || frameBData[0] != 0x15 || frameCData[0] != 0x16) {
                mMeasureComposeQueue.clear();
                return null;
            }
            // The first frame goes through the live-data decoder, so its type byte of 2 sets
            // MEASURE_END.
            final VaScaleData scaleData = decodeMeasureFirstData(measureFirstData, currentScaleDevice);
            decodeTnSecondData(frameBData, scaleData, currentScaleDevice, scaleUser);
            decodeTnThirdData(frameCData, scaleData, currentScaleDevice, scaleUser);
            mMeasureComposeQueue.clear();
            return scaleData;
        }
    }

    /**
     * Builds a finished eight-electrode record from three 0x10 frames. The first frame holds the
     * user index (byte 2), weight (5–6) and six original resistances (7–18). The second and third
     * frames hold the remaining resistances, with the fat rate and heart rate in the third.
     */
    private VaScaleData decodeEightMeasureData(byte[] frame1B2Data, byte[] frame2B2Data, byte[] frame3B2Data, VaScaleDevice currentScaleDevice) {
        final VaScaleData scaleData = new VaScaleData();
        scaleData.setUserIndex(byte2Int(frame1B2Data[2]));
        scaleData.setDataType(VaScaleDataType.MEASURE_END);
        scaleData.setLbPrecision(currentScaleDevice.getVaScaleInfo().getLbPrecision());
        long measureTime = getCurrentSeconds();
        scaleData.setMeasureTime(measureTime);

        double weight = twoByte2Double(frame1B2Data[5], frame1B2Data[6], currentScaleDevice.getVaScaleInfo().getWeightRatio());
        scaleData.setWeight(weight);

        // Each resistance is two bytes in tenths, decoded with the swap flag; the original set for
        // every limb comes first, followed by the second set.
        double originLH20K = eightResTwoByte2Double(frame1B2Data[7], frame1B2Data[8], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setOriginLeftHand20(originLH20K);
        double originLH100K = eightResTwoByte2Double(frame1B2Data[9], frame1B2Data[10], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setOriginLeftHand100(originLH100K);
        double originRH20K = eightResTwoByte2Double(frame1B2Data[11], frame1B2Data[12], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setOriginRightHand20(originRH20K);
        double originRH100K = eightResTwoByte2Double(frame1B2Data[13], frame1B2Data[14], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setOriginRightHand100(originRH100K);
        double originLF20K = eightResTwoByte2Double(frame1B2Data[15], frame1B2Data[16], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setOriginLeftFoot20(originLF20K);
        double originLF100K = eightResTwoByte2Double(frame1B2Data[17], frame1B2Data[18], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setOriginLeftFoot100(originLF100K);
        // In the second and third frames byte 4 is skipped, so the pairs are at 2–3 and then from
        // 5–6 onward.
        double originRF20K = eightResTwoByte2Double(frame2B2Data[2], frame2B2Data[3], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setOriginRightFoot20(originRF20K);
        double originRF100K = eightResTwoByte2Double(frame2B2Data[5], frame2B2Data[6], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setOriginRightFoot100(originRF100K);
        double originT20K = eightResTwoByte2Double(frame2B2Data[7], frame2B2Data[8], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setOriginTrunk20(originT20K);
        double originT100K = eightResTwoByte2Double(frame2B2Data[9], frame2B2Data[10], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setOriginTrunk100(originT100K);

        double LH20K = eightResTwoByte2Double(frame2B2Data[11], frame2B2Data[12], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setLeftHand20(LH20K);
        double LH100K = eightResTwoByte2Double(frame2B2Data[13], frame2B2Data[14], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setLeftHand100(LH100K);
        double RH20K = eightResTwoByte2Double(frame2B2Data[15], frame2B2Data[16], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setRightHand20(RH20K);
        double RH100K = eightResTwoByte2Double(frame2B2Data[17], frame2B2Data[18], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setRightHand100(RH100K);
        double LF20K = eightResTwoByte2Double(frame3B2Data[2], frame3B2Data[3], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setLeftFoot20(LF20K);
        double LF100K = eightResTwoByte2Double(frame3B2Data[5], frame3B2Data[6], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setLeftFoot100(LF100K);
        double RF20K = eightResTwoByte2Double(frame3B2Data[7], frame3B2Data[8], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setRightFoot20(RF20K);
        double RF100K = eightResTwoByte2Double(frame3B2Data[9], frame3B2Data[10], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setRightFoot100(RF100K);
        double T20K = eightResTwoByte2Double(frame3B2Data[11], frame3B2Data[12], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setTrunk20(T20K);
        double T100K = eightResTwoByte2Double(frame3B2Data[13], frame3B2Data[14], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setTrunk100(T100K);
        // The combined resistances add the left and right foot values, and the cast truncates; for
        // example, 250.3 + 248.9 = 499.2 becomes 499. fixResistance is not applied on this path.
        int resistance50 = (int) (LF20K + RF20K);
        int resistance500 = (int) (LF100K + RF100K);
        scaleData.setResistance50(resistance50);
        scaleData.setResistance500(resistance500);

        // decodeTnSecondData may later overwrite this fat rate when the 0x15 frame is longer than
        // 16 bytes.
        double bodyfatRate = twoByte2Double(frame3B2Data[15], frame3B2Data[16], 0.1);
        scaleData.setBodyFatRate(bodyfatRate);
        if (currentScaleDevice.getVaScaleInfo().isSupportHeart()) {
            scaleData.setHeartRate(byte2Int(frame3B2Data[17]));
        }
        return scaleData;
    }

    /**
     * Builds a stored eight-electrode record from three 0x23 frames. Offsets are one lower than in
     * the live layout: user index at byte 1, timestamp at 5–8, weight at 9–10. The second and
     * third frames start their pairs at 1–2 and skip bytes 3–4.
     */
    private VaScaleData decodeEightStorageData(byte[] frame1B3Data, byte[] frame2B3Data, byte[] frame3B3Data, VaScaleDevice currentScaleDevice) {
        final VaScaleData scaleData = new VaScaleData();
        scaleData.setUserIndex(byte2Int(frame1B3Data[1]));
        scaleData.setDataType(VaScaleDataType.STORAGE);
        scaleData.setLbPrecision(currentScaleDevice.getVaScaleInfo().getLbPrecision());
        long measureTime = ConvertUtils.diffSecondBytes2Utc(
                frame1B3Data[5],
                frame1B3Data[6],
                frame1B3Data[7],
                frame1B3Data[8]
        );
        measureTime = fixMeasureTime(measureTime);
        scaleData.setMeasureTime(measureTime);

        double weight = ConvertUtils.twoByte2Double(
                frame1B3Data[9],
                frame1B3Data[10],
                currentScaleDevice.getVaScaleInfo().getWeightRatio()
        );
        scaleData.setWeight(weight);

        final double originLH20K = ConvertUtils.eightResTwoByte2Double(frame1B3Data[11], frame1B3Data[12], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setOriginLeftHand20(originLH20K);
        final double originLH100K = ConvertUtils.eightResTwoByte2Double(frame1B3Data[13], frame1B3Data[14], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setOriginLeftHand100(originLH100K);
        final double originRH20K = ConvertUtils.eightResTwoByte2Double(frame1B3Data[15], frame1B3Data[16], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setOriginRightHand20(originRH20K);
        final double originRH100K = ConvertUtils.eightResTwoByte2Double(frame1B3Data[17], frame1B3Data[18], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setOriginRightHand100(originRH100K);
        // The second frame skips bytes 3 and 4, so the next pair starts at byte 5.
        final double originLF20K = ConvertUtils.eightResTwoByte2Double(frame2B3Data[1], frame2B3Data[2], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setOriginLeftFoot20(originLF20K);
        final double originLF100K = ConvertUtils.eightResTwoByte2Double(frame2B3Data[5], frame2B3Data[6], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setOriginLeftFoot100(originLF100K);
        final double originRF20K = ConvertUtils.eightResTwoByte2Double(frame2B3Data[7], frame2B3Data[8], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setOriginRightFoot20(originRF20K);
        final double originRF100K = ConvertUtils.eightResTwoByte2Double(frame2B3Data[9], frame2B3Data[10], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setOriginRightFoot100(originRF100K);
        double originT20K = ConvertUtils.eightResTwoByte2Double(frame2B3Data[11], frame2B3Data[12], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setOriginTrunk20(originT20K);
        double originT100K = ConvertUtils.eightResTwoByte2Double(frame2B3Data[13], frame2B3Data[14], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setOriginTrunk100(originT100K);
        final double LH20K = ConvertUtils.eightResTwoByte2Double(frame2B3Data[15], frame2B3Data[16], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setLeftHand20(LH20K);
        final double LH100K = ConvertUtils.eightResTwoByte2Double(frame2B3Data[17], frame2B3Data[18], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setLeftHand100(LH100K);
        final double RH20K = ConvertUtils.eightResTwoByte2Double(frame3B3Data[1], frame3B3Data[2], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setRightHand20(RH20K);
        final double RH100K = ConvertUtils.eightResTwoByte2Double(frame3B3Data[5], frame3B3Data[6], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setRightHand100(RH100K);
        double LF20K = ConvertUtils.eightResTwoByte2Double(frame3B3Data[7], frame3B3Data[8], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setLeftFoot20(LF20K);
        double LF100K = ConvertUtils.eightResTwoByte2Double(frame3B3Data[9], frame3B3Data[10], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setLeftFoot100(LF100K);
        double RF20K = ConvertUtils.eightResTwoByte2Double(frame3B3Data[11], frame3B3Data[12], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setRightFoot20(RF20K);
        double RF100K = ConvertUtils.eightResTwoByte2Double(frame3B3Data[13], frame3B3Data[14], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setRightFoot100(RF100K);
        double T20K = ConvertUtils.eightResTwoByte2Double(frame3B3Data[15], frame3B3Data[16], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setTrunk20(T20K);
        double T100K = ConvertUtils.eightResTwoByte2Double(frame3B3Data[17], frame3B3Data[18], 1 / 10.0, currentScaleDevice.isUseResistanceSwapEncrypt());
        scaleData.setTrunk100(T100K);

        // The same foot-sum truncation as live data. No fat rate or heart rate is read here; those
        // come only from the 0x15-type frame through decodeTnSecondData.
        int resistance50 = (int) (LF20K + RF20K);
        int resistance500 = (int) (LF100K + RF100K);
        scaleData.setResistance50(resistance50);
        scaleData.setResistance500(resistance500);
        return scaleData;
    }


    /**
     * Fills fields from the second frame of a group (0x15 or 0x24) into the record already built.
     * It returns the same object it changed, and every caller ignores the return value.
     */
    private VaScaleData decodeTnSecondData(byte[] frameBData, VaScaleData scaleData, VaScaleDevice currentScaleDevice, VaScaleUser scaleUser) {

        double bmi = twoByte2Double(frameBData[3], frameBData[4], 1 / 10.0);
        scaleData.setBmi(bmi);

        double waterRate = twoByte2Double(frameBData[5], frameBData[6], 1 / 10.0);
        scaleData.setWaterRate(waterRate);

        double musule;
        //百分比脂肪等级时为比例，需乘以体重
        if (scaleUser.isPercentFatGrade()) {
            musule = twoByte2Double(frameBData[7], frameBData[8], 1 / 10.0) * scaleData.getWeight();
        } else {
            musule = twoByte2Double(frameBData[7], frameBData[8], 1 / 100.0);
        }
        scaleData.setMuscle(musule);

        int visFatLevel = byte2Int(frameBData[9]);
        scaleData.setVisFatLevel(visFatLevel);

        int bodyAge = byte2Int(frameBData[10]);
        scaleData.setBodyAge(bodyAge);

        // BMR is a plain two-byte integer with no scaling.
        int bmr = twoByte2Int(frameBData[11], frameBData[12]);
        scaleData.setBmr(bmr);

        double proteinRate = twoByte2Double(frameBData[13], frameBData[14], 1 / 10.0);
        scaleData.setProteinRate(proteinRate);

        // On eight-electrode scales, a length above 16 means bytes 15–16 carry a fat rate, which
        // replaces the one set from the first frames.
        if (currentScaleDevice.isVaEightScale()) {//八电极秤根据长度判断有没有体脂率和心率
            if (frameBData.length > 16) {
                double bodyfatRate = twoByte2Double(frameBData[15], frameBData[16], 0.1);
                scaleData.setBodyFatRate(bodyfatRate);
                if (currentScaleDevice.getVaScaleInfo().isSupportHeart()) {//心率
                    int heartRate = byte2Int(frameBData[17]);
                    scaleData.setHeartRate(heartRate);
                }
            }
        } else {
            //如果有携带用户信息
            if (frameBData.length >= 20
                    && currentScaleDevice.getVaScaleInfo().isStorageDataHasScaleUserInfo()
                    && scaleData.getUserIndex() != 0xF0) {//非访客
                final VaScaleSimpleUserInfo scaleSimpleUserInfo = new VaScaleSimpleUserInfo();
                scaleSimpleUserInfo.setGenderFromScaleData(byte2Int(frameBData[15]));
                scaleSimpleUserInfo.setAge(byte2Int(frameBData[16]));
                // Height is sent in tenths, so a raw 1755 becomes 175.5.
                scaleSimpleUserInfo.setHeight(twoByte2Int(frameBData[17], frameBData[18]) * 0.1);
                scaleData.setScaleSimpleUserInfo(scaleSimpleUserInfo);
            }
        }

        return scaleData;
    }

    /**
     * Fills fields from the third frame of a group (0x16 or 0x25). Bone and lean mass follow the
     * same percent-grade rule as muscle, so weight must already be set.
     */
    private VaScaleData decodeTnThirdData(byte[] frameCData, VaScaleData scaleData, VaScaleDevice currentScaleDevice, VaScaleUser scaleUser) {
        // The heart index is one byte in tenths, so a raw 72 becomes 7.2; it is read only on
        // scales with heart support.
        if (currentScaleDevice.getVaScaleInfo().isSupportHeart()) {//心跳指数
            double heartIndex = byte2Double(frameCData[3], 1 / 10.0);
            scaleData.setHeartIndex(heartIndex);
        }
        double bone;
        //百分比脂肪等级时为比例，需乘以体重
        if (scaleUser.isPercentFatGrade()) {
            bone = twoByte2Double(frameCData[4], frameCData[5], 1 / 10.0) * scaleData.getWeight();
        } else {
            bone = twoByte2Double(frameCData[4], frameCData[5], 1 / 100.0);
        }
        scaleData.setBone(bone);

        double lbm;
        //百分比脂肪等级时为比例，需乘以体重
        if (scaleUser.isPercentFatGrade()) {
            lbm = twoByte2Double(frameCData[6], frameCData[7], 1 / 10.0) * scaleData.getWeight();
        } else {
            lbm = twoByte2Double(frameCData[6], frameCData[7], 1 / 100.0);
        }
        scaleData.setLbm(lbm);

        double subFatRate = twoByte2Double(frameCData[8], frameCData[9], 1 / 10.0);
        scaleData.setSubFatRate(subFatRate);

        double skeletalMuscleRate = twoByte2Double(frameCData[10], frameCData[11], 1 / 10.0);
        scaleData.setSkeletalMuscleRate(skeletalMuscleRate);

        double bodyScore = twoByte2Double(frameCData[12], frameCData[13], 1 / 10.0);
        scaleData.setBodyScore(bodyScore);

        int bodyShape = byte2Int(frameCData[14]);
        scaleData.setBodyShape(bodyShape);
        // Frames shorter than 17 bytes stop after body shape, so byte 15 is read only from longer
        // frames.
        if (frameCData.length < 17) {
            return scaleData;
        }
        // The algorithm byte is stored only on user info that decodeTnSecondData created earlier;
        // without that object the byte is ignored.
        if (currentScaleDevice.getVaScaleInfo().isStorageDataHasScaleUserInfo()) {
            if (null != scaleData.getScaleSimpleUserInfo()) {
                scaleData.getScaleSimpleUserInfo().setAlgorithmScaleData(byte2Int(frameCData[15]));
            }
        }
        return scaleData;
    }

    /**
     * Handles the first frame of a stored record in three ways: eight-electrode frames start or
     * extend a queued group, Tn frames start a new three-frame group, and frames from other scales
     * are complete records decoded here.
     */
    List<VaScaleData> decode0x23(byte[] measureData, VaScaleDevice currentScaleDevice) {
        if (currentScaleDevice.isVaEightScale()) {
            // A low nibble of 1 in byte 4 marks the first frame of a new eight-electrode group, so
            // any leftovers are dropped before it is queued; later frames of the group are
            // appended after it.
            int allGroupCounts = ConvertUtils.byteLowFourBit2Int(measureData[4]);
            if (allGroupCounts == 1) {//第一帧
                mStorageComposeQueue.clear();
            }
            mStorageComposeQueue.offer(measureData);
            return null;
        }
        // A Tn record has a single 0x23 frame, so clearing first removes the remains of any record
        // that never got its 0x25.
        if (currentScaleDevice.isVaTnScale()) {
            //用组包队列的方式，不使用分包直接解析
            mStorageComposeQueue.clear();
            mStorageComposeQueue.offer(measureData);
            return null;
        }
        // Byte 3 gives the total package count and byte 4 this package's position. Both are read
        // as signed bytes, which does not affect the equality test below.
        final int curTotalCount = measureData[3];//总包数
        final int curPosition = measureData[4];
        // A zero total or zero position ends the call without touching the list.
        if (curTotalCount == 0 || curPosition == 0) {//总包数或序号为0视为异常不处理
            return null;
        }

        final VaScaleData scaleData = decodeStorageFirstData(measureData, currentScaleDevice);
        mStorageDataList.add(scaleData);

        // Example: with a total of 3, positions 1 and 2 return null, and position 3 returns a
        // snapshot of everything gathered. If the last package is lost, nothing is returned.
        if (curTotalCount == curPosition) {//最后一帧
            return getStorageDataList();
        }
        return null;
    }

    /**
     * Layout of a single stored frame: user index at byte 5, timestamp at 6–9, weight at 10–11,
     * resistances at 12–15, fat rate at 16–17, heart rate at 18.
     */
    private VaScaleData decodeStorageFirstData(byte[] measureData, VaScaleDevice currentScaleDevice) {
        final VaScaleData scaleData = new VaScaleData();
        scaleData.setDataType(VaScaleDataType.STORAGE);
        scaleData.setUserIndex(byte2Int(measureData[5]));
        scaleData.setLbPrecision(currentScaleDevice.getVaScaleInfo().getLbPrecision());//lb精度
        long measureTime = ConvertUtils.diffSecondBytes2Utc(
                measureData[6],
                measureData[7],
                measureData[8],
                measureData[9]
        );
        measureTime = fixMeasureTime(measureTime);
        scaleData.setMeasureTime(measureTime);

        double weight = twoByte2Double(measureData[10], measureData[11], currentScaleDevice.getVaScaleInfo().getWeightRatio());
        scaleData.setWeight(weight);
        int resistance50 = fourResTwoByte2Int(measureData[12], measureData[13], currentScaleDevice.isUseResistanceSwapEncrypt());
        int resistance500 = fourResTwoByte2Int(measureData[14], measureData[15], currentScaleDevice.isUseResistanceSwapEncrypt());
        resistance50 = fixResistance(resistance50);
        resistance500 = fixResistance(resistance500);
        scaleData.setResistance50(resistance50);
        scaleData.setResistance500(resistance500);
        double bodyFatRate = twoByte2Double(measureData[16], measureData[17], 1 / 10.0);
        scaleData.setBodyFatRate(bodyFatRate);
        if (currentScaleDevice.getVaScaleInfo().isSupportHeart()) {
            scaleData.setHeartRate(byte2Int(measureData[18]));
        }
        return scaleData;
    }

    /**
     * Returns a new list holding the same record objects, so later appends or clearStorageDataList
     * do not change a snapshot already handed out.
     */
    public List<VaScaleData> getStorageDataList() {
        return new ArrayList<>(mStorageDataList);
    }

    /**
     * The middle storage frame is queued without checks; decode0x25 verifies that its leading byte
     * is 0x24.
     */
    void decode0x24(byte[] measureData, VaScaleDevice currentScaleDevice) {
        mStorageComposeQueue.offer(measureData);
    }

    List<VaScaleData> decode0x25(byte[] measureData, VaScaleDevice currentScaleDevice, VaScaleUser scaleUser) {
        // Queued before the size check so that this closing frame counts.
        mStorageComposeQueue.offer(measureData);
        if (currentScaleDevice.isVaEightScale()) {
            // A stored eight-electrode record needs exactly five frames; any other count discards
            // the group.
            if (mStorageComposeQueue.size() != 5) {
                mStorageComposeQueue.clear();
                return null;
            }
            final byte[] frame1B3Data = mStorageComposeQueue.poll();
            final byte[] frame2B3Data = mStorageComposeQueue.poll();
            final byte[] frame3B3Data = mStorageComposeQueue.poll();
            final byte[] frameB5Data = mStorageComposeQueue.poll();
            final byte[] frameB6Data = mStorageComposeQueue.poll();
            // Arrival order must be 0x23, 0x23, 0x23, 0x24, 0x25; any other leading bytes, or a
            // missing frame, drop the group.
            if (null == frame3B3Data || null == frame2B3Data
                    || null == frame1B3Data || null == frameB5Data || null == frameB6Data
                    || frame1B3Data[0] != 0x23 || frame2B3Data[0] != 0x23 || frame3B3Data[0] != 0x23
                    || frameB5Data[0] != 0x24 || frameB6Data[0] != 0x25) {
                mStorageComposeQueue.clear();
                return null;
            }
            final VaScaleData scaleData = decodeEightStorageData(frame1B3Data, frame2B3Data, frame3B3Data, currentScaleDevice);
            decodeTnSecondData(frameB5Data, scaleData, currentScaleDevice, scaleUser);
            decodeTnThirdData(frameB6Data, scaleData, currentScaleDevice, scaleUser);
            // The record is kept in the list before the queue is cleared for the next group.
            mStorageDataList.add(scaleData);
            mStorageComposeQueue.clear();
            // For eight-electrode frames the total and position are at bytes 2 and 3 of the first
            // frame, one lower than on other scales. A total of 2 at position 2 returns the
            // snapshot.
            int curTotalCount = frame1B3Data[2];//总包数
            int curPosition = frame1B3Data[3];
            if (curTotalCount == curPosition) {//最后一帧
                return getStorageDataList();
            }
            return null;
        } else {
            // Other records need exactly three frames. Within this class only the Tn branch of
            // decode0x23 queues the first frame, so other scales never complete here.
            if (mStorageComposeQueue.size() != 3) {
                mStorageComposeQueue.clear();
                return null;
            }
            final byte[] measureFirstData = mStorageComposeQueue.poll();
            final byte[] frameBData = mStorageComposeQueue.poll();
            final byte[] frameCData = mStorageComposeQueue.poll();
            if (null == measureFirstData || null == frameBData || null == frameCData
                    || measureFirstData[0] != 0x23 || frameBData[0] != 0x24 || frameCData[0] != 0x25) {
                mStorageComposeQueue.clear();
                return null;
            }
            final VaScaleData scaleData = decodeStorageFirstData(measureFirstData, currentScaleDevice);
            decodeTnSecondData(frameBData, scaleData, currentScaleDevice, scaleUser);
            decodeTnThirdData(frameCData, scaleData, currentScaleDevice, scaleUser);
            mStorageDataList.add(scaleData);
            mStorageComposeQueue.clear();
            // Total and position come from bytes 3 and 4, as in the single-frame path of
            // decode0x23.
            int curTotalCount = measureFirstData[3];//总包数
            int curPosition = measureFirstData[4];
            if (curTotalCount == curPosition) {//最后一帧
                return getStorageDataList();
            }
            return null;
        }
    }

    /**
     * 用户信息保存返回
     */
    Pair<List<Integer>, List<VaScaleUserInfo>> decode0xA7(byte[] frameAData, int expectCheckUserIndexes) {
        // Collects user-info frames. Byte 2 is a bitmask of registered slots, and ANDing it with
        // the expected mask gives how many frames to wait for. Example: byte 2 = 0b101 and a mask
        // of 0b111 give 2, so the first frame returns null and the second returns the result.
        int needPackCount = Integer.bitCount(frameAData[2] & expectCheckUserIndexes);
        if (needPackCount > 0) {
            final VaScaleUserInfo curUserInfo = new VaScaleUserInfo();
            // Layout: slot at byte 3, key at 4–5, gender 6, age 7, height 8–9, algorithm byte 10,
            // fat grade 11, body age 12, weight 13–14.
            curUserInfo.setIndex(byte2Int(frameAData[3]));

            curUserInfo.setKey(twoByte2Int(frameAData[4], frameAData[5]));
            curUserInfo.setGenderFromScaleData(byte2Int(frameAData[6]));
            curUserInfo.setAge(byte2Int(frameAData[7]));
            // Height is in tenths (raw 1755 becomes 175.5), and weight below is in hundredths (raw
            // 6250 becomes 62.50).
            curUserInfo.setHeight(twoByte2Int(frameAData[8], frameAData[9]) * 0.1);
            curUserInfo.setAlgorithmScaleData(byte2Int(frameAData[10]));
            curUserInfo.setFatGrade(byte2Int(frameAData[11]));
            curUserInfo.setAlgorithmBodyAge(byte2Int(frameAData[12]));
            curUserInfo.setWeight(twoByte2Int(frameAData[13], frameAData[14]) * 0.01);
            scaleUserInfoList.add(curUserInfo);
            // Completion is judged by how many frames were received, not by which slots they
            // carry, so a repeated frame counts toward the total.
            if (scaleUserInfoList.size() == needPackCount) {
                //此包为最后一帧返回
                ArrayList<Integer> registerIndexes = new ArrayList<>();
                //解析users
                for (int i = 1; i < 9; i++) {
                    // This parses as 1 << (i - 1), so bits 0 to 7 map to slots 1 to 8. The list
                    // holds every set bit in byte 2, not only the expected ones.
                    if ((frameAData[2] & (1 << i - 1)) != 0) {//用户已注册
                        registerIndexes.add(i);
                    }
                }
                // Both lists are copied so that clearing the pending list does not empty the
                // returned result.
                Pair<List<Integer>, List<VaScaleUserInfo>> result = new Pair<>(new ArrayList<>(registerIndexes), new ArrayList<>(scaleUserInfoList));
                scaleUserInfoList.clear();
                return result;
            }
            // Null means more frames are still expected.
            return null;
        } else {//没有需要的用户信息包，清空
            // A zero count drops any pending frames and returns two empty lists, which callers can
            // tell apart from the null of "still waiting".
            scaleUserInfoList.clear();
            return new Pair<>(new ArrayList<Integer>(), new ArrayList<VaScaleUserInfo>());
        }
    }
}
