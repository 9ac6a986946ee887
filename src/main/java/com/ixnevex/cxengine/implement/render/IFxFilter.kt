package com.ixnevex.cxengine.implement.render

import com.ixnevex.cxedata.interfaces.Fx.CXEFxFilterDescription
import com.ixnevex.cxedata.interfaces.Fx.CXEFxObject

/**
 * An effect the engine can draw: renders its inputs into target on the render thread.
 */
interface IFxFilter : CXEFxObject {
    override fun getDescription(): CXEFxFilterDescription?

    fun renderToTarget(target: CXFramebuffer, framebuffers: Array<CXFramebuffer>): Int

    fun renderToTarget(target: CXFramebuffer, framebuffer: CXFramebuffer): Int =
        renderToTarget(target, arrayOf(framebuffer))

    fun updateRenderState(renderState: CXRenderState)

    override fun reset()

    object helper {
        /**
         * The inputs of one render call; null inputs are left out.
         */
        fun buffers(vararg framebuffers: CXFramebuffer?): Array<CXFramebuffer> =
            framebuffers.filterNotNull().toTypedArray()
    }
}
