/*
 * Pulls each pixel's color toward mid-gray by an amount proportional to how far its luminance is
 * from 0.5, which narrows the luminance range; the strength is the rangeReduction uniform, and the
 * Kotlin property reads and writes it in the filter's uniform settings.
 */
package com.ixnevex.cxengine.implement.filters.inner

import com.ixnevex.cxengine.implement.filters.CXFilter
import com.ixnevex.cxengine.implement.filters.FxInnerFilterDescription
import com.ixnevex.cxengine.implement.filters.FxShaderCode

class FxLuminanceRangeReduction : CXFilter(description, FxShaderCode.vertex_shader_1_input, fragmentShader) {
    var rangeReductionFactor: Float
        get() = uniformSettings["rangeReduction"] as Float
        set(value) {
            uniformSettings["rangeReduction"] = value
        }

    companion object {
        var fragmentShader = """
            varying highp vec2 textureCoordinate;

            uniform sampler2D inputImageTexture;
            uniform lowp float rangeReduction;

            // Values from \"Graphics Shaders: Theory and Practice\" by Bailey and Cunningham
            const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);

            void main()
            {
                lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);
                mediump float luminance = dot(textureColor.rgb, luminanceWeighting);
                mediump float luminanceRatio = ((0.5 - luminance) * rangeReduction);

                gl_FragColor = vec4((textureColor.rgb) + (luminanceRatio), textureColor.w);
            }
            """
            private set
        val description = FxInnerFilterDescription("LuminanceRangeReduction") { FxLuminanceRangeReduction() }
    }

    init {
        // The default strength is 0.6. A pixel with luminance 0.9 gets (0.5 − 0.9) × 0.6 = −0.24
        // added to each of R, G and B, and its alpha is copied unchanged.
        uniformSettings["rangeReduction"] = 0.6f
    }
}
