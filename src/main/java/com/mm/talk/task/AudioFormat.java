package com.mm.talk.task;

/**
 * An audio encoding a talk can use: encode type, sample rate and sample depth.
 */
public class AudioFormat {
    private final int encodeType;
    private final int sampleRate;
    private final int sampleDepth;

    public AudioFormat(int encodeType, int sampleRate, int sampleDepth) {
        this.encodeType = encodeType;
        this.sampleRate = sampleRate;
        this.sampleDepth = sampleDepth;
    }
}
