package com.norriro.smart.sdk.android.internal.utils;

import java.util.Arrays;

/**
 * A byte buffer that grows as bytes are put into it. position() is the count of bytes held;
 * array() is the backing array, valid up to position().
 */
public class DynamicByteBuffer {

    private byte[] buffer;
    private int position;

    public DynamicByteBuffer(int initialCapacity) {
        this.buffer = new byte[initialCapacity];
    }

    public void put(byte b) {
        ensureCapacity(1);
        buffer[position++] = b;
    }

    public void put(byte[] src, int offset, int length) {
        ensureCapacity(length);
        System.arraycopy(src, offset, buffer, position, length);
        position += length;
    }

    public int position() {
        return position;
    }

    /**
     * Empties the buffer; the capacity stays.
     */
    public void clear() {
        position = 0;
    }

    public byte[] array() {
        return buffer;
    }

    private void ensureCapacity(int more) {
        if (position + more > buffer.length) {
            buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, position + more));
        }
    }
}
