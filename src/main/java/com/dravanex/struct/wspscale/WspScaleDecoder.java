/*
 * Decodes byte packets from a WSP Wi-Fi scale into serial-number text, feature-support info, Wi-Fi
 * scan results, connection results and body measurements. A real-time weight packet is decoded on
 * its own. A finished or stored measurement spans several packets: decodeWeightData or
 * decodeSimple0xA4 clears mComposeQueue and queues the head packet. decodeIndicatorData or
 * decodeSimple0xA5 then appends each later packet, and once the expected count is queued it merges
 * them through the compose helpers. Merged storage records collect in mStorageDataList, while
 * other merged results are returned; scan packets use their own queue, mSSIDComposeQueue, in
 * decode0x56.
 */
package com.dravanex.struct.wspscale;

import com.dravanex.struct.blecenter.abstraction.Decoder;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.wspscale.constant.WspMeasureModeType;
import com.dravanex.struct.wspscale.constant.WspScaleDataType;
import com.dravanex.struct.wspscale.model.WspScaleData;
import com.dravanex.struct.wspscale.model.WspScaleDevice;
import com.dravanex.struct.wspscale.model.WspScaleSupportInfo;
import com.dravanex.struct.wspscale.model.WspScaleWifiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * WSP-WiFi秤解析器
 */
public class WspScaleDecoder implements Decoder {

    /**
     * Holds the packets of one multi-packet measurement in arrival order. The head packet is
     * queued by decodeWeightData or decodeSimple0xA4, and the rest by decodeIndicatorData or
     * decodeSimple0xA5. The merge step polls them by position, so the first packet must be the
     * weight packet.
     */
    private final ConcurrentLinkedQueue<byte[]> mComposeQueue = new ConcurrentLinkedQueue<>();
    /**
     * Collects merged measurements whose head packet had the storage bit set, rather than
     * returning them. It keeps growing across measurements until clearStorageDataList is called.
     */
    private final List<WspScaleData> mStorageDataList = Collections.synchronizedList(new ArrayList<WspScaleData>());
    //SSID数据组合队列
    private final ConcurrentLinkedQueue<byte[]> mSSIDComposeQueue = new ConcurrentLinkedQueue<>();

    /**
     * Being protected, instances can be made only from this package or from subclasses.
     */
    protected WspScaleDecoder() {
    }

    /**
     * 获取存储数据列表
     *
     * @return 存储数据列表
     */
    public List<WspScaleData> getStorageDataList() {
        // Copies the list into a new ArrayList, so the caller gets a snapshot. Later decodes or a
        // clear do not change a list the caller already holds.
        return new ArrayList<>(mStorageDataList);
    }

    /**
     * 清除获取存储数据列表中上一次的数据
     */
    public void clearStorageDataList() {
        // Empties the collected storage records; the composing queues are left untouched.
        mStorageDataList.clear();
    }


    //----------- 数据解析 -------------

    /**
     * 解析SN
     *
     * @param data SN数据
     * @return SN
     */
    String decodeSn(byte[] data) {
        // The bytes are turned into text by ConvertUtils.ascii2Str, and the text is logged before
        // it is returned.
        String sn = ConvertUtils.ascii2Str(data);
        QNLogger.logInteriorD("WspScale", "读取到SN: " + sn);
        return sn;
    }

    /**
     * 解析辅助功能支持信息: 0x2010
     *
     * @param data         支持信息数据
     * @param wspScaleDevice 秤信息
     */
    void decode0x2010(byte[] data, WspScaleDevice wspScaleDevice) {
        // A fresh support object is built on every call and replaces the device's previous one at
        // the end. Features the packet is too short to carry stay at the object's defaults.
        WspScaleSupportInfo wspScaleSupportInfo = new WspScaleSupportInfo();
        // Each block below reads only when the packet is long enough. For example, a 7-byte packet
        // sets unit, reset, display switch, weight-display and heart-rate flags, but not the extra
        // flag byte.
        if (data.length >= 3) {
            int supportUnit = ConvertUtils.byte2Int(data[2]);
            wspScaleSupportInfo.setSupportUnit(supportUnit);
        }
        if (data.length >= 5) {
            // Only bit 0 of bytes 3 and 4 is tested, so other bits in those bytes do not affect
            // these flags.
            boolean supportReset = (data[3] & 0x1) == 0x1;
            boolean supportDisSwitch = (data[4] & 0x1) == 0x1;
            wspScaleSupportInfo.setSupportReset(supportReset);
            wspScaleSupportInfo.setSupportDisSwitch(supportDisSwitch);
        }
        if (data.length >= 7) {
            // Bytes 5 and 6 are widened as signed bytes, but only bit 0 is tested, so the sign
            // does not matter.
            int weightCtrl = data[5];
            int hrCtrl = data[6];
            boolean supportWeightShowControl = (weightCtrl & 0x1) == 0x1;
            boolean supportHRCtrl = (hrCtrl & 0x1) == 0x1;
            wspScaleSupportInfo.setSupportWeightShowControl(supportWeightShowControl);
            wspScaleSupportInfo.setSupportHRCtrl(supportHRCtrl);
        }
        // 第7字节为其余功能支持标志
        if (data.length >= 9) {
            // Byte 7 is read only when the packet has at least 9 bytes, one more than index 7
            // alone needs. It is passed whole to setValue, and the derived getters logged below
            // read from it.
            int value = ConvertUtils.byte2Int(data[7]);
            wspScaleSupportInfo.setValue(value);
        }
        // The support flags are logged through the info object's getters, so the log shows what
        // the object reports rather than the raw bytes.
        QNLogger.logInteriorD("WspScale", "是否支持kg: " + wspScaleSupportInfo.isSupportKg());
        QNLogger.logInteriorD("WspScale", "是否支持lb: " + wspScaleSupportInfo.isSupportLb());
        QNLogger.logInteriorD("WspScale", "是否支持st+lb: " + wspScaleSupportInfo.isSupportStLb());
        QNLogger.logInteriorD("WspScale", "是否支持斤: " + wspScaleSupportInfo.isSupportJin());
        QNLogger.logInteriorD("WspScale", "是否支持st: " + wspScaleSupportInfo.isSupportSt());
        QNLogger.logInteriorD("WspScale", "是否支持秤端出厂恢复设置功能: " + wspScaleSupportInfo.isSupportReset());
        QNLogger.logInteriorD("WspScale", "是否支持用户阻抗测量和指标显示控制: " + wspScaleSupportInfo.isSupportDisSwitch());
        QNLogger.logInteriorD("WspScale", "是否支持体重显示控制: " + wspScaleSupportInfo.isSupportWeightShowControl());
        QNLogger.logInteriorD("WspScale", "是否支持心率测量控制: " + wspScaleSupportInfo.isSupportHRCtrl());
        QNLogger.logInteriorD("WspScale", "是否支持抱婴模式: " + wspScaleSupportInfo.isSupportHoldBabyMode());
        QNLogger.logInteriorD("WspScale", "是否支持支持设置体重体脂目标: " + wspScaleSupportInfo.isSupportSetGoal());
        QNLogger.logInteriorD("WspScale", "是否支持日本路由器: " + wspScaleSupportInfo.isSupportChangeRouterMode());
        QNLogger.logInteriorD("WspScale", "是否支持控制测脂: " + wspScaleSupportInfo.isSupportMeasureFatControl());
        // Attaching the object to the device is the only result; the method returns nothing.
        wspScaleDevice.setWspScaleSupportInfo(wspScaleSupportInfo);
    }

