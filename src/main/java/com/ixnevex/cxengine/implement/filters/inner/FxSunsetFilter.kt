/*
 * Evening look. The shader first scales down green and blue of each pixel. It then screens an
 * orange glow over the pixel, with a strength that grows linearly with the texture's y coordinate.
 * Alpha is left as it was.
 */
package com.ixnevex.cxengine.implement.filters.inner

import com.ixnevex.cxengine.implement.filters.CXFilter
import com.ixnevex.cxengine.implement.filters.FxInnerFilterDescription
import com.ixnevex.cxengine.implement.filters.FxShaderCode

/**
 * Evening light: an orange glow, strongest at the top of the picture, over slightly lowered blue.
 */
class FxSunsetFilter : CXFilter(description, FxShaderCode.vertex_shader_input, fragmentShader) {
    companion object {
        val description = FxInnerFilterDescription("Sunset") { FxSunsetFilter() }

        /**
         * A screen blend only brightens. For base red 0.5, amount is 0.15 at y = 0 and red becomes
         * 1 - 0.5 * 0.85 = 0.575. At y = 1, amount is 0.4 and red becomes 0.7.
         */
        private const val fragmentShader = """
            varying highp vec2 textureCoordinate;

            uniform sampler2D inputImageTexture;

            const lowp vec3 glow = vec3(1.0, 0.55, 0.2);

            void main()
            {
                lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);
                lowp vec3 base = color.rgb * vec3(1.0, 0.92, 0.8);
                lowp float amount = 0.15 + 0.25 * textureCoordinate.y;
                lowp vec3 screen = 1.0 - (1.0 - base) * (1.0 - glow * amount);
                gl_FragColor = vec4(screen, color.a);
            }
            """
    }
}
