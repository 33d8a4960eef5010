// Stand-in for xUtils 2's HttpRequest.
package com.lidroid.xutils.http.client;

/**
 * Stand-in for xUtils 2's HttpRequest: only its HttpMethod, the two methods the app sends with.
 */
public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
