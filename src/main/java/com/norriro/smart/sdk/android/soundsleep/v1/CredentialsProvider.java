package com.norriro.smart.sdk.android.soundsleep.v1;

import com.norriro.smart.sdk.android.Credentials;

/**
 * Interface to provide {@link Credentials}
 */
public interface CredentialsProvider {

    /**
     * Return credentials
     * @return           a credentials
     */
    Credentials getCredentials();
}
