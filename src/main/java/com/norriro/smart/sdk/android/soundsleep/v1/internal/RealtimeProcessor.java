/*
 * Turns a stream of 1024-sample audio chunks into 16-band spectral feature frames, which are
 * placed on a bounded queue for a reader. sample() splits the input into frames 512 samples apart:
 * each chunk itself, plus a half-overlapping frame spliced from the previous chunk. For each
 * frame, updateNoise() measures its level and slowly adapts a noise mean and deviation, and
 * detectNoiseFrame() scores how many samples fall outside the noise band. deNoiseSample() then
 * either emits the frame through generateFeature() or holds it in a 25-frame buffer that
 * overwrites its oldest entry. setStartAt() must come before the first sample() because it gives
 * the first frame's timestamp, and read() drains the queue without blocking.
 */
package com.norriro.smart.sdk.android.soundsleep.v1.internal;

import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;
import org.apache.commons.math3.stat.descriptive.moment.Variance;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

/**
 * 实时帧处理内核逻辑, 该实现类的具体操作逻辑
 * 1. 接收音频输入并更新噪声估计；
 * 2. 检测噪声帧并进行去噪；
 * 3. 提取频域特征放入队列，供读取。
 */
public class RealtimeProcessor implements SleepFrameProcessor {

    /**
     * Shared by every instance; FastFourierTransformer requires a power-of-two input length, which
     * FRAME_LEN of 1024 satisfies.
     */
    private static FastFourierTransformer fft =
            new FastFourierTransformer(DftNormalization.STANDARD);

    //归一化标准差的方差小于该阈值时，更新底噪
    private static final double NOISE_UPDATE_SENSITIVITY = 0.2;
    //噪声更新所参考的历史时长，单位：秒
    private static final int NOISE_UPDATE_PERIOD = 4;
    //噪音更新速度因子
    private static final double NOISE_UPDATE_SPEED = 0.000000001;
    //噪音初始均值和标准差
    private static final double INIT_NOISE_MEAN = 0.0006631900813538897;
    private static final double INIT_NOISE_STD = 0.0004978102605065314;
    //帧长度
    private static final int FRAME_LEN = 1024;

    //帧步进间隔
    private static final int STEP_LEN = 512;
    //特征的频带数
    private static final int NUM_BANDS = 16;

    //处理采样率，单位：Hz
    private int sampleRate = DEFAULT_SAMPLE_RATE;

    // 最终特征帧队列
    private LinkedBlockingQueue<SoundSleepFrame> soundQueue = new LinkedBlockingQueue<SoundSleepFrame>(100);

    private static Mean mean = new Mean();
    private static StandardDeviation std = new StandardDeviation();
    private static Variance variance = new Variance();

    // 当前噪声均值
    private double curNoiseMean = INIT_NOISE_MEAN;
    // 当前噪声标准差
    private double curNoiseStd = INIT_NOISE_STD;

    /**
     * Scratch array for the absolute values of the frame being measured; updateNoise writes
     * frame.length values into it, so a frame must not exceed FRAME_LEN.
     */
    private double[] frameAbs = new double[FRAME_LEN];

    /**
     * The number of 512-sample steps in NOISE_UPDATE_PERIOD seconds. At 16000 Hz, 16000 × 4 / 512
     * = 125 standard deviations are kept.
     */
    private int numHistoryNoiseFrames = sampleRate * NOISE_UPDATE_PERIOD / STEP_LEN;
    private double[] pastStd = new double[numHistoryNoiseFrames];
    /**
     * Ring index into pastStd; isPastStdFull turns true once it first wraps, and noise updates
     * wait until then.
     */
    private int pastStdPointer;

    double[] normalPastStd = new double[numHistoryNoiseFrames];
    private boolean isPastStdFull = false;

    // 过去4秒内的音频数据（绝对值）
    private double[] pastWav = new double[sampleRate * NOISE_UPDATE_PERIOD];
    /**
     * pastWav holds sampleRate × 4 absolute values (64000 at 16000 Hz) as a ring; pastWavPointer
     * is the next slot to overwrite.
     */
    private int pastWavPointer;

