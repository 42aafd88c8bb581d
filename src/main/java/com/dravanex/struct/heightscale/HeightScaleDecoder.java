/*
 * Turns raw height-scale frames into device capability info and measurement objects. decode0x12
 * must run first: it stores a HeightScaleSupportInfo on the device, and decode0x10 and decode0x23
 * read their weight ratio, height ratio, heart-rate flag and resistance decoding option from it.
 * decode0x12 also sets storageCount, which decode0x23 uses to decide when the stored records in
 * mStorageDataList form a full batch. needMeasureFat carries a flag from a height-end frame to
 * later decode0x10 calls, and barCodeList buffers barcode packets between decode0x24 calls, so
 * each instance keeps one device's state across frames.
 */
package com.dravanex.struct.heightscale;

import android.util.Pair;

import com.dravanex.struct.blecenter.abstraction.Decoder;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.heightscale.constant.HeightScaleDataType;
import com.dravanex.struct.heightscale.constant.HeightUserMode;
import com.dravanex.struct.heightscale.constant.HeightWorkMode;
import com.dravanex.struct.heightscale.model.HeightScaleData;
import com.dravanex.struct.heightscale.model.HeightScaleDevice;
import com.dravanex.struct.heightscale.model.HeightScaleSupportInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 身高秤类型的 解码Decoder
 * 和传输协议相关
 */
public class HeightScaleDecoder implements Decoder {


    /**
     * Instances can only be created from this package or from a subclass.
     */
    protected HeightScaleDecoder() {
    }

    /**
     * 存储数据的数据列表
     */
    private final List<HeightScaleData> mStorageDataList = Collections.synchronizedList(new ArrayList<HeightScaleData>());
    /**
     * 储存条码分包数据
     */
    private ConcurrentLinkedQueue<byte[]> barCodeList = new ConcurrentLinkedQueue<>();
    /**
     * 设备自身提供的存储的数据笔数
     */
    private int storageCount;

    /**
     * Set only when decode0x10 sees a MEASURE_HEIGHT_END frame, and read by every later decode0x10
     * call to choose a default work mode, so it lasts across frames until the next height-end
     * frame.
     */
    private boolean needMeasureFat;

    /**
     * 获取存储数据列表
     */
    public List<HeightScaleData> getStorageDataList() {
        // Returns a snapshot, so callers can iterate without holding the synchronized list's lock,
        // and later records do not change a list already handed out.
        return new ArrayList<>(mStorageDataList);
    }

    /**
     * 清除存储数据列表
     */
    public void clearStorageDataList() {
        mStorageDataList.clear();
        // With storageCount at 0, decode0x23 never reports a complete batch until decode0x12 reads
        // a new count.
        storageCount = 0;
    }

