package com.talrozo.lunar;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.accloud.cloudservice.AC;
import com.accloud.service.ACDeviceMsg;
import com.talrozo.lunar.activity.SolarAliveActivity;
import com.talrozo.lunar.activity.UDPConfigActivity;
import com.talrozo.lunar.utils.SharedPreferencesUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.util.List;

import standin.LampUdp;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's Wi-Fi for runs and tests of the lamp: connected to "Lunar-Home", a network of the one address 127.0.0.1,
 * so that the broadcast address WIFIConfigActivity computes from the DHCP information is 127.0.0.1, where the
 * stand-in lamp (started once per JVM) answers its UDP search.
 */
public class LampWifi {

    private static LampUdp lamp;

    /** The stand-in lamp answering on the network, and the phone on it. */
    public static void connect() throws IOException {
        synchronized (LampWifi.class) {
            if (lamp == null) {
                lamp = LampUdp.start(80, "ACCF23A00001");
            }
        }
        wifi();
    }

    /** The phone on the Wi-Fi. */
    public static void wifi() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Lunar-Home");
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F; // 127.0.0.1, first octet in the low byte as Android keeps it
        dhcp.netmask = 0xFFFFFFFF;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /**
     * The phone on the Wi-Fi, and the lamp bound as setting it up binds it once found (UDPConfigActivity): on the
     * AbleCloud account, on the server and in the device_id pref; shown connected on SolarAliveActivity. Its AbleCloud
     * device id.
     */
    public static long bound(Host host) {
        wifi();
        host.open(new Intent(RuntimeEnvironment.getApplication(), UDPConfigActivity.class)
                .putExtra("physicalDeviceId", "ACCF23A00001"));
        host.waitUntil(() -> host.current() instanceof SolarAliveActivity && "已连接".equals(host.text("tv_solar_status")));
        return Long.parseLong(SharedPreferencesUtils.getString(host.current(), "device_id", ""));
    }

    /** The bytes of the last message the app sent to the lamp, once it has sent one. */
    public static byte[] lastSent(Host host, long deviceId) {
        host.waitUntil(() -> !AC.bindMgr().getSentMessages(deviceId).isEmpty());
        List<ACDeviceMsg> sent = AC.bindMgr().getSentMessages(deviceId);
        return (byte[]) sent.get(sent.size() - 1).getContent();
    }
}
