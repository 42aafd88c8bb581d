/*
 * Measurement-flow steps: replying to received data, reading stored data, and applying
 * repeat-measure data.
 */
package com.dravanex.struct.vascale.abstraction.flow;

public interface VaMeasureControl {

    void replyReceivedData();

    void readStorageData();

    void applyRepeatMeasureData();
}
