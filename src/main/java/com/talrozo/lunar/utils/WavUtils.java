package com.talrozo.lunar.utils;

import android.content.Context;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Cuts spans out of the PCM WAV files that CollectvoiceActivity records (a 44-byte header, then
 * the samples).
 */
public class WavUtils {

    private static final int HEADER_SIZE = 44;

    /**
     * Copies the audio from startSecond to endSecond of srcPath into a new WAV at dstPath, with the
     * source's format and its own sizes in the header. A span running past the end of the
     * recording stops at its end. context is not used.
     */
    public static void cut(Context context, String srcPath, String dstPath, int startSecond, int endSecond) {
        try (RandomAccessFile src = new RandomAccessFile(srcPath, "r");
             RandomAccessFile dst = new RandomAccessFile(dstPath, "rw")) {
            byte[] header = new byte[HEADER_SIZE];
            src.readFully(header);
            ByteBuffer headerBuffer = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            // 字节率：采样率*声道数*位数/8
            int byteRate = headerBuffer.getInt(28);
            long begin = HEADER_SIZE + (long) startSecond * byteRate;
            long end = Math.min(HEADER_SIZE + (long) endSecond * byteRate, src.length());
            int dataSize = (int) Math.max(0, end - begin);
            headerBuffer.putInt(4, 36 + dataSize);
            headerBuffer.putInt(40, dataSize);
            dst.setLength(0);
            dst.write(header);
            src.seek(begin);
            byte[] buffer = new byte[8192];
            int left = dataSize;
            while (left > 0) {
                int read = src.read(buffer, 0, Math.min(buffer.length, left));
                dst.write(buffer, 0, read);
                left -= read;
            }
        } catch (IOException e) {
            LogClass.e("切割wav失败:" + e.getMessage());
        }
    }
}
