/*
 * Turns the bytes of a wrapped input stream into gzip-compressed bytes as the caller reads them.
 * The GZIPOutputStream writes into an inner sink that appends to cacheBuffer, and read refills
 * that cache from the source in rounds of at least FLUSH_SIZE raw bytes before copying cached
 * bytes out from bufferReadOffset. When the source reaches its end, finish writes the last
 * compressed data and the gzip trailer, and finished stops any further refill. Once the cache is
 * drained after that, read returns -1.
 */
package com.norriro.smart.sdk.android.internal.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * This is the compression stream implementation. It automatically caches the
 * compressed data in a class internal buffer and then fetch from this buffer
 * for the caller.
 * 
 */
public class CompressedInputStream extends InputStream {

    private static final int FLUSH_SIZE = 128;
    /**
     * 128 * 1.2 = 153.6, which rounds to 154 bytes.
     */
    private static final int CACHE_BUFFER_INIT_SIZE = Math.round(FLUSH_SIZE * 1.2f);
    private byte[] singleByteBuffer = new byte[1];
    private byte[] blockBuffer = new byte[FLUSH_SIZE];
    private DynamicByteBuffer cacheBuffer;
    private int bufferReadOffset;
    private InputStream inputStream;
    private GZIPOutputStream gzipOutputStream;
    private boolean finished;

    public CompressedInputStream(InputStream inputStream) throws IOException {
        super();
        this.inputStream = inputStream;
        this.cacheBuffer = new DynamicByteBuffer(CACHE_BUFFER_INIT_SIZE);
        this.bufferReadOffset = 0; // this is the read offset in the buffer
        // Every compressed byte lands in cacheBuffer, where read picks it up, so read and this
        // sink share the cache and its position.
        this.gzipOutputStream = new GZIPOutputStream(new OutputStream() {
            @Override
            public void write(int oneByte) throws IOException {
                cacheBuffer.put((byte) (oneByte & 0xff));
            }

            @Override
            public void write(byte[] b) throws IOException {
                write(b, 0, b.length);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                if (off < 0 || off + len > b.length)
                    throw new ArrayIndexOutOfBoundsException();
                cacheBuffer.put(b, off, len);
            }
        });

        finished = false;
    }

    @Override
    public int read() throws IOException {
        // The mask makes a byte 0xFF come back as 255 rather than -1, which the caller would take
        // as end of stream.
        return read(singleByteBuffer, 0, 1) != -1 ? singleByteBuffer[0] & 0xff : -1;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (off < 0 || off + len > b.length)
            throw new ArrayIndexOutOfBoundsException();

        // Refills only when every cached byte has been handed out. It loops because
        // GZIPOutputStream built with the plain constructor does not sync-flush, so a round can
        // add no compressed bytes while the deflater still holds input.
        while (!finished && cacheBuffer.position() - bufferReadOffset == 0) {
            // The cache is fully consumed at this point, so it is reset and reused instead of
            // growing.
            cacheBuffer.clear();
            bufferReadOffset = 0;

            int rawCountReadThisTime = 0;
            // Counts raw input, not compressed output, so source reads of 100 and then 100 bytes
            // give 200 and end the round.
            while (rawCountReadThisTime < FLUSH_SIZE) {
                int countReadThisTime = inputStream.read(blockBuffer, 0, blockBuffer.length);
                if (countReadThisTime < 0) {
                    // Writes any remaining deflated data and the trailer into the cache, so this
                    // round still produces bytes to return.
                    gzipOutputStream.finish();
                    finished = true;
                    break;
                }

                gzipOutputStream.write(blockBuffer, 0, countReadThisTime);
                rawCountReadThisTime += countReadThisTime;
            }

            gzipOutputStream.flush();
        }

        int compressedLength = cacheBuffer.position() - bufferReadOffset;

        if (compressedLength == 0) {
            len = -1;
        } else {
            // Caps the copy at what is cached: with 300 bytes cached and len 100, 100 bytes are
            // copied and the offset moves to 100 for the next call.
            if (compressedLength <= len)
                len = compressedLength;

            final byte[] compressedBuf = cacheBuffer.array();
            System.arraycopy(compressedBuf, bufferReadOffset, b, off, len);
            bufferReadOffset += len;
        }

        return len;
    }

    @Override
    public void close() throws IOException {
        // The gzip stream is closed in finally, so it still closes if closing the source throws.
        try {
            inputStream.close();
        } finally {
            gzipOutputStream.close();
        }
    }

}
