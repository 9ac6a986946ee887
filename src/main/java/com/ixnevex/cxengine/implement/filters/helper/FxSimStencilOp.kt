/*
 * Mixes two inputs per pixel, using the alpha of a third input as the weight. Where that alpha is
 * 1 the first input shows, and where it is 0 the second input shows. All three framebuffers are
 * required, and only the first gets explicit unrotated coordinates. Drawing uses the base filter's
 * render path, with no blend state of its own.
 */
package com.ixnevex.cxengine.implement.filters.helper

import com.ixnevex.cxengine.implement.filters.CXFilter
import com.ixnevex.cxengine.implement.filters.CXInputTextureProperties
import com.ixnevex.cxengine.implement.filters.FxShaderCode
import com.ixnevex.cxengine.implement.filters.Rotation
import com.ixnevex.cxengine.implement.render.CXFramebuffer

class FxSimStencilOp: CXFilter(FxShaderCode.vertex_shader_input, fragmentShader) {
    override fun initialTextureProperties(inputFramebuffers: Array<CXFramebuffer>): Array<CXInputTextureProperties> {
        return arrayOf(
            CXInputTextureProperties(inputFramebuffers[0].texture_id(),
                Rotation.noRotation.textureCoordinates()),
            CXInputTextureProperties(inputFramebuffers[1].texture_id()),
            CXInputTextureProperties(inputFramebuffers[2].texture_id())
        )
    }

    companion object{
        /**
         * The stencil is sampled with y flipped (1.0 - y), so its rows are read in reverse
         * compared to the two color inputs. Example: stencil alpha 0.25, color 1.0 and color2 0.0
         * give 0.25.
         */
        val fragmentShader = """
        varying highp vec2 textureCoordinate;

        uniform sampler2D inputImageTexture;
        uniform sampler2D inputImageTexture2;
        uniform sampler2D inputImageTexture3;

        void main()
        {
            highp vec4 color = texture2D(inputImageTexture, textureCoordinate);
            highp vec4 color2 = texture2D(inputImageTexture2, textureCoordinate);
            highp vec4 stencil = texture2D(inputImageTexture3, vec2(textureCoordinate.x, 1.0-textureCoordinate.y));

            gl_FragColor = color*stencil.a + color2*(1.0-stencil.a);
        }
        """
    }

}
