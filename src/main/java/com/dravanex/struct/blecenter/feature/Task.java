/*
 * Observable base shared by single and composite tasks. Subclasses set taskType and libResponse
 * and implement the lifecycle methods, and observers learn of results through Observable.
 */
package com.dravanex.struct.blecenter.feature;

import com.dravanex.struct.blecenter.exception.LibResponse;

import java.util.Observable;

public abstract class Task extends Observable {
    /**
     * 任务的标识类型，类，不同的类产生的任务不同
     */
    protected TaskType taskType;
    /**
     * 任务执行的响应
     */
    protected LibResponse libResponse;

    public abstract void initTaskId();

    public abstract boolean isDone();

    public abstract boolean isInExecuting();

    protected abstract boolean isSuccess();

    public abstract void cancel();

    public abstract void execute();

    public TaskType getTaskType() {
        return taskType;
    }

    public LibResponse getLibResponse() {
        return libResponse;
    }
}
