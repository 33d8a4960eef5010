/*
 * Adds a date header, the API version header and a default JSON Content-Type to each request it
 * processes.
 */
package com.norriro.smart.sdk.android.internal.service;

import com.norriro.smart.sdk.android.ClientException;
import com.norriro.smart.sdk.android.internal.rest.Request;
import com.norriro.smart.sdk.android.internal.rest.RequestFilter;
import com.norriro.smart.sdk.android.internal.utils.Constants;
import com.norriro.smart.sdk.android.internal.utils.DateUtils;

import java.util.Date;

/**
 * 设置公共的Http Header，如Date, Content-Type等。
 *
 */
public class CommonHeadersRequestFilter implements RequestFilter {

    /**
     * 默认的 content-type
     */
    private static final String CONTENT_TYPE_VALUE = "application/json;charset=utf-8";

    @Override
    public void process(Request request) throws ClientException {
        assert (request != null && request.getHeaders() != null);
        // The date is taken when the filter runs, so each request carries its own RFC 2616
        // timestamp.
        request.addHeader("x-norriro-date", DateUtils.formatRfc2616Date(new Date()));
        request.addHeader("x-norriro-api-version", Constants.API_VERSION);

        // A Content-Type the caller already set is kept; only a missing one gets the UTF-8 JSON
        // default.
        if (!request.containsHeader("Content-Type")) {
            request.addHeader("Content-Type", CONTENT_TYPE_VALUE);
        }
    }
}
