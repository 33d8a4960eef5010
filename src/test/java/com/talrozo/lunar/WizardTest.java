/*
 * Walks a new account through the first-run wizard. login signs in from the login screen and waits
 * for the wizard, each step is passed with its next button, and saved waits until the server's
 * survey flag is "1" before reading the stored profile as one string. The tests differ in the
 * answers: all changed, all defaults with question two skipped, and an upload refused after the
 * session ends.
 */
package com.talrozo.lunar;

import android.app.Activity;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.talrozo.lunar.activity.LoginActivity;
import com.talrozo.lunar.activity.SceneCardActivity;
import com.talrozo.lunar.activity.SetUserMessageActivity;
import com.talrozo.lunar.activity.ShowHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.State;

import static org.junit.Assert.assertEquals;

/** The first-run wizard: a new account's first login, every step, app/user/updateprofile, the scene cards. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {

    /**
     * A fresh Host per test method, since JUnit makes a new instance for each.
     */
    private final Host host = new Host();

    @Test
    public void firstLoginWalksEveryStepAndTheServerKeepsTheProfile() {
        State.Account a = Host.account("13900000601", "pw1234");
        login(a.phone, SetUserMessageActivity.class);
        host.type("et_in_name", "小月");
        host.click("bt_in_setname_next");
        host.click("iv_man_checked");
        host.click("bt_in_setsex_next");
        // The drag moves the weight ruler, and the result is checked as 73KG in the saved profile.
        host.drag("rv_ruler", -3.5f * 8.2f, 0); // 70 → 73
        host.click("bt_in_setweight_next");
        ((DatePicker) host.view("dp_setbirthday")).updateDate(1988, 4, 20);
        // The date picker's months run from 0, so the month 4 set above is saved as 5月.
        host.click("bt_in_setbirthday_next");
        // time prints hour and minute unpadded, so a stored 22:00 reads "22:0".
        assertEquals("22:0", time("tp_settime")); // the stored times, as the server keeps them
        ((TimePicker) host.view("tp_settime")).setHour(0); // half past midnight
        ((TimePicker) host.view("tp_settime")).setMinute(30);
        host.click("bt_in_setsleeptime_next");
        assertEquals("9:0", time("tp_setuptime"));
        ((TimePicker) host.view("tp_setuptime")).setHour(7);
        ((TimePicker) host.view("tp_setuptime")).setMinute(15);
        host.click("bt_in_setuptime_next");
        host.click("bt_in_setquestionone_next");
        // Checking noise and unwell gives surveyonelist=0,2 in the saved answers.
        host.click("cb_noise");
        host.click("cb_unwell");
        host.click("bt_in_setquestiontwo_next");
        host.click("rb_isnum_no");
        host.click("bt_in_setquestionthree_next");
        host.drag("pv_question", 0, -30); // 4 → 5
        host.click("bt_in_finish");
        host.waitUntil(() -> host.current() instanceof SceneCardActivity);
        assertEquals("小月 1 73KG 1988年5月20日 0:30 7:15 {surveyone=0, surveyonelist=0,2, surveytwo=1, surveytwolist=5}",
                saved(a));
        // A second login of the same account, now with its profile uploaded, lands on home.
        login(a.phone, ShowHomeActivity.class); // and not the wizard on top of it
    }

    @Test
    public void answeringNoSkipsQuestionTwo() {
        State.Account a = Host.account("13900000602", "pw1234");
        login(a.phone, SetUserMessageActivity.class);
        host.type("et_in_name", "阿星");
        // Only the name is typed; every other step keeps its default, giving gender 0, 50KG,
        // 1990年1月1日, 22:00 and 9:00.
        for (String next : new String[]{"setname", "setsex", "setweight", "setbirthday", "setsleeptime", "setuptime"}) {
            host.click("bt_in_" + next + "_next");
        }
        // Answering no leads from question one's next button straight to question three, leaving
        // surveyonelist empty and surveytwolist at its default 4.
        host.click("rb_no");
        host.click("bt_in_setquestionone_next");
        host.click("bt_in_setquestionthree_next");
        host.click("bt_in_finish");
        assertEquals("阿星 0 50KG 1990年1月1日 22:00 9:00 {surveyone=1, surveyonelist=, surveytwo=0, surveytwolist=4}",
                saved(a));
    }

    @Test
    public void aRefusedUploadIsShown() {
        State.Account a = Host.account("13900000603", "pw1234");
        login(a.phone, SetUserMessageActivity.class);
        host.type("et_in_name", "阿月");
        for (String next : new String[]{"setname", "setsex", "setweight", "setbirthday", "setsleeptime", "setuptime",
                "setquestionone", "setquestiontwo", "setquestionthree"}) {
            host.click("bt_in_" + next + "_next");
        }
        // Emptying the account's code makes the server refuse the finish upload.
        Host.onServer(s -> a.code = ""); // the session has ended meanwhile
        host.click("bt_in_finish");
        // Counting two toasts makes the wait end only after the scene cards' list has also
        // answered; the latest toast is the session-expired one.
        host.waitUntil(() -> ShadowToast.shownToastCount() == 2); // the upload's, and the scene cards' list's
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    private String time(String picker) {
        TimePicker p = (TimePicker) host.view(picker);
        return p.getHour() + ":" + p.getMinute();
    }

    /** The profile that the server holds once the wizard's upload has cleared the survey flag. */
    private String saved(State.Account a) {
        // Waits on the server until the upload sets the flag, so the read that follows sees the
        // whole profile.
        host.waitServer(s -> a.survey.equals("1"));
        return Host.onServer(s -> a.username + " " + a.gender + " " + a.weight + " " + a.birthday + " "
                + a.setstarttime + " " + a.setendtime + " " + a.surveyAnswers);
    }

    /** Logs in from the login screen and waits for the screen on top. */
    private void login(String phone, Class<? extends Activity> top) {
        host.open(LoginActivity.class);
        host.type("et_phone", phone);
        // Every account here is created with pw1234, so the password is fixed.
        host.type("et_password", "pw1234");
        host.click("login");
        host.waitUntil(() -> top.isInstance(host.current()));
    }
}
