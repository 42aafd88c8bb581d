package com.dravanex.struct.blecenter.feature.request.inter;

import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.feature.SingleTask;

/**
 * 写操作的结束回调
 */
public interface WriteRequestDoneAction extends SingleTaskDoneAction {

    /**
     * 任务出错时回调
     *
     * @param _libResponse 出错信息响应
     * @param _singleTask  传入的单个任务对象
     */
    void runOnError(LibResponse _libResponse, SingleTask _singleTask);

    /**
     * 收到设备数据时回调
     *
     * @param _bytes      设备响应数据
     * @param _singleTask 传入的单个任务对象
     */
    void runOnReceiveData(byte[] _bytes, SingleTask _singleTask);


    /**
     * 最后会执行
     *
     * @param singleTask 传入的单个任务对象
     */
    default void runOnFinally(SingleTask singleTask) {

    }

}
