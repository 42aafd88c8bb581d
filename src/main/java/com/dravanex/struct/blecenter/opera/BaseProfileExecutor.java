/*
 * Base for per-device executors. It owns a queue of Task objects and a background loop that runs
 * them one at a time in arrival order. It also holds shared state that subclasses use for
 * connecting, disconnecting and decoding: the context, a main-thread Handler, the Bluetooth
 * adapter, the target device and the flow controller. Work is queued with addTask. The loop,
 * started in the constructor, executes the head task, waits until it reports done, then drops it
 * and moves on. release stops the loop, cancels and clears pending tasks, and releases the flow
 * controller.
 */
package com.dravanex.struct.blecenter.opera;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.abstraction.Decoder;
import com.dravanex.struct.blecenter.abstraction.DeviceManager;
import com.dravanex.struct.blecenter.abstraction.ExtendTag;
import com.dravanex.struct.blecenter.abstraction.FlowControl;
import com.dravanex.struct.blecenter.base.BaseDevice;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.feature.Task;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.utils.BleUtils;
import com.dravanex.struct.blecenter.utils.QNLogger;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 与设备连接/断开等设备的通信直接相关的操作抽象，包括任务队列管理、连接/断开执行、控制器流初始化
 */
@SuppressWarnings("AlibabaAvoidManuallyCreateThread")
public abstract class BaseProfileExecutor implements ExtendTag {

    /**
     * 目标设备，可能是 蓝牙设备或广播设备
     */
    protected BaseDevice mTargetBaseDevice;
    /**
     * 主线程的 handler
     */
    protected Handler mHandler;
    /**
     * 上下文
     */
    protected Context mContext;

    /**
     * 用户是否主动断开连接
     */
    protected boolean userCallDisconnect;

    /**
     * 待执行的任务队列
     */
    protected final ConcurrentLinkedQueue<Task> mTaskQueue = new ConcurrentLinkedQueue<>();

    /**
     * 流控制器，由具体的执行器初始化
     */
    protected FlowControl<? extends BaseProfileExecutor, ? extends Decoder, ? extends BaseDevice, ? extends DeviceManager> mFlowController;

    protected final BluetoothAdapter mBluetoothAdapter;


    protected BaseProfileExecutor(Context context, BaseDevice targetBaseDevice) {
        mContext = context;
        // Bound to the main looper, so anything posted through mHandler runs on the UI thread
        // whichever thread builds the executor.
        mHandler = new Handler(Looper.getMainLooper());
        mBluetoothAdapter = BleUtils.getBluetoothAdapter(context);
        mTargetBaseDevice = targetBaseDevice;
        // The polling loop starts before any subclass constructor body runs, so tasks can be
        // queued as soon as the object exists.
        initExecuteTaskThread();
    }

    /**
     * Volatile so that clearing it in release on another thread is seen by the polling thread,
     * which then leaves its loop.
     */
    protected volatile boolean nowInspect;


    /**
     * 子线程中轮询执行队列
     */
    private void initExecuteTaskThread() {
        nowInspect = true;
        OperaThreadPool.INSTANCE.submit(() -> {
            while (nowInspect) {
                if (!mTaskQueue.isEmpty()) {
                    // Only the head is examined. A task that is not done and already executing
                    // holds back every task behind it, and it is removed only once isDone returns
                    // true, which keeps execution strictly one at a time.
                    Task firstTask = mTaskQueue.peek();
                    if (null != firstTask) {
                        if (firstTask.isDone()) {
                            mTaskQueue.poll();
                        } else if (!firstTask.isInExecuting()) {
                            // On later passes execute is skipped while isInExecuting reports true;
                            // completion is detected only through isDone.
                            firstTask.execute();
                        }
                    } else {
                        QNLogger.logE(getModuleTag(), "异常错误，任务对象为空");
                    }
                }
            }
        });
    }

    /**
     * 添加任务入队，唯一类型的任务已在队列中时抛弃该任务
     *
     * @param task 任务对象
     */
    public final void addTask(@NonNull Task task) {
        // Deduplication applies only to unique task types. A match against any queued task,
        // including the one currently executing, discards the new task with just a log line;
        // nothing else is done with it here.
        if (task.getTaskType().unique()) {
            boolean repetitive = false;
            for (Task t : mTaskQueue) {
                if (t.getTaskType().match(task.getTaskType())) {
                    repetitive = true;
                    break;
                }
            }
            if (repetitive) {
                QNLogger.logE(getModuleTag(), "队列中存在尚未结束唯一的任务 " + task.getTaskType());
                return;
            }
        }
        // Tasks of non-unique types are always appended, so duplicates of them run one after
        // another.
        mTaskQueue.offer(task);
    }

    /**
     * 连接设备
     */
    public abstract void connect();

    /**
     * 断开连接
     */
    public abstract void disconnect();


    /**
     * 控制流初始化
     */
    protected abstract void initFlowController(Operation operation);


    /**
     * 蓝牙断电回调
     */
    public abstract void onBleSwitchOff();


    /**
     * 是否处于连接状态
     */
    public boolean isConnected;


    /**
     * 外部通知解除控制器的阻塞
     */
    public abstract void noticeAllowInteract(LibResponse response);

    /**
     * 获取控制器
     *
     * @return manager
     */
    protected abstract <T extends DeviceManager> T getManager();


    /**
     * 对象销毁处理
     */
    protected void release() {
        // nowInspect is cleared before the tasks are cancelled and the queue is emptied, so the
        // polling loop stops on its next check instead of starting another queued task.
        removeSelfFromManager();
        nowInspect = false;
        for (Task t : mTaskQueue) {
            t.cancel();
        }
        mTaskQueue.clear();
        // After release the target device and flow controller are null, so subclass code that runs
        // later must check them for null.
        mTargetBaseDevice = null;
        if (null != mFlowController) {
            mFlowController.release();
        }
        this.mFlowController = null;
    }

    /**
     * 移除掉 manager中自己的引用
     */
    protected abstract void removeSelfFromManager();
}
