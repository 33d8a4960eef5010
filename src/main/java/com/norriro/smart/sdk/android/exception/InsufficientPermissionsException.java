/*
 * Service error for a request refused for lack of permissions, keyed by the error code constant
 * below. Both constructors pass status code, error code, message and optional extra attributes
 * unchanged to ServiceException.
 */
package com.norriro.smart.sdk.android.exception;

import com.norriro.smart.sdk.android.ServiceException;

import java.util.Map;

/**
 * 权限不够错误
 */
public class InsufficientPermissionsException extends ServiceException {
    /**
     * 权限不够错误码
     */
    public static final String INSUFFICIENT_PERMISSIONS = "InsufficientPermissions";

    /**
     * Kept fixed so serialized instances stay readable; changing it breaks deserialization of
     * older forms.
     */
    private static final long serialVersionUID = 8964483418693376823L;

    public InsufficientPermissionsException(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage);
    }

    public InsufficientPermissionsException(int statusCode, String errorCode,
                                            String errorMessage, Map<String, Object> extAttributes) {
        super(statusCode, errorCode, errorMessage, extAttributes);
    }
}
