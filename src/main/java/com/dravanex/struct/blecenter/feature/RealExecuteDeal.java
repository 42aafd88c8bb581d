/*
 * Hook that SingleTask.execute calls on every attempt; only a non-success result is acted on
 * there, by finishing the task.
 */
package com.dravanex.struct.blecenter.feature;

import com.dravanex.struct.blecenter.exception.LibResponse;

@FunctionalInterface
public interface RealExecuteDeal {

    /**
     * 需要在命令下达之前，需要检查外设连接/特征情况
     * 如果执行结果为失败，需要告知结果给task，任务会转而得到失败结果
     * 如果执行成功，即代表命令下达成功，结果还需要在后续的返回中进行确认
     *
     * @return 任务的执行结果
     */
    LibResponse realExecute(SingleTask singleTask);
}
