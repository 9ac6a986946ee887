/*
 * Builds a frosted-glass look by chaining three sub-filters. The input is desaturated into one
 * cached framebuffer, blurred into a second, then luminance-range reduced into the target. The
 * three public properties only forward to those sub-filters, so all tuning lives on the children,
 * and the init block sets their starting values. Both scratch framebuffers are taken from the
 * shared cache and returned at the end of each render.
 */
package com.ixnevex.cxengine.implement.filters.inner

import com.ixnevex.cxengine.implement.filters.CXFilter
import com.ixnevex.cxengine.implement.filters.CXFramebufferCache
import com.ixnevex.cxengine.implement.filters.FxInnerFilterDescription
import com.ixnevex.cxengine.implement.filters.FxShaderCode
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderContext

class FxiOSBlur : CXFilter(description, FxShaderCode.vertex_shader_1_input, FxShaderCode.antique_fragment_shader) {

    val saturationFilter: FxSaturationAdjustment = FxSaturationAdjustment()
    val gaussianBlur: FxMaskGaussianBlurFilter2 = FxMaskGaussianBlurFilter2()
    val luminanceRange: FxLuminanceRangeReduction = FxLuminanceRangeReduction()

    var blurRadiusInPixels: Float
        get() = gaussianBlur.blurRadiusPixels
        set(value) {
            gaussianBlur.blurRadiusPixels = value
        }

    var saturation: Float
        get() = saturationFilter.saturation
        set(value) {
            saturationFilter.saturation = value
        }

    var rangeReductionFactor: Float
        get() = luminanceRange.rangeReductionFactor
        set(value) {
            luminanceRange.rangeReductionFactor = value
        }

    /**
     * Only framebuffers[0] sets the size, and both scratch buffers take its width and height, so
     * the blur runs at full input resolution.
     */
    override fun renderToTarget(target: CXFramebuffer, framebuffers: Array<CXFramebuffer>): Int {
        CXRenderContext.CheckContext()
        CXRenderContext.CheckError()

        val inputFramebuffer = framebuffers[0]

        val framebufferCache = CXFramebufferCache.frameBufferCache
        val used1 = framebufferCache.malloc()
        used1.init_framebuffer(null, inputFramebuffer.width, inputFramebuffer.height)

        val used2 = framebufferCache.malloc()
        used2.init_framebuffer(null, inputFramebuffer.width, inputFramebuffer.height)

        // saturation -> blur -> luminance range reduction
        saturationFilter.renderToTarget(used1, framebuffers)

        gaussianBlur.renderToTarget(used2, arrayOf(used1))

        luminanceRange.renderToTarget(target, arrayOf(used2))

        // Both scratch buffers go back to the cache only after the last pass has read used2.
        CXFramebufferCache.free(used1)
        CXFramebufferCache.free(used2)
        // The output takes the input frame's timestamp.
        target.presentTimeUs = inputFramebuffer.presentTimeUs

        return 0
    }

    /**
     * Defaults are saturation 0.8, range factor 0.6 and blur radius 48 px. Setting the wrapper
     * properties later replaces them, because they write the same sub-filter fields.
     */
    init {
        saturationFilter.saturation = 0.8f
        luminanceRange.rangeReductionFactor = 0.6f

        gaussianBlur.blurRadiusPixels = 48.0f
    }

    override fun reset() {
        super.reset()
        // The child resets run in the block handed to CXRenderContext.async, after the base reset.
        CXRenderContext.async {
            saturationFilter.reset()
            gaussianBlur.reset()
            luminanceRange.reset()
        }
    }

    companion object {
        /**
         * Shifts each channel by (0.5 − luminance) × rangeReduction, which pulls colors toward
         * mid-gray. Luminance 0.9 with factor 0.6 adds −0.24, and luminance 0.2 adds +0.18.
         */
        var fragmentShader: String = """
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

        /**
         * Registers the filter under "iOSBlur", with a factory that builds a new instance.
         */
        val description = FxInnerFilterDescription(
            "iOSBlur"
        ) {
            FxiOSBlur()
        }
    }

}
