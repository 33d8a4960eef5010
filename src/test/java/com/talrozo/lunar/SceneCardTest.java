package com.talrozo.lunar;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.talrozo.lunar.activity.DreamResultActivity;
import com.talrozo.lunar.activity.SceneCardActivity;
import com.talrozo.lunar.utils.ByteArrayUtils;
import com.talrozo.lunar.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scene cards (groups and cards from api/cardlist, a card's music and light) and the dream reading. */
@RunWith(RobolectricTestRunner.class)
public class SceneCardTest {

    private final Host host = new Host();

    private RecyclerView openCards() {
        host.open(SceneCardActivity.class);
        host.waitUntil(() -> ((RadioButton) host.view("rb_nature_icon")).isChecked());
        return (RecyclerView) host.view("rv_sm_card");
    }

    @Test
    public void tappedCardShowsBigPlaysItsMusicAndSendsItsLight() {
        Context app = RuntimeEnvironment.getApplication();
        Host.signedIn("13900000811", "123456");
        long lamp = LampWifi.bound(host);
        String forest = "file://" + app.getExternalFilesDir(null).getAbsolutePath() + "/forest.wav";
        List<MediaPlayer> players = Host.players(forest, 600000);

        RecyclerView cards = openCards();
        assertTrue(SharedPreferencesUtils.getString(app, "cardlist", "").contains("森林"));
        assertEquals("催眠", host.text("tv_sm_card_name"));
        host.click("rb_relax_icon");
        assertEquals(4, cards.getChildCount());
        assertEquals("森林", ((TextView) cards.getChildAt(1).findViewById(R.id.tv_sm_card_name)).getText().toString());
        host.waitUntil(() -> SharedPreferencesUtils.getBoolean(app, "forest.wav", false));
        host.item("rv_sm_card", 1);
        host.waitUntil(() -> !players.isEmpty() && host.view("rl_big_card").getVisibility() == View.VISIBLE);
        assertEquals("森林", host.text("tv_seatext"));
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(forest), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());
        assertEquals("8309010001228B2200000000", ByteArrayUtils.byteToHex(LampWifi.lastSent(host, lamp)));
        assertEquals(1, AC.bindMgr().getSentMessages(lamp).size());
        host.back();
        host.back(); // leaves the screen: its onDestroy stops the music and the pulse timer
    }

    @Test
    public void knownDreamShowsItsReadingAndAnUnknownOneTheErrorPanel() {
        Host.signedIn("13900000812", "123456");
        openCards();
        host.click("iv_dream_icon");
        host.click("bt_dream_search");
        assertEquals("梦境空空如也，如何解？", ShadowToast.getTextOfLatestToast());
        host.type("et_dream_input", "梦见一只长颈鹿");
        host.click("bt_dream_search");
        host.waitUntil(() -> host.view("rl_err_result").getVisibility() == View.VISIBLE);
        host.waitFor(100);
        assertEquals(host.view("rl_card_list").getHeight(), ((View) host.view("rl_err_result").getParent()).getHeight());
        assertEquals(View.GONE, host.view("rl_search_dream").getVisibility());
        host.click("bt_restart_dream");
        host.type("et_dream_input", "梦见一只猫");
        host.click("bt_dream_search");
        host.waitUntil(() -> host.current() instanceof DreamResultActivity);
        assertEquals("梦见一只猫", host.text("tv_input_dream"));
        assertTrue(host.text("tv_dream_result").contains("猫代表直觉与独立"));
    }
}
