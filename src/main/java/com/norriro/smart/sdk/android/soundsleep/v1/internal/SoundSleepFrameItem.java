package com.norriro.smart.sdk.android.soundsleep.v1.internal;

/**
 * One buffered frame as read back from the frame buffer, with the session and the row sequence it
 * was stored under.
 */
public class SoundSleepFrameItem {
    private String sessionId;
    /**
     * The buffer row's sequence; the next read starts after the last one read.
     */
    private int sequence;
    private SoundSleepFrame soundSleepFrame;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public SoundSleepFrame getSoundSleepFrame() {
        return soundSleepFrame;
    }

    public void setSoundSleepFrame(SoundSleepFrame soundSleepFrame) {
        this.soundSleepFrame = soundSleepFrame;
    }
}
