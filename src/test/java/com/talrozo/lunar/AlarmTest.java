/*
 * Sets the daily alarm from the home menu, lets it fire, stops its sound, switches it off and on,
 * and leaves the screen. At each step it checks the shared preferences, the alarm scheduled with
 * AlarmManager, the alarm held on the server, the sound's player and the circle timer. The time
 * chosen is the current hour with the minute rounded down to a multiple of five, so that time has
 * already passed today. scheduledAt then requires the next trigger to fall on that minute within
 * the next day.
 */
package com.talrozo.lunar;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;

import com.talrozo.lunar.activity.AlarmActivity;
import com.talrozo.lunar.activity.AlarmShowActivity;
import com.talrozo.lunar.activity.ShowHomeActivity;
import com.talrozo.lunar.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    @Test
    public void setFireAndSwitchOff() throws Exception {
        Host host = new Host();
        State.Account account = Host.signedIn("13900000091", "abc123");
        Application app = RuntimeEnvironment.getApplication();
        // The test later takes the alarm's sound from this list, as its last player.
        List<MediaPlayer> players = Host.players("android.resource://" + app.getPackageName() + "/" + R.raw.alarm_wakeup, 1000);

        host.open(ShowHomeActivity.class);
        host.click("img_openMenu");
        // Row 1 of the menu list opens the alarm screen.
        host.item("lv_function", 1);
        host.waitUntil(() -> host.current() instanceof AlarmActivity);
        // A time already past today, within this hour: the pickers start at 07:30, an item is 40 dp.
        Calendar now = Calendar.getInstance();
        // Rounding down, for example 14:37 to 14:35, keeps the chosen time at or before now.
        int hour = now.get(Calendar.HOUR_OF_DAY), minute = now.get(Calendar.MINUTE) / 5 * 5;
        String time = String.format("%02d:%02d", hour, minute);
        host.click("cpb_circle");
        // Each item is 40 dp and the hour picker starts at 7, so hour 14 is a drag of -280, seven
        // items up; an earlier hour drags down.
        host.drag("hour_pv", 0, -40 * (hour - 7));
        // Items are 5 minutes and 40 dp apart, so one minute is 8 dp: minute 35 from 30 is a drag
        // of -40, one item up.
        host.drag("minute_pv", 0, -8 * (minute - 30));
        host.click("ll_alarm_sure");

        // The hour and minute are stored as two strings, which joined with a colon must equal the
        // HH:MM text.
        assertEquals(time, SharedPreferencesUtils.getString(app, "ahour", "") + ":" + SharedPreferencesUtils.getString(app, "amin", ""));
        assertTrue(SharedPreferencesUtils.getBoolean(app, "isopenalarm", false));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = scheduledAt(alarms, hour * 60 + minute);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // The server's copy must hold exactly this alarm, switched on (state 1).
        host.waitServer(s -> account.alarms.size() == 1 && account.alarms.get(0).hour == hour
                && account.alarms.get(0).minute == minute && account.alarms.get(0).state == 1);

        // Sending the scheduled PendingIntent fires the alarm as AlarmManager would.
        alarm.operation.send();
        host.waitUntil(() -> host.current() instanceof AlarmShowActivity);
        assertEquals(time, host.text("tv_alarm_show_time"));
        // The player made last is the alarm's sound, which must loop until it is stopped.
        MediaPlayer sound = players.get(players.size() - 1);
        assertTrue(sound.isPlaying() && sound.isLooping());
        host.click("bt_alarm_stop");
        assertTrue(host.current() instanceof AlarmActivity);
        assertFalse(sound.isPlaying());

        host.click("cb_alarm_cont");
        // Switching off cancels the scheduled alarm and stores false; the default of true shows
        // that false was actually written.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(SharedPreferencesUtils.getBoolean(app, "isopenalarm", true));

        host.click("cpb_circle");
        // The hour moves two items, 80 dp, before the cancel; switching on then schedules the
        // stored time, not the dragged one.
        host.drag("hour_pv", 0, -80);
        host.click("ll_alarm_cancle"); // the pickers go back to the stored time
        host.click("cb_alarm_cont");
        scheduledAt(alarms, hour * 60 + minute);
        assertEquals(time, host.text("tv_alarm_up_time"));

        AlarmActivity screen = (AlarmActivity) host.current();
        host.click("iv_finish_alarm"); // leaving the screen stops the circle's timer
        // The progress field, read right after leaving and again 100 ms later, must not change
        // once the timer has stopped.
        int ticks = ReflectionHelpers.getField(screen, "progress");
        host.waitFor(100);
        assertEquals(ticks, (int) ReflectionHelpers.getField(screen, "progress"));
    }

    /** The alarm scheduled next: at this minute of the day, and still to come (within a day). */
    private static ShadowAlarmManager.ScheduledAlarm scheduledAt(ShadowAlarmManager alarms, int minuteOfDay) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // Only the hour and minute of the day are compared.
        assertEquals(minuteOfDay, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        long now = System.currentTimeMillis();
        // Later than now and at most a day ahead: a time already past today lands tomorrow.
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
        return alarm;
    }
}
