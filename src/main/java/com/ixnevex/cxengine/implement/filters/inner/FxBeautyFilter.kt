/*
 * Edge-preserving smoothing filter, registered as Beauty, using the shared single-input vertex
 * shader and its own fragment shader. The fragment shader reads a 5×5 neighbourhood and weights
 * each neighbour by how close its colour is to the centre. It then brightens the result by 6% plus
 * 0.02, capped at 1. The init block sets the sample step once.
 */
package com.ixnevex.cxengine.implement.filters.inner

import com.ixnevex.cxengine.helper.CXBindAble
import com.ixnevex.cxengine.implement.filters.CXFilter
import com.ixnevex.cxengine.implement.filters.FxInnerFilterDescription
import com.ixnevex.cxengine.implement.filters.FxShaderCode

/**
 * Skin smoothing: neighbours of similar colour are averaged (edges are kept), then the picture is
 * brightened a little.
 */
class FxBeautyFilter : CXFilter(description, FxShaderCode.vertex_shader_input, fragmentShader) {
    companion object {
        val description = FxInnerFilterDescription("Beauty") { FxBeautyFilter() }

        /**
         * Weight falls linearly with colour distance: 0 gives 1, 0.125 gives 0.5, and 0.25 or more
         * gives 0, so pixels across an edge add nothing. The centre counts twice: once at the
         * start, and again in the loop at i = j = 0.
         */
        private const val fragmentShader = """
            varying highp vec2 textureCoordinate;
            precision mediump float;

            uniform sampler2D inputImageTexture;
            uniform vec2 singleStepOffset;

            void main()
            {
                vec4 center = texture2D(inputImageTexture, textureCoordinate);
                vec3 sum = center.rgb;
                float weight = 1.0;
                for (int i = -2; i <= 2; i++)
                {
                    for (int j = -2; j <= 2; j++)
                    {
                        vec3 c = texture2D(inputImageTexture, textureCoordinate + singleStepOffset * vec2(i, j)).rgb;
                        float w = 1.0 - min(distance(c, center.rgb) * 4.0, 1.0);
                        sum += c * w;
                        weight += w;
                    }
                }
                vec3 smooth = sum / weight;
                gl_FragColor = vec4(min(smooth * 1.06 + 0.02, vec3(1.0)), center.a);
            }
            """
    }

    /**
     * The step is set once, with the program bound, as in FxSketchFilter.
     */
    init {
        (shader as CXBindAble).bind()
        // The step is one pixel of a 1280×720 frame and stays the same whatever the input size.
        shader.set_uniform("singleStepOffset", 1.0f / 1280.0f, 1.0f / 720.0f)
        (shader as CXBindAble).unbind()
    }
}
