package com.ixnevex.cxengine.implement.filters

import com.ixnevex.cxengine.helper.gles.EglCore
import com.ixnevex.cxengine.helper.gles.OffscreenSurface
import com.ixnevex.cxengine.helper.gles.WindowSurface
import com.ixnevex.cxengine.implement.filters.helper.FxTexPassthough
import com.ixnevex.cxengine.implement.render.CXFramebuffer

internal object NotRenderThread : XRenderThread {

    override val displayBuffer: CXFramebuffer
        get() = TODO("NotRenderThread")

    override val displayBuffer2: CXFramebuffer
        get() = TODO("NotRenderThread")

    override val windowSurface: WindowSurface
        get() = TODO("NotRenderThread")

    override val eglCore: EglCore
        get() = TODO("NotRenderThread")

    override val fxPassthough: FxTexPassthough
        get() = TODO("NotRenderThread")

    override val offscreenBuffer: OffscreenSurface
        get() = TODO("NotRenderThread")

    override fun release() {
        TODO("NotRenderThread")
    }
}
