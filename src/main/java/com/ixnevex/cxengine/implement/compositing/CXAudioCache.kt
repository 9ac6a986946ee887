/*
 * Keeps one shared pool of audio frame buffers, sized and formatted by whichever init call ran
 * last. An init call must come before the first malloc, because new buffers need a positive
 * samplesPerFrame.
 */
package com.ixnevex.cxengine.implement.compositing

import com.ixnevex.cxengine.helper.CXBufferCache
import com.ixnevex.cxengine.helper.CXResetAble

object CXAudioCache : CXResetAble {
    var samplesPerFrame: Int = 0

    var audioDesc: CXAudioDesc = CXAudioDesc()

    val cache: CXBufferCache<CXAudioData> = CXBufferCache(3, {
        assert(samplesPerFrame > 0)
        CXAudioData(samplesPerFrame, audioDesc) })

    fun malloc(mallocAction: (CXAudioData) -> Unit): CXAudioData = cache.malloc().apply {
        mallocAction(this)
    }

    /**
     * Buffers from this overload return to the pool when their release_fun runs. free clears that
     * hook before pooling, so a pooled buffer does not carry a hook back to itself.
     */
    fun malloc(): CXAudioData {
        return cache.malloc().apply {
            release_fun = {
                free(it)
            }
        }
    }

    fun free(frameBuffer: CXAudioData) {
        frameBuffer.release_fun = {}
        cache.free(frameBuffer)
    }

    /**
     * The defaults give 960 samples per frame at 48000 Hz, which is 0.02 s of audio per frame.
     */
    fun init(sampleRate: Int = 48000, sampleChannel: Int = 2, sampleBits: Int = 16, samplesPerFrame: Int = 960) {
        audioDesc = CXAudioDesc(sampleRate, sampleChannel, sampleBits)
        CXAudioCache.samplesPerFrame = samplesPerFrame
    }

    fun init(audioFormat: CXAudioDesc, samplesPerFrame: Int) {
        audioDesc = audioFormat
        CXAudioCache.samplesPerFrame = samplesPerFrame
    }

    override fun reset() {
        cache.reset()
    }

    val emptyAudioCache = HashMap<Long, ByteArray>()

    fun emptyAudioData(sampleCount: Int, audioDesc: CXAudioDesc): ByteArray {
        return ByteArray(sampleCount * audioDesc.sampleSize)
    }
}
