package com.norriro.smart.sdk.android.internal.rest;

import java.io.Closeable;
import java.io.InputStream;

/**
 * Http实体基类
 */
public interface Entity extends Closeable {

    long getContentLength();

    InputStream getContent();

    /**
     * Tells if this entity is repeatable.
     */
    boolean isRepeatable();

    void reset();
}
