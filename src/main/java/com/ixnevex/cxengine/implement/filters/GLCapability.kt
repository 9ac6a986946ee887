/*
 * Caches GL limits read from the current context. stencilBits and textureSize read 0 until
 * initCapability has run with a context current.
 */
package com.ixnevex.cxengine.implement.filters

import android.opengl.GLES30

object GLCapability {

    val propertyHolder = IntArray(10)

    val stencilBits
        get() = propertyHolder[0]

    val textureSize
        get() = propertyHolder[1]

    fun initCapability() {
        GLES30.glGetIntegerv(GLES30.GL_STENCIL_BITS, propertyHolder, 0)
        GLES30.glGetIntegerv(GLES30.GL_MAX_TEXTURE_SIZE, propertyHolder, 1)
    }
}
