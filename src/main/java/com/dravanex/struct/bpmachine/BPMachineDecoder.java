/*
 * Turns raw notification frames from the monitor into device state, measurement records and wifi
 * scan entries. Each decode method reads fields at fixed offsets and returns null, or does
 * nothing, when the frame is too short for those offsets. Readings are graded against the device's
 * current standard. decode0x56 is the only method that keeps state: it gathers the SSID packets of
 * a multi-packet reply in a queue shared across calls and returns a result only on the final
 * packet.
 */
package com.dravanex.struct.bpmachine;

import com.dravanex.struct.blecenter.abstraction.Decoder;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.bpmachine.constant.BPMachineDataType;
import com.dravanex.struct.bpmachine.constant.Judgment;
import com.dravanex.struct.bpmachine.constant.MeasureError;
import com.dravanex.struct.bpmachine.constant.PressureUnit;
import com.dravanex.struct.bpmachine.model.BPMachineData;
import com.dravanex.struct.bpmachine.model.BPMachineDevice;
import com.dravanex.struct.bpmachine.model.BPMachineWifiInfo;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 协议解码类
 */
public class BPMachineDecoder implements Decoder {
    /**
     * Holds the SSID packets of the reply currently being assembled. It is cleared when packet 1
     * arrives and drained when the last packet arrives.
     */
    private final ConcurrentLinkedQueue<byte[]> mSSIDComposeQueue = new ConcurrentLinkedQueue<>();

    protected BPMachineDecoder() {
    }

    // 解析设备信息返回数据包
    void decode0x12(byte[] data, BPMachineDevice device) {
        if (null == data || data.length < 13) {
            return;
        }
        byte deviceInfo = data[2];
        device.setDeviceInfo(ConvertUtils.byte2Int(deviceInfo));
        byte deviceState = data[4];
        device.setDeviceStatus(ConvertUtils.byte2Int(deviceState));
        int storageCount = ConvertUtils.twoByte2Int(data[11], data[12]);// 存储数据条数
        device.setStorageDataCount(storageCount);
    }

    BPMachineData decode0x10(byte[] data, BPMachineDevice device) {
        // A finished measurement (data[2] == 0x01) needs 15 bytes. Any other value is treated as
        // an error frame and needs a 16th byte for the error code at index 15.
        if (null == data || data.length < 15 || (data[2] != 0x01 && data.length < 16)) {
            return null;
        }
        BPMachineData measureData = new BPMachineData();
        if (data[2] == 0x01) {
            measureData.setDataType(BPMachineDataType.END);
        } else {
            measureData.setDataType(BPMachineDataType.ERROR);
            MeasureError error = MeasureError.createMeasureErrorByCode(data[15]);
            measureData.setMeasureError(error);
        }
        measureData.setDeviceUserIndex(data[3]);
        byte[] dateTime = new byte[]{data[4], data[5], data[6], data[7], data[8], data[9]};
        long measureTime = ConvertUtils.bytes2000YMDHMS2Utc(dateTime);
        measureTime = ConvertUtils.fixMeasureTime(measureTime);
        measureData.setMeasureTime(measureTime);
        byte status = data[14];
        double unitValue;
        // Bit 0 of the status byte picks the unit. When set, the unit is kPa and raw values are
        // scaled by 0.1; when clear, the unit is mmHg and values are used as sent.
        if ((status & 0x01) == 0x01) {// 单位
            unitValue = 0.1;
            measureData.setUnit(PressureUnit.KPA);
        } else {
            unitValue = 1.0;
            measureData.setUnit(PressureUnit.MMHG);
        }
        measureData.setSystolicPressure(ConvertUtils.twoByte2Double(data[10], data[11], unitValue));
        measureData.setDiastolicPressure(ConvertUtils.byte2Double(data[12], unitValue));
        measureData.setHeartRate(ConvertUtils.byte2Int(data[13]));
        // The remaining status bits, shifted down, form the judgment code. For example, status
        // 0x07 gives kPa and code 3.
        int judgmentCode = status >> 1;
        Judgment judgment = Judgment.createJudgmentByCode(judgmentCode, device.getNowStandard());
        measureData.setJudgment(judgment);

        return measureData;
    }

