/*
 * Holds the message and throwable behind a sleep session failure, recorded when the session turns
 * FAILED and returned by getFailedInfo.
 */
package com.norriro.smart.sdk.android.soundsleep.v1;

public class FailedInfo {
    private String reason;
    private Throwable error;
    public FailedInfo(String reason,Throwable error){
        this.reason = reason;
        this.error = error;
    }
    public String getReason() {
        return reason;
    }

    public Throwable getError() {
        return error;
    }
}
