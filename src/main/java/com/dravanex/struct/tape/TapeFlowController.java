/*
 * Rebuilds 20-byte tape frames from BLE notifications and turns each one into a device event. A
 * frame starts with 0x2A and ends with 0x0A at index 19. A whole frame is used at once, while a
 * frame split over several notifications is collected in composeList across calls until a tail
 * byte completes it. Each valid frame is either a shutdown signal, forwarded as onDeviceClose, or
 * a measurement decoded by TapeDecoder and passed to the manager. Repeated measure-end results
 * within a second are dropped.
 */
package com.dravanex.struct.tape;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.tape.constant.TapeDataType;
import com.dravanex.struct.tape.model.TapeData;
import com.dravanex.struct.tape.model.TapeDevice;

import java.util.ArrayList;
import java.util.List;

public class TapeFlowController extends TapeFlowControl {
    /**
     * The last measure-end result passed on. It is replaced only when a new one is accepted, so
     * the one-second window counts from the last accepted result.
     */
    private TapeData lastMeasureEndData;
    /**
     * Bytes of a partly received frame, kept between decode calls; empty means no frame is in
     * progress.
     */
    private List<Byte> composeList = new ArrayList<>();

    public TapeFlowController(Context context, TapeProfileExecutorImpl executor, TapeDecoder decoder, TapeDevice device, Operation operation) {
        super(context, executor, decoder, device, operation);
    }


    @Override
    public void decode(BluetoothGattCharacteristic characteristic) {
        if (null == characteristic) {
            QNLogger.logE("Tape", "Decoder 收到的特征值为 null");
            return;
        }

        String characteristicUuid = ConvertUtils.uuidClip(characteristic.getUuid());
        byte[] data = characteristic.getValue();
        if (null == characteristic.getValue()) {
            QNLogger.logE("Tape", "Decoder 收到的 data 为 null");
            return;
        }
        QNLogger.logI("Tape", characteristicUuid + "       收到: " + ConvertUtils.bytes2HexString(data));

        byte[] decodeData = new byte[0];

        // A complete frame in one packet also throws away any half-built frame.
        if (isValidData(data)) {
            decodeData = new byte[20];
            System.arraycopy(data, 0, decodeData, 0, 20);
            composeList.clear();
        } else {
            // A packet that starts with the head byte but is not a full frame starts a new partial
            // frame and waits for more data.
            if (data[0] == 0x2A) {
                composeList.clear();
                for (int i = 0; i < data.length; i++) {
                    composeList.add(data[i]);
                }
                return;
            } else {
                //不是帧头 但是存在帧尾标识 拼包
                //如果存在帧尾标识 则认定拼包完成
                int index = indexOf(data, (byte) 0x0A);
                if (!composeList.isEmpty() && index >= 0) {
                    for (int i = 0; i <= index; i++) {
                        composeList.add(data[i]);
                    }

                    if (!isValidData(composeList)) {
                        composeList.clear();
                        return;
                    }

                    // composeList holds exactly 20 bytes here, so the copy fills the array.
                    decodeData = new byte[20];
                    for (int i = 0; i < composeList.size(); i++) {
                        decodeData[i] = composeList.get(i);
                    }

                    composeList.clear();

                    //粘包下一帧有帧尾 有帧头 加入到下一轮的数据里
                    if (data.length > index + 1) {
                        if (data[index + 1] == 0x2A) {
                            for (int i = index + 1; i < data.length; i++) {
                                composeList.add(data[i]);
                            }
                        } else {
                            composeList.clear();
                        }
                    }
                }
            }
        }

        //对数据进行判断是否合法
        if (isValidData(decodeData)) {
            if (decodeData[0] == 0x2A) {
                //关机标识
                if (decodeData[15] == 0x31) {
                    if (null != getDeviceManager()) {
                        getDeviceManager().onDeviceClose(mDevice);
                    }

                } else {
                    TapeData tapeData = mDecoder.decodeMeasureData(decodeData);
                    //测量数据上报逻辑处理
                    if (null != getDeviceManager()) {
                        // Every valid real-time frame is forwarded without filtering.
                        if (tapeData.getDataType() == TapeDataType.REAL_TIME_LENGTH) {
                            getDeviceManager().onGetRealTimeLengthData(tapeData, mDevice);
                        } else if (tapeData.getDataType() == TapeDataType.MEASURE_END) {
                            // A measure-end result needs a gap of more than one second from the
                            // last accepted one. With the last at 100, a result at 101 is dropped,
                            // and one at 102 is accepted and becomes the new reference. The first
                            // result is always accepted.
                            boolean acceptMeasureEndData = true;

                            if (null != lastMeasureEndData) {
                                //大于1秒 即为新数据
                                if ((tapeData.getMeasureTime() - lastMeasureEndData.getMeasureTime()) > 1) {
                                    lastMeasureEndData = tapeData;
                                } else {
                                    acceptMeasureEndData = false;
                                }
                            } else {
                                lastMeasureEndData = tapeData;
                            }

                            if (acceptMeasureEndData) {
                                getDeviceManager().onGetMeasureEndData(lastMeasureEndData, mDevice);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks for length 20 plus the head and tail bytes. It is used both on raw packets and on the
     * built frame, and the empty initial array fails it.
     */
    private boolean isValidData(byte[] datas) {
        return datas.length == 20 && datas[0] == 0x2A && datas[19] == 0x0A;
    }

    /**
     * Returns the first index of key, or -1 when the key is absent or the array is empty.
     */
    private int indexOf(byte[] datas, byte key) {
        if (datas.length > 0) {
            for (int i = 0; i < datas.length; i++) {
                if (datas[i] == key) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * The same check as for the array, done on the buffered bytes; each Byte is unboxed before the
     * comparison.
     */
    private boolean isValidData(List<Byte> recieveDatas) {
        return recieveDatas.size() == 20 && recieveDatas.get(0) == 0x2A && recieveDatas.get(19) == 0x0A;
    }
}
