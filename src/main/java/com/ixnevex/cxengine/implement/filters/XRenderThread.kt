/*
 * Defines the GL resources a render thread owns: an EGL core, a passthrough filter, two display
 * framebuffers, a window surface and an offscreen surface. The companion keeps one XRenderThread
 * per thread in a ThreadLocal, which starts as NotRenderThread. A render thread assigns core,
 * after which the companion getters forward to that value. release tears it down and resets the
 * slot, and any thread that never assigned core reaches NotRenderThread.
 */
package com.ixnevex.cxengine.implement.filters

import com.ixnevex.cxengine.helper.gles.EglCore
import com.ixnevex.cxengine.helper.gles.OffscreenSurface
import com.ixnevex.cxengine.helper.gles.WindowSurface
import com.ixnevex.cxengine.implement.filters.helper.FxTexPassthough
import com.ixnevex.cxengine.implement.render.CXFramebuffer

interface XRenderThread {

    val eglCore: EglCore
    val fxPassthough:FxTexPassthough
    val displayBuffer:CXFramebuffer
    val displayBuffer2:CXFramebuffer
    val windowSurface: WindowSurface
    val offscreenBuffer: OffscreenSurface
    fun release()

    companion object {
        // Each thread sees only the value it stored itself, and initialValue supplies
        // NotRenderThread on that thread's first get.
        internal var currentThreadManager: ThreadLocal<XRenderThread> = object : ThreadLocal<XRenderThread>() {
            override fun initialValue(): XRenderThread {
                return NotRenderThread
            }
        }

        val currentThread: XRenderThread
            get() = core


        var core:XRenderThread
            get()=currentThreadManager.get()
            set(value) { currentThreadManager.set(value)}


        // Compares the calling thread's value with NotRenderThread, so this returns false on a
        // thread that never assigned core or has already called release.
        fun isRenderThread():Boolean {
            return core!=NotRenderThread;
        }

        val eglCore :EglCore
            get() {
                return core.eglCore
            }

        val fxPassthough :FxTexPassthough
            get() {
               return core.fxPassthough
            }

        val displayBuffer :CXFramebuffer
            get() {
                return core.displayBuffer
            }

        val displayBuffer2 :CXFramebuffer
            get() {
                return core.displayBuffer2
            }

        val windowSurface :WindowSurface
            get() {
                return core.windowSurface
            }

        fun makeOffscreenContext(){
            core.offscreenBuffer.makeCurrent()
        }

        fun release(){
            // The guard skips NotRenderThread. Resetting the slot afterwards makes a second call
            // do nothing and makes isRenderThread return false.
            if (core!= NotRenderThread) {
                core.release()
                currentThreadManager.set(NotRenderThread)
            }

        }
    }
}
