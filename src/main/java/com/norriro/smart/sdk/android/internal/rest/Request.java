package com.norriro.smart.sdk.android.internal.rest;

import com.norriro.smart.sdk.android.internal.utils.StringUtils;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Http 请求对象
 */
public class Request implements Closeable {

    /**
     * Without a method given, a request is a GET.
     */
    private Method method = Method.GET;
    /**
     * The path below the endpoint, e.g. /endusers; it is also the resource that is signed.
     */
    private String resource;
    /**
     * Case-sensitive keys, as in {@link Response}; adding an existing name overwrites it.
     */
    private Map<String, String> headers = new HashMap<>();
    /**
     * Query parameters, kept in name order.
     */
    private Map<String, String> parameters = new TreeMap<>();
    private Entity entity;

    public Request() {
    }

    public Request(String resource) {
        this(Method.GET, resource);
    }

    public Request(Method method, String resource) {
        this.method = method;
        this.resource = resource;
    }

    /**
     * 返回请求方法
     */
    public Method getMethod() {
        return method;
    }

    /**
     * 设置请求方法
     */
    public Request setMethod(Method method) {
        this.method = method;
        return this;
    }

    /**
     * 返回请求资源路径
     */
    public String getResource() {
        return resource;
    }

    /**
     * 设置请求资源路径
     */
    public Request setResource(String resource) {
        this.resource = resource;
        return this;
    }

    /**
     * 返回所有Header
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * 添加Header属性
     */
    public Request addHeader(String name, String value) {
        assert(!StringUtils.isNullOrEmpty(name));
        headers.put(name, value);
        return this;
    }

    /**
     * 移除header属性
     */
    public Request removeHeader(String name) {
        assert(!StringUtils.isNullOrEmpty(name));
        headers.remove(name);
        return this;
    }

    /**
     * Tells if this request contains specified header name ({@code name}).
     */
    public boolean containsHeader(String name) {
        assert(!StringUtils.isNullOrEmpty(name));
        return headers.containsKey(name);
    }

    /**
     * 返回请求参数
     */
    public Map<String, String> getParameters() {
        return parameters;
    }

    /**
     * 添加请求参数
     */
    public Request addParameters(Map<String, String> parameters) {
        assert(parameters != null);
        this.parameters.putAll(parameters);
        return this;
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
    public Request setEntity(Entity entity) {
        this.entity = entity;
        return this;
    }

    @Override
    public void close() throws IOException {
        // Closes the body stream. Without an entity, nothing happens.
        if (entity != null) {
            entity.close();
        }
    }
}
