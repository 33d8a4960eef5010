/*
 * Tests the scene cards screen: its card groups and cards loaded from the server and cached in the
 * "cardlist" pref, a tapped card's big view with its music and the light sent to a bound lamp, and
 * the dream search. openCards opens the screen and waits until the first group's tab is checked
 * before it hands back the small card list. The tests also cover a card whose music cannot be
 * read, a cached list opened with no network, and a dream reply that arrives after the screen has
 * gone. JUnit makes a new instance for each test, so each test gets its own Host.
 */
package com.talrozo.lunar;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.talrozo.lunar.activity.DreamResultActivity;
import com.talrozo.lunar.activity.SceneCardActivity;
import com.talrozo.lunar.utils.ByteArrayUtils;
import com.talrozo.lunar.utils.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scene cards (groups and cards from api/cardlist, a card's music and light) and the dream reading. */
@RunWith(RobolectricTestRunner.class)
public class SceneCardTest {

    private final Host host = new Host();

    /**
     * The nature tab being checked shows that the groups are laid out, so the list returned is
     * filled.
     */
    private RecyclerView openCards() {
        host.open(SceneCardActivity.class);
        host.waitUntil(() -> ((RadioButton) host.view("rb_nature_icon")).isChecked());
        return (RecyclerView) host.view("rv_sm_card");
    }

    @Test
    public void tappedCardShowsBigPlaysItsMusicAndSendsItsLight() {
        Context app = RuntimeEnvironment.getApplication();
        Host.signedIn("13900000811", "123456");
        // The lamp is bound through its setup screen, and its AbleCloud id is what its sent
        // messages are looked up by.
        long lamp = LampWifi.bound(host);
        String forest = "file://" + app.getExternalFilesDir(null).getAbsolutePath() + "/forest.wav";
        // The players the app makes for the forest file are gathered in this list, which grows to
        // three as the cards are swiped.
        List<MediaPlayer> players = Host.players(forest, 600000);
        String sea = "file://" + app.getExternalFilesDir(null).getAbsolutePath() + "/sea.wav";
        // The sea file gets a 600000 ms duration and no preparation delay, so its player can
        // prepare when its card is reached.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sea), new ShadowMediaPlayer.MediaInfo(600000, 0));
        // The count of timer threads is taken before the screen opens, to check at the end that
        // leaving it stopped its timers.
        long timers = Host.timerThreads();

        RecyclerView cards = openCards();
        assertTrue(SharedPreferencesUtils.getString(app, "cardlist", "").contains("森林"));
        assertEquals("催眠", host.text("tv_sm_card_name"));
        host.click("rb_relax_icon");
        // The relax group shows four cards, and 森林 is the second of them (index 1).
        assertEquals(4, cards.getChildCount());
        assertEquals("森林", ((TextView) cards.getChildAt(1).findViewById(R.id.tv_sm_card_name)).getText().toString());
        // The card is tapped only after the app has written forest.wav as true in its prefs.
        host.waitUntil(() -> SharedPreferencesUtils.getBoolean(app, "forest.wav", false));
        host.item("rv_sm_card", 1);
        host.waitUntil(() -> !players.isEmpty() && host.view("rl_big_card").getVisibility() == View.VISIBLE);
        assertEquals("森林", host.text("tv_seatext"));
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(forest), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());
        // The light command sent to the lamp must match these bytes exactly, and it must be the
        // only one sent so far.
        assertEquals("8309010001228B2200000000", ByteArrayUtils.byteToHex(LampWifi.lastSent(host, lamp)));
        assertEquals(1, AC.bindMgr().getSentMessages(lamp).size());
        host.waitUntil(() -> SharedPreferencesUtils.getBoolean(app, "sea.wav", false));
        ((ViewPager) host.view("vp_big_card")).setCurrentItem(0); // a swipe back to 大海 releases 森林's player
        host.waitUntil(() -> players.size() == 2 && players.get(1).isPlaying());
        // A released player ends in state END, and the sea card gets a second player that plays.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        ((ViewPager) host.view("vp_big_card")).setCurrentItem(1); // back to 森林, built before: built again
        host.waitUntil(() -> players.size() == 3 && players.get(2).isPlaying());
        assertEquals("森林", host.text("tv_seatext"));
        host.back();
        host.back(); // leaves the screen: its onDestroy stops the music, the pulse and the sleep timer
        // Once the screen is destroyed, the timer threads fall back to the count taken before it
        // opened.
        host.waitUntil(() -> Host.timerThreads() <= timers);
    }

    @Test
    public void aCardWhoseMusicWontPlayLeavesItsHeadButtonHarmless() {
        Context app = RuntimeEnvironment.getApplication();
        Host.signedIn("13900000815", "123456");
        String forest = "file://" + app.getExternalFilesDir(null).getAbsolutePath() + "/forest.wav";
        // setDataSource on the forest file now throws, so its player never plays.
        ShadowMediaPlayer.addException(DataSource.toDataSource(forest), new IOException("unreadable"));
        openCards();
        host.click("rb_relax_icon");
        host.waitUntil(() -> SharedPreferencesUtils.getBoolean(app, "forest.wav", false));
        host.item("rv_sm_card", 1);
        host.waitUntil(() -> host.view("iv_head_play_status").getVisibility() == View.VISIBLE);
        // With no player behind it, the head button's click must leave the big card as it was,
        // still showing 森林.
        host.click("iv_head_play_status");
        assertEquals("森林", host.text("tv_seatext"));
    }

    @Test
    public void aCachedListWithNoGroupsOrAFourthSleepCardOpensOffline() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Host.signedIn("13900000814", "123456");
        openCards();
        host.waitUntil(() -> SharedPreferencesUtils.getBoolean(app, "relaxation.wav", false));
        host.back();
        JSONObject list = new JSONObject(SharedPreferencesUtils.getString(app, "cardlist", ""));
        // No active network, so the screen can only use what is cached in "cardlist".
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // A cached list whose data array is empty still opens, showing the screen's 助眠
        // description.
        SharedPreferencesUtils.saveString(app, "cardlist", "{\"status\":\"1\",\"notice\":\"获取成功\",\"locked\":0,\"total_count\":\"0\",\"data\":[]}");
        host.open(SceneCardActivity.class);
        host.waitUntil(() -> ((RadioButton) host.view("rb_nature_icon")).isChecked());
        assertEquals("助眠", host.text("tv_card_desc"));
        host.back();

        // The first group's cards are the sleep cards; their second card gives 放松's music.
        JSONArray sleeping = list.getJSONArray("data").getJSONObject(0).getJSONArray("cards");
        sleeping.put(sleeping.get(1)); // a fourth sleep card, with 放松's music
        SharedPreferencesUtils.saveString(app, "cardlist", list.toString());
        // Scrolling first lays out the fourth card, so it can be clicked.
        openCards().scrollToPosition(3);
        host.item("rv_sm_card", 3);
        host.waitUntil(() -> host.view("rl_big_card").getVisibility() == View.VISIBLE);
        assertEquals("放松", host.text("tv_seatext"));
    }

    @Test
    public void knownDreamShowsItsReadingAndAnUnknownOneTheErrorPanel() {
        Host.signedIn("13900000812", "123456");
        openCards();
        host.click("iv_dream_icon");
        host.click("bt_dream_search");
        // An empty search only draws a toast; nothing is sent.
        assertEquals("梦境空空如也，如何解？", ShadowToast.getTextOfLatestToast());
        host.type("et_dream_input", "梦见一只长颈鹿");
        host.click("bt_dream_search");
        // A dream with no reading shows the error panel in place of the search panel.
        host.waitUntil(() -> host.view("rl_err_result").getVisibility() == View.VISIBLE);
        // After 100 ms of layout, the error panel's parent is as tall as the card list.
        host.waitFor(100);
        assertEquals(host.view("rl_card_list").getHeight(), ((View) host.view("rl_err_result").getParent()).getHeight());
        assertEquals(View.GONE, host.view("rl_search_dream").getVisibility());
        host.click("bt_restart_dream");
        // The '&' has to come back unchanged both in the echoed input and in the reading.
        host.type("et_dream_input", "梦见狗&猫");
        host.click("bt_dream_search");
        host.waitUntil(() -> host.current() instanceof DreamResultActivity);
        assertEquals("梦见狗&猫", host.text("tv_input_dream"));
        assertTrue(host.text("tv_dream_result").contains("猫代表直觉与独立"));
    }

    @Test
    public void leavingTheCardsBeforeTheDreamsReplyEndsQuietly() {
        Host.signedIn("13900000813", "123456");
        openCards();
        host.click("iv_dream_icon");
        host.type("et_dream_input", "梦见一只猫");
        synchronized (Host.server().getState()) { // the reply comes only after the screen has gone
            host.click("bt_dream_search");
            // The search waits 2000 ms with no reply, and then the back button closes the screen
            // while the server is still held.
            host.waitFor(2000);
            host.click("iv_back_menu");
        }
        // The reply comes once the lock is let go; after 3000 ms no activity is current, so the
        // late reply opened nothing.
        host.waitFor(3000);
        assertEquals(null, host.current());
    }
}
