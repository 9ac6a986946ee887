/*
 * Composites every input framebuffer onto the target in array order. Each buffer is drawn with its
 * own vertices through a passthrough shader and alpha-blended over what is already there, so later
 * buffers cover earlier ones.
 */
package com.ixnevex.cxengine.implement.filters.helper

import android.opengl.GLES30

import com.ixnevex.cxengine.implement.filters.CXFilter
import com.ixnevex.cxengine.implement.filters.CXInputTextureProperties
import com.ixnevex.cxengine.implement.filters.Color
import com.ixnevex.cxengine.implement.filters.FxShaderCode
import com.ixnevex.cxengine.implement.filters.Rotation
import com.ixnevex.cxengine.implement.filters.clearFrameBuffer
import com.ixnevex.cxengine.implement.filters.convertToBuffer
import com.ixnevex.cxengine.implement.filters.disableBlending
import com.ixnevex.cxengine.implement.filters.enableAdditiveBlending
import com.ixnevex.cxengine.implement.filters.renderQuad
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderContext

/**
 *
 *      混合缓存组图片
 *
 */
class FxRenderFramebuffers() : CXFilter(
    FxShaderCode.vertex_shader_1_input,
    FxShaderCode.fragment_shader_passthrough2
) {

    init {
        // Turned off so the target is not cleared to black before each layer, which would leave
        // only the last buffer visible.
        cleanBuffer = false
        CXRenderContext.CheckContext()
        shader.bind()
        shader.set_uniform("inputImageTexture", 0)
        shader.unbind()
    }


    override fun renderToTarget(
        target: CXFramebuffer,
        framebuffers: Array<CXFramebuffer>
    ): Int {
        CXRenderContext.CheckContext()
        CXRenderContext.CheckError()
        renderFramebuffer_ = target
        target.bind()

        // 按源 alpha 依次叠加各缓冲区
        enableAdditiveBlending()
        // Called after enableAdditiveBlending so that this source-alpha blend is the function in
        // effect: a source with alpha 0.25 contributes a quarter of its color and keeps three
        // quarters of the target's.
        GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA);

        framebuffers.forEach {
            innerRenderToTarget(target, it)
        }

        disableBlending()
        target.unbind()
        renderFramebuffer_ = null

        return 0
    }


    private fun innerRenderToTarget(
        target: CXFramebuffer,
        framebuffer: CXFramebuffer
    ) {

        // Uniforms are set per buffer, since each buffer is drawn in its own call.
        configureFramebufferSpecificUniforms(framebuffer)

        val textureProperties = arrayOf(
            CXInputTextureProperties(framebuffer.texture_id(), Rotation.noRotation.textureCoordinates())
        )

        if (cleanBuffer) {
            clearFrameBuffer(Color.black)
        }

        renderQuad(shader, convertToBuffer(framebuffer.vertices), textureProperties, uniformSettings)
    }

}
