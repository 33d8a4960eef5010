/*
 * Runs sleep sessions end to end through SleepSessionManager, then reads the results back through
 * a separate YDSmartService client on the same endpoint and keys. A session is created from a
 * SleepSessionConfiguration and started, then finished or aborted. Finishing uploads its frames
 * and creates an analytics query, which the test finds by the session's query response id. One
 * test writes a session and its buffered frames straight into the SQLite stores, then calls
 * manager() again so the session is rebuilt from them and can be resumed. Two tests use
 * RealtimeProcessor alone: sample takes one period of samples, and read fills the array with the
 * frames ready so far and returns their count.
 */
package com.norriro.smart.sdk.android.soundsleep.v1;

import android.app.Application;

import com.norriro.smart.sdk.android.BasicCredentials;
import com.norriro.smart.sdk.android.YDSmartService;
import com.norriro.smart.sdk.android.analytics.QueryAnalyticsOutputsCriteria;
import com.norriro.smart.sdk.android.analytics.QueryAnalyticsQueriesCriteria;
import com.norriro.smart.sdk.android.feeds.DataPoint;
import com.norriro.smart.sdk.android.feeds.QueryFeedDataCriteria;
import com.norriro.smart.sdk.android.soundsleep.v1.examples.BasicCredentialsProvider;
import com.norriro.smart.sdk.android.soundsleep.v1.internal.RealtimeProcessor;
import com.norriro.smart.sdk.android.soundsleep.v1.internal.SQLiteSessionStore;
import com.norriro.smart.sdk.android.soundsleep.v1.internal.SQliteSessionStoreHelper;
import com.norriro.smart.sdk.android.soundsleep.v1.internal.SessionEntity;
import com.norriro.smart.sdk.android.soundsleep.v1.internal.SoundSleepFrame;
import com.norriro.smart.sdk.android.soundsleep.v1.internal.buffer.SQliteBufferHelper;
import com.norriro.smart.sdk.android.soundsleep.v1.internal.buffer.SoundSleepFrameBufferImpl;
import com.talrozo.lunar.Host;
import com.talrozo.lunar.LampWifi;
import com.talrozo.lunar.Mic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.Date;
import java.util.List;
import java.util.Map;

import standin.CloudApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Sound-sleep sessions recording, uploading to the stand-in cloud, and restored after a restart. */
@RunWith(RobolectricTestRunner.class)
public class SleepSessionTest {

    private static final String PRODUCT = "YOUR_PRODUCT_ID";
    private final Host host = new Host();
    /**
     * The endpoint uses the port of the server that Host runs, so the sessions and this cloud
     * client reach the same server.
     */
    private final URI endpoint = URI.create("http://127.0.0.1:" + Host.server().getPort());
    private final BasicCredentials keys = new BasicCredentials(CloudApi.ACCESS_KEY_ID, CloudApi.ACCESS_KEY_SECRET);
    /**
     * A client separate from the sessions, used to check what the server returns through the
     * public feeds and analytics APIs.
     */
    private final YDSmartService cloud = new YDSmartService(endpoint, keys);
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void wifi() {
        Mic.newProcess();
        LampWifi.wifi();
    }

    @After
    public void endProcess() {
        Mic.newProcess();
    }

    @Test
    public void recordedSessionUploadsItsFrames() {
        // Quiet, then a tone 1.5 long, then quiet again; the single snore event asserted below
        // comes from the middle part.
        Mic.play(Mic.join(Mic.tone(0.5, 0, 0), Mic.tone(1.5, 150, 8000), Mic.tone(2, 0, 0)));
        SleepSession session = manager().createSession(new SleepSessionConfiguration().setProductId(PRODUCT)
                .setDeviceSerial("rec-1").setEnduserId("e-rec").setUsingMobileConnection(false).setIsDebugEnabled(true));
        session.start();
        // The whole recording must play before finish, or the frames holding the tone would be
        // missing.
        host.waitUntil(Mic::done);
        assertTrue(session.finish());
        // finish returns true at once, but the upload completes later, so the test waits for
        // FINISHED.
        host.waitUntil(() -> session.getStatus() == SleepSession.Status.FINISHED);

        List<CloudApi.Point> held = feed("rec-1");
        List<DataPoint> read = cloud.getDeviceFeedsManager(PRODUCT).queryData("rec-1",
                (QueryFeedDataCriteria) new QueryFeedDataCriteria().setTopic(CloudApi.FRAME_TOPIC).setPageSize(1000)).getItems();
        assertEquals(held.size(), read.size());
        assertEquals(held.get(held.size() - 1).at, read.get(read.size() - 1).getAt());
        Map<String, Object> out = cloud.getEnduserAnalyticManager("e-rec")
                .queryAnalyticsOutput(CloudApi.SHORT_TERM, new QueryAnalyticsOutputsCriteria()
                        .setIds(new String[]{session.getQueryResponse().getId()})).getItems().get(0).getOutput();
        List<Map<String, Double>> snore = (List<Map<String, Double>>) out.get("snore");
        assertEquals(1, snore.size());
        // The event must span 1500 within a tolerance of 130, matching the 1.5 of the middle tone.
        assertEquals(1500, snore.get(0).get("end") - snore.get(0).get("start"), 130);
    }

