package com.garbeto.sopcastsdk.stream.packer.rtmp;

/**
 * Stand-in for the SopCast SDK's RTMP packer (the SDK is not served). The stand-in camera
 * produces no frames, so there is nothing to pack; it keeps the audio format it is given.
 */
public class RtmpPacker {

    private int sampleRate;
    private int sampleSize;
    private boolean stereo;

    public void initAudioParams(int sampleRate, int sampleSize, boolean stereo) {
        this.sampleRate = sampleRate;
        this.sampleSize = sampleSize;
        this.stereo = stereo;
    }
}
