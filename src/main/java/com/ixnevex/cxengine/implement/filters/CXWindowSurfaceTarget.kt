/*
 * Presents a rendered framebuffer on an Android Surface. It wraps the Surface in a WindowSurface
 * on the shared EGL context, then draws through a FxTexPassthough pass into screenFrame, a
 * framebuffer sized to the window. render does nothing until setSurface has supplied a surface.
 * The passthrough is created on the render context at construction, and rotation reads and writes
 * its overridden output rotation. Surface creation, drawing and teardown all lock on the instance,
 * so a surface cannot be released while a frame is being drawn.
 */
package com.ixnevex.cxengine.implement.filters

import android.view.Surface
import com.ixnevex.cxengine.helper.gles.WindowSurface
import com.ixnevex.cxengine.implement.filters.helper.FxTexPassthough
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderContext
import com.ixnevex.cxengine.implement.render.CXRenderUtil

open class CXWindowSurfaceTarget : CXRenderUtil.IXReset, CXTarget {

    internal var windowSurface_: WindowSurface? = null
    internal var fxTexPassthough: FxTexPassthough? = null

    internal var screenFrame = CXFramebuffer()

    /**
     * Reads null once the passthrough has been released, and a value set after that is dropped.
     */
    internal var rotation: Rotation?
        get() {
            return fxTexPassthough?.overriddenOutputRotation
        }
        set(value) {
            fxTexPassthough?.overriddenOutputRotation = value
        }

    fun setRotation(value: Rotation): CXWindowSurfaceTarget {
        fxTexPassthough?.overriddenOutputRotation = value
        return this
    }

    init {
        CXRenderContext.sync {
            fxTexPassthough = FxTexPassthough()
        }
    }

    constructor()

    constructor(surface: Surface, autoRelease: Boolean = false, rotation: Rotation) {
        setSurface(surface, autoRelease)
        this.rotation = rotation
    }

    fun setSurface(surface: Surface, autoRelease: Boolean = false): CXWindowSurfaceTarget {
        // Any surface already held is released first, which makes the offscreen surface current
        // before the new window surface is built.
        if (windowSurface_ != null) releaseSurface()
        synchronized(this) {
            windowSurface_ = WindowSurface(CXRenderContext.instance().eglCore, surface, autoRelease)
            // screenFrame takes the window's width and height at this moment and is only sized
            // again by another setSurface call.
            screenFrame.init_surface_framebuffer(windowSurface_!!.width, windowSurface_!!.height)
        }
        return this
    }

    fun releaseSurface() {
        CXRenderContext.sync {
            synchronized(this@CXWindowSurfaceTarget) {
                // The offscreen surface is made current before the window surface is released, so
                // the context keeps a current surface once the window surface is gone.
                CXRenderContext.instance().offscreenSurface.makeCurrent()
                windowSurface_?.release()
                this@CXWindowSurfaceTarget.windowSurface_ = null
            }
        }
    }

    override fun render(framebuffer: CXFramebuffer) {
        if (windowSurface_ != null) {
            synchronized(this) {
                CXRenderContext.CheckContext()
                val windowSurface = windowSurface_!!
                windowSurface.makeCurrent()
                fxTexPassthough?.renderToTarget(screenFrame, arrayOf(framebuffer))
                // The frame's presentTimeUs is handed to the window surface before the swap; the
                // nested encode variant skips this step.
                windowSurface.setPresentationTime(framebuffer.presentTimeUs)
                windowSurface.swapBuffers()
            }
        }
    }

    override fun reset() {
        release()
    }

    /**
     * After this the passthrough is null, so rotation reads null and setRotation has no effect.
     */
    override fun release() {
        releaseSurface()
        CXRenderContext.sync {
            synchronized(this@CXWindowSurfaceTarget) {
                screenFrame.reset()
                fxTexPassthough?.reset()
                fxTexPassthough = null
            }
        }
    }

    open class CXWindowEncodeSurfaceTarget : CXWindowSurfaceTarget {

        constructor()

        constructor(surface: Surface, autoRelease: Boolean = false, rotation: Rotation)
                : super(surface, autoRelease, rotation)

        override fun render(framebuffer: CXFramebuffer) {
            if (windowSurface_ != null) {
                synchronized(this) {
                    CXRenderContext.CheckContext()
                    val windowSurface = windowSurface_!!
                    windowSurface.makeCurrent()
                    fxTexPassthough?.renderToTarget(screenFrame, arrayOf(framebuffer))
                    windowSurface.swapBuffers()
                }
            }
        }
    }
}
