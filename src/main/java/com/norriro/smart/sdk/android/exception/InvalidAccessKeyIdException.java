/*
 * Service error for a rejected access key id, exposing its error code as a constant. Each
 * constructor forwards its arguments as given to ServiceException, the four-argument form adding a
 * map of extra attributes.
 */
package com.norriro.smart.sdk.android.exception;

import com.norriro.smart.sdk.android.ServiceException;

import java.util.Map;

/**
 * AccessKey非法错误
 */
public class InvalidAccessKeyIdException extends ServiceException {
    /**
     * AccessKey非法错误码
     */
    public static final String INVALID_ACCESS_KEY_ID = "InvalidAccessKeyId";

    /**
     * Kept fixed so serialized instances stay readable; changing it breaks deserialization of
     * older forms.
     */
    private static final long serialVersionUID = -672268859809390742L;

    public InvalidAccessKeyIdException(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage);
    }

    public InvalidAccessKeyIdException(int statusCode, String errorCode,
                                       String errorMessage, Map<String, Object> extAttributes) {
        super(statusCode, errorCode, errorMessage, extAttributes);
    }
}