    /**
     * Decodes one stored record. Its layout matches decode0x10 moved three bytes later, after the
     * total count (bytes 2 to 3) and this record's index (bytes 4 to 5). It needs 18 bytes to
     * reach the status byte at index 17.
     */
    BPMachineData decode0x23(byte[] data, BPMachineDevice device) {
        if (null == data || data.length < 18) {
            return null;
        }
        BPMachineData measureData = new BPMachineData();
        measureData.setDataType(BPMachineDataType.STORAGE);
        int totalCount = ConvertUtils.twoByte2Int(data[2], data[3]);
        measureData.setStorageTotalCount(totalCount);
        int currentCount = ConvertUtils.twoByte2Int(data[4], data[5]);
        measureData.setCurStorageIndex(currentCount);
        measureData.setDeviceUserIndex(data[6]);
        byte[] dateTime = new byte[]{data[7], data[8], data[9], data[10], data[11], data[12]};
        long measureTime = ConvertUtils.bytes2000YMDHMS2Utc(dateTime);
        measureTime = ConvertUtils.fixMeasureTime(measureTime);
        measureData.setMeasureTime(measureTime);
        byte status = data[17];
        double unitValue;
        if ((status & 0x01) == 0x01) {// 单位
            unitValue = 0.1;
            measureData.setUnit(PressureUnit.KPA);
        } else {
            unitValue = 1.0;
            measureData.setUnit(PressureUnit.MMHG);
        }
        measureData.setSystolicPressure(ConvertUtils.twoByte2Double(data[13], data[14], unitValue));
        measureData.setDiastolicPressure(ConvertUtils.byte2Double(data[15], unitValue));
        measureData.setHeartRate(ConvertUtils.byte2Int(data[16]));
        int judgmentCode = status >> 1;
        Judgment judgment = Judgment.createJudgmentByCode(judgmentCode, device.getNowStandard());
        measureData.setJudgment(judgment);

        return measureData;
    }

    BPMachineWifiInfo decode0x56(byte[] data) {
        if (null == data || data.length < 4) {
            return null;
        }
        // The high nibble of byte 2 is the total packet count and the low nibble is the current
        // packet number, as the logs label them. For example, 0x32 means packet 2 of 3.
        final int packH = ConvertUtils.byteHighFourBit2Int(data[2]);
        final int packL = ConvertUtils.byteLowFourBit2Int(data[2]);
        QNLogger.logInteriorD("BPMachine", "SSID数据当前包数: " + packL);
        QNLogger.logInteriorD("BPMachine", "SSID数据总包数: " + packH);
        // Packet 1 starts a new reply, so any leftovers from an earlier, unfinished reply are
        // dropped first.
        if (packL == 1) {
            mSSIDComposeQueue.clear();
        }
        mSSIDComposeQueue.offer(data);
        // Until the current number equals the total, the packet is only queued and null is
        // returned.
        if (packH != packL) {
            return null;
        }
        BPMachineWifiInfo wifiInfo = new BPMachineWifiInfo();
        // 组装ssid
        ArrayList<Byte> ssidList = new ArrayList<>();
        // Polls as many packets as the total says. A missing packet polls as null and is skipped,
        // so the SSID comes out shorter. The rssi is set from byte 1 of every packet, so the last
        // packet's value remains.
        for (int i = 0; i < packH; i++) {
            byte[] tempData = mSSIDComposeQueue.poll();
            if (null != tempData && tempData.length >= 4) {
                wifiInfo.setRssi(tempData[1]);
                // Each packet contributes bytes from index 3 up to, but not including, its last
                // byte. For example, a 10-byte packet gives indexes 3 to 8, and a 4-byte packet
                // gives nothing.
                byte[] ssidData = new byte[tempData.length - 4];
                System.arraycopy(tempData, 3, ssidData, 0, ssidData.length);
                for (int k = 0; k < ssidData.length; k++) {
                    ssidList.add(ssidData[k]);
                }
            }
        }
        byte[] ssidByte = new byte[ssidList.size()];
        for (int i = 0; i < ssidList.size(); i++) {
            ssidByte[i] = ssidList.get(i);
        }
        // The joined bytes from all packets are turned into the SSID text by
        // ConvertUtils.base64Bytes2String.
        String ssidName = ConvertUtils.base64Bytes2String(ssidByte);
        wifiInfo.setSsid(ssidName);
        QNLogger.logInteriorD("BPMachine", "扫描到周围WIFI: " + wifiInfo);
        return wifiInfo;
    }

}
