/*
 * Immutable pair of a result and its payload; data may be null, and toString puts it between
 * quotes, so a null payload prints as null in quotes.
 */
package com.dravanex.struct.blecenter.abstraction;

import com.dravanex.struct.blecenter.exception.LibResponse;

/**
 * 带结果的数据
 */
public class ResponseData<T> {

    private final LibResponse libResponse;

    private final T data;

    public ResponseData(LibResponse libResponse, T data) {
        this.libResponse = libResponse;
        this.data = data;
    }

    public LibResponse getLibResponse() {
        return libResponse;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "{\"ResponseData\": {\"libResponse\": " + libResponse + ", \"data\": \"" + data + "\"}}";
    }
}
