package com.dravanex.struct.blecenter.feature.request.inter;

/**
 * 一个单元任务的响应回调抽象
 */
public interface SingleTaskDoneAction {
}
