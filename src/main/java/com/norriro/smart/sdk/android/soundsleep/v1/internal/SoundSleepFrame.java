/*
 * Carries one processed audio frame: its timestamp, raw samples, feature vector, noise result, and
 * current mean and standard-deviation values. It is a plain mutable holder;
 * YDSmartFrameDataUploader reads every field except the samples into upload attributes.
 */
package com.norriro.smart.sdk.android.soundsleep.v1.internal;

import java.util.Arrays;

public class SoundSleepFrame {
    /**
     * The setters store array references as given, so later changes to the caller's array show
     * through here.
     */
    private double[] wavFrame;
    /**
     * The uploader uses this as the time of the data point built from the frame.
     */
    private long at;
    private double[] features;
    private double noiseResult;

    private double curMean;
    private double curStd;
    private double curNoiseMean;
    private double curNoiseStd;


    public double[] getWavFrame() {
        return wavFrame;
    }

    public void setWavFrame(double[] wavFrame) {
        this.wavFrame = wavFrame;
    }

    public double getCurMean() {
        return curMean;
    }

    public void setCurMean(double curMean) {
        this.curMean = curMean;
    }

    public double getCurStd() {
        return curStd;
    }

    public void setCurStd(double curStd) {
        this.curStd = curStd;
    }

    public double getCurNoiseMean() {
        return curNoiseMean;
    }

    public void setCurNoiseMean(double curNoiseMean) {
        this.curNoiseMean = curNoiseMean;
    }

    public double getCurNoiseStd() {
        return curNoiseStd;
    }

    public void setCurNoiseStd(double curNoiseStd) {
        this.curNoiseStd = curNoiseStd;
    }

    public long getAt() {
        return at;
    }

    public void setAt(long at) {
        this.at = at;
    }

    public double[] getFeatures() {
        return features;
    }

    public void setFeatures(double[] features) {
        this.features = features;
    }

    public double getNoiseResult() {
        return noiseResult;
    }

    public void setNoiseResult(double noiseResult) {
        this.noiseResult = noiseResult;
    }

    /**
     * wavFrame is left out, so a printed frame stays short however many samples it holds.
     */
    @Override
    public String toString() {
        return "SoundSleepFrame{" +
                "at=" + at +
                ", features=" + Arrays.toString(features) +
                ", noiseResult=" + noiseResult +
                ", curMean=" + curMean +
                ", curStd=" + curStd +
                ", curNoiseMean=" + curNoiseMean +
                ", curNoiseStd=" + curNoiseStd +
                '}';
    }
}
