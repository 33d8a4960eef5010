package com.norriro.smart.sdk.android.internal.utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA256 signature, Base64 encoded.
 */
public class HmacSHA256Signature {

    private static final String ALGORITHM = "HmacSHA256";

    /**
     * The key and the data are taken as UTF-8 bytes; the MAC comes back as one line of Base64.
     */
    public String computeSignature(String key, String data) {
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(key.getBytes(Constants.CHARSET), ALGORITHM));
            return StringUtils.toBase64String(mac.doFinal(data.getBytes(Constants.CHARSET)));
        } catch (NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
