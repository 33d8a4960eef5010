/*
 * Runs REST requests through ordered request filters, the subclass's requestCore transport and
 * ordered response filters, with optional retries driven by a RetryAdviser. request is the core
 * loop. requestObject and requestList decode the response body as UTF-8 JSON with Gson into the
 * given type, and requestVoid discards the body; each of them closes the Response afterwards. The
 * filters and the adviser are shared by every call, and the filters run again on each retry of the
 * same Request.
 */
package com.norriro.smart.sdk.android.internal.rest;

import com.norriro.smart.sdk.android.ClientException;
import com.norriro.smart.sdk.android.ServiceException;
import com.norriro.smart.sdk.android.internal.utils.GsonUtils;
import com.norriro.smart.sdk.android.internal.utils.IOUtils;
import com.norriro.smart.sdk.android.internal.utils.ListParameterizedType;
import com.norriro.smart.sdk.android.internal.utils.Precondition;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Rest客户端，具备执行Rest请求的能力。
 */
public abstract class RestClient {

    private URI endpoint;
    /**
     * Run in list order on every attempt, so a filter's position decides which filter sees the
     * request first.
     */
    private List<RequestFilter> requestFilters = new ArrayList<>();
    private List<ResponseFilter> responseFilters = new ArrayList<>();

    private RetryAdviser retryAdviser;

    /**
     * 构造函数
     */
    public RestClient(URI endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * 返回服务接入点endpoint
     */
    public URI getEndpoint() {
        return endpoint;
    }

    /**
     * 添加RequestFilter，用以转换请求
     */
    public RestClient addRequestFilters(RequestFilter... filter) {
        Precondition.assertParamNotNull(filter, "filter");
        Collections.addAll(requestFilters, filter);
        return this;
    }

    /**
     * 根据位置添加添加RequestFilter，用以转换请求
     */
    public RestClient addRequestFilters(int i, RequestFilter... filter) {
        Precondition.assertParamNotNull(filter, "filter");
        // Inserts at index i and shifts later filters to the right; i must lie between 0 and the
        // list size, or List.addAll throws IndexOutOfBoundsException.
        requestFilters.addAll(i, Arrays.asList(filter));
        return this;
    }

    /**
     * 返回Rest请求转换器
     */
    public List<RequestFilter> getRequestFilters() {
        // Read-only views; changes go through the add methods.
        return Collections.unmodifiableList(requestFilters);
    }

    /**
     * 添加转换器
     */
    public RestClient addResponseFilters(ResponseFilter... filters) {
        Precondition.assertParamNotNull(filters, "filters");
        Collections.addAll(responseFilters, filters);
        return this;
    }

    /**
     * 根据位置，添加转换器
     */
    public RestClient addResponseFilters(int i, ResponseFilter... filter) {
        Precondition.assertParamNotNull(filter, "filters");
        responseFilters.addAll(i, Arrays.asList(filter));
        return this;
    }

    /**
     * 获取所有响应转换器
     */
    public List<ResponseFilter> getResponseFilters() {
        return Collections.unmodifiableList(responseFilters);
    }

    public RestClient setRetryAdviser(RetryAdviser retryAdviser) {
        this.retryAdviser = retryAdviser;
        return this;
    }

    public RetryAdviser getRetryAdviser() {
        return retryAdviser;
    }

    /**
     * 发送请求，获取指定类型对象
     */
    public <T> T requestObject(Request request, Type typeOfT) throws ServiceException, ClientException {
        Precondition.assertParamNotNull(request, "request");
        Precondition.assertParamNotNull(typeOfT, "typeOfT");

        return requestTypedObject(request, typeOfT);
    }

    /**
     * 发送请求，获取指定类型集合
     */
    public <T> List<T> requestList(Request request, Class<T> classOfT) {
        Precondition.assertParamNotNull(request, "request");
        Precondition.assertParamNotNull(classOfT, "classOfT");

        Type type = new ListParameterizedType<>(classOfT);
        return requestTypedObject(request, type);
    }

    /**
     * 发送请求
     */
    public void requestVoid(Request request) throws ServiceException, ClientException {
        Precondition.assertParamNotNull(request, "request");
        Response response = null;
        try {
            response = request(request);
        } finally {
            // The response is closed even when request succeeds, so its body is never read.
            IOUtils.closeQuietly(response);
        }
    }

    /**
     * 返回请求
     */
    public Response request(Request request) {
        int retries = 0;
        while (true) {
            Response response = null;
            // Counts attempts, so the adviser receives 1 after the first failure, 2 after the
            // second, and so on.
            retries++;
            // Stays at no-retry unless an adviser is set, so without one the first runtime failure
            // is rethrown.
            RetryAdviser.Advice retryAdvice = RetryAdviser.Advice.noRetryAdvice();
            try {
                // 开始转换请求
                for (RequestFilter filter : requestFilters) {
                    filter.process(request);
                }

                // 执行请求
                response = requestCore(request);

                // 开始转换响应
                for (ResponseFilter filter : responseFilters) {
                    filter.process(response);
                }
                return response;
            } catch (RuntimeException e) {
                // Only RuntimeException reaches here; ServiceException and ClientException are
                // unchecked, since request declares neither. response is still null when the
                // failure happened before or inside requestCore.
                if (retryAdviser != null) {
                    retryAdvice = retryAdviser.offerAdvice(request, response, e, retries);
                }
                // The failed response is not returned, so its body is released here.
                IOUtils.closeQuietly(response);
                // For example, advice of retryAdvice(500) after attempt 1 rewinds the body, sleeps
                // 500 ms and loops, running the request filters again on the same Request.
                if (!retryAdvice.isRetry()) {
                    throw e;
                }

                // A retry must resend the body from its start: a non-repeatable entity such as
                // InputStreamEntity ends the retries with the current error, while a repeatable
                // one is rewound.
                Entity requestEntity = request.getEntity();
                if (requestEntity != null) {
                    if (!requestEntity.isRepeatable()) {
                        throw e;
                    } else {
                        requestEntity.reset();
                    }
                }
                try {
                    // Waits getRetryAfter milliseconds. An interruption stops retrying with the
                    // last error and keeps the thread's interrupt status.
                    Thread.sleep(retryAdvice.getRetryAfter());
                } catch (InterruptedException e1) {
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
    }

    /**
     * 请求对象，transfrom为类型对象
     */
    private <T> T requestTypedObject(Request request, Type typeOfT) {
        Response response = null;
        Reader reader = null;
        try {
            response = request(request);
            if (response == null) {
                return null;
            }
            // The body is always decoded as UTF-8 JSON, whatever charset the response declares.
            reader = new InputStreamReader(response.getEntity().getContent(), "utf-8");
            return GsonUtils.fromJson(reader, typeOfT);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        } finally {
            // Closing the reader first and then the response releases the body stream on every
            // path.
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(response);
        }
    }

    /**
     * Subclasses perform one HTTP exchange and return a Response whose entity is still open for
     * reading.
     */
    protected abstract Response requestCore(Request request) throws ServiceException, ClientException;

}
