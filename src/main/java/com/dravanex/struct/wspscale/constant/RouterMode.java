package com.dravanex.struct.wspscale.constant;

/**
 * 路由器模式类型：默认的或者日本的
 *
 */
public enum RouterMode {

    /**
     * 默认路由器模式
     */
    ROUTER_MODE_DEFAULT,
    /**
     * 日本路由器模式
     */
    ROUTER_MODE_JAPAN,
}
