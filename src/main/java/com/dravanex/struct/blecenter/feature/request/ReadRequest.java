/*
 * Single task that reads by internalKey and hands either the received data or an error to a
 * ReadRequestDoneAction, at most once. Incoming data arrives through checkMatchResponse, while
 * acceptResponse supplies the final status. Whichever of the two reaches checkMatchOrDoneAction
 * first decides which callback runs.
 */
package com.dravanex.struct.blecenter.feature.request;

import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.feature.DefaultTaskType;
import com.dravanex.struct.blecenter.feature.RealExecuteDeal;
import com.dravanex.struct.blecenter.feature.SingleTask;
import com.dravanex.struct.blecenter.feature.request.inter.ReadRequestDoneAction;

import java.util.ArrayList;

public class ReadRequest extends SingleTask {
    private String internalKey;
    private byte[] matchData;

    private ReadRequest() {

    }

    public static ReadRequest buildReadRequest(String internalKey, RealExecuteDeal realExecuteDeal, ReadRequestDoneAction readRequestDoneAction) {
        ReadRequest readRequest = new ReadRequest();
        readRequest.internalKey = internalKey;
        readRequest.realExecuteDeal = realExecuteDeal;
        readRequest.singleTaskDoneAction = readRequestDoneAction;
        readRequest.initTaskId();
        return readRequest;
    }

    @Override
    public void initTaskId() {
        String typeStr = this.getClass().getSimpleName() + "_" + internalKey + "_" + System.currentTimeMillis();
        taskType = new DefaultTaskType(typeStr);
    }

    public String getInternalKey() {
        return internalKey;
    }

    public void checkMatchResponse(byte[] receiveData, ArrayList<String> receiveKeys) {
        // Nothing happens unless the data and at least one key are given.
        if (null == receiveKeys || receiveKeys.isEmpty() || null == receiveData) {
            return;
        }
        boolean isMatch = false;
        // The data matches if any one of the received keys equals internalKey.
        for (int i = 0; i < receiveKeys.size(); i++) {
            if (receiveKeys.get(i).equals(internalKey)) {
                isMatch = true;
            }
        }
        if (!isMatch) {
            return;
        }
        // The data is kept and the callback runs, but this neither marks the task done nor
        // notifies observers; only acceptResponse does that.
        if (null != singleTaskDoneAction) {
            matchData = receiveData;
            checkMatchOrDoneAction();
        }
    }

    @Override
    protected void checkMatchOrDoneAction() {
        if (null != singleTaskDoneAction) {
            if (hasCalledSingleTaskDoneAction) {
                return;
            }
            hasCalledSingleTaskDoneAction = true;
            LibResponse response = libResponse;
            // Having neither a status nor data sends OUTPUT_INVALID to runOnError.
            if (null == libResponse && null == matchData) {
                response = LibCommonResponse.OUTPUT_INVALID;
            }
            // A null response with data, or a success response, goes to runOnReceiveData. If the
            // success came from acceptResponse with no earlier match, matchData is null there.
            if (null != response && !response.isSuccess()) {
                ((ReadRequestDoneAction) singleTaskDoneAction).runOnError(response, this);
            } else {
                ((ReadRequestDoneAction) singleTaskDoneAction).runOnReceiveData(matchData, this);
            }
        }
    }
}