    /**
     * 解析秤支持信息返回结果: 0xAF
     *
     * @param data         支持信息数据
     * @param wspScaleDevice 秤信息
     */
    void decode0xAF(byte[] data, WspScaleDevice wspScaleDevice) {
        // Unlike decode0x2010, this packet carries only a unit byte at index 2 and a flag byte at
        // index 3, which go to setSupportInfo1. The other support flags are not set here.
        WspScaleSupportInfo wspScaleSupportInfo = new WspScaleSupportInfo();
        // The unit byte at index 2 is read only when there are at least 4 bytes, and the flag byte
        // at index 3 only when there are at least 5.
        if (data.length >= 4) {
            int supportUnit = ConvertUtils.byte2Int(data[2]);
            wspScaleSupportInfo.setSupportUnit(supportUnit);
        }
        if (data.length >= 5) {
            int value = ConvertUtils.byte2Int(data[3]);
            wspScaleSupportInfo.setSupportInfo1(value);
        }
        // The same getters are logged as in decode0x2010, except measure-fat control. Their values
        // come from the unit and setSupportInfo1 data set above.
        QNLogger.logInteriorD("WspScale", "是否支持kg: " + wspScaleSupportInfo.isSupportKg());
        QNLogger.logInteriorD("WspScale", "是否支持lb: " + wspScaleSupportInfo.isSupportLb());
        QNLogger.logInteriorD("WspScale", "是否支持st+lb: " + wspScaleSupportInfo.isSupportStLb());
        QNLogger.logInteriorD("WspScale", "是否支持斤: " + wspScaleSupportInfo.isSupportJin());
        QNLogger.logInteriorD("WspScale", "是否支持st: " + wspScaleSupportInfo.isSupportSt());
        QNLogger.logInteriorD("WspScale", "是否支持秤端出厂恢复设置功能: " + wspScaleSupportInfo.isSupportReset());
        QNLogger.logInteriorD("WspScale", "是否支持用户阻抗测量和指标显示控制: " + wspScaleSupportInfo.isSupportDisSwitch());
        QNLogger.logInteriorD("WspScale", "是否支持体重显示控制: " + wspScaleSupportInfo.isSupportWeightShowControl());
        QNLogger.logInteriorD("WspScale", "是否支持心率测量控制: " + wspScaleSupportInfo.isSupportHRCtrl());
        QNLogger.logInteriorD("WspScale", "是否支持抱婴模式: " + wspScaleSupportInfo.isSupportHoldBabyMode());
        QNLogger.logInteriorD("WspScale", "是否支持支持设置体重体脂目标: " + wspScaleSupportInfo.isSupportSetGoal());
        QNLogger.logInteriorD("WspScale", "是否支持日本路由器: " + wspScaleSupportInfo.isSupportChangeRouterMode());
        // Replaces any support info stored earlier, including one set by decode0x2010.
        wspScaleDevice.setWspScaleSupportInfo(wspScaleSupportInfo);
    }

