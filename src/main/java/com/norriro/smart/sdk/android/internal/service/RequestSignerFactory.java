/*
 * Chooses a request signer from the runtime type of the credentials.
 */
package com.norriro.smart.sdk.android.internal.service;

import com.norriro.smart.sdk.android.AccessTokenV1Credentials;
import com.norriro.smart.sdk.android.BasicCredentials;
import com.norriro.smart.sdk.android.Credentials;

/**
 * 创建请求签名器 {@link RequestSigner} 的工厂类。
 */
public class RequestSignerFactory {
    /**
     * 根据 {@link Credentials} 创建请求签名器。
     *
     * @param credentials 认证信息 {@link Credentials}
     * @return 请求签名器 {@link RequestSigner}
     */
    public static RequestSigner createSigner(Credentials credentials) {
        RequestSigner signer;
        // BasicCredentials get HMAC-SHA256 signing computed per request; AccessTokenV1Credentials
        // get a header fixed at construction.
        if (credentials instanceof BasicCredentials) {
            signer = new SV1RequestSigner((BasicCredentials) credentials);
        } else if (credentials instanceof AccessTokenV1Credentials) {
            signer = new TV1RequestSigner((AccessTokenV1Credentials) credentials);
        } else {
            // Any other type fails with a RuntimeException naming its class; null credentials fail
            // earlier with a NullPointerException from getClass.
            throw new RuntimeException(String.format("Cannot find singer for Credentials, type: %s.",
                    credentials.getClass().getName()));
        }
        return signer;
    }
}
