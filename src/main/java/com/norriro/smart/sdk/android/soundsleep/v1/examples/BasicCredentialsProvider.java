/*
 * Returns the same Credentials object, fixed at construction, on every getCredentials call,
 * wherever a CredentialsProvider is needed.
 */
package com.norriro.smart.sdk.android.soundsleep.v1.examples;

import com.norriro.smart.sdk.android.Credentials;
import com.norriro.smart.sdk.android.soundsleep.v1.CredentialsProvider;

public class BasicCredentialsProvider implements CredentialsProvider {
    private Credentials credentials;

    public BasicCredentialsProvider(Credentials credentials) {
        this.credentials = credentials;
    }

    @Override
    public Credentials getCredentials() {
        return credentials;
    }
}
