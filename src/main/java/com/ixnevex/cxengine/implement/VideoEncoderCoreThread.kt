/*
 * Runs drainEncoder(false, -1) in a loop on its own thread, which starts as soon as the object is
 * built. The loop ends once join() clears the running flag, signals end of input on mEncoder and
 * waits for the thread to finish.
 */
package com.ixnevex.cxengine.implement

import android.media.MediaFormat

import com.ixnevex.cxengine.helper.Muxer
import com.ixnevex.cxengine.helper.VideoEncoderCore
import com.ixnevex.cxengine.implement.render.CXRenderUtil

import java.io.IOException

class VideoEncoderCoreThread @Throws(IOException::class) constructor(width: Int, height: Int, bitRate: Int, mediaMuxer: Muxer): VideoEncoderCore(width, height, bitRate, mediaMuxer), Runnable {
    override fun run() {
        while(running) drainEncoder(false, -1)
    }

    fun getFormat(): MediaFormat {
        return mEncoder.outputFormat
    }

    /**
     * Declared before thread, so it is already true when init starts the loop.
     */
    @Volatile
    private var running = true
    private var thread: Thread? = Thread(CXRenderUtil.WeakRunnable(this), "VideoEncoderCoreThread")

    init {
        thread!!.start()
    }

    fun join() {
        try {
            running = false
            mEncoder.signalEndOfInputStream()
            if (null != thread) thread!!.join()
        } catch (exception: InterruptedException) {
            exception.printStackTrace()
        }
        thread = null
    }
}
