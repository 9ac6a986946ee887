/*
 * Draws the input through the second passthrough shader, blending it over the target by source
 * alpha. Init checks for a render context, then points the sampler at texture unit 0 while the
 * shader is bound. Each render turns blending on, sets the blend function, draws, and turns
 * blending off again.
 */
package com.ixnevex.cxengine.implement.filters.helper

import android.opengl.GLES30

import com.ixnevex.cxengine.helper.CXBindAble
import com.ixnevex.cxengine.implement.filters.CXFilter
import com.ixnevex.cxengine.implement.filters.CXInputTextureProperties
import com.ixnevex.cxengine.implement.filters.disableBlending
import com.ixnevex.cxengine.implement.filters.enableAdditiveBlending
import com.ixnevex.cxengine.implement.filters.FxShaderCode
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderContext

class FxTexPassthough2 : CXFilter(FxShaderCode.vertex_shader_1_input, FxShaderCode.fragment_shader_passthrough2){
    init {
        CXRenderContext.CheckContext()
        val bindAble = shader as CXBindAble?
        bindAble?.bind()
        shader.set_uniform("inputImageTexture", 0)
        bindAble?.unbind()
    }
    override fun internalRenderFunction(inputFramebuffer: CXFramebuffer, textureProperties: Array<CXInputTextureProperties>) {
         enableAdditiveBlending()
        // This comes after enableAdditiveBlending, so this function is the one in effect for the
        // draw. Example: red at alpha 0.25 over blue gives 0.25 red plus 0.75 blue.
        GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA)
        super.basicRender(inputFramebuffer, textureProperties)
        // Blending is switched off after the draw so that later filters don't inherit it.
        disableBlending()
    }
}
