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

import com.talrozo.lunar.activity.ShowHomeActivity;
import com.talrozo.lunar.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    private final Host host = new Host();
    private ShowHomeActivity home;

    @Test
    public void homeShowsTheUserAndLeadsToEachScreen() {
        State.Account account = Host.signedIn("13700000701", "pw701");
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.saveString(app, "did", "L701");
        home = host.open(ShowHomeActivity.class);
        assertEquals("月亮", host.text("tv_userName"));
        assertTrue(shadowOf((WebView) host.view("WebV")).getLastLoadedUrl()
                .contains("?uid=" + account.uid + "&did=L701&code=" + account.code + "&"));

        View menu = host.view("id_menu");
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
        home.onBackPressed();
        assertTrue(shownX(menu) > 0);

        BluetoothAdapter bluetooth = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(bluetooth).setEnabled(false);
        host.view("txt_sync2").performClick();
        Intent ask = shadowOf(home).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        assertEquals("SyncSleepActivity", started(() -> shadowOf(home).receiveResult(ask, Activity.RESULT_OK, null)));
        shadowOf(bluetooth).setEnabled(true);
        assertEquals("SyncSleepActivity", started(() -> host.view("txt_sync2").performClick()));

        assertEquals("WIFIConfigActivity", started(() -> host.view("iv_solarIcon").performClick()));
        SharedPreferencesUtils.saveString(app, "device_id", "70701");
        assertEquals("SolarAliveActivity", started(() -> host.view("iv_solarIcon").performClick()));
        assertEquals("ChooseLunarActivity", started(() -> host.view("iv_lunarIcon").performClick()));

        home.onBackPressed();
        AlertDialog ask2 = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("真的要退出吗？", shadowOf(ask2).getMessage().toString());
        ask2.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.waitFor(100);
        assertTrue(home.isFinishing());
    }

    /** The screen drawn as the user sees it after the menu's slide: how far the menu is pushed off it. */
    private int shownX(View menu) {
        host.waitFor(400);
        View decor = home.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        return menu.getScrollX();
    }

    private String started(Runnable action) {
        action.run();
        return shadowOf(home).getNextStartedActivity().getComponent().getShortClassName().replace(".activity.", "");
    }
}
