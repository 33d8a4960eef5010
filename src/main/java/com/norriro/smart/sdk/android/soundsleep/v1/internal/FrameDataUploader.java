package com.norriro.smart.sdk.android.soundsleep.v1.internal;

/**
 * 帧数据上传处理器
 */
public interface FrameDataUploader {

    /**
     * 执行当前缓冲的上传任务
     *
     * @param items 样本数据数组
     * @param len   缓冲数量
     */
    void upload(SoundSleepFrameItem[] items, int len);

    /**
     * 关闭上传处理器
     */
    void close();
}
