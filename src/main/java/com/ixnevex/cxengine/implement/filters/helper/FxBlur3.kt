/*
 * Blurs the input in two render passes that share one averaging shader. The first pass reads the
 * input into a cache framebuffer the size of the input, stepping each sample by the stage texel
 * size for the current orientation. The second pass reads that framebuffer into the target,
 * stepping horizontally only. The pixelCount uniform, set directly or through blurRadius, sets how
 * many samples each pass averages, and the input's timestamp is passed on to the target.
 */
package com.ixnevex.cxengine.implement.filters.helper

import com.ixnevex.cxengine.implement.filters.CXFilter
import com.ixnevex.cxengine.implement.filters.CXFramebufferCache
import com.ixnevex.cxengine.implement.filters.CXInputTextureProperties
import com.ixnevex.cxengine.implement.filters.FxShaderCode
import com.ixnevex.cxengine.implement.filters.ImageOrientation
import com.ixnevex.cxengine.implement.filters.Rotation
import com.ixnevex.cxengine.implement.filters.renderQuad
import com.ixnevex.cxengine.implement.filters.standardImageVertices
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderContext
import com.ixnevex.cxengine.implement.render.CXRenderUtil

/**
 *      简单滤镜模糊的实现
 */
class FxBlur3() : CXFilter(FxShaderCode.vertex_shader_1_input, fragmentShader) {

    override fun reset() {
        CXRenderContext.async(CXRenderUtil.AsyncReset(shader))
    }

    companion object {

        /**
         * Averages pixelCount samples on a line through the pixel, starting pixelCount/2 texels
         * back with integer division: with 3 the samples sit at -1, 0 and +1 texel, and with 4
         * they sit at -2 through +1. Output alpha is always 1.
         */
        val fragmentShader = """
            uniform sampler2D inputImageTexture;
            uniform highp float texelWidth;
            uniform highp float texelHeight;
            uniform highp int pixelCount;

            varying highp vec2 textureCoordinate;

            void main()
            {
                highp vec4 sum = vec4(0.0);
                highp vec2 texel = vec2(texelWidth, texelHeight);
                highp vec2 texelIter = textureCoordinate - (texel*float(pixelCount/2));

                for(int i = 0; i < pixelCount; ++i)
                {
                    sum += texture2D(inputImageTexture, texelIter);
                    texelIter += texel;
                }

                gl_FragColor = vec4(sum.rgb/float(pixelCount), 1.0);
            }
            """
    }

    var pixelCount:Int = 3
        set(value) = uniformSettings.set("pixelCount", value)

    /**
     * The radius maps to a sample count of radius times 512, truncated and kept at least 1: 0.2
     * gives 102, and 0.001 gives 0, which becomes 1.
     */
    var blurRadius:Float = 0.2F
        set(value) = run {
            pixelCount = (value * 512).toInt().coerceAtLeast(1)
        }

    override fun renderToTarget(target: CXFramebuffer, framebuffers: Array<CXFramebuffer>): Int {
        CXRenderContext.CheckContext()
        CXRenderContext.CheckError()

        var ret = 0

        val input = framebuffers[0]
        val orientation = overriddenOutputRotation ?:
        input.orientation.rotationNeededForOrientation(ImageOrientation.portrait)
        // Holds the first pass result and is handed back to the cache once the second pass has
        // read it.
        val framebuffer = CXFramebufferCache.malloc(input.width, input.height)

        framebuffer?.bind()

        var textureProperties = arrayOf(
            CXInputTextureProperties(framebuffers[0].texture_id(), Rotation.noRotation.textureCoordinates())
        )

        var texelSize = input.initialStageTexelSize(orientation)
        uniformSettings.set("texelWidth", texelSize.width * 1F)
        uniformSettings.set("texelHeight", texelSize.height * 1F)
        renderQuad(shader, standardImageVertices, textureProperties, uniformSettings)

        framebuffer?.unbind()

        target.bind()

        textureProperties = arrayOf(
            CXInputTextureProperties(framebuffer!!.texture_id(), Rotation.noRotation.textureCoordinates())
        )
        texelSize = target.texelSize(Rotation.noRotation)
        uniformSettings["texelWidth"] = texelSize.width * 1F
        // A zero vertical step makes the shader's sample line horizontal for this pass.
        uniformSettings["texelHeight"] = 0F
        renderQuad(shader, standardImageVertices, textureProperties, uniformSettings)

        target.unbind()


        CXFramebufferCache.free(framebuffer)

        target.presentTimeUs = input.presentTimeUs
        return ret
    }

}