    //噪声帧之后仍需直接输出的剩余帧数
    private int frameLeft = 0;
    /**
     * Holds quiet frames, oldest first, until a frame with out-of-band samples releases them.
     */
    private NoiseFrameBuffer noiseFrameBuffer = new NoiseFrameBuffer();

    //同步起点时间
    private long startAt;
    //上一帧的时间戳，-1表示尚未收到数据
    private long pastAt = -1;

    /**
     * 上一次样本的后半段与本次样本前半段拼成的重叠帧
     */
    double[] comFrame = new double[FRAME_LEN];

    /**
     * 设置start时间
     *
     * @param startAt 开始时间
     */
    @Override
    public void setStartAt(long startAt) {
        // Read only for the very first frame; later timestamps advance from it in fixed steps.
        this.startAt = startAt;
    }

    /**
     * 读取音频数据，并进行音频降噪
     *
     * @param wavFrame 音频数据
     */
    @Override
    public void sample(double[] wavFrame) {

        // pastAt of -1 marks the first call. That frame has no predecessor to overlap with, so it
        // is measured and emitted straight away without passing through deNoiseSample, and only
        // its last 512 samples are kept in comFrame.
        if (pastAt == -1) {
            //第一帧音频数据，以开始时间作为时间戳并直接生成特征
            SoundSleepFrame rawFrame = new SoundSleepFrame();
            pastAt = startAt;
            rawFrame.setAt(pastAt);
            // No copy is needed here, because generateFeature finishes with the array and drops
            // the frame's reference before sample() returns.
            rawFrame.setWavFrame(wavFrame);
            updateNoise(rawFrame);
            detectNoiseFrame(rawFrame);
            generateFeature(rawFrame);
            //记录最后512个点
            System.arraycopy(wavFrame, STEP_LEN, comFrame, 0, STEP_LEN);
        } else {
            //重叠512个点
            System.arraycopy(wavFrame, 0, comFrame, STEP_LEN, STEP_LEN);

            {
                // comFrame now holds the previous chunk's second half followed by this chunk's
                // first half. It starts 512 samples after the previous chunk, which is 32 ms at
                // 16000 Hz and explains the +32 timestamp.
                SoundSleepFrame rawFrame = new SoundSleepFrame();
                rawFrame.setAt(pastAt + 32);
                // A copy, since a buffered frame is read after later calls have refilled comFrame.
                rawFrame.setWavFrame(comFrame.clone());
                updateNoise(rawFrame);
                detectNoiseFrame(rawFrame);

                // Unlike the first frame, these frames go through deNoiseSample, which may buffer
                // them instead of emitting them.
                deNoiseSample(rawFrame);
            }
            {
                //64ms的数据
                SoundSleepFrame rawFrame = new SoundSleepFrame();
                // Each call adds 64 ms, so together with the overlap frame the timestamps step by
                // 32 ms: startAt, startAt+32, startAt+64, startAt+96 and so on.
                pastAt += 64;
                rawFrame.setAt(pastAt);
                // A copy as well: the caller's decoder refills wavFrame on every read.
                rawFrame.setWavFrame(wavFrame.clone());

                updateNoise(rawFrame);
                detectNoiseFrame(rawFrame);

                deNoiseSample(rawFrame);
            }
            // This must run after both frames are built, because the overlap frame above was cut
            // from comFrame's current contents; it prepares the next call's overlap frame.
            System.arraycopy(wavFrame, STEP_LEN, comFrame, 0, STEP_LEN);
        }
    }

