package com.dravanex.struct.blecenter.feature.request.inter;

import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.feature.SingleTask;

/**
 * 使能任务的结束回调
 */
@FunctionalInterface
public interface EnableRequestDoneAction extends SingleTaskDoneAction {
    /**
     * 使能请求的回调
     *
     * @param response   使能任务结果
     * @param singleTask 单任务
     */
    void run(LibResponse response, SingleTask singleTask);
}
