/*
 * Service error for an invalid parameter, named by the error code constant below. Both
 * constructors forward their arguments unchanged to ServiceException; the errorCode argument is
 * not compared with the constant here.
 */
package com.norriro.smart.sdk.android.exception;

import com.norriro.smart.sdk.android.ServiceException;

import java.util.Map;

/**
 * 无效参数错误
 */
public class InvalidParameterException extends ServiceException {
    /**
     * 无效参数错误码
     */
    public static final String INVALID_PARAMETER = "InvalidParameter";

    /**
     * Kept fixed so serialized instances stay readable; changing it breaks deserialization of
     * older forms.
     */
    private static final long serialVersionUID = -9002878520610974728L;

    public InvalidParameterException(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage);
    }

    public InvalidParameterException(int statusCode, String errorCode,
                                     String errorMessage, Map<String, Object> extAttributes) {
        super(statusCode, errorCode, errorMessage, extAttributes);
    }
}
