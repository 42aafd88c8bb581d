package com.dravanex.struct.tape.constant;

import java.util.Collections;
import java.util.List;

/**
 * 围度尺常量
 */
public final class TapeConstant {
    /**
     * 围度尺的蓝牙名称
     */
    public static final List<String> TAPE_BLUE_TOOTHENAME_LIST = Collections.singletonList("QN-Tape");

}
