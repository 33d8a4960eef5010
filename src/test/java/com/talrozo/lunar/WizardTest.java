package com.talrozo.lunar;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.talrozo.lunar.activity.LoginActivity;
import com.talrozo.lunar.activity.SceneCardActivity;
import com.talrozo.lunar.activity.SetUserMessageActivity;
import com.talrozo.lunar.activity.ShowHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.State;

import static org.junit.Assert.assertEquals;

/** The first-run wizard: a new account's first login, every step, app/user/updateprofile, the scene cards. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {

    private final Host host = new Host();

    @Test
    public void firstLoginWalksEveryStepAndTheServerKeepsTheProfile() {
        State.Account a = account("13900000601");
        login(a.phone, SetUserMessageActivity.class);
        float dp = host.current().getResources().getDisplayMetrics().density;
        host.type("et_in_name", "小月");
        host.click("bt_in_setname_next");
        host.click("iv_man_checked");
        host.click("bt_in_setsex_next");
        drag("rv_ruler", -3.5f * 8.2f * dp, 0); // 70 → 73
        host.click("bt_in_setweight_next");
        ((DatePicker) host.view("dp_setbirthday")).updateDate(1988, 4, 20);
        host.click("bt_in_setbirthday_next");
        ((TimePicker) host.view("tp_settime")).setHour(23);
        ((TimePicker) host.view("tp_settime")).setMinute(30);
        host.click("bt_in_setsleeptime_next");
        ((TimePicker) host.view("tp_setuptime")).setHour(7);
        ((TimePicker) host.view("tp_setuptime")).setMinute(15);
        host.click("bt_in_setuptime_next");
        host.click("bt_in_setquestionone_next");
        host.click("cb_noise");
        host.click("cb_unwell");
        host.click("bt_in_setquestiontwo_next");
        host.click("rb_isnum_no");
        host.click("bt_in_setquestionthree_next");
        drag("pv_question", 0, -30 * dp); // 4 → 5
        host.click("bt_in_finish");
        host.waitUntil(() -> host.current() instanceof SceneCardActivity);
        assertEquals("小月 1 73KG 1988年5月20日 23:30 7:15 {surveyone=0, surveyonelist=0,2, surveytwo=1, surveytwolist=5}",
                saved(a));
        login(a.phone, ShowHomeActivity.class); // and not the wizard on top of it
    }

    @Test
    public void answeringNoSkipsQuestionTwo() {
        State.Account a = account("13900000602");
        login(a.phone, SetUserMessageActivity.class);
        host.type("et_in_name", "阿星");
        for (String next : new String[]{"setname", "setsex", "setweight", "setbirthday", "setsleeptime", "setuptime"}) {
            host.click("bt_in_" + next + "_next");
        }
        host.click("rb_no");
        host.click("bt_in_setquestionone_next");
        host.click("bt_in_setquestionthree_next");
        host.click("bt_in_finish");
        assertEquals("阿星 0 50KG 1990年1月1日 22:00 9:00 {surveyone=1, surveyonelist=, surveytwo=0, surveytwolist=4}",
                saved(a));
    }

    private static State.Account account(String phone) {
        synchronized (Host.server().getState()) {
            return Host.server().getState().createAccount(phone, "pw1234");
        }
    }

    /** The profile that the server holds once the wizard's upload has cleared the survey flag. */
    private String saved(State.Account a) {
        State state = Host.server().getState();
        host.waitUntil(() -> {
            synchronized (state) {
                return a.survey.equals("1");
            }
        });
        synchronized (state) {
            return a.username + " " + a.gender + " " + a.weight + " " + a.birthday + " " + a.setstarttime + " "
                    + a.setendtime + " " + a.surveyAnswers;
        }
    }

    /** Logs in from the login screen and waits for the screen on top. */
    private void login(String phone, Class<? extends Activity> top) {
        host.open(LoginActivity.class);
        host.type("et_phone", phone);
        host.type("et_password", "pw1234");
        host.click("login");
        host.waitUntil(() -> top.isInstance(host.current()));
    }

    private void drag(String id, float dx, float dy) {
        View v = host.view(id);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }
}
