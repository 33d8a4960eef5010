/*
 * Holds one sleep session's settings as a mutable object whose setters each return the same
 * instance, so calls can be chained. The endpoint and the two credentials providers have
 * package-private accessors, so only code in this package can read or set them.
 * setIsCreateAnalytics also records that the analytics flag was set on purpose, so a reader can
 * tell an explicit false from the default false.
 */
package com.norriro.smart.sdk.android.soundsleep.v1;

import java.net.URI;

public class SleepSessionConfiguration {
    private String enduserId;
    private String productId;
    private String deviceSerial;
    /**
     * Defaults to false. Read it together with isSetIsCreateAnalytics to know whether the false
     * was chosen or is just the default.
     */
    private boolean isCreateAnalytics;
    private CredentialsProvider feedsCredentialsProvider;
    private CredentialsProvider analyticsCredentialsProvider;
    private boolean usingMobileConnection;
    private boolean isDebugEnabled;
    private URI endpoint;
    /**
     * Stays 0 until setRetryExpireTime is called. This class does no range check, so a negative
     * value is stored as given.
     */
    private long retryExpireTime; // retry期限
    /**
     * Becomes true on the first call to setIsCreateAnalytics. No method sets it back to false.
     */
    private boolean isSetIsCreateAnalytics;

    public boolean isUsingMobileConnection() {
        return usingMobileConnection;
    }

    public SleepSessionConfiguration setUsingMobileConnection(boolean usingMobileConnection) {
        this.usingMobileConnection = usingMobileConnection;
        return this;
    }

    public String getEnduserId() {
        return enduserId;
    }

    public SleepSessionConfiguration setEnduserId(String enduserId) {
        this.enduserId = enduserId;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public SleepSessionConfiguration setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public SleepSessionConfiguration setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
        return this;
    }

    public boolean isCreateAnalytics() {
        return isCreateAnalytics;
    }

    /**
     * The flag is marked as set even when the value passed is false. For example,
     * setIsCreateAnalytics(false) leaves isCreateAnalytics() false but makes
     * isSetIsCreateAnalytics() true.
     */
    public SleepSessionConfiguration setIsCreateAnalytics(boolean isCreateAnalytics) {
        this.isCreateAnalytics = isCreateAnalytics;
        this.isSetIsCreateAnalytics = true;
        return this;
    }

    /**
     * Tells callers whether isCreateAnalytics() holds a value that was set on purpose or the
     * untouched default.
     */
    public boolean isSetIsCreateAnalytics() {
        return isSetIsCreateAnalytics;
    }

    /**
     * Package-private, so only classes in this package can see or supply the feeds provider.
     */
    CredentialsProvider getFeedsCredentialsProvider() {
        return feedsCredentialsProvider;
    }

    SleepSessionConfiguration setFeedsCredentialsProvider(CredentialsProvider feedsCredentialsProvider) {
        this.feedsCredentialsProvider = feedsCredentialsProvider;
        return this;
    }

    CredentialsProvider getAnalyticsCredentialsProvider() {
        return analyticsCredentialsProvider;
    }

    SleepSessionConfiguration setAnalyticsCredentialsProvider(CredentialsProvider analyticsCredentialsProvider) {
        this.analyticsCredentialsProvider = analyticsCredentialsProvider;
        return this;
    }

    public boolean isDebugEnabled() {
        return isDebugEnabled;
    }

    public SleepSessionConfiguration setIsDebugEnabled(boolean isDebugEnabled) {
        this.isDebugEnabled = isDebugEnabled;
        return this;
    }

    URI getEndpoint() {
        return endpoint;
    }

    /**
     * Package-private like the providers. It stays null unless set, and no check is done here.
     */
    SleepSessionConfiguration setEndpoint(URI endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public long getRetryExpireTime() {
        return retryExpireTime;
    }

    public SleepSessionConfiguration setRetryExpireTime(long retryExpireTime) {
        this.retryExpireTime = retryExpireTime;
        return this;
    }
}
