/*
 * The four HTTP methods that both REST clients turn into requests.
 */
package com.norriro.smart.sdk.android.internal.rest;

/**
 * Http URL请求方法
 */
public enum Method {
    GET, PUT, POST, DELETE
}
