/*
 * Lets a RestClient decide after each failure whether to retry. offerAdvice receives the request,
 * the response (possibly null), the exception and the attempt count, and returns an Advice holding
 * a retry flag and a wait time.
 */
package com.norriro.smart.sdk.android.internal.rest;

/**
 * 请求失败重试
 */
public interface RetryAdviser {

    /**
     * 重试策略建议
     */
    class Advice {

        /**
         * One shared instance serves every no-retry answer; Advice exposes no setters.
         */
        private static final Advice NO_RETRY_ADVICE = new Advice(false, 0);

        private boolean isRetry;
        /**
         * RestClient passes this value to Thread.sleep, so it is in milliseconds and must not be
         * negative.
         */
        private long retryAfter;

        /**
         * @param isRetry Whether a retry makes sense.
         * @param  retryAfter The time to wait before next retry.
         */
        private Advice(boolean isRetry, long retryAfter) {
            this.isRetry = isRetry;
            this.retryAfter = retryAfter;
        }

        /**
         * 是否应该重试
         */
        public boolean isRetry() {
            return isRetry;
        }

        /**
         * 返回请求下次重试等待时间
         */
        public long getRetryAfter() {
            return retryAfter;
        }

        /**
         * 返回不重试策略建议
         */
        public static Advice noRetryAdvice() {
            return NO_RETRY_ADVICE;
        }

        /**
         * 返回重试的建议
         */
        public static Advice retryAdvice(long retryAfter) {
            return new Advice(true, retryAfter);
        }

    }

    /**
     * 根据当前请求、响应和异常，给出重试建议
     */
    Advice offerAdvice(Request request, Response response, Exception exception, int retriedCount);
}
