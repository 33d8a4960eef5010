/*
 * Drives the login screen through Host, typing into views and clicking them by id, and checks both
 * the screens reached and the account data on the server. Registration and password reset share
 * codeAndPassword. It reads the verification code the server issued for the phone, then walks the
 * fragments swapped into the login container until the login fragment shows again. Logging in is
 * checked for its two failures, and after success for the shared preferences and the log.
 */
package com.talrozo.lunar;

import android.app.Fragment;

import com.talrozo.lunar.activity.LoginActivity;
import com.talrozo.lunar.activity.SetUserMessageActivity;
import com.talrozo.lunar.activity.ShowHomeActivity;
import com.talrozo.lunar.fragment.LoginFragment;
import com.talrozo.lunar.fragment.Regiest1Fragment;
import com.talrozo.lunar.fragment.SetForgetPwdFragment;
import com.talrozo.lunar.fragment.SettingPwdFragment;
import com.talrozo.lunar.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Log in, register and reset a forgotten password, from the login screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private final Host host = new Host();

    private Fragment shown() {
        // All these screens are fragments placed in this one container of the current activity, so
        // the fragment shown identifies the step.
        return host.current().getFragmentManager().findFragmentById(R.id.ll_login_replace);
    }

    /** Phone screen, the printed code, then the password screen; ends back on the login screen. */
    private void codeAndPassword(String phone, String password, String pwdId, String againId, String doneId,
                                 Class<? extends Fragment> pwdScreen) {
        host.waitUntil(() -> shown() instanceof Regiest1Fragment);
        // The code is read back from the server for that phone, so it is the one the previous
        // click asked for.
        host.type("captcha", Host.server().getLastCaptcha(phone));
        host.click("next");
        host.waitUntil(() -> pwdScreen.isInstance(shown()));
        host.type(pwdId, password);
        host.type(againId, password);
        host.click(doneId);
        host.waitUntil(() -> shown() instanceof LoginFragment);
    }

    @Test
    public void logIn() {
        State.Account a = Host.account("13900000501", "se+cret");
        host.open(LoginActivity.class);
        host.type("et_phone", a.phone);
        host.click("login");
        // Checked without waiting: an empty password is refused on the phone, before any request.
        assertEquals("用户名密码不能为空", ShadowToast.getTextOfLatestToast());
        host.type("et_password", "wrong");
        host.click("login");
        // A wrong password needs the server's answer, so the toast is awaited, and the login
        // screen must stay open.
        host.waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.current() instanceof LoginActivity && !host.current().isFinishing());

        host.type("et_password", "se+cret"); // sent encoded, as registration sends it
        host.click("login");
        // A new account (survey "0"): the home screen opens, and the wizard on top of it.
        host.waitUntil(() -> host.current() instanceof SetUserMessageActivity);
        // The home screen is stopped under the wizard, not finished.
        assertTrue(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.STOPPED).stream()
                .anyMatch(x -> x instanceof ShowHomeActivity));
        assertTrue(SharedPreferencesUtils.getBoolean(host.current(), "isLogin", false));
        assertEquals(a.uid, SharedPreferencesUtils.getString(host.current(), "uid", ""));
        // The code and the token are read on the server's side, so the log search below looks for
        // the real token value.
        assertEquals(Host.onServer(s -> a.code), SharedPreferencesUtils.getString(host.current(), "code", ""));
        String token = Host.onServer(s -> a.token);
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(token))); // kept out of the log
    }

    @Test
    public void register() {
        host.open(LoginActivity.class);
        host.click("bt_register");
        host.type("et_inputphone", "13900000502");
        host.click("getmessage");
        codeAndPassword("13900000502", "pw1", "et_SetPassWord", "et_SetAgainPassWord", "btn_SetComplete",
                SettingPwdFragment.class);
        // The server must store the password just as it was typed.
        assertEquals("pw1", Host.onServer(s -> s.accounts.get("13900000502").password));
    }

    @Test
    public void resetForgottenPassword() {
        State.Account a = Host.account("13900000503", "old");
        host.open(LoginActivity.class);
        host.click("tv_forgetpass");
        host.type("et_Forgetinputphone", a.phone);
        host.click("Forgetgetmessage");
        codeAndPassword(a.phone, "new", "et_SetForgetPassWord", "et_SetForgetAgainPassWord",
                "btn_SetForgetComplete", SetForgetPwdFragment.class);
        assertEquals("new", Host.onServer(s -> a.password));
    }
}