    /**
     * Frames shorter than 15 bytes are ignored and keep the previous support info and
     * storageCount. Byte 2 is the device type, bytes 9 to 11 are scale version, division and BLE
     * version, and bytes 3 to 8 hold the MAC in reverse order, which is only logged. A frame of 18
     * or more bytes also marks QR-code support and carries a second division at byte 16.
     */
    void decode0x12(byte[] data, HeightScaleDevice device) {
        if (data.length < 15) return;
        HeightScaleSupportInfo scaleInfo = new HeightScaleSupportInfo();
        int deviceType = ConvertUtils.byte2Int(data[2]);
        scaleInfo.setDeviceType(deviceType);
        int scaleVer = ConvertUtils.byte2Int(data[9]);
        scaleInfo.setScaleVer(scaleVer);
        int scaleDivision = ConvertUtils.byte2Int(data[10]);
        scaleInfo.setScaleDivision(scaleDivision);
        int bleVer = ConvertUtils.byte2Int(data[11]);
        scaleInfo.setBleVer(bleVer);

        if (data.length >= 18) {
            scaleInfo.setSupportSendQrCodeToScale(true);
            int scaleDivision2 = ConvertUtils.byte2Int(data[16]);
            scaleInfo.setScaleDivision2(scaleDivision2);
        }


        //信息解析
        QNLogger.logInteriorD("HeightScale", "Mac: " + ConvertUtils.byte2Mac(ConvertUtils.objectArrayConvertToByteArray(new Object[]{data[8], data[7], data[6], data[5], data[4], data[3]})));
        QNLogger.logInteriorD("HeightScale", "DeviceType Hex: " + ConvertUtils.bytes2HexString(ConvertUtils.int2Bytes(scaleInfo.getDeviceType(), 1, false)));
        QNLogger.logInteriorD("HeightScale", "ScaleVer Hex: " + ConvertUtils.bytes2HexString(ConvertUtils.int2Bytes(scaleInfo.getScaleVer(), 1, false)));
        QNLogger.logInteriorD("HeightScale", "BleVer Hex: " + ConvertUtils.bytes2HexString(ConvertUtils.int2Bytes(scaleInfo.getBleVer(), 1, false)));
        QNLogger.logInteriorD("HeightScale", "重量分辨度: " + scaleInfo.getWeightRatio());
        QNLogger.logInteriorD("HeightScale", "是否支持斤: " + scaleInfo.isSupportJin());
        QNLogger.logInteriorD("HeightScale", "是否支持st+lb: : " + scaleInfo.isSupportStLb());
        QNLogger.logInteriorD("HeightScale", "是否支持st: : " + scaleInfo.isSupportSt());
        QNLogger.logInteriorD("HeightScale", "是否支持充电: " + scaleInfo.isSupportCharge());
        QNLogger.logInteriorD("HeightScale", "是否支持心率: " + scaleInfo.isSupportHeart());
        QNLogger.logInteriorD("HeightScale", "是否使用阻抗置换加密: " + scaleInfo.isUseResistanceSwapEncrypt());

        // This count is what decode0x23 compares the accumulated record count against; a value of
        // 0 means no batch is ever returned.
        storageCount = ConvertUtils.byte2Int(data[13]);
        QNLogger.logInteriorD("HeightScale", "存储数据笔数: " + storageCount);
        // Must happen before any decode0x10 or decode0x23 call, because both read this object's
        // fields without a null check.
        device.setHeightScaleSupportInfo(scaleInfo);
    }

