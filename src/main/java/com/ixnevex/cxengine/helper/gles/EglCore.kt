/*
 * Owns the EGL display connection, one chosen framebuffer config and one rendering context, and
 * makes the EGL surfaces that draw through them. The init block opens the default display and
 * tries a GLES 3 context when asked. If that fails it falls back to GLES 2, and it throws if
 * neither is made. Window and offscreen surfaces use the config of whichever context was made.
 * makeCurrent binds one surface for both drawing and reading. release unbinds, destroys the
 * context, terminates the display and resets the fields to their empty values.
 */
package com.ixnevex.cxengine.helper.gles

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.view.Surface

/**
 * One EGL display, config and context. sharedContext (or null) is the context whose textures this
 * one shares; flags choose a recordable config and whether to try GLES 3 before GLES 2.
 */
class EglCore @JvmOverloads constructor(sharedContext: EGLContext? = null, flags: Int = 0) {

    companion object {
        /**
         * Bit flags, combined with or: FLAG_RECORDABLE or FLAG_TRY_GLES3 gives 0x03, asking for
         * both.
         */
        const val FLAG_RECORDABLE = 0x01
        const val FLAG_TRY_GLES3 = 0x02
        /**
         * Attribute from EGL_ANDROID_recordable; set to 1, it asks for a config whose surfaces can
         * draw into an encoder's input Surface.
         */
        private const val EGL_RECORDABLE_ANDROID = 0x3142
    }

    private var eglDisplay: EGLDisplay? = EGL14.EGL_NO_DISPLAY
    private var eglConfig: EGLConfig? = null
    var eglContext: EGLContext? = EGL14.EGL_NO_CONTEXT
        private set
    var glVersion = 0
        private set

    init {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) throw RuntimeException("unable to get EGL14 display")
        val version = IntArray(2)
        // Major and minor versions are written into version[0] and version[1] but not read
        // afterwards.
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw RuntimeException("unable to initialize EGL14")
        }
        // EGL_NO_CONTEXT as share gives a context that shares no textures.
        val share = sharedContext ?: EGL14.EGL_NO_CONTEXT
        if (flags and FLAG_TRY_GLES3 != 0) createContext(flags, 3, share)
        // This also runs after a failed GLES 3 attempt, because createContext leaves eglContext at
        // EGL_NO_CONTEXT when it fails.
        if (eglContext == EGL14.EGL_NO_CONTEXT) createContext(flags, 2, share)
        if (eglContext == EGL14.EGL_NO_CONTEXT) throw RuntimeException("unable to create EGL context")
    }

    private fun createContext(flags: Int, version: Int, share: EGLContext?) {
        // EGL_OPENGL_ES3_BIT_KHR limits the choice to configs that can back a GLES 3 context.
        val renderableType = if (version >= 3) EGLExt.EGL_OPENGL_ES3_BIT_KHR else EGL14.EGL_OPENGL_ES2_BIT
        val attribs = mutableListOf(
            EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_STENCIL_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, renderableType
        )
        if (flags and FLAG_RECORDABLE != 0) attribs.addAll(listOf(EGL_RECORDABLE_ANDROID, 1))
        // EGL_NONE ends the attribute list, so it must come after the optional recordable pair.
        attribs.add(EGL14.EGL_NONE)
        val configs = arrayOfNulls<EGLConfig>(1)
        val numConfigs = IntArray(1)
        // At most one matching config is asked for. If none matches, the function returns with the
        // fields unchanged, so the caller can fall back.
        if (!EGL14.eglChooseConfig(eglDisplay, attribs.toIntArray(), 0, configs, 0, 1, numConfigs, 0)
            || numConfigs[0] < 1) return
        val context = EGL14.eglCreateContext(eglDisplay, configs[0], share,
            intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, version, EGL14.EGL_NONE), 0)
        // Both eglGetError and the handle are checked. Config, context and version are set
        // together only on success, so surfaces are made with the config of the context in use.
        if (EGL14.eglGetError() == EGL14.EGL_SUCCESS && context != null && context != EGL14.EGL_NO_CONTEXT) {
            eglConfig = configs[0]
            eglContext = context
            glVersion = version
        }
    }

    fun createWindowSurface(surface: Surface): EGLSurface {
        // The surface uses eglConfig, so it gets the colour and recordable settings chosen for the
        // context.
        val eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, surface, intArrayOf(EGL14.EGL_NONE), 0)
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) throw RuntimeException("window surface failed")
        return eglSurface
    }

    fun createOffscreenSurface(width: Int, height: Int): EGLSurface {
        val attribs = intArrayOf(EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE)
        val eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, eglConfig, attribs, 0)
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) throw RuntimeException("offscreen surface failed")
        return eglSurface
    }

    fun makeCurrent(eglSurface: EGLSurface?) {
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw RuntimeException("eglMakeCurrent failed")
        }
    }

    fun makeNothingCurrent() {
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
    }

    fun swapBuffers(eglSurface: EGLSurface?): Boolean = EGL14.eglSwapBuffers(eglDisplay, eglSurface)

    fun setPresentationTime(eglSurface: EGLSurface?, nsecs: Long) {
        // The time in nanoseconds is attached to the next frame swapped on this surface; an
        // encoder's input surface uses it as that frame's timestamp.
        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, nsecs)
    }

    fun querySurface(eglSurface: EGLSurface?, what: Int): Int {
        val value = IntArray(1)
        // The result of eglQuerySurface is not checked, so a failed query gives 0.
        EGL14.eglQuerySurface(eglDisplay, eglSurface, what, value, 0)
        return value[0]
    }

    fun releaseSurface(eglSurface: EGLSurface?) {
        EGL14.eglDestroySurface(eglDisplay, eglSurface)
    }

    fun release() {
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            // Unbinding first lets the context be destroyed at once, rather than only when it
            // stops being current.
            makeNothingCurrent()
            EGL14.eglDestroyContext(eglDisplay, eglContext)
            EGL14.eglReleaseThread()
            EGL14.eglTerminate(eglDisplay)
        }
        eglDisplay = EGL14.EGL_NO_DISPLAY
        eglContext = EGL14.EGL_NO_CONTEXT
        eglConfig = null
    }
}
