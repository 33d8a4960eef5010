/*
 * Service error for creating a resource that already exists, with its error code constant. Both
 * constructors hand every argument unchanged to ServiceException, the longer one also passing
 * extra attributes.
 */
package com.norriro.smart.sdk.android.exception;

import com.norriro.smart.sdk.android.ServiceException;

import java.util.Map;

/**
 * 资源已存在
 */
public class ObjectAlreadyExistsException extends ServiceException {
    /**
     * 资源已存在错误码
     */
    public static final String OBJECT_ALREADY_EXISTS = "ObjectAlreadyExists";

    /**
     * Kept fixed so serialized instances stay readable; changing it breaks deserialization of
     * older forms.
     */
    private static final long serialVersionUID = -7515084509270858557L;

    public ObjectAlreadyExistsException(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage);
    }

    public ObjectAlreadyExistsException(int statusCode, String errorCode,
                                        String errorMessage, Map<String, Object> extAttributes) {
        super(statusCode, errorCode, errorMessage, extAttributes);
    }
}
