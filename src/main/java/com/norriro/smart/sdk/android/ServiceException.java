/*
 * Carries an HTTP status, an error code and extra attributes alongside the message of an unchecked
 * exception. The of() factory maps known error codes, ignoring case, to dedicated subclasses. Any
 * other code falls back to a plain ServiceException. Because it extends RuntimeException, callers
 * need not declare it.
 */
package com.norriro.smart.sdk.android;

import com.norriro.smart.sdk.android.exception.InsufficientPermissionsException;
import com.norriro.smart.sdk.android.exception.InvalidAccessKeyIdException;
import com.norriro.smart.sdk.android.exception.InvalidContentFormatException;
import com.norriro.smart.sdk.android.exception.InvalidParameterException;
import com.norriro.smart.sdk.android.exception.MissingParameterException;
import com.norriro.smart.sdk.android.exception.ObjectAlreadyExistsException;
import com.norriro.smart.sdk.android.exception.ObjectDoesNotExistException;
import com.norriro.smart.sdk.android.exception.QuotaExceededException;
import com.norriro.smart.sdk.android.exception.SignatureDoesNotMatchException;
import com.norriro.smart.sdk.android.internal.utils.Precondition;

import java.util.HashMap;
import java.util.Map;

/**
 * An error reported by the Smart Server.
 * Check the error message and error code for more detailed information.
 */
public class ServiceException extends RuntimeException {
    private static final long serialVersionUID = -4710059810641842498L;

    private int status;
    private String code;
    /**
     * Starts as an empty map, so the three-argument constructor never leaves getExtAttributes()
     * returning null; the four-argument constructor replaces it with the caller's map and rejects
     * null.
     */
    private Map<String, Object> extAttributes = new HashMap<String, Object>();

    public ServiceException(int status, String code, String message) {
        super(message);
        this.code = code;
        this.status = status;
    }

    /**
     * The given map is stored without copying, so later changes the caller makes to it show
     * through getExtAttributes().
     */
    public ServiceException(int status, String code, String message, Map<String, Object> extAttributes) {
        super(message);
        Precondition.assertParamNotNull(extAttributes, "extAttributes");
        this.status = status;
        this.code = code;
        this.extAttributes = extAttributes;
    }

    /** Factory method for instantiating derived ServiceException errors. */
    public static ServiceException of(
            final int status, final String code, final String message, final Map<String, Object> extAttributes) {
        // Codes are compared in order, ignoring case. For example, "objectdoesnotexist" yields
        // ObjectDoesNotExistException, while "QuotaExceeded" matches nothing and yields a plain
        // ServiceException, because the quota check looks for "QuotaLimitExceeded". A null code
        // throws NullPointerException at the first comparison.
        return
            code.equalsIgnoreCase("SignatureDoesNotMatch") ? new SignatureDoesNotMatchException(status, code, message, extAttributes)
            : code.equalsIgnoreCase("InsufficientPermissions") ? new InsufficientPermissionsException(status, code, message, extAttributes)
            : code.equalsIgnoreCase("InvalidAccessKeyId") ? new InvalidAccessKeyIdException(status, code, message, extAttributes)
            : code.equalsIgnoreCase("InvalidContentFormat") ? new InvalidContentFormatException(status, code, message, extAttributes)
            : code.equalsIgnoreCase("InvalidParameter") ? new InvalidParameterException(status, code, message, extAttributes)
            : code.equalsIgnoreCase("MissingParameter") ? new MissingParameterException(status, code, message, extAttributes)
            : code.equalsIgnoreCase("ObjectAlreadyExists") ? new ObjectAlreadyExistsException(status, code, message, extAttributes)
            : code.equalsIgnoreCase("ObjectDoesNotExist") ? new ObjectDoesNotExistException(status, code, message, extAttributes)
            : code.equalsIgnoreCase("QuotaLimitExceeded") ? new QuotaExceededException(status, code, message, extAttributes)
            : code.equalsIgnoreCase("UnsupportedOperation") ? new com.norriro.smart.sdk.android.exception.UnsupportedOperationException(status, code, message, extAttributes)
            : new ServiceException(status, code, message, extAttributes);
    }

    /** Returns the HTTP status code of the request that failed. */
    public int getStatus() {
        // Returned as passed in; nothing checks its range.
        return status;
    }

    /** Returns the error code specified by the Smart Server for the failure. */
    public String getCode() {
        // May be null when the three-argument constructor is used, but never null from of(), which
        // calls equalsIgnoreCase on the code first.
        return code;
    }

    /** Returns the extended attributes of the exception */
    public Map<String, Object> getExtAttributes() {
        return extAttributes;
    }
}
