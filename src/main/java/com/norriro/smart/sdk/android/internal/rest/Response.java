/*
 * Holds an HTTP response: its status code, a name-to-value header map and an optional body Entity,
 * with setters that return the same instance for chaining. close releases the body entity when one
 * is set.
 */
package com.norriro.smart.sdk.android.internal.rest;

import com.norriro.smart.sdk.android.internal.utils.StringUtils;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Http 响应对象
 */
public class Response implements Closeable {

    /**
     * Keys are case-sensitive HashMap keys, so a lookup must match the header name's exact case.
     */
    private Map<String, String> headers = new HashMap<>();
    private Entity entity;
    private int status;

    /**
     * 返回所有Header
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * 添加Headers
     */
    public Response addHeaders(Map<String, String> headers) {
        assert(headers != null);
        // Names already present are overwritten by the incoming values.
        this.headers.putAll(headers);
        return this;
    }

    /**
     * 添加Header属性
     */
    public Response addHeader(String name, String value) {
        assert(!StringUtils.isNullOrEmpty(name));
        headers.put(name, value);
        return this;
    }

    /**
     * 移除header属性
     */
    public Response removeHeader(String name) {
        assert(!StringUtils.isNullOrEmpty(name));
        headers.remove(name);
        return this;
    }

    /**
     * Tells if this response contains specified header name ({@code name}).
     */
    public boolean containsHeader(String name) {
        assert(!StringUtils.isNullOrEmpty(name));
        return headers.containsKey(name);
    }

    /**
     * 获取http实体内容
     */
    public Entity getEntity() {
        return entity;
    }

    /**
     * 设置http实体
     */
    public Response setEntity(Entity entity) {
        this.entity = entity;
        return this;
    }

    /**
     * 返回http响应状态码
     */
    public int getStatus() {
        return status;
    }

    /**
     * 设置http响应状态
     */
    public Response setStatus(int status) {
        this.status = status;
        return this;
    }

    /**
     * 返回是否请求成功
     */
    public boolean isSuccessful() {
        // Integer division maps 200 to 399 onto 1; for example, 204 and 302 give true, while 404
        // gives 2 and 199 gives 0, both false.
        return status / 200 == 1;
    }

    @Override
    public void close() throws IOException {
        // A response without a body has nothing to close.
        if (entity != null) {
            entity.close();
        }
    }

}
