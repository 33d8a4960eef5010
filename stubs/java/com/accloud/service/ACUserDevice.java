// Stand-in for AbleCloud's ACUserDevice.
package com.accloud.service;

/**
 * Stand-in for AbleCloud's ACUserDevice: a device bound to the account. A lamp on Wi-Fi is its own gateway. Status 0
 * is offline, 1 online.
 */
public class ACUserDevice {
    private final long deviceId;
    final String physicalDeviceId;
    int status = 1;

    ACUserDevice(long deviceId, String physicalDeviceId) {
        this.deviceId = deviceId;
        this.physicalDeviceId = physicalDeviceId;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public long getGatewayDeviceId() {
        return deviceId;
    }

    public int getStatus() {
        return status;
    }
}
