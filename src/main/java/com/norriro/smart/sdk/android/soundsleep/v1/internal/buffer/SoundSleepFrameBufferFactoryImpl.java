/*
 * Creates SQLite-backed frame buffers that all use the helper given at construction, so every
 * session shares one table.
 */
package com.norriro.smart.sdk.android.soundsleep.v1.internal.buffer;

public class SoundSleepFrameBufferFactoryImpl implements
		SoundSleepFrameBufferFactory {
	
	private SQliteBufferHelper helper;

	public SoundSleepFrameBufferFactoryImpl(SQliteBufferHelper helper) {
		this.helper = helper;
	}

	@Override
	public SoundSleepFrameBuffer createBuffer(String sessionId) {
		
		return new SoundSleepFrameBufferImpl(
				sessionId, helper);
		
	}

}
