/*
 * Gzip-compresses a request body by wrapping its content stream and sets Content-Encoding to gzip.
 */
package com.norriro.smart.sdk.android.internal.service;

import com.norriro.smart.sdk.android.ClientException;
import com.norriro.smart.sdk.android.internal.rest.InputStreamEntity;
import com.norriro.smart.sdk.android.internal.rest.Request;
import com.norriro.smart.sdk.android.internal.rest.RequestFilter;
import com.norriro.smart.sdk.android.internal.utils.CompressedInputStream;

import java.io.IOException;

public class RequestCompressionFilter implements RequestFilter {

    @Override
    public void process(Request request) throws ClientException {
        // Requests with no entity or no content are left untouched, so they get no gzip header.
        if (request.getEntity() != null && request.getEntity().getContent() != null) {
            request.addHeader("Content-Encoding", "gzip");
            try {
                CompressedInputStream compressed = new CompressedInputStream(request.getEntity().getContent());
                // The original entity is replaced by a new stream entity that reads the compressed
                // bytes.
                request.setEntity(new InputStreamEntity(compressed));
            } catch (IOException e) {
                // A failure while setting up the compressed stream is surfaced as a
                // ClientException.
                throw new ClientException(e);
            }
        }
    }
}
