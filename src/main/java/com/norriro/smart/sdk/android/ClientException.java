package com.norriro.smart.sdk.android;

/**
 * An error on the client side, such as a failed connection or an unreadable stream; the cause
 * holds the original exception.
 */
public class ClientException extends RuntimeException {

    private static final long serialVersionUID = 2431850727350913537L;

    public ClientException(Throwable cause) {
        super(cause);
    }
}
