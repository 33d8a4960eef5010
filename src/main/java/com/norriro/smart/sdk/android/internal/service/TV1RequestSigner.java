/*
 * Builds one Authorization header from access-token credentials when the signer is constructed and
 * puts it on every request it signs. Nothing in the header depends on the request itself.
 */
package com.norriro.smart.sdk.android.internal.service;

import com.norriro.smart.sdk.android.AccessTokenV1Credentials;
import com.norriro.smart.sdk.android.internal.rest.Request;
import com.norriro.smart.sdk.android.internal.utils.SignUtils;
import com.norriro.smart.sdk.android.internal.utils.StringUtils;

public class TV1RequestSigner implements RequestSigner{

    private String authorizationHeader;

    public TV1RequestSigner(AccessTokenV1Credentials credentials){
        // With version V, key id K, token T, path /p, no method, no signed headers or query and
        // expiration E, the header is "V K:T SignedPath=/p,Expiration=E".
        StringBuilder sb = new StringBuilder();
        sb.append(credentials.getVersion()).append(" ")
                .append(credentials.getAccessKeyId()).append(":").append(credentials.getAccessToken()).append(" ");

        // The signed method is optional; when present it comes first and is followed by a comma.
        if (credentials.getSignedMethod() != null) {
            sb.append("SignedMethod=").append(credentials.getSignedMethod()).append(",");
        }
        sb.append("SignedPath=").append(credentials.getSignedPath());

        String signedHeader = SignUtils.buildSignedHeader(credentials.getSignedHeaders());
        // Null or empty signed headers and query strings are left out entirely, together with
        // their labels.
        if(!StringUtils.isNullOrEmpty(signedHeader)){
            sb.append(",SignedHeaders=").append(signedHeader);
        }
        String signedQuery = SignUtils.buildSignedQuery(credentials.getSignedQueryParameters());
        if(!StringUtils.isNullOrEmpty(signedQuery)){
            sb.append(",SignedQuery=").append(signedQuery);
        }

        sb.append(",Expiration=").append(credentials.getExpiration());
        this.authorizationHeader = sb.toString();
    }

    @Override
    public void sign(Request request) {
        // The old value is removed first so that a previous Authorization header is not kept next
        // to the new one.
        request.removeHeader("Authorization");
        request.addHeader("Authorization", authorizationHeader);
    }
}
