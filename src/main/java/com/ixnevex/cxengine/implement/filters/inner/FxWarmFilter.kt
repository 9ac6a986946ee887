/*
 * Fixed warming tint with no uniforms. Each channel is scaled and offset, with red and green
 * pushed up and blue pulled down, and the result is clamped. Alpha passes through.
 */
package com.ixnevex.cxengine.implement.filters.inner

import com.ixnevex.cxengine.implement.filters.CXFilter
import com.ixnevex.cxengine.implement.filters.FxInnerFilterDescription
import com.ixnevex.cxengine.implement.filters.FxShaderCode

/**
 * Warmer colour temperature: red and yellow raised, blue lowered.
 */
class FxWarmFilter : CXFilter(description, FxShaderCode.vertex_shader_input, fragmentShader) {
    companion object {
        val description = FxInnerFilterDescription("Warm") { FxWarmFilter() }

        /**
         * The clamp keeps bright reds in range. A red of 0.95 gives 0.95 * 1.10 + 0.03 = 1.075,
         * which is written as 1.0.
         */
        private const val fragmentShader = """
            varying highp vec2 textureCoordinate;

            uniform sampler2D inputImageTexture;

            void main()
            {
                lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);
                lowp vec3 warm = color.rgb * vec3(1.10, 1.03, 0.85) + vec3(0.03, 0.01, 0.0);
                gl_FragColor = vec4(clamp(warm, 0.0, 1.0), color.a);
            }
            """
    }
}
