/*
 * Turns a frame into a grayscale pencil-sketch look in a single shader pass. The constructor fixes
 * the sampling step once. The fragment shader then compares each pixel's luminance with that of
 * the brightest color in its 5×5 neighborhood.
 */
package com.ixnevex.cxengine.implement.filters.inner

import com.ixnevex.cxengine.helper.CXBindAble
import com.ixnevex.cxengine.implement.filters.CXFilter
import com.ixnevex.cxengine.implement.filters.FxInnerFilterDescription
import com.ixnevex.cxengine.implement.filters.FxShaderCode

class FxSketchFilter : CXFilter(description, FxShaderCode.vertex_shader_input, fragmentShader) {
    companion object {
        val description = FxInnerFilterDescription("Sketch") { FxSketchFilter() }
        /**
         * Luminance uses the weights 0.299, 0.587 and 0.114. contour divides the center's
         * luminance by that of the per-channel maximum over the 25 samples. Because the center is
         * one of those samples, contour is at most 1: flat areas come out near white and pixels
         * darker than their surroundings come out darker. For example, gray1 0.3 against gray2 0.6
         * gives 0.5. threshold ends as the window's mean luminance, and the output keeps the
         * input's alpha.
         */
        private var fragmentShader = "\n" +
            "            varying highp vec2 textureCoordinate;\n" +
            "            precision mediump float;\n\n" +
            "            uniform sampler2D inputImageTexture;\n" +
            "            uniform vec2 singleStepOffset;\n\n" +
            "            const highp vec3 W = vec3(0.299,0.587,0.114);\n" +
            "\n" +
            "            void main()\n" +
            "            {\n" +
            "                float threshold = 0.0;\n" +
            "                //pic1\n" +
            "                vec4 oralColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "\n" +
            "                //pic2\n" +
            "                vec3 maxValue = vec3(0.,0.,0.);\n" +
            "\n" +
            "                for(int i = -2; i<=2; i++)\n" +
            "                {\n" +
            "                    for(int j = -2; j<=2; j++)\n" +
            "                    {\n" +
            "                        vec4 tempColor = texture2D(inputImageTexture, textureCoordinate+singleStepOffset*vec2(i,j));\n" +
            "                        maxValue.r = max(maxValue.r,tempColor.r);\n" +
            "                        maxValue.g = max(maxValue.g,tempColor.g);\n" +
            "                        maxValue.b = max(maxValue.b,tempColor.b);\n" +
            "                        threshold += dot(tempColor.rgb, W);\n" +
            "                    }\n" +
            "                }\n" +
            "                //pic3\n" +
            "                float gray1 = dot(oralColor.rgb, W);\n" +
            "\n" +
            "                //pic4\n" +
            "                float gray2 = dot(maxValue, W);\n" +
            "\n" +
            "                //pic5\n" +
            "                float contour = gray1 / gray2;\n" +
            "\n" +
            "                threshold = threshold / 25.;\n" +
            "                float alpha = max(1.0,gray1>threshold?1.0:(gray1/threshold));\n" +
            "\n" +
            "                float result = contour * alpha + (1.0-alpha)*gray1;\n" +
            "\n" +
            "                gl_FragColor = vec4(vec3(result,result,result), oralColor.w);\n" +
            "            }\n" +
            "        "
    }

    /**
     * The step is set only here, as a fixed fraction of texture coordinates, so the window covers
     * more pixels on larger inputs. On a 2000-pixel-wide frame, one step is 2 pixels, so the 5×5
     * window spans 8 pixels from edge to edge.
     */
    init {
        cleanBuffer = false
        (shader as CXBindAble)?.bind()
        // The window spans ±2 steps of 0.001 of the texture size, horizontally and
        // vertically.
        shader.set_uniform("singleStepOffset", (1.0f / 1000.0f), (1.0f / 1000.0f))
        (shader as CXBindAble)?.unbind()
    }
}
