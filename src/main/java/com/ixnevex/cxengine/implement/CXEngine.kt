/*
 * A single engine for the whole process that serves both the editing and the trim interfaces. It
 * passes each call to an edit, compile or trim part, and the edit and compile parts share one
 * compositing object. Two HandlerThreads, one for playback and one for fetching, are started with
 * the instance and handed to these parts; the play thread is used by edit, compile and trim.
 * initialize must come first: it sets up the audio cache, the compositing and the edit part.
 * setEngineData then passes data to the compositing.
 */
package com.ixnevex.cxengine.implement

import android.os.HandlerThread
import android.view.SurfaceView
import com.ixnevex.cxedata.interfaces.Engine.CXEEngineClip
import com.ixnevex.cxedata.interfaces.Engine.CXEEngineCoreData
import com.ixnevex.cxengine.CXEngineCGRender
import com.ixnevex.cxengine.CXEngineInterface
import com.ixnevex.cxengine.CXEngineTrimInterface
import com.ixnevex.cxengine.implement.compositing.CXAudioCache
import com.ixnevex.cxengine.implement.compositing.CXEngineCompositing

/**
 * The one engine the factory hands out, as edit engine and as trim engine. Preview, export and trim
 * share one timeline source and one play thread, where the preview's window surface lives.
 */
class CXEngine private constructor() : CXEngineTrimInterface.CXEngineTrimBase(), CXEngineInterface {

    /**
     * Started at construction, so both threads exist before initialize hands them to the edit
     * part.
     */
    private val playThread = HandlerThread("CXThreadPlay").apply { start() }
    private val fetchThread = HandlerThread("CXThreadFetch").apply { start() }

    /**
     * Edit and compile are built on this one object, so data set through setEngineData reaches
     * both preview and export.
     */
    private val compositing = CXEngineCompositing()
    private val edit = CXEngineEdit(compositing)
    private val compile = CXEngineCompile(compositing, playThread)
    private val trim = CXEngineTrim()

    private var engineData: CXEEngineCoreData? = null
    private var view: SurfaceView? = null

    override fun initialize(initParam: CXEngineInterface.InitParam): Int {
        // The audio cache is set to the device's sample rate, channels, sample bits and frames per
        // buffer before any part is initialised.
        CXAudioCache.init(initParam.deviceSampleRate, initParam.deviceChannels, initParam.deviceSampleBits, initParam.deviceFramesPerBuffer)
        compositing.init()
        edit.init(initParam, playThread, fetchThread)
        return 0
    }

    override fun uninitialize(): Int {
        // Playback is stopped before the edit part and the compositing are torn down.
        edit.stop()
        edit.uninit()
        compositing.uninit()
        // With view cleared, prepareCompileEngine returns -1 until setView is called again.
        view = null
        return 0
    }

    override fun getEngineStatus(): CXEngineInterface.Status = edit.getEngineStatus()

    override fun setEngineData(data: CXEEngineCoreData?): Int {
        engineData = data
        compositing.updateEngine(data)
        return 0
    }

    override fun updateEngineData(): Int {
        // Sends the kept engineData again, so changes made to that same object are picked up; with
        // no data set it passes null.
        compositing.updateEngine(engineData)
        return 0
    }

    override fun releaseEngineData(): Int {
        engineData = null
        compositing.updateEngine(null)
        return 0
    }

    override fun play(playParam: CXEngineInterface.PlayParam): Int = edit.play(playParam)

    override fun seek(seekParam: CXEngineInterface.SeekParam): Int = edit.seek(seekParam)

    override fun stop(): Int = edit.stop()

    override fun setView(surface: SurfaceView, uiNoti: CXEngineInterface.BridgedSurfacedNotify?): Int {
        view = surface
        edit.setSeekView(surface)
        uiNoti?.created()
        return 0
    }

    override fun prepareCompileEngine(compileParam: CXEngineInterface.CompileParam): Int {
        // Without a view from setView, export can't be prepared and -1 is returned.
        val previewView = view ?: return -1
        // Preview is stopped before compile is prepared on the shared play thread.
        edit.stop()
        return compile.prepareCompileEngine(previewView, compileParam)
    }

    override fun startCompile(): Int = compile.startCompile()

    override fun stopCompile(reason: CXEngineInterface.StopReason): Int = compile.stopCompile(reason)

    override fun setCgRenderAble(cgRender: CXEngineCGRender.CGRenderAble) {
        edit.setCgRenderAble(cgRender)
    }

    override fun trimClipStart(clip: CXEEngineClip, param: CXEngineTrimInterface.ClipParam?): Int {
        // Trimming stops preview first and then runs on the same play thread.
        edit.stop()
        trim.prepare(playThread)
        trim.start(clip, param)
        // Returns 0 whatever the trim part does.
        return 0
    }

    override fun trimClip(param: CXEngineTrimInterface.TrimParam): Int {
        trim.trim(param)
        return 0
    }

    override fun trimClipStop(): Int {
        trim.stop()
        return 0
    }

    companion object {
        private var instance_: CXEngine? = null

        @JvmStatic
        @Synchronized
        fun instance(): CXEngine {
            // @Synchronized makes two first calls from different threads build only one engine.
            return instance_ ?: CXEngine().also { instance_ = it }
        }
    }
}
