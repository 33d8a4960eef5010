package com.talrozo.lunar;

import android.app.Application;
import android.content.ComponentName;
import android.media.AudioRecord;
import android.telephony.TelephonyManager;

import com.norriro.smart.sdk.android.soundsleep.v1.SleepSession;
import com.norriro.smart.sdk.android.soundsleep.v1.SleepSessionManager;
import com.norriro.smart.sdk.android.soundsleep.v1.internal.AudioProcessDriver;
import com.norriro.smart.sdk.android.soundsleep.v1.internal.SQLiteSessionStore;
import com.norriro.smart.sdk.android.soundsleep.v1.internal.SQliteSessionStoreHelper;
import com.norriro.smart.sdk.android.soundsleep.v1.internal.buffer.SQliteBufferHelper;
import com.talrozo.lunar.service.VoiceService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's microphone under Robolectric, as the sound-sleep recorder hears it: PCM (16 bit, mono, 16 kHz) read through
 * ShadowAudioRecord's source, silence once it has all been heard. Robolectric's AudioRecord posts no position events,
 * so every 64 ms this posts the one that the platform would to the recorders of the SDK's sessions that are recording.
 * With {@link #ready} the phone is as the snore recorder (CollectvoiceActivity) needs it.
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

    /** Whether the microphone has been heard to the end of what it plays. */
    public static synchronized boolean done() {
        return heard >= sound.length;
    }

    /**
     * The phone as the snore recorder needs it: on the Wi-Fi, an IMEI (the recorder's device serial), the app's
     * VoiceService bound when the screen binds it, as the system would, and a new process for the SDK.
     */
    public static void ready() {
        Application app = RuntimeEnvironment.getApplication();
        LampWifi.wifi();
        newProcess();
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VoiceService.class),
                Robolectric.setupService(VoiceService.class).onBind(null));
    }

    /** The samples of a WAV as the recorder takes them: 16 kHz, 16 bit, mono, after a 44-byte header. */
    public static short[] wav(File file) throws IOException {
        ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        bytes.position(44);
        short[] pcm = new short[bytes.remaining() / 2];
        bytes.asShortBuffer().get(pcm);
        return pcm;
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
        ReflectionHelpers.setStaticField(SQliteSessionStoreHelper.class, "sqliteSessionStoreHelper", null);
        ReflectionHelpers.setStaticField(SQliteBufferHelper.class, "sqliteBufferHelper", null);
    }

    private static void tick() {
        while (true) {
            try {
                Thread.sleep(64);
            } catch (InterruptedException e) {
                return;
            }
            try {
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
            } catch (RuntimeException e) {
                // newProcess cleared the SDK's instance meanwhile: the next tick sees the new one
            }
        }
    }
}
