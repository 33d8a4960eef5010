package com.talrozo.lunar.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WavUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void cutCopiesTheSpanWithItsOwnSizes() throws Exception {
        // 3 s of 8000 Hz mono 16-bit (16000 bytes/s); every byte of second n holds n.
        int rate = 16000;
        ByteBuffer wav = ByteBuffer.allocate(44 + 3 * rate).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + 3 * rate).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(rate)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(3 * rate);
        for (int i = 0; i < 3 * rate; i++) {
            wav.put((byte) (i / rate));
        }
        File src = tmp.newFile("src.wav");
        File dst = new File(tmp.getRoot(), "dst.wav");
        Files.write(src.toPath(), wav.array());

        WavUtils.cut(RuntimeEnvironment.getApplication(), src.getPath(), dst.getPath(), 1, 2);

        ByteBuffer out = ByteBuffer.wrap(Files.readAllBytes(dst.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44 + rate, out.limit());
        assertEquals(36 + rate, out.getInt(4));
        assertEquals(rate, out.getInt(28));
        assertEquals(rate, out.getInt(40));
        assertEquals(1, out.get(44));
        assertEquals(1, out.get(44 + rate - 1));
    }
}
