package com.dravanex.struct.blecenter.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.dravanex.struct.blecenter.exception.ParamTypeNotMatchException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.UUID;

import static com.dravanex.struct.blecenter.constant.BleCommonConstant.BASE_TIME_2000_YEAR_SECONDS;
import static com.dravanex.struct.blecenter.constant.BleCommonConstant.ONE_YEAR_SECONDS;

/**
 * 数据及时间戳相关转换工具
 *
 */
public final class ConvertUtils {

    /**
     * 获取当前秒数
     *
     * @return 当前秒数
     */
    public static long getCurrentSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 约束数据不超过当前时间一年，若超过则使用当前时间
     *
     * @param measureTime 测量时间
     * @return 修正后的测量时间
     */
    public static long fixMeasureTime(long measureTime) {
        long currentTime = getCurrentSeconds();
        return measureTime <= currentTime && currentTime - measureTime <= ONE_YEAR_SECONDS ?
                measureTime : currentTime;
    }

    /**
     * 阻抗不小于60000时视为无效，返回0
     *
     * @param resistance 阻抗
     * @return 修正后的阻抗
     */
    public static int fixResistance(int resistance) {
        return resistance >= 60000 ? 0 : resistance;
    }

    /**
     * UUID 转换
     *
     * @param uuid UUID
     * @return String UUID
     */
    public static String uuidClip(UUID uuid) {
        try {
            return uuid.toString().substring(4, 8).toUpperCase(Locale.US);
        } catch (Exception e) {
            return uuid.toString();
        }
    }

    /**
     * 把Byte转换成Int
     *
     * @param data byte数据
     * @return int
     */
    public static int byte2Int(byte data) {
        return data & 0xFF;
    }

    public static double byte2Double(byte data, double ratio) {
        int count = data & 0xFF;
        String formatString = "%.2f";
        if (Double.compare(ratio, 0.01) == 0) {
            formatString = "%.2f";
        } else if (Double.compare(ratio, 0.1) == 0) {
            formatString = "%.1f";
        }
        return Double.parseDouble(String.format(Locale.US, formatString, count * ratio));
    }

    /**
     * 获取Byte高四位的值
     *
     * @param data Byte
     * @return 高四位的值
     */
    public static int byteHighFourBit2Int(byte data) {
        return (data >> 4) & 0xF;
    }

    /**
     * 获取Byte低四位的值
     *
     * @param data Byte
     * @return 低四位的值
     */
    public static int byteLowFourBit2Int(byte data) {
        return data & 0xF;
    }

    /**
     * 把两位byte转换成Int，高位+低位
     *
     * @param data1 高位
     * @param data2 低位
     * @return Int
     */
    public static int twoByte2Int(byte data1, byte data2) {
        int count1 = data1 & 0xFF;
        int count2 = data2 & 0xFF;
        return (count1 << 8) + count2;
    }

    public static double twoByte2Double(byte data1, byte data2, double ratio) {
        int count1 = data1 & 0xFF;
        int count2 = data2 & 0xFF;
        int count = (count1 << 8) + count2;
        String formatString = "%.2f";
        if (Double.compare(ratio, 0.01) == 0) {
            formatString = "%.2f";
        } else if (Double.compare(ratio, 0.1) == 0) {
            formatString = "%.1f";
        } else if (Double.compare(ratio, 1) == 0) {
            formatString = "%.0f";
        }

        return Double.parseDouble(String.format(Locale.US, formatString, count * ratio));
    }

    /**
     * 把int转换成两位byte，低位+高位
     *
     * @param value       原始数据
     * @param isLowAtFirst 低位在前
     * @return Byte[]
     */
    public static byte[] int2TwoByte(int value, boolean isLowAtFirst) {
        byte[] bytes = new byte[2];
        if (isLowAtFirst) {
            bytes[0] = (byte) (value & 0xFF);
            bytes[1] = (byte) ((value >> 8)& 0xFF);
        } else {
            bytes[0] = (byte) ((value >> 8)& 0xFF);
            bytes[1] = (byte) (value & 0xFF);
        }
        return bytes;
    }

    /**
     * 把Double数据转换成小数点向下保留多少位的数据
     *
     * @param doubleValue 原数据
     * @param newScale    保留的小数点位
     * @return 保留小数点后的字符串
     */
    public static String splitDecimalDown(double doubleValue, int newScale) {
        return doubleValue == Double.NEGATIVE_INFINITY || doubleValue == Double.POSITIVE_INFINITY ?
                "0" : BigDecimal.valueOf(doubleValue).setScale(newScale, RoundingMode.DOWN).toString();
    }

