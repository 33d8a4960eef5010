package com.norriro.smart.sdk.android;

/** Credentials of an access key pair; requests are signed with the secret (NORRIRO-SV1). */
public class BasicCredentials implements Credentials {
    private String accessKeyId;
    private String accessKeySecret;

    public BasicCredentials(String accessKeyId, String accessKeySecret) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }
}
