/*
 * Cross-fades two frames in two draws onto the bound target. framebuffers[1], the destination
 * frame, is drawn first. Then framebuffers[0] is drawn over it under the CXBlend.blend_srcAlpha
 * state, with alpha 1 − mixturePercent. updateRenderState copies the render progress into
 * mixturePercent, so it must run before a render for that frame to use the current progress.
 */
package com.ixnevex.cxengine.implement.filters.transition

import android.util.Log
import com.ixnevex.cxengine.helper.CXBindAble
import com.ixnevex.cxengine.implement.filters.CXBlend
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
* fragment for alpha blend
* alpha 消失
 */
class FxBlend2StepFilter : CXFilter(description, FxShaderCode.vertex_shader_1_input, fragment_shader) {

    override fun renderToTarget(target: CXFramebuffer, framebuffers: Array<CXFramebuffer>): Int {

        CXRenderContext.CheckContext()
        CXRenderContext.CheckError()
        (target as CXBindAble).bind()

        // Needs at least two input framebuffers, with index 0 as the outgoing frame and index 1 as
        // the incoming one.
        val infb0 = CXInputTextureProperties(framebuffers[0].texture_id(), Rotation.noRotation.textureCoordinates()) //from
        val infb1 = CXInputTextureProperties(framebuffers[1].texture_id(), Rotation.noRotation.textureCoordinates()) //to

        //render the "to" frame without uniforms
        renderQuad(this.shader, standardImageVertices, arrayOf(infb1))

        //set blend with alpha only and render with mixturePercent = progress
        val blendSrcAlpha = CXBlend.blend_srcAlpha
        // When blend_srcAlpha is null, both bind and unbind are skipped and the second quad is
        // drawn without that blend state.
        blendSrcAlpha?.bind()
        renderQuad(this.shader, standardImageVertices, arrayOf(infb0), uniformSettings)
        blendSrcAlpha?.unbind()

        target.unbind()
        target.presentTimeUs = framebuffers[0].presentTimeUs

        return 0
    }

    init {
        uniformSettings["mixturePercent"] = 0.0f
    }

    /**
     * Logs each progress update, then stores it. Progress 0.25 gives the from frame an alpha of
     * 0.75 in the shader.
     */
    override fun updateRenderState(renderState: CXRenderState) {
        Log.i("FX", "prgress=" + renderState.renderProgress.toFloat())
        uniformSettings["mixturePercent"] = renderState.renderProgress.toFloat()
    }

    /**
     * The shader outputs the from-frame color with alpha 1 − mixturePercent. Progress 0 keeps it
     * opaque, and progress 1 gives alpha 0.
     */
    companion object {

        // 交叉融合
        var fragment_shader = """
        varying highp vec2 textureCoordinate;

        uniform sampler2D inputImageTexture;

        uniform highp float mixturePercent;

        void main()
        {
            highp float blendAlpha  = 1.0-mixturePercent;
            highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);

            gl_FragColor = vec4(textureColor.rgb, blendAlpha);
        }
        """
            private set

        /**
         * Registers the filter under "Blend", with a factory that returns a new instance.
         */
        val description = FxTransitionFilterDescription(
            "Blend"
        ) { FxBlend2StepFilter() }

    }
}
