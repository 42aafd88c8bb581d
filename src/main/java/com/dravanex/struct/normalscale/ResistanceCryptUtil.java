/*
 * Decodes impedance bytes from a scale, either through ConvertUtils or by a weight-keyed scheme in
 * which the two check bits are validated against the weight before the remaining bit fields are
 * reordered and divided by ten.
 */
package com.dravanex.struct.normalscale;

import com.dravanex.struct.blecenter.utils.ConvertUtils;

/**
 * 阻抗加密解密工具类
 */
public class ResistanceCryptUtil {

    /**
     * 解密
     */
    public static double calcDecryptPublicResistance(double weight, double resistance) {
        // Non-positive input yields 0, the same result as a failed check.
        if (resistance <= 0) {
            return 0;
        }

        int resistanceTemp = (int) (resistance + 0.5);
        if (!calcCalibrationPublicResistance(weight, resistance)) {
            return 0;
        }

        // Bits 5–6 hold the check bits and are dropped. Bits 13–15 move to bits 0–2, bits 7–12 to
        // bits 3–8, and bits 0–4 to bits 9–13.
        int value = ((resistanceTemp >> 13) & 0x07) |
                ((resistanceTemp >> 4) & 0x1F8) |
                ((resistanceTemp << 9) & 0x3E00);

        return value / 10.0;
    }

    /**
     * 计算校验位
     */
    public static boolean calcCalibrationPublicResistance(double weight, double resistance) {
        int weightTemp = (int) (weight * 100 + 0.5);
        int resistanceTemp = (int) (resistance + 0.5);

        int weightTempintHight = ((weightTemp >> 8) & 0xFF);
        int weightTempintLow = (weightTemp & 0xFF);

        int temp = weightTempintHight ^ weightTempintLow;
        int enl = 0;
        // Example: weight 50 gives 5000 = 0x1388, then 0x13 ^ 0x88 = 0x9B and 0x9B ^ 0x41 = 0xDA,
        // so the expected check bits are 2.
        if (weight <= 50) {
            enl = (temp ^ 0x41) & 0x03;
        } else if (weight <= 100) {
            enl = (temp ^ 0x45) & 0x03;
        } else {
            enl = (temp ^ 0x59) & 0x03;
        }

        int resistanceTempInt = (resistanceTemp >> 5) & 0x03;
        return enl == resistanceTempInt;
    }

    /**
     * 四电极阻抗高低位转int(包含阻抗加密处理)
     */
    public static int fourResTwoByte2Int(byte highByte, byte lowByte, boolean isUseResistanceSwapEncrypt, double weight, boolean isUseResistanceWeightEncrypt) {
        // Weight mode ignores the swap flag and truncates the decoded value toward zero.
        if (isUseResistanceWeightEncrypt) {
            return (int) calcDecryptPublicResistance(weight, ConvertUtils.twoByte2Int(highByte, lowByte));
        }
        return ConvertUtils.fourResTwoByte2Int(highByte, lowByte, isUseResistanceSwapEncrypt);
    }
}
