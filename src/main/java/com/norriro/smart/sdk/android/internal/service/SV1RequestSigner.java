package com.norriro.smart.sdk.android.internal.service;

import com.norriro.smart.sdk.android.BasicCredentials;
import com.norriro.smart.sdk.android.internal.rest.Request;
import com.norriro.smart.sdk.android.internal.utils.HmacSHA256Signature;
import com.norriro.smart.sdk.android.internal.utils.SignUtils;

/**
 * 标准签名v1的签名器。
 */
public class SV1RequestSigner implements RequestSigner {

    private static final String AUTH_HEADER_PREFIX = "NORRIRO-SV1";
    private BasicCredentials credentials;

    /**
     * Constructs an {@code SV1RequestSigner} with specific
     * {@link BasicCredentials}
     *
     * @param credentials
     *            the {@link BasicCredentials} instance on which this signer
     *            relies.
     */
    public SV1RequestSigner(BasicCredentials credentials) {
        this.credentials = credentials;
    }

    @Override
    public void sign(Request request) {

        // The canonical string covers method, resource, parameters and headers. Headers set before
        // this call, such as the date, are signed; headers added afterwards are not.
        String canonicalizedString =
                SignUtils.buildCanonicalizedString(request.getMethod(), request.getResource(), request.getParameters(),
                        request.getHeaders());

        String signature = new HmacSHA256Signature().computeSignature(credentials.getAccessKeySecret(),
                canonicalizedString);

        // With key id "AK1" and signature "abc=", the header is "NORRIRO-SV1 AK1:abc=".
        String authorization = AUTH_HEADER_PREFIX + " " + credentials.getAccessKeyId() + ":" + signature;
        // Removing first makes re-signing replace an earlier value rather than leave two
        // Authorization headers.
        request.removeHeader("Authorization");
        request.addHeader("Authorization", authorization);
    }
}
