/*
 * Runs an editing preview that plays a compositing timeline on a SurfaceView and shows single
 * frames for seeks. Two handler threads do the work: the play thread runs init, view setup, seeks
 * and the play loop, and the fetch thread renders timeline frames into CXVideoCompositingCache.
 * The play loop draws those frames when the CXMediaSync audio clock reaches their time, while the
 * audio buffers are refilled from the source. Playback state is shared through the volatile flags
 * and the status_ lock, and the playStart, playStop and fetchStart monitors hand control between
 * callers and loops. init must run first, because it binds the handlers to their threads.
 */
package com.ixnevex.cxengine.implement

import android.media.AudioFormat
import android.media.AudioTrack
import android.opengl.EGLContext
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.Log
import android.view.SurfaceView
import com.ixnevex.cxedata.interfaces.Common.CXRange
import com.ixnevex.cxedata.interfaces.Common.CXRangeD
import com.ixnevex.cxengine.CXEngineCGRender
import com.ixnevex.cxengine.CXEngineInterface
import com.ixnevex.cxengine.helper.async
import com.ixnevex.cxengine.helper.clamp
import com.ixnevex.cxengine.helper.sync
import com.ixnevex.cxengine.helper.gles.WindowSurface
import com.ixnevex.cxengine.implement.cache.CXVideoCompositingCache
import com.ixnevex.cxengine.implement.compositing.CXAudioCache
import com.ixnevex.cxengine.implement.compositing.CXAudioData
import com.ixnevex.cxengine.implement.compositing.CXEngineCompositing
import com.ixnevex.cxengine.implement.filters.CXRenderThread
import com.ixnevex.cxengine.implement.filters.Color
import com.ixnevex.cxengine.implement.filters.Size
import com.ixnevex.cxengine.implement.filters.XRenderThread
import com.ixnevex.cxengine.implement.filters.clearFrameBuffer
import com.ixnevex.cxengine.implement.filters.ms2us
import com.ixnevex.cxengine.implement.filters.s2ns
import com.ixnevex.cxengine.implement.filters.s2us
import com.ixnevex.cxengine.implement.filters.us2ns
import com.ixnevex.cxengine.implement.filters.us2s
import com.ixnevex.cxengine.implement.filters.us2sec
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderContext
import java.lang.ref.WeakReference
import java.nio.ByteBuffer

/**
 * Every public call returns right away or blocks for a bounded time. The real work is queued onto
 * the play or fetch handler.
 */
internal class CXEngineEdit (mediaSource: CXEngineCompositing) {

    /**
     * The engine holds the source weakly. handlePlayLoop, fetchRun and handleSeek dereference it
     * with !!, so they throw if the source has been collected.
     */
    private var mediaSource_: WeakReference<CXEngineCompositing?>

    /**
     * Serves as the play-thread handler once init has run. uninit swaps it back to a plain
     * Handler() after queuing the teardown message, so the old thread gets no further work.
     */
    private var handler = Handler()
    private var initParam_ : CXEngineInterface.InitParam? = null
    private var playParam_ : CXEngineInterface.PlayParam? = null
    /**
     * Both loops poll isPlaying_ to know when to exit. playLoopActive_ tells stop whether a loop
     * exists to wait for.
     */
    @Volatile private var isPlaying_: Boolean = false
    @Volatile private var playLoopActive_: Boolean = false

    private val status_ = CXEngineInterface.Status()
    /**
     * getEngineStatus copies the status into this field and returns the same object each time, so
     * a caller's earlier result is overwritten by the next call.
     */
    private val retval_status_ = CXEngineInterface.Status()
    /**
     * Holds the most recent seek still waiting in the play queue, so a newer seek or a play can
     * cancel it.
     */
    private var runSeek: Runnable? = null
    private var seekView = WeakReference<SurfaceView>(null)
    private var cgRenderAble: CXEngineCGRender.CGRenderAble? = null

