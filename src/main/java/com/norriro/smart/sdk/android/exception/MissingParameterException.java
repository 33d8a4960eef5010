/*
 * Service error for a missing required parameter, identified by the error code constant below.
 * Constructors pass status code, error code, message and optional extra attributes straight to
 * ServiceException.
 */
package com.norriro.smart.sdk.android.exception;

import com.norriro.smart.sdk.android.ServiceException;

import java.util.Map;

/**
 * 缺少必选参数异常
 */
public class MissingParameterException extends ServiceException {
    /**
     * 缺少必选参数错误码
     */
    public static final String MISSING_PARAMETER = "MissingParameter";

    /**
     * Kept fixed so serialized instances stay readable; changing it breaks deserialization of
     * older forms.
     */
    private static final long serialVersionUID = 8526501573114291461L;

    public MissingParameterException(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage);
    }

    public MissingParameterException(int statusCode, String errorCode,
                                     String errorMessage, Map<String, Object> extAttributes) {
        super(statusCode, errorCode, errorMessage, extAttributes);
    }
}