    /**
     * Builds one live reading. Weight comes from bytes 3 and 4 scaled by the weight ratio, the two
     * resistances from bytes 6 to 9, heart rate from byte 10 when supported, and height from bytes
     * 11 and 12 scaled by the height ratio. The frame length is not checked before these reads.
     */
    HeightScaleData decode0x10(byte[] data, HeightScaleDevice device) {
        HeightScaleData scaleData = new HeightScaleData();
        HeightScaleSupportInfo supportInfo = device.getHeightScaleSupportInfo();
        // 数据类型
        int requireId = data[5];
        if (requireId == 0) {
            scaleData.setDataType(HeightScaleDataType.REAL_TIME_WEIGHT);
        } else if (requireId == 1) {
            scaleData.setDataType(HeightScaleDataType.MEASURE_FAT_END);
        } else if (requireId == 2) {
            scaleData.setDataType(HeightScaleDataType.MEASURE_HEART_END);
        } else if (requireId == 3) {
            scaleData.setDataType(HeightScaleDataType.REAL_TIME_HEIGHT);
        } else if (requireId == 4) {
            scaleData.setDataType(HeightScaleDataType.MEASURE_HEIGHT_END);
        } else if (requireId == 5) {
            scaleData.setDataType(HeightScaleDataType.MEASURE_FAIL);
        }

        if (scaleData.getDataType() == HeightScaleDataType.MEASURE_HEIGHT_END) {
            if (device.isCP30B()) {
                // On CP30B devices, byte 15 equal to 0x01 means a fat measurement follows this
                // height result.
                needMeasureFat = data[15] == 0x01;
            } else {
                needMeasureFat = false;
            }
        }

        // 是否有用户模式参数
        if (data.length >= 19) {
            // The user mode sits at byte 16 and the work mode at byte 17. Both are read only from
            // frames of at least 19 bytes.
            HeightUserMode userMode = HeightUserMode.createUserMode(data[16]);
            scaleData.setUserMode(userMode);
        }

        // The default work mode applies only to frames shorter than 19 bytes. Example: a CP30B
        // height-end frame with byte 15 set sets needMeasureFat to true and gives no work mode;
        // the next fat-end frame gets FAT. Any other type pairing leaves the work mode unset.
        if (needMeasureFat) {
            if (scaleData.getDataType() == HeightScaleDataType.MEASURE_FAT_END) {
                scaleData.setWorkMode(HeightWorkMode.FAT);
            }
        } else {
            if (scaleData.getDataType() == HeightScaleDataType.MEASURE_HEIGHT_END) {
                scaleData.setWorkMode(HeightWorkMode.WEIGHT);
            }
        }


        if (data.length >= 19) {
            HeightWorkMode workMode = HeightWorkMode.createMode(data[17]);
            scaleData.setWorkMode(workMode);
        }


        // 体重
        double weight = ConvertUtils.twoByte2Double(data[3], data[4], supportInfo.getWeightRatio());
        scaleData.setWeight(weight);
        // 测量时间
        long measureTime = ConvertUtils.getCurrentSeconds();
        scaleData.setMeasureTime(measureTime);

        // 电阻
        int resistance50 = ConvertUtils.fourResTwoByte2Int(data[6], data[7], supportInfo.isUseResistanceSwapEncrypt());
        int resistance500 = ConvertUtils.fourResTwoByte2Int(data[8], data[9], supportInfo.isUseResistanceSwapEncrypt());
        // Both values pass through fixResistance only after the two raw resistances have been
        // decoded.
        resistance50 = ConvertUtils.fixResistance(resistance50);
        resistance500 = ConvertUtils.fixResistance(resistance500);
        scaleData.setResistance50(resistance50);
        scaleData.setResistance500(resistance500);
        if (supportInfo.isSupportHeart()) {
            // 心率
            int heartRate = ConvertUtils.byte2Int(data[10]);
            scaleData.setHeartRate(heartRate);
        }
        double height = ConvertUtils.twoByte2Double(data[11], data[12], supportInfo.getHeightRatio());
        scaleData.setHeight(height);
        return scaleData;
    }


    /**
     * Each frame is one stored record: time in bytes 4 to 7, weight 8 and 9, resistances 10 to 13,
     * heart rate 14, height 15 and 16, work mode 17. The record is appended and null is returned
     * until the list size reaches a nonzero storageCount. Example: with a count of 3, the first
     * two frames return null and the third returns all three records. Because the list is not
     * cleared here and the test is >=, every later frame also returns the full list until
     * clearStorageDataList is called.
     */
    List<HeightScaleData> decode0x23(byte[] data, HeightScaleDevice device) {

        HeightScaleData scaleData = new HeightScaleData();
        HeightScaleSupportInfo supportInfo = device.getHeightScaleSupportInfo();
        scaleData.setDataType(HeightScaleDataType.STORAGE);
        long measureTime = ConvertUtils.secondBytes2Utc(data[4], data[5], data[6], data[7]);
        //修正测量时间
        measureTime = ConvertUtils.fixMeasureTime(measureTime);
        scaleData.setMeasureTime(measureTime);

        // 体重
        double weight = ConvertUtils.twoByte2Double(data[8], data[9], supportInfo.getWeightRatio());
        scaleData.setWeight(weight);
        // 电阻
        int resistance50 = ConvertUtils.fourResTwoByte2Int(data[10], data[11], supportInfo.isUseResistanceSwapEncrypt());
        int resistance500 = ConvertUtils.fourResTwoByte2Int(data[12], data[13], supportInfo.isUseResistanceSwapEncrypt());
        resistance50 = ConvertUtils.fixResistance(resistance50);
        resistance500 = ConvertUtils.fixResistance(resistance500);
        scaleData.setResistance50(resistance50);
        scaleData.setResistance500(resistance500);
        if (supportInfo.isSupportHeart()) {
            // 心率
            int heartRate = ConvertUtils.byte2Int(data[14]);
            scaleData.setHeartRate(heartRate);
        }
        double height = ConvertUtils.twoByte2Double(data[15], data[16], supportInfo.getHeightRatio());
        scaleData.setHeight(height);
        HeightWorkMode workMode = HeightWorkMode.createMode(data[17]);
        scaleData.setWorkMode(workMode);
        mStorageDataList.add(scaleData);
        if (mStorageDataList.size() >= storageCount && storageCount != 0) {
            return getStorageDataList();
        }
        return null;
    }

