/*
 * Declares a per-session frame buffer: frames are written, read back in batches into a caller
 * array, marked ended, then closed.
 */
package com.norriro.smart.sdk.android.soundsleep.v1.internal.buffer;

import com.norriro.smart.sdk.android.soundsleep.v1.internal.SoundSleepFrame;
import com.norriro.smart.sdk.android.soundsleep.v1.internal.SoundSleepFrameItem;

public interface SoundSleepFrameBuffer {

	int read(SoundSleepFrameItem[] dst);

	void write(SoundSleepFrame soundSleepFrame);

	void end();

	void close();

}