    /**
     * Needs init first. prepare_seek blocks until the window surface for this view has been built
     * on the play thread.
     */
    fun setSeekView(seekView: SurfaceView){
        this.seekView = WeakReference<SurfaceView>(seekView)
        prepare_seek()
    }
    /**
     * Allocates MAX_AUDIO_CACHE (32) audio buffers, routes both threads' messages into
     * handleMessage, and blocks until handleInitEnv has run on the play thread.
     */
    fun init(initParam: CXEngineInterface.InitParam, playThread: HandlerThread, fetchThread: HandlerThread) {
        for (i in 0..(MAX_AUDIO_CACHE - 1)) {
            audioCache_.add(CXAudioCache.malloc())
        }

        initParam_ = initParam
        handler = Handler(playThread.looper, MessageHander(this))
        fetchHandler = Handler(fetchThread.looper, MessageHander(this))

        sync(handler) {
            handleInitEnv()
        }
    }

    /**
     * The frame clears are posted asynchronously. Each teardown message is queued before its
     * handler is replaced, so the old threads still receive it.
     */
    fun uninit() {
        CXRenderContext.async {
            if(CXRenderContext.instance().frontFrame!=null) {
                clearFrameBuffer(CXRenderContext.instance().frontFrame, Color.black)
            }
            if(CXRenderContext.instance().backFrame!=null) {
                clearFrameBuffer(CXRenderContext.instance().backFrame, Color.black)
            }
        }

        fetchHandler.sendMessage(fetchHandler.obtainMessage(MSG_FETCH_UninitEnv))
        fetchHandler = Handler()

        handler.sendMessage(handler.obtainMessage(MSG_Uninit_ENV))
        handler = Handler()
        runSeek = null
    }

    /**
     * Stops playback first, which may block until the loop ends. Any queued seek is dropped, so
     * only the newest seek point gets drawn. Always returns 0.
     */
    fun seek(seekParam: CXEngineInterface.SeekParam): Int {
        stop()

        runSeek?.let { handler.removeCallbacks(it) }
        val that = this
        this.runSeek = Runnable {
            that.handleSeek(seekParam)
        }

        handler.post(runSeek!!)

        return 0
    }

    /**
     * The view surface is rebuilt synchronously on the play thread, then the fetch-thread render
     * environment is started without waiting.
     */
    fun prepare_seek(): Int {
        sync(handler) {
            handleSetView()
        }
        async(fetchHandler) {
            fetchInitEnv()
        }
        return 0
    }

    /**
     * Posts a switch of the render context's current EGL surface to its offscreen surface, without
     * waiting.
     */
    fun stop_seek(): Int {
        CXRenderContext.async {
            CXRenderContext.instance().offscreenSurface.makeCurrent()
        }
        return 0
    }

    fun setCgRenderAble(cgRenderAble: CXEngineCGRender.CGRenderAble){
        this.cgRenderAble = cgRenderAble
        // The cast throws ClassCastException if the render context's cgRender is not a
        // CXEngineCGRender.
        cgRenderAble.setRender(CXRenderContext.instance().cgRender as CXEngineCGRender)
    }

