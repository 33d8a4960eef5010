// Stand-in for AbleCloud's ACDeviceBind.
package com.accloud.service;

/**
 * Stand-in for AbleCloud's ACDeviceBind: a device that AbleLink put on the Wi-Fi, known by its physical id.
 */
public class ACDeviceBind {
    private final String physicalDeviceId;

    public ACDeviceBind(String physicalDeviceId) {
        this.physicalDeviceId = physicalDeviceId;
    }

    public String getPhysicalDeviceId() {
        return physicalDeviceId;
    }
}
