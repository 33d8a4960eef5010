/*
 * Implements the sound-sleep SDK credentials provider, but getCredentials returns null, so it
 * supplies no credentials.
 */
package com.talrozo.lunar.base;

import com.norriro.smart.sdk.android.Credentials;
import com.norriro.smart.sdk.android.soundsleep.v1.CredentialsProvider;

public class BaseProvider implements CredentialsProvider {

    @Override
    public Credentials getCredentials() {
        return null;
    }
}
