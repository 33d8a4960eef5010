// Stand-in for AbleCloud's ACDeviceActivator (AbleLink Wi-Fi setup).
package com.accloud.cloudservice;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.accloud.service.ACDeviceBind;
import com.accloud.service.ACException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AbleCloud's ACDeviceActivator (AbleLink Wi-Fi setup). There is no radio here: the devices in range
 * are the physical ids in devicesInRange, one stand-in lamp to begin with. AbleLink finds them at once; with none
 * in range it fails when its timeout (in seconds) has passed. The callback comes on the main thread.
 */
public class ACDeviceActivator {
    public final List<String> devicesInRange = new ArrayList<String>();
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Runnable pending;

    ACDeviceActivator(Context context) {
        this.context = context;
        devicesInRange.add("ACCF23A00001");
    }

    /** The SSID of the Wi-Fi network the phone is on, without its quotes. */
    public String getSSID() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        String ssid = info == null ? "" : info.getSSID();
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public void startAbleLink(String ssid, String password, final int timeout,
                              final PayloadCallback<List<ACDeviceBind>> callback) {
        stopAbleLink();
        final List<ACDeviceBind> found = new ArrayList<ACDeviceBind>();
        for (String physicalDeviceId : devicesInRange) {
            found.add(new ACDeviceBind(physicalDeviceId));
        }
        pending = new Runnable() {
            @Override
            public void run() {
                if (found.isEmpty()) {
                    callback.error(new ACException(ACException.TIMEOUT, "no device found in " + timeout + " s"));
                } else {
                    callback.success(found);
                }
            }
        };
        main.postDelayed(pending, found.isEmpty() ? timeout * 1000L : 0);
    }

    public void stopAbleLink() {
        if (pending != null) {
            main.removeCallbacks(pending);
        }
    }
}
