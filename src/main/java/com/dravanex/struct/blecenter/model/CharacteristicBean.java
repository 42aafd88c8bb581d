/*
 * Wraps one GATT characteristic with an internal key and a bit mask of capabilities, and answers
 * each capability question by testing one bit of that mask. The mask is built by ORing Mode
 * values, so capabilities combine; for example a mask of 5 (NOTIFY 1 | READ 4) makes supportNotify
 * and supportRead true and supportWrite false.
 */
package com.dravanex.struct.blecenter.model;

import android.bluetooth.BluetoothGattCharacteristic;

public class CharacteristicBean {

    private final int modeValue;
    private final String internalKey;
    private final BluetoothGattCharacteristic bgc;

    public CharacteristicBean(int modeValue, String internalKey, BluetoothGattCharacteristic bgc) {
        this.modeValue = modeValue;
        this.internalKey = internalKey;
        this.bgc = bgc;
    }

    public String getInternalKey() {
        return internalKey;
    }

    public BluetoothGattCharacteristic getBgc() {
        return bgc;
    }

    /**
     * Each constant is a distinct single bit, so masks can combine them without overlap.
     */
    public enum Mode {
        NOTIFY(1),
        INDICATE(1 << 1),
        READ(1 << 2),
        WRITE(1 << 3),
        CAN_ENABLE(1 << 4);

        private final int value;

        Mode(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

    }


    public boolean supportNotify() {
        return (modeValue & Mode.NOTIFY.value) == Mode.NOTIFY.value;
    }

    public boolean supportIndicate() {
        return (modeValue & Mode.INDICATE.value) == Mode.INDICATE.value;
    }

    /**
     * 是否能够使能： 存在显示调用，或者这个特征值支持 indicate 或 notify
     *
     * @return Bool
     */
    public boolean canEnable() {
        // A mask with only the CAN_ENABLE bit, such as 16, is enough to return true even though
        // neither NOTIFY nor INDICATE is set.
        return (modeValue & Mode.CAN_ENABLE.value) == Mode.CAN_ENABLE.value || supportIndicate() || supportNotify();
    }

    /**
     * 是否支持主动读取特征值的数据
     *
     * @return Bool
     */
    public boolean supportRead() {
        return (modeValue & Mode.READ.value) == Mode.READ.value;
    }

    /**
     * 是否支持主动写入
     *
     * @return Bool
     */
    public boolean supportWrite() {
        return (modeValue & Mode.WRITE.value) == Mode.WRITE.value;
    }
}
