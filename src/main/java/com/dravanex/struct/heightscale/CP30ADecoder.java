/*
 * Builds a CP30AData record from a CP30A measurement frame, reading each field at a fixed offset
 * from 2 to 10, so the frame needs at least 11 bytes.
 */
package com.dravanex.struct.heightscale;

import com.dravanex.struct.blecenter.abstraction.Decoder;
import com.dravanex.struct.blecenter.constant.Gender;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.heightscale.constant.HeightWorkMode;
import com.dravanex.struct.heightscale.model.CP30AData;

public class CP30ADecoder implements Decoder {

    protected CP30ADecoder() {
    }

    CP30AData decode0x10(byte[] data) {
        CP30AData measureData = new CP30AData();
        int sex = data[2];
        // Only 0x01 maps to female; any other byte, such as 0x00, gives male.
        if (sex == 0x01) {
            measureData.setGender(Gender.FEMALE);
        } else {
            measureData.setGender(Gender.MALE);
        }
        int age = ConvertUtils.byte2Int(data[3]);
        measureData.setAge(age);
        double height = ConvertUtils.twoByte2Double(data[4], data[5], 0.1d);
        measureData.setHeight(height);

        int impFlag = data[6];
        // Bytes 7 and 8 are read as body fat only when this flag is 0x01; otherwise body fat stays
        // unset and the mode is weight-only.
        if (impFlag == 0x01) {
            measureData.setWorkMode(HeightWorkMode.FAT);
            double bodyFatRate = ConvertUtils.twoByte2Double(data[7], data[8], 0.1d);
            measureData.setBodyFatRate(bodyFatRate);
        } else {
            measureData.setWorkMode(HeightWorkMode.WEIGHT);
        }

        double weight = ConvertUtils.twoByte2Double(data[9], data[10], 0.1d);
        measureData.setWeight(weight);

        // The time comes from the phone clock at decode time, not from the frame.
        long measureTime = ConvertUtils.getCurrentSeconds();
        measureData.setMeasureTime(measureTime);

        return measureData;
    }

}
