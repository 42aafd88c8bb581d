/*
 * Decodes one kitchen-scale byte frame into a KitchenScaleData reading. Along the way it builds a
 * KitchenScaleSupportInfo from the same bytes and attaches it to the given device. Byte 8 serves
 * two roles: it is stored as the scale division, and its low bits give the reading's flags and
 * decimal scale. Byte 7 gives the unit.
 */
package com.dravanex.struct.kitchenscale;

import com.dravanex.struct.blecenter.abstraction.Decoder;
import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.kitchenscale.model.KitchenScaleData;
import com.dravanex.struct.kitchenscale.model.KitchenScaleDevice;
import com.dravanex.struct.kitchenscale.model.KitchenScaleSupportInfo;

public class KitchenScaleDecoder implements Decoder {
    protected KitchenScaleDecoder() {}

    KitchenScaleData decode0x10(byte[] src, KitchenScaleDevice device) {
        KitchenScaleData kitchenScaleData = new KitchenScaleData();
        // A frame shorter than 12 bytes returns an empty KitchenScaleData and leaves the device's
        // support info untouched, because indexes 4 to 10 are read without further checks below.
        if (src.length < 12) {
            return kitchenScaleData;
        }
        KitchenScaleSupportInfo supportInfo = new KitchenScaleSupportInfo();
        supportInfo.setScaleVer(ConvertUtils.byte2Int(src[4]));
        supportInfo.setBleVer(ConvertUtils.byte2Int(src[5]));
        supportInfo.setBleType(ConvertUtils.byte2Int(src[6]));
        // The same byte feeds the flags below: bit 0 peel, bit 1 negative, bit 2 overload, bit 3
        // steady, and bit 4 picks a 0.1 scale instead of 1 for the weight.
        int cal = ConvertUtils.byte2Int(src[8]);
        supportInfo.setScaleDivision(cal);
        // Byte 11 is taken only when the frame is longer than 12 bytes.
        if (src.length > 12) {
            supportInfo.setExpandFunction(src[11]);
        }
        int unitData = ConvertUtils.byte2Int(src[7]);
        supportInfo.setUnit(unitData);
        // Each optional field is read only when the frame reaches the stated length, so shorter
        // frames keep the support info's defaults for those fields.
        if (src.length >= 16) {
            // Integer division drops the remainder, so a raw two-byte value of 11 is stored as 5.
            supportInfo.setScaleOverTime(ConvertUtils.twoByte2Int(src[13], src[14]) / 2);
            supportInfo.setSupportUnits(ConvertUtils.byte2Int(src[12]));
        }
        if (src.length >= 17) {
            supportInfo.setScaleDivision1(ConvertUtils.byte2Int(src[15]));
        }
        if (src.length >= 18) {
            supportInfo.setUnitsIndex(ConvertUtils.byte2Int(src[16]));
        }
        // Bytes 3 to 8 are joined in reverse order and formatted MAC-style for the debug log only;
        // nothing here stores the result.
        QNLogger.logInteriorD(KitchenScaleManager.LOG_TAG,
                "Mac: " + ConvertUtils.byte2Mac(ConvertUtils.objectArrayConvertToByteArray(new Object[]{src[8],
                        src[7], src[6], src[5], src[4], src[3]})));
        QNLogger.logInteriorD(KitchenScaleManager.LOG_TAG,
                "ScaleVer Hex: " + ConvertUtils
                .bytes2HexString(ConvertUtils.int2Bytes(supportInfo.getScaleVer(), 1, false)));
        QNLogger.logInteriorD(KitchenScaleManager.LOG_TAG,
                "BleVer Hex: " + ConvertUtils
                .bytes2HexString(ConvertUtils.int2Bytes(supportInfo.getBleVer(), 1, false)));

        // The device is updated before the reading is built, so the caller must pass a non-null
        // device for any frame of 12 bytes or more.
        device.setKitchenScaleSupportInfo(supportInfo);
        // Worked example: a flag byte of 0x18 has bits 3 and 4 set, so dot is 0.1 and steady is
        // true, while bits 0 to 2 are clear, so peel, negative and overload are false.
        double dot = (cal >> 4 & 1) == 1 ? 0.1 : 1;
        double weight = ConvertUtils.twoByte2Double(src[9], src[10], dot);
        // Measure time is in whole seconds since the epoch, not milliseconds.
        kitchenScaleData.setMeasureTime(System.currentTimeMillis()/1000);
        kitchenScaleData.setSteady((cal >> 3 & 1) == 1);
        kitchenScaleData.setWeight(weight);
        kitchenScaleData.setPeel((cal&1) == 1);
        kitchenScaleData.setNegative((cal >> 1 & 1) == 1);
        kitchenScaleData.setOverload((cal >> 2 & 1) == 1);
        // The unit byte is matched as a single-bit code. Any other value, including 0 or combined
        // bits such as 3, falls back to grams.
        switch (unitData) {
            case 1:
                kitchenScaleData.setUnit(WeightUnit.UNIT_G);
                break;
            case 2:
                kitchenScaleData.setUnit(WeightUnit.UNIT_ML);
                break;
            case 4:
                kitchenScaleData.setUnit(WeightUnit.UNIT_ML_MILK);
                break;
            case 8:
                kitchenScaleData.setUnit(WeightUnit.UNIT_FL_OZ);
                break;
            case 16:
                kitchenScaleData.setUnit(WeightUnit.UNIT_LB_OZ);
                break;
            default:
                kitchenScaleData.setUnit(WeightUnit.UNIT_G);
                break;
        }
        return kitchenScaleData;
    }
}
