package com.dravanex.struct.broadcastscale.constant;

/**
 * ClassName:BroadcastScaleConstant
 * Description:广播秤项目常量定义集合
 */
public final class BroadcastScaleConstant {

    /**
     * 广播秤公共日志TAG
     * public log TAG for the broadcast device
     */
    public static final String BROADCAST_TAG = "BroadcastScale";

}
