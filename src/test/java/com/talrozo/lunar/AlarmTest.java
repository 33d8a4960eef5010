package com.talrozo.lunar;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talrozo.lunar.activity.AlarmActivity;
import com.talrozo.lunar.activity.AlarmShowActivity;
import com.talrozo.lunar.activity.ShowHomeActivity;
import com.talrozo.lunar.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    @Test
    public void setFireAndSwitchOff() throws Exception {
        Host host = new Host();
        State.Account account = Host.signedIn("13900000091", "abc123");
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.alarm_wakeup),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        host.open(ShowHomeActivity.class);
        host.click("img_openMenu");
        host.item("lv_function", 1);
        host.waitUntil(() -> host.current() instanceof AlarmActivity);
        host.click("cpb_circle");
        drag(host.view("hour_pv"), -2);   // 07 -> 09
        drag(host.view("minute_pv"), 1);  // 30 -> 25
        host.click("ll_alarm_sure");

        assertEquals("09", SharedPreferencesUtils.getString(app, "ahour", ""));
        assertEquals("25", SharedPreferencesUtils.getString(app, "amin", ""));
        assertTrue(SharedPreferencesUtils.getBoolean(app, "isopenalarm", false));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(9 * 60 + 25, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        long now = System.currentTimeMillis();
        assertTrue(alarm.triggerAtTime > now - 3600000 && alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        host.waitUntil(() -> {
            synchronized (Host.server().getState()) {
                return account.alarms.size() == 1 && account.alarms.get(0).hour == 9 && account.alarms.get(0).minute == 25
                        && account.alarms.get(0).state == 1;
            }
        });

        alarm.operation.send();
        host.waitUntil(() -> host.current() instanceof AlarmShowActivity);
        assertEquals("09:25", ((TextView) host.view("tv_alarm_show_time")).getText().toString());
        MediaPlayer sound = players.get(players.size() - 1);
        assertTrue(sound.isPlaying() && sound.isLooping());
        host.click("bt_alarm_stop");
        assertTrue(host.current() instanceof AlarmActivity);
        assertFalse(sound.isPlaying());

        host.click("cb_alarm_cont");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(SharedPreferencesUtils.getBoolean(app, "isopenalarm", true));
    }

    /** A finger dragging the picker by whole items (negative: upwards, to later values). */
    private static void drag(View picker, int items) {
        float step = 40 * picker.getResources().getDisplayMetrics().density, x = picker.getWidth() / 2f, y = picker.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y + items * step, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + items * step, 0));
    }
}
