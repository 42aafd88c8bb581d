/*
 * Single task that runs one command keyed by internalKey and reports through an
 * EnableRequestDoneAction when it finishes. It is built only through the static builders, which
 * set the key and the command hook before generating the name.
 */
package com.dravanex.struct.blecenter.feature.request;

import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.feature.DefaultTaskType;
import com.dravanex.struct.blecenter.feature.RealExecuteDeal;
import com.dravanex.struct.blecenter.feature.SingleTask;
import com.dravanex.struct.blecenter.feature.request.inter.EnableRequestDoneAction;

public class EnableRequest extends SingleTask {
    private String internalKey;

    private EnableRequest() {

    }

    public static EnableRequest buildEnableRequest(String internalKey, RealExecuteDeal realExecuteDeal, EnableRequestDoneAction enableRequestDoneAction) {
        EnableRequest enableRequest = buildEnableRequest(internalKey, realExecuteDeal);
        enableRequest.singleTaskDoneAction = enableRequestDoneAction;
        return enableRequest;
    }

    /**
     * Without a done action the task still completes and notifies its observers, but no callback
     * runs.
     */
    public static EnableRequest buildEnableRequest(String internalKey, RealExecuteDeal realExecuteDeal) {
        EnableRequest result = new EnableRequest();
        result.internalKey = internalKey;
        result.realExecuteDeal = realExecuteDeal;
        result.initTaskId();
        return result;
    }

    @Override
    public void initTaskId() {
        // The name joins the class name, the key and the time in milliseconds, for example
        // EnableRequest_k_ followed by the time for key k.
        String typeStr = this.getClass().getSimpleName() + "_" + internalKey + "_" + System.currentTimeMillis();
        taskType = new DefaultTaskType(typeStr);
    }

    public String getInternalKey() {
        return internalKey;
    }

    @Override
    protected void checkMatchOrDoneAction() {
        if (null != singleTaskDoneAction) {
            // Keeps the callback to at most one run, even if acceptResponse is called again.
            if (hasCalledSingleTaskDoneAction) {
                return;
            }
            hasCalledSingleTaskDoneAction = true;
            LibResponse response = libResponse;
            // A missing response is reported to the callback as OUTPUT_INVALID.
            if (null == response) {
                response = LibCommonResponse.OUTPUT_INVALID;
            }
            ((EnableRequestDoneAction) singleTaskDoneAction).run(response, this);
        }
    }
}
