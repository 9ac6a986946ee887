/*
 * Runs an AudioEncoderCore's output drain loop on its own thread, which the init block starts as
 * soon as the object is built. The loop keeps calling drainEncoder with the flag false until join
 * clears RUNNING. join then queues an end-of-stream input buffer and waits for the thread to
 * finish.
 */
package com.ixnevex.cxengine.implement

import android.media.MediaCodec.BUFFER_FLAG_END_OF_STREAM
import android.media.MediaFormat
import com.ixnevex.cxengine.helper.AudioEncoderCore
import com.ixnevex.cxengine.helper.Muxer
import com.ixnevex.cxengine.implement.render.CXRenderUtil
import java.io.IOException

class AudioEncoderCoreThread @Throws(IOException::class)
constructor(sampleRate: Int, channels: Int, bitrate: Int, mediaMuxer: Muxer) : AudioEncoderCore(sampleRate, channels, bitrate, mediaMuxer), Runnable {
    val format: MediaFormat
        get() = mEncoder.outputFormat
    /**
     * Volatile because join writes it from the caller's thread while run reads it on the encoder
     * thread.
     */
    @Volatile private var RUNNING = true
    private var thread: Thread? = null
    override fun run() {
        while (RUNNING) {
            drainEncoder(false, 2000000)
        }
    }

    fun signalEndOfInputStream() {
        var inputbufferindex: Int
        do {
            // The timeout is in microseconds, so each attempt waits up to 2 ms and the loop
            // retries until the codec frees an input buffer.
            inputbufferindex = mEncoder.dequeueInputBuffer(2000)
        } while (inputbufferindex < 0)
        mEncoder.getInputBuffer(inputbufferindex)
        // A zero-length buffer carrying BUFFER_FLAG_END_OF_STREAM tells the codec that no more
        // audio input follows.
        mEncoder.queueInputBuffer(inputbufferindex, 0, 0, -1, BUFFER_FLAG_END_OF_STREAM)
    }

    fun join() {
        try {
            RUNNING = false
            signalEndOfInputStream()
            thread?.join()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        thread = null
    }

    init {
        thread = Thread(CXRenderUtil.WeakRunnable(this), "AudioEncoderCoreThread")
        thread!!.start()
    }
}
