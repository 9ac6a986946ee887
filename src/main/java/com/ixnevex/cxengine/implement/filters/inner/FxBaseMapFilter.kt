/*
 * Applies a color grade built from three lookup images, blending the remapped color back with the
 * original at a fixed strength. The Amaro, Sierra and Hudson objects each hold a description whose
 * factory builds this filter with its own three image paths. The constructor loads the images into
 * framebuffers and sets strength. renderToTarget binds the input plus the three images and draws
 * one quad, and reset queues resets of the shader and all three images on the render context.
 */
package com.ixnevex.cxengine.implement.filters.inner

import com.ixnevex.cxengine.helper.CXBindAble
import com.ixnevex.cxengine.implement.filters.CXFilter
import com.ixnevex.cxengine.implement.filters.FxInnerFilterDescription
import com.ixnevex.cxengine.implement.filters.FxShaderCode
import com.ixnevex.cxengine.implement.filters.Rotation
import com.ixnevex.cxengine.implement.filters.createInputTextureProperties
import com.ixnevex.cxengine.implement.filters.renderQuad
import com.ixnevex.cxengine.implement.filters.standardImageVertices
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderContext
import com.ixnevex.cxengine.implement.render.CXRenderUtil

class FxBaseMapFilter(desc: FxInnerFilterDescription, strCurveImage:String,
    strGrayFrame0: String, strGrayFrame1:String): CXFilter(
    desc,
    FxShaderCode.vertex_shader_input,
    fragmentShader
) {
    /**
     * The factory lambda reads descriptionProxy only when it runs, after description is assigned,
     * so each filter it builds receives this object's current description. Sierra and Hudson
     * repeat the pattern.
     */
    object Amaro {
        var description =
            FxInnerFilterDescription("Amaro") { FxBaseMapFilter(descriptionProxy, "filter/brannan_blowout.png",
                "filter/overlaymap.png", "filter/amaromap.png") }
        val descriptionProxy: FxInnerFilterDescription
            get() = description
    }

    object Sierra {
        var description =
            FxInnerFilterDescription("Sierra") { FxBaseMapFilter(descriptionProxy, "filter/sierravignette.png",
                "filter/overlaymap.png", "filter/sierramap.png") }
        val descriptionProxy: FxInnerFilterDescription
            get() = description
    }

    object Hudson {
        var description =
            FxInnerFilterDescription("Hudson") { FxBaseMapFilter(descriptionProxy, "filter/hudsonbackground.png",
                "filter/overlaymap.png", "filter/hudsonmap.png") }
        val descriptionProxy: FxInnerFilterDescription
            get() = description
    }

    /**
     * Each is filled from one constructor path in init and is reset in reset().
     */
    private var curveImage = CXFramebuffer()
    private var grayFrame0 = CXFramebuffer()
    private var grayFrame1 = CXFramebuffer()

    init {
        curveImage.init_texture(strCurveImage)
        grayFrame0.init_texture(strGrayFrame0)
        grayFrame1.init_texture(strGrayFrame1)

        val sh = shader as CXBindAble?
        sh?.bind()
        // Set once here and not changed by renderToTarget, so the output stays half original and
        // half mapped.
        shader.set_uniform("strength", 0.5f)
        sh?.unbind()
    }

    override fun renderToTarget(target: CXFramebuffer, framebuffers: Array<CXFramebuffer>): Int {
        CXRenderContext.CheckContext()
        CXRenderContext.CheckError()
        val render_target = target as CXBindAble
        // Only the first input frame is used, and its timestamp is copied to target at the end.
        val framebuffer = framebuffers[0]
        render_target.bind()

        // Input frame, blowout curve, overlay map and color map, in sampler order
        val texture_properties = arrayOf(
                createInputTextureProperties(framebuffer.texture_id(), Rotation.noRotation),
                createInputTextureProperties(curveImage.texture_id()),
                createInputTextureProperties(grayFrame0.texture_id()),
                createInputTextureProperties(grayFrame1.texture_id())
                )

        renderQuad(shader,
                standardImageVertices,
                texture_properties)

        render_target.unbind()

        target.presentTimeUs = framebuffer.presentTimeUs

        return 0
    }

    override fun reset() {
        // Each GL object is reset through CXRenderContext.async rather than directly. The casts
        // assume the shader and the three framebuffers implement IXReset; a failing cast throws
        // and stops the remaining calls.
        CXRenderContext.async(CXRenderUtil.AsyncReset(shader as CXRenderUtil.IXReset))
        CXRenderContext.async(CXRenderUtil.AsyncReset(curveImage as CXRenderUtil.IXReset))
        CXRenderContext.async(CXRenderUtil.AsyncReset(grayFrame0 as CXRenderUtil.IXReset))
        CXRenderContext.async(CXRenderUtil.AsyncReset(grayFrame1 as CXRenderUtil.IXReset))
    }

    companion object {
        /**
         * Each channel is first looked up in inputImageTexture3 at x = curve value and y = input
         * value. It is then looked up in inputImageTexture4 at y = .16666, .5 and .83333, the
         * middles (1/6, 1/2, 5/6) of three equal horizontal bands, for red, green and blue. mix
         * then blends the result with the original: with strength 0.5, an original of 0.2 and a
         * mapped 0.6 give 0.4.
         */
        var fragmentShader:String =
                """
            precision highp float;

            varying mediump vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform sampler2D inputImageTexture2;
            //blowout;
            uniform sampler2D inputImageTexture3;

            //overlay;
            uniform sampler2D inputImageTexture4;
            //map
            uniform float strength;
            void main()
            {
                vec4 originColor = texture2D(inputImageTexture, textureCoordinate);
                vec4 texel = texture2D(inputImageTexture, textureCoordinate);
                vec3 bbTexel = texture2D(inputImageTexture2, textureCoordinate).rgb;
                texel.r = texture2D(inputImageTexture3, vec2(bbTexel.r, texel.r)).r;
                texel.g = texture2D(inputImageTexture3, vec2(bbTexel.g, texel.g)).g;
                texel.b = texture2D(inputImageTexture3, vec2(bbTexel.b, texel.b)).b;
                vec4 mapped;
                mapped.r = texture2D(inputImageTexture4, vec2(texel.r, .16666)).r;
                mapped.g = texture2D(inputImageTexture4, vec2(texel.g, .5)).g;
                mapped.b = texture2D(inputImageTexture4, vec2(texel.b, .83333)).b;
                mapped.a = 1.0;

                mapped.rgb = mix(originColor.rgb, mapped.rgb, strength);
                gl_FragColor = mapped;
            }
        """
    }
}
