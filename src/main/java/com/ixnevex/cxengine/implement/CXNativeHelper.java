package com.ixnevex.cxengine.implement;

import java.nio.ShortBuffer;

/**
 * PCM work on 16-bit samples in ShortBuffers. Positions and counts are in shorts (one per channel
 * sample); buffers are read and written by absolute index, so their positions stay as they were.
 */
public class CXNativeHelper {

    private static short clip(double value) {
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(value)));
    }

    /**
     * Resamples srcSamples frames at srcRate into dstSamples frames at dstRate (linear
     * interpolation), taking channels from srcCh to dstCh: mono is copied to every channel, more
     * channels are cut to the first dstCh.
     */
    public static void nativeConvertAudio(ShortBuffer dst, int dstPos, int dstRate, int dstBits, int dstCh, int dstSamples,
                                          ShortBuffer src, int srcPos, int srcRate, int srcBits, int srcCh, int srcSamples) {
        if (srcSamples <= 0 || dstSamples <= 0) {
            return;
        }
        double step = (double) srcRate / dstRate;
        for (int i = 0; i < dstSamples; i++) {
            double at = i * step;
            int i0 = Math.min((int) at, srcSamples - 1);
            int i1 = Math.min(i0 + 1, srcSamples - 1);
            double frac = at - i0;
            for (int c = 0; c < dstCh; c++) {
                int sc = Math.min(c, srcCh - 1);
                double s0 = src.get(srcPos + i0 * srcCh + sc);
                double s1 = src.get(srcPos + i1 * srcCh + sc);
                dst.put(dstPos + i * dstCh + c, clip(s0 + (s1 - s0) * frac));
            }
        }
    }

    /**
     * Copies count shorts of srcCh-channel audio into the stereo dst: mono samples go to both
     * channels, so dst takes count / srcCh frames.
     */
    public static void nativeCopyAudioBuffer(ShortBuffer dst, int dstPos, ShortBuffer src, int srcPos, int count, int srcCh) {
        int frames = count / srcCh;
        for (int i = 0; i < frames; i++) {
            short left = src.get(srcPos + i * srcCh);
            short right = srcCh > 1 ? src.get(srcPos + i * srcCh + 1) : left;
            dst.put(dstPos + i * 2, left);
            dst.put(dstPos + i * 2 + 1, right);
        }
    }

    /** Silences count shorts from pos. */
    public static void nativeEmptyAudioBuffer(ShortBuffer buffer, int pos, int count) {
        for (int i = 0; i < count; i++) {
            buffer.put(pos + i, (short) 0);
        }
    }

    /** Silences the whole buffer, from 0 to its limit. */
    public static void nativeEmptyAudioBuffer(ShortBuffer buffer) {
        nativeEmptyAudioBuffer(buffer, 0, buffer.limit());
    }

    /** Adds src at the given volume to dst, sample by sample, clipped to 16 bits. */
    public static void nativeMixAudioBuffer(ShortBuffer dst, ShortBuffer src, double volume) {
        int count = Math.min(dst.limit(), src.limit());
        for (int i = 0; i < count; i++) {
            dst.put(i, clip(dst.get(i) + src.get(i) * volume));
        }
    }

    /**
     * Fades the last percent of the samples frames down to silence, linearly; 100 fades the whole
     * buffer from full volume.
     */
    public static void nativeAudioBufferFadeOut(ShortBuffer buffer, int samples, int ch, int bits, int percent) {
        int fadeFrames = samples * percent / 100;
        int start = samples - fadeFrames;
        for (int i = 0; i < fadeFrames; i++) {
            double gain = 1.0 - (double) (i + 1) / fadeFrames;
            for (int c = 0; c < ch; c++) {
                int index = (start + i) * ch + c;
                buffer.put(index, clip(buffer.get(index) * gain));
            }
        }
    }
}
