/*
 * Keeps a string's bytes in memory as a repeatable request body. The string is encoded once at
 * construction in the given charset, UTF-8 by default.
 */
package com.norriro.smart.sdk.android.internal.rest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * 字符串实体，内存中基于字节的实体存储。
 */
public class StringEntity implements Entity {

    private long contentLength;
    private String charset;
    private ByteArrayInputStream content;
    private String rawString;

    public StringEntity(String rawString) {
        this(rawString, "utf-8");
    }

    public StringEntity(String rawString, String charset) {
        assert(rawString != null && charset != null);

        this.rawString = rawString;
        this.charset = charset;
        try {
            byte[] bytes = rawString.getBytes(charset);
            this.content = new ByteArrayInputStream(bytes);
            // The length is counted in bytes, not characters: "é" encoded as UTF-8 gives 2.
            this.contentLength = bytes.length;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("Unsupported charset: " + charset + ".", e);
        }
    }

    @Override
    public long getContentLength() {
        return contentLength;
    }

    @Override
    public InputStream getContent() {
        return content;
    }

    /**
     * @return the character set.
     */
    public String getCharset() {
        return charset;
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public void reset() {
        // No mark is ever set, so ByteArrayInputStream.reset returns to position 0 and the whole
        // body can be read again.
        content.reset();
    }

    @Override
    public void close() throws IOException {
        // ByteArrayInputStream.close has no effect, so the content can still be reset and read
        // again after closing.
        this.content.close();
    }

    @Override
    public String toString() {
        return rawString;
    }

}
