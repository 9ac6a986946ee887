/*
 * Describes a PCM format and turns buffer lengths into frame counts.
 */
package com.ixnevex.cxengine.implement.compositing

import java.nio.ByteBuffer

data class CXAudioDesc(
    /**
     * 音频采样率
     */
    var sampleRate: Int = 48000,
    /**
     * 音频通道
     */
    var sampleChannel: Int = 2,
    /**
     * 音频采样位数
     */
    var sampleBits: Int = 16)
{
    val sampleSize_1ch: Int
        get() = sampleBits / 8

    /**
     * Bytes per frame: stereo 16-bit gives 2 * 2 = 4.
     */
    val sampleSize: Int
        get() = sampleChannel * sampleSize_1ch

    fun sampleCount(buf: ByteArray): Int {
        assert(sampleSize != 0)
        return buf.size / sampleSize;
    }

    fun sampleCount(buf: ByteBuffer): Int {
        assert(sampleSize != 0)
        // Integer division drops a trailing partial frame: 4098 bytes at 4 per frame gives 1024.
        return buf.capacity() / sampleSize;
    }
}