    /**
     * 计算当前帧的均值和标准差，并在历史帧标准差足够稳定时缓慢更新噪声均值和标准差
     *
     * @param rawFrame 当前帧
     */
    private void updateNoise(SoundSleepFrame rawFrame) {
        double[] frame = rawFrame.getWavFrame();
        //开绝对值
        for (int i = 0; i < frame.length; i++) {
            frameAbs[i] = Math.abs(frame[i]);
        }

        //保存的帧数据
        for (int i = 0; i < STEP_LEN; i++) {
            // Each frame starts 512 samples after the previous one, so storing only its first
            // STEP_LEN absolute values makes pastWav a continuous record of the signal without
            // repeats.
            pastWav[pastWavPointer] = frameAbs[i];
            pastWavPointer = (pastWavPointer + 1) % pastWav.length;
        }

        //计算当前帧绝对值的均值和标准差
        double curStd = std.evaluate(frameAbs);
        double curMean = mean.evaluate(frameAbs);
        // The frame's own mean and standard deviation are taken over all FRAME_LEN absolute sample
        // values.
        rawFrame.setCurStd(curStd);
        rawFrame.setCurMean(curMean);
        //保存当前值
        pastStd[pastStdPointer] = curStd;
        pastStdPointer += 1;
        if (pastStdPointer == numHistoryNoiseFrames) {
            pastStdPointer = 0;
            isPastStdFull = true;
        }

        // compute the similarity of noise frames
        if (isPastStdFull) {
            // compute normalized pastStd: (x - mean) / (mean - min)
            double meanStd = mean.evaluate(pastStd);
            // Each past std is normalized by its distance from the mean, divided by how far the
            // mean sits above the minimum. Example: stds 1, 2 and 3 give mean 2 and minimum 1, so
            // the normalized values are −1, 0 and 1.
            double minStd = pastStd[0];
            for (int i = 1; i < pastStd.length; i++) {
                if (pastStd[i] < minStd) {
                    minStd = pastStd[i];
                }
            }

            double tempDif = meanStd - minStd;
            // Equal stds would divide by zero, so they normalize to all zeros instead, which gives
            // a variance of 0 and counts as stable.
            if (meanStd != minStd) {
                for (int i = 0; i < pastStd.length; i++) {
                    normalPastStd[i] = (pastStd[i] - meanStd) / tempDif;
                }
            } else {
                for (int i = 0; i < pastStd.length; i++) {
                    normalPastStd[i] = 0;
                }
            }

            // When recent levels are stable (normalized variance below 0.2), the last 4 seconds
            // count as background. The estimates then move toward pastWav's mean and std by
            // NOISE_UPDATE_SPEED of the gap, so a gap of 0.001 shifts the mean by 1e-12.
            if (variance.evaluate(normalPastStd) < NOISE_UPDATE_SENSITIVITY) { //更新底噪音
                double newMean = mean.evaluate(pastWav);
                double newStd = std.evaluate(pastWav);
                curNoiseMean += NOISE_UPDATE_SPEED * (newMean - curNoiseMean);
                curNoiseStd += NOISE_UPDATE_SPEED * (newStd - curNoiseStd);
            }
        }

        // update noise
        rawFrame.setCurNoiseMean(curNoiseMean);
        rawFrame.setCurNoiseStd(curNoiseStd);
    }

    /**
     * 统计超出噪声均值±3倍标准差范围的采样点比例，并写入SoundSleepFrame
     *
     * @param rawFrame 当前帧
     */
    private void detectNoiseFrame(SoundSleepFrame rawFrame) {
        // The band is the noise mean ± 3 standard deviations. With the initial values, lowest is
        // about −0.00083 and highest about 0.00216. Absolute values are never negative, so only
        // the upper bound can trigger, and a 16-bit sample of 100 (100/32768 ≈ 0.0031) is counted.
        double lowest = rawFrame.getCurNoiseMean() - 3 * rawFrame.getCurNoiseStd();
        double highest = rawFrame.getCurNoiseMean() + 3 * rawFrame.getCurNoiseStd();
        double[] frame = rawFrame.getWavFrame();
        int len = frame.length;
        int count = 0;
        for (int i = 0; i < len; i++) {
            double data = Math.abs(frame[i]);
            if (data < lowest || data > highest) {
                count++;
            }
        }
        // The result is a fraction from 0 to 1; deNoiseSample treats any nonzero value, even one
        // sample in 1024, as a noise frame.
        rawFrame.setNoiseResult((double) count / len);
    }

