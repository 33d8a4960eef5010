/*
 * Starts the app with Host.launch and follows the splash. With no account it ends on the login
 * fragment. With a signed-in account, whose server fields are changed beforehand under the server
 * state's monitor, it checks which startup values reach the two preference stores and that home
 * follows.
 */
package com.talrozo.lunar;

import android.content.Context;

import com.accloud.utils.PreferencesUtils;
import com.talrozo.lunar.activity.LoginActivity;
import com.talrozo.lunar.activity.ShowHomeActivity;
import com.talrozo.lunar.activity.StartActivity;
import com.talrozo.lunar.fragment.LoginFragment;
import com.talrozo.lunar.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start: the splash, the startup request, then the login screen or the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Each test method gets its own Host, because JUnit makes a fresh instance per test.
     */
    private final Host host = new Host();

    @Test
    public void newUserSeesTheLoginScreen() {
        // launch returns the first activity, the splash, before the app moves on.
        assertTrue(host.launch() instanceof StartActivity);
        host.waitUntil(() -> host.current() instanceof LoginActivity);
        assertTrue(host.current().getFragmentManager().findFragmentById(R.id.ll_login_replace) instanceof LoginFragment);
    }

    @Test
    public void userWhoLoggedInBeforeSeesHomeAndTheStartupAnswerIsStored() {
        State.Account account = Host.signedIn("13900000001", "secret1");
        // The account is changed under the server state's monitor and before launch, so the
        // startup request answers with these ids.
        synchronized (Host.server().getState()) {
            account.deviceId = "70042";
            account.solarDid = "ACCF23A00042";
        }
        host.launch();
        Context context = host.current();
        // The values are stored once the startup answer arrives, so the test waits for device_id
        // before checking the others.
        host.waitUntil(() -> "70042".equals(SharedPreferencesUtils.getString(context, "device_id", "")));
        assertEquals("ACCF23A00042", SharedPreferencesUtils.getString(context, "solar_did", ""));
        // The user id and token come from the account the server holds, stored under the
        // ablecloud_private keys.
        assertEquals(account.userId, PreferencesUtils.getLong(context, "ablecloud_private_userId", 0));
        assertEquals(account.token, PreferencesUtils.getString(context, "ablecloud_private_token", ""));
        host.waitUntil(() -> host.current() instanceof ShowHomeActivity);
    }

    @Test
    public void anEmptyStartupTokenKeepsTheStoredOne() {
        State.Account account = Host.signedIn("13900000002", "secret2");
        String token = account.token;
        synchronized (Host.server().getState()) {
            account.deviceId = "70043";
            // An empty token in the startup answer must leave the one stored at sign-in in place;
            // that token was read before the change.
            account.token = "";
        }
        host.launch();
        Context context = host.current();
        host.waitUntil(() -> "70043".equals(SharedPreferencesUtils.getString(context, "device_id", "")));
        assertEquals(token, PreferencesUtils.getString(context, "ablecloud_private_token", ""));
    }

    @Test
    public void backDuringTheSplashEndsTheApp() {
        host.launch();
        host.back();
        // After back on the splash and 3000 ms, no activity is left on top.
        host.waitFor(3000);
        assertNull(host.current());
    }
}
