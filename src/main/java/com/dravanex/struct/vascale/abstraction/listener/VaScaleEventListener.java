/*
 * Callbacks that report each VaScale command outcome as a LibResponse together with the device,
 * plus the battery percentage and lists of scale user info. The result methods mirror the
 * VaOutsideControl and VaSettingControl commands by name. The register, visit and
 * update-without-visit results also carry the VaScaleUser involved.
 */
package com.dravanex.struct.vascale.abstraction.listener;

import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.vascale.model.VaScaleDevice;
import com.dravanex.struct.vascale.model.VaScaleUser;
import com.dravanex.struct.vascale.model.VaScaleUserInfo;

import java.util.List;

public interface VaScaleEventListener {
    
    void onDeleteUserResult(LibResponse response, VaScaleDevice device);
    
    void onRegisterUserResult(LibResponse response, VaScaleDevice device, VaScaleUser user);

    void onVisitUserResult(LibResponse response, VaScaleDevice device, VaScaleUser user);

    void onUpdateUserInfoWithoutVisitResult(LibResponse response, VaScaleDevice device, VaScaleUser user);
    
    void onIdentifyWeightResult(LibResponse response, VaScaleDevice device);
    
    /**
     * This result alone carries a MAC string in addition to the device.
     */
    void onOverwriteEightResistanceResult(LibResponse response, String mac, VaScaleDevice device);
    
    void onSendVaAdjustVisitorDataResult(LibResponse response, VaScaleDevice device);
    
    void onSetUnitResult(LibResponse response, VaScaleDevice device);

    void onSetMeasureFatModeResult(LibResponse response, VaScaleDevice device);
    
    void onSetScaleConfigResult(LibResponse response, VaScaleDevice device);
    
    void onGetBatteryPercentage(int percentage, VaScaleDevice device);
    
    /**
     * readIndex is passed back beside the user info list, matching the parameter of
     * readScaleUserInfo.
     */
    void onGetScaleUserInfoList(List<Integer> readIndex, List<VaScaleUserInfo> scaleUserInfoList, VaScaleDevice device);

}
