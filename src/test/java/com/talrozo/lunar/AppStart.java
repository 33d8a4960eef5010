package com.talrozo.lunar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The start (not one of the tests): the stand-in server, then the app launched from its manifest's launcher intent.
 * Each screen it reaches, each toast and each dialog is printed, and after each step the screen is drawn to
 * target/screens/ with the dialog or pop-up window that covers it. The steps a user takes come from the property
 * start.steps, separated by ';': "wait MS", "type ID TEXT", "click ID" (on the pop-up window if one shows that id;
 * button1, button2, button3: the showing dialog's positive, negative, neutral button),
 * "item LIST POSITION" (a tap on that row or card), "back"; typing "sms:PHONE" types the code that the stand-in's SMS gateway last sent to that
 * phone. With start.user=PHONE the app starts as that user, who has logged in before (password 123456) and related a Lunar that is near (LunarBle). With start.mic=FILE.wav (16 kHz, 16 bit, mono) the
 * phone's microphone hears that recording.
 * Run it with: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dstart.steps="wait 3000"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private int shots;

    @Test
    public void start() throws Exception {
        Host host = new Host();
        System.out.println("Stand-in server: " + Host.server().getBaseUrl());
        LampWifi.connect();
        Mic.ready();
        speaker();
        if (System.getProperty("start.mic") != null) {
            Mic.play(Mic.wav(new File(System.getProperty("start.mic"))));
        }
        if (System.getProperty("start.user") != null) {
            LunarBle.related(Host.signedIn(System.getProperty("start.user"), "123456"), "C8:FD:19:00:00:01");
        }
        shot(host.launch());
        for (String step : System.getProperty("start.steps", "wait 3000").split(";")) {
            String[] words = step.trim().split(" ", 3);
            System.out.println("Step: " + step.trim());
            switch (words[0]) {
                case "wait": host.waitFor(Long.parseLong(words[1])); break;
                case "type": host.type(words[1], typed(words.length > 2 ? words[2] : "")); break;
                case "click": host.click(words[1]); break;
                case "item": host.item(words[1], Integer.parseInt(words[2])); break;
                case "back": host.back(); break;
                default: throw new IllegalArgumentException("unknown step: " + step);
            }
            host.waitFor(300);
            if (host.current() == null) {
                break;
            }
            shot(host.current());
        }
    }

    /**
     * The phone's speaker: a WAV plays for as long as its header says (byte rate, data length) and its start is printed.
     */
    private static void speaker() {
        Set<MediaPlayer> started = Collections.newSetFromMap(new WeakHashMap<>());
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            Uri uri = Uri.parse(ReflectionHelpers.getField(source, "dataSource"));
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(0, 0);
            try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
                byte[] header = new byte[44];
                if (in.read(header) == 44) {
                    ByteBuffer wav = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                    info.duration = (int) (wav.getInt(40) * 1000L / wav.getInt(28));
                }
            } catch (Exception e) {
                System.out.println("Sound: can't read " + uri + ": " + e);
            }
            info.scheduleEventAtOffset(1, (player, shadow) -> {
                // A looping player's restart schedules its next event twice, so their number doubled with
                // each loop until the run hung; the duplicates are dropped and the handler schedules one.
                shadow.getHandler().removeMessages(ShadowMediaPlayer.MEDIA_EVENT);
                if (started.add(player)) {
                    System.out.println("Sound: " + uri + " starts, " + shadow.getDurationRaw() + " ms");
                }
            });
            return info;
        });
    }

    /** "sms:PHONE" stands for the code that the stand-in's SMS gateway last sent to that phone. */
    private static String typed(String text) {
        return text.startsWith("sms:") ? Host.server().getLastCaptcha(text.substring(4)) : text;
    }

    private void shot(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        // What covers the screen, where the phone puts it: the pop-up window, then the dialog (dimming behind it).
        for (View window : new View[]{Host.popup() == null ? null : Host.popup().getContentView().getRootView(),
                Host.dialog() == null ? null : Host.dialog().getWindow().getDecorView()}) {
            if (window == null) {
                continue;
            }
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            }
            Rect frame = new Rect();
            Gravity.apply(params.gravity, window.getWidth(), window.getHeight(),
                    new Rect(0, 0, decor.getWidth(), decor.getHeight()), params.x, params.y, frame);
            canvas.save();
            canvas.translate(frame.left, frame.top);
            window.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