    /**
     * 把Double数据转换成小数点四舍五入保留多少位的数据
     *
     * @param doubleValue 原数据
     * @param newScale    保留的小数点位
     * @return 保留小数点后的字符串
     */
    public static String splitDecimalHalfUp(double doubleValue, int newScale) {
        return doubleValue == Double.NEGATIVE_INFINITY || doubleValue == Double.POSITIVE_INFINITY ?
                "0" : BigDecimal.valueOf(doubleValue).setScale(newScale, RoundingMode.HALF_UP).toString();
    }

    /**
     * 将整型数转换为支持多字节的byte数组
     *
     * @param intValue 原始整型数
     * @param byteCount 数组长度
     * @param isLowAtFirst 低位是否在前
     * @return Byte[]
     */
    public static byte[] int2Bytes(int intValue, int byteCount, boolean isLowAtFirst) {
        byte[] b = new byte[byteCount];
        if (isLowAtFirst) {
            for (int i = 0; i < byteCount; i++) {
                int offset = 8 * i;
                b[i] = (byte) ((intValue >> offset) & 0xFF);
            }
        } else {
            for (int i = 0; i < byteCount; i++) {
                int offset = 8 * i;
                b[byteCount - i - 1] = (byte) ((intValue >> offset) & 0xFF);
            }
        }
        return b;
    }

    /**
     * 把Byte转换成16进制字符串
     *
     * @param data byte数据
     * @return String
     */
    public static String byte2HexString(byte data) {
        return String.format("%02X", data);
    }

