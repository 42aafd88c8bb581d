package com.dravanex.struct.tape.abstraction.listener;

import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.tape.model.TapeDevice;

/**
 * 围度尺连接状态回调
 */
public interface TapeStatusListener {
    /**
     * 设备已经连接的回调
     */
    void onConnected(TapeDevice device);

    /**
     * 设备断开链接的回调
     */
    void onDisconnected(TapeDevice device);

    /**
     * 设备连接失败的回调
     */
    void onConnectFail(TapeDevice device);

    /**
     * 设备开启了接口交互回调
     */
    void onDeviceAllowInteract(LibResponse libResponse, TapeDevice device);
}
