/*
 * Service error for a resource that cannot be found, exposing its error code as a constant.
 * Constructors forward status code, error code, message and optional extra attributes to
 * ServiceException unchanged.
 */
package com.norriro.smart.sdk.android.exception;

import com.norriro.smart.sdk.android.ServiceException;

import java.util.Map;

/**
 * 资源不存在
 */
public class ObjectDoesNotExistException extends ServiceException {
    /**
     * 资源不存在错误码
     */
    public static final String OBJECT_DOES_NOT_EXIST = "ObjectDoesNotExist";

    /**
     * Kept fixed so serialized instances stay readable; changing it breaks deserialization of
     * older forms.
     */
    private static final long serialVersionUID = -7101070525503527076L;

    public ObjectDoesNotExistException(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage);
    }

    public ObjectDoesNotExistException(int statusCode, String errorCode,
                                       String errorMessage, Map<String, Object> extAttributes) {
        super(statusCode, errorCode, errorMessage, extAttributes);
    }
}
