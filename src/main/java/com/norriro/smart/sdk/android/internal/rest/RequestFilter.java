package com.norriro.smart.sdk.android.internal.rest;

import com.norriro.smart.sdk.android.ClientException;

/**
 * Rest客户端请求转换器
 */
public interface RequestFilter {

    /**
     * 将请求转换。
     */
    void process(Request request) throws ClientException;
}
