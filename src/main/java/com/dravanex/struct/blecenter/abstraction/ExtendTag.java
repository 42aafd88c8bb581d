/*
 * Supplies the tag the manager and executor pass to QNLogger.
 */
package com.dravanex.struct.blecenter.abstraction;

/**
 * 模块标识，用于日志
 */
public interface ExtendTag {

    String getModuleTag();
}
