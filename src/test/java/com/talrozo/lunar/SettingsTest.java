/*
 * Drives the settings screen: the firmware check, the about and privacy pages, the update offer
 * with both dialog answers, and a full upgrade of a Lunar. Stored preferences give the current
 * firmware (1.0.1) and the Lunar's address before a page opens. api/ota's answer of 1.0.3 lets
 * offerUpdate show the update row, choose answers the sync dialog, and shown reads which fragment
 * fills the settings container.
 */
package com.talrozo.lunar;

import android.app.AlertDialog;
import android.app.Fragment;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.talrozo.lunar.activity.SettingActivity;
import com.talrozo.lunar.activity.SyncSleepActivity;
import com.talrozo.lunar.fragment.AboutWeFragment;
import com.talrozo.lunar.fragment.PrivacyClauseFragment;
import com.talrozo.lunar.fragment.SettingFragment;
import com.talrozo.lunar.fragment.UpdateVersionFragment;
import com.talrozo.lunar.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * JUnit makes a new test instance for each test method, so each test drives its own Host.
     */
    private final Host host = new Host();

    @Test
    public void settingsAboutAndFirmwareUpdate() {
        Host.signedIn("13700000705", "pw705");
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.saveString(app, "did", "L705");
        // "ota" is the firmware the page compares with api/ota's 1.0.3; "otatime" stays unset
        // here.
        SharedPreferencesUtils.saveString(app, "ota", "1.0.1");
        SharedPreferencesUtils.saveString(app, "lunarmac", "C8:FD:19:00:07:05"); // a Lunar that does not answer
        // The shadow adapter is switched on before the page opens, so the update page goes on to
        // look for the Lunar at the address above.
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        SettingActivity settings = host.open(SettingActivity.class);
        // While this thread holds the server state's monitor, the check is tapped, the page is
        // left and 11000 ms pass. The monitor is released only once the page is gone, and settings
        // is then reopened for the rest of the test.
        synchronized (Host.server().getState()) { // api/ota gives no answer before the page is left, nor in the phone's time
            host.click("rl_check_version");
            host.back();
            host.waitFor(11000);
        }
        settings = host.open(SettingActivity.class);
        host.click("rl_about_we");
        assertEquals("版本号：1.0", host.text("tv_version_tmp"));
        host.click("iv_privacy");
        assertTrue(shown() instanceof PrivacyClauseFragment);
        host.click("imageView_PrivacyBack");
        assertTrue(shown() instanceof AboutWeFragment);
        host.click("iv_back_aboutwe");

        // Declining the sync opens the update fragment in place, which shows the offered firmware
        // and then the Lunar not being found.
        offerUpdate();
        choose(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shown() instanceof UpdateVersionFragment);
        assertEquals("新固件版本：1.0.3 固件文件：lunar_ota_1.0.3.bin", host.text("tv_up_version") + " " + host.text("tv_up_file_name"));
        host.waitUntil(() -> host.text("tv_up_state").equals("没有找到Lunar，请靠近后重试"));
        // Both keys joined equal "1.0.1" only if "ota" is unchanged and "otatime" is still empty,
        // since no upgrade ran.
        assertEquals("1.0.1", SharedPreferencesUtils.getString(app, "ota", "") + SharedPreferencesUtils.getString(app, "otatime", ""));
        host.click("iv_back_upversion");
        assertTrue(shown() instanceof SettingFragment);

        offerUpdate();
        choose(DialogInterface.BUTTON_POSITIVE);
        assertTrue(settings.isFinishing());
        assertTrue(host.current() instanceof SyncSleepActivity);

        // Opened with flags 5, settings shows the update fragment first, and backing out of it
        // finishes the activity.
        SettingActivity shownFirst = host.open(new Intent(app, SettingActivity.class).setFlags(5));
        assertTrue(shown() instanceof UpdateVersionFragment);
        host.click("iv_back_upversion");
        assertTrue(shownFirst.isFinishing());
    }

    @Test
    public void upgradeSendsTheFirmwareToTheLunar() {
        LunarBle lunar = LunarBle.related(Host.signedIn("13700000708", "pw708"), "C8:FD:19:00:07:08");
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.saveString(app, "ota", "1.0.1"); // as the sync stores them
        SharedPreferencesUtils.saveInt(app, "power", 2950);
        host.open(SettingActivity.class);
        offerUpdate();
        // button2 is the dialog's negative button, as with choose and BUTTON_NEGATIVE, but tapped
        // by id, so the dialog's message is not checked.
        host.click("button2"); // 不同步
        // Waiting on the prefix covers any final upgrade state; the next line then requires the
        // finished one.
        host.waitUntil(() -> host.text("tv_up_state").startsWith("升级"));
        assertEquals("升级完成，当前固件版本：1.0.3", host.text("tv_up_state"));
        assertArrayEquals(Host.onServer(s -> s.firmware.data), lunar.firmware);
        assertEquals("1.0.3", lunar.version);
        String otatime = SharedPreferencesUtils.getString(app, "otatime", "");
        assertEquals("1.0.3", SharedPreferencesUtils.getString(app, "ota", ""));

        host.click("iv_back_upversion");
        host.click("rl_check_version");
        // A fixed wait is used because the update row stays hidden here, so there is no change to
        // wait for.
        host.waitFor(1000);
        assertEquals("当前固件版本：1.0.3 上次升级时间：" + otatime, host.text("tv_device_version") + " " + host.text("tv_update_time"));
        assertTrue(otatime.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // Stored "ota" now equals api/ota's 1.0.3, so no update is offered.
        assertEquals(View.GONE, host.view("rl_ready_update").getVisibility());
    }

    /** The firmware page, once api/ota has answered with a version other than the stored one, and its update button. */
    private void offerUpdate() {
        host.click("rl_check_version");
        // api/ota answers asynchronously, and the row turns visible only when its version differs
        // from the stored one.
        host.waitUntil(() -> host.view("rl_ready_update").getVisibility() == View.VISIBLE);
        assertEquals("可升级到新固件版本：1.0.3 当前固件版本：1.0.1", host.text("tv_ready_ota") + " " + host.text("tv_device_version_two"));
        host.click("bt_update_ota");
    }

    private void choose(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("固件升级前，建议先同步数据，否则之前未同步的数据将会丢失", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // A short wait lets work posted by the click run before the caller checks the screen.
        host.waitFor(100);
    }

    private Fragment shown() {
        // Reads the container of whatever activity is on top, so it follows the update fragment
        // when it replaces the settings one.
        return host.current().getFragmentManager().findFragmentById(R.id.rl_fragment_setting);
    }
}