    /**
     * 扫描到的周围的Wifi: 0x56
     *
     * @param data Wifi信息数据
     * @return 收齐全部分包后的Wifi信息, 否则为null
     */
    WspScaleWifiInfo decode0x56(byte[] data) {
        // Byte 2 packs two counters, going by the logs below: the high nibble is the total packet
        // count, and the low nibble is this packet's number. For example, 0x21 means packet 1 of
        // 2.
        int packHigh = ConvertUtils.byteHighFourBit2Int(data[2]);
        int packLow = ConvertUtils.byteLowFourBit2Int(data[2]);
        QNLogger.logInteriorD("WspScale", "SSID数据当前包数: " + packLow);
        QNLogger.logInteriorD("WspScale", "SSID数据总包数: " + packHigh);

        // 首包清空所有缓存
        if (packLow == 0x1) {
            mSSIDComposeQueue.clear();
        }
        // 将分包数据放入队列
        mSSIDComposeQueue.offer(data);

        // 未收齐全部分包时不解析
        if (packHigh != packLow) {
            // The SSID is assembled only when the current packet number equals the total. With
            // 0x21 followed by 0x22, the first call returns null and the second assembles both. A
            // one-packet SSID, 0x11, is cleared, queued and assembled in one call.
            return null;
        }

        // 解析数据
        WspScaleWifiInfo wifiInfo = new WspScaleWifiInfo();
        List<Byte> ssidList = new ArrayList<>();
        // Polls exactly packHigh entries in queue order. A missing entry, seen as null, is skipped
        // rather than failing.
        for (int n = 0; n < packHigh; n++) {
            byte[] tempData = mSSIDComposeQueue.poll();
            if (null != tempData) {
                // Each packet sets the RSSI from its byte 1, so the value from the last packet
                // polled is the one kept.
                wifiInfo.setRssi(tempData[1]);
                // Each packet contributes the bytes from index 3 up to, but not including, its
                // last byte. For example, a 10-byte packet gives 6 bytes, indices 3 to 8. A packet
                // shorter than 4 bytes makes the array size negative and throws.
                byte[] ssidData = new byte[tempData.length - 4];
                System.arraycopy(tempData, 3, ssidData, 0, ssidData.length);
                for (int i = 0; i < ssidData.length; i++) {
                    ssidList.add(ssidData[i]);
                }
            }
        }
        // Unboxes the collected bytes into a plain array, because the string conversion takes a
        // byte[].
        byte[] ssidNameArray = new byte[ssidList.size()];
        for (int i = 0; i < ssidList.size(); i++) {
            ssidNameArray[i] = ssidList.get(i);
        }
        // The joined bytes are turned into the SSID text by ConvertUtils.base64Bytes2String.
        wifiInfo.setSsid(ConvertUtils.base64Bytes2String(ssidNameArray));
        QNLogger.logInteriorD("WspScale", "扫描到周围WIFI: " + wifiInfo);
        return wifiInfo;
    }

    /**
     * 0x74: Wi-Fi连接回调
     *
     * @param data Wi-Fi连接数据
     */
    boolean decode0x74(byte[] data) {
        // Only byte 2 is checked, and only the value 1 yields true; any other value yields false.
        int result = ConvertUtils.byte2Int(data[2]);
        return result == 0x01;
    }

    /**
     * 体重数据解析
     *
     * @param data            体重数据
     * @param curWifiScaleDevice 当前上传数据设备
     */
    WspScaleData decodeWeightData(byte[] data, WspScaleDevice curWifiScaleDevice) {
        //创建体脂数据对象并赋值
        WspScaleData wspScaleData = new WspScaleData();
        //判断是否为存储数据首包
        int statusCode = data[0];
        // The flags are bits 4 to 7 of byte 0. For example, 0x10 marks a stored-data head and 0x40
        // a real-time packet taken while body fat is being measured.
        boolean isStoreData = ((statusCode >> 4) & 0x1) == 0x1;
        boolean isFinalData = ((statusCode >> 5) & 0x1) == 0x1;
        boolean isStartMeasureFat = ((statusCode >> 6) & 0x1) == 0x1;
        boolean isStartMeasureHeart = ((statusCode >> 7) & 0x1) == 0x1;
        QNLogger.logD("WspScale", "isStoreData :" + isStoreData);
        QNLogger.logD("WspScale", "isFinalData :" + isFinalData);
        QNLogger.logD("WspScale", "isStartMeasureFat :" + isStartMeasureFat);
        QNLogger.logD("WspScale", "isStartMeasureHeart :" + isStartMeasureHeart);
        // A stored or final-result packet is the head of a multi-packet measurement. It resets the
        // compose queue and becomes its first entry. The fat or heart packets that follow, which
        // decodeIndicatorData handles, are merged behind it. The return object is not marked
        // complete on this path, so the decode gives no direct result.
        if (isStoreData || isFinalData) {
            //存储数据组合队列清空，并存储上从设备数据
            mComposeQueue.clear();
            mComposeQueue.offer(data);
        } else {
            // The type is assigned in order, so heart overrides fat: a status byte with both bits
            // 6 and 7 set yields MEASURING_HEART.
            wspScaleData.setDataType(WspScaleDataType.REAL_TIME_WEIGHT);
            wspScaleData.setMeasureModeType(WspMeasureModeType.NORMAL_MODE);
            if (isStartMeasureFat) {
                wspScaleData.setDataType(WspScaleDataType.MEASURING_FAT);
            }
            if (isStartMeasureHeart) {
                wspScaleData.setDataType(WspScaleDataType.MEASURING_HEART);
            }
            //重量
            double weight = ConvertUtils.twoByte2Double(data[2], data[1], curWifiScaleDevice.getWeightRatio());
            wspScaleData.setWeight(weight);
            //用户索引
            int userIndex = ConvertUtils.byte2Int(data[10]);
            wspScaleData.setUserIndex(userIndex);
            // Mode, lb precision and left-foot weight exist only in packets of 18 bytes or more.
            // Shorter packets keep NORMAL_MODE and the object's default precision and left weight.
            if (data.length >= 18) {
                boolean isPregnantMeasure = ((data[15] & 0x01) == 0x01);
                // Bit 1 of byte 15 is the lb precision, stored as 0 or 1.
                int lbPrecision = (data[15] >> 1) & 0x01;
                if (isPregnantMeasure) {
                    wspScaleData.setMeasureModeType(WspMeasureModeType.PREGNANT_MODE);
                }
                wspScaleData.setLbPrecision(lbPrecision);
                // 左脚重量
                double leftWeight = ConvertUtils.twoByte2Double(data[17], data[16], 0.1);
                wspScaleData.setLeftWeight(leftWeight);
            }
            // Only the real-time path marks the object complete, so only it produces a non-null
            // return.
            wspScaleData.setFullComposeData(true);
        }
        // Returns null for head packets, which are still waiting for their later packets.
        return wspScaleData.isFullComposeData() ? wspScaleData : null;
    }

