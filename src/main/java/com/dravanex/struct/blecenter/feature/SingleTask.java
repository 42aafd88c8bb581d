/*
 * Base for a single command task that retries on a main-thread timer. execute counts an attempt,
 * arms the timer and hands the work to realExecuteDeal. When the timer fires, it either runs
 * execute again or finishes the task with TIMEOUT. acceptResponse is the shown path that marks the
 * task done: it stores the response, stops the timer, runs the subclass's checkMatchOrDoneAction
 * and then notifies observers such as ComposeTask.
 */
package com.dravanex.struct.blecenter.feature;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.feature.request.inter.SingleTaskDoneAction;
import com.dravanex.struct.blecenter.utils.QNLogger;

/**
 * 当一个请求来到队列时，就应该进行一组多余参数的设置，之后的任务执行过程中，不应该再添加重复的操作
 */
public abstract class SingleTask extends Task {
    /**
     * 真实执行交给外部执行，并将结果返回
     */
    protected RealExecuteDeal realExecuteDeal;

    /**
     * Set by the subclass builders; each subclass casts it to its own callback interface.
     */
    protected SingleTaskDoneAction singleTaskDoneAction;
    /**
     * Once-only flag checked by each subclass's checkMatchOrDoneAction.
     */
    protected volatile boolean hasCalledSingleTaskDoneAction;

    protected volatile boolean isDone;
    /**
     * 正在执行
     */
    protected volatile boolean inExecuting;

    /**
     * Timer callbacks run on the main thread, whatever thread called execute.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutCallBack = () -> {
        // After the first attempt, up to maxRepeatCount further attempts are allowed before the
        // timer gives up.
        if (isReachMaxRepeatCount()) {
            acceptResponse(LibCommonResponse.TIMEOUT);
        } else {
            execute();
        }
    };

    /**
     * 任务执行的时刻
     */
    protected volatile long executeTimeStamp;

    /**
     * 当前任务执行的次数
     */
    protected volatile int executeCount;

    /**
     * 单任务超时
     */
    protected long executeTimeout = 3000;
    /**
     * 单任务最大重复执行次数
     */
    protected int maxRepeatCount;

    public void acceptResponse(@NonNull LibResponse libResponse) {
        QNLogger.logD("任务执行结果: taskId: " + taskType + " libResponse: " + libResponse);
        this.libResponse = libResponse;
        // On the timer path this method is reached with TIMEOUT after the callback has already
        // run; any other response cancels the pending timer.
        if (libResponse.match(LibCommonResponse.TIMEOUT)) {
            QNLogger.logE("命令超时时间: " + executeTimeout + " " + taskType);
        } else {
            mHandler.removeCallbacks(timeoutCallBack);
        }
        // isDone and libResponse are set before the done action and the observers run, so both see
        // the final state. setChanged must come before notifyObservers, or no observer is told.
        isDone = true;
        checkMatchOrDoneAction();
        setChanged();
        notifyObservers(libResponse);
    }

    protected abstract void checkMatchOrDoneAction();

    @Override
    protected synchronized void setChanged() {
        super.setChanged();
    }

    @Override
    public boolean isDone() {
        return isDone;
    }

    @Override
    public boolean isInExecuting() {
        return inExecuting;
    }

    @Override
    protected boolean isSuccess() {
        return null != libResponse && libResponse.isSuccess();
    }

    @Override
    public void cancel() {
        // Clears the command hook, any pending retry and all observers, but leaves isDone
        // unchanged.
        realExecuteDeal = null;
        mHandler.removeCallbacks(timeoutCallBack);
        this.deleteObservers();
    }

    @Override
    public void execute() {
        inExecuting = true;
        executeTimeStamp = System.currentTimeMillis();
        executeCount++;
        QNLogger.logE("执行任务: " + taskType);
        // Removing the callback first keeps at most one timer pending across retries.
        mHandler.removeCallbacks(timeoutCallBack);
        // A timeout of zero or less disables the timer, so the task can then finish only through
        // acceptResponse.
        if (executeTimeout > 0) {
            mHandler.postDelayed(timeoutCallBack, executeTimeout);
        }
        if (null != realExecuteDeal) {
            LibResponse result = realExecuteDeal.realExecute(this);
            if (!result.isSuccess()) {
                acceptResponse(result);
            }
        }
    }

    public void setInExecuting(boolean inExecuting) {
        this.inExecuting = inExecuting;
    }

    public long getExecuteTimeStamp() {
        return executeTimeStamp;
    }

    public void setExecuteTimeStamp(long executeTimeStamp) {
        this.executeTimeStamp = executeTimeStamp;
    }

    public int getExecuteCount() {
        return executeCount;
    }

    public void setExecuteCount(int executeCount) {
        this.executeCount = executeCount;
    }

    public boolean isReachMaxRepeatCount() {
        // With maxRepeatCount 0, the first timeout ends the task (count 1 >= 1). With
        // maxRepeatCount 2, three attempts run before TIMEOUT.
        return executeCount >= maxRepeatCount + 1;
    }

    public boolean isExecuteTimeOut() {
        long duration = System.currentTimeMillis() - executeTimeStamp;
        // With executeTimeout 3000 and a start 3500 ms ago, 3500 - 3000 = 500 > 0, so this returns
        // true. At exactly 3000 ms it returns false.
        return duration - executeTimeout > 0;
    }
}
