/*
 * Declares a processor that takes sampled audio through sample and returns results as
 * SoundSleepFrame objects through read, along with default sampling constants.
 */
package com.norriro.smart.sdk.android.soundsleep.v1.internal;

public interface SleepFrameProcessor {

    int DEFAULT_SAMPLE_RATE = 16000;
    int DEFAULT_NUM_BANDS = 32;
    int TMP_SAMPLE_RATE = 44100;

    void sample(double[] wavData) throws IllegalStateException;

    int read(SoundSleepFrame[] frames);

    int read(SoundSleepFrame[] frames, int version);

    void setStartAt(long startedAt);


    int getProcessingSampleRate();
}
