/*
 * Draws the first input using its own texture type and imageRotation's coordinates, through the
 * OES passthrough shaders. It sets cleanBuffer to false and puts the sampler on unit 0 through
 * uniformSettings. Each draw binds blend_one_one and sets source-alpha blending.
 */
package com.ixnevex.cxengine.implement.filters.helper

import android.opengl.GLES30

import com.ixnevex.cxengine.implement.filters.CXBlend
import com.ixnevex.cxengine.implement.filters.CXFilter
import com.ixnevex.cxengine.implement.filters.CXInputTextureProperties
import com.ixnevex.cxengine.implement.filters.FxShaderCode
import com.ixnevex.cxengine.implement.render.CXFramebuffer

class FxTexPassthoughOES : CXFilter(FxShaderCode.vertex_shader_passthrough, FxShaderCode.fragment_shader_passthrough_oes){
    init {
        cleanBuffer = false
        uniformSettings["inputImageTexture"] = 0
    }
    override fun initialTextureProperties(inputFramebuffers: Array<CXFramebuffer>): Array<CXInputTextureProperties> {
        // The input's texture_type is passed along so the texture is bound as the type the
        // framebuffer reports. Any inputs after the first are ignored.
        return arrayOf(CXInputTextureProperties(inputFramebuffers[0].texture_type(), inputFramebuffers[0].texture_id(), imageRotation.textureCoordinates()))
    }

    override fun internalRenderFunction(inputFramebuffer: CXFramebuffer, textureProperties: Array<CXInputTextureProperties>) {
        val blend = CXBlend.blend_one_one
        blend?.bind()
        // Set after the blend is bound so that this function applies to basicRender. It stays in
        // place until unbind.
        GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA)
        super.basicRender(inputFramebuffer, textureProperties)
        blend?.unbind()
    }
}
