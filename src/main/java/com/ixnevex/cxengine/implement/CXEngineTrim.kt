/*
 * Renders single frames of one clip on demand for trimming and shows them on the shared window
 * surface, using a handler thread. prepare must run first: it binds the handler to the thread's
 * looper and reads the surface size. start wraps the clip in a compositing clip whose pipeline
 * becomes the only stage of fxPipeline. Each trim call replaces any render task not yet run, and
 * stop cancels, waits out the handler queue and tears the clip down.
 */
package com.ixnevex.cxengine.implement

import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import com.ixnevex.cxedata.interfaces.Engine.CXEEngineClip
import com.ixnevex.cxengine.CXEngineInterface
import com.ixnevex.cxengine.CXEngineTrimInterface
import com.ixnevex.cxengine.helper.async
import com.ixnevex.cxengine.helper.sync
import com.ixnevex.cxengine.implement.compositing.CXCompositingClip
import com.ixnevex.cxengine.implement.filters.CXFramebufferCache
import com.ixnevex.cxengine.implement.filters.CXRenderPipeline
import com.ixnevex.cxengine.implement.filters.Size
import com.ixnevex.cxengine.implement.filters.XRenderThread
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderContext

class CXEngineTrim
{
    // Bound to the constructing thread's looper until prepare replaces it.
    var handler  = Handler()
    // Written only inside the posted task on the handler thread, but read by trim on the caller's
    // thread, hence volatile.
    @Volatile var running  = false
    val cxScreen = CXFramebuffer()
    var trimClip : CXCompositingClip? = null

    val targetSize  = Size(0f,0f)
    val fxPipeline  = CXRenderPipeline(true)
    // Holds the latest posted task so removeCallbacks can cancel it before it runs.
    var trimOperate = Runnable {}

    fun prepare(handlerThread : HandlerThread)
    {
        handler = Handler(handlerThread.looper)
        sync(handler) {
            val surface  = XRenderThread.windowSurface
            targetSize.width      = surface.width.toFloat()
            targetSize.height     = surface.height.toFloat()
        }
    }

    fun start(clip:CXEEngineClip,clipParam : CXEngineTrimInterface.ClipParam?)
    {
        Log.i("TRIM","trim.start")
        val to =  clip.getClipDuration()
        val outputSize = if (clipParam != null) Size((clipParam.outputWidth).toFloat(),(clipParam.outputHeight).toFloat()) else null

        // Spans the whole clip, from 0.0 to its duration; outputSize stays null without a
        // ClipParam.
        trimClip = CXCompositingClip(clip, 0.0, to, true, outputSize)
        trimClip?.prepareCache(0L)
        fxPipeline.dropFilters()
        fxPipeline.addFilter(trimClip?.fxPipeline)
    }

    fun trim(trimParam : CXEngineTrimInterface.TrimParam)
    {
        Log.i("TRIM","trim.trim=${trimParam.position}")

        // Drops a request still waiting in the queue, so after rapid calls only the newest
        // position renders.
        handler.removeCallbacks(trimOperate)

        // While a render is executing, the new request is discarded rather than queued.
        if (!running)
        {
            trimOperate = Runnable {
                running = true

                val trimPosition = trimParam.position

                Log.i("TRIM","trim=${trimPosition}")

                XRenderThread.windowSurface.makeCurrent()

                val framebuffer = CXRenderContext.instance().outputFramebuffer

                CXRenderContext.sync{
                    // Temporary texture sized like the output framebuffer, freed once the pipeline
                    // has drawn from it.
                    val sourceTexture  = CXFramebufferCache.malloc(framebuffer.width, framebuffer.height)
                    trimClip?.getImage(trimPosition,CXEngineInterface.SeekParam.SEEK_TYPE.seek,sourceTexture)
                    fxPipeline.renderToTarget(framebuffer,sourceTexture)
                    CXFramebufferCache.free(sourceTexture)
                }

                //显示
                XRenderThread.fxPassthough.renderToTarget(XRenderThread.displayBuffer,framebuffer)
                XRenderThread.windowSurface.setPresentationTime(0L)
                XRenderThread.windowSurface.swapBuffers()

                Log.i("TRIM","trim.done=${trimPosition}")

                running = false
            }
            async(handler, trimOperate)
        }
    }

    fun stop()
    {
        Log.i("TRIM","trim.stop")

        handler.removeCallbacks(trimOperate)

        // A handler runs its queue in order, so this runs only after any trim already executing
        // there.
        sync(handler) {
            Log.i("TRIM","trim.stopOperDone")
        }

        fxPipeline.dropFilters()
        trimOperate = Runnable{}

        trimClip?.close()
        trimClip?.reset()
        trimClip = null
    }

}
