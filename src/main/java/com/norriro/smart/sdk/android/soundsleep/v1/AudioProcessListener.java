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
     * @param nChannels 通道数
     * @param bitsPerSample 采样位数
     * @param sampleRate 采样率
     */
    void onAudioPrepare(short nChannels, short bitsPerSample, int sampleRate);
    /**
     * 音频采集结束前回调
     */
    void onAudioStop();
}
