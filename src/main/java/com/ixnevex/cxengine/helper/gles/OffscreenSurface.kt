package com.ixnevex.cxengine.helper.gles

/**
 * A pbuffer of width x height, for making the context current without a window.
 */
class OffscreenSurface(eglCore: EglCore, width: Int, height: Int) : EglSurfaceBase(eglCore) {
    init {
        setSurface(eglCore.createOffscreenSurface(width, height), width, height)
    }
}
