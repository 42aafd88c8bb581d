/*
 * Base for BLE device models: stores the advertised name, MAC, signal strength, internal model,
 * channel type and an interaction flag. Subclasses fill these in and restore them from a Parcel
 * through readFromParcel. Outside code can read every field through its getter but can change only
 * allowInteract.
 */
package com.dravanex.struct.blecenter.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/*
 * 描述：BaseDevice负责蓝牙设备的基础信息，参数意义如下
 *      bluetoothName：蓝牙广播名称
 *      mac：蓝牙广播MAC
 *      internalModel：设备内部型号
 *      rssi：蓝牙广播RSSI
 *      libDeviceType：蓝牙信道类型
 *      allowInteract：是否交互
 */
public abstract class BaseDevice implements Parcelable {

    /**
     * 从 Parcel 中恢复设备信息
     */
    public abstract void readFromParcel(Parcel source);

    protected String bluetoothName;

    protected String mac;

    protected int rssi;

    protected String internalModel;

    protected LibraryDeviceType libDeviceType;

    protected boolean allowInteract;

    /**
     * True only if name, MAC and internal model are all non-null and non-empty and a device type
     * is set; rssi and allowInteract are not checked, so an rssi of 0 still passes.
     */
    public boolean checkValid(){
        return !TextUtils.isEmpty(bluetoothName) && !TextUtils.isEmpty(mac) && !TextUtils.isEmpty(internalModel)
                && null != libDeviceType;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public String getMac() {
        return mac;
    }

    public int getRssi() {
        return rssi;
    }

    public String getInternalModel() {
        return internalModel;
    }

    public LibraryDeviceType getLibDeviceType() {
        return libDeviceType;
    }

    public boolean isAllowInteract() {
        return allowInteract;
    }

    public void setAllowInteract(boolean allowInteract) {
        this.allowInteract = allowInteract;
    }
}
