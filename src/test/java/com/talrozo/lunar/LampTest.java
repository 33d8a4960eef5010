/*
 * Tests the lamp screens through a shared Host: Wi-Fi setup and binding, control and unbinding,
 * relating a Lunar, the console and the vendor page. Each test signs in a user on the server or
 * opens a screen directly, then drives views by their id names. Host steps the looper until the
 * awaited screen, text, toast or server value appears. The checks read the saved preferences, the
 * account on the server, static device state and the last frame that LampWifi reports sent to the
 * lamp.
 */
package com.talrozo.lunar;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.webkit.WebView;

import com.accloud.cloudservice.AC;
import com.talrozo.lunar.activity.ChooseLunarActivity;
import com.talrozo.lunar.activity.ConnectBuyActivity;
import com.talrozo.lunar.activity.RelateSucessActivity;
import com.talrozo.lunar.activity.SceneCardActivity;
import com.talrozo.lunar.activity.SolarAliveActivity;
import com.talrozo.lunar.activity.SolarAppendActivity;
import com.talrozo.lunar.activity.TestActivity;
import com.talrozo.lunar.activity.WIFIConfigActivity;
import com.talrozo.lunar.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.State;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lamp: Wi-Fi setup, control, relating a Lunar, and the AbleCloud console and vendor page started directly. */
@RunWith(RobolectricTestRunner.class)
public class LampTest {

    private final Host host = new Host();

