/*
 * Service error for a request whose content format is not accepted, with its error code constant.
 * The constructors add nothing of their own: status code, error code, message and optional extra
 * attributes go straight to ServiceException.
 */
package com.norriro.smart.sdk.android.exception;

import com.norriro.smart.sdk.android.ServiceException;

import java.util.Map;

/**
 * 无效Content-Format异常
 */
public class InvalidContentFormatException extends ServiceException {

    /**
     * 无效Content-Format错误码
     */
    public static final String INVALID_CONTENT_FORMAT = "InvalidContentFormat";

    /**
     * Kept fixed so serialized instances stay readable; changing it breaks deserialization of
     * older forms.
     */
    private static final long serialVersionUID = -6287929713166073295L;

    public InvalidContentFormatException(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage);
    }

    public InvalidContentFormatException(int statusCode, String errorCode,
                                         String errorMessage, Map<String, Object> extAttributes) {
        super(statusCode, errorCode, errorMessage, extAttributes);
    }
}
