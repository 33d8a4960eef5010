/*
 * Drives the home screen under Robolectric through a shared Host, with a user signed in on the
 * server. It checks what home shows and which screen each menu row, icon and the sync button
 * starts, and how the slide menu and back key behave. It then follows a sync into
 * SyncSleepActivity, both with a related Lunar and with one that never answers. The helpers read
 * home, so they hold only after the first test assigns it.
 */
package com.talrozo.lunar;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.talrozo.lunar.activity.SettingActivity;
import com.talrozo.lunar.activity.ShowHomeActivity;
import com.talrozo.lunar.activity.SyncSleepActivity;
import com.talrozo.lunar.protocol.DeviceProtocol;
import com.talrozo.lunar.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import standin.State;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics lets shownX really draw the window; Host notes that each graphics mode runs in
 * its own sandbox with its own server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    private final Host host = new Host();
    private ShowHomeActivity home;

    @Test
    public void homeShowsTheUserAndLeadsToEachScreen() {
        State.Account account = Host.signedIn("13700000701", "pw701");
        Context app = RuntimeEnvironment.getApplication();
        // Saved before home opens, so the web page's URL carries did=L701 between uid and code.
        SharedPreferencesUtils.saveString(app, "did", "L701");
        home = host.open(ShowHomeActivity.class);
        assertEquals("月亮", host.text("tv_userName"));
        assertTrue(shadowOf((WebView) host.view("WebV")).getLastLoadedUrl()
                .contains("?uid=" + account.uid + "&did=L701&code=" + account.code + "&"));

        View menu = host.view("id_menu");
        // The menu starts pushed off the screen (scrollX above zero), and a tap on img_openMenu
        // slides it fully in (scrollX 0).
        assertTrue(shownX(menu) > 0);
        host.click("img_openMenu");
        assertEquals(0, shownX(menu));
        ListView rows = (ListView) host.view("lv_function");
        assertEquals("SceneCardActivity", started(() -> rows.performItemClick(null, 0, 0)));
        assertEquals("SettingActivity", started(() -> rows.performItemClick(null, 3, 3)));
        rows.performItemClick(null, 2, 2); // 睡眠健康 closes the menu; the next tap opens it again
        assertTrue(shownX(menu) > 0);
        host.click("img_openMenu");
        assertEquals(0, shownX(menu));
        // With the menu open, back closes the menu rather than leaving home.
        home.onBackPressed();
        assertTrue(shownX(menu) > 0);

        BluetoothAdapter bluetooth = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // With Bluetooth off, tapping sync first asks the system to enable it, and the sync screen
        // starts only once that request returns RESULT_OK.
        shadowOf(bluetooth).setEnabled(false);
        host.view("txt_sync2").performClick();
        Intent ask = shadowOf(home).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        assertEquals("SyncSleepActivity", started(() -> shadowOf(home).receiveResult(ask, Activity.RESULT_OK, null)));
        shadowOf(bluetooth).setEnabled(true);
        assertEquals("SyncSleepActivity", started(() -> host.view("txt_sync2").performClick()));

        // With no device_id saved the solar icon leads to Wi-Fi setup; once one is saved it leads
        // to the lamp's screen.
        assertEquals("WIFIConfigActivity", started(() -> host.view("iv_solarIcon").performClick()));
        SharedPreferencesUtils.saveString(app, "device_id", "70701");
        assertEquals("SolarAliveActivity", started(() -> host.view("iv_solarIcon").performClick()));
        assertEquals("ChooseLunarActivity", started(() -> host.view("iv_lunarIcon").performClick()));

        // With the menu closed, back asks whether to quit, and the negative button is the one that
        // confirms; waitFor lets the looper finish the activity.
        home.onBackPressed();
        AlertDialog ask2 = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("真的要退出吗？", shadowOf(ask2).getMessage().toString());
        ask2.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.waitFor(100);
        assertTrue(home.isFinishing());
    }

    @Test
    public void syncFromHomeUploadsAndClearsTheLunarThenTheFirmwarePageShowsIt() {
        State.Account account = Host.signedIn("13700000706", "pw706");
        LunarBle lunar = LunarBle.related(account, "C8:FD:19:00:07:06");
        host.open(ShowHomeActivity.class);
        host.click("txt_sync2");
        // Host follows home into SyncSleepActivity, and the loop polls until the state text begins
        // with 同步完成.
        host.waitUntil(() -> host.current() instanceof SyncSleepActivity && host.text("tv_sync_state").startsWith("同步完成"));
        assertEquals("同步完成：3段睡眠数据", host.text("tv_sync_state"));
        assertEquals("[0C0E170A0628, 0C0F170A0628, 0C10170A0628]", Host.onServer(s -> account.lunar().parts.toString()));
        assertTrue(lunar.parts.isEmpty());
        // Only the first five bytes of the clock written to the Lunar are compared with
        // DeviceProtocol's TIMESTAMP.
        assertArrayEquals(Arrays.copyOf(new DeviceProtocol().TIMESTAMP, 5), Arrays.copyOf(lunar.clock, 5));

        host.back();
        host.item("lv_function", 3);
        host.waitUntil(() -> host.current() instanceof SettingActivity);
        host.click("rl_check_version");
        host.waitUntil(() -> host.view("rl_ready_update").getVisibility() == View.VISIBLE);
        assertEquals("Lunar-000706 设备电量：95% 当前固件版本：1.0.1 可升级到新固件版本：1.0.3", host.text("tv_device_name") + " "
                + host.text("tv_device_power") + " " + host.text("tv_device_version") + " " + host.text("tv_ready_ota"));
    }

    @Test
    public void syncWithALunarThatDoesNotAnswer() {
        Host.signedIn("13700000707", "pw707");
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.saveString(app, "lunarmac", "C8:FD:19:00:07:07");
        // Bluetooth is on and a Lunar MAC is saved, but no Lunar is related to this account, so
        // the connection attempt ends in the not-found text.
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        host.open(ShowHomeActivity.class);
        host.click("txt_sync2");
        host.waitUntil(() -> host.current() instanceof SyncSleepActivity);
        assertEquals("正在连接Lunar…", host.text("tv_sync_state"));
        host.waitUntil(() -> host.text("tv_sync_state").equals("没有找到Lunar，请靠近后重试"));
        // The empty ota string plus power 0 gives "0", so the failed sync stored neither value.
        assertEquals("0", SharedPreferencesUtils.getString(app, "ota", "") + SharedPreferencesUtils.getInt(app, "power", 0));
    }

    /** The screen drawn as the user sees it after the menu's slide: how far the menu is pushed off it. */
    private int shownX(View menu) {
        // 400 ms on both the clock and the main looper lets the slide animation finish.
        host.waitFor(400);
        View decor = home.getWindow().getDecorView();
        // Drawing the whole window into a bitmap of its size runs a draw pass, so a scroll applied
        // while drawing has taken effect before it is read.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        return menu.getScrollX();
    }

    /**
     * Takes the started intent off the queue, so Host does not open it on its next step and home
     * stays current; ".activity.SettingActivity" becomes "SettingActivity", and if nothing started
     * the lookup throws and fails the test.
     */
    private String started(Runnable action) {
        action.run();
        return shadowOf(home).getNextStartedActivity().getComponent().getShortClassName().replace(".activity.", "");
    }
}
