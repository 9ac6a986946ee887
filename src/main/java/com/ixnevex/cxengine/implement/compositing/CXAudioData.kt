/*
 * Pairs a buffer of PCM audio with a CXAudioDesc that gives its sample rate, channel count and bit
 * depth, and every format getter reads through to that descriptor. The secondary constructors
 * either wrap a given buffer or allocate a native-order direct one sized from a sample count.
 * Reading data rewinds the buffer to position 0 first. release runs a one-shot callback, and reset
 * calls release.
 */
package com.ixnevex.cxengine.implement.compositing

import com.ixnevex.cxengine.helper.CXResetAble
import java.nio.ByteBuffer
import java.nio.ByteOrder

class CXAudioData : CXResetAble{



    var audioDesc: CXAudioDesc

    constructor(data: ByteBuffer, audioDesc: CXAudioDesc) {
        this.directBuffer = data
        this.audioDesc = audioDesc
    }

    constructor(data: ByteBuffer, sampleRate: Int = 48000, sampleChannel: Int = 2, sampleBits: Int = 16) : this(data, CXAudioDesc(sampleRate, sampleChannel, sampleBits))

    /**
     * Size is bytes per frame times sampleCount: stereo 16-bit with 1024 samples gives 4 * 1024 =
     * 4096 bytes.
     */
    constructor(sampleCount: Int, audioDesc: CXAudioDesc) : this(createDirectByteBuffer(audioDesc.sampleSize * sampleCount), audioDesc)

    /**
     * Same size worked inline: 2 * 16 / 8 * 1024 = 4096 bytes for the defaults.
     */
    constructor(sampleCount: Int, sampleRate: Int = 48000, sampleChannel: Int = 2, sampleBits: Int = 16) : this(createDirectByteBuffer(sampleChannel * sampleBits / 8 * sampleCount), sampleRate, sampleChannel, sampleBits)

    private var directBuffer: ByteBuffer
    /**
     * Each read sets position to 0 so views taken from it start at the first byte; limit is not
     * changed.
     */
    val data: ByteBuffer
        get() {
            directBuffer.position(0)
            return directBuffer
        }

    val sampleRate: Int
        get() = audioDesc.sampleRate

    /**
     * 音频 通道
     */
    val sampleChannel: Int
        get() = audioDesc.sampleChannel

    /**
     * 音频 采样位数
     */
    val sampleBits: Int
        get() = audioDesc.sampleBits

    val sampleCount: Int
        get() {
            // Counts whole frames from buffer capacity, not from position or limit.
            return audioDesc.sampleCount(directBuffer)
        }

    val sampleSize_1ch: Int
        get() = audioDesc.sampleSize_1ch

    val sampleSize: Int
        get() = audioDesc.sampleSize

    var isvalid: Boolean = true

    // Invoked on release/reset, then replaced with a no-op.
    var release_fun: (CXAudioData) -> Unit = {}

    /**
     * The callback is swapped for a no-op after it runs, so a second release or reset does nothing
     * until a new one is assigned.
     */
    fun release() {
        release_fun.invoke(this)
        release_fun = {}
    }

    override fun reset() {
        release();
    }

    /**
     * Writes zero through an int view from position 0 to limit, clearing four bytes per put.
     */
    fun cleanAudioData() {
        val intArray = data.asIntBuffer();
        while (intArray.remaining() > 0) {
            intArray.put(0);
        }
    }



    companion object {
        fun createDirectByteBuffer(size: Int): ByteBuffer {
            return ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
        }
    }
}
