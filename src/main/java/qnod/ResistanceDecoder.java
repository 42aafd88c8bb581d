/*
 * Turns two resistance bytes into an integer in one of two ways. In weight-keyed mode it checks
 * two bits against a key built from the weight, then reorders the bits and divides by 10.
 * Otherwise it can swap bit pairs inside each byte before joining the two bytes.
 */
package qnod;

import com.dravanex.struct.blecenter.utils.ConvertUtils;

public final class ResistanceDecoder {
    public static int decodeResistance(byte hi, byte lo, boolean swap, double weight, boolean encrypted) {
        if (encrypted) {
            int rawResistance = ConvertUtils.twoByte2Int(hi, lo);
            // A zero or negative raw value is reported as 0, and the weight is never looked at.
            if (rawResistance <= 0) return 0;

            // The key is the XOR of the low and high bytes of the weight in hundredths, XORed with
            // a mask picked by weight range and then cut to two bits. For 60.0 kg: 6000 is 0x1770,
            // 0x70^0x17 gives 0x67, 0x67^0x45 gives 0x22, and &3 gives 2.
            int scaledWeight = (int)(weight * 100 + 0.5);

            int key=scaledWeight&0xff;
            scaledWeight=scaledWeight>>8;
            key=key^(scaledWeight&0xff);

            int rangeMask;
            if(weight <= 50){
                rangeMask=0x41;
            } else if(weight <= 100){
                rangeMask=0x45;
            } else {
                rangeMask=0x59;
            }

            key=key^rangeMask;
            key=key&0x03;

            // Bits 5 and 6 of the raw value must match the key, or the result is 0.
            int checkBits = rawResistance >> 5 & 0x03;

            if(key != checkBits){
                return 0;
            }

            // 重新排列阻抗各位
            int r10 = (rawResistance >> 13 & 0x07) | (rawResistance >> 4 & 0x1f8) | (rawResistance << 9 & 0x3e00);

            // The 14-bit value takes raw bits 13–15 as bits 0–2, raw bits 7–12 as bits 3–8 and raw
            // bits 0–4 as bits 9–13. It is then divided by 10 and the fraction is dropped.
            return (int) (r10 / 10.0);
        } else {
            if (swap) {
                int a = (hi >> 3) & 0x1;
                int b = (hi >> 5) & 0x1;
                // Flipping both bits only when they differ is the same as swapping them. Bits 3
                // and 5 are swapped here and bits 0 and 4 below, and the compound assignments
                // narrow the result back to a byte.
                if (a != b) {
                    a = ~a & 0x1;
                    b = ~b & 0x1;
                    hi &= ~(1 << 3);
                    hi |= a << 3;
                    hi &= ~(1 << 5);
                    hi |= b << 5;
                }
                a = (hi >> 0) & 0x1;
                b = (hi >> 4) & 0x1;
                if (a != b) {
                    a = ~a & 0x1;
                    b = ~b & 0x1;
                    hi &= ~(1 << 0);
                    hi |= a << 0;
                    hi &= ~(1 << 4);
                    hi |= b << 4;
                }
            }
            // The low byte gets the same two swaps as the high byte.
            if (swap) {
                int a = (lo >> 3) & 0x1;
                int b = (lo >> 5) & 0x1;
                if (a != b) {
                    a = ~a & 0x1;
                    b = ~b & 0x1;
                    lo &= ~(1 << 3);
                    lo |= a << 3;
                    lo &= ~(1 << 5);
                    lo |= b << 5;
                }
                a = (lo >> 0) & 0x1;
                b = (lo >> 4) & 0x1;
                if (a != b) {
                    a = ~a & 0x1;
                    b = ~b & 0x1;
                    lo &= ~(1 << 0);
                    lo |= a << 0;
                    lo &= ~(1 << 4);
                    lo |= b << 4;
                }
            }
            return ConvertUtils.twoByte2Int(hi, lo);
        }
    }
}
