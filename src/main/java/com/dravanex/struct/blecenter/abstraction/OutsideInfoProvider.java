package com.dravanex.struct.blecenter.abstraction;

import com.dravanex.struct.blecenter.base.LibraryDeviceType;
import com.dravanex.struct.blecenter.model.EightResistanceData;

/**
 * 外部信息的提供者，由外部通过 OutsideInfoQuerier.setProvider 设置
 */
public interface OutsideInfoProvider {

    /**
     * 查询需要覆盖的八电极阻抗数据
     *
     * @param overwriteScene 覆盖场景，见 EightResistanceData.SCENE_*
     * @param deviceType     设备类型
     * @return 需要覆盖的数据，为 null 时不覆盖
     */
    EightResistanceData queryNeedOverwriteData(String overwriteScene, LibraryDeviceType deviceType);
}
