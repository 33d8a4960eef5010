/*
 * Opens the target page from the user profile and sets bedtime and wake time with the pop-up
 * wheels. It then checks that the server's account, the stored end time and the sync screen all
 * reflect them.
 */
package com.talrozo.lunar;

import android.content.Context;

import com.talrozo.lunar.activity.SyncSleepActivity;
import com.talrozo.lunar.activity.TargetActivity;
import com.talrozo.lunar.activity.UserMessageActivity;
import com.talrozo.lunar.utils.SharedPreferencesUtils;
import com.talrozo.lunar.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TargetTest {

    private final Host host = new Host();

    @Test
    public void targetIsSentThenSync() {
        State.Account account = Host.signedIn("13700000704", "pw704");
        Context app = RuntimeEnvironment.getApplication();
        // The sync screen shows this address at the end as "Lunar：" followed by the address.
        SharedPreferencesUtils.saveString(app, "lunarmac", "C8:FD:19:00:07:04");
        host.open(UserMessageActivity.class);
        host.click("rl_set_sleep_time");
        assertTrue(host.current() instanceof TargetActivity);
        host.click("ll_sleep");
        turn(23, 5);
        host.click("ll_sleepUp");
        turn(6, 40);
        host.click("btn_SetTarget");
        host.waitUntil(() -> host.current() instanceof SyncSleepActivity);
        // Read on the server, 23:05 and 06:40 come back zero-padded in hours and minutes.
        assertEquals("23:05-06:40", Host.onServer(s -> account.setstarttime + "-" + account.setendtime));
        assertEquals("06:40", SharedPreferencesUtils.getString(app, "setendtime", ""));
        assertEquals("Lunar：C8:FD:19:00:07:04", host.text("tv_sync_mac"));
    }

    /** Turns the pop-up's wheels (they open on the time of day) to h:m. */
    private void turn(int h, int m) {
        // The wheels are found by id in the pop-up now shown, so turn must follow the tap that
        // opens it.
        WheelView hours = (WheelView) host.view("hour"), mins = (WheelView) host.view("mins");
        // Moving to h+1 first makes the final set a change even when the wheel already stands on
        // h, as it can because it opens on the time of day.
        hours.setCurrentItem(h + 1);
        hours.setCurrentItem(h);
        mins.setCurrentItem(m);
    }
}
