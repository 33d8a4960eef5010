/*
 * Holds an access key id and an HMAC-SHA256 token computed with the key secret over the request
 * method, path, query parameters, headers and expiration. The secret is used only inside the
 * nested Builder and is never stored in the credential. build() validates the inputs,
 * canonicalizes them through SignUtils and signs the result, and the finished object has no
 * setters. toString() writes the fields as JSON with Gson and Base64-encodes it, and fromString()
 * reverses that, so a credential can travel as one string and be rebuilt.
 */
package com.norriro.smart.sdk.android;

import android.util.Base64;

import com.google.gson.Gson;
import com.norriro.smart.sdk.android.internal.rest.Method;
import com.norriro.smart.sdk.android.internal.utils.HmacSHA256Signature;
import com.norriro.smart.sdk.android.internal.utils.Precondition;
import com.norriro.smart.sdk.android.internal.utils.SignUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/** Credentials implementation that is combined by the access key id string,
 * an access token signed with the access key secret, and expiration time. */
public class AccessTokenV1Credentials implements Credentials {
    private String accessKeyId;
    /**
     * Signature produced in build() by keying HMAC-SHA256 with the access key secret over the
     * canonical string.
     */
    private String accessToken;

    /**
     * The signed* fields keep the exact inputs the token was computed from, so that the token and
     * the values it covers travel together.
     */
    private Method signedMethod;
    private String signedPath;
    private Map<String, String> signedHeaders;
    private Map<String, String> signedQueryParameters;

    /**
     * Must be greater than 0, which build() checks, and it is part of the signed string.
     */
    private long expiration;

    public static final String VERSION = "NORRIRO-TV1";

    /**
     * Private, so instances come only from Builder.build() or from Gson in fromString(), which
     * fills the fields reflectively.
     */
    private AccessTokenV1Credentials() {}

    /**
     * @return the version identifier of the credentials
     */
    public String getVersion() {
        // VERSION is static, so Gson leaves it out of the JSON written by toString().
        return VERSION;
    }

    /**
     * @return accessKeyId
     */
    public String getAccessKeyId() {
        return accessKeyId;
    }

    /**
     * @return accessToken
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * @return http method signed by the credential
     */
    public Method getSignedMethod() {
        return signedMethod;
    }

    /**
     *
     * @return path string signed by the credential
     */
    public String getSignedPath() {
        return signedPath;
    }

    /**
     *
     * @return headers signed by the credential
     */
    public Map<String, String> getSignedHeaders() {
        return signedHeaders;
    }

    /**
     *
     * @return query parameters signed by the credential
     */
    public Map<String, String> getSignedQueryParameters() {
        return signedQueryParameters;
    }

    /**
     * @return the expiration
     */
    public long getExpiration() {
        return expiration;
    }


    /** Factory method that deserializes credentials from the given string representation. */
    public static AccessTokenV1Credentials fromString(String credentialsString) {
        String jsonString;
        try {
            // Reverses toString() by Base64-decoding the text without line wrapping to get the
            // JSON; a null argument throws NullPointerException here.
            jsonString = new String(Base64.decode(credentialsString.getBytes("utf-8"), Base64.NO_WRAP));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(
                    String.format("Unsupported encoding exception."));
        }

        Gson gson = new Gson();

        // Gson sets the private fields by name without going through Builder checks, so fields
        // missing from the JSON keep their defaults (null or 0).
        return gson.fromJson(jsonString, AccessTokenV1Credentials.class);
    }

    /** Returns text representation of this credential object. This string can later be decoded by {@link #fromString(String) method}. */
    @Override
    public String toString() {
        Gson gson = new Gson();

        // Writes every non-static field, including accessToken and the signed maps; under Gson's
        // default settings null maps are left out.
        String json = gson.toJson(this);

        try {
            // NO_WRAP keeps the output on a single line with no newline characters, matching the
            // decode flag in fromString().
            return Base64.encodeToString(json.getBytes("utf-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(
                    String.format("Unsupported encoding exception."));
        }
    }


    /**
     * The builder class for AccessTokenV1Credentials with all required fields
     */
    public static class Builder {
        /**
         * The secret is needed only for signing; build() uses it to compute the token and does not
         * copy it into the credential.
         */
        private String accessKeyId;
        private String accessKeySecret;

        private Method signedMethod;
        private String signedPath;
        /**
         * Both maps stay null until the first add call, so a credential built with no headers or
         * query parameters passes null maps to SignUtils.
         */
        private Map<String, String> signedHeaders;
        private Map<String, String> signedQueryParameters;

        private long expiration;

        public Builder setAccessKeyId(String accessKeyId) {
            this.accessKeyId = accessKeyId;
            return this;
        }

        public Builder setAccessKeySecret(String accessKeySecret) {
            this.accessKeySecret = accessKeySecret;
            return this;
        }

        public Builder setSignedMethod(Method signedMethod) {
            this.signedMethod = signedMethod;
            return this;
        }

        public Builder setSignedPath(String signedPath) {
            this.signedPath = signedPath;
            return this;
        }

        /**
         * Adding a name a second time replaces the earlier value, because the values are kept in a
         * HashMap.
         */
        public Builder addSignedHeader(String name, String value) {
            if (signedHeaders == null) {
                signedHeaders = new HashMap<String, String>();
            }

            signedHeaders.put(name, value);
            return this;
        }

        public Builder addSignedQueryParameter(String name, String value) {
            if   (signedQueryParameters == null) {
                signedQueryParameters = new HashMap<String, String>();
            }

            signedQueryParameters.put(name, value);
            return this;
        }

        public Builder setExpiration(long expiration) {
            this.expiration = expiration;
            return this;
        }

        public AccessTokenV1Credentials build() {
            // All checks run before any signing: key id, secret and path must be non-empty, while
            // signedMethod is not checked and may reach SignUtils as null.
            Precondition.assertStringNotNullOrEmpty(accessKeyId, "accessKeyId");
            Precondition.assertStringNotNullOrEmpty(accessKeySecret, "accessKeySecret");
            Precondition.assertStringNotNullOrEmpty(signedPath, "signedPath");

            // Example: never calling setExpiration leaves the value at 0, so build() throws here.
            if (expiration <= 0) {
                throw new IllegalArgumentException(
                        String.format("The parameter '%s' should be greater than 0.", "expiration"));
            }

            AccessTokenV1Credentials credentials = new AccessTokenV1Credentials();
            credentials.accessKeyId = accessKeyId;

            // The canonical string joins method, path, query parameters, headers and expiration,
            // and the secret then keys HMAC-SHA256 over it to produce the token.
            String stringToSign = SignUtils.buildCanonicalizedString(signedMethod, signedPath
                    , signedQueryParameters, signedHeaders, expiration);
            HmacSHA256Signature signMethod = new HmacSHA256Signature();
            String accessToken = signMethod.computeSignature(accessKeySecret, stringToSign);

            credentials.accessToken = accessToken;

            // The builder's maps are handed over without copying, so further add calls on the same
            // Builder also change this credential's maps after the token was computed.
            credentials.signedHeaders = signedHeaders;
            credentials.signedMethod = signedMethod;
            credentials.signedPath = signedPath;
            credentials.signedQueryParameters = signedQueryParameters;

            credentials.expiration = expiration;
            return credentials;
        }
    }
}
