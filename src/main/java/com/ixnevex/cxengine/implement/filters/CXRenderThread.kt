/*
 * Holds one EGL context, shared with the given context, plus the surfaces, framebuffers and
 * passthrough helper that a render thread draws with. Call initialize first: it creates the
 * offscreen surface and makes it current. The other holders are public and nothing here assigns
 * them. Each accessor throws AssertionFailedError while its holder is still null. release tears
 * everything down in a fixed order.
 */
package com.ixnevex.cxengine.implement.filters

import android.opengl.EGLContext

import com.ixnevex.cxengine.helper.gles.EglCore
import com.ixnevex.cxengine.helper.gles.OffscreenSurface
import com.ixnevex.cxengine.helper.gles.WindowSurface
import com.ixnevex.cxengine.implement.filters.helper.FxTexPassthough
import com.ixnevex.cxengine.implement.render.CXFramebuffer

import junit.framework.AssertionFailedError

class CXRenderThread(sharedContext: EGLContext, flags: Int) : XRenderThread {

    override val eglCore = EglCore(sharedContext, flags)

    var offscreenBufferHolder: OffscreenSurface? = null
    var displayBufferHolder: CXFramebuffer? = null
    var displayBuffer2Holder: CXFramebuffer? = null
    var windowSurfaceHolder: WindowSurface? = null
    var passthoughHolder: FxTexPassthough? = null


    /**
     * Like the four accessors after it, this fails fast instead of returning null, so a missing
     * setup step shows up at first use.
     */
    override val displayBuffer: CXFramebuffer get() {
        return displayBufferHolder
            ?: throw AssertionFailedError("init displaybuffer")
    }

    override val displayBuffer2: CXFramebuffer get() {
        return displayBuffer2Holder
            ?: throw AssertionFailedError("init displaybuffer2")
    }

    override val windowSurface: WindowSurface get() {
        return windowSurfaceHolder
            ?: throw AssertionFailedError("init windowSurface")
    }

    override val fxPassthough: FxTexPassthough get() {
        return passthoughHolder
            ?: throw AssertionFailedError("init passthough")
    }

    override val offscreenBuffer: OffscreenSurface get() {
        return offscreenBufferHolder
            ?: throw AssertionFailedError("init offscreenSurface")
    }


    /**
     * Makes the offscreen surface current before the resets so they run with a live context. The
     * offscreen surface is released only after the context is detached, and eglCore last. Unset
     * holders are skipped.
     */
    override fun release() {
        offscreenBufferHolder?.makeCurrent()
        passthoughHolder?.reset()
        displayBufferHolder?.reset()
        displayBuffer2Holder?.reset()
        windowSurfaceHolder?.release()
        eglCore.makeNothingCurrent()
        offscreenBufferHolder?.release()
        eglCore.release()
    }

    @JvmOverloads
    fun initialize(width: Int, height: Int, forceFlush: Boolean = false) {
        offscreenBufferHolder = OffscreenSurface(eglCore, width, height).apply {
            makeCurrent()
        }
        passthoughHolder = FxTexPassthough().apply {
            this.forceFlush = forceFlush
        }
    }


}
