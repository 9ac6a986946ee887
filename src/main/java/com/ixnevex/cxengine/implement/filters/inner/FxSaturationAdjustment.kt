/*
 * Saturation effect with one tunable uniform. The saturation property reads and writes the
 * uniformSettings entry that the shader receives as saturation. The init block starts that entry
 * at 1.0, so a new filter leaves the picture as it is.
 */
package com.ixnevex.cxengine.implement.filters.inner

import com.ixnevex.cxengine.implement.filters.CXFilter
import com.ixnevex.cxengine.implement.filters.FxInnerFilterDescription
import com.ixnevex.cxengine.implement.filters.FxShaderCode

/**
 * Mixes each pixel with its luminance: saturation 0 is grey, 1 leaves the input, above 1 strengthens
 * the colours.
 */
class FxSaturationAdjustment : CXFilter(description, FxShaderCode.vertex_shader_1_input, fragmentShader) {
    /**
     * Backed by the uniformSettings map rather than a field. The cast on read relies on the entry
     * holding a Float, which init and the setter both store.
     */
    var saturation: Float
        get() = uniformSettings["saturation"] as Float
        set(value) {
            uniformSettings["saturation"] = value
        }

    companion object {
        /**
         * mix(grey, colour, s) is grey + (colour - grey) * s. With luminance 0.4 and red 0.8, s =
         * 0.5 gives red 0.6 and s = 1.5 gives 1.0. Nothing clamps the result.
         */
        private const val fragmentShader = """
            varying highp vec2 textureCoordinate;

            uniform sampler2D inputImageTexture;
            uniform lowp float saturation;

            const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);

            void main()
            {
                lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);
                lowp float luminance = dot(textureColor.rgb, luminanceWeighting);
                gl_FragColor = vec4(mix(vec3(luminance), textureColor.rgb, saturation), textureColor.w);
            }
            """
        val description = FxInnerFilterDescription("Saturation") { FxSaturationAdjustment() }
    }

    init {
        uniformSettings["saturation"] = 1.0f
    }
}
