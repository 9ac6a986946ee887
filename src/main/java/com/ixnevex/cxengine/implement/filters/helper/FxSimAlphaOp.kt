/*
 * Multiplies each pixel of the first input by the alpha of the matching pixel in the second input,
 * and draws the result with the CXBlend.blend_one_one blend bound. initialTextureProperties gives
 * the first input unrotated coordinates and the second input none of its own, and
 * internalRenderFunction wraps basicRender in that blend's bind and unbind.
 */
package com.ixnevex.cxengine.implement.filters.helper

import com.ixnevex.cxengine.implement.filters.CXBlend
import com.ixnevex.cxengine.implement.filters.CXFilter
import com.ixnevex.cxengine.implement.filters.CXInputTextureProperties
import com.ixnevex.cxengine.implement.filters.FxShaderCode
import com.ixnevex.cxengine.implement.filters.Rotation
import com.ixnevex.cxengine.implement.render.CXFramebuffer

class FxSimAlphaOp: CXFilter(FxShaderCode.vertex_shader_input, fragmentShader){
    override fun  initialTextureProperties(inputFramebuffers: Array<CXFramebuffer>): Array<CXInputTextureProperties> {
        // Indexes 0 and 1 are read without a check, so at least two input framebuffers are needed.
        return arrayOf(
            CXInputTextureProperties(inputFramebuffers[0].texture_id(),
                Rotation.noRotation.textureCoordinates()),
            CXInputTextureProperties(inputFramebuffers[1].texture_id())
        )
    }

    override fun  internalRenderFunction(inputFramebuffer: CXFramebuffer, textureProperties: Array<CXInputTextureProperties>) {
        val blend = CXBlend.blend_one_one
        // If blend_one_one is null, both bind and unbind are skipped and basicRender draws with
        // whatever blend state is current.
        blend?.bind()
        super.basicRender(inputFramebuffer, textureProperties)
        blend?.unbind()
    }

    companion object{
        /**
         * Example: color (0.8, 0.4, 0.2, 1.0) with stencil alpha 0.5 gives (0.4, 0.2, 0.1, 0.5),
         * since every channel is scaled, alpha included.
         */
        val fragmentShader ="""
        varying highp vec2 textureCoordinate;

        uniform sampler2D inputImageTexture;
        uniform sampler2D inputImageTexture2;

        void main()
        {
            highp vec4 color = texture2D(inputImageTexture, textureCoordinate);
            highp vec4 stencil = texture2D(inputImageTexture2, textureCoordinate);
            gl_FragColor = color*stencil.a;
        }
        """
    }

}
