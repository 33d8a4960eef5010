// Stand-in for AbleCloud's ACDeviceMsg.
package com.accloud.service;

/**
 * Stand-in for AbleCloud's ACDeviceMsg: a message to or from a device, a message code and its content.
 */
public class ACDeviceMsg {
    private final int code;
    private final Object content;

    public ACDeviceMsg(int code, Object content) {
        this.code = code;
        this.content = content;
    }

    public int getCode() {
        return code;
    }

    public Object getContent() {
        return content;
    }
}
