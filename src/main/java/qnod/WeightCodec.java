package qnod;

import com.dravanex.struct.blecenter.utils.ConvertUtils;

/**
 * Weight value decoder.
 */
public final class WeightCodec {

    /**
     * Decode a 2-byte weight value.
     *
     * When weightEncrypted is set, the value is only valid if its check bits
     * (bits 5-6) match a check value derived from weight; the value
     * bits are then unscrambled and divided by 10. Otherwise, the bytes
     * optionally get bits 3/5 and 0/4 swapped before being combined with
     * ConvertUtils.twoByte2Int.
     *
     * @param highByte       first data byte
     * @param lowByte        second data byte
     * @param needSwap       whether to swap bits in each byte
     * @param weight         value used to derive the check bits
     * @param weightEncrypted whether the value carries check bits
     * @return decoded weight value (0 = invalid reading)
     */
    public static int decode(byte highByte, byte lowByte, boolean needSwap,
                      double weight, boolean weightEncrypted) {
        // Negative bytes sign-extend here. The byte casts below restore the original eight bits.
        int high = highByte;
        int low = lowByte;
        if (weightEncrypted) {
            double raw = ConvertUtils.twoByte2Int((byte) high, (byte) low);
            if (raw <= 0) return 0;
            int rawValue = (int) (raw + 0.5);
            int scaledWeight = (int) (weight * 100 + 0.5);
            int xorValue = ((scaledWeight >> 8) & 0xFF) ^ (scaledWeight & 0xFF);
            int rangeMask;
            if (weight <= 50) rangeMask = 65;
            else if (weight <= 100) rangeMask = 69;
            else rangeMask = 89;
            // Same check as ResistanceDecoder: 65, 69 and 89 are its 0x41, 0x45 and 0x59.
            boolean checkMatched = (((xorValue ^ rangeMask) & 0x03) == ((rawValue >> 5) & 0x03));
            if (!checkMatched) return 0;
            int unswapped = ((((rawValue >> 13) & 0x07) | ((rawValue >> 4) & 0x01F8)
                    | ((rawValue << 9) & 0x3E00)));
            return (int) (unswapped / 10.0);
        }
        if (needSwap) {
            // Bits 3/5 are swapped before 0/4. The two pairs share no bit, so the order makes no
            // difference to the result.
            high = swapBits(0, 4, swapBits(3, 5, high));
            low = swapBits(0, 4, swapBits(3, 5, low));
        }
        return ConvertUtils.twoByte2Int((byte) high, (byte) low);
    }

    /**
     * Indices must lie in 0-31. Equal bits return the value unchanged.
     */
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
