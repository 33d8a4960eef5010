// Stand-in for AbleCloud's ACDeviceMsgMarshaller.
package com.accloud.service;

/**
 * Stand-in for AbleCloud's ACDeviceMsgMarshaller: turns a message into the bytes sent to the device, and the
 * device's bytes back into a message.
 */
public interface ACDeviceMsgMarshaller {

    byte[] marshal(ACDeviceMsg msg) throws Exception;

    ACDeviceMsg unmarshal(int msgCode, byte[] payload) throws Exception;
}
