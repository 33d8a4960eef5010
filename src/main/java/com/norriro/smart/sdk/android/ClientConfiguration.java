package com.norriro.smart.sdk.android;

import com.norriro.smart.sdk.android.internal.utils.VersionInfoUtils;

/**
 * Configuration data
 */
public class ClientConfiguration {
    public static final int DEFAULT_MAX_RETRIES = 3;
    /**
     * All timeouts are in milliseconds: 50 * 1000 = 50,000 ms.
     */
    public static final int DEFAULT_CONNECT_TIMEOUT = 50 * 1000; // 50 seconds
    public static final int DEFAULT_SOCKET_TIMEOUT = 50 * 1000; // 50 seconds
    /**
     * Computed once, when the class loads.
     */
    public static final String DEFAULT_USER_AGENT = VersionInfoUtils.getUserAgent();

    /* The timeouts in milliseconds */
    private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    private int socketTimeout = DEFAULT_SOCKET_TIMEOUT;
    private String userAgent = DEFAULT_USER_AGENT;
    private int maxRetries = DEFAULT_MAX_RETRIES;
    private boolean isRequestCompressionEnabled = false;

    public ClientConfiguration() {}

    /**
     * Copies every field; a new field must be added here too. A null argument throws
     * NullPointerException.
     */
    public ClientConfiguration(ClientConfiguration configuration) {
        this.setUserAgent(configuration.getUserAgent());
        this.setConnectTimeout(configuration.getConnectTimeout());
        this.setMaxRetries(configuration.getMaxRetries());
        this.setRequestCompressionEnabled(configuration.isRequestCompressionEnabled());
        this.setSocketTimeout(configuration.getSocketTimeout());
    }

    /**
     * @return the socket connection timeout in ms.
     * @see ClientConfiguration#setConnectTimeout(int)
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Gives the socket connection timeout in ms. Default is 50*1000=50 seconds.
     *
     * @param connectionTimeout
     */
    public ClientConfiguration setConnectTimeout(int connectionTimeout) {
        // No range check; the value is stored as given.
        this.connectTimeout = connectionTimeout;
        return this;
    }


    /**
     * @return the socket timeout in ms.
     * @see ClientConfiguration#setSocketTimeout(int)
     */
    public int getSocketTimeout() {
        return socketTimeout;
    }

    /**
     * Gives the socket timeout in ms. Default is 50*1000=50 seconds.
     *
     * @param socketTimeout
     * @return ClientConfiguration
     */
    public ClientConfiguration setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
        return this;
    }


    /** Returns the user agent string */
    public String getUserAgent() {
        return userAgent;
    }

    /** Sets the user agent string */
    public ClientConfiguration setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    /**
     * Returns the maximum number of retry attempts for failed retryable requests
     * (ex: 5xx error responses from services).
     */
    public int getMaxRetries() {
        return maxRetries;
    }

    /**
     * Sets the maximum number of retry attempts for failed retryable requests
     * (ex: 5xx error responses from services).
     */
    public ClientConfiguration setMaxRetries(int maxRetries) {
        // Not validated; any int, including a negative one, is stored.
        this.maxRetries = maxRetries;
        return this;
    }

    /**
     * Indicates whether request compression is enabled for SDK.
     */
    public boolean isRequestCompressionEnabled() {
        return isRequestCompressionEnabled;
    }

    /**
     * Whether to use GZip to compress post request data. false by default.
     */
    public void setRequestCompressionEnabled(boolean isRequestCompressionEnabled) {
        // Unlike the other setters this returns void, so it cannot be chained.
        this.isRequestCompressionEnabled = isRequestCompressionEnabled;
    }
}