    /**
     * 实时数据解析(有阻抗标准)
     *
     * @param data            指标数据
     * @param curWifiScaleDevice 当前上传数据设备
     */
    WspScaleData decodeIndicatorData(byte[] data, WspScaleDevice curWifiScaleDevice) {
        //创建体脂数据对象并赋值
        WspScaleData wspScaleData = new WspScaleData();
        // Stays null until the queue holds a full batch. While it is null, the call only queues
        // the packet and returns nothing.
        WspScaleData tempScaleData = null;
        //数据组合队列数据
        mComposeQueue.offer(data);
        // The batch size is checked with ==. A queue that went past the expected count without a
        // fresh head packet would not trigger a merge.
        if (curWifiScaleDevice.isSupportEight()) {
            if (curWifiScaleDevice.isSupportOverwriteResistance()) {
                // 此类型数据包含: 重量数据/体脂数据/阻抗数据/8电极结果/初始阻抗,共5包数据
                if (mComposeQueue.size() == 5) {
                    //从缓存中依次拿出数据
                    byte[] weightData = mComposeQueue.poll();
                    byte[] indicatorData1 = mComposeQueue.poll();
                    byte[] indicatorData2 = mComposeQueue.poll();
                    byte[] eightOlmData = mComposeQueue.poll();
                    byte[] originEightOlmData = mComposeQueue.poll();
                    // This placeholder is not marked complete here. So if any polled slot were
                    // null, the merge is skipped and nothing is returned or stored.
                    tempScaleData = new WspScaleData();
                    if (null != weightData
                            && null != indicatorData1
                            && null != indicatorData2
                            && null != eightOlmData
                            && null != originEightOlmData) {
                        //组合重量体脂和阻抗数据
                        tempScaleData = composeWightAndIndicator(weightData, indicatorData1, indicatorData2, curWifiScaleDevice);
                        //组合8电极结果
                        composeEightRes(eightOlmData, tempScaleData);
                        //组合初始阻抗数据
                        composeOriginEightRes(originEightOlmData, tempScaleData);
                    }
                    //组合完数据后清空组合队列
                    mComposeQueue.clear();
                }
            } else {
                // 此类型数据包含: 重量数据/体脂数据/阻抗数据/8电极结果,共4包数据
                if (mComposeQueue.size() == 4) {
                    //从缓存中依次拿出数据
                    byte[] weightData = mComposeQueue.poll();
                    byte[] indicatorData1 = mComposeQueue.poll();
                    byte[] indicatorData2 = mComposeQueue.poll();
                    byte[] eightOlmData = mComposeQueue.poll();
                    tempScaleData = new WspScaleData();
                    if (null != weightData
                            && null != indicatorData1
                            && null != indicatorData2
                            && null != eightOlmData) {
                        //组合重量体脂和阻抗数据
                        tempScaleData = composeWightAndIndicator(weightData, indicatorData1, indicatorData2, curWifiScaleDevice);
                        //组合8电极结果
                        composeEightRes(eightOlmData, tempScaleData);
                    }
                    //组合完数据后清空组合队列
                    mComposeQueue.clear();
                }
            }
        } else {
            // 此类型数据包含: 重量数据/体脂数据/阻抗数据(体脂数据),共3包数据
            if (mComposeQueue.size() == 3) {
                //从缓存中依次拿出数据
                byte[] weightData = mComposeQueue.poll();
                byte[] indicatorData1 = mComposeQueue.poll();
                byte[] indicatorData2 = mComposeQueue.poll();
                tempScaleData = new WspScaleData();
                if (null != weightData
                        && null != indicatorData1
                        && null != indicatorData2) {
                    //组合重量体脂和阻抗数据
                    tempScaleData = composeWightAndIndicator(weightData, indicatorData1, indicatorData2, curWifiScaleDevice);
                }
                //组合完数据后清空组合队列
                mComposeQueue.clear();
            }
        }
        // A merged record is stored rather than returned when bit 4 of its head packet marked it
        // as storage. In that case this method returns null, and the record is read back through
        // getStorageDataList.
        if (null != tempScaleData && tempScaleData.isFullComposeData()) {
            //判断是否为存储数据还是上传数据
            if (tempScaleData.getDataType() == WspScaleDataType.STORAGE) {
                mStorageDataList.add(tempScaleData);
            } else {
                wspScaleData = tempScaleData;
            }
        }
        // The caller gets a record only when a real-time batch has just finished merging; every
        // other call returns null.
        return wspScaleData.isFullComposeData() ? wspScaleData : null;
    }

