package com.dravanex.struct.tape.abstraction.listener;

import com.dravanex.struct.tape.model.TapeDevice;

/**
 * 围度尺事件回调
 */
public interface TapeEventListener {
    /**
     * 围度尺关机
     */
    void onDeviceClose(TapeDevice device);
}
