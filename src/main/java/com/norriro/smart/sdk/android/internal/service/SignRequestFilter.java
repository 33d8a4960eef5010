package com.norriro.smart.sdk.android.internal.service;

import com.norriro.smart.sdk.android.ClientException;
import com.norriro.smart.sdk.android.Credentials;
import com.norriro.smart.sdk.android.internal.rest.Request;
import com.norriro.smart.sdk.android.internal.rest.RequestFilter;

/**
 * 签名Request。
 */
public class SignRequestFilter implements RequestFilter {

    private RequestSigner signer;

    /**
     * Constructs a {@link SignRequestFilter} with specific
     * {@link Credentials}.
     *
     * @param credentials
     *            the {@link Credentials} instance with which this filter is
     *            initiated.
     */
    public SignRequestFilter(Credentials credentials) {
        assert (credentials != null);
        // The signer is chosen once here, so an unsupported credential type fails when the client
        // is created, not on the first request.
        this.signer = RequestSignerFactory.createSigner(credentials);
    }

    /**
     * HTTP request signature.
     *
     * @see Request
     */
    @Override
    public void process(Request request) throws ClientException {
        assert (request != null);
        // Runs on every processing of the request and overwrites any earlier Authorization value.
        signer.sign(request);
    }
}
