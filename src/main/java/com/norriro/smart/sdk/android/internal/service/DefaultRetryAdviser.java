/*
 * Decides whether a failed request is sent again and how long to wait first. It refuses once the
 * retry count reaches the configured limit, and for a non-repeatable entity, a method other than
 * GET, PUT or DELETE, or a content stream without mark support. Otherwise it advises a retry after
 * 3000 ms when the failure is a NoHttpResponseException, directly or as a ClientException cause,
 * or when the status is 500 or above.
 */
package com.norriro.smart.sdk.android.internal.service;

import com.norriro.smart.sdk.android.ClientConfiguration;
import com.norriro.smart.sdk.android.ClientException;
import com.norriro.smart.sdk.android.internal.rest.Method;
import com.norriro.smart.sdk.android.internal.rest.Request;
import com.norriro.smart.sdk.android.internal.rest.Response;
import com.norriro.smart.sdk.android.internal.rest.RetryAdviser;

import org.apache.http.NoHttpResponseException;

/**
 * 重试策略。
 */
public class DefaultRetryAdviser implements RetryAdviser {

    // 多长时间发起下一次重试
    private static final long RETRY_AFTER = 3000;

    // 最多重试次数
    private int maxRetries = ClientConfiguration.DEFAULT_MAX_RETRIES;

    /**
     * 根据配置信息创建重试判定器
     *
     * @param config
     *            ClientConfiguration
     * @return RetryAdviser
     */
    public static DefaultRetryAdviser of(ClientConfiguration config) {
        DefaultRetryAdviser adviser = new DefaultRetryAdviser();
        // Overrides the default limit with the configured one; config must be non-null here.
        adviser.maxRetries = config.getMaxRetries();
        return adviser;
    }

    @Override
    public Advice offerAdvice(Request request, Response response, Exception exception, int retriedCount) {
        Advice advice;
        // With maxRetries 3, counts 0, 1 and 2 may retry and count 3 stops; with 0, no retry is
        // ever advised.
        if (retriedCount >= maxRetries) {
            advice = Advice.noRetryAdvice();
        } else {
            assert request != null;
            if (request.getEntity() != null && !request.getEntity().isRepeatable()) {
                // 如果请求中的entity无法重试，就不再重试。
                return Advice.noRetryAdvice();
            }

            // 只对特定的 HTTP 方法进行重试
            if (request.getMethod() != Method.GET && request.getMethod() != Method.PUT
                    && request.getMethod() != Method.DELETE) {
                return Advice.noRetryAdvice();
            }

            // 特殊情况：如果请求体不支持 mark，也不再重试。
            if (request.getEntity() != null && request.getEntity().getContent() != null) {
                // A stream that cannot mark cannot be reset to its start for a resend.
                if (!request.getEntity().getContent().markSupported()) {
                    return Advice.noRetryAdvice();
                }
            }

            if (exception != null) {
                Throwable throwable = exception;
                // A ClientException is unwrapped one level so the check sees the underlying
                // transport error.
                if (exception instanceof ClientException) {
                    throwable = exception.getCause();
                }

                // 如果是连接断开的异常，进行重试。
                if (throwable instanceof NoHttpResponseException) {
                    return Advice.retryAdvice(RETRY_AFTER);
                }
            }

            // 只对500及以上的错误重试
            if (response != null && response.getStatus() >= 500) {
                // A 503 response gives a retry after 3000 ms; a 404, or no response with no
                // matching exception, gives none.
                return Advice.retryAdvice(RETRY_AFTER);
            } else {
                return Advice.noRetryAdvice();
            }
        }

        return advice;
    }
}