    /**
     * 组合重量体脂和阻抗数据
     *
     * @param weightData 重量数据包
     */
    private WspScaleData composeWightAndIndicator(byte[] weightData, byte[] indicatorData1, byte[] indicatorData2, WspScaleDevice curWifiScaleDevice) {
        //创建体脂数据对象并赋值
        WspScaleData wspScaleData = new WspScaleData();
        // The mode starts as NORMAL and changes only if the optional pregnant flag below is
        // present.
        wspScaleData.setMeasureModeType(WspMeasureModeType.NORMAL_MODE);
        //---------------- 组合数据: 重量数据包 -----------------
        //重量
        double weight = ConvertUtils.twoByte2Double(weightData[2], weightData[1], curWifiScaleDevice.getWeightRatio());
        wspScaleData.setWeight(weight);
        //数据类型
        int dataTypeFlag = weightData[0];
        // Bit 4 of the head packet's byte 0 decides STORAGE versus MEASURE_END.
        // decodeIndicatorData relies on this to choose between the list and the return value.
        boolean isStoreData = ((dataTypeFlag >> 4) & 0x1) == 0x1;
        wspScaleData.setDataType(isStoreData ? WspScaleDataType.STORAGE : WspScaleDataType.MEASURE_END);
        // BMI(0.1)
        double bmi = ConvertUtils.twoByte2Double(weightData[12], weightData[11], 0.1);
        wspScaleData.setBmi(bmi);
        //用户索引
        int userIndex = ConvertUtils.byte2Int(weightData[10]);
        wspScaleData.setUserIndex(userIndex);
        //测量时间(UTC)
        long measureTime = ConvertUtils.bytesYMDHMS2Utc(new byte[]{
                weightData[3],
                weightData[4],
                weightData[5],
                weightData[6],
                weightData[7],
                weightData[8],
                weightData[9],
        });
        measureTime = ConvertUtils.fixMeasureTime(measureTime);
        wspScaleData.setMeasureTime(measureTime);

        // The optional pregnant-mode, precision and left-foot fields are decoded the same way as
        // in decodeWeightData.
        if (weightData.length >= 18) {
            //是否为孕妇测量结尾包
            boolean isPregnantMeasure = ((weightData[15] & 0x01) == 0x01);
            int lbPrecision = (weightData[15] >> 1) & 0x01;
            if (isPregnantMeasure) {
                wspScaleData.setMeasureModeType(WspMeasureModeType.PREGNANT_MODE);
            }
            wspScaleData.setLbPrecision(lbPrecision);
            // 左脚重量
            double leftWeight = ConvertUtils.twoByte2Double(weightData[17], weightData[16], 0.1);
            wspScaleData.setLeftWeight(leftWeight);
        }
        //---------------- 组合数据: 体脂数据包 -----------------
        double bodyFat = ConvertUtils.twoByte2Double(indicatorData1[3], indicatorData1[2], 0.1);
        wspScaleData.setBodyFat(bodyFat);
        //基础代谢
        int bmr = ConvertUtils.twoByte2Int(indicatorData1[13], indicatorData1[12]);
        wspScaleData.setBmr(bmr);
        //肌肉率
        double muscle = ConvertUtils.twoByte2Double(indicatorData1[15], indicatorData1[14], 0.1);
        wspScaleData.setMuscle(muscle);
        //肌肉量
        double muscleMass = ConvertUtils.twoByte2Double(indicatorData1[17], indicatorData1[16], 0.05);
        wspScaleData.setMuscleMass(muscleMass);
        //去脂体重
        double lbm = ConvertUtils.twoByte2Double(indicatorData1[19], indicatorData1[18], 0.05);
        wspScaleData.setLbm(lbm);
        //---------------- 组合数据: 阻抗数据包 -----------------
        //身体水分
        double water = ConvertUtils.twoByte2Double(indicatorData2[1], indicatorData2[0], 0.1);
        wspScaleData.setWater(water);
        //50KHZ阻抗
        int resistance50 = ConvertUtils.twoByte2Int(indicatorData2[3], indicatorData2[2]);
        //500KHZ阻抗
        int resistance500 = ConvertUtils.twoByte2Int(indicatorData2[5], indicatorData2[4]);
        // Both resistances go through fixResistance before being stored, so the stored value is
        // the adjusted one, not the raw one.
        resistance50 = ConvertUtils.fixResistance(resistance50);
        resistance500 = ConvertUtils.fixResistance(resistance500);
        wspScaleData.setResistance50(resistance50);
        wspScaleData.setResistance500(resistance500);
        //骨量
        double bone = ConvertUtils.twoByte2Double(indicatorData2[7], indicatorData2[6], 0.05);
        wspScaleData.setBone(bone);
        //内脏脂肪
        int visFat = ConvertUtils.byte2Int(indicatorData2[8]);
        wspScaleData.setVisFat(visFat);
        //皮下脂肪百分比
        double subFat = ConvertUtils.twoByte2Double(indicatorData2[10], indicatorData2[9], 0.1);
        wspScaleData.setSubFat(subFat);
        //蛋白质
        double protein = ConvertUtils.twoByte2Double(indicatorData2[12], indicatorData2[11], 0.1);
        wspScaleData.setProtein(protein);
        //身体年龄
        int bodyAge = ConvertUtils.byte2Int(indicatorData2[13]);
        wspScaleData.setBodyAge(bodyAge);
        //心率
        int heartRate = ConvertUtils.byte2Int(indicatorData2[14]);
        wspScaleData.setHeartRate(heartRate);
        //身材分数
        double bodyScore = ConvertUtils.twoByte2Double(indicatorData2[16], indicatorData2[15], 0.1);
        wspScaleData.setBodyScore(bodyScore);
        //身体形体
        int bodyShape = ConvertUtils.byte2Int(indicatorData2[17]);
        wspScaleData.setBodyShape(bodyShape);
        //心脏指数
        double heartIndex = ConvertUtils.byte2Double(indicatorData2[18], 0.1);
        wspScaleData.setHeartIndex(heartIndex);
        //设置数据全部组合完成标志
        wspScaleData.setFullComposeData(true);
        return wspScaleData;
    }

