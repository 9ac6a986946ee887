/*
 * Grey-scale effect registered under the name "Inkwell", whose description builds the filter. The
 * fragment shader replaces each pixel's colour by its weighted luma, stretched around mid-grey,
 * and keeps the pixel's alpha.
 */
package com.ixnevex.cxengine.implement.filters.inner

import com.ixnevex.cxengine.implement.filters.CXFilter
import com.ixnevex.cxengine.implement.filters.FxInnerFilterDescription
import com.ixnevex.cxengine.implement.filters.FxShaderCode

/**
 * Black and white: each pixel becomes its Rec. 601 luma with a little added contrast.
 */
class FxInkwellFilter : CXFilter(description, FxShaderCode.vertex_shader_input, fragmentShader) {
    companion object {
        val description = FxInnerFilterDescription("Inkwell") { FxInkwellFilter() }

        /**
         * Contrast is stretched around 0.5 and then clamped. A luma of 0.6 becomes (0.6 - 0.5) *
         * 1.2 + 0.5 = 0.62, while 0.95 gives 1.04, which is written as 1.0.
         */
        private const val fragmentShader = """
            varying highp vec2 textureCoordinate;

            uniform sampler2D inputImageTexture;

            const lowp vec3 W = vec3(0.299, 0.587, 0.114);

            void main()
            {
                lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);
                lowp float luma = clamp((dot(color.rgb, W) - 0.5) * 1.2 + 0.5, 0.0, 1.0);
                gl_FragColor = vec4(vec3(luma), color.a);
            }
            """
    }
}
