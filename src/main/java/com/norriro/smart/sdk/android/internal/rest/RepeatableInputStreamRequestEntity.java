/*
 * Adapts an Entity's stream for Apache HttpClient so that a resent request can rewind the body to
 * its start. The stream is marked once at construction. Before every write after the first, it is
 * reset when mark is supported or the wrapped entity is repeatable; the wrapped Apache entity and
 * this entity share the same stream, so the reset rewinds what is written.
 */
package com.norriro.smart.sdk.android.internal.rest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.BasicHttpEntity;

/**
 * 基于输入流的请求实体，可重复读。
 */
class RepeatableInputStreamRequestEntity extends BasicHttpEntity {

    private boolean firstAttempt = true;
    private IOException originalException;
    private org.apache.http.entity.InputStreamEntity innerEntity;
    private InputStream content;

    RepeatableInputStreamRequestEntity(Entity entity) {
        this.innerEntity = new org.apache.http.entity.InputStreamEntity(entity.getContent(), entity.getContentLength());
        this.content = entity.getContent();
        assert(content != null);
        // Marks the start of the body, so that a later attempt's reset rewinds to it.
        if (content.markSupported()) {
            content.mark(Integer.MAX_VALUE);
        }
        setContent(content);
        setContentType(contentType);
        // A negative length, such as the -1 used for an unknown length, switches to chunked
        // transfer; otherwise the exact length is declared.
        if (entity.getContentLength() < 0) {
            setChunked(true);
        } else {
            setContentLength(entity.getContentLength());
        }
    }

    @Override
    public boolean isRepeatable() {
        return content.markSupported() || innerEntity.isRepeatable();
    }

    @Override
    public void writeTo(OutputStream output) throws IOException {
        try {
            if (!firstAttempt && this.isRepeatable()) {
                content.reset();
            }
            firstAttempt = false;
            innerEntity.writeTo(output);
        } catch (IOException ex) {
            // Only the first IOException is kept, and it is rethrown on this failure and on every
            // later one.
            if (originalException == null) {
                originalException = ex;
            }
            throw originalException;
        }
    }

}
