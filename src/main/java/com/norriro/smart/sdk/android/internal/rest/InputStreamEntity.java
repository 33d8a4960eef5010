package com.norriro.smart.sdk.android.internal.rest;

import java.io.IOException;
import java.io.InputStream;

/**
 * To present a stream as a request entity.
 * 流式实体
 */
public class InputStreamEntity implements Entity {
    /**
     * Negative means unknown length.
     */
    private long contentLength;
    private InputStream content;

    /**
     * Wraps a stream that can be read once. isRepeatable is false, so RestClient never retries a
     * request carrying it.
     */
    public InputStreamEntity(InputStream content) {
        this(content, -1);
    }

    /**
     * @param content a stream to be presented as an entity.
     * @param contentLength If the value is negative, means contentLength unknown.
     */
    public InputStreamEntity(InputStream content, long contentLength) {
        // Checked only when assertions are enabled with -ea; otherwise null is accepted.
        assert(content != null);
        this.content = content;
        this.contentLength = contentLength;
    }

    /**
     * @return the content length if specified in constructor, or {@code -1}
     */
    @Override
    public long getContentLength() {
        return contentLength;
    }

    @Override
    public InputStream getContent() {
        return content;
    }

    @Override
    public void close() throws IOException {
        content.close();
    }

    @Override
    public boolean isRepeatable() {
        return false;
    }

    @Override
    public void reset() {
        // Callers must check isRepeatable first; this entity cannot rewind.
        throw new UnsupportedOperationException();
    }
}
