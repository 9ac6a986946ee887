/*
 * Exports a composition to a file on a HandlerThread. The caller supplies the param through
 * prepareCompileEngine, and startCompile posts MSG_COMPILE so that handleCompile runs on that
 * thread's looper. handleCompile opens a CXFileMuxer and points rendering at the video encoder's
 * input surface. Its loop pulls each composited frame from the media source, draws it to both the
 * encoder and the preview window, and feeds audio chunks until the audio reaches the video time.
 * Progress and the final result go through compileParam.notify. The volatile isRunning flag is
 * shared with stopCompile and ends the loop early when cleared.
 */
package com.ixnevex.cxengine.implement

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.view.SurfaceView
import com.ixnevex.cxedata.interfaces.Common.CXRange
import com.ixnevex.cxedata.interfaces.Common.CXRangeD
import com.ixnevex.cxengine.CXEngineInterface.ActionStage
import com.ixnevex.cxengine.CXEngineInterface.CompileParam
import com.ixnevex.cxengine.CXEngineInterface.InitParam
import com.ixnevex.cxengine.CXEngineInterface.StopReason
import com.ixnevex.cxengine.helper.gles.WindowSurface
import com.ixnevex.cxengine.helper.sync
import com.ixnevex.cxengine.implement.CXMediaEncoder.EncodeVideoParam
import com.ixnevex.cxengine.implement.compositing.CXAudioCache
import com.ixnevex.cxengine.implement.compositing.CXEngineCompositing
import com.ixnevex.cxengine.implement.compositing.CXEngineCompositing.START
import com.ixnevex.cxengine.implement.filters.XRenderThread
import com.ixnevex.cxengine.implement.filters.s2us
import com.ixnevex.cxengine.implement.filters.us2sec
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderContext
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference

class CXEngineCompile(mediaSource: CXEngineCompositing, handlerThread: HandlerThread) {

    /**
     * If the composition has been collected, handleCompile reports cancelled with "mediaSource ==
     * null" rather than rendering.
     */
    private val mediaSource: WeakReference<CXEngineCompositing> = WeakReference(mediaSource)
    private val handler: Handler = Handler(handlerThread.looper, MessageHander(this))
    private var initParam: InitParam? = null
    private var compileParam: CompileParam? = null
    private var compileFile: File? = null
    private var previewView: SurfaceView? = null
    /**
     * Written by startCompile and stopCompile on the caller's thread, and read by the render loop
     * on the handler thread.
     */
    @Volatile private var isRunning = false

    fun prepareCompileEngine(previewView: SurfaceView, compileParam: CompileParam): Int {
       this.compileParam = compileParam
       this.previewView = previewView
       return 0
   }

    fun startCompile(): Int {
        isRunning = true
        handler.sendEmptyMessage(MSG_COMPILE)
        return 0
    }
    
    /**
     * Clearing isRunning makes the loop exit at its next condition check, before the loop's
     * end-of-range check can succeed. The output file is deleted only for cancel or
     * willResignActive. Any other reason leaves whatever was written.
     */
    fun stopCompile(reason: StopReason): Int {
        isRunning = false
        sync(handler, Runnable { })
        if (reason == StopReason.cancel || reason == StopReason.willResignActive) {
            //删除未完成合成
            try {
                compileFile?.delete()
            } catch (e: IOException) {
            }
        }

        this.initParam = null
        return 0
    }


    /**
     * Any other message returns false, so the Handler's default handling still applies to it.
     */
    private fun handleMessage(msg: Message): Boolean {
        if (msg.what == MSG_COMPILE) {
            handleCompile()
            return true
        }
        return false
    }