    /**
     * byte数组转换成16进制字符串
     *
     * @param data byte数组
     * @return String
     */
    public static String bytes2HexString(byte... data) {
        if (data == null || data.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            sb.append(String.format("%02X", data[i]));
            if (i < data.length - 1) sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * 对Base64进行解码
     *
     * @param data Base64编码的数据
     * @return 解码后的String
     */
    public static String base64Bytes2String(byte[] data) {
        byte[] dataB = Base64.decode(data, Base64.NO_WRAP);
        return new String(dataB);
    }

    /**
     * byte数组转成mac地址
     *
     * @param data byte[]
     * @return macAddress
     */
    public static String byte2Mac(byte[] data) {
        if (data == null || data.length != 6) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            sb.append(String.format("%02X", data[i]));
            if (i < data.length - 1) sb.append(":");
        }
        return sb.toString();
    }

    /*====================================================== 相关校验和计算 ======================================================*/

    /**
     * 传入数据，自动完成校验和计算，返回带校验和的数组
     *
     * @param data 可变参数
     * @return byte[]
     */
    public static byte[] cmdWithCheckSum(Object... data) {
        byte[] sourceArray = objectArrayConvertToByteArray(data);
        byte[] cmd = new byte[sourceArray.length + 1];
        System.arraycopy(sourceArray, 0, cmd, 0, sourceArray.length);
        for (int i = 0; i < cmd.length - 1; i++) {
            cmd[cmd.length - 1] += cmd[i];
        }
        return cmd;
    }

    /**
     * 传入Object数组，支持Byte,Integer,byte[],Byte[],int[],Integer[],以及元素为Byte或Integer的List
     *
     * @param data 可变Object数组
     * @return byte[]
     */
    public static byte[] objectArrayConvertToByteArray(Object... data) {
        List<Byte> list = new ArrayList<>();
        for (Object item : data) {
            if (item instanceof Byte) {
                list.add((byte) item);
            } else if (item instanceof Integer) {
                list.add((byte) (int) item);
            } else if (item instanceof byte[]) {
                for (byte atom : (byte[]) item) {
                    list.add(atom);
                }
            } else if (item instanceof Byte[]) {
                list.addAll(Arrays.asList((Byte[]) item));
            } else if (item instanceof int[]) {
                for (int atom : (int[]) item) {
                    list.add((byte) atom);
                }
            } else if (item instanceof Integer[]) {
                Integer[] integers = ((Integer[]) item);
                for (int atom : integers) {
                    list.add((byte) atom);
                }
            } else if (item instanceof List) {
                for (int i = 0; i < ((List) item).size(); i++) {
                    Object atom = ((List) item).get(i);
                    if (atom instanceof Byte) {
                        list.add((byte) atom);
                    } else if (atom instanceof Integer) {
                        list.add((byte) (int) atom);
                    } else {
                        throw new ParamTypeNotMatchException();
                    }
                }
            } else {
                throw new ParamTypeNotMatchException();
            }
        }
        return list2Bytes(list);
    }

    /**
     * List 转 byte数组
     *
     * @param byteList List<Byte>
     * @return byte[]
     */
    public static byte[] list2Bytes(List<Byte> byteList) {
        if (byteList == null || byteList.isEmpty()) {
            return null;
        }
        int size = byteList.size();
        byte[] res = new byte[size];
        for (int i = 0; i < size; i++) {
            res[i] = byteList.get(i);
        }
        return res;
    }

    /**
     * 传入数据，在首字节后插入总长度CNT，并在末尾追加校验和
     *
     * @param datas 可变参数
     * @return byte[]
     */
    public static byte[] cmdWithCntCheckSum(Object... datas) {
        byte[] sourceArray = objectArrayConvertToByteArray(datas);
        int cnt = sourceArray.length + 2;
        byte[] cmd = new byte[cnt];
        cmd[0] = sourceArray[0];
        cmd[1] = (byte) cnt;
        System.arraycopy(sourceArray, 1, cmd, 2, sourceArray.length - 1);
        for (int i = 0; i < cmd.length - 1; i++) {
            cmd[cmd.length - 1] += cmd[i];
        }
        return cmd;
    }


    /**
     * 按小端模式返回差值时间戳，时间戳换算规则为 UTC - 2000年时间戳，即 UTC 时间戳单位是秒
     *
     * @param utcSecond UTC 时间戳（单位：秒）
     * @return byte[]
     */
    public static byte[] diffSecondUtc2Bytes(long utcSecond) {
        long differTime = utcSecond - BASE_TIME_2000_YEAR_SECONDS;
        byte[] timeData = new byte[4];
        for (int i = 0; i < timeData.length; i++) {
            timeData[i] = (byte) ((differTime >> i * 8) & 0xFF);
        }
        return timeData;
    }

    /**
     * 小端模式byte计算得到差值时间戳，时间戳换算规则为 UTC - 2000年时间戳，即 UTC 时间戳单位是秒
     *
     * @param byte0 byte int
     * @param byte1 byte int
     * @param byte2 byte int
     * @param byte3 byte int
     * @return UTC 时间戳
     */
    public static long diffSecondBytes2Utc(byte byte0, byte byte1, byte byte2, byte byte3) {
        long differTime = byte0 & 0xFFL;
        differTime += (byte1 & 0xFFL) << 8;
        differTime += (byte2 & 0xFFL) << 16;
        differTime += (byte3 & 0xFFL) << 24;
        return differTime + BASE_TIME_2000_YEAR_SECONDS;
    }

    /**
     * 按UTC TIME生成Byte=UTC年-byte 转化为年+月+日+小时+分钟+秒+星期(拼接) byte[]
     *
     * @param utcSecond 输入 UTC 时间戳 （单位：秒）
     * @param needDweek 是否需要星期
     * @return byte[] 年月日时分秒星期（拼接）
     */
    public static byte[] utcYMDHMS2Bytes(long utcSecond, boolean needDweek) {
        Date date = new Date(utcSecond * 1000);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.setTimeZone(new SimpleTimeZone(0, "UTC"));

        List<Byte> bytes = new ArrayList<>();
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (day == 0) {
            day = 7;
        }
        // 十进制,按小端模式
        bytes.add((byte) ((year) & 0xff));
        bytes.add((byte) ((year >> 8) & 0xff));
        //月 需要+1
        bytes.add((byte) (calendar.get(Calendar.MONTH) + 1));
        bytes.add((byte) (calendar.get(Calendar.DAY_OF_MONTH)));
        bytes.add((byte) (calendar.get(Calendar.HOUR_OF_DAY)));
        bytes.add((byte) (calendar.get(Calendar.MINUTE)));
        bytes.add((byte) (calendar.get(Calendar.SECOND)));
        if (needDweek) {
            bytes.add((byte) (day));
        }
        return list2Bytes(bytes);
    }

    /**
     * 根据字节数组计算 UTC 时间戳（单位：秒）
     * Byte 按年+月+日+小时+分钟+秒 byte[] 转化为 -> UTC年-byte
     *
     * @param data 字节数组
     * @return UTC 时间戳（单位：秒）
     */
    public static long bytesYMDHMS2Utc(byte... data) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, twoByte2Int(data[1], data[0]));
        calendar.set(Calendar.MONTH, data[2] - 1);
        calendar.set(Calendar.DAY_OF_MONTH, data[3]);
        calendar.set(Calendar.HOUR_OF_DAY, data[4]);
        calendar.set(Calendar.MINUTE, data[5]);
        calendar.set(Calendar.SECOND, data[6]);
        int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
        int dstOffset = calendar.get(Calendar.DST_OFFSET);
        calendar.add(Calendar.MILLISECOND, zoneOffset + dstOffset);
        return calendar.getTime().getTime() / 1000;
    }

    /**
     * 按字节方向生成时间戳
     *
     * @param utcSecond 时间戳
     * @param isLowAtFirst 低位是否在前
     * @return byte[]
     */
    public static byte[] secondUtc2Bytes(long utcSecond, boolean isLowAtFirst) {
        byte[] timeData = new byte[4];
        if (isLowAtFirst) {
            for (int i = 0; i < timeData.length; i++) {
                timeData[i] = (byte) ((utcSecond >> i * 8) & 0xFF);
            }
        } else {
            for (int i = 0; i < timeData.length; i++) {
                timeData[i] = (byte) ((utcSecond >> (timeData.length - 1 - i) * 8) & 0xFF);
            }
        }
        return timeData;
    }

    /**
     * 计算utc时间戳 2000年开始
     *
     * @param data byte数据
     * @return 时间戳
     */
    public static long bytes2000YMDHMS2Utc(byte... data) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 2000 + data[0]);
        calendar.set(Calendar.MONTH, data[1] - 1);
        calendar.set(Calendar.DAY_OF_MONTH, data[2]);
        calendar.set(Calendar.HOUR_OF_DAY, data[3]);
        calendar.set(Calendar.MINUTE, data[4]);
        calendar.set(Calendar.SECOND, data[5]);

        int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
        int dstOffset = calendar.get(Calendar.DST_OFFSET);
        calendar.add(Calendar.MILLISECOND, zoneOffset + dstOffset);
        return calendar.getTime().getTime() / 1000;
    }

    /**
     * 按UTC TIME生成Byte=UTC年-byte 转化为2000+年+月+日+小时+分钟+秒(拼接) byte[]
     *
     * @param utcSecond 输入 UTC 时间戳 （单位：秒）
     * @return byte[] 年月日时分秒（拼接）
     */
    public static byte[] utc2000YMDHMS2Bytes(long utcSecond) {
        Date date = new Date(utcSecond * 1000);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.setTimeZone(new SimpleTimeZone(0, "UTC"));

        List<Byte> bytes = new ArrayList<>();
        int year = calendar.get(Calendar.YEAR);
        // 年份以2000年为基准
        bytes.add((byte) ((year - 2000)));
        //月 需要+1
        bytes.add((byte) (calendar.get(Calendar.MONTH) + 1));
        bytes.add((byte) (calendar.get(Calendar.DAY_OF_MONTH)));
        bytes.add((byte) (calendar.get(Calendar.HOUR_OF_DAY)));
        bytes.add((byte) (calendar.get(Calendar.MINUTE)));
        bytes.add((byte) (calendar.get(Calendar.SECOND)));

        return list2Bytes(bytes);
    }

    /**
     * 按字节方向生成时间戳
     *
     * @param byte0 byte0
     * @param byte1 byte1
     * @param byte2 byte2
     * @param byte3 byte3
     * @return timestamp
     */
    public static long secondBytes2Utc(byte byte0, byte byte1, byte byte2, byte byte3) {
        long differTime = byte0 & 0xFFL;
        differTime += (byte1 & 0xFFL) << 8;
        differTime += (byte2 & 0xFFL) << 16;
        differTime += (byte3 & 0xFFL) << 24;
        return differTime;
    }

    /**
     * 把ASCII转成字符串
     *
     * @param value byte数据
     * @return string
     */
    public static String ascii2Str(byte[] value) {
        StringBuffer sbu = new StringBuffer();
        for (int i = 0; i < value.length; i++) {
            sbu.append((char) value[i]);
        }
        return sbu.toString();
    }

    /**
     * 把字符串转Ascii
     *
     * @param str 字符串
     * @return ascii
     */
    public static byte[] str2Ascii(String str) {
        char[] chars = str.toCharArray();
        byte[] ascii = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            ascii[i] = (byte) chars[i];
        }
        return ascii;
    }

    /**
     * 将数据拆分成指定的长度
     *
     * @param data          原始数据
     * @param frontLength   第一组的长度
     * @param afterLength   后面每组的长度
     * @return 拆分好的array
     */
    public static ArrayList<byte[]> splitArray(byte[] data, int frontLength, int afterLength) {
        int mgsSize = 1;
        if (data.length > frontLength) {
            mgsSize += (data.length - frontLength) / afterLength;
            if ((data.length - frontLength) % afterLength != 0) {
                mgsSize += 1;
            }
        }
        ArrayList<byte[]> list = new ArrayList<>(mgsSize);
        int curSize = 0;
        byte[] dst;
        int size;
        if (mgsSize == 1) {
            list.add(data);
        } else {
            for (int i = 0; i < mgsSize; i++) {
                size = afterLength;
                if (i == 0) {
                    size = frontLength;
                } else if (i == mgsSize - 1) {
                    size = data.length - frontLength - Math.abs(i - 1) * afterLength;
                }
                dst = new byte[size];

                QNLogger.logD("ConvertUtils", "splitArray--size:" + size);
                System.arraycopy(data, curSize, dst, 0, size);
                list.add(dst);
                curSize += size;
            }
        }
        return list;
    }

    public static Calendar age2BirthDay(int age) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(calendar.get(Calendar.YEAR) - age, 0, 1);
        return calendar;
    }


    /**
     * 厘米转英尺
     *
     * @param cm 厘米
     * @return 英尺
     */
    public static double cmToFt(double cm) {
        return cm * 0.0328084;
    }

    /**
     * 摄氏温度转换为华氏温度
     *
     * @param c 摄氏温度
     * @return 华氏温度
     */
    public static double celsiusToFahrenheit(double c) {
        return ((9 * c) / 5) + 32;
    }

    @SafeVarargs
    public static ArrayList<Pair<Integer, Byte>> createMatchByteList(Pair<Integer, Byte>... pairs) {
        return new ArrayList<>(Arrays.asList(pairs));
    }

    /**
     * 构造出uuid
     *
     * @param macAddress mac地址
     * @param modelId    型号
     * @param unit       单位值，十进制
     * @return UUID
     */
    public static UUID buildUuid(String macAddress, String modelId, int unit) {
        if (TextUtils.isEmpty(macAddress)) {
            QNLogger.logE("buildUuid时mac为空");
            return null;
        }
        String[] macs = macAddress.split(":");
        if (macs == null || macs.length != 6) {
            QNLogger.logE("buildUuid时mac数据异常:" + macAddress);
            return null;
        }
        // 后面属性的拼接
        String data = "fefe";
        //还原mac数据，低位在前，高位在后
        for (int i = macs.length - 1; i >= 0; i--) {
            String macIndex = macs[i];
            data += macIndex;
        }
        // 拼接设备型号
        data += modelId;

        String unitStr = Integer.toHexString(unit);
        if (unitStr.length() == 1) {
            unitStr = "0" + unitStr;
        }
        data += unitStr + "0000000000";
        // 插入 - 符号
        String uuid = strToUuid(data);
        if (TextUtils.isEmpty(uuid)) return null;
        QNLogger.logD("buildUuid时数据为:" + uuid);
        try {
            return UUID.fromString(uuid);
        } catch (Exception e) {
            e.printStackTrace();
            QNLogger.logE("buildUuid时总数据异常:" + data);
            return null;
        }
    }

    /**
     * 将原始str转换为符合UUID格式的uuid
     *
     * @param data String原始数据
     * @return String符合UUID格式的uuid数据
     */
    public static String strToUuid(String data) {
        if (TextUtils.isEmpty(data) || data.length() < 20) {
            QNLogger.logE("strToUuid时数据异常:" + data);
            return "";
        }
        StringBuilder builder = new StringBuilder(data);
        builder.insert(8, "-");
        builder.insert(13, "-");
        builder.insert(18, "-");
        builder.insert(23, "-");
        return builder.toString();
    }

    /**
     * 由字符串转为ascii
     *
     * @param str 待转换的字符串
     * @return 转换后的ascii
     */
    public static byte[] strToAscii(String str) {
        char[] chars = str.toCharArray();
        byte[] ascii = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            ascii[i] = (byte) chars[i];
        }
        return ascii;
    }

    /**
     * 由ascii转成字符串
     *
     * @param value 待转成字符串的ascii
     * @return 转成后的字符串
     */
    public static String asciiToStr(byte[] value) {
        StringBuffer sbu = new StringBuffer();
        for (int i = 0; i < value.length; i++) {
            sbu.append((char) value[i]);
        }
        return sbu.toString();
    }

}
