package com.dravanex.struct.blecenter.abstraction;

/**
 * 库日志的外部监听，通过 QNLogger.setListener 设置
 */
public interface LibLogListener {

    /**
     * Receives one message string per call; no level or tag is passed separately.
     */
    void log(String msg);
}
