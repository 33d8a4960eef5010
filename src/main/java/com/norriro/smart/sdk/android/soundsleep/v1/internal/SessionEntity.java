/*
 * Holds one stored sleep session as plain fields that SQLiteSessionStore writes to and reads from
 * a table row, column for column. Each setter returns the entity itself, which lets the store
 * build an instance from a cursor in one chained expression. Getters return the fields as stored,
 * with no copying or validation.
 */
package com.norriro.smart.sdk.android.soundsleep.v1.internal;

import com.norriro.smart.sdk.android.soundsleep.v1.SleepSession;

import java.util.Date;

public class SessionEntity {
    /**
     * The session key, which SQLiteSessionStore uses to find, update and delete the row.
     */
    private String id;
    /**
     * Stored as text through toString and restored with Status.valueOf.
     */
    private SleepSession.Status status;
    /**
     * Null means no time is set. It is stored as NULL, and a stored 0 also maps back to null.
     */
    private Date startTime;
    private Date endTime;
    private boolean usingMobileConnection;
    private String productId;
    private String deviceSerial;
    private String enduserId;
    /**
     * Boxed so it can be null on a new entity. It is filled only on read, from the autoincrement
     * sequence column, and save never writes it.
     */
    private Long lastUploadSequence;
    private boolean isCreateAnalytics;
    private boolean isDebugEnabled;
    /**
     * Written and read as a raw long with no conversion, unlike the Date fields.
     */
    private long retryExpireTime;

    public String getId() {
        return id;
    }

    public SessionEntity setId(String id) {
        this.id = id;
        return this;
    }

    public SleepSession.Status getStatus() {
        return status;
    }

    public SessionEntity setStatus(SleepSession.Status status) {
        this.status = status;
        return this;
    }

    public Long getLastUploadSequence() {
        return lastUploadSequence;
    }

    public SessionEntity setLastUploadSequence(Long lastUploadSequence) {
        this.lastUploadSequence = lastUploadSequence;
        return this;
    }

    public Date getStartTime() {
        return startTime;
    }

    public SessionEntity setStartTime(Date startTime) {
        this.startTime = startTime;
        return this;
    }

    public Date getEndTime() {
        return endTime;
    }

    public SessionEntity setEndTime(Date endTime) {
        this.endTime = endTime;
        return this;
    }

    public boolean isUsingMobileConnection() {
        return usingMobileConnection;
    }

    public SessionEntity setUsingMobileConnection(boolean usingMobileConnection) {
        this.usingMobileConnection = usingMobileConnection;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public SessionEntity setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public SessionEntity setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
        return this;
    }

    public String getEnduserId() {
        return enduserId;
    }

    public SessionEntity setEnduserId(String enduserId) {
        this.enduserId = enduserId;
        return this;
    }

    public boolean isCreateAnalytics() {
        return isCreateAnalytics;
    }

    public SessionEntity setIsCreateAnalytics(boolean isCreateAnalytics) {
        this.isCreateAnalytics = isCreateAnalytics;
        return this;
    }


    public boolean isDebugEnabled() {
        return isDebugEnabled;
    }

    public SessionEntity setIsDebugEnabled(boolean isDebugEnabled) {
        this.isDebugEnabled = isDebugEnabled;
        return this;
    }

    public long getRetryExpireTime() {
        return retryExpireTime;
    }

    public SessionEntity setRetryExpireTime(long retryExpireTime) {
        this.retryExpireTime = retryExpireTime;
        return this;
    }

    /**
     * Leaves out lastUploadSequence, so two entities that print the same can still differ in that
     * field.
     */
    @Override
    public String toString() {
        return "SessionEntity{" +
                "id='" + id + '\'' +
                ", status=" + status +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", usingMobileConnection=" + usingMobileConnection +
                ", productId='" + productId + '\'' +
                ", deviceSerial='" + deviceSerial + '\'' +
                ", enduserId='" + enduserId + '\'' +
                ", isCreateAnalytics=" + isCreateAnalytics +
                ", isDebugEnabled=" + isDebugEnabled +
                ", retryExpireTime=" + retryExpireTime +
                '}';
    }
}
