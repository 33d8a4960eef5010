package com.norriro.smart.sdk.android.soundsleep.v1.internal;

/**
 * 帧数据上传处理器
 */
public interface FrameDataUploader {

    /**
     * 执行当前缓冲的上传任务
     *
     * @param sampleBufferIterator 样本数据数组
     * @param bufferNum            缓冲数量
     */
    void upload(SoundSleepFrameItem[] sampleBufferIterator, int bufferNum);

    /**
     * 关闭上传处理器
     */
    void close();
}
