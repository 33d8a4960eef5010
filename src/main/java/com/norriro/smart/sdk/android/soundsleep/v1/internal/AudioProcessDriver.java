/*
 * Captures microphone audio as 16-bit mono PCM through AudioRecord and feeds it, one timer period
 * at a time, into a SleepFrameProcessor, while a second thread drains the processor's finished
 * frames to a ProcessListener. The constructor sizes the buffers from the processor's sample rate
 * and leaves the driver READY. start() and then stop() are each allowed only from the matching
 * state, under a shared lock. Periodic position notifications run on a looper thread, where each
 * chunk is read, decoded to doubles and passed to the processor, so samples reach it in order.
 * Both worker threads read the volatile status to decide when to end, and either one switches it
 * to ERROR and releases the recorder on failure.
 */
package com.norriro.smart.sdk.android.soundsleep.v1.internal;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norriro.smart.sdk.android.soundsleep.v1.AudioProcessListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * <h1>AudioProcessDriver: 睡眠检测核心算法驱动</h1>
 * <h2>功能说明：</h2>
 * 1. 初始化睡眠算法参数并设置回调；
 * <br>2. 启动和停止睡眠算法的音频采集和处理；
 * <br>3. 将处理成功的帧通过callback回调。
 */
public class AudioProcessDriver {

    /**
     * READY is set only at the end of a successful constructor. start() moves it to RECORDING and
     * stop() to STOPPED, while a worker-thread failure or a recorder that fails to initialize
     * gives ERROR. No transition leads back to READY.
     */
    public enum Status {
        //初始状态，音频录制器能成功被初始化，开始录制功能未启动
        READY,
        //正在录制的状态
        RECORDING,
        //音频采集已停止
        STOPPED,
        //错误状态，不能进行录音
        ERROR
    }

    private static final String TAG = AudioProcessDriver.class.getName();

    //定时器触发间隔时间，单位：ms
    private static final int TIMER_INTERVAL = 64;

    //默认音频源，表示手机的麦克风
    private static final int DEFAULT_AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    //默认音频采集的通道配置（单声道）
    private static final int DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    //默认声音的格式，16比特PCM
    private static final int DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    //音频源、通道配置和音频格式
    private int audioSource = DEFAULT_AUDIO_SOURCE;
    /**
     * These two values must match a case in the constructor's switch statements, otherwise
     * construction throws IllegalArgumentException; the defaults give 16 bits per sample and one
     * channel.
     */
    private int channelConfig = DEFAULT_CHANNEL_CONFIG;
    private int audioFormat = DEFAULT_AUDIO_FORMAT;

    //处理速率，单位：Hz
    private int sampleRate;
    //采样通道数
    private short nChannels = 1;
    // 单个采样点对应的比特数
    private short bitsPerSample;
    // 触发进行一次数据处理的采样点数（即每多少个采样点将调用一次onPeriodicNotification）
    private int framePeriod;

    //锁，用于开始与停止的互斥
    private final Object lock = new Object();

    //AudioRecord采集数据所需要使用的字节数组大小
    private int bufferSize;

    //暂存AudioRecord采集到的数据
    private byte[] buffer;

    //声音录制器
    private AudioRecord audioRecorder;
    //监听，完成剩下的数据处理，并把它传给callback
    private AudioRecordListener listener;
    //睡眠算法内核
    private SleepFrameProcessor processor;
    //核心算法特征帧结果读出线程
    private ConsumeProcessorFrameThread consumeFrameThread;
    //声音处理结果反馈接口
    private ProcessListener processListener;
    //音频采集生命周期的接口
    private AudioProcessListener audioProcessListener;
    //音频源格式解码器
    private AudioDecode decoder;

    //记录当前调用该对象的状态
    private volatile Status status;

    //处理线程，在其looper中执行录音回调
    private ProcessThread processThread;

    // 启动计数器
    private final CountDownLatch startedLatch = new CountDownLatch(1);

