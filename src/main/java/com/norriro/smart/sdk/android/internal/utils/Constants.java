/*
 * Shared string constants: the UTF-8 charset name, the JSON content type, the path separator and
 * the API version.
 */
package com.norriro.smart.sdk.android.internal.utils;

/**
 * SDK constants.
 * 
 */
public interface Constants {

    public static final String CHARSET = "utf-8";

    public static final String CONTENT_TYPE_APPLICATION_JSON = "application/json";

    public static final String PATH_SPLITTER = "/";

    public static final String API_VERSION = "1.0";
}
