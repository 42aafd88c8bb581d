package com.dravanex.struct.tape.abstraction.listener;

import com.dravanex.struct.tape.model.TapeData;
import com.dravanex.struct.tape.model.TapeDevice;

/**
 * 围度尺数据回调
 */
public interface TapeDataListener {
    /**
     * 实时长度
     */
    void onGetRealTimeLengthData(TapeData tapeData, TapeDevice device);

    /**
     * 测量结束的长度
     */
    void onGetMeasureEndData(TapeData tapeData, TapeDevice device);
}