    /**
     * 组合8电极结果
     *
     * @param eightResData 8电极结果数据
     */
    private void composeEightRes(byte[] eightResData, WspScaleData wspScaleData) {
        //左脚20KHZ
        double resistanceLF20 = ConvertUtils.twoByte2Double(eightResData[1], eightResData[0], 0.1);
        //左脚100KHZ
        double resistanceLF100 = ConvertUtils.twoByte2Double(eightResData[3], eightResData[2], 0.1);
        //右脚20KHZ
        double resistanceRF20 = ConvertUtils.twoByte2Double(eightResData[5], eightResData[4], 0.1);
        //右脚100KHZ
        double resistanceRF100 = ConvertUtils.twoByte2Double(eightResData[7], eightResData[6], 0.1);
        //左手20KHZ
        double resistanceLH20 = ConvertUtils.twoByte2Double(eightResData[9], eightResData[8], 0.1);
        //左手100KHZ
        double resistanceLH100 = ConvertUtils.twoByte2Double(eightResData[11], eightResData[10], 0.1);
        //右手20KHZ
        double resistanceRH20 = ConvertUtils.twoByte2Double(eightResData[13], eightResData[12], 0.1);
        //右手100KHZ
        double resistanceRH100 = ConvertUtils.twoByte2Double(eightResData[15], eightResData[14], 0.1);
        //躯干20KHZ
        double resistanceT20 = ConvertUtils.twoByte2Double(eightResData[17], eightResData[16], 0.1);
        //躯干100KHZ
        double resistanceT100 = ConvertUtils.twoByte2Double(eightResData[19], eightResData[18], 0.1);
        // All values are computed before any is set. A packet too short to read throws before the
        // record is partly updated.
        wspScaleData.setLeftFoot20(resistanceLF20);
        wspScaleData.setLeftFoot100(resistanceLF100);
        wspScaleData.setRightFoot20(resistanceRF20);
        wspScaleData.setRightFoot100(resistanceRF100);
        wspScaleData.setLeftHand20(resistanceLH20);
        wspScaleData.setLeftHand100(resistanceLH100);
        wspScaleData.setRightHand20(resistanceRH20);
        wspScaleData.setRightHand100(resistanceRH100);
        wspScaleData.setTrunk20(resistanceT20);
        wspScaleData.setTrunk100(resistanceT100);
    }

    /**
     * 组合初始8电极结果
     *
     * @param originEightResData 初始8电极结果数据
     */
    private void composeOriginEightRes(byte[] originEightResData, WspScaleData wspScaleData) {
        //左脚20KHZ
        double originResistanceLF20 = ConvertUtils.twoByte2Double(originEightResData[1], originEightResData[0], 0.1);
        //左脚100KHZ
        double originResistanceLF100 = ConvertUtils.twoByte2Double(originEightResData[3], originEightResData[2], 0.1);
        //右脚20KHZ
        double originResistanceRF20 = ConvertUtils.twoByte2Double(originEightResData[5], originEightResData[4], 0.1);
        //右脚100KHZ
        double originResistanceRF100 = ConvertUtils.twoByte2Double(originEightResData[7], originEightResData[6], 0.1);
        //左手20KHZ
        double originResistanceLH20 = ConvertUtils.twoByte2Double(originEightResData[9], originEightResData[8], 0.1);
        //左手100KHZ
        double originResistanceLH100 = ConvertUtils.twoByte2Double(originEightResData[11], originEightResData[10], 0.1);
        //右手20KHZ
        double originResistanceRH20 = ConvertUtils.twoByte2Double(originEightResData[13], originEightResData[12], 0.1);
        //右手100KHZ
        double originResistanceRH100 = ConvertUtils.twoByte2Double(originEightResData[15], originEightResData[14], 0.1);
        //躯干20KHZ
        double originResistanceT20 = ConvertUtils.twoByte2Double(originEightResData[17], originEightResData[16], 0.1);
        //躯干100KHZ
        double originResistanceT100 = ConvertUtils.twoByte2Double(originEightResData[19], originEightResData[18], 0.1);
        wspScaleData.setOriginLeftFoot20(originResistanceLF20);
        wspScaleData.setOriginLeftFoot100(originResistanceLF100);
        wspScaleData.setOriginRightFoot20(originResistanceRF20);
        wspScaleData.setOriginRightFoot100(originResistanceRF100);
        wspScaleData.setOriginLeftHand20(originResistanceLH20);
        wspScaleData.setOriginLeftHand100(originResistanceLH100);
        wspScaleData.setOriginRightHand20(originResistanceRH20);
        wspScaleData.setOriginRightHand100(originResistanceRH100);
        wspScaleData.setOriginTrunk20(originResistanceT20);
        wspScaleData.setOriginTrunk100(originResistanceT100);
        // Marks that the original readings are present; only the five-packet path of
        // decodeIndicatorData calls this method.
        wspScaleData.setHasOriginEightRes(true);
    }

