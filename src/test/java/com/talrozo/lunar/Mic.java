package com.talrozo.lunar;

import android.media.AudioRecord;

import com.norriro.smart.sdk.android.soundsleep.v1.SleepSession;
import com.norriro.smart.sdk.android.soundsleep.v1.SleepSessionManager;
import com.norriro.smart.sdk.android.soundsleep.v1.internal.AudioProcessDriver;
import com.norriro.smart.sdk.android.soundsleep.v1.internal.SQLiteSessionStore;
import com.norriro.smart.sdk.android.soundsleep.v1.internal.SQliteSessionStoreHelper;
import com.norriro.smart.sdk.android.soundsleep.v1.internal.buffer.SQliteBufferHelper;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;

/**
 * The phone's microphone under Robolectric, as the sound-sleep recorder hears it: PCM (16 bit, mono, 16 kHz) read through
 * ShadowAudioRecord's source, silence once it has all been heard. Robolectric's AudioRecord posts no position events,
 * so every 64 ms this posts the one that the platform would to the recorders of the SDK's sessions that are recording.
 */
public final class Mic {

    private static volatile short[] sound = new short[0];
    private static int heard;
    private static Thread clock;

    /** From now on the microphone hears pcm, then silence. */
    public static synchronized void play(short[] pcm) {
        sound = pcm;
        heard = 0;
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int offset, int size, boolean blocking) {
                synchronized (Mic.class) {
                    for (int i = 0; i + 1 < size; i += 2, heard++) {
                        short s = heard < sound.length ? sound[heard] : 0;
                        b[offset + i] = (byte) s;
                        b[offset + i + 1] = (byte) (s >> 8);
                    }
                    return size;
                }
            }
        });
        if (clock == null) {
            clock = new Thread(Mic::tick, "mic");
            clock.setDaemon(true);
            clock.start();
        }
    }

    /** seconds of a sine at hz with the given peak (0 for silence). */
    public static short[] tone(double seconds, double hz, int peak) {
        short[] pcm = new short[(int) (seconds * 16000)];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) (peak * Math.sin(2 * Math.PI * hz * i / 16000));
        }
        return pcm;
    }

    public static short[] join(short[]... parts) {
        int n = 0;
        for (short[] p : parts) {
            n += p.length;
        }
        short[] all = new short[n];
        n = 0;
        for (short[] p : parts) {
            System.arraycopy(p, 0, all, n, p.length);
            n += p.length;
        }
        return all;
    }

    /** A new app process for the SDK: its session manager and SQLite helpers forgotten (the files stay). */
    public static void newProcess() {
        ReflectionHelpers.setStaticField(SleepSessionManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SQLiteSessionStore.class, "instance", null);
        ReflectionHelpers.setStaticField(SQliteSessionStoreHelper.class, "sqliteSessionStoreHelperHelper", null);
        ReflectionHelpers.setStaticField(SQliteBufferHelper.class, "sqliteBufferHelper", null);
    }

    private static void tick() {
        while (true) {
            try {
                Thread.sleep(64);
            } catch (InterruptedException e) {
                return;
            }
            if (!SleepSessionManager.isInitialized()) {
                continue;
            }
            for (SleepSession session : SleepSessionManager.getInstance().sessions()) {
                AudioProcessDriver driver = ReflectionHelpers.getField(session, "audioProcessDriver");
                if (driver.getStatus() == AudioProcessDriver.Status.RECORDING) {
                    AudioRecord record = ReflectionHelpers.getField(driver, "audioRecorder");
                    ReflectionHelpers.callStaticMethod(AudioRecord.class, "postEventFromNative",
                            ClassParameter.from(Object.class, new WeakReference<AudioRecord>(record)),
                            ClassParameter.from(int.class, 3), ClassParameter.from(int.class, 0),
                            ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
                }
            }
        }
    }
}
