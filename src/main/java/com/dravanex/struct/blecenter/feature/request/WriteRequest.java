/*
 * Single task that sends a byte command and, when expected reply bytes are given, waits for a
 * matching reply. A plain write has no match bytes and finishes through acceptResponse; its done
 * action gets runOnFinally on success, or runOnError otherwise. A response write needs both
 * onWritten and a reply accepted by checkMatchResponse, in either order, before its done action
 * receives the data, and every outcome then ends with runOnFinally. The builder overloads chain
 * onto buildWriteRequest or buildResponseWriteRequest, then override the done action, task type,
 * timeout or repeat count.
 */
package com.dravanex.struct.blecenter.feature.request;

import android.util.Pair;

import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.feature.DefaultTaskType;
import com.dravanex.struct.blecenter.feature.RealExecuteDeal;
import com.dravanex.struct.blecenter.feature.SingleTask;
import com.dravanex.struct.blecenter.feature.TaskType;
import com.dravanex.struct.blecenter.feature.request.inter.WriteRequestDoneAction;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.blecenter.utils.QNLogger;

import java.util.ArrayList;

public class WriteRequest extends SingleTask {
    /**
     * 需要发送的数据
     */
    private byte[] data;

    private String writeInternalKey;

    /**
     * The key a reply must carry. It is null for plain writes, so those never match in
     * checkMatchResponse.
     */
    private String matchInternalKey;
    /**
     * 是否写入
     */
    private volatile boolean hasWritten;
    /**
     * Set once a reply passes checkMatchResponse; together with hasWritten it gates the done
     * action.
     */
    private volatile boolean hasMatched;
    private byte[] matchData;
    /**
     * Pairs of (index into the reply, expected byte), all of which must hold for a reply to match.
     * A null or empty list makes isNoWait true.
     */
    private ArrayList<Pair<Integer, Byte>> matchByteList = null;

    /**
     * WriteRequest的特殊性在于，可以进行特征值的不带响应写入操作，也可以是带响应的，主要取决于匹配集合是否有值
     */
    private WriteRequest() {

    }

    /**
     * Replaces the default done action set by the five-argument builder, so a matched reply no
     * longer calls acceptResponse(SUCCESS) unless the given action does.
     */
    public static WriteRequest buildResponseWriteRequest(byte[] data, String writeInternalKey, String matchInternalKey, ArrayList<Pair<Integer, Byte>> matchByteList, RealExecuteDeal realExecuteDeal, WriteRequestDoneAction writeRequestDoneAction) {
        WriteRequest writeRequest = buildResponseWriteRequest(data, writeInternalKey, matchInternalKey, matchByteList, realExecuteDeal);
        writeRequest.singleTaskDoneAction = writeRequestDoneAction;
        return writeRequest;
    }

    /**
     * 基础(频率低的，不用重复发送)响应写入请求构造方法
     */
    public static WriteRequest buildResponseWriteRequest(byte[] data, TaskType taskType, String writeInternalKey, String matchInternalKey, ArrayList<Pair<Integer, Byte>> matchByteList, RealExecuteDeal realExecuteDeal, WriteRequestDoneAction writeRequestDoneAction) {
        WriteRequest writeRequest = buildResponseWriteRequest(data, writeInternalKey, matchInternalKey, matchByteList, realExecuteDeal, writeRequestDoneAction);
        // The caller's type replaces the generated name, which carries a time stamp, so requests
        // built with the same type match under TaskType.match.
        writeRequest.taskType = taskType;
        return writeRequest;
    }

    /**
     * 带有超时时长配置的基础(频率低的，不用重复发送)响应写入请求
     */
    public static WriteRequest buildResponseWriteRequest(byte[] data, long executeTimeout, String writeInternalKey, String matchInternalKey, ArrayList<Pair<Integer, Byte>> matchByteList, RealExecuteDeal realExecuteDeal, WriteRequestDoneAction writeRequestDoneAction) {
        WriteRequest writeRequest = buildResponseWriteRequest(data, writeInternalKey, matchInternalKey, matchByteList, realExecuteDeal, writeRequestDoneAction);
        // Any value is accepted here; zero or less disables the timer in execute.
        writeRequest.executeTimeout = executeTimeout;
        return writeRequest;
    }

    /**
     * Plain write with no match bytes and no done action, so observers learn of completion only
     * through acceptResponse.
     */
    public static WriteRequest buildWriteRequest(byte[] data, String writeInternalKey, RealExecuteDeal realExecuteDeal) {
        //真实的写入工作是由外部明面上所有的写入请求完成的

        WriteRequest writeRequest = new WriteRequest();
        writeRequest.data = data;
        writeRequest.writeInternalKey = writeInternalKey;
        writeRequest.realExecuteDeal = realExecuteDeal;
        writeRequest.initTaskId();
        return writeRequest;
    }