    /**
     * 实时数据解析(无阻抗标准)
     *
     * @param dataBytes          接收到的数据原始字节
     * @param curRtWspScaleDevice 当前上传数据秤
     * @return WspScaleData
     */
    WspScaleData decodeSimple0xA4(byte[] dataBytes, WspScaleDevice curRtWspScaleDevice) {
        //创建体脂数据对象并赋值
        WspScaleData wspScaleData = new WspScaleData();
        //要求的结果反馈:
        int requireId = dataBytes[2];
        // This packet type keeps its flags in byte 2 with a different bit layout from
        // decodeWeightData: fat is bit 0, heart bit 1, storage bit 2, final bit 3, pregnant bit 4,
        // hold-baby bit 5 and lb precision bit 6. For example, 0x12 means heart measurement in
        // pregnant mode.
        boolean isStoreData = ((requireId >> 2) & 0x1) == 0x1;//是否为存储数据使能
        boolean isFinalData = ((requireId >> 3) & 0x1) == 0x1;//是否打开终止数据反馈.
        boolean isStartMeasureFat = (requireId & 0x1) == 0x1;//是否启动测脂.0:不启动测脂,1:启动测脂.
        boolean isStartMeasureHeart = ((requireId >> 1) & 0x1) == 0x1;//是否启动测心率.0:不启动测心率,1启动测心率.
        boolean isPregnantMeasure = ((requireId >> 4) & 0x1) == 0x1;//是否启动孕妇模式测量.
        boolean isHoldBabyMeasure = ((requireId >> 5) & 0x1) == 0x1;//是否启动抱婴模式测量
        int lbPrecision = (requireId >> 6) & 0x1;//lb单位精细度
        QNLogger.logD("WspScale", "isStoreData :" + isStoreData);
        QNLogger.logD("WspScale", "isFinalData :" + isFinalData);
        QNLogger.logD("WspScale", "isStartMeasureFat :" + isStartMeasureFat);
        QNLogger.logD("WspScale", "isStartMeasureHeart :" + isStartMeasureHeart);
        QNLogger.logD("WspScale", "isPregnantMeasure :" + isPregnantMeasure);
        QNLogger.logD("WspScale", "isHoldBabyMeasure :" + isHoldBabyMeasure);
        QNLogger.logD("WspScale", "lbPrecision :" + lbPrecision);
        // As in decodeWeightData, a storage or final packet restarts the compose queue as its head
        // and returns null. decodeSimple0xA5 then supplies the two packets that complete it.
        if (isStoreData || isFinalData) {
            //存储数据组合队列清空，并存储上从设备数据
            mComposeQueue.clear();
            mComposeQueue.offer(dataBytes);
        } else {
            wspScaleData.setDataType(WspScaleDataType.REAL_TIME_WEIGHT);
            wspScaleData.setMeasureModeType(WspMeasureModeType.NORMAL_MODE);
            // Later checks overwrite earlier ones, so heart beats fat and hold-baby beats pregnant
            // when both bits are set.
            if (isStartMeasureFat) {
                wspScaleData.setDataType(WspScaleDataType.MEASURING_FAT);
            }
            if (isStartMeasureHeart) {
                wspScaleData.setDataType(WspScaleDataType.MEASURING_HEART);
            }
            if (isPregnantMeasure) {
                wspScaleData.setMeasureModeType(WspMeasureModeType.PREGNANT_MODE);
            }
            if (isHoldBabyMeasure) {
                wspScaleData.setMeasureModeType(WspMeasureModeType.HOLD_BABY_MODE);
            }
            wspScaleData.setLbPrecision(lbPrecision);
            //用户索引
            int userIndex = ConvertUtils.byte2Int(dataBytes[3]);
            wspScaleData.setUserIndex(userIndex);
            //重量
            double weight = ConvertUtils.twoByte2Double(dataBytes[12], dataBytes[11], curRtWspScaleDevice.getWeightRatio());
            wspScaleData.setWeight(weight);
            // 左脚重量
            double leftWeight = ConvertUtils.twoByte2Double(dataBytes[14], dataBytes[13], 0.1);
            wspScaleData.setLeftWeight(leftWeight);

            // Only real-time packets are marked complete and returned.
            wspScaleData.setFullComposeData(true);
        }
        return wspScaleData.isFullComposeData() ? wspScaleData : null;
    }

    /**
     * 实时数据解析(无阻抗标准)
     *
     * @param dataBytes          接收到的数据原始字节
     * @param curRtWspScaleDevice 当前上传数据设备
     * @return WspScaleData
     */
    WspScaleData decodeSimple0xA5(byte[] dataBytes, WspScaleDevice curRtWspScaleDevice) {
        //创建体脂数据对象并赋值
        WspScaleData wspScaleData = new WspScaleData();
        // Null until the third packet of a batch arrives. Earlier calls only queue their packet
        // and return null.
        WspScaleData tempScaleData = null;
        //数据组合队列数据
        mComposeQueue.offer(dataBytes);
        // 此类型数据包含: 重量数据/阻抗及体脂数据/其余指标数据,共3包数据
        if (mComposeQueue.size() == 3) {
            //从缓存中依次拿出数据
            byte[] weightData = mComposeQueue.poll();
            byte[] weight2Data = mComposeQueue.poll();
            byte[] weight3Data = mComposeQueue.poll();
            // A placeholder that is never marked complete, so a batch with a null slot yields
            // neither a return value nor a storage entry.
            tempScaleData = new WspScaleData();
            if (null != weightData
                    && null != weight2Data
                    && null != weight3Data) {
                //组合重量数据(无阻抗标准)
                tempScaleData = composeSimpleWightAndIndicator(weightData, weight2Data, weight3Data, curRtWspScaleDevice);
            }
            //组合完数据后清空组合队列
            mComposeQueue.clear();
        }
        if (null != tempScaleData && tempScaleData.isFullComposeData()) {
            //判断是否为存储数据还是上传数据
            if (tempScaleData.getDataType() == WspScaleDataType.STORAGE) {
                mStorageDataList.add(tempScaleData);
            } else {
                wspScaleData = tempScaleData;
            }
        }
        return wspScaleData.isFullComposeData() ? wspScaleData : null;
    }