    /**
     * True only when byte 2 equals 1; any other value gives false.
     */
    boolean decode0x74(byte[] data) {
        return ConvertUtils.byte2Int(data[2]) == 1;
    }


    /**
     * Reassembles a barcode sent over several packets, with byte 3 as the total and byte 4 as the
     * 1-based index. The result is (0, null) for a zero total or index, (index, null) for a packet
     * that is not the last, and (index, text) for the last packet. Example: with a total of 2,
     * packet 1 is buffered and returns (1, null); packet 2 fills the queue to 2, and the joined
     * ASCII text is returned as (2, text).
     */
    Pair<Integer, String> decode0x24(byte[] data) {

        int totalPack = ConvertUtils.byte2Int(data[3]);
        int currentPack = ConvertUtils.byte2Int(data[4]);

        // Packet 1 clears the buffer before the zero check, so a new barcode never picks up bytes
        // from an earlier, unfinished one.
        if (currentPack == 1) {
            barCodeList.clear();
        }

        if (totalPack == 0 || currentPack == 0) {
            //有异常问题，返回空条码
            return new Pair<>(0, null);
        }

        //保存数据
        byte[] barCodeDatas = new byte[data.length - 6];
        // The payload starts at index 5, and the last byte of each frame is excluded. For a
        // 20-byte frame that is 14 bytes, indices 5 through 18.
        System.arraycopy(data, 5, barCodeDatas, 0, barCodeDatas.length);
        barCodeList.offer(barCodeDatas);

        if (totalPack != currentPack) {
            //当前包，不是最后一包，先不做转码
            return new Pair<>(currentPack, null);
        }


        //是最后一包，拿数据合并之前的数据，分析合并，转换为String
        StringBuilder stringBuilder = new StringBuilder("");

        // If packets were lost or repeated, the queue size differs from the total and the result
        // is an empty string, not null. Example: receiving packets 1 and 3 of 3 leaves 2 entries,
        // so "" is returned with index 3.
        if (!barCodeList.isEmpty() && barCodeList.size() == totalPack) {
            List<Byte> addDatas = new ArrayList<>();
            for (int i = 0; i < totalPack; i++) {
                byte[] packData = barCodeList.poll();
                for (byte packByte : packData) {
                    addDatas.add(packByte);
                }
            }

            // Unboxes the collected Byte list into a primitive array for the ASCII conversion.
            Byte[] byteData = addDatas.toArray(new Byte[addDatas.size()]);
            byte[] finalDatas = new byte[byteData.length];
            for (int i = 0; i < byteData.length; i++) {
                finalDatas[i] = byteData[i];
            }

            //全部数据已获取
            stringBuilder.append(ConvertUtils.asciiToStr(finalDatas));
        }

        // Cleared after the last packet in both outcomes, so the next barcode always starts empty.
        barCodeList.clear();
        return new Pair<>(currentPack, stringBuilder.toString());
    }


}