    public static WriteRequest buildWriteRequest(byte[] data, TaskType taskType, String writeInternalKey, RealExecuteDeal realExecuteDeal) {
        WriteRequest writeRequest = buildWriteRequest(data, writeInternalKey, realExecuteDeal);
        writeRequest.taskType = taskType;
        return writeRequest;
    }

    /**
     * data must hold at least one byte, because data[0] goes into the name along with the class
     * name and time; null or empty data throws while the request is being built.
     */
    @Override
    public void initTaskId() {
        //根据第一个字节处的命令数据进行区分
        String typeStr = this.getClass().getSimpleName() + "_" + ConvertUtils.byte2HexString(data[0]) + "_" + System.currentTimeMillis();
        taskType = new DefaultTaskType(typeStr);
    }

    /**
     * Plain write whose done action gets runOnFinally or runOnError from acceptResponse.
     */
    public static WriteRequest buildWriteRequest(byte[] data, String writeInternalKey, RealExecuteDeal realExecuteDeal, WriteRequestDoneAction writeRequestDoneAction) {
        WriteRequest writeRequest = buildWriteRequest(data, writeInternalKey, realExecuteDeal);
        writeRequest.singleTaskDoneAction = writeRequestDoneAction;
        return writeRequest;
    }

    public static WriteRequest buildResponseWriteRequest(byte[] data, String writeInternalKey, String matchInternalKey, ArrayList<Pair<Integer, Byte>> matchByteList, RealExecuteDeal realExecuteDeal) {
        WriteRequest writeRequest = buildWriteRequest(data, writeInternalKey, realExecuteDeal);
        writeRequest.matchInternalKey = matchInternalKey;
        writeRequest.matchByteList = matchByteList;
        // The default action ignores errors and turns a non-null matched reply into
        // acceptResponse(SUCCESS), which completes the task and notifies observers. The re-entered
        // checkMatchOrDoneAction is stopped by its once-only flag.
        writeRequest.singleTaskDoneAction = new WriteRequestDoneAction() {
            @Override
            public void runOnError(LibResponse errorResponse, SingleTask singleTask) {

            }

            @Override
            public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                if (null != receiveData) {
                    singleTask.acceptResponse(LibCommonResponse.SUCCESS);
                }
            }
        };
        return writeRequest;
    }

    /**
     * 一般用于带确认响应的外发重复指令
     *
     * @param data             发送数据
     * @param writeInternalKey 外部写入的InternalKey
     * @param matchInternalKey 匹配的响应的InternalKey
     * @param matchByteList    具体匹配的数据字节位集合
     * @param executeTimeout   执行超时时间，也是发送的间隔
     * @param maxRepeatCount   最大重复发送次数
     * @return 返回重复发送的写请求
     */
    public static WriteRequest buildRepeatResponseWriteRequest(byte[] data, String writeInternalKey, String matchInternalKey, ArrayList<Pair<Integer, Byte>> matchByteList, long executeTimeout, int maxRepeatCount, RealExecuteDeal realExecuteDeal, WriteRequestDoneAction writeRequestDoneAction) {
        WriteRequest writeRequest = buildResponseWriteRequest(data, writeInternalKey, matchInternalKey, matchByteList, realExecuteDeal);
        // Non-positive arguments keep the defaults of 3000 ms and no repeats. For example, timeout
        // 1000 and repeat 2 send at 0, 1000 and 2000 ms; the timer at 3000 ms finds executeCount 3
        // >= 3 and finishes with TIMEOUT.
        if (executeTimeout > 0) {
            writeRequest.executeTimeout = executeTimeout;
        }
        if (maxRepeatCount > 0) {
            writeRequest.maxRepeatCount = maxRepeatCount;
        }
        // The caller's action replaces the default one, so a matched reply completes the task only
        // if that action calls acceptResponse.
        writeRequest.singleTaskDoneAction = writeRequestDoneAction;
        return writeRequest;
    }

    /**
     * 一般用于带确认响应的外发重复指令
     *
     * @param data             发送数据
     * @param taskType         任务类型
     * @param writeInternalKey 外部写入的InternalKey
     * @param matchInternalKey 匹配的响应的InternalKey
     * @param matchByteList    具体匹配的数据字节位集合
     * @param executeTimeout   执行超时时间，也是发送的间隔
     * @param maxRepeatCount   最大重复发送次数
     * @return 返回重复发送的写请求
     */
    public static WriteRequest buildRepeatResponseWriteRequest(byte[] data, TaskType taskType, String writeInternalKey, String matchInternalKey, ArrayList<Pair<Integer, Byte>> matchByteList, long executeTimeout, int maxRepeatCount, RealExecuteDeal realExecuteDeal, WriteRequestDoneAction writeRequestDoneAction) {
        WriteRequest writeRequest = buildRepeatResponseWriteRequest(data, writeInternalKey, matchInternalKey, matchByteList, executeTimeout, maxRepeatCount, realExecuteDeal, writeRequestDoneAction);
        writeRequest.taskType = taskType;
        return writeRequest;
    }

    public boolean isNoWait() {
        // True for plain writes, which complete on acceptResponse without waiting for a reply.
        return null == matchByteList || matchByteList.isEmpty();
    }

    public void checkMatchResponse(byte[] data, ArrayList<String> matchInternalKey) {
        // Every reply is logged, even one that is later rejected.
        if (null != data) {
            QNLogger.logI("校验: " + ConvertUtils.bytes2HexString(data));
        }
        if (null == matchInternalKey || matchInternalKey.isEmpty()) {
            return;
        }
        // Once a reply with data has matched, later replies are ignored.
        if (!hasMatched || null == matchData) {
            boolean isMatch = false;
            for (int i = 0; i < matchInternalKey.size(); i++) {
                // For a plain write this.matchInternalKey is null, so no key equals it and the
                // method returns before reading matchByteList.
                if (matchInternalKey.get(i).equals(this.matchInternalKey)) {
                    isMatch = true;
                }
            }
            if (!isMatch) {
                return;
            }
            // Every pair must hold. For example, pairs (0, 0x5A) and (2, 0x01) accept {0x5A, 0x10,
            // 0x01} but reject a two-byte reply, because index 2 is not below length 2.
            for (int i = 0; i < matchByteList.size(); i++) {
                //检查匹配集合的匹配情况
                isMatch = isMatch && null != data && matchByteList.get(i).first < data.length
                        && (matchByteList.get(i).second == data[matchByteList.get(i).first]);
            }
            // An empty match list leaves isMatch true, so any reply with the right key matches. If
            // its data is null nothing follows, since the end check needs matchData, and a later
            // reply is still examined.
            if (isMatch) {
                onMatched(data);
            }
        }
    }

    private void onMatched(byte[] data) {
        hasMatched = true;
        matchData = data;
        checkIfResponseRequestEnd();
    }

    private void checkIfResponseRequestEnd() {
        // The write confirmation and the matching reply may arrive in either order; the done
        // action runs when the second of them arrives.
        if (hasWritten && hasMatched && null != matchData) {
            checkMatchOrDoneAction();
        }
    }

    /**
     * Records that the write has gone out. For plain writes hasMatched stays false, so this call
     * alone triggers nothing.
     */
    public void onWritten() {
        QNLogger.logI("onWritten   " + taskType);
        hasWritten = true;
        checkIfResponseRequestEnd();
    }

    public byte[] getData() {
        return data;
    }

    public String getWriteInternalKey() {
        return writeInternalKey;
    }

    @Override
    protected void checkMatchOrDoneAction() {
        if (null != singleTaskDoneAction) {
            QNLogger.logI("hasCalledSingleTaskDoneAction " + hasCalledSingleTaskDoneAction + "  " + taskType);
            // The flag is set before any callback runs, so a callback that re-enters through
            // acceptResponse returns here at once.
            if (hasCalledSingleTaskDoneAction) {
                return;
            }
            hasCalledSingleTaskDoneAction = true;
            LibResponse response = libResponse;
            // In no-wait mode a missing or non-success response goes to runOnError, with no
            // runOnFinally after it.
            if (isNoWait()) {
                if (isSuccess()) {
                    ((WriteRequestDoneAction) singleTaskDoneAction).runOnFinally(this);
                } else {
                    ((WriteRequestDoneAction) singleTaskDoneAction).runOnError(response, this);
                }
            } else {
                // Having neither a status nor a reply becomes OUTPUT_INVALID. In response mode,
                // runOnFinally always follows runOnError or runOnReceiveData.
                if (null == response && null == matchData) {
                    QNLogger.logE("checkMatchOrDoneAction 空参数" + taskType);
                    response = LibCommonResponse.OUTPUT_INVALID;
                }
                // A success status here means acceptResponse(SUCCESS) ran before any reply was
                // delivered through this method, so there is no data to report and it becomes
                // OUTPUT_INVALID.
                if (null != response && response.isSuccess()) {
                    QNLogger.logE("checkMatchOrDoneAction 异常的SUCCESS状态" + taskType);
                    response = LibCommonResponse.OUTPUT_INVALID;
                }
                //这个response为null，那么matchData肯定不为null
                if (null != response) {
                    ((WriteRequestDoneAction) singleTaskDoneAction).runOnError(response, this);
                } else {
                    ((WriteRequestDoneAction) singleTaskDoneAction).runOnReceiveData(matchData, this);
                }
                ((WriteRequestDoneAction) singleTaskDoneAction).runOnFinally(this);
            }
        }
    }
}
