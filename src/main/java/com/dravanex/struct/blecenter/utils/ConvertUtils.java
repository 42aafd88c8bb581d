/*
 * Converts between raw BLE packet bytes and Java values. It covers unsigned packing in both byte
 * orders, scaled decimals, hex, MAC and UUID text, several timestamp layouts, and command frames
 * with an additive checksum. The command builders pass mixed arguments through
 * objectArrayConvertToByteArray, which ends in list2Bytes, and then append a sum byte. Time
 * encoders read calendar fields in UTC, and the matching decoders add back the local zone and
 * daylight offsets so the field bytes count as UTC. Every method is static, and none keeps state
 * between calls.
 */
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
import java.util.TimeZone;
import java.util.UUID;

import static com.dravanex.struct.blecenter.constant.BleCommonConstant.BASE_TIME_2000_YEAR_SECONDS;
import static com.dravanex.struct.blecenter.constant.BleCommonConstant.ONE_YEAR_SECONDS;

/**
 * 数据及时间戳相关转换工具
 */
public final class ConvertUtils {

    /**
     * Prefix for messages this class sends through QNLogger.logD, such as the chunk sizes in
     * splitArray.
     */
    private static final String TAG = "ConvertUtils";

    /**
     * 获取时间戳
     */
    public static long getCurrentSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Byte 转 int
     */
    public static int byte2Int(byte data) {
        // Masking drops sign extension so the byte is read unsigned: (byte) 0xFA gives 250 rather
        // than -6.
        return (data & 0xFF);
    }

    /**
     * Byte 转 double (保留小数点)
     */
    public static double byte2Double(byte data, double scale) {
        // Reads the byte unsigned, multiplies by scale, then rounds through String.format: scale
        // 0.1 keeps one decimal, while 0.01 and any other scale keep two. Example: 0xFA with scale
        // 0.1 gives 25.0.
        int count = (data & 0xFF);
        String formatString = "%.2f";
        if (Double.compare(scale, 0.01) == 0) {//	*0.01保留2位小数
            formatString = "%.2f";
        } else if (Double.compare(scale, 0.1) == 0) {//	*0.1保留1位小数
            formatString = "%.1f";
        }

        // Locale.US keeps the decimal separator as '.', which Double.parseDouble needs; a comma
        // from some locales would make parsing throw.
        return Double.parseDouble(String.format(Locale.US, formatString, count * scale));
    }

    /**
     * 两个Byte 转 int
     */
    public static int twoByte2Int(byte data1, byte data2) {
        // Big-endian: data1 is the high byte, so 0x01, 0x2C gives 300; results range from 0 to
        // 65535.
        int count = 0;
        count += (data1 & 0xFF);
        count = count << 8;
        count += (data2 & 0xFF);
        return count;
    }

    /**
     * 把int转换成两位byte，低位+高位
     *
     * @param value       原始数据
     * @param isLowAtFirst 低位在前
     * @return Byte[]
     */
    public static byte[] int2TwoByte(int value, boolean lowFirst) {
        byte[] cmd = new byte[2];
        // Only the low 16 bits of value are kept; 300 gives 2C 01 with lowFirst and 01 2C
        // otherwise.
        if (lowFirst) {
            cmd[0] = (byte) (value & 0xFF);
            cmd[1] = (byte) (value >> 8 & 0xFF);
        } else {
            cmd[0] = (byte) (value >> 8 & 0xFF);
            cmd[1] = (byte) (value & 0xFF);
        }
        return cmd;
    }

    /**
     * 一个字节前4bit转int
     */
    public static int byteHighFourBit2Int(byte data) {
        // The shift sign-extends negative bytes and the 0x0F mask removes those extra bits, so
        // 0xA5 gives 10.
        int count = (data >> 4) & 0x0F;
        return count;
    }

    /**
     * 一个字节后4bit转int
     */
    public static int byteLowFourBit2Int(byte data) {
        // 0xA5 gives 5.
        return (data & 0x0F);
    }

