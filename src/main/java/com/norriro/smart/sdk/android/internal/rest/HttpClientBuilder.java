package com.norriro.smart.sdk.android.internal.rest;

import com.norriro.smart.sdk.android.ClientConfiguration;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;

/**
 * 创建 {@link HttpRestClient} 使用的Apache HttpClient。
 */
public class HttpClientBuilder {

    /**
     * Uses the defaults of a new ClientConfiguration.
     */
    public static HttpClient build() {
        return build(new ClientConfiguration());
    }

    /**
     * Timeouts (ms) and User-Agent come from the configuration. HttpClient's own retries are off,
     * because RestClient retries through its RetryAdviser.
     */
    public static HttpClient build(ClientConfiguration configuration) {
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectTimeout(configuration.getConnectTimeout())
                .setSocketTimeout(configuration.getSocketTimeout())
                .build();
        return HttpClients.custom()
                .setDefaultRequestConfig(requestConfig)
                .setUserAgent(configuration.getUserAgent())
                .disableAutomaticRetries()
                .build();
    }
}
