/*
 * Keeps up to 25 frames in arrival order in a fixed ring: put() appends and, once full, overwrites
 * the oldest, while take() removes from the oldest end and throws when empty.
 */
package com.norriro.smart.sdk.android.soundsleep.v1.internal;

/**
 * 噪声数据帧缓存
 */
class NoiseFrameBuffer {
    //缓存容量（帧数）
    private final static int BUFFER_CAPACITY = 25;

    // sample缓冲指针
    private int startPointer = 0;
    // sample当前大小
    private int size = 0;
    // sample缓冲数组
    private SoundSleepFrame[] frames = new SoundSleepFrame[BUFFER_CAPACITY];

    public NoiseFrameBuffer() {
    }

    public void put(SoundSleepFrame rawFrame) {
        // When full, the slot at startPointer holds the oldest frame. Example: size 25 and
        // startPointer 3 overwrite slot 3, and slot 4 becomes the oldest.
        if (size == BUFFER_CAPACITY) {
            frames[startPointer] = rawFrame;
            // circular update start pointer
            startPointer = (startPointer + 1) % BUFFER_CAPACITY;
        } else {
            int dest = (startPointer + size) % BUFFER_CAPACITY;
            frames[dest] = rawFrame;
            size += 1;
        }
    }

    public SoundSleepFrame take() {
        if (size <= 0) {
            throw new IllegalStateException("noiseBuffer is empty, cannot take frame");
        }

        SoundSleepFrame ret = frames[startPointer];
        // start pointer cyclically update
        startPointer = (startPointer + 1) % BUFFER_CAPACITY;
        size -= 1;
        return ret;
    }

    public int getSize() {
        return size;
    }
}
