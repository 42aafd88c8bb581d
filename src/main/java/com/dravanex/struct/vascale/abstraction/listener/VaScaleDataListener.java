/*
 * Callbacks that deliver scale measurements together with the source device: live weight readings,
 * readings taken during fat measurement, the final result, and a batch of stored records.
 */
package com.dravanex.struct.vascale.abstraction.listener;

import com.dravanex.struct.vascale.model.VaScaleData;
import com.dravanex.struct.vascale.model.VaScaleDevice;

import java.util.List;

public interface VaScaleDataListener {

    void onGetRealTimeData(VaScaleData realTimeData, VaScaleDevice device);

    void onGetMeasuringFatData(VaScaleData fatRealTimeData, VaScaleDevice device);

    void onGetMeasureEndData(VaScaleData measureResult, VaScaleDevice device);

    void onGetStorageData(List<VaScaleData> storageList, VaScaleDevice device);
}
