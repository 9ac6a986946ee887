/*
 * Copies the first input framebuffer onto the target with a passthrough shader over the standard
 * quad and no rotation, passing the texture's type along with its id. It then gives the target the
 * input's timestamp.
 */
package com.ixnevex.cxengine.implement.filters.helper

import com.ixnevex.cxengine.helper.CXBindAble
import com.ixnevex.cxengine.implement.filters.CXFilter
import com.ixnevex.cxengine.implement.filters.CXInputTextureProperties
import com.ixnevex.cxengine.implement.filters.FxShaderCode
import com.ixnevex.cxengine.implement.filters.Rotation
import com.ixnevex.cxengine.implement.filters.renderQuad
import com.ixnevex.cxengine.implement.filters.standardImageVertices
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderContext
import com.ixnevex.cxengine.implement.render.CXRenderUtil

/**
 *
 *      将输入纹理直接绘制到目标缓冲区
 *
 */
class FxScrollFrame() : CXFilter(
    FxShaderCode.vertex_shader_passthrough,
    FxShaderCode.fragment_shader_passthrough
) {

    override fun reset() {
        // Hands the shader reset to CXRenderContext.async rather than resetting inline.
        CXRenderContext.async(CXRenderUtil.AsyncReset(shader))
    }

    override fun renderToTarget(target: CXFramebuffer, framebuffers: Array<CXFramebuffer>): Int {
        CXRenderContext.CheckContext()
        CXRenderContext.CheckError()

        val framebuffer = framebuffers[0]

        // The target must also be a CXBindAble, and any other target makes this cast throw.
        val bindAble = target as CXBindAble

        bindAble.bind()

        val textureProperties = arrayOf(
            CXInputTextureProperties(framebuffer.texture_type(),framebuffer.texture_id(), Rotation.noRotation.textureCoordinates())
        )

        renderQuad(shader,standardImageVertices,textureProperties)


        bindAble.unbind()

        target.presentTimeUs = framebuffer.presentTimeUs

        return 0
    }

}
