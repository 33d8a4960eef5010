/*
 * Builds a RestClient for an endpoint and picks its transport by Android API level: below 23 (M)
 * it uses HttpRestClient over a client from HttpClientBuilder, otherwise HttpURLRestClient. Each
 * client gets a common-headers request filter, optional gzip compression, an error response filter
 * and a retry adviser sized from the configuration. The credentials overloads also add a signing
 * filter. The endpoint-only overloads build unsigned clients.
 */
package com.norriro.smart.sdk.android.internal.service;

import android.os.Build;

import com.norriro.smart.sdk.android.ClientConfiguration;
import com.norriro.smart.sdk.android.Credentials;
import com.norriro.smart.sdk.android.internal.rest.HttpClientBuilder;
import com.norriro.smart.sdk.android.internal.rest.HttpRestClient;
import com.norriro.smart.sdk.android.internal.rest.HttpURLRestClient;
import com.norriro.smart.sdk.android.internal.rest.RequestFilter;
import com.norriro.smart.sdk.android.internal.rest.ResponseFilter;
import com.norriro.smart.sdk.android.internal.rest.RestClient;
import com.norriro.smart.sdk.android.internal.utils.Precondition;

import java.net.URI;

public class ClientFactory {

    /**
     * 根据 endpoint，认证等信息创建客户端。
     *
     * @param endpoint
     *            Endpoint
     * @param credentials
     *            各种认证信息
     * @return RestClient
     */
    public static RestClient createRestClient(URI endpoint, Credentials credentials) {
        // Delegates with a default configuration, so compression and retry limits come from its
        // defaults.
        return createRestClient(endpoint, credentials, new ClientConfiguration());
    }

    /**
     * 根据 endpoint，认证和配置信息创建客户端。
     *
     * @param endpoint
     *            Endpoint
     * @param credentials
     *            认证信息
     * @param config
     *            配置信息，包括最大重试次数，是否压缩请求等
     * @return RestClient
     */
    public static RestClient createRestClient(URI endpoint, Credentials credentials, ClientConfiguration config) {

        // A null config is replaced by defaults, so the compression flag and max retries read
        // below always have a value.
        if (config == null) {
            config = new ClientConfiguration();
        }
        RestClient client;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            client = new HttpRestClient(endpoint, HttpClientBuilder.build(config));
        } else {
            client = new HttpURLRestClient(endpoint, config);
        }

        // The signing filter chooses its signer from the credentials type when it is built, so
        // unsupported credentials fail here, before the client is returned.
        client.addRequestFilters(new RequestFilter[]{new CommonHeadersRequestFilter(),
                new SignRequestFilter(credentials)});

        // When compression is enabled, its filter is registered after the common-headers and
        // signing filters.
        if (config.isRequestCompressionEnabled()) {
            client.addRequestFilters(new RequestFilter[]{new RequestCompressionFilter()});
        }

        client.addResponseFilters(new ResponseFilter[]{new ErrorResponseFilter()});

        client.setRetryAdviser(DefaultRetryAdviser.of(config));

        return client;
    }

    /**
     * Builds a client with no signing filter; requests go out without an Authorization header from
     * this factory.
     */
    public static RestClient createRestClient(URI endpoint) {
        return createRestClient(endpoint, new ClientConfiguration());
    }

    public static RestClient createRestClient(URI endpoint, ClientConfiguration config) {
        // Only this overload checks the endpoint before building anything.
        Precondition.assertParamNotNull(endpoint, "endpoint");
        if (config == null) {
            config = new ClientConfiguration();
        }
        RestClient client;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            client = new HttpRestClient(endpoint, HttpClientBuilder.build(config));
        } else {
            client = new HttpURLRestClient(endpoint, config);
        }

        client.addRequestFilters(new RequestFilter[]{new CommonHeadersRequestFilter()});

        if (config.isRequestCompressionEnabled()) {
            client.addRequestFilters(new RequestFilter[]{new RequestCompressionFilter()});
        }

        client.addResponseFilters(new ResponseFilter[]{new ErrorResponseFilter()});

        client.setRetryAdviser(DefaultRetryAdviser.of(config));

        return client;
    }
}
