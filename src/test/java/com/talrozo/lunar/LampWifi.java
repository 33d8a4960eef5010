package com.talrozo.lunar;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;

import standin.LampUdp;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's Wi-Fi for runs and tests of the lamp: connected to "Lunar-Home", a network of the one address 127.0.0.1,
 * so that the broadcast address WIFIConfigActivity computes from the DHCP information is 127.0.0.1, where the
 * stand-in lamp (started once per JVM) answers its UDP search.
 */
public class LampWifi {

    private static LampUdp lamp;

    public static void connect() throws IOException {
        synchronized (LampWifi.class) {
            if (lamp == null) {
                lamp = LampUdp.start(80, "ACCF23A00001");
            }
        }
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
}
