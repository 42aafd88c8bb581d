/*
 * Turns one tape frame into a TapeData: two flag bytes pick the data type and the unit, and five
 * text digits give the length.
 */
package com.dravanex.struct.tape;

import com.dravanex.struct.blecenter.abstraction.Decoder;
import com.dravanex.struct.blecenter.constant.LengthUnit;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.tape.constant.TapeDataType;
import com.dravanex.struct.tape.model.TapeData;

public class TapeDecoder implements Decoder {
    protected TapeDecoder() {

    }

    /**
     * Expects a frame the caller has already checked, at least 19 bytes long. The measure time is
     * taken when the frame is read, not from the device. Example: digits "01234" parse to 1234,
     * which becomes 12.34 before splitDecimalDown(…, 1) in centimetres, or 1.234 before
     * splitDecimalDown(…, 2) in inches. Non-digit text makes Integer.parseInt throw
     * NumberFormatException.
     */
    TapeData decodeMeasureData(byte[] data) {
        TapeData tapeData = new TapeData();

        //根据标识符区分 标尺是否已回缩到最短处
        if (data[17] == 0x53) {
            tapeData.setDataType(TapeDataType.MEASURE_END);
        } else {
            tapeData.setDataType(TapeDataType.REAL_TIME_LENGTH);
        }

        //根据标识符区分 单位
        if (data[18] == 0x4D) {
            tapeData.setUnit(LengthUnit.UNIT_CM);
        } else {
            tapeData.setUnit(LengthUnit.UNIT_IN);
        }

        long measureTime = ConvertUtils.getCurrentSeconds();

        tapeData.setMeasureTime(measureTime);

        String valueString = ConvertUtils.ascii2Str(new byte[]{data[1], data[2], data[3], data[4], data[5]});

        double value = 0D;
        if (tapeData.getUnit() == LengthUnit.UNIT_CM) {
            value = Double.parseDouble(ConvertUtils.splitDecimalDown(Integer.parseInt(valueString) * 0.01, 1));
        } else {
            value = Double.parseDouble(ConvertUtils.splitDecimalDown(Integer.parseInt(valueString) * 0.001, 2));
        }
        tapeData.setValue(value);
        return tapeData;
    }
}
