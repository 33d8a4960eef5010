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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Host host = new Host();

    @Test
    public void settingsAboutAndFirmwareUpdate() {
        Host.signedIn("13700000705", "pw705");
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.saveString(app, "did", "L705");
        SharedPreferencesUtils.saveString(app, "ota", "1.0.1");
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        SettingActivity settings = host.open(SettingActivity.class);
        host.click("rl_about_we");
        assertEquals("版本号：1.0", host.text("tv_version_tmp"));
        host.click("iv_privacy");
        assertTrue(shown() instanceof PrivacyClauseFragment);
        host.click("imageView_PrivacyBack");
        assertTrue(shown() instanceof AboutWeFragment);
        host.click("iv_back_aboutwe");

        offerUpdate();
        choose(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shown() instanceof UpdateVersionFragment);
        assertEquals("新固件版本：1.0.3 固件文件：lunar_ota_1.0.3.bin", host.text("tv_up_version") + " " + host.text("tv_up_file_name"));
        host.click("iv_back_upversion");
        assertTrue(shown() instanceof SettingFragment);

        offerUpdate();
        choose(DialogInterface.BUTTON_POSITIVE);
        assertTrue(settings.isFinishing());
        assertTrue(host.current() instanceof SyncSleepActivity);

        SettingActivity shownFirst = host.open(new Intent(app, SettingActivity.class).setFlags(5));
        assertTrue(shown() instanceof UpdateVersionFragment);
        host.click("iv_back_upversion");
        assertTrue(shownFirst.isFinishing());
    }

    /** The firmware page, once api/ota has answered with a version other than the stored one, and its update button. */
    private void offerUpdate() {
        host.click("rl_check_version");
        host.waitUntil(() -> host.view("rl_ready_update").getVisibility() == View.VISIBLE);
        assertEquals("可升级到新固件版本：1.0.3 当前固件版本：1.0.1", host.text("tv_ready_ota") + " " + host.text("tv_device_version_two"));
        host.click("bt_update_ota");
    }

    private void choose(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("固件升级前，建议先同步数据，否则之前未同步的数据将会丢失", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        host.waitFor(100);
    }

    private Fragment shown() {
        return host.current().getFragmentManager().findFragmentById(R.id.rl_fragment_setting);
    }
}
