/*
 * Cross-fades two frames in a single draw. The shader samples both inputs and mixes the from-frame
 * color toward the to-frame color by the to frame's alpha times mixturePercent, keeping the from
 * frame's alpha. updateRenderState copies the render progress into mixturePercent, which starts at
 * 0.
 */
package com.ixnevex.cxengine.implement.filters.transition

import com.ixnevex.cxengine.helper.CXBindAble
import com.ixnevex.cxengine.implement.filters.CXFilter
import com.ixnevex.cxengine.implement.filters.CXInputTextureProperties
import com.ixnevex.cxengine.implement.filters.FxShaderCode
import com.ixnevex.cxengine.implement.filters.FxTransitionFilterDescription
import com.ixnevex.cxengine.implement.filters.Rotation
import com.ixnevex.cxengine.implement.filters.renderQuad
import com.ixnevex.cxengine.implement.filters.standardImageVertices
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderContext
import com.ixnevex.cxengine.implement.render.CXRenderState

/**
* alpha blend
 */
class FxBlendFilter : CXFilter(description, FxShaderCode.vertex_shader_1_input, fragment_shader_alpha_blend) {

    /**
     * Needs at least two input framebuffers, and the output timestamp is taken from
     * framebuffers[0].
     */
    override fun renderToTarget(target: CXFramebuffer, framebuffers: Array<CXFramebuffer>): Int {

        CXRenderContext.CheckContext()
        CXRenderContext.CheckError()
        (target as CXBindAble).bind()

        val infb0 = CXInputTextureProperties(framebuffers[0].texture_id(), Rotation.noRotation.textureCoordinates()) //from
        val infb1 = CXInputTextureProperties(framebuffers[1].texture_id()) //to

        renderQuad(this.shader, standardImageVertices, arrayOf(infb0, infb1), uniformSettings)

        target.unbind()
        target.presentTimeUs = framebuffers[0].presentTimeUs

        return 0
    }

    init {
        uniformSettings["mixturePercent"] = 0.0f
    }

    override fun updateRenderState(renderState: CXRenderState) {
        uniformSettings["mixturePercent"] = renderState.renderProgress.toFloat()
    }

    companion object {

        /**
         * Mix weight example: progress 0.5 with an opaque to pixel gives weight 0.5, an even mix.
         * A to pixel with alpha 0 leaves the from color unchanged at any progress.
         */
        var fragment_shader_alpha_blend = """
        varying highp vec2 textureCoordinate;

        uniform sampler2D inputImageTexture;
        uniform sampler2D inputImageTexture2;

        uniform highp float mixturePercent;

        void main()
        {
            highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);
            highp vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate);

            gl_FragColor = vec4(mix(textureColor.rgb, textureColor2.rgb, textureColor2.a * mixturePercent), textureColor.a);
        }
        """
            private set

        /**
         * Uses the same "Blend" name as the two-step filter, with a factory that returns a new
         * FxBlendFilter.
         */
        val description = FxTransitionFilterDescription(
            "Blend"
        ) { FxBlendFilter() }

    }
}