    /**
     * fft and extract feature for per sleep frame
     *
     * @param frame wav data
     * @return feature
     */
    private static double[] fftAndFeatureExtract(double[] frame) {
        // bandWidth is 1024 / 2 / 16 = 32 bins. Band j averages the magnitudes of bins j×32+1
        // through j×32+32, so band 0 covers bins 1–32 and band 15 covers bins 481–512; bin 0, the
        // DC term, is skipped and bin 512 is included.
        int bandWidth = FRAME_LEN / 2 / NUM_BANDS;

        Complex[] com1 = fft.transform(frame, TransformType.FORWARD);

        double[] featureArray = new double[NUM_BANDS];
        double curMean = 0;
        int cnt = 0;

        for (int j = 0; j < NUM_BANDS; j++) {
            curMean = 0;
            cnt = 0;
            for (int k = 1; k <= FRAME_LEN / 2 / NUM_BANDS; k++) {

                curMean += com1[j * bandWidth + k].abs();
                cnt++;
            }
            curMean /= cnt;
            featureArray[j] = curMean;
        }
        return featureArray;
    }

    /**
     * 处理一帧的数据
     *
     * @param rawFrame 要处理的帧数据
     */
    private void generateFeature(SoundSleepFrame rawFrame) {
        double[] frame = rawFrame.getWavFrame();
        rawFrame.setFeatures(fftAndFeatureExtract(frame));
        try {
            //省去wav数据，省内存
            rawFrame.setWavFrame(null);
            // put blocks while the queue holds 100 frames, so sample() stalls until read() makes
            // room.
            soundQueue.put(rawFrame);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 对数据进行去噪操作：出现噪声帧时，先输出缓存的帧和当前帧，其后25帧直接输出；
     * 其余帧放入缓存
     *
     * @param rawFrame 要去噪的帧
     */
    private void deNoiseSample(SoundSleepFrame rawFrame) {
        // Example of the ordering: with frames A and B buffered, a noise frame N emits A, B and N
        // in that order. The next 25 quiet frames are then emitted directly, and the 26th goes
        // back into the buffer.
        if (rawFrame.getNoiseResult() != 0) { //当前帧为噪声帧
            // 1. 把缓存的帧消费掉
            if (noiseFrameBuffer.getSize() > 0) {
                while (noiseFrameBuffer.getSize() > 0) {
                    generateFeature(noiseFrameBuffer.take());
                }
            }
            // 2. 处理当前帧
            generateFeature(rawFrame);
            // 3. 之后的25帧直接输出
            frameLeft = 25;
        } else {
            // 3. 噪声帧之后的剩余帧
            if (frameLeft > 0) {
                generateFeature(rawFrame);
                frameLeft--;
            } else {  // 4. 放入缓存
                // The buffer keeps only the latest 25 quiet frames; when it is full, put()
                // overwrites the oldest, and that frame is never emitted.
                noiseFrameBuffer.put(rawFrame);
            }
        }
    }

    /**
     * 返回处理的样本率，16k
     *
     * @return 处理的样本率
     */
    public int getProcessingSampleRate() {
        // The driver records at this rate, so it also fixes the chunk length: 64 ms at 16000 Hz is
        // the 1024 samples this class expects.
        return sampleRate;
    }

    @Override
    public int read(SoundSleepFrame[] frames, int timeoutMillis) {
        return 0;
    }

    /**
     * 非阻塞地读取已生成的特征帧
     *
     * @param frames 音频帧
     *
     * @return 帧数
     */
    @Override
    public int read(SoundSleepFrame[] frames) {
        // Fills the array with polled frames and never blocks. Entries before the returned count
        // are valid, and the slot at that count is set to null. A full array returns frames.length
        // and leaves any further frames in the queue for the next call.
        for (int i = 0; i < frames.length; i++) {
            frames[i] = soundQueue.poll();
            if (frames[i] == null) {//队列已空
                return i;
            }
        }
        return frames.length;
    }

}
