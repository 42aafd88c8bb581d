/*
 * Declares one operation that sets a given broadcast device's weight unit and returns the outcome
 * as a LibResponse.
 */
package com.dravanex.struct.broadcastscale.abstraction.manage;

import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.broadcastscale.model.BroadcastDevice;

public interface BroadcastOutsideManage {

    LibResponse setScaleUnit(WeightUnit weightUnit, BroadcastDevice broadcastDevice);

}