    /**
     * 两个byte 转换成 double（保留小数点）
     */
    public static double twoByte2Double(byte data1, byte data2, double scale) {
        // Combines big-endian as twoByte2Int does, then scales and rounds; unlike byte2Double,
        // scale 1 also gets a no-decimal format. Example: 0x01, 0x2C with scale 0.1 gives 30.0.
        int count = 0;
        count += (data1 & 0xFF);
        count = count << 8;
        count += (data2 & 0xFF);

        String formatString = "%.2f";
        if (Double.compare(scale, 0.01) == 0) {//	*0.01保留2位小数
            formatString = "%.2f";
        } else if (Double.compare(scale, 0.1) == 0) {//	*0.1保留1位小数
            formatString = "%.1f";
        } else if (Double.compare(scale, 1) == 0) {//	*1不保留小数
            formatString = "%.0f";
        }

        return Double.parseDouble(String.format(Locale.US, formatString, count * scale));
    }

    /**
     * 去除指定位数的小数点
     *
     * @param scale 保留小数的位数
     */
    public static String splitDecimalDown(double raw, int scale) {
        // Infinite input returns "0". BigDecimal.valueOf goes through Double.toString, so 1.239
        // with scale 2 truncates toward zero to "1.23" without picking up binary noise.
        if (raw == Double.NEGATIVE_INFINITY || raw == Double.POSITIVE_INFINITY) {
            return "0";
        }
        BigDecimal bg = BigDecimal.valueOf(raw);
        return bg.setScale(scale, RoundingMode.DOWN).toString();
    }

    /**
     * 四舍五入保留指定位数的小数点
     *
     * @param scale 保留小数的位数
     */
    public static String splitDecimalHalfUp(double raw, int scale) {
        // 1.235 with scale 2 gives "1.24"; ties round away from zero, so -1.235 gives "-1.24".
        if (raw == Double.NEGATIVE_INFINITY || raw == Double.POSITIVE_INFINITY) {
            return "0";
        }
        BigDecimal bg = BigDecimal.valueOf(raw);
        return bg.setScale(scale, RoundingMode.HALF_UP).toString();
    }

    /**
     * int转byte
     *
     * @param value      int 数值
     * @param len        转换成字节的长度
     * @param LowerFirst 低位在前，高位在后
     */
    public static byte[] int2Bytes(int value, int len, boolean LowerFirst) {
        // Byte i holds bits 8*i to 8*i+7 of value; LowerFirst fills from index 0 upward, otherwise
        // from the end downward. Example: 0x1234 with len 2 gives 34 12 with LowerFirst and 12 34
        // without.
        byte[] b = new byte[len];
        if (LowerFirst) {
            for (int i = 0; i < len; i++) {
                b[i] = (byte) ((value >> 8 * i) & 0xff);
            }
        } else {
            for (int i = 0; i < len; i++) {
                b[len - i - 1] = (byte) ((value >> 8 * i) & 0xff);
            }
        }
        return b;
    }

    /**
     * Byte 转 十六进制字符串
     */
    public static String byte2HexString(byte data) {
        // The %02X conversion treats a negative byte as unsigned, so (byte) 0xAB prints "AB", not
        // "FFFFFFAB".
        return String.format("%02X", data);
    }

