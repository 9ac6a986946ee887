package com.ixnevex.cxengine.helper.gles

import android.opengl.EGL14
import android.opengl.EGLSurface

/**
 * An EGL surface of one EglCore; width and height of -1 ask EGL for the surface's own size.
 */
open class EglSurfaceBase(protected val eglCore: EglCore) {
    protected var eglSurface: EGLSurface? = EGL14.EGL_NO_SURFACE
    private var width_ = -1
    private var height_ = -1

    protected fun setSurface(surface: EGLSurface, width: Int = -1, height: Int = -1) {
        eglSurface = surface
        width_ = width
        height_ = height
    }

    val width: Int
        get() = if (width_ < 0) eglCore.querySurface(eglSurface, EGL14.EGL_WIDTH) else width_

    val height: Int
        get() = if (height_ < 0) eglCore.querySurface(eglSurface, EGL14.EGL_HEIGHT) else height_

    fun makeCurrent() = eglCore.makeCurrent(eglSurface)

    fun swapBuffers(): Boolean = eglCore.swapBuffers(eglSurface)

    /** nsecs: presentation time of the next swapped frame. */
    fun setPresentationTime(nsecs: Long) = eglCore.setPresentationTime(eglSurface, nsecs)

    open fun release() {
        eglCore.releaseSurface(eglSurface)
        eglSurface = EGL14.EGL_NO_SURFACE
        width_ = -1
        height_ = -1
    }
}
