/*
 * Declares the single callback for acknowledging received CP30A data.
 */
package com.dravanex.struct.heightscale.abstraction.flow;

public interface CP30AMeasureControl {
    /**
     * 回复收到数据
     */
    void replyReceivedData();
}
