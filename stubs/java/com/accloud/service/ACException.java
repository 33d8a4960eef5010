// Stand-in for AbleCloud's ACException.
package com.accloud.service;

/**
 * Stand-in for AbleCloud's ACException: a failed cloud call, with an error code and a message.
 */
public class ACException extends Exception {
    /** AbleLink found no device before its timeout. */
    public static final int TIMEOUT = 1;
    /** No device with that id is bound, or no physical id was given. */
    public static final int NO_SUCH_DEVICE = 2;
    /** The message could not be marshalled or unmarshalled. */
    public static final int BAD_MESSAGE = 3;

    private final int errorCode;

    public ACException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
