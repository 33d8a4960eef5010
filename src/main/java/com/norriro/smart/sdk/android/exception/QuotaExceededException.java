/*
 * Service error for an exceeded quota; note the error code constant reads QuotaLimitExceeded. Both
 * constructors pass their arguments as given to ServiceException, with or without an
 * extra-attribute map.
 */
package com.norriro.smart.sdk.android.exception;

import com.norriro.smart.sdk.android.ServiceException;

import java.util.Map;

/**
 * 配额超限错误
 */
public class QuotaExceededException extends ServiceException {
    /**
     * 配额超限错误码
     */
    public static final String QUOTA_LIMIT_EXCEEDED = "QuotaLimitExceeded";

    /**
     * Kept fixed so serialized instances stay readable; changing it breaks deserialization of
     * older forms.
     */
    private static final long serialVersionUID = 8424559194103842790L;

    public QuotaExceededException(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage);
    }

    public QuotaExceededException(int statusCode, String errorCode,
                                  String errorMessage, Map<String, Object> extAttributes) {
        super(statusCode, errorCode, errorMessage, extAttributes);
    }
}
