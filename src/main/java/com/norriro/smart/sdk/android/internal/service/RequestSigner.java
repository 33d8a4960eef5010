package com.norriro.smart.sdk.android.internal.service;

import com.norriro.smart.sdk.android.internal.rest.Request;

/**
 * @see Request
 */
public interface RequestSigner {
    /**
     * 对请求进行签名。
     *
     * @param request 需签名的请求 {@link Request}。
     */
    void sign(Request request);
}
