package com.norriro.smart.sdk.android.soundsleep.v1;

/**
 *声音处理生命周期监听
 */
public interface AudioProcessListener {
    /**
     * 采集的音频数据到达时回调
     * @param data 音频数据
     */
    void onAudioFrameReached(byte[] data);
    /**
     * 音频采集开始前回调
     * @param audioFormat 音频格式
     * @param channelCount 通道数
     * @param sampleRate 采样率
     */
    void onAudioPrepare(short audioFormat, short channelCount, int sampleRate);
    /**
     * 音频采集结束前回调
     */
    void onAudioStop();
}
