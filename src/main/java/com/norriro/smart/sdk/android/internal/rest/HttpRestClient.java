/*
 * Sends REST requests through an Apache HttpClient. requestCore turns a Request into a GET, POST,
 * PUT or DELETE HttpUriRequest carrying the endpoint-based URL, query string and headers, executes
 * it, and copies the HttpResponse status, headers and body stream into a Response. The body stream
 * stays open inside the Response for the caller to read and close. The Request is closed once the
 * exchange ends, whether it succeeded or failed.
 */
package com.norriro.smart.sdk.android.internal.rest;

import com.norriro.smart.sdk.android.ClientException;
import com.norriro.smart.sdk.android.ServiceException;
import com.norriro.smart.sdk.android.internal.utils.HttpUtils;
import com.norriro.smart.sdk.android.internal.utils.IOUtils;
import com.norriro.smart.sdk.android.internal.utils.Precondition;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * 基于Apache HttpClient的rest客户端。
 */
public class HttpRestClient extends RestClient {
    private static final Log logger = LogFactory.getLog(HttpRestClient.class);

    /**
     * Executes every request of this client; either passed in by the caller or built by
     * HttpClientBuilder.build() in the one-argument constructor.
     */
    private HttpClient httpClient;

    /**
     * 构造http客户端
     */
    public HttpRestClient(URI endpoint) {
        this(endpoint, HttpClientBuilder.build());
    }

    /**
     * 构造http客户端
     */
    public HttpRestClient(URI endpoint, HttpClient httpClient) {
        super(endpoint);
        Precondition.assertParamNotNull(httpClient, "httpClient");
        this.httpClient = httpClient;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Response requestCore(Request request) throws ServiceException, ClientException {
        Precondition.assertParamNotNull(request, "request");

        HttpUriRequest httpRequest = createHttpRequest(request);
        HttpResponse httpResponse = null;

        try {
            httpResponse = httpClient.execute(httpRequest);
            return createResponse(httpResponse);
        } catch(IOException e) {
            // httpResponse is non-null only when execute returned and createResponse then failed;
            // closing its body stream in that case releases the connection before the error is
            // wrapped.
            if (httpResponse != null && httpResponse.getEntity() != null) {
                try {
                    // make sure to cleanup any connections
                    IOUtils.closeQuietly(httpResponse.getEntity().getContent());
                } catch (IOException innerException) {
                    // swallow
                }
            }
            throw new ClientException(e);
        } finally {
            // Runs after both the success and the failure path, so the request is closed however
            // the exchange ends.
            IOUtils.closeQuietly(request);
        }
    }

    /**
     * 将请求对象转换为apache http请求对象
     */
    private HttpUriRequest createHttpRequest(Request request) {
        HttpUriRequest httpRequest;
        switch (request.getMethod()) {
            case GET:
                httpRequest = new HttpGet(getRequestUrl(request));
                break;
            case POST:
                HttpPost httpPost = new HttpPost(getRequestUrl(request));
                // Only POST and PUT carry a body, and only when both the entity and its content
                // stream exist, so GET and DELETE never send one. The wrapper lets HttpClient
                // rewind the stream when it resends the request.
                if(request.getEntity() != null && request.getEntity().getContent() != null) {
                    httpPost.setEntity(new RepeatableInputStreamRequestEntity(request.getEntity()));
                }
                httpRequest = httpPost;
                break;
            case PUT:
                HttpPut httpPut = new HttpPut(getRequestUrl(request));
                if(request.getEntity() != null && request.getEntity().getContent() != null ) {
                    httpPut.setEntity(new RepeatableInputStreamRequestEntity(request.getEntity()));
                }
                httpRequest = httpPut;
                break;
            case DELETE:
                httpRequest = new HttpDelete(getRequestUrl(request));
                break;
            default:
                throw new IllegalArgumentException("Unsupported http method: " + request.getMethod());
        }

        // Headers are added, not set, so each entry of the request map becomes its own header
        // line.
        if(request.getHeaders() != null) {
            for(Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
                httpRequest.addHeader(entry.getKey(), entry.getValue());
            }
        }

        return httpRequest;
    }

    /**
     * 将apache http响应对象转换为response对象。
     */
    private static Response createResponse(HttpResponse httpResponse) throws IOException {
        Response response = new Response();
        response.setStatus(httpResponse.getStatusLine().getStatusCode());

        if(httpResponse.getEntity() != null) {
            // -1 marks an unknown length and is kept when the header is absent or unparsable; for
            // example, a Content-Length of "12a" logs a warning and leaves -1.
            long contentLength = -1;
            try {
                Header contentLengthHeader = httpResponse.getFirstHeader("Content-Length");
                if (contentLengthHeader != null) {
                    contentLength = Long.parseLong(contentLengthHeader.getValue());
                }
            } catch (NumberFormatException e) {
                logger.warn("Unable to parse content length from request.  Buffering contents in memory.");
            }
            response.setEntity(new InputStreamEntity(httpResponse.getEntity().getContent(), contentLength));
        }

        // A HashMap keeps one value per name, so when a header is repeated in the response only
        // the last value read survives.
        Map<String, String> headers = new HashMap<>();
        for(Header h : httpResponse.getAllHeaders()) {
            headers.put(h.getName(), h.getValue());
        }
        response.addHeaders(headers);
        return response;
    }

    private String getRequestUrl(Request request) {
        // The endpoint and resource are joined first; a null or empty parameter map adds no "?" at
        // all.
        String url = HttpUtils.concatPath(getEndpoint().toString(), request.getResource());
        if (request.getParameters() != null && !request.getParameters().isEmpty()) {
            url += "?" + HttpUtils.buildQuery(request.getParameters());
        }
        return url;
    }

}
