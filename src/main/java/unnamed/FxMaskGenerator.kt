/*
 * Base for shader-driven mask sources: the shader is compiled once at construction and progress
 * comes from the render state. Subclasses draw by overriding renderMask and direction.
 */
package unnamed

import com.ixnevex.cxengine.helper.CXBindAble
import com.ixnevex.cxengine.implement.filters.CXSource
import com.ixnevex.cxengine.implement.filters.Size
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderContext
import com.ixnevex.cxengine.implement.render.CXRenderState

open class FxMaskGenerator(vertexShader: String, fragmentShader: String) : CXSource() {

    init {
        val shader = shader.init_shader(vertexShader, fragmentShader) as CXBindAble?
        shader?.bind()
        shader?.unbind()
    }

    open fun updateRenderState(renderState: CXRenderState) {
        progress = renderState.renderProgress.toFloat()
    }

    val renderSize: Size
        get() = CXRenderContext.getRenderSize()

    var progress: Float = 0f

    /**
     * Computed once at construction from the render size in effect at that moment, so a width of
     * 1080 gives about 0.000926.
     */
    val pixelWidth = 1.0f / renderSize.width
    val pixelHeight = 1.0f / renderSize.height

    open var direction: Int
        get() = 0
        set(value) {}

    open fun renderMask(maskBuffer: CXFramebuffer) {
        // do nothing
    }
}
