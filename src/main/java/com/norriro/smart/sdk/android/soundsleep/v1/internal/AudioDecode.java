package com.norriro.smart.sdk.android.soundsleep.v1.internal;

/**
 * 音频流解码
 */
class AudioDecode {

    /**
     * sampleRate is stored here but nothing in this class reads it.
     */
    private long sampleRate;
    private int numChannels;
    private int blockAlign;

    // How many bytes the audio samples take up.
    private int bytesPerSample;

    // How many bits of actual data there is.
    private int validBits;

    // The offset to add to the normalized sample value once it has been scaled by factor:
    private double floatOffset;

    // The scaling factor to apply to the sample value once 1 (or -1) has been subtracted or
    // added according to the floatOffset:
    private double floatScale;

    // Current read position in the input buffer.
    private int bufferPointer;

    // A local buffer for calculating
    private double[] tmpData = new double[1024];

    /**
     * Construct an AudioDecode object from the given Builder values.
     * These objects should only be created via the Builder object.
     *
     * @param builder Builder object containing object construction values.
     */
    private AudioDecode(Builder builder) {
        this.numChannels = builder.numChannels;
        this.sampleRate = builder.sampleRate;
        this.validBits = builder.validBits;

        // Now work out the exact number of bytes per sample (aligned to 8-bit boundaries).
        this.bytesPerSample = (validBits + 7) / 8;         // 8 bits per byte.

        // Establish the scaling values we need to convert ints to floats later.
        if (validBits > 8) {
            // If there is any more than one byte of data the samples are signed,
            // so there can be negative values.
            floatOffset = 0.0;
            // For 16-bit data the scale is 32768, so -32768 maps to -1.0 and 32767 to just under
            // 1.0.
            floatScale = 1 << (validBits - 1);
        } else {
            // There is just one byte of data so no negative values and the data is encoded
            // as unsigned integer (not offset binary).  For example, 8 bit samples have the
            // range 0..255 instead of -128..127.
            floatOffset = -1.0;
            // For 8-bit data the scale is 127.5 and the offset -1, so 0 maps to -1.0 and 255 maps
            // to 1.0.
            floatScale = 0.5 * ((1 << validBits) - 1);
        }

        // Work out the block alignment.
        blockAlign = bytesPerSample * numChannels;
    }

    /**
     * Read a single sample in the current sample frame.
     */
    private long readSample(byte[] buffer) {
        long val = 0;

        // Sample is stored little-endian.
        for (int b = 0; b < bytesPerSample; b++) {

            // bufferPointer must be reset by decodeBuffer before the first call, and each call
            // advances it by bytesPerSample.
            int v = buffer[bufferPointer];
            // Every byte but the last is masked to unsigned, while the last keeps its sign, so a
            // multi-byte sample comes out signed. A lone byte is masked too, because 8-bit samples
            // are unsigned.
            if (b < bytesPerSample - 1 || bytesPerSample == 1) {
                v &= 0xFF;
            }

            val += v << (b * 8);
            bufferPointer++;
        }

        return val;
    }

    /**
     * Decodes the first len bytes of the input buffer into the internal
     * output buffer. Decoding always starts at the beginning of the input buffer.
     *
     * @param buffer array to read data from
     * @param len the len to read
     * @return tmpData
     */
    public double[] decodeBuffer(byte[] buffer, int len) {

        // Trailing bytes that do not fill a whole frame are ignored. With 16-bit mono, blockAlign
        // is 2, so 2048 bytes give 1024 samples, which is the full size of tmpData.
        int numFrames = len / blockAlign;
        bufferPointer = 0;

        int ptr = 0;
        for (int f = 0; f < numFrames; f++) {
            // decode each channel for the frame
            for (int c = 0; c < numChannels; c++) {
                // Channels are interleaved within a frame, and the output keeps the same
                // interleaving.
                tmpData[ptr] = floatOffset + (readSample(buffer) / floatScale);
                ptr++;
            }
        }

        // The same array is returned on every call and is overwritten by the next one. Slots past
        // the last decoded sample keep their old values.
        return tmpData;
    }


    /**
     * Class used to construct an AudioDecode object.  This class implements a
     * builder pattern with the build() method used to construct an AudioDecode instance
     * based on the builder's values.
     */
    public static class Builder {

        /** number of samples per second for a single channel. */
        private long sampleRate;

        /** number of channels in the audio. */
        private int numChannels;

        /** number of bits for each sample. */
        private int validBits;

        /**
         * Set rate for audio.
         * @param sampleRate number of samples per second.
         * @return this object.
         */
        public Builder setSampleRate(long sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        /**
         * Set number of audio channels.
         * @param numChannels number of channels in audio.
         * @return this object.
         */
        public Builder setNumChannels(int numChannels) {
            this.numChannels = numChannels;
            return this;
        }

        /**
         * Set the audio data sample bit size.
         * @param validBits how many bits per sample in the audio data.
         * @return this object.
         */
        public Builder setValidBits(int validBits) {
            this.validBits = validBits;
            return this;
        }

        /**
         * @return the configured AudioDecode object.
         */
        public AudioDecode build() {
            return new AudioDecode(this);
        }
    }
}