    @Test
    public void finishRefusedWithinTheHourLeavesTheSessionRecording() {
        // One second of audio, far below the hour that finish requires.
        Mic.play(Mic.tone(1, 0, 0));
        SleepSession session = manager().createSession(new SleepSessionConfiguration().setProductId(PRODUCT)
                .setDeviceSerial("short-1").setEnduserId("e-short").setUsingMobileConnection(false).setIsDebugEnabled(false));
        session.start();
        try {
            session.finish();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Sleep time range cannot be less than 1 hour.", e.getMessage());
        }
        // The refused finish leaves the session monitoring, and abort is then accepted and returns
        // true.
        assertEquals(SleepSession.Status.MONITORING, session.getStatus());
        assertTrue(session.abort());
    }

    @Test
    public void sessionLeftFinishingIsUploadedAfterRestart() {
        // what a process that died while uploading left in SQLite: a session saved NEW, then FINISHING
        SQLiteSessionStore store = SQLiteSessionStore.getInstance(SQliteSessionStoreHelper.getInstance(app));
        // The session is saved first as NEW and then again as FINISHING, the states a session
        // passes through in the store before its upload.
        SessionEntity left = new SessionEntity().setId("left-1").setStatus(SleepSession.Status.NEW).setProductId(PRODUCT)
                .setDeviceSerial("left-1").setEnduserId("e-left").setIsCreateAnalytics(true);
        store.save(left);
        // A start of 1000 and an end of 9000 give a time range that holds the frames' timestamps
        // 1000, 1064 and 1128.
        store.save(left.setStatus(SleepSession.Status.FINISHING).setStartTime(new Date(1000)).setEndTime(new Date(9000)));
        SoundSleepFrameBufferImpl buffer = new SoundSleepFrameBufferImpl("left-1", SQliteBufferHelper.getInstance(app));
        for (int i = 0; i < 3; i++) {
            SoundSleepFrame frame = new SoundSleepFrame();
            frame.setAt(1000 + 64 * i);
            frame.setFeatures(new double[16]);
            buffer.write(frame);
        }
        // This comes before manager(), so the manager's session list is built from what the stores
        // now hold.
        Mic.newProcess();
        SleepSession restored = manager().sessions().get(0);
        // A session found FINISHING is restored as PAUSED and does nothing until resume is called.
        assertEquals(SleepSession.Status.PAUSED, restored.getStatus());
        restored.resume();
        host.waitUntil(() -> restored.getStatus() == SleepSession.Status.FINISHED);
        // All three buffered frames reach the server, and the analytics query is created as
        // SHORT_TERM.
        assertEquals(3, feed("left-1").size());
        assertEquals(CloudApi.SHORT_TERM, cloud.getEnduserAnalyticManager("e-left")
                .queryAnalyticsQuery(new QueryAnalyticsQueriesCriteria().setId(restored.getQueryResponse().getId()))
                .getItems().get(0).getAnalytics());
    }

    @Test
    public void quietFramesAreGatedOut() {
        RealtimeProcessor processor = new RealtimeProcessor();
        SoundSleepFrame[] out = new SoundSleepFrame[100];
        // The quiet periods are all zeros; the loud one is a sine of amplitude 0.25 over 1024
        // samples.
        double[] quiet = new double[1024], loud = new double[1024];
        for (int i = 0; i < loud.length; i++) {
            loud[i] = 0.25 * Math.sin(i / 10.0);
        }
        // 51 periods: the first is emitted, 25 are held back and the other 25 are not, since 1 +
        // 25 + 25 = 51.
        for (int i = 0; i < 51; i++) {
            processor.sample(quiet);
        }
        assertEquals(1, processor.read(out)); // the first frame; quiet ones wait, the last 25 kept
        processor.sample(loud);
        assertEquals(25 + 2, processor.read(out)); // those 25, then the two frames that hold the sound
        for (int i = 0; i < 50; i++) {
            processor.sample(quiet);
        }
        assertEquals(1 + 25, processor.read(out)); // the frame with the sound's end, then 25 more
    }

    @Test
    public void bufferedQuietFramesKeepTheirOwnSamples() {
        RealtimeProcessor processor = new RealtimeProcessor();
        SoundSleepFrame[] out = new SoundSleepFrame[100];
        double[] wav = new double[1024]; // one array refilled for every period, as the recorder's decoder does
        for (int i = 0; i < 51; i++) {
            processor.sample(wav);
        }
        // Takes out the first frame, so the next read returns only the held frames and the sound.
        processor.read(out);
        for (int i = 0; i < wav.length; i++) {
            wav[i] = 0.25 * Math.sin(i / 10.0);
        }
        // The same array is passed again, now holding the sine; if the processor kept the array
        // itself rather than its values, the held quiet frames would now show the sine.
        processor.sample(wav);
        assertEquals(25 + 2, processor.read(out));
        for (int i = 0; i < 25; i++) {
            assertEquals(0, out[i].getFeatures()[0], 0); // the quiet frames, from their silence
        }
    }

    private SleepSessionManager manager() {
        // One provider serves both feeds and analytics, so both use the keys the cloud client
        // uses.
        BasicCredentialsProvider provider = new BasicCredentialsProvider(keys);
        // initialized runs on every manager() call with a fresh context, and getInstance then
        // returns the manager it set up.
        SleepSessionManager.initialized(new SleepSessionManager.Context.Builder().setApplicationContext(app)
                .setEndpoint(endpoint).setFeedsCredentialsProvider(provider).setAnalyticsCredentialsProvider(provider).build());
        return SleepSessionManager.getInstance();
    }

    private static List<CloudApi.Point> feed(String serial) {
        // Reads, on the server, the points stored under the product, serial and frame topic joined
        // by slashes.
        return Host.onServer(s -> s.part(CloudApi.Cloud.class).feeds.get(PRODUCT + "/" + serial + "/" + CloudApi.FRAME_TOPIC));
    }
}