    private static String pref(String key) {
        return SharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), key, "");
    }

    /**
     * isInstance is checked first, so on a screen without tv_solar_status host.text is never
     * reached and cannot throw.
     */
    private boolean on(Class<? extends Activity> screen, String status) {
        return screen.isInstance(host.current()) && status.equals(host.text("tv_solar_status"));
    }

    @Test
    public void setUpFindsTheLampAndShowsItConnected() throws Exception {
        State.Account a = Host.signedIn("13910000001", "abc12345");
        LampWifi.connect();
        long timers = Host.timerThreads();
        host.open(WIFIConfigActivity.class);
        host.click("cb_solar_glint");
        host.click("bt_solar_next");
        // A seven-character password leaves the connect button disabled; eight characters enable
        // it.
        host.type("et_wifi_password", "1234567");
        assertFalse(host.view("bt_conn_wifi").isEnabled());
        host.type("et_wifi_password", "12345678");
        host.click("bt_conn_wifi");
        host.waitUntil(() -> on(SolarAliveActivity.class, "已连接"));
        host.waitUntil(() -> Host.timerThreads() <= timers); // the setup screen's timers ended with it
        // The saved device_id must equal the id held in SolarAliveActivity's static device.
        assertEquals(SolarAliveActivity.mAcUserDevice.getDeviceId() + "", pref("device_id"));
        // The server records both the bound device id and the lamp's own id on the account.
        assertEquals(pref("device_id") + " ACCF23A00001", Host.onServer(s -> a.deviceId + " " + a.solarDid));

        host.open(WIFIConfigActivity.class); // a return: the saved password, ready to connect
        host.click("cb_solar_glint");
        host.click("bt_solar_next");
        // The return visit refills the password typed on the first one.
        assertEquals("12345678", host.text("et_wifi_password"));
        assertTrue(host.view("bt_conn_wifi").isEnabled());

        String lampOfA = pref("device_id");
        Host.signedIn("13910000004", "abc12345"); // another user on this phone: a lamp of its own
        assertNotEquals(lampOfA, LampWifi.bound(host) + "");
        // Binding for the second user replaces device_id and the static device with that user's
        // lamp.
        assertEquals(pref("device_id"), SolarAliveActivity.mAcUserDevice.getDeviceId() + "");
    }

    @Test
    public void controlKeepsTheSwitchClosesLightsAndUnbinds() {
        State.Account a = Host.signedIn("13910000002", "abc12345");
        Host.onServer(s -> a.switches.put("switch_close", 0)); // turned off before
        long id = LampWifi.bound(host);
        // The switch is shown unchecked because the server holds 0 for switch_close.
        host.waitUntil(() -> !((CompoundButton) host.view("sv_auto_closelight")).isChecked());
        host.click("ll_relate_close");
        // Tapping close sends a frame to the bound lamp, compared byte for byte.
        assertArrayEquals(new byte[]{(byte) 0x83, 1, (byte) 0xFF, 0, 0, 0, 0}, LampWifi.lastSent(host, id));
        host.click("sv_auto_closelight");
        // Toggling the switch writes 1 back to the account on the server.
        host.waitServer(s -> a.switches.get("switch_close") == 1);

        // The SDK's binding manager now reports the device offline, and Wi-Fi is reported
        // disconnected, so the reopened screen shows the offline status.
        AC.bindMgr().setDeviceStatus(id, 0);
        host.click("iv_back_solaralive");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        host.open(SolarAliveActivity.class);
        host.waitUntil(() -> on(SolarAliveActivity.class, "灯已离线, 请检查"));
        // Without Wi-Fi, unbind shows a network warning instead of asking to unbind.
        host.click("tv_solar_unbind");
        assertEquals("未连接wifi，请检查网络", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        host.click("button1"); // 设置: the user joins the Wi-Fi there and comes back
        LampWifi.wifi();
        host.click("tv_solar_unbind");
        // The second tap, made after LampWifi.wifi, asks for confirmation; the positive button
        // unbinds and leads to ConnectBuyActivity once the server has cleared deviceId.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitUntil(() -> host.current() instanceof ConnectBuyActivity && Host.onServer(s -> a.deviceId.isEmpty()));
        // The flags of the intent that opened the screen are checked as an exact value.
        assertEquals(2, host.current().getIntent().getFlags());
        assertEquals("", pref("device_id"));
    }

    @Test
    public void relatingALunarTellsServerAndLampThenOpensTheCards() {
        State.Account a = Host.signedIn("13910000003", "abc12345");
        SharedPreferencesUtils.saveString(RuntimeEnvironment.getApplication(), "did", "LUNAR0003");
        SharedPreferencesUtils.saveString(RuntimeEnvironment.getApplication(), "lunarmac", "C4:BE:84:00:00:03");
        long id = LampWifi.bound(host);
        host.click("ll_relate_device");
        host.waitUntil(() -> host.current() instanceof ChooseLunarActivity);
        host.click("rl_choose_lunar");
        host.waitUntil(() -> host.current() instanceof RelateSucessActivity);
        SharedPreferencesUtils.saveString(RuntimeEnvironment.getApplication(), "code", "expired");
        host.click("iv_relate_ok"); // a login that has run out: the server refuses, the screen stays
        // The server's refusal of the expired code shows as this toast.
        host.waitUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.current() instanceof RelateSucessActivity);
        // Putting the real code back lets the same tap succeed.
        SharedPreferencesUtils.saveString(RuntimeEnvironment.getApplication(), "code", a.code);
        host.click("iv_relate_ok");
        host.waitUntil(() -> host.current() instanceof SceneCardActivity);
        // The flags of the intent that opened the cards screen are checked as an exact value.
        assertEquals(5, host.current().getIntent().getFlags());
        assertEquals("LUNAR0003 C4:BE:84:00:00:03", Host.onServer(s -> a.lunar().did + " " + a.lunar().mac));
        // The frame that relating sends to the lamp, compared byte for byte.
        assertArrayEquals(new byte[]{(byte) 0x81, 7, 1, 0, 9, 0, (byte) 0xC4, (byte) 0xBE, (byte) 0x84, 0, 0, 3},
                LampWifi.lastSent(host, id));
    }

    @Test
    public void consoleConfiguresBindsAndCountsTheLamp() throws Exception {
        LampWifi.connect();
        host.open(SolarAppendActivity.class);
        host.click("bt_unbind_device"); // before the list is fetched
        host.click("bt_light_effect");
        // Tapping light effect without a device shows 没有设备.
        assertEquals("没有设备", ShadowToast.getTextOfLatestToast());
        long timers = Host.timerThreads();
        host.click("bt_udp"); // the lamp answers the search, not with the handshake's "Solar" name
        host.waitUntil(() -> "接受方返回的消息：solar online ACCF23A00001".equals(ShadowToast.getTextOfLatestToast()));
        host.waitUntil(() -> Host.timerThreads() <= timers);
        host.type("et_wifi_psw", "12345678");
        host.click("bt_config_wifi");
        // The button's own text turns to 配置成功! when configuration completes.
        host.waitUntil(() -> host.text("bt_config_wifi").equals("配置成功!"));
        host.click("bt_bind_device");
        host.click("bt_getdevice_count");
        // After binding, the count shown is one device.
        host.waitUntil(() -> host.text("tv_device_num").equals("设备数量：1"));
    }

    @Test
    public void vendorPageShowsItsImageThenThePage() {
        host.open(TestActivity.class);
        // Waits until the image has loaded before tapping it.
        host.waitUntil(() -> ((ImageView) host.view("iv_bg")).getDrawable() != null);
        host.click("iv_bg");
        // The tap loads the vendor page from res/vendor.html on the server's base URL.
        assertEquals(Host.server().getBaseUrl() + "res/vendor.html", shadowOf((WebView) host.view("WV")).getLastLoadedUrl());
    }
}
