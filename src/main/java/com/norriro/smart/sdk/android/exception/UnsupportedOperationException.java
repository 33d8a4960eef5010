/*
 * Service error for an operation the service does not support, with its error code constant.
 * Inside this package the simple name resolves to this class instead of
 * java.lang.UnsupportedOperationException. Constructors forward all arguments to ServiceException.
 */
package com.norriro.smart.sdk.android.exception;

import com.norriro.smart.sdk.android.ServiceException;

import java.util.Map;

/**
 * 当前不支持该操作
 */
public class UnsupportedOperationException extends ServiceException {
    /**
     * 当前不支持该操作错误码
     */
    public static final String UNSUPPORTED_OPERATION = "UnsupportedOperation";

    /**
     * Kept fixed so serialized instances stay readable; changing it breaks deserialization of
     * older forms.
     */
    private static final long serialVersionUID = 2816822657721565143L;

    public UnsupportedOperationException(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage);
    }

    public UnsupportedOperationException(int statusCode, String errorCode,
                                          String errorMessage, Map<String, Object> extAttributes) {
        super(statusCode, errorCode, errorMessage, extAttributes);
    }
}
