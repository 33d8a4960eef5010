package com.norriro.smart.sdk.android;

import com.norriro.smart.sdk.android.analytics.EnduserAnalyticsManager;
import com.norriro.smart.sdk.android.analytics.EnduserAnalyticsManagerImpl;
import com.norriro.smart.sdk.android.analytics.EnduserFeedDataManager;
import com.norriro.smart.sdk.android.analytics.EnduserFeedDataManagerImpl;
import com.norriro.smart.sdk.android.enduser.EnduserManager;
import com.norriro.smart.sdk.android.enduser.EnduserManagerImpl;
import com.norriro.smart.sdk.android.feeds.DeviceFeedsManager;
import com.norriro.smart.sdk.android.feeds.DeviceFeedsManagerImpl;
import com.norriro.smart.sdk.android.internal.rest.RestClient;
import com.norriro.smart.sdk.android.internal.service.ClientFactory;
import com.norriro.smart.sdk.android.internal.utils.Precondition;

import java.net.URI;

/** For programmatic access to the Smart service. */
public class YDSmartService {
    /**
     * Used by the constructors that take no endpoint.
     */
    private static final URI DEFAULT_ENDPOINT = URI.create("https://api.service.example");

    private URI endpoint;

    private Credentials credentials;

    private RestClient restClient;

    /** Initializes with {@see Credentials} using the default service end point. */
    public YDSmartService(Credentials credentials) {
        // A null configuration is passed through to ClientFactory.createRestClient.
        this(credentials, null);
    }

    /** Initializes with {@see Credentials} and {@code ClientConfiguration} using the default service end point. */
    public YDSmartService(Credentials credentials, ClientConfiguration conf) {
        this(DEFAULT_ENDPOINT, credentials, conf);
    }

    /**
     * Initializes with YDSmart service end point and {@see Credentials}.
     *
     * @param endpoint
     *            YDSmart service end point.
     * @param credentials
     *            YDSmart user credentials.
     */
    public YDSmartService(URI endpoint, Credentials credentials) {
        this(endpoint, credentials, null);
    }

    /**
     * Initializes with YDSmart service end point and {@see Credentials}.
     *
     * @param endpoint
     *            YDSmart service end point.
     * @param credentials
     *            YDSmart user credentials, e.g.
     *            {@link AccessTokenV1Credentials}.
     * @param conf
     *            Client configuration. {@see ClientConfiguration}.
     */
    public YDSmartService(URI endpoint, Credentials credentials, ClientConfiguration conf) {
        // Endpoint and credentials are required; the configuration may be null.
        Precondition.assertParamNotNull(endpoint, "endpoint");
        Precondition.assertParamNotNull(credentials, "credentials");

        this.endpoint = endpoint;
        this.credentials = credentials;

        // Made once, then shared by every manager this service returns.
        this.restClient = ClientFactory.createRestClient(endpoint, credentials, conf);
    }

    /** Returns the Smart service endpoint. */
    public URI getEndpoint() {
        return endpoint;
    }

    /** Returns service credentials. */
    public Credentials getCredentials() {
        return credentials;
    }

    /** Returns device feeds manager for the given product. */
    public DeviceFeedsManager getDeviceFeedsManager(String productId) {
        // Each call returns a new manager over the shared client. The productId is not checked
        // here.
        return new DeviceFeedsManagerImpl(productId, restClient);
    }

    /** Returns analytic api manager for the given enduser. */
    public EnduserAnalyticsManager getEnduserAnalyticManager(String enduserId) {
        return new EnduserAnalyticsManagerImpl(enduserId, restClient);
    }

    /** Returns enduser feed data manager. */
    public EnduserFeedDataManager getEnduserFeedDataManager() {
        return new EnduserFeedDataManagerImpl(restClient);
    }

    /** Returns user manager. */
    public EnduserManager getEnduserManager() {
        return new EnduserManagerImpl(restClient);
    }

}
