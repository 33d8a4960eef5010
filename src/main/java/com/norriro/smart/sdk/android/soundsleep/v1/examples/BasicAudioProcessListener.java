/*
 * Writes audio delivered through the listener callbacks into a PCM WAV file. onAudioPrepare opens
 * a new timestamp-named file and writes a 44-byte header with placeholder sizes;
 * onAudioFrameReached appends raw bytes and counts them; onAudioStop seeks back to patch the two
 * size fields and closes the file. The calls are expected in that order: prepare, then frames,
 * then stop. The byte count and the writes after prepare are guarded by one lock.
 */
package com.norriro.smart.sdk.android.soundsleep.v1.examples;

import android.util.Log;

import com.norriro.smart.sdk.android.soundsleep.v1.AudioProcessListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BasicAudioProcessListener implements AudioProcessListener {
    private final String TAG = getClass().getName();
    private String wavPath;
    private int payloadSize;
    private final Object lock = new Object();
    private RandomAccessFile randomAccessWriter;

    public BasicAudioProcessListener(String wavPath) {
        this.wavPath = wavPath;
    }

    @Override
    public void onAudioPrepare(short nChannels, short bitsPerSample, int sampleRate) {
        // wavPath is joined straight onto the timestamp with no separator, so it should end with
        // one.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd:HH-mm-ss");
        String wavName = formatter.format(new Date());

        try {
            randomAccessWriter = new RandomAccessFile(wavPath + wavName + ".wav", "rw");
        } catch (FileNotFoundException e) {
            randomAccessWriter = null;
            Log.i(TAG, "RandomAccessWriter初始化失败。" + e.getMessage());
        }
        if (randomAccessWriter != null) {
            synchronized (lock) {
                payloadSize = 0;
            }
            try {
                // Truncates the file in case it already exists, so no leftover bytes follow the
                // new data.
                randomAccessWriter.setLength(0);
                randomAccessWriter.writeBytes("RIFF");
                // RIFF size placeholder at offset 4. onAudioStop fills it in once the payload
                // length is known.
                randomAccessWriter.writeInt(0);
                randomAccessWriter.writeBytes("WAVE");
                randomAccessWriter.writeBytes("fmt ");
                // RandomAccessFile writes big-endian, and WAV fields are little-endian, so each
                // number is byte-reversed. 16 is the fmt chunk length and the 1 below marks PCM.
                randomAccessWriter.writeInt(Integer.reverseBytes(16));
                randomAccessWriter.writeShort(Short.reverseBytes((short)1));
                randomAccessWriter.writeShort(Short.reverseBytes(nChannels));
                randomAccessWriter.writeInt(Integer.reverseBytes(sampleRate));
                // Example: 16000 Hz with 16 bits and 1 channel gives 16000*16*1/8 = 32000 bytes
                // per second.
                randomAccessWriter.writeInt(Integer.reverseBytes(sampleRate * bitsPerSample * nChannels / 8)); // byte rate
                // Block align is the bytes in one frame across all channels; for example, 2
                // channels at 16 bits gives 2*16/8 = 4.
                randomAccessWriter.writeShort(Short.reverseBytes((short)(nChannels * bitsPerSample / 8)));
                randomAccessWriter.writeShort(Short.reverseBytes(bitsPerSample));
                randomAccessWriter.writeBytes("data");
                // Data-size placeholder at offset 40, right after "data" at 36, which completes
                // the 44-byte header.
                randomAccessWriter.writeInt(0);
            } catch (IOException e) {
                Log.i(TAG, "RandomAccessWriter写文件头失败" + e.getMessage());
            }
        }
    }

    @Override
    public void onAudioFrameReached(byte[] audioByte) {
        if (randomAccessWriter != null) {
            synchronized (lock) {
                try {
                    randomAccessWriter.write(audioByte);
                } catch (IOException e) {
                    Log.i(TAG, "RandomAccessWriter写二进制数据异常" + e.getMessage());
                }
                // The count grows even when the write above failed, so the patched sizes can then
                // exceed the bytes actually written.
                payloadSize += audioByte.length;
            }
        }
    }

    @Override
    public void onAudioStop() {
        if (randomAccessWriter != null) {
            synchronized (lock) {
                try {
                    randomAccessWriter.seek(4);
                    // The RIFF size is the file length minus 8 bytes, so it is header 44 - 8 = 36
                    // plus the payload. For example, 32000 payload bytes give 32036.
                    randomAccessWriter.writeInt(Integer.reverseBytes(36 + payloadSize));
                    // Offset 40 is the data chunk's size field, placed just after the "data" tag
                    // at 36.
                    randomAccessWriter.seek(40); // Write size to Sub Chunk2Size field
                    randomAccessWriter.writeInt(Integer.reverseBytes(payloadSize));
                    randomAccessWriter.close();
                } catch (IOException e) {
                    Log.i(TAG, "RandomAccessWriter回填wav文件头失败" + e.getMessage());
                }
            }
        }
    }
}
