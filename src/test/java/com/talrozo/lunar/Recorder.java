package com.talrozo.lunar;

import android.app.Application;
import android.content.ComponentName;
import android.telephony.TelephonyManager;

import com.talrozo.lunar.service.VoiceService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone as the snore recorder (CollectvoiceActivity) needs it, for runs and tests: an IMEI (the recorder's device
 * serial) and the app's VoiceService bound when the screen binds it, as the system would. Its microphone is Mic, which
 * can hear a WAV.
 */
public final class Recorder {

    public static void ready() {
        Application app = RuntimeEnvironment.getApplication();
        Mic.newProcess();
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
}
