package qnod;

import com.dravanex.struct.blecenter.utils.ConvertUtils;

/**
 * Weight value decoder.
 */
public final class WeightCodec {

    /**
     * Decode a 2-byte weight value.
     *
     * When isWeightFrame is set, the value is only valid if its check bits
     * (bits 5-6) match a check value derived from curTypeVersion; the value
     * bits are then unscrambled and divided by 10. Otherwise, the bytes
     * optionally get bits 3/5 and 0/4 swapped before being combined with
     * ConvertUtils.twoByte2Int.
     *
     * @param highByte       first data byte
     * @param lowByte        second data byte
     * @param needSwap       whether to swap bits in each byte
     * @param curTypeVersion value used to derive the check bits
     * @param isWeightFrame  whether the value carries check bits
     * @return decoded weight value (0 = invalid reading)
     */
    public static int decode(byte highByte, byte lowByte, boolean needSwap,
                      double curTypeVersion, boolean isWeightFrame) {
        int b0 = highByte;
        int b1 = lowByte;
        if (isWeightFrame) {
            double raw = ConvertUtils.twoByte2Int((byte) b0, (byte) b1);
            if (raw <= 0) return 0;
            int rawKg = (int) (raw + 0.5);
            int xorCheck = (int) (curTypeVersion * 100 + 0.5);
            int xorValue = ((xorCheck >> 8) & 0xFF) ^ (xorCheck & 0xFF);
            int threshold;
            if (curTypeVersion <= 50) threshold = 65;
            else if (curTypeVersion <= 100) threshold = 69;
            else threshold = 89;
            boolean checkMatched = (((xorValue ^ threshold) & 0x03) == ((rawKg >> 5) & 0x03));
            if (!checkMatched) return 0;
            int unswapped = ((((rawKg >> 13) & 0x07) | ((rawKg >> 4) & 0x01F8)
                    | ((rawKg << 9) & 0x3E00)));
            return (int) (unswapped / 10.0);
        }
        if (needSwap) {
            b0 = swapBits(0, 4, swapBits(3, 5, b0));
            b1 = swapBits(0, 4, swapBits(3, 5, b1));
        }
        return ConvertUtils.twoByte2Int((byte) b0, (byte) b1);
    }

    public static int swapBits(int firstBitIndex, int secondBitIndex, int value) {
        int firstBit = (value >> firstBitIndex) & 1;
        int secondBit = (value >> secondBitIndex) & 1;
        if (firstBit == secondBit) return value;
        if (firstBit == 1) {
            value |= (1 << secondBitIndex);
            return value & ~(1 << firstBitIndex);
        }
        value |= (1 << firstBitIndex);
        return value & ~(1 << secondBitIndex);
    }
}
