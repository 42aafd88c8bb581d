/*
 * Holds one shared cached thread pool that package code uses to run operations off the calling
 * thread.
 */
package com.dravanex.struct.blecenter.opera;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 操作线程池
 */
public final class OperaThreadPool {

    final static ExecutorService INSTANCE = Executors.newCachedThreadPool();

}