    /**
     * Byte数组 转 十六进制字符串
     */
    public static String bytes2HexString(byte... data) {
        // Null or empty input gives ""; otherwise the bytes become uppercase hex joined by single
        // spaces, like "01 AB FF".
        if (data == null || data.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            sb.append(String.format("%02X", data[i]));
            if (i < data.length - 1) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * base64的byt转为可展示的字符
     */
    public static String base64Bytes2String(byte[] data) {
        // Decodes the Base64 bytes, then builds a String from the result with the platform default
        // charset.
        return new String(Base64.decode(data, Base64.NO_WRAP));
    }

    /**
     * 6个Byte转16进制Mac地址
     */
    public static String byte2Mac(byte[] data) {
        // Only exactly six bytes are accepted and anything else returns ""; bytes are written in
        // array order, e.g. "AA:BB:CC:DD:EE:FF".
        if (data == null || data.length != 6) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            sb.append(String.format("%02X", data[i]));
            if (i < data.length - 1) {
                sb.append(":");
            }
        }
        return sb.toString();
    }

    /**
     * UUID根据规则提取为0xFFF0类型的字符串
     */
    public static String uuidClip(UUID uuid) {
        try {
            // Takes characters 4 to 7 of the canonical UUID text, so
            // 0000fff0-0000-1000-8000-00805f9b34fb gives "FFF0".
            return uuid.toString().substring(4, 8).toUpperCase(Locale.US);
        } catch (Exception e) {
            return uuid.toString();
        }
    }

    /**
     * 生成带校验位的指令
     */
    public static byte[] cmdWithCheckSum(Object... cmds) {
        // Appends one byte equal to the sum of all preceding bytes modulo 256. Example: 01 02 FF
        // sums to 0x102, so the result is 01 02 FF 02.
        byte[] befCmd = objectArrayConvertToByteArray(cmds);

        byte[] cmd = new byte[befCmd.length + 1];
        System.arraycopy(befCmd, 0, cmd, 0, befCmd.length);

        // The last slot starts at zero from allocation, so it accumulates only the copied bytes;
        // byte addition wraps, which yields the mod-256 sum.
        for (int i = 0; i < cmd.length - 1; i++) {
            cmd[cmd.length - 1] += cmd[i];
        }
        return cmd;
    }

    /**
     * 对象转byte数组
     */
    public static byte[] objectArrayConvertToByteArray(Object... data) {
        // Flattens the arguments in order into one byte list. Integer values keep only their low 8
        // bits, so 0x1FF becomes FF. A List may hold only Byte or Integer elements, and any other
        // type, including a null argument, throws ParamTypeNotMatchException.
        List<Byte> bytes = new ArrayList<>();
        for (Object dt : data) {
            if (dt instanceof Byte) {
                bytes.add((Byte) dt);
            } else if (dt instanceof Integer) {
                bytes.add((byte) (int) dt);
            } else if (dt instanceof byte[]) {
                for (byte item : (byte[]) dt) {
                    bytes.add(item);
                }
            } else if (dt instanceof Byte[]) {
                bytes.addAll(Arrays.asList((Byte[]) dt));
            } else if (dt instanceof int[]) {
                for (int item : (int[]) dt) {
                    bytes.add((byte) item);
                }
            } else if (dt instanceof Integer[]) {
                for (int item : (Integer[]) dt) {
                    bytes.add((byte) item);
                }
            } else if (dt instanceof List) {
                for (int i = 0; i < ((List) dt).size(); i++) {
                    Object obj = ((List) dt).get(i);
                    if (obj instanceof Byte) {
                        bytes.add((Byte) obj);
                    } else if (obj instanceof Integer) {
                        bytes.add((byte) (int) obj);
                    } else {
                        throw new ParamTypeNotMatchException();
                    }
                }
            } else {
                throw new ParamTypeNotMatchException();
            }
        }
        // No arguments, or only empty arrays and lists, produce null here rather than an empty
        // array.
        return list2Bytes(bytes);
    }

    /**
     * List 转 byte数组
     *
     * @param byteList List<Byte>
     * @return byte[]
     */
    public static byte[] list2Bytes(List<Byte> bytes) {
        // Null or empty input returns null.
        if (bytes == null || bytes.isEmpty()) {
            return null;
        }
        int size = bytes.size();
        byte[] result = new byte[size];
        for (int i = 0; i < size; i++) {
            result[i] = bytes.get(i);
        }
        return result;
    }

    /**
     * 生成带长度位和校验位的指令
     */
    public static byte[] cmdWithCntCheckSum(Object... cmds) {
        // Keeps the first byte as the command type and inserts a length byte after it. That length
        // counts the whole frame, including itself and the checksum, and the mod-256 sum goes
        // last. Example: A0 01 02 becomes A0 05 01 02 A8. The arguments must yield at least one
        // byte.
        byte[] befCmd = objectArrayConvertToByteArray(cmds);

        int cmdCnt = befCmd.length + 2;
        byte[] cmd = new byte[cmdCnt];
        cmd[0] = befCmd[0];//cmdType
        // Lengths above 255 keep only their low 8 bits.
        cmd[1] = (byte) cmdCnt;//cmdCnt
        System.arraycopy(befCmd, 1, cmd, 2, befCmd.length - 1);

        for (int i = 0; i < cmd.length - 1; i++) {
            cmd[cmd.length - 1] += cmd[i];
        }
        return cmd;
    }

    /**
     * 从2000.1.1 00：00：00（UTC+8）开始
     */
    public static byte[] diffSecondUtc2Bytes(long timeSeconds) {
        // Writes the seconds past BASE_TIME_2000_YEAR_SECONDS as four little-endian bytes, keeping
        // only the low 32 bits of the difference; diffSecondBytes2Utc reverses it.
        long differTime = timeSeconds - BASE_TIME_2000_YEAR_SECONDS;

        byte[] timeData = new byte[4];
        for (int i = 0; i < timeData.length; i++) {
            timeData[i] = (byte) ((differTime >> i * 8) & 0xFF);
        }
        return timeData;
    }

    /**
     * 从2000.1.1 00：00：00（UTC+8）开始
     */
    public static long diffSecondBytes2Utc(byte timeData0, byte timeData1, byte timeData2, byte timeData3) {
        // Reads the four bytes as an unsigned little-endian count from 0 to 2^32-1 and adds
        // BASE_TIME_2000_YEAR_SECONDS back.
        long differTime = (long) (timeData0 & 0xFF);
        differTime += ((long) (timeData1 & 0xFF) << 8);
        differTime += ((long) (timeData2 & 0xFF) << 16);
        differTime += ((long) (timeData3 & 0xFF) << 24);
        return BASE_TIME_2000_YEAR_SECONDS + differTime;
    }

    /**
     * 按UTC TIME生成Byte=UTC年-byte 转化为年+月+日+小时+分钟+秒+星期(拼接) byte[]
     *
     * @param utcSecond 输入 UTC 时间戳 （单位：秒）
     * @param needDweek 是否需要星期
     * @return byte[] 年月日时分秒星期（拼接）
     */
    public static byte[] utcYMDHMS2Bytes(long utcTime, boolean addDweek) {
        // Fields are read after the calendar switches to UTC, so the output does not depend on the
        // device time zone. The result is 7 bytes, or 8 with addDweek.
        Date date = new Date(utcTime * 1000);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        TimeZone timeZone = new SimpleTimeZone(0, "UTC");
        c.setTimeZone(timeZone);
        List<Byte> list = new ArrayList<>();

        int year = c.get(Calendar.YEAR);
        // Calendar numbers Sunday 1 to Saturday 7; subtracting 1 and mapping 0 to 7 gives Monday 1
        // through Sunday 7.
        int dweek = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (dweek == 0) dweek = 7;
        //2000 --> 0x7D0
        list.add((byte) (year & 0xFF));//year
        list.add((byte) ((year >> 8) & 0xFF));//year
        list.add((byte) (c.get(Calendar.MONTH) + 1));//month
        list.add((byte) c.get(Calendar.DAY_OF_MONTH));//day
        list.add((byte) c.get(Calendar.HOUR_OF_DAY));//hour
        list.add((byte) c.get(Calendar.MINUTE));//minute
        list.add((byte) c.get(Calendar.SECOND));//second
        if (addDweek) {
            list.add((byte) dweek);//星期-- 1-6 代表星期一-星期六, 7代表星期日
        }
        return list2Bytes(list);
    }

    /**
     * 根据字节数组计算 UTC 时间戳（单位：秒）
     * Byte 按年+月+日+小时+分钟+秒 byte[] 转化为 -> UTC年-byte
     *
     * @param data 字节数组
     * @return UTC 时间戳（单位：秒）
     */
    public static long bytesYMDHMS2Utc(byte... dateData) {
        // Reverses the first seven bytes of utcYMDHMS2Bytes, reading the year low byte first.
        // Fields are set in the device zone, then the zone and daylight offsets are added so the
        // result equals the same fields read as UTC. The final /1000 drops the milliseconds
        // Calendar.getInstance carried from the current time. Fewer than seven bytes throws
        // ArrayIndexOutOfBoundsException.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, twoByte2Int(dateData[1], dateData[0]));
        calendar.set(Calendar.MONTH, dateData[2] - 1);
        calendar.set(Calendar.DAY_OF_MONTH, dateData[3]);
        calendar.set(Calendar.HOUR_OF_DAY, dateData[4]);
        calendar.set(Calendar.MINUTE, dateData[5]);
        calendar.set(Calendar.SECOND, dateData[6]);

        int zoneOffset = calendar.get(java.util.Calendar.ZONE_OFFSET);// 获取时区偏移量,毫秒
        int dstOffset = calendar.get(java.util.Calendar.DST_OFFSET);// 获取夏令时偏移量,毫秒
        calendar.add(java.util.Calendar.MILLISECOND, zoneOffset + dstOffset);// 加上时区偏移量和夏令时偏移量，按UTC时间解析
        return calendar.getTime().getTime() / 1000;// 时间戳对象转成整数类型的UTC时间戳
    }

    /**
     * 从1970.1.1 00：00：00开始
     */
    public static byte[] secondUtc2Bytes(long timeSeconds, boolean LowerFirst) {

        // Only the low 32 bits of timeSeconds are written. Example: 0x12345678 gives 78 56 34 12
        // with LowerFirst and 12 34 56 78 without.
        byte[] timeData = new byte[4];
        if (LowerFirst) {
            for (int i = 0; i < timeData.length; i++) {
                timeData[i] = (byte) ((timeSeconds >> i * 8) & 0xFF);//从低位到高位
            }
        } else {
            for (int i = 0; i < timeData.length; i++) {
                timeData[i] = (byte) ((timeSeconds >> (timeData.length - 1 - i) * 8) & 0xFF);//从高位到低位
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
        // Layout is year minus 2000, month 1-12, day, hour, minute and second, as written by
        // utc2000YMDHMS2Bytes. The offset step below makes these fields count as UTC, as in
        // bytesYMDHMS2Utc.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, 2000 + data[0]);
        c.set(Calendar.MONTH, data[1] - 1);//month
        c.set(Calendar.DAY_OF_MONTH, data[2]);//day
        c.set(Calendar.HOUR_OF_DAY, data[3]);//hour
        c.set(Calendar.MINUTE, data[4]);//minute
        c.set(Calendar.SECOND, data[5]);//second

        int zoneOffset = c.get(java.util.Calendar.ZONE_OFFSET);// 获取时区偏移量,毫秒
        int dstOffset = c.get(java.util.Calendar.DST_OFFSET);// 获取夏令时偏移量,毫秒
        c.add(java.util.Calendar.MILLISECOND, zoneOffset + dstOffset);// 加上时区偏移量和夏令时偏移量，按UTC时间解析

        return c.getTime().getTime() / 1000;
    }

    /**
     * 按UTC TIME生成Byte=UTC年-byte 转化为2000+年+月+日+小时+分钟+秒(拼接) byte[]
     *
     * @param utcSecond 输入 UTC 时间戳 （单位：秒）
     * @return byte[] 年月日时分秒（拼接）
     */
    public static byte[] utc2000YMDHMS2Bytes(long utc) {
        // Fields are read in UTC and the year is stored as an offset from 2000, so 2024 becomes
        // 24; the result is six bytes.
        Date date = new Date(utc * 1000);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        TimeZone timeZone = new SimpleTimeZone(0, "UTC");
        c.setTimeZone(timeZone);
        List<Byte> list = new ArrayList<>();

        int year = c.get(Calendar.YEAR);
        list.add((byte) (year - 2000));//year
        list.add((byte) (c.get(Calendar.MONTH) + 1));//month
        list.add((byte) c.get(Calendar.DAY_OF_MONTH));//day
        list.add((byte) c.get(Calendar.HOUR_OF_DAY));//hour
        list.add((byte) c.get(Calendar.MINUTE));//minute
        list.add((byte) c.get(Calendar.SECOND));//second

        return list2Bytes(list);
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
    public static long secondBytes2Utc(byte timeData0, byte timeData1, byte timeData2, byte timeData3) {
        // Same unsigned little-endian read as diffSecondBytes2Utc but with no base added, so it
        // pairs with secondUtc2Bytes when LowerFirst is true.
        long time = (long) (timeData0 & 0xFF);
        time += ((long) (timeData1 & 0xFF) << 8);
        time += ((long) (timeData2 & 0xFF) << 16);
        time += ((long) (timeData3 & 0xFF) << 24);
        return time;
    }

    /*
     *
     * 测量时间戳超过当前时间，或者早于当前时间一年以上，取当前时间
     * */
    public static long fixMeasureTime(long measureTime) {
        long result;
        long currentTime = getCurrentSeconds();
        // A future timestamp, or one more than ONE_YEAR_SECONDS in the past, is replaced by now; a
        // timestamp exactly one year old is kept.
        if (measureTime > currentTime || (currentTime - measureTime) > ONE_YEAR_SECONDS) {
            result = currentTime;
        } else {
            result = measureTime;
        }
        return result;
    }

    /**
     * 阻抗不小于60000时视为无效，返回0
     *
     * @param resistance 阻抗
     * @return 修正后的阻抗
     */
    public static int fixResistance(int resistance) {
        // 60000 and above become 0; smaller values, including negatives, pass through.
        if (resistance >= 60000) {
            resistance = 0;
        }
        return resistance;
    }


    /**
     * 把ASCII转成字符串
     *
     * @param value byte数据
     * @return string
     */
    public static String ascii2Str(byte[] bytes) {
        // Each byte becomes the char with the same code, so bytes 0x00 to 0x7F map to their ASCII
        // characters; an empty array gives "".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            char tmp;
            tmp = (char) bytes[i];
            sb.append(tmp);
        }
        return sb.toString();
    }

    /**
     * 把字符串转Ascii
     *
     * @param str 字符串
     * @return ascii
     */
    public static byte[] str2Ascii(String str) {
        // Each char keeps only its low 8 bits, so characters above 0xFF do not round-trip through
        // ascii2Str.
        char[] str_c = str.toCharArray();
        byte[] bytes = new byte[str_c.length];
        for (int i = 0; i < str_c.length; i++) {
            byte ascii = (byte) str_c[i];
            bytes[i] = ascii;
        }
        return bytes;
    }

    /**
     * 将数据拆分成指定的长度
     *
     * @param data          原始数据
     * @param frontLength   第一组的长度
     * @param afterLength   后面每组的长度
     * @return 拆分好的array
     */
    public static ArrayList<byte[]> splitArray(byte[] msg, int max, int last) {
        // The first chunk holds up to max bytes, later chunks hold last bytes each, and the final
        // chunk holds the remainder. Example: 50 bytes with max 20 and last 20 give 1 + 30/20 = 2
        // chunks, plus 1 for the remainder of 10, so chunks of 20, 20 and 10. last must be
        // non-zero when msg is longer than max.
        int mgsSize = 1;
        if (msg.length > max) {
            mgsSize = mgsSize + (msg.length - max) / last;
            if ((msg.length - max) % last != 0) {
                mgsSize += 1;
            }
        }
        ArrayList<byte[]> splitList = new ArrayList<>(mgsSize);
        // When msg is no longer than max, the list holds msg itself rather than a copy.
        if (mgsSize == 1) {//len <= max
            splitList.add(msg);
            return splitList;
        }
        int index = 0;
        for (int i = 0; i < mgsSize; i++) {
            int size = last;
            if (i == 0)
                size = max;
            else if (i == mgsSize - 1)
                size = msg.length - max - Math.abs(i - 1) * last;
            byte[] mgs = new byte[size];
            QNLogger.logD(TAG, "splitArray--size:" + size);
            System.arraycopy(msg, index, mgs, 0, size);
            splitList.add(mgs);
            index += size;
        }
        return splitList;
    }

    /**
     * Returns January 1 of the current year minus age, with the time of day left at the moment of
     * the call.
     */
    public static Calendar age2BirthDay(int age) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(calendar.get(Calendar.YEAR) - age, 0, 1);
        return calendar;
    }

    /**
     * Copies the varargs into a resizable ArrayList, since Arrays.asList alone gives a fixed-size
     * view over the array.
     */
    @SafeVarargs
    public static ArrayList<Pair<Integer, Byte>> createMatchByteList(Pair<Integer, Byte>... pairs) {
        return new ArrayList<Pair<Integer, Byte>>(Arrays.asList(pairs));
    }

    /**
     * 构造出uuid
     *
     * @param macAddress mac地址
     * @param modelId    型号
     * @param unit       单位值，十进制
     * @return UUID
     */
    public static UUID buildUuid(String mac, String internalModel, int protocalType) {
        // fefe + 倒序mac + 内部型号 + 协议类型 + 补零
        if (TextUtils.isEmpty(mac)) {
            QNLogger.logE("buildUuid\u65f6mac\u4e3a\u7a7a");
            return null;
        }
        // The MAC must split into exactly six colon-separated groups; a null or empty MAC, or any
        // other group count, logs an error and returns null.
        String[] macArray = mac.split(":");
        if (macArray == null || macArray.length != 6) {
            QNLogger.logE("buildUuid\u65f6mac\u6570\u636e\u5f02\u5e38:" + mac);
            return null;
        }
        // Builds "fefe", then the MAC groups in reverse order, then internalModel, then
        // protocalType as at least two hex digits, then ten zeros. Example: AA:BB:CC:DD:EE:FF,
        // "0001" and 5 give fefeFFEEDDCCBBAA000105 plus the zeros, 32 hex digits, which strToUuid
        // turns into fefeFFEE-DDCC-BBAA-0001-050000000000.
        String data = "fefe";
        for (int i = macArray.length - 1; i >= 0; i--) {
            String macIndex = macArray[i];
            data += macIndex;
        }
        data += internalModel;
        String protocalTypeString = Integer.toHexString(protocalType);
        if (protocalTypeString.length() == 1) {
            protocalTypeString = "0" + protocalTypeString;
        }
        data += protocalTypeString + "0000000000";
        String dataUuid = strToUuid(data);
        if (TextUtils.isEmpty(dataUuid)) return null;
        QNLogger.logD("buildUuid\u65f6\u6570\u636e\u4e3a:" + dataUuid);
        // Any exception from UUID.fromString is caught, logged with the undashed data, and turned
        // into null.
        try {
            return UUID.fromString(dataUuid);
        } catch (Exception e) {
            e.printStackTrace();
            QNLogger.logE("buildUuid\u65f6\u603b\u6570\u636e\u5f02\u5e38:" + data);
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
        // Strings shorter than 20 characters return "". Dashes go at positions 8, 13, 18 and 23 of
        // the growing string, which gives the 8-4-4-4 grouping, so 32 characters become the
        // 36-character canonical form.
        if (TextUtils.isEmpty(data) || data.length() < 20) {
            QNLogger.logE("strToUuid\u65f6\u6570\u636e\u5f02\u5e38:" + data);
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder(data);
        stringBuilder.insert(8, "-");
        stringBuilder.insert(13, "-");
        stringBuilder.insert(18, "-");
        stringBuilder.insert(23, "-");
        return stringBuilder.toString();
    }

    /**
     * 由字符串转为ascii
     *
     * @param str 待转换的字符串
     * @return 转换后的ascii
     */
    public static byte[] strToAscii(String str) {
        // Same conversion as str2Ascii, keeping the low 8 bits of each char.
        char[] str_c = str.toCharArray();
        byte[] bytes = new byte[str_c.length];
        for (int i = 0; i < str_c.length; i++) {
            byte ascii = (byte) str_c[i];
            bytes[i] = ascii;
        }
        return bytes;
    }

    /**
     * 由ascii转成字符串
     *
     * @param value 待转成字符串的ascii
     * @return 转成后的字符串
     */
    public static String asciiToStr(byte[] bytes) {
        // Same conversion as ascii2Str.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            char tmp;
            tmp = (char) bytes[i];
            sb.append(tmp);
        }
        return sb.toString();
    }

    /**
     * 厘米 转 英尺
     */
    public static double cmToFt(double centimeter) {
        // 180 cm gives about 5.9055 ft.
        return centimeter * 0.0328084;
    }

    /**
     * 摄氏度转华氏度
     */
    public static double celsiusToFahrenheit(double temperatureC) {
        // 100 °C gives 212 °F, and 0 °C gives 32 °F.
        return temperatureC * 9.0 / 5.0 + 32.0;
    }

    /**
     * 四电极阻抗高低位转int(包含阻抗加密处理)
     */
    public static int fourResTwoByte2Int(byte highByte, byte lowByte, boolean isUseResistanceSwapEncrypt) {
        // Each byte goes through the optional bit swap before the big-endian combine, so highByte
        // stays the high byte.
        return ConvertUtils.twoByte2Int(
                (byte) resistanceSwapEncryptAndDecrypt(highByte, isUseResistanceSwapEncrypt),
                (byte) resistanceSwapEncryptAndDecrypt(lowByte, isUseResistanceSwapEncrypt)
        );
    }

    /**
     * 阻抗加密/解密
     * 将第3位和第5位交换，第0位和第4位交换
     */
    public static int resistanceSwapEncryptAndDecrypt(int resValue, boolean isUseResistanceSwapEncrypt) {
        // Swapping bit 3 with 5 and bit 0 with 4 is its own inverse, so the same call both encodes
        // and decodes; 0x08 becomes 0x20 and back. Only bits 0 to 5 change, so a sign-extended
        // byte cast back to byte keeps its correct low 8 bits.
        if (isUseResistanceSwapEncrypt) {
            resValue = swapBit(3, 5, resValue);
            resValue = swapBit(0, 4, resValue);
        }
        return resValue;
    }

    /**
     * 八电极阻抗高低位转double(含加密处理)
     *
     * @param highByte 高位
     * @param lowByte  低位
     * @param ratio    要除以的倍数
     */
    public static double eightResTwoByte2Double(byte highByte, byte lowByte, double ratio, boolean isUseResistanceSwapEncrypt) {
        // The combined value is multiplied by ratio and rounded as in twoByte2Double.
        return ConvertUtils.twoByte2Double(
                (byte) resistanceSwapEncryptAndDecrypt(highByte, isUseResistanceSwapEncrypt),
                (byte) resistanceSwapEncryptAndDecrypt(lowByte, isUseResistanceSwapEncrypt),
                ratio);
    }

    /**
     * 交换的方法，将原始int中的a、b位置上的值互换
     */
    private static int swapBit(int a, int b, int resValue) {
        // If the two bits match, the value is returned as is; otherwise the set bit is cleared and
        // the clear one set. Example: 0x01 with a=0 and b=4 becomes 0x10, while 0x11 stays 0x11.
        int aValue = (resValue >> a) & 0x01;
        int bValue = (resValue >> b) & 0x01;
        if (aValue == bValue) {
            return resValue;
        }
        if (aValue == 0x01) {
            resValue |= (0x01 << b);
            resValue &= ~(0x01 << a);
        } else {
            resValue |= (0x01 << a);
            resValue &= ~(0x01 << b);
        }
        return resValue;
    }
}
