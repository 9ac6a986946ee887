/*
 * Helpers for identifying framebuffers by their properties, plus a float reciprocal.
 */
package com.ixnevex.cxengine.implement.filters

import android.opengl.GLES20.GL_CLAMP_TO_EDGE
import android.opengl.GLES20.GL_LINEAR
import android.opengl.GLES20.GL_RGBA
import android.opengl.GLES20.GL_UNSIGNED_BYTE

fun hashForFramebufferWithProperties(
    orientation: ImageOrientation,
    size: Size,
    textureOnly: Boolean = false,
    minFilter: Int = GL_LINEAR,
    magFilter: Int = GL_LINEAR,
    wrapS: Int = GL_CLAMP_TO_EDGE,
    wrapT: Int = GL_CLAMP_TO_EDGE,
    internalFormat: Int = GL_RGBA,
    format: Int = GL_RGBA,
    type: Int = GL_UNSIGNED_BYTE,
    stencil: Boolean = false
): Long {
    // Uses the 31-multiplier hash, with 1231 and 1237 as Java's Boolean hash values; orientation
    // and the filter and wrap arguments do not enter the result, so framebuffers that differ only
    // in those get the same key.
    var result: Long = 1
    result = 31 * result + size.width.toLong()
    result = 31 * result + size.height.toLong()
    result = 31 * result + internalFormat
    result = 31 * result + format.toLong()
    result = 31 * result + type.toLong()
    result = 31 * result + if (textureOnly) 1231 else 1237
    result = 31 * result + if (stencil) 1231 else 1237
    return result
}
/**
 * Float division, so 4.reciprocal() is 0.25 and 0.reciprocal() is Infinity rather than an
 * exception.
 */
fun Int.reciprocal(): Float = (1f / this.toFloat())
