package com.dravanex.struct.blecenter.feature.request.inter;

import com.dravanex.struct.blecenter.exception.LibResponse;

/**
 * 组合任务的完成回调
 */
@FunctionalInterface
public interface ComposeTaskDoneAction {

    /**
     * 组合任务结束时此方法将回调
     *
     * @param response 其中包括执行的结果信息
     */
    void run(LibResponse response);
}