    /**
     * @param processor 处理器
     * @param processListener 算法回调接口
     * @param audioProcessListener 音频引擎流程回调接口
     */
    public AudioProcessDriver(SleepFrameProcessor processor,
                              ProcessListener processListener,
                              AudioProcessListener audioProcessListener) {
        this.processor = processor;
        this.processListener = processListener;
        this.audioProcessListener = audioProcessListener;
        //创建处理线程和工作线程
        processThread = new ProcessThread();
        // The threads are created here but only started in start(); a Thread can be started only
        // once, and status never returns to READY, so one driver runs a single recording session.
        processThread.setName("processThread");
        consumeFrameThread = new ConsumeProcessorFrameThread();
        consumeFrameThread.setName("consumeFrameThread");
        //确定采样率
        sampleRate = processor.getProcessingSampleRate();

        //根据音频格式确定每个采样点的比特数
        switch (audioFormat) {
            case AudioFormat.ENCODING_PCM_16BIT:
                bitsPerSample = 16;
                break;
            case AudioFormat.ENCODING_PCM_8BIT:
                bitsPerSample = 8;
                break;
            default:
                throw new IllegalArgumentException(
                        "unsupported audioFormat parameter:" + audioFormat);
        }

        switch (channelConfig) {
            case AudioFormat.CHANNEL_IN_MONO:
                nChannels = 1;
                break;
            default:
                throw new IllegalArgumentException(
                        "unsupported Channel parameter:" + channelConfig);
        }

        //每个定时周期内的采样点数
        framePeriod = TIMER_INTERVAL * sampleRate / 1000;
        //申请缓冲区的内存大小
        bufferSize = framePeriod * 2 * bitsPerSample * nChannels / 8;
        // The starting size holds two timer periods. At 16000 Hz, 64 ms is 1024 samples, so 1024 ×
        // 2 bytes × 2 = 4096 bytes. If the platform minimum is larger, the buffer takes the
        // minimum and framePeriod stays 1024 samples, the frame length that the processor takes.
        if (bufferSize < AudioRecord.getMinBufferSize(
                sampleRate, channelConfig, audioFormat)) {
            bufferSize = AudioRecord.getMinBufferSize(
                    sampleRate, channelConfig, audioFormat);
            Log.i(TAG, "Increasing buffer size to "
                    + Integer.toString(bufferSize));
        }
        // 声音录制器初始化
        audioRecorder = new AudioRecord(audioSource, sampleRate,
                channelConfig, audioFormat,
                bufferSize);
        // If the recorder did not initialize, it is released and the constructor throws, so no
        // usable driver object results from this path.
        if (audioRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
            status = Status.ERROR;
            audioRecorder.release();
            throw new IllegalStateException(
                    "AudioRecord not ready");
        }
        //初始化字节流缓冲区
        buffer = new byte[framePeriod * bitsPerSample * nChannels / 8];
        //解码器初始化
        decoder = new AudioDecode.Builder()
                .setNumChannels(nChannels)
                .setSampleRate(sampleRate)
                .setValidBits(bitsPerSample)
                .build();
        //声音录制监听器
        listener = new AudioRecordListener();
        // READY is set last, so start() accepts only a driver whose recorder, buffer, decoder and
        // listener all exist.
        status = Status.READY;
    }

