package com.talrozo.lunar;

import android.app.Application;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;

import com.talrozo.lunar.activity.CollectvoiceActivity;
import com.talrozo.lunar.activity.ShowHomeActivity;
import com.talrozo.lunar.service.CollectVoiceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SnoreTest {

    /**
     * From the menu row: a recording that hears a 3 s and a 6.5 s snore (a loud 150 Hz hum) is stopped; only the long one
     * is cut (spans of 5 s or less are not), listed under today and played; yesterday shows an empty list.
     */
    @Test
    public void recordCutListAndPlay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host host = new Host();
        Mic.ready();
        Host.signedIn("13900001201", "abc123");
        host.open(ShowHomeActivity.class);
        host.click("img_openMenu");
        assertEquals(5, ((ListView) host.view("lv_function")).getCount());
        host.item("lv_function", 4);
        host.waitUntil(() -> host.current() instanceof CollectvoiceActivity);

        Mic.play(Mic.join(Mic.tone(1.5, 0, 0), Mic.tone(3, 150, 8000), Mic.tone(1.5, 0, 0), Mic.tone(6.5, 150, 8000), Mic.tone(3, 0, 0)));
        host.click("rl_voice_open");
        host.click("bt_voice_start");
        host.waitUntil(Mic::done);
        CollectvoiceActivity screen = (CollectvoiceActivity) host.current(); // the phone's screen goes off and on
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        host.click("rl_voice_open"); // stops: today's list shows the clip once it is cut
        File today = new File(app.getExternalFilesDir(null), new SimpleDateFormat("yyyy_MM_dd").format(new Date()));
        ListView list = (ListView) host.view("lv_snore_list");
        host.waitUntil(() -> list.getCount() == 1);
        assertFalse(host.view("tv_snore_state").isShown());
        host.click("iv_voice_back");
        host.click("ib_histroy");
        assertFalse(list.isShown());
        assertEquals(View.VISIBLE, host.view("ll_no_content").getVisibility());

        host.click("rb_day7");
        File[] clips = today.listFiles();
        assertEquals(1, clips.length);
        assertEquals(1, list.getCount());
        int seconds = Integer.parseInt(clips[0].getName().split("_")[1]);
        assertTrue(seconds >= 6);
        assertEquals(44 + seconds * 32000, clips[0].length());
        int peak = 0;
        try (RandomAccessFile wav = new RandomAccessFile(clips[0], "r")) {
            wav.seek(44 + 3 * 32000);
            for (int i = 0; i < 320; i++) {
                peak = Math.max(peak, Math.abs(Short.reverseBytes(wav.readShort())));
            }
        }
        assertTrue(peak > 4000);

        List<MediaPlayer> players = Host.players("file://" + clips[0].getPath(), seconds * 1000);
        host.item("lv_snore_list", 0);
        assertTrue(players.get(0).isPlaying());
        host.waitUntil(() -> !players.get(0).isPlaying()); // played to its end: the next tap releases it
        host.item("lv_snore_list", 0);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    /** CollectVoiceService made anew (the first one gone): its recording is named by the day its startCheck gives. */
    @Test
    public void serviceMadeAgainNamesItsDay() {
        Application app = RuntimeEnvironment.getApplication();
        Host host = new Host();
        Mic.ready();
        CollectvoiceActivity.EndUserId = Host.signedIn("13900001202", "abc123").uid;
        Robolectric.buildService(CollectVoiceService.class).create().destroy();
        CollectVoiceService service = Robolectric.setupService(CollectVoiceService.class);
        Mic.play(Mic.tone(1, 0, 0));
        assertTrue(service.startCheck(7));
        host.waitUntil(Mic::done);
        assertTrue(service.stopCheck());
        host.waitUntil(() -> new File(app.getExternalCacheDir(), "7_catch_.wav").exists());
    }
}
