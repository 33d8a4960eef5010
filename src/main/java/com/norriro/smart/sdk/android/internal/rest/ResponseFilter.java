package com.norriro.smart.sdk.android.internal.rest;

import com.norriro.smart.sdk.android.ClientException;
import com.norriro.smart.sdk.android.ServiceException;

/**
 * Rest客户端响应转换器
 */
public interface ResponseFilter {

    /**
     * 转换响应
     */
    void process(Response response) throws ServiceException, ClientException;

}
