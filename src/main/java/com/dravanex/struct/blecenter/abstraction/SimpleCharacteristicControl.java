/*
 * Lets a device with one notify and one write characteristic queue requests on its executor under
 * two fixed keys. Both default methods only add a task; how it runs is decided by the deal objects
 * the implementer returns.
 */
package com.dravanex.struct.blecenter.abstraction;

import com.dravanex.struct.blecenter.base.BaseDevice;
import com.dravanex.struct.blecenter.feature.RealExecuteDeal;
import com.dravanex.struct.blecenter.feature.request.EnableRequest;
import com.dravanex.struct.blecenter.feature.request.WriteRequest;
import com.dravanex.struct.blecenter.feature.request.inter.EnableRequestDoneAction;
import com.dravanex.struct.blecenter.opera.BaseProfileExecutor;

/**
 * 只有一个通知特征值与一个写特征值的设备的简单控制
 */
public interface SimpleCharacteristicControl {

    /**
     * initCharacteristicBeanMap must register the characteristics under these names, or the
     * executor's key lookup finds nothing and the request fails with a characteristic error.
     */
    String TYPE_NOTIFICATION_KEY = "type_notification_key";

    String TYPE_WRITE_KEY = "type_write_key";

    RealExecuteDeal getWriteDeal();

    RealExecuteDeal getEnableDeal();

    BaseDevice getDevice();

    BaseProfileExecutor getExecutor();

    /**
     * 使能通知特征值
     */
    default void executeEnableRequest(EnableRequestDoneAction enableRequestDoneAction) {
        getExecutor().addTask(EnableRequest.buildEnableRequest(TYPE_NOTIFICATION_KEY, getEnableDeal(), enableRequestDoneAction));
    }

    /**
     * 向写特征值写入数据
     */
    default void executeWriteRequest(byte[] data) {
        getExecutor().addTask(WriteRequest.buildWriteRequest(data, TYPE_WRITE_KEY, getWriteDeal()));
    }
}