    private fun handleCompile() {
        val eglCore = XRenderThread.eglCore
        val compositeFrame = CXRenderContext.instance().outputFramebuffer2
        val displayBuffer = XRenderThread.displayBuffer
        val fxPassthough = XRenderThread.fxPassthough
        val windowSurface = XRenderThread.windowSurface
        windowSurface.makeCurrent()
        fun fail(msg: String) {
            this.compileParam?.notify?.notify(ActionStage.cancelled, 0.0, 0.0, msg)
        }

        // Without a prepared param there is no notify to report through, so the method returns
        // silently.
        val compileParam = this.compileParam ?: return
        val mediaSource = this.mediaSource.get() ?: return fail("mediaSource == null")

        val currentRenderSize = CXRenderContext.instance().currentRenderSize

        val properties = CXMediaEncoder.presetVideoParam
        // The preset map is keyed by presetFileType. A type with no preset aborts the compile
        // before any file is touched.
        val videoParam = properties[compileParam.presetFileType]
                ?: return fail("wrong encode param")

        compileFile = File(compileParam.filePath)

        val audio_param = CXMediaEncoder.audio_param


        val fileMuxer = CXFileMuxer()

        if (!fileMuxer.open(compileParam, videoParam, audio_param)) {
            fileMuxer.close { }
            return fail("open muxer failed")
        }

        if (!fileMuxer.start()) {
            fileMuxer.close { }
            return fail("start muxer failed")
        }


        var inputWindowSurface: WindowSurface? = null
        var inputRenderTarget: CXFramebuffer? = null

        // This runs only when the muxer created a video encoder. It wraps the encoder's input
        // surface in a WindowSurface on the shared EGL core and creates a framebuffer at the
        // preset's output size.
        fileMuxer.videoEncoder?.apply {
            val surface = inputSurface
            inputWindowSurface = WindowSurface(eglCore, surface, true)
            inputWindowSurface?.makeCurrent()
            inputRenderTarget = CXFramebuffer().also {
                it.init_surface_framebuffer(videoParam.width, videoParam.height)
            }
        }

        // The range is clamped to the source. For example, inPoint -1 and outPoint 30 against a 20
        // s duration give 0..20 s.
        val range = CXRangeD(compileParam.inPoint, compileParam.outPoint);
        range.position_in = maxOf(0.0, compileParam.inPoint)
        range.position_out = minOf(compileParam.outPoint, mediaSource.getDuration())

        var currentTime = range.posIn()
        val vIn: Long = s2us(range.posIn())
        val vOut: Long = s2us(range.posOut())
        val vRange = CXRange(vIn, vOut)

        var audioTime = range.posIn()
        // Seconds covered by one audio chunk. For example, 1024 samples per frame at 44100 Hz
        // gives about 0.0232 s.
        val audioArgs = CXAudioCache.samplesPerFrame / audio_param.samplerate.toDouble();
        // Despite the name, this counts samples: range seconds times sample rate, so 10 s at 44100
        // Hz is 441000. writedAudioUs also counts samples.
        val audioWroteDurationUS: Double = range.duration() * audio_param.samplerate

        // Holds the end time, in µs, of the last frame sent to the encoder, and drives the loop's
        // exit condition.
        var writedOutputTimeUs: Long = s2us(range.posIn())

        var writedAudioUs = 0.0

        val audioData = fileMuxer.audioData ?: run {
            fileMuxer.close {
                inputWindowSurface?.release()
            }
            return fail("no audio buffer")
        }

        // The render size is switched to the output size here and restored after the loop from the
        // size saved earlier.
        CXRenderContext.instance().switchRenderSize(videoParam.width, videoParam.height)
        mediaSource.start(currentTime, START.compile)

        while (writedOutputTimeUs < vRange.posOut && isRunning) {

            val videoEncoder = fileMuxer.videoEncoder
            if (videoEncoder != null) {
                mediaSource.getImage(currentTime, compositeFrame)
                val p = arrayOf(compositeFrame)
                // Set the presentation time stamp from the composited frame's time stamp.  This
                // will be used by MediaMuxer to set the PTS in the video.
                inputWindowSurface?.apply {
                    makeCurrent()
                    fxPassthough.renderToTarget(inputRenderTarget!!, p)
                    // setPresentationTime expects nanoseconds, so the frame's µs timestamp is
                    // multiplied by 1000.
                    setPresentationTime(compositeFrame.presentTimeUs * 1000)

                    // Submit it to the encoder.
                    swapBuffers()
                }
                // The same frame is also drawn to the preview display buffer on the window
                // surface.
                windowSurface.makeCurrent()
                fxPassthough.renderToTarget(displayBuffer, p)
                windowSurface.setPresentationTime(compositeFrame.presentTimeUs * 1000)
                windowSurface.swapBuffers()

                // Time advances by the frame's own duration, so the loop follows the source's
                // frame timing rather than a fixed rate.
                currentTime += us2sec(compositeFrame.durationTimeUs)
                writedOutputTimeUs = compositeFrame.presentTimeUs + compositeFrame.durationTimeUs
            }

            if (writedAudioUs < audioWroteDurationUS) {
                val audioEncoder = fileMuxer.audioEncoder
                if (audioEncoder != null) {
                    // Audio catches up to video one chunk at a time. With audioTime 0, a chunk of
                    // 0.0232 s and currentTime 0.0333, one chunk is encoded, and then 0.0464 stops
                    // the loop.
                    while (audioTime + audioArgs < currentTime) {
                        val sampleRate: Int = audioData.sampleRate
                        mediaSource.getAudioData(-1.0, audioData.sampleCount, audioData)
                        // The PTS is derived from samples written. For example, 44100 samples at
                        // 44100 Hz gives 1,000,000 µs.
                        audioEncoder.encode(audioData.data, ((writedAudioUs * 1000 * 1000) / sampleRate).toLong())
                        writedAudioUs += audioData.sampleCount
                        audioTime += audioArgs
                    }
                }
            }


            compileParam.notify?.notify(ActionStage.running, range.progress(currentTime), currentTime, "")
        }


        CXRenderContext.sync(Runnable {
            mediaSource.stop()
        })

        // The close callback releases the encoder's input WindowSurface.
        fileMuxer.close {
            inputWindowSurface?.release()
        }
        // Cleared before the end is reported, so a compile prepared from that report keeps its param.
        this.compileParam = null


        // Success is reported only when the full range was written and no stop came in. Otherwise
        // it reports cancelled with the progress reached.
        if (writedOutputTimeUs >= vRange.posOut && isRunning) {
            compileParam.notify?.notify(ActionStage.running_loopend, 1.0, currentTime, "")
        } else {
            compileParam.notify?.notify(ActionStage.cancelled, range.progress(currentTime), currentTime, "")
        }


        // Both window surfaces were made current during the loop, so the offscreen context is
        // restored before the render size is reset.
        XRenderThread.makeOffscreenContext()
        CXRenderContext.instance().switchRenderSize(currentRenderSize.width.toInt(), currentRenderSize.height.toInt())

        compileParam.release()
    }

    /**
     * Holds the compile object weakly, so the handler does not keep it alive. Once the object is
     * collected, every message returns false.
     */
    private class MessageHander constructor(edit: CXEngineCompile) : Handler.Callback {
        private val edit: WeakReference<CXEngineCompile> = WeakReference(edit)
        override fun handleMessage(msg: Message): Boolean {
            val differ = this.edit.get()
            return differ?.handleMessage(msg) ?: false
        }
    }

    companion object {
        private var MSG_COMPILE = 2000
    }
}
