/*
 * Declares how a frame buffer bound to one session id is made.
 */
package com.norriro.smart.sdk.android.soundsleep.v1.internal.buffer;

public interface SoundSleepFrameBufferFactory {

	SoundSleepFrameBuffer createBuffer(String sessionId);

}
