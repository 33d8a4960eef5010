/*
 * Walks the password change screen, reached from the profile, through its checks in turn: an empty
 * confirmation, a confirmation that does not match, an old password the server rejects, and then a
 * change the server accepts, after which the account on the server holds the new password.
 */
package com.talrozo.lunar;

import com.talrozo.lunar.activity.UpdatePwdActivity;
import com.talrozo.lunar.activity.UserMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @Test
    public void changedPasswordIsSaved() {
        State.Account account = Host.signedIn("13700000703", "old+703");
        Host host = new Host();
        host.open(UserMessageActivity.class);
        host.click("rl_change_psw");
        assertTrue(host.current() instanceof UpdatePwdActivity);
        // The confirmation field is still empty here, so the first click only draws the toast
        // asking for a password.
        host.type("et_inputOldPwd", "old703");
        host.type("et_inputNewPwd", "new703");
        host.click("btn_UpdatePwd");
        assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
        host.type("et_inputAgainNewPwd", "new704");
        host.click("btn_UpdatePwd");
        assertEquals("两次密码不一致，请重新确认", ShadowToast.getTextOfLatestToast());
        host.type("et_inputAgainNewPwd", "new703");
        // The confirmation now matches but the old password is wrong; the screen still closes back
        // to the profile, showing the server's error toast.
        host.type("et_inputOldPwd", "bad703");
        host.click("btn_UpdatePwd");
        host.waitUntil(() -> host.current() instanceof UserMessageActivity);
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        host.click("rl_change_psw");
        host.type("et_inputOldPwd", "old+703"); // sent encoded, as login sends it
        // The new password has an '&' in it, and the server must get it character for character.
        host.type("et_inputNewPwd", "new&703");
        host.type("et_inputAgainNewPwd", "new&703");
        host.click("btn_UpdatePwd");
        host.waitUntil(() -> host.current() instanceof UserMessageActivity);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("new&703", Host.onServer(s -> account.password));
    }
}
