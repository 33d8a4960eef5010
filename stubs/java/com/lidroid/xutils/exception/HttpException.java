// Stand-in for xUtils 2's HttpException.
package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils 2's HttpException: why a request failed (no answer, or a status of 300 or more).
 */
public class HttpException extends Exception {

    public HttpException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
