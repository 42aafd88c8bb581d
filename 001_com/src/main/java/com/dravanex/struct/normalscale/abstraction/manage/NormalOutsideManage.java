package com.dravanex.struct.normalscale.abstraction.manage;

import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.normalscale.model.NormalScaleDevice;

public interface NormalOutsideManage {
    /**
     * 设置秤的单位
     *
     * @param weightUnitEnum 重量单位
     * @param normalScaleDevice   公版秤
     */
    LibResponse setScaleUnit(WeightUnit weightUnitEnum, NormalScaleDevice normalScaleDevice);
}
