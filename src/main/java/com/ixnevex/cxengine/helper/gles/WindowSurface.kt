package com.ixnevex.cxengine.helper.gles

import android.view.Surface

/**
 * Draws into a Surface (a view or an encoder's input). With releaseSurface the Surface is released
 * together with this EGL surface.
 */
class WindowSurface(eglCore: EglCore, private var surface: Surface?, private val releaseSurface: Boolean) :
    EglSurfaceBase(eglCore) {

    init {
        setSurface(eglCore.createWindowSurface(surface!!))
    }

    override fun release() {
        super.release()
        if (releaseSurface) surface?.release()
        surface = null
    }
}