    /**
     * 组合重量数据(无阻抗标准)
     *
     * @param simpleWeightData 重量数据
     */
    private WspScaleData composeSimpleWightAndIndicator(byte[] simpleWeightData, byte[] simpleWeight2Data, byte[] simpleWeight3Data, WspScaleDevice wspScaleDevice) {
        //创建体脂数据对象并赋值
        WspScaleData wspScaleData = new WspScaleData();
        //---------------- 组合数据: 重量数据包 -----------------
        //数据类型
        int isStoreCode = simpleWeightData[2];
        // The head packet's byte 2 uses the same bit layout as in decodeSimple0xA4. Bit 2 picks
        // STORAGE versus MEASURE_END, which decodeSimple0xA5 uses to route the record.
        boolean isStoreData = ((isStoreCode >> 2) & 0x1) == 0x1;
        boolean isPregnantMeasure = ((isStoreCode >> 4) & 0x1) == 0x1;//是否为孕妇模式测量包.
        boolean isHoldBabyMeasure = ((isStoreCode >> 5) & 0x1) == 0x1;//是否为抱婴模式测量包.
        int lbPrecision = (isStoreCode >> 6) & 0x1;//lb单位精细度
        wspScaleData.setDataType(isStoreData ? WspScaleDataType.STORAGE : WspScaleDataType.MEASURE_END);
        wspScaleData.setMeasureModeType(WspMeasureModeType.NORMAL_MODE);
        // Hold-baby is checked last, so it wins if both mode bits are set.
        if (isPregnantMeasure) {
            wspScaleData.setMeasureModeType(WspMeasureModeType.PREGNANT_MODE);
        }
        if (isHoldBabyMeasure) {
            wspScaleData.setMeasureModeType(WspMeasureModeType.HOLD_BABY_MODE);
        }
        wspScaleData.setLbPrecision(lbPrecision);
        //用户索引
        int userIndex = ConvertUtils.byte2Int(simpleWeightData[3]);
        wspScaleData.setUserIndex(userIndex);
        //测量时间(UTC)
        long measureTime = ConvertUtils.bytesYMDHMS2Utc(new byte[]{
                simpleWeightData[4],
                simpleWeightData[5],
                simpleWeightData[6],
                simpleWeightData[7],
                simpleWeightData[8],
                simpleWeightData[9],
                simpleWeightData[10],
        });
        measureTime = ConvertUtils.fixMeasureTime(measureTime);
        wspScaleData.setMeasureTime(measureTime);
        //重量
        double weight = ConvertUtils.twoByte2Double(simpleWeightData[12], simpleWeightData[11], wspScaleDevice.getWeightRatio());
        wspScaleData.setWeight(weight);
        // 左脚重量
        double leftWeight = ConvertUtils.twoByte2Double(simpleWeightData[14], simpleWeightData[13], 0.1);
        wspScaleData.setLeftWeight(leftWeight);
        //---------------- 组合数据: 阻抗数据包 -----------------
        //50KHZ阻抗
        int resistance50 = ConvertUtils.twoByte2Int(simpleWeight2Data[4], simpleWeight2Data[3]);
        //500KHZ阻抗
        int resistance500 = ConvertUtils.twoByte2Int(simpleWeight2Data[6], simpleWeight2Data[5]);
        resistance50 = ConvertUtils.fixResistance(resistance50);
        resistance500 = ConvertUtils.fixResistance(resistance500);
        wspScaleData.setResistance50(resistance50);
        wspScaleData.setResistance500(resistance500);
        // BMI(0.1)
        double bmi = ConvertUtils.twoByte2Double(simpleWeight2Data[8], simpleWeight2Data[7], 0.1);
        wspScaleData.setBmi(bmi);
        //体脂率
        double bodyFat = ConvertUtils.twoByte2Double(simpleWeight2Data[10], simpleWeight2Data[9], 0.1);
        wspScaleData.setBodyFat(bodyFat);
        //水分
        double water = ConvertUtils.twoByte2Double(simpleWeight2Data[12], simpleWeight2Data[11], 0.1);
        wspScaleData.setWater(water);
        //肌肉率
        double muscle = ConvertUtils.twoByte2Double(simpleWeight2Data[14], simpleWeight2Data[13], 0.1);
        wspScaleData.setMuscle(muscle);
        //基础代谢
        int bmr = ConvertUtils.twoByte2Int(simpleWeight2Data[16], simpleWeight2Data[15]);
        wspScaleData.setBmr(bmr);
        //骨量
        double bone = ConvertUtils.twoByte2Double(simpleWeight2Data[18], simpleWeight2Data[17], 0.05);
        wspScaleData.setBone(bone);
        //---------------- 组合数据: 体脂第三包数据数据包 -----------------
        //心率
        int heartRate = ConvertUtils.byte2Int(simpleWeight3Data[3]);
        wspScaleData.setHeartRate(heartRate);
        //心脏指数
        double heartIndex = ConvertUtils.byte2Double(simpleWeight3Data[4], 0.1);
        wspScaleData.setHeartIndex(heartIndex);
        //内脏脂肪
        int visFat = ConvertUtils.byte2Int(simpleWeight3Data[5]);
        wspScaleData.setVisFat(visFat);
        //身体年龄
        int bodyAge = ConvertUtils.byte2Int(simpleWeight3Data[6]);
        wspScaleData.setBodyAge(bodyAge);
        //身材形式
        int bodyShape = ConvertUtils.byte2Int(simpleWeight3Data[7]);
        wspScaleData.setBodyShape(bodyShape);
        //皮下脂肪百分比
        double subFat = ConvertUtils.twoByte2Double(simpleWeight3Data[9], simpleWeight3Data[8], 0.1);
        wspScaleData.setSubFat(subFat);
        //蛋白质
        double protein = ConvertUtils.twoByte2Double(simpleWeight3Data[11], simpleWeight3Data[10], 0.1);
        wspScaleData.setProtein(protein);
        //身体得分
        double bodyScore = ConvertUtils.twoByte2Double(simpleWeight3Data[13], simpleWeight3Data[12], 0.1);
        wspScaleData.setBodyScore(bodyScore);
        //肌肉量
        double muscleMass = ConvertUtils.twoByte2Double(simpleWeight3Data[15], simpleWeight3Data[14], 0.05);
        wspScaleData.setMuscleMass(muscleMass);
        //去脂体重
        double lbm = ConvertUtils.twoByte2Double(simpleWeight3Data[17], simpleWeight3Data[16], 0.05);
        wspScaleData.setLbm(lbm);
        //设置数据全部组合完成标志
        wspScaleData.setFullComposeData(true);
        return wspScaleData;
    }
}
