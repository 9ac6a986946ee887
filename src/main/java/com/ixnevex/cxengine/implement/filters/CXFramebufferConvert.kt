/*
 * Base class for framebuffers filled from raw YUV data. Subclasses upload the planes in
 * init_texture and name a converter filter. convertToRgba then renders this buffer through that
 * filter into an RGBA target.
 */
package com.ixnevex.cxengine.implement.filters

import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.IFxFilter
import java.nio.ByteBuffer

abstract class CXFramebufferConvert : CXFramebuffer() {
    protected var converter_: IFxFilter? = null
    open val converter: CXFilter?
        get() {
            return null
        }

    abstract fun init_texture(data: ByteBuffer?, dataSize: SizeI, cropSize: SizeI?)

    /**
     * With a null converter nothing is drawn. When flipping, the converter's previous
     * overriddenOutputRotation is saved and put back afterwards, so the flip affects only this
     * render.
     */
    override fun convertToRgba(frameBuffer: CXFramebuffer, flipVertically: Boolean) {
        if (flipVertically) {
            // temporarily flip the converter output, then restore the previous rotation
            val rotation = converter?.overriddenOutputRotation
            converter?.overriddenOutputRotation = Rotation.flipVertically
            converter?.renderToTarget(frameBuffer, this)
            converter?.overriddenOutputRotation = rotation
        } else {
            converter?.renderToTarget(frameBuffer, this)
        }
    }

    override fun reset() {
        this.converter_ = null
        super.reset()
    }

}