    /**
     * 启动睡眠数据检测
     */
    public void start() {
        // The lock serializes start(), stop() and the consumer thread's delivery of frame batches.
        synchronized (lock) {
            if (status == Status.READY) {
                if (audioProcessListener != null) {
                    // The listener learns the PCM layout before any frame arrives, so it can
                    // interpret the raw bytes later passed to onAudioFrameReached.
                    audioProcessListener.onAudioPrepare(nChannels, bitsPerSample, sampleRate);
                }
                // The handler is created inside processThread.run(), and the latch is counted down
                // only after it is assigned, so the wait below ends only once getHandler() returns
                // non-null. An interrupt just repeats the wait.
                processThread.start();
                //等到处理线程得到handler
                while (startedLatch.getCount() != 0) {
                    try {
                        startedLatch.await();
                    } catch (InterruptedException e) {
                        //不处理外部interrupt造成的中断
                    }
                }

                //把样本处理与推送到算法引擎放到同一个线程handler里面执行，确保有序
                audioRecorder.setRecordPositionUpdateListener(listener,
                        processThread.getHandler());
                // Every framePeriod recorded frames, AudioRecord posts onPeriodicNotification to
                // processThread's handler; at 16000 Hz that is every 1024 frames, about 64 ms.
                audioRecorder.setPositionNotificationPeriod(
                        framePeriod);
                //启动声音录制器
                try {
                    audioRecorder.startRecording();
                } catch (IllegalStateException e){
                    // Ending the looper lets processThread's run() return before the exception is
                    // rethrown.
                    processThread.getHandler().getLooper().quit();
                    throw new IllegalStateException("Device not ready.");
                }

                //启动特征数据读出
                processor.setStartAt(System.currentTimeMillis());
                // The processor's start time is set before consuming begins; the processor stamps
                // its first frame with it, so feature timestamps count from this wall-clock
                // instant.
                consumeFrameThread.start();


                // RECORDING is set after the consumer thread starts. The consumer's loop also
                // accepts READY, so it does not exit in that gap.
                status = Status.RECORDING;
                Log.i(TAG, "audioProcessDriver start successfully,the status is RECORDING");
            } else {
                throw new IllegalStateException(
                        "cannot start recording while not in READY state");
            }
        }
    }

