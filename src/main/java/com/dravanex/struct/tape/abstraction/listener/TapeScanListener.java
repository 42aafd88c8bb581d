package com.dravanex.struct.tape.abstraction.listener;

import com.dravanex.struct.tape.model.TapeDevice;

/**
 * 围度尺扫描回调
 */
public interface TapeScanListener {
    /**
     * 扫描到围度尺
     */
    void onDeviceAppear(TapeDevice device);
}
