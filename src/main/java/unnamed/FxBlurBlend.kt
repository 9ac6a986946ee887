/*
 * Builds a transition that blurs each of two inputs separately and then blends the two blurred
 * images into the target. updateRenderState sets both blur radii from the progress and forwards
 * the state to the blend filter, so it should run before renderToTarget.
 */
package unnamed

import com.ixnevex.cxengine.implement.filters.CXFilterBase
import com.ixnevex.cxengine.implement.filters.CXFramebufferCache
import com.ixnevex.cxengine.implement.filters.FxTransitionFilterDescription
import com.ixnevex.cxengine.implement.filters.helper.FxBlur3
import com.ixnevex.cxengine.implement.filters.transition.FxBlendFilter
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderState

class FxBlurBlend : CXFilterBase(description) {
    companion object {
        val description = FxTransitionFilterDescription("BlurBlend") { FxBlurBlend() }
    }

    val blend = FxBlendFilter()
    val blur0 = FxBlur3()
    val blur1 = FxBlur3()

    override fun reset() {
        blend.reset()
        blur0.reset()
        blur1.reset()
    }

    override fun renderToTarget(target: CXFramebuffer, framebuffers: Array<CXFramebuffer>): Int {
        // Both scratch buffers come from the shared cache and are sized like the first input. They
        // are returned to the cache once the blend has read them.
        val blur0_buffer = CXFramebufferCache.frameBufferCache.malloc()
        blur0_buffer.init_framebuffer(null, framebuffers[0].width, framebuffers[0].height)

        val blur1_buffer = CXFramebufferCache.frameBufferCache.malloc()
        blur1_buffer.init_framebuffer(null, framebuffers[0].width, framebuffers[0].height)

        blur0.renderToTarget(blur0_buffer, arrayOf(framebuffers[0]))
        blur1.renderToTarget(blur1_buffer, arrayOf(framebuffers[1]))
        blend.renderToTarget(target, arrayOf(blur0_buffer, blur1_buffer))

        CXFramebufferCache.free(blur0_buffer)
        CXFramebufferCache.free(blur1_buffer)

        return 0
    }

    override fun updateRenderState(renderState: CXRenderState) {
        blur0.blurRadius = renderState.renderProgress.toFloat()
        // The radii move in opposite directions: at progress 0.25 the first input gets radius 0.25
        // and the second gets 0.75.
        blur1.blurRadius = 1.0f - renderState.renderProgress.toFloat()
        blend.updateRenderState(renderState)
    }
}
