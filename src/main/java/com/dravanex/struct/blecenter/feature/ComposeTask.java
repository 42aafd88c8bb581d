/*
 * Runs a list of SingleTasks one after another as a single task. The constructor makes this object
 * an observer of each child. execute starts the first child that is not yet done. When that child
 * reports through acceptResponse, update starts the next child, but only if the reporting child
 * succeeded. isDone works out the overall result: the response of the first finished child that
 * failed, or SUCCESS once every child is done and successful. It hands that response to the
 * optional done action.
 */
package com.dravanex.struct.blecenter.feature;

import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.feature.request.inter.ComposeTaskDoneAction;
import com.dravanex.struct.blecenter.utils.QNLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 复合任务，其实是任务类型，一个集合任务就是一个真实任务
 */
public final class ComposeTask extends Task implements Observer {
    /**
     * 所有子任务列表
     */
    private final List<SingleTask> singleTaskList = new ArrayList<>();
    /**
     * Optional callback that gets the overall response each time isDone reports completion; cancel
     * sets it to null.
     */
    private ComposeTaskDoneAction composeTaskDoneAction;

    public ComposeTask(List<? extends SingleTask> singleTasks, ComposeTaskDoneAction composeTaskDoneAction) {
        this(singleTasks);
        this.composeTaskDoneAction = composeTaskDoneAction;
    }

    /**
     * The children are copied into this task's own list, so later changes to the caller's list do
     * not affect this task.
     */
    public ComposeTask(List<? extends SingleTask> singleTasks) {
        singleTaskList.addAll(singleTasks);
        initTaskId();
        for (SingleTask singleTask : singleTaskList) {
            singleTask.addObserver(this);
        }
    }

    @Override
    public void initTaskId() {
        // The name is the simple class name, an underscore and the current time in milliseconds.
        String typeStr = this.getClass().getSimpleName() + "_" + System.currentTimeMillis();
        taskType = new DefaultTaskType(typeStr);
    }

    @Override
    public boolean isDone() {
        // A finished failing child ends the whole task at once, even if later children have not
        // run yet.
        for (SingleTask singleTask : singleTaskList) {
            if (singleTask.isDone && !singleTask.isSuccess()) {
                libResponse = singleTask.libResponse;
                if (null != composeTaskDoneAction) {
                    composeTaskDoneAction.run(libResponse);
                }
                return true;
            }
        }
        // An empty list passes both loops and is reported as done with SUCCESS. Each call that
        // returns true runs the done action again.
        boolean result = true;
        for (SingleTask singleTask : singleTaskList) {
            result = result && singleTask.isDone() && singleTask.isSuccess();
        }
        if (result) {
            libResponse = LibCommonResponse.SUCCESS;
            if (null != composeTaskDoneAction) {
                composeTaskDoneAction.run(libResponse);
            }
        }
        return result;
    }

    @Override
    public boolean isInExecuting() {
        for (SingleTask singleTask : singleTaskList) {
            if (singleTask.isInExecuting()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSuccess() {
        boolean result = true;
        for (SingleTask singleTask : singleTaskList) {
            result = result && singleTask.isSuccess();
        }
        return result;
    }

    @Override
    public void cancel() {
        for (SingleTask singleTask : singleTaskList) {
            singleTask.cancel();
        }
        // 取消后不再回调结果，清空的子任务列表不能被当作全部成功
        composeTaskDoneAction = null;
        singleTaskList.clear();
    }

    @Override
    public void execute() {
        // Children run strictly in list order, and any child that is already done is skipped.
        SingleTask curSingleTask = getFirstUndoneChild();
        if (null != curSingleTask) {
            //只有第一个打印日志
            if (singleTaskList.indexOf(curSingleTask) == 0) {
                QNLogger.logE("执行任务: " + taskType);
            }
            curSingleTask.execute();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only children notify this observer, and they pass the LibResponse from acceptResponse,
        // so both casts hold.
        Task child = (Task) o;
        LibResponse childLibResponse = (LibResponse) arg;
        QNLogger.logD("收到了子任务" + child.taskType + "的更新");
        QNLogger.logD("子任务的结果: " + childLibResponse);
        // A failed child stops the chain here: nothing further runs, and isDone later reports that
        // child's response.
        if (child.isSuccess()) {
            execute();
        }
    }

    public SingleTask getFirstUndoneChild() {
        for (int i = 0; i < singleTaskList.size(); i++) {
            if (!singleTaskList.get(i).isDone()) {
                return singleTaskList.get(i);
            }
        }
        return null;
    }
}
