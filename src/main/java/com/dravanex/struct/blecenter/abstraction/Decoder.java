package com.dravanex.struct.blecenter.abstraction;

/**
 * 解码器标识，各模块的数据解析类实现它
 */
public interface Decoder {
}
