/*
 * A framebuffer that owns one renderbuffer, used as a packed depth-stencil attachment.
 * init_stencilbuffer creates the renderbuffer name when the size changes.
 * activeFrameBufferForRendering allocates its storage and attaches it to the framebuffer currently
 * bound. deactiveFrameBufferForRendering detaches and unbinds it, so the two calls must bracket
 * rendering while the target framebuffer is bound.
 */
package com.ixnevex.cxengine.implement.filters

import android.opengl.GLES30
import android.util.Log
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderContext

class CXFramebufferStencil() : CXFramebuffer() {

    val stencilBuffer: Int
        get() = renderbuffer[0]

    constructor(width: Int, height: Int) : this() {
        init_stencilbuffer(width, height)
    }

    /**
     * Storage is reallocated at the current width and height on every activation. An incomplete
     * framebuffer is only logged, not thrown.
     */
    override fun activeFrameBufferForRendering() {
        GLES30.glBindRenderbuffer(GLES30.GL_RENDERBUFFER, stencilBuffer)
        GLES30.glRenderbufferStorage(
            GLES30.GL_RENDERBUFFER,
            GLES30.GL_DEPTH24_STENCIL8,
            width, height
        )
        GLES30.glFramebufferRenderbuffer(
            GLES30.GL_FRAMEBUFFER,
            GLES30.GL_STENCIL_ATTACHMENT,
            GLES30.GL_RENDERBUFFER, stencilBuffer
        )
        val status = GLES30.glCheckFramebufferStatus(GLES30.GL_FRAMEBUFFER)
        if (status != GLES30.GL_FRAMEBUFFER_COMPLETE) {
            Log.e("GL", "status != GLES30.GL_FRAMEBUFFER_COMPLETE, status=$status")
        }
    }

    override fun deactiveFrameBufferForRendering() {
        GLES30.glFramebufferRenderbuffer(
            GLES30.GL_FRAMEBUFFER,
            GLES30.GL_STENCIL_ATTACHMENT,
            GLES30.GL_RENDERBUFFER, 0
        )
        GLES30.glBindRenderbuffer(GLES30.GL_RENDERBUFFER, 0)
    }

    fun init_stencilbuffer(width: Int, height: Int) {
        CXRenderContext.CheckContext()
        CXRenderContext.CheckError()

        // The same size keeps the existing renderbuffer. A new size calls reset_() first, then
        // generates a new name and stores the size.
        if (this.width != width || this.height != height) {
            reset_()
            renderbuffer = IntArray(1)
            GLES30.glGenRenderbuffers(1, renderbuffer, 0)
            this.width = width
            this.height = height
        }
    }
}
