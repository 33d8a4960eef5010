// Stand-in for AbleCloud's ACBindMgr.
package com.accloud.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for AbleCloud's ACBindMgr: the devices bound to each account (the AbleCloud user the app signed in with,
 * ablecloud_private_userId), kept in memory, each given the next device id. A bound device is online and answers a message by echoing its bytes. Every message sent to a bound device is
 * recorded, as marshalled (code and bytes), and can be read back with getSentMessages. Callbacks come on the main
 * thread.
 */
public class ACBindMgr {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final Map<Long, List<ACUserDevice>> devicesByUser = new HashMap<Long, List<ACUserDevice>>();
    private final Map<Long, List<ACDeviceMsg>> sentMessages = new HashMap<Long, List<ACDeviceMsg>>();
    private long lastDeviceId;
    private ACDeviceMsgMarshaller marshaller;

    public ACBindMgr(Context context) {
        this.context = context;
    }

    /** The devices bound to the signed-in user. */
    private List<ACUserDevice> devices() {
        long userId = PreferencesUtils.getLong(context, "ablecloud_private_userId", 0);
        if (!devicesByUser.containsKey(userId)) {
            devicesByUser.put(userId, new ArrayList<ACUserDevice>());
        }
        return devicesByUser.get(userId);
    }

    public void setDeviceMsgMarshaller(ACDeviceMsgMarshaller marshaller) {
        this.marshaller = marshaller;
    }

    /** Binds the device; binding a device already bound answers that device again. */
    public void bindDevice(String subDomain, String physicalDeviceId, String name,
                           PayloadCallback<ACUserDevice> callback) {
        if (TextUtils.isEmpty(physicalDeviceId)) {
            fail(callback, new ACException(ACException.NO_SUCH_DEVICE, "no physical device id"));
            return;
        }
        ACUserDevice device = null;
        for (ACUserDevice bound : devices()) {
            if (bound.physicalDeviceId.equals(physicalDeviceId)) {
                device = bound;
            }
        }
        if (device == null) {
            device = new ACUserDevice(++lastDeviceId, physicalDeviceId);
            devices().add(device);
        }
        succeed(callback, device);
    }

    public void listDevicesWithStatus(PayloadCallback<List<ACUserDevice>> callback) {
        succeed(callback, new ArrayList<ACUserDevice>(devices()));
    }

    public void unbindDevice(String subDomain, long deviceId, VoidCallback callback) {
        remove(deviceId, callback);
    }

    public void deleteSubDevice(String subDomain, long deviceId, VoidCallback callback) {
        remove(deviceId, callback);
    }

    public void sendToDeviceWithOption(String subDomain, long deviceId, ACDeviceMsg msg, int option,
                                       PayloadCallback<ACDeviceMsg> callback) {
        if (find(deviceId) == null) {
            fail(callback, new ACException(ACException.NO_SUCH_DEVICE, "device " + deviceId + " is not bound"));
            return;
        }
        ACDeviceMsg reply;
        try {
            byte[] payload = marshaller != null ? marshaller.marshal(msg) : (byte[]) msg.getContent();
            if (!sentMessages.containsKey(deviceId)) {
                sentMessages.put(deviceId, new ArrayList<ACDeviceMsg>());
            }
            sentMessages.get(deviceId).add(new ACDeviceMsg(msg.getCode(), payload));
            reply = marshaller != null ? marshaller.unmarshal(msg.getCode(), payload) : new ACDeviceMsg(msg.getCode(), payload);
        } catch (Exception e) {
            fail(callback, new ACException(ACException.BAD_MESSAGE, String.valueOf(e)));
            return;
        }
        succeed(callback, reply);
    }

    /** The messages sent to the device so far, oldest first, each with its code and its bytes as content. */
    public List<ACDeviceMsg> getSentMessages(long deviceId) {
        List<ACDeviceMsg> sent = sentMessages.get(deviceId);
        return sent == null ? new ArrayList<ACDeviceMsg>() : new ArrayList<ACDeviceMsg>(sent);
    }

    /** Sets the status that the list reports for a bound device: 0 offline, 1 online. */
    public void setDeviceStatus(long deviceId, int status) {
        find(deviceId).status = status;
    }

    private ACUserDevice find(long deviceId) {
        for (ACUserDevice device : devices()) {
            if (device.getDeviceId() == deviceId) {
                return device;
            }
        }
        return null;
    }

    private void remove(long deviceId, final VoidCallback callback) {
        final ACUserDevice device = find(deviceId);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (device == null) {
                    callback.error(new ACException(ACException.NO_SUCH_DEVICE, "device is not bound"));
                } else {
                    callback.success();
                }
            }
        });
        devices().remove(device);
    }

    private <T> void succeed(final PayloadCallback<T> callback, final T payload) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.success(payload);
            }
        });
    }

    private <T> void fail(final PayloadCallback<T> callback, final ACException e) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.error(e);
            }
        });
    }
}
