package com.dravanex.struct.heightscale.abstraction.flow;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.constant.LengthUnit;
import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.heightscale.constant.HeightTaskType;

/**
 * Unlike the outside setScaleUnit, this one takes a HeightTaskType. Its unique flag decides
 * whether a new unit request overrides an older one of the same type.
 */
public interface HeightSettingControl {


    /**
     * 同步时间
     * <p>
     * 直接发送指令，不经过任务
     */
    void syncScaleTime();

    /**
     * 设置单位
     *
     * @param targetWeightUnit 体重单位
     * @param targetLengthUnit 尺寸单位，身高、坐高、腿长、臀围单位
     * @param taskType         不同的task代表任务，同一个任务需要设置的唯一任务则是新设置覆盖老设置
     * @return 响应
     */
    LibResponse setScaleUnit(@NonNull HeightTaskType taskType, @NonNull WeightUnit targetWeightUnit, @NonNull LengthUnit targetLengthUnit);

    /**
     * 回复已经接到配网结果
     */
    void replyReceivedPairNetResult();
}
