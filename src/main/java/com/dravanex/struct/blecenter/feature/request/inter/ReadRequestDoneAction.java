package com.dravanex.struct.blecenter.feature.request.inter;

import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.feature.SingleTask;

/**
 * 单个读取任务的结束回调
 */
public interface ReadRequestDoneAction extends SingleTaskDoneAction {

    /**
     * 任务出错时回调
     *
     * @param response   错误信息
     * @param singleTask 单任务
     */
    void runOnError(LibResponse response, SingleTask singleTask);

    /**
     * 接收到数据时调用
     *
     * @param _bytes     从设备收到的数据
     * @param singleTask 单任务
     */
    void runOnReceiveData(byte[] _bytes, SingleTask singleTask);

}