    /**
     * 结束睡眠数据检测
     */
    public void stop() {
        synchronized (lock) {
            // stop() is allowed only from RECORDING; any other state, including a second call,
            // throws.
            if (status == Status.RECORDING) {
                // The finally block runs even if stopping the recorder throws, so the looper still
                // ends and onProcessingEnd() is still reported.
                try {
                    audioRecorder.stop();
                    if (audioProcessListener != null) {
                        audioProcessListener.onAudioStop();
                    }
                    status = Status.STOPPED;
                    Log.i(TAG, "audioProcessDriver stopped");
                } finally {
                    //延迟退出处理线程的looper
                    processThread.getHandler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The looper quits 128 ms after stop, so notifications already
                                    // queued on the handler still run before processThread
                                    // finishes.
                                    processThread.getHandler().getLooper()
                                            .quit();
                                }
                            }, 128);
                    //通知处理结束
                    processListener.onProcessingEnd();
                }
                // With status now STOPPED, release() frees the native recorder, and the consumer
                // thread sees STOPPED and leaves its loop after at most one 500 ms sleep.
                release();
            } else {
                throw new IllegalStateException(
                        "cannot stop recording while not in RECORDING state");
            }
        }
    }

    /**
     * Status is volatile, so callers on other threads see the latest transition without taking the
     * lock.
     */
    public Status getStatus() {
        return status;
    }

    /**
     * 释放内存空间
     */
    private void release() {
        // Only STOPPED and ERROR release the recorder, so this method never frees a READY or
        // RECORDING recorder.
        if ((status == Status.STOPPED) || (status == Status.ERROR)) {
            if (audioRecorder != null) {
                audioRecorder.release();
            }
        }
    }

    /**
     * 实际音频处理回调
     */
    private class AudioRecordListener implements AudioRecord.OnRecordPositionUpdateListener {

        /**
         * This class sets no marker position and uses only periodic notifications.
         */
        @Override
        public void onMarkerReached(AudioRecord recorder) {
            // empty implementation
        }

        /**
         * Runs on processThread, once per notification period. Reading, decoding and handing
         * samples to the processor all happen on this one thread, so chunks reach sample() in
         * recording order.
         */
        @Override
        public void onPeriodicNotification(AudioRecord recorder) {
            //读取一个周期的音频数据，解码后交给处理器
            int len = audioRecorder.read(buffer, 0, buffer.length);
            // read returns the byte count, or a negative error code that skips the chunk. A full
            // period is 2048 bytes at 16000 Hz (1024 samples × 16 bits / 8), which decodes to the
            // 1024 doubles the processor expects.
            if (len > 0) {
                // decodeBuffer returns the decoder's own array and refills it on the next call, so
                // the processor must copy anything it keeps.
                double[] result = decoder.decodeBuffer(buffer, len);
                processor.sample(result);
                if (audioProcessListener != null) {
                    // The listener receives the raw byte buffer itself, which the next read
                    // overwrites.
                    audioProcessListener.onAudioFrameReached(buffer);
                }
            }
        }
    }

    /**
     * 处理线程
     */
    private class ProcessThread extends Thread {

        public ProcessThread() {
        }

        /**
         * Volatile because start() reads the handler from another thread; the latch count-down
         * also orders the write before that read.
         */
        private volatile Handler handler;
        private volatile Looper looper;

        public Handler getHandler() {
            return handler;
        }

        @Override
        public void run() {
            try {
                //为本线程准备looper并创建handler
                Looper.prepare();
                looper = Looper.myLooper();
                handler = new Handler(looper);
                // notify the handler is ready.
                startedLatch.countDown();
                // loop() blocks until quit() is called from stop(), from a startRecording failure
                // or from an error path; run() then returns and the thread ends.
                Looper.loop();
            } catch (Exception e) {
                // An exception thrown from a posted callback ends up here: the driver moves to
                // ERROR, stops and frees the recorder, ends the looper and reports the exception
                // to the listener.
                Log.e(TAG, "ProcessThread failed, the reason is " + e.getMessage());
                status = Status.ERROR;
                audioRecorder.stop();
                release();
                processThread.getHandler().getLooper().quit();
                processListener.onException(e);
            }
            Log.i(TAG, "线程结束:" + this.getName());
        }
    }

    /**
     * 处理线程逻辑： 从SleepFrameProcessor处读取数据，调用ProcessListener的回调
     */
    private class ConsumeProcessorFrameThread extends Thread {
        @Override
        public void run() {
            try {
                // The loop runs while status is RECORDING, or still READY in the short window
                // before start() sets RECORDING; STOPPED or ERROR ends it.
                while (status == Status.RECORDING || status == Status.READY) {
                    // A new 90-slot array on each pass; read() fills it without blocking and
                    // returns how many leading entries hold frames.
                    SoundSleepFrame[] frames = new SoundSleepFrame[90];
                    //尽可能快的从processor中读出frame数据
                    int count = processor.read(frames);
                    if (count != 0) {
                        // Delivery holds the same lock as stop(), and status is checked again
                        // inside it, so no batch reaches the listener once stop() has set STOPPED.
                        synchronized (lock) {
                            //转存到list
                            List<SoundSleepFrame> soundSleepFrames = new ArrayList<SoundSleepFrame>();
                            for (int i = 0; i < count; i++)
                                soundSleepFrames.add(frames[i]);
                            if (status == Status.RECORDING || status == Status.READY) {
                                processListener.onFrameGenerated(soundSleepFrames);
                                Log.d(TAG, "ConsumeProcessorThread 向SQLite存入数据 count：" + count);
                            }
                        }
                    } else {
                        try {
                            // With no frames ready, the thread waits 500 ms before polling again;
                            // an interrupt only shortens the wait.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                Log.i(TAG, "线程结束:" + this.getName());
            } catch (Exception ex) {
                {
                    Log.e(TAG, "ConsumeProcessorFrameThread failed, the reason is " + ex.getMessage());
                    // Same failure handling as processThread: ERROR, stop and free the recorder,
                    // end the looper, then report the exception.
                    status = Status.ERROR;
                    audioRecorder.stop();
                    release();
                    processThread.getHandler().getLooper().quit();
                    processListener.onException(ex);
                }
            }
        }
    }

    /**
     * processor 每获取到一批特征帧，将会调用本接口。
     */
    public interface ProcessListener {
        /**
         * 执行睡眠帧特征生成的任务
         *
         * @param frames 睡眠帧
         */
        void onFrameGenerated(Iterable<SoundSleepFrame> frames);

        /**
         * 处理结束时的回调
         */
        void onProcessingEnd();

        /**
         * 音频处理发生异常时调用
         *
         * @param ex 异常对象
         */
        void onException(Exception ex);
    }
}
