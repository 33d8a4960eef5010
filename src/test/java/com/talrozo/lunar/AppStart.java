package com.talrozo.lunar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (not one of the tests): the stand-in server, then the app launched from its manifest's launcher intent.
 * Each screen it reaches is printed and drawn to target/screens/. The steps a user takes come from the property
 * start.steps, separated by ';': "wait MS", "type ID TEXT", "click ID" (on the pop-up window if one shows that id),
 * "item LIST POSITION", "back"; typing "sms:PHONE" types the code that the stand-in's SMS gateway last sent to that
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
            Activity before = host.current();
            switch (words[0]) {
                case "wait": host.waitFor(Long.parseLong(words[1])); break;
                case "type": host.type(words[1], typed(words.length > 2 ? words[2] : "")); break;
                case "click": host.click(words[1]); break;
                case "item": host.item(words[1], Integer.parseInt(words[2])); break;
                case "back": host.back(); break;
                default: throw new IllegalArgumentException("unknown step: " + step);
            }
            host.waitFor(300);
            if (host.current() != before || !words[0].equals("wait")) {
                shot(host.current());
            }
        }
    }

    /** "sms:PHONE" stands for the code that the stand-in's SMS gateway last sent to that phone. */
    private static String typed(String text) {
        return text.startsWith("sms:") ? Host.server().getLastCaptcha(text.substring(4)) : text;
    }

    private void shot(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
