/*
 * Pixelates a frame by snapping each texture coordinate to the center of a tile, either over the
 * whole frame or only inside a rectangle or circle. The mask setters record the shape and queue a
 * reset of the cached mask framebuffer on the render context. On its next call, renderToTarget
 * rebuilds the mask at the target's size. With a mask, the mosaic is drawn into a pooled
 * framebuffer and handed, with the untouched input and the mask, to the context's stencil
 * operation. Without a mask, it is drawn straight into the target.
 */
package com.ixnevex.cxengine.implement.filters.inner

import com.ixnevex.cxedata.interfaces.Fx.CXEFxCircleMask
import com.ixnevex.cxedata.interfaces.Fx.CXEFxMosaicDataInterface
import com.ixnevex.cxedata.interfaces.Fx.CXEFxRectangleMask
import com.ixnevex.cxengine.helper.CXBindAble
import com.ixnevex.cxengine.implement.filters.CXFilter
import com.ixnevex.cxengine.implement.filters.CXFramebufferCache
import com.ixnevex.cxengine.implement.filters.CXInputTextureProperties
import com.ixnevex.cxengine.implement.filters.Color
import com.ixnevex.cxengine.implement.filters.FxMaskFilterDescription
import com.ixnevex.cxengine.implement.filters.FxShaderCode
import com.ixnevex.cxengine.implement.filters.renderCircle
import com.ixnevex.cxengine.implement.filters.renderQuad
import com.ixnevex.cxengine.implement.filters.renderRectangle
import com.ixnevex.cxengine.implement.filters.standardImageVertices
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderContext

class FxMaskMosaicFilter : CXFilter(description, FxShaderCode.vertex_shader_1_input, fragmentShader), CXEFxMosaicDataInterface {
    companion object {
        val description = FxMaskFilterDescription("Mosaic") { FxMaskMosaicFilter() }
        /**
         * Each fragment samples the center of the tile it falls in. With fractionalWidthOfPixel
         * 0.01 and aspectRatio 1, x = 0.237 gives 0.237 - 0.007 + 0.005 = 0.235, so every x from
         * 0.23 up to 0.24 reads the same texel. Dividing the tile height by aspectRatio makes
         * tiles taller when the ratio is below 1.
         */
        var fragmentShader = "\n" +
                "        varying highp vec2 textureCoordinate;\n" +
                "\n" +
                "        uniform sampler2D inputImageTexture;\n" +
                "\n" +
                "        uniform highp float fractionalWidthOfPixel;\n" +
                "        uniform highp float aspectRatio;\n" +
                "\n" +
                "        void main()\n" +
                "        {\n" +
                "            highp vec2 sampleDivisor = vec2(fractionalWidthOfPixel, fractionalWidthOfPixel / aspectRatio);\n" +
                "\n" +
                "            highp vec2 samplePos = textureCoordinate - mod(textureCoordinate, sampleDivisor) + 0.5 * sampleDivisor;\n" +
                "            gl_FragColor = texture2D(inputImageTexture, samplePos );\n" +
                "        }\n" +
                "        "
    }

    /**
     * At most one shape is set at a time, because each setter clears the other.
     */
    private var rectangleMask: CXEFxRectangleMask? = null
    private var circleMask: CXEFxCircleMask? = null

    /**
     * Built lazily from the current shape; null means the mask must be redrawn, or that there is
     * no shape.
     */
    private var mask: CXFramebuffer? = null
    private var fractionalWidthOfAPixel = 0.01f
    private var fractionalWidthOfAPixelDefault = 1.0f / 2048.0f

    init {
        cleanBuffer = false
        // Both uniforms start at these values; the setters below change only
        // fractionalWidthOfPixel.
        uniformSettings["fractionalWidthOfPixel"] = 0.01f
        uniformSettings["aspectRatio"] = 1.0f
    }

    override fun renderToTarget(target: CXFramebuffer, framebuffers: Array<CXFramebuffer>): Int {
        CXRenderContext.CheckContext()
        CXRenderContext.CheckError()

        val framebuffer = framebuffers[0]

        configureFramebufferSpecificUniforms(framebuffer)

        val textureProperties = arrayOf(CXInputTextureProperties(framebuffer.texture_id(), imageRotation.textureCoordinates()))

        // The mask is rebuilt only while null, so a new shape takes effect once the async reset
        // has run on the render context. The mask is sized to the target, not the input.
        if (mask == null) {
            if (null != rectangleMask) {
                if (null == mask) mask = CXFramebuffer()
                mask!!.init_framebuffer(null, target.width, target.height)
                renderRectangle(this.mask!!, rectangleMask!!.topLeft, rectangleMask!!.size, Color.white, Color.black)
            } else if (null != circleMask) {
                if (null == mask) mask = CXFramebuffer()
                mask!!.init_framebuffer(null, target.width, target.height)
                renderCircle(mask!!, circleMask!!.radius, circleMask!!.center, Color.white, Color.black)
            }
        }

        if (mask != null) {
            val framebufferCache = CXFramebufferCache

            // The intermediate buffer is taken from the shared pool at the input's size and
            // returned once the stencil pass has read it.
            val middle = framebufferCache.frameBufferCache.malloc()
            middle.init_framebuffer(null, framebuffer.width, framebuffer.height)

            (middle as? CXBindAble)?.bind()

            renderQuad(this.shader, standardImageVertices, textureProperties, uniformSettings)

            (middle as? CXBindAble)?.unbind()

            // Passes the mosaic result, the original frame and the mask, in that order, to the
            // stencil pass, which writes into target.
            CXRenderContext.instance().fxSimStencilOp.renderToTarget(target, arrayOf(middle, framebuffer, this.mask!!))
            framebufferCache.free(middle)
        } else {
            (target as? CXBindAble)?.bind()

            renderQuad(this.shader, standardImageVertices, textureProperties, uniformSettings)

            (target as? CXBindAble)?.unbind()
        }

        // Carries the input frame's timestamp over to the output.
        target.presentTimeUs = framebuffer.presentTimeUs

        return 0
    }

    override fun setRectangleMask(rectangleMask: CXEFxRectangleMask) {
        this@FxMaskMosaicFilter.rectangleMask = rectangleMask
        circleMask = null

        // The mask framebuffer is released on the render context rather than on the caller's
        // thread. Setting it to null makes the next renderToTarget redraw it from the new shape.
        CXRenderContext.async(Runnable {
            mask?.reset()
            mask = null
        })
    }

    override fun getRectangleMask(): CXEFxRectangleMask? {
        return rectangleMask
    }

    override fun setCircleMask(circleMask: CXEFxCircleMask) {
        this@FxMaskMosaicFilter.circleMask = circleMask
        rectangleMask = null

        CXRenderContext.async(Runnable {
            mask?.reset()
            mask = null
        })
    }

    override fun getCircleMask(): CXEFxCircleMask? {
        return circleMask
    }

    override fun setTileSize(tileSize: Float) {
        uniformSettings.set("fractionalWidthOfPixel", tileSize)
    }
    override fun getTileSize(): Float {
        return uniformSettings["fractionalWidthOfPixel"] as Float
    }

    /**
     * The simple control drives the same uniform as the tile size, so the two setters overwrite
     * each other.
     */
    override fun setSimpleParamCtrl(simpleParamCtrl: Float) {
        uniformSettings.set("fractionalWidthOfPixel", simpleParamCtrl)
    }
    override fun getSimpleParamCtrl(): Float {
        return this.getTileSize()
    }

    override fun getName(): String {
        return description?.name ?: "none"
    }
}
