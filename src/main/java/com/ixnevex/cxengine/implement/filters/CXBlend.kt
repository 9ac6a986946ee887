/*
 * Wraps a GL blend function as a bindable: bind enables GL_BLEND with the stored factors, unbind
 * calls disableBlending, and two shared presets give additive and alpha blending.
 */
package com.ixnevex.cxengine.implement.filters

import android.opengl.GLES30

import com.ixnevex.cxengine.helper.CXBindAble

class CXBlend(val sfactor: Int, val dfactor: Int) : CXBindAble {

    override fun bind(): Int {
        GLES30.glEnable(GLES30.GL_BLEND)
        GLES30.glBlendFunc(sfactor, dfactor)
        return 0;
    }

    override fun unbind(): Int {
        disableBlending()
        return 0;
    }

    companion object {
        val blend_one_one = CXBlend(GLES30.GL_ONE, GLES30.GL_ONE)
        val blend_srcAlpha = CXBlend(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA)
    }
}