    /**
     * Cancels any queued seek and drops start messages not yet handled. If no loop is running, it
     * posts a start and waits on playStart until handlePlayLoop signals or the timed wait expires.
     * If a loop is already running, only playParam_ changes, and later notifications go to the new
     * param.
     */
    fun play(playParam: CXEngineInterface.PlayParam): Int {
        this.runSeek?.let { handler.removeCallbacks(it) }
        this.runSeek=null

        playParam_ = playParam
        handler.removeMessages(MSG_START_PLAY)
        synchronized(this.playStart) {
            if (!isPlaying_) {
                handler.sendMessage(handler.obtainMessage(MSG_START_PLAY))
                try {
                    playStart.wait(s2us(2e2) / 1000, 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }

        return 0
    }

    fun getEngineStatus(): CXEngineInterface.Status {
        synchronized( status_ ) {
            retval_status_.action = status_.action
            retval_status_.status = status_.status
            retval_status_.error = status_.error
            retval_status_.duration = status_.duration
            retval_status_.position = status_.position
        }
        return retval_status_
    }


    /**
     * Clearing isPlaying_ makes both the play and the fetch loop exit at their next check. The
     * caller then waits on playStop, which the play loop signals as its last step.
     */
    fun stop(): Int {

        if (isPlaying_) {
            isPlaying_ = false

            synchronized(this.playStop) {
                try {
                    if (playLoopActive_) {
                        playStop.wait(s2us(2e2) / 1000, 0)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }

        return 0
    }

    /**
     * The play and fetch handlers share this dispatcher, so the message code alone picks the work.
     * MSG_Init_ENV and MSG_STOP_PLAY_SYNC are accepted and do nothing. Unknown codes return false
     * so that Handler's default handling applies.
     */
    private fun handleMessage(msg: Message): Boolean {
        when (msg.what) {

            MSG_Init_ENV -> {
                return true
            }
            MSG_Uninit_ENV -> {
                handleUninitEnv()
                return true
            }

            MSG_START_PLAY -> {
                handlePlayLoop()
                return true
            }
            MSG_STOP_PLAY_SYNC -> {

                return true
            }
            MSG_SEEK_SYNC -> {
                handleSeek(msg.obj as CXEngineInterface.SeekParam)
                return true
            }
            MSG_FETCH_InitEnv -> {
                fetchInitEnv()
                return true
            }

            MSG_FETCH_UninitEnv -> {
                fetchUninitEnv()
                return true
            }

            MSG_FETCH_Run -> {
                fetchRun()
                return true
            }
        }
        return false
    }

    /**
     * Creates the play thread's render core on an EGL context shared with the render context. It
     * starts at 128x128 and is resized later by handleSetView.
     */
    private fun handleInitEnv() {
        val core = CXRenderContext.instance().eglCore

        val render = CXRenderThread(core.eglContext as EGLContext, 3)
        render.initialize(128, 128,true)
        XRenderThread.core = render

    }


    /**
     * Returns early if handleInitEnv has not run yet.
     */
    private fun handleSetView() {
        val render = XRenderThread.core as CXRenderThread?
        if ( render == null ) {
            return
        }

        // The offscreen buffer is made current before the old window surface is released, so the
        // surface being released is never the current one.
        render.offscreenBuffer.makeCurrent()

        render.displayBufferHolder?.reset()
        render.windowSurfaceHolder?.release()

        val core = render.eglCore
        // Throws if the seek view has been collected or was never set.
        val windowSurface = WindowSurface(core, seekView.get()!!.holder.surface, false)
        render.windowSurfaceHolder = windowSurface

        val displayBuffer = CXFramebuffer()
        displayBuffer.init_surface_framebuffer(windowSurface.width, windowSurface.height)
        render.displayBufferHolder = displayBuffer

        // The display size follows the surface shape. A 1080x1920 surface is portrait and gets
        // 360x640, a 1920x1080 surface gets 640x360, and a square surface gets 640x640.
        if (windowSurface.width > windowSurface.height) {
            displaysize.width = EDIT_DISPLAY_WIDTH
            displaysize.height = EDIT_DISPLAY_HEIGHT
            timelinesize.width = EDIT_DISPLAY_WIDTH
            timelinesize.height = EDIT_DISPLAY_HEIGHT
        } else if (windowSurface.width < windowSurface.height) {
            displaysize.width = EDIT_DISPLAY_HEIGHT
            displaysize.height = EDIT_DISPLAY_WIDTH
            timelinesize.width = EDIT_DISPLAY_HEIGHT
            timelinesize.height = EDIT_DISPLAY_WIDTH
        } else {
            displaysize.width = EDIT_DISPLAY_WIDTH
            displaysize.height = EDIT_DISPLAY_WIDTH
            timelinesize.width = EDIT_DISPLAY_WIDTH
            timelinesize.height = EDIT_DISPLAY_WIDTH
        }


        CXRenderContext.instance().switchRenderSize(
                displaysize.width.toInt(),
                displaysize.height.toInt())

    }

    private fun handleUninitEnv() {
        XRenderThread.release()
    }


    /**
     * Set by fetchRun when it finishes and read by the play loop to stop waiting long for frames
     * that will never come.
     */
    private var fetchEOS = false

    private val playStart = java.lang.Object()
    private val playStop = java.lang.Object()
    /**
     * Consumer side of playback. It signals play(), starts the source and the fetch thread, primes
     * the audio, then draws each cached frame when the audio clock reaches it. When the loop ends
     * it tears down audio, stops the source, reports finished, flushes the frame cache and signals
     * stop().
     */
    private fun handlePlayLoop() {

        System.gc()
        // The flags are set under the same lock play() waits on. By the time play() wakes,
        // isPlaying_ is already true, so a second play() call will not post another start.
        synchronized(playStart) {
            playStart.notifyAll()
            isPlaying_ = true
            playLoopActive_ = true
        }
        playParam_?.notify?.notify(CXEngineInterface.ActionStage.preparing,0.0,0.0,"")
        val renderCore = XRenderThread.currentThread
        val source = mediaSource_.get()!!
        // Keeps the start strictly before the end. For a 10 s timeline, a current position of 10
        // becomes 9.999995.
        val position = clamp( source.getCurrentPos(), 0.0, source.getDuration() - 5e-6)
        val timelineDuration = source.getDuration()
        val startNs: Long = s2ns(position)

        val range = CXRangeD(position, timelineDuration)

        var timelineProgress: Double = position
        var lastTime: Double = position
        Log.i("PLAY", "start=" + position)
        source.start(position, CXEngineCompositing.START.edit)
        // Wait until the fetch thread has buffered the first frames
        synchronized(fetchStart) {
            // The message is sent while fetchStart is held. fetchRun must take that lock to
            // notify, so its notify cannot arrive before this wait begins.
            fetchHandler.sendMessage(fetchHandler.obtainMessage(MSG_FETCH_Run))
            fetchStart.wait()
        }
        val windowSurface:WindowSurface = renderCore.windowSurface
        windowSurface.makeCurrent()

        val overlayFBO = CXFramebuffer()
        overlayFBO.init_framebuffer(null, windowSurface.width, windowSurface.height)

        val audioSampleCount = audioCache_[0].sampleCount
        val audioSampleRate = audioCache_[0].sampleRate
        // The sync object plays audioTrack_ and provides the clock that waitForPts paces video
        // against.
        val sync = CXMediaSync()

        sync.audioTrack = audioTrack_
        sync.setCallback(object : CXMediaSync.Callback {
            // Runs on source.audioHandler. It refills the consumed slot, found by bufferId, with
            // the next source audio and queues it again, so the 32 buffers cycle without being
            // reallocated.
            override fun onAudioBufferConsumed(sync: CXMediaSync, audioBuffer: ByteBuffer, bufferId: Int) {

                source.getAudioData(-1.0, audioCache_[bufferId].sampleCount, audioCache_[bufferId])
                sync.queueAudio(audioCache_[bufferId].data, bufferId, -1)
            }
        }, source.audioHandler)

        // Up to 4 buffers are filled before start. The rest are filled on the audio handler, and
        // that step quits early once the playback rate has been set to 0. With 32 buffers, slots 0
        // to 3 are filled here and slots 4 to 31 later.
        val countCache = Math.min(4, audioCache_.size)

        for (i in 0..(countCache - 1)) {
            source.getAudioData(-1.0, audioCache_[i].sampleCount, audioCache_[i])
            sync.queueAudio(audioCache_[i].data, i, -1)
        }

        source.audioHandler?.post(Runnable {
            for (i in countCache..(audioCache_.size - 1)) {
                if (sync.getmPlaybackRate() <= 0.0f)
                    break
                source.getAudioData(-1.0, audioCache_.get(i).sampleCount, audioCache_.get(i))
                sync.queueAudio(audioCache_.get(i).data, i, -1)
            }
        })
        sync.start()

        while (timelineProgress < timelineDuration) {

            if (!isPlaying_) {
                break
            }


            // The wait is short once the fetch thread has finished and long while it still runs. A
            // null frame after EOS ends the loop; a null frame before EOS just retries.
            val dispimg = aquireFetchImage(if(fetchEOS) ms2us(1) else s2us(6))
            if ( dispimg == null ) {
                if( fetchEOS ) {
                    //判断fetch 是否结束
                    timelineProgress = timelineDuration
                }
                continue
            }

            // The frame's time is made relative to the start, so that a frame at 2.5 s in a play
            // started at 2.0 s is presented 0.5 s after the first.
            val pts = us2ns(dispimg.presentTimeUs) - startNs
            sync.waitForPts(pts)

            val presentTimeUs = dispimg.presentTimeUs
            val duration = dispimg.durationTimeUs

            windowSurface.makeCurrent()
            renderCore.fxPassthough.renderToTarget( renderCore.displayBuffer, arrayOf(dispimg) )

            // The frame goes back to the cache's free list right after drawing, so the fetch
            // thread can fill it again.
            releaseFetchImage(dispimg)

            windowSurface.setPresentationTime(pts)
            windowSurface.swapBuffers()

            synchronized(this.status_) {
                this.status_.action = CXEngineInterface.Action.play
                this.status_.position = timelineProgress
                this.status_.duration = us2s(duration)
                this.status_.status = CXEngineInterface.ActionStage.running
            }
            playParam_?.notify?.notify(CXEngineInterface.ActionStage.running,range.progress(timelineProgress),timelineProgress, "")

            lastTime = us2s(presentTimeUs)
            // Progress advances by frame durations rather than by pts. lastTime keeps the last
            // frame's own time, which becomes the source's final position.
            timelineProgress += us2s(duration)

        }


        windowSurface.makeCurrent()
        overlayFBO.reset()
        // A rate of 0 also stops the posted priming task. The callback is removed before the flush
        // so that no buffer is refilled while being flushed.
        sync.setPlaybackRate(0.0f)
        sync.setCallback(null, source.audioHandler)
        sync.flush()
        sync.release()


        // Running an empty task synchronously on the audio handler waits until all audio work
        // posted earlier on it has finished.
        source.audioHandler?.let { sync(it, Runnable {
            Log.i("Source", "flush audio data call" )
        }) }


        val finalPTS = lastTime

        // Stopping the source and setting its position run synchronously on the render context.
        CXRenderContext.sync(Runnable {
            source.stop()
            source.updatePosition(finalPTS)
        })

        val finalStatus = CXEngineInterface.ActionStage.finished
        val progress = range.progress(timelineProgress)
        synchronized(this.status_) {
            this.status_.action = CXEngineInterface.Action.play
            this.status_.status = finalStatus
        }
        playParam_?.notify?.notify(finalStatus,progress,timelineProgress,"")

        playParam_?.release()
        playParam_ = null
        // This task is queued behind fetchRun on the fetch thread, so the cache is flushed only
        // after the fetch loop has returned.
        sync(fetchHandler) {
            val frameCache = CXVideoCompositingCache.instance
            frameCache.flush()
        }

        // Clears both flags under playStop and wakes a stop() that is waiting, so stop returns
        // once the loop has fully finished.
        synchronized(this.playStop) {
            playStop.notifyAll()
            this.isPlaying_ = false
            playLoopActive_ = false
        }


        return
    }


    /**
     * Draws one frame at the seek point straight to the view and reports its time as a finished
     * seek. Frame steps are computed from the last reported position and frame duration. For
     * position 1.0 and duration 0.04, the next frame is 1.04 and the previous is 0.976, which
     * lands inside the previous frame.
     */
    private fun handleSeek(param: CXEngineInterface.SeekParam) {
        val source = mediaSource_.get()


        when (param.seekType) {

            CXEngineInterface.SeekParam.SEEK_TYPE.seekNextFrame -> {
                param.seekPoint = status_.position + status_.duration
            }
            CXEngineInterface.SeekParam.SEEK_TYPE.seekPreviousFrame -> {
                param.seekPoint = status_.position - status_.duration * 0.6
                CXRenderContext.removeCallbacks( this.runSeek )
            }
            else -> {
                CXRenderContext.removeCallbacks( this.runSeek )
            }

        }

        // A frame step is kept on the timeline too. Without a source the upper bound is 0, so the
        // seek point becomes 0.
        param.seekPoint = Math.min(param.seekPoint, source?.getDuration()?.minus(5e-6) ?: 0.0)
        // A previous-frame step from position 0 would give -0.024, which is raised to 0 here.
        param.seekPoint = Math.max(param.seekPoint, 0.0)


        val renderBuffer: WindowSurface = XRenderThread.windowSurface
        val frameBuffer = XRenderThread.displayBuffer

        val passthough = XRenderThread.fxPassthough

        renderBuffer.makeCurrent()
            val composit: CXEngineCompositing = this.mediaSource_.get()!!
            val image = CXRenderContext.instance().outputFramebuffer
        // The seek type is passed to the source before the frame is fetched.
        composit.setStatus(param.seekType)
                            composit.getImage(param.seekPoint, image)

        passthough.renderToTarget(frameBuffer, arrayOf(image))

        renderBuffer.swapBuffers()

        // The status records the time of the frame actually produced, which may differ from the
        // requested seek point.
        synchronized(this.status_) {
            status_.action = CXEngineInterface.Action.seek
            status_.position = us2sec(image.presentTimeUs)
            status_.duration = us2sec(image.durationTimeUs)
            status_.status = CXEngineInterface.ActionStage.finished
        }

        val position = clamp( us2sec(image.presentTimeUs),0.0, composit.getDuration() -5e-6)

        param.notify?.notify(CXEngineInterface.ActionStage.finished, 0.0, position, "" )
            // The param is released only after its listener has been notified.
            param.release()

        composit.updatePosition( position )

    }

    private var fetchHandler = Handler()
    private val fetchStart = java.lang.Object()

    private val audioTrack_: AudioTrack
    /**
     * Number of audio slots allocated by init. The play loop cycles through all of them.
     */
    private val MAX_AUDIO_CACHE = 32
    private val audioCache_ = ArrayList<CXAudioData>()

    private val timelinesize: Size = Size()
    /**
     * Both sizes are set by handleSetView. displaysize also sizes the render context and the frame
     * cache.
     */
    private val displaysize: Size = Size()
    /**
     * Runs on the fetch thread. If that thread has no render core yet, it creates one sharing the
     * render context's EGL context. It then asks the render context to build the frame cache at
     * the display size.
     */
    private fun fetchInitEnv() {

        if(!XRenderThread.isRenderThread() ) {
            val core = CXRenderContext.instance().eglCore

            val render = CXRenderThread(core.eglContext as EGLContext, 3)
            render.initialize(128, 128)
            XRenderThread.core = render



                CXRenderContext.async {
                    val cache = CXVideoCompositingCache.instance
                    cache.init(displaysize.x.toInt(),displaysize.y.toInt(), 8)

                }

        }

    }

    /**
     * The cache is torn down on the render context without waiting, and then this thread's render
     * core is released.
     */
    private fun fetchUninitEnv() {

        CXRenderContext.async {
            val frameCache = CXVideoCompositingCache.instance
            frameCache.uninit()
        }

        XRenderThread.release()
    }

    @Throws(InterruptedException::class)
    private fun aquireFetchImage(us: Long): CXFramebuffer? {
        val frameCache = CXVideoCompositingCache.instance
        return frameCache.getImage(us)
    }
    private fun releaseFetchImage( fetchImage: CXFramebuffer ) {
        val frameCache = CXVideoCompositingCache.instance
        frameCache.putFreeImage(fetchImage)
    }


    /**
     * Producer side of playback. It renders frames from the source's current position into free
     * cache slots until the end of the timeline, or until isPlaying_ is cleared. Each frame moves
     * the source time forward by its duration, and moves the µs end mark to the frame's end.
     */
    private fun fetchRun() {
        fetchEOS = false
        val source = mediaSource_.get()!!

        var fetchPTS = source.getCurrentPos()
        val timelineDuration = source.getDuration()
        val startfetch = s2us(fetchPTS)
        var fetchTime = startfetch

        val range = CXRange(s2us(fetchPTS), s2us(timelineDuration))

        var totalCount: Int = 0

        var notifyRun = true
        // Wakes the play loop at most once per run.
        fun notifyFetchRunning(){
            if(notifyRun) {
                synchronized(fetchStart){
                    fetchStart.notify()
                }
                notifyRun = false
            }
        }

        // The empty synchronous task on the render context waits until work queued there earlier
        // has finished. The notify also covers timelines shorter than five frames, which never
        // reach the count test.
        fun fetchDone() {
            CXRenderContext.sync(Runnable {

                Log.i("FETCH", "play fetch done.")
            })
            notifyFetchRunning()
            fetchEOS = true
        }

        Log.i("FETCH", "timelineDuration=" + timelineDuration + ", startPosition=" + fetchPTS)
        while (fetchTime < range.posOut) {
            if (!isPlaying_) {
                break
            }

            // Waits briefly for a free slot and retries when none is ready, checking isPlaying_
            // each time.
            val dispimg = CXVideoCompositingCache.instance.getFreeImage( 20 )

            if(dispimg==null) {
                continue
            }


            source.getImage(fetchPTS, dispimg)

            fetchPTS += us2s(dispimg.durationTimeUs)
            fetchTime = dispimg.presentTimeUs + dispimg.durationTimeUs

            CXVideoCompositingCache.instance.putImage( dispimg )

            // The play loop is woken after the fifth frame is queued, when totalCount is 4, so it
            // starts with a few frames buffered.
            if (totalCount > 3) {
                notifyFetchRunning()
            }
            totalCount++
        }

        fetchDone()
    }


    /**
     * Holds the engine weakly so the handler threads do not keep it alive. Once the engine is
     * collected, messages return false.
     */
    private class MessageHander(e: CXEngineEdit) : Handler.Callback {
        private val e: WeakReference<CXEngineEdit>

        init {
            this.e = WeakReference<CXEngineEdit>(e)
        }

        override fun handleMessage(msg: Message): Boolean {
            val edit = e.get()

            return edit?.handleMessage(msg) ?: false
        }
    }

    companion object {


        private val TAG = "Edit"
        private val EDIT_DISPLAY_WIDTH: Float = 640f
        private val EDIT_DISPLAY_HEIGHT: Float = 360f

        private val DEFAULT_STREAM_TYPE = 3
        private val DEFAULT_SAMPLE_RATE = 48000
        private val DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_STEREO
        private val DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT
        private val DEFAULT_PLAY_MODE = AudioTrack.MODE_STREAM

        /**
         * Codes in the 1000 range are sent to the play handler and codes in the 1100 range to the
         * fetch handler.
         */
        private val MSG_START_PLAY = 1000
        private val MSG_STOP_PLAY_SYNC = 1001
        private val MSG_SEEK_SYNC = 1002
        private val MSG_Init_ENV = 1003
        private val MSG_Uninit_ENV = 1004


        private val MSG_FETCH_Run = 1102
        private val MSG_FETCH_InitEnv = 1103
        private val MSG_FETCH_UninitEnv = 1104

    }


    init {
        // The track is created with the platform's minimum buffer size for 48 kHz stereo 16-bit
        // PCM, in streaming mode.
        val minBufferSize = AudioTrack.getMinBufferSize(DEFAULT_SAMPLE_RATE, DEFAULT_CHANNEL_CONFIG, DEFAULT_AUDIO_FORMAT)

        audioTrack_ = AudioTrack(DEFAULT_STREAM_TYPE, DEFAULT_SAMPLE_RATE, DEFAULT_CHANNEL_CONFIG, DEFAULT_AUDIO_FORMAT, minBufferSize, DEFAULT_PLAY_MODE)

        this.mediaSource_ = WeakReference(mediaSource)

    }

}
