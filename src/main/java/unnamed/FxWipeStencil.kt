/*
 * Blends two input frames through a grayscale mask to draw stencil-shaped wipe transitions. Each
 * nested subclass pairs a registered transition name with one mask generator. Per frame,
 * updateRenderState passes the render state to the generator and stores the progress. Then
 * renderToTarget has the generator draw the mask into a cached framebuffer and draws one quad that
 * mixes the two frames by that mask.
 */
package unnamed

import com.ixnevex.cxedata.interfaces.Fx.CXEFxFilterDescription
import com.ixnevex.cxedata.interfaces.Fx.CXEFxWipeDataInterface
import com.ixnevex.cxengine.helper.CXBindAble
import com.ixnevex.cxengine.implement.filters.CXFilter
import com.ixnevex.cxengine.implement.filters.CXFramebufferCache
import com.ixnevex.cxengine.implement.filters.CXInputTextureProperties
import com.ixnevex.cxengine.implement.filters.FxShaderCode
import com.ixnevex.cxengine.implement.filters.FxTransitionFilterDescription
import com.ixnevex.cxengine.implement.filters.Rotation
import com.ixnevex.cxengine.implement.filters.renderQuad
import com.ixnevex.cxengine.implement.filters.standardImageVertices
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderContext
import com.ixnevex.cxengine.implement.render.CXRenderState

/**
 * Direction has no field here: the getter and setter read and write it on the generator, so it
 * lives as long as the generator does.
 */
open class FxWipeStencil private constructor(description: FxTransitionFilterDescription, private var maskGenerator: FxMaskGenerator):
        CXFilter(description as CXEFxFilterDescription, FxShaderCode.vertex_shader_1_input, fragmentShader), CXEFxWipeDataInterface{

    override fun renderToTarget(target: CXFramebuffer, framebuffers: Array<CXFramebuffer>): Int {
        CXRenderContext.CheckContext()
        CXRenderContext.CheckError()
        // The mask buffer takes its size from the generator's renderSize, not from the target, and
        // goes back to the cache once the quad is drawn.
        val maskBuffer = CXFramebufferCache.frameBufferCache.malloc()
        maskBuffer.init_framebuffer(null, maskGenerator.renderSize.width.toInt(), maskGenerator.renderSize.height.toInt())
        // The mask must be rendered before the target is bound, because the generator draws into
        // its own framebuffer.
        maskGenerator.renderMask(maskBuffer)
        (target as CXBindAble).bind()
        // The array order sets which texture each sampler reads: first frame, second frame, then
        // mask. Only the first frame is given explicit no-rotation coordinates.
        val texturesProperties = arrayOf(CXInputTextureProperties(framebuffers[0].texture_id(), Rotation.noRotation.textureCoordinates()),
                CXInputTextureProperties(framebuffers[1].texture_id()),
                CXInputTextureProperties(maskBuffer.texture_id()))
        renderQuad(shader, standardImageVertices, texturesProperties) {
            shader.set_uniform("progress", progress)
            shader.set_uniform("direction", direction)
        }
        target.unbind()
        CXFramebufferCache.free(maskBuffer)

        // The output frame takes its timestamp from the first input.
        target.presentTimeUs = framebuffers[0].presentTimeUs
        return 0
    }

    override fun updateRenderState(renderState: CXRenderState) {
        // The generator gets the state before progress is read, so the mask and the stored
        // progress come from the same render state.
        maskGenerator.updateRenderState(renderState)
        progress = renderState.renderProgress.toFloat()
    }

    private var progress = 0f

    override fun getDirection(): Int = maskGenerator.direction
    override fun setDirection(value: Int) { maskGenerator.direction = value }

    /**
     * Subclasses differ only in generator and name. MiddleOut and WipeStencil build the same
     * generator type under different names.
     */
    class Triangle: FxWipeStencil(description, FxMaskGenerator_EqTriangle()) {
        companion object {
            val description = FxTransitionFilterDescription("WipeStencilTriangle") { Triangle() }
        }
    }

    class MiddleOut: FxWipeStencil(description, FxMaskGenerator_MiddleOut()) {
        companion object {
            val description = FxTransitionFilterDescription("WipeStencilMiddleOut") { MiddleOut() }
        }
    }

    class WipeStencil: FxWipeStencil(description, FxMaskGenerator_MiddleOut()) {
        companion object {
            val description = FxTransitionFilterDescription("WipeStencil") { WipeStencil() }
        }
    }

    class WipeSlashL: FxWipeStencil(description, FxMaskGenerator_SlashL()) {
        companion object {
            val description = FxTransitionFilterDescription("SlashL") { WipeSlashL() }
        }
    }

    class WipeSlashLB: FxWipeStencil(description, FxMaskGenerator_BorderSlash()) {
        companion object {
            val description = FxTransitionFilterDescription("SlashLB") { WipeSlashLB() }
        }
    }

    class BorderWipe: FxWipeStencil(description, FxMaskGenerator_BorderWipe()) {
        companion object {
            val description = FxTransitionFilterDescription("WipeB") { BorderWipe() }
        }
    }

    class BorderWipeMO: FxWipeStencil(description, FxMaskGenerator_BorderWipeMO()) {
        companion object {
            val description = FxTransitionFilterDescription("WipeMO") { BorderWipeMO() }
        }
    }


    class BorderEqTriangle: FxWipeStencil(description, FxMaskGenerator_BorderWipeEqTriangle()) {
        companion object {
            val description = FxTransitionFilterDescription("WipeTriangleB") { BorderEqTriangle() }
        }
    }

    companion object {

        var index: Int = 0

        var stencil_idx: Int = 0

        /**
         * The mask alpha mixes the two frames: 0 shows the first frame and 1 shows the second. A
         * red channel above 0.8 mixes the first frame toward a gray of that red value instead. For
         * example, mask (0.9, 0, 0, 0.5) gives half the first frame and half 0.9 gray. A green
         * channel above 0.8 mixes from a gray of that green value into the second frame. Red is
         * tested first, and the output alpha is always 1.
         */
        val fragmentShader =
                """
            uniform sampler2D inputImageTexture;
            uniform sampler2D inputImageTexture2;
            uniform sampler2D inputImageTexture3;

            varying highp vec2 textureCoordinate;

            void main( void ) {
                highp vec2 Texcoord = textureCoordinate;
                highp vec4 texcolor1 = texture2D( inputImageTexture, Texcoord );
                highp vec4 texcolor2 = texture2D( inputImageTexture2, Texcoord );
                highp vec4 texAlpha = texture2D( inputImageTexture3, Texcoord );
                if (texAlpha.r > 0.8) {
                    gl_FragColor = vec4(mix(texcolor1.rgb, texAlpha.rrr, texAlpha.a), 1.0);
                } else if (texAlpha.g > 0.8) {
                    gl_FragColor = vec4(mix(texAlpha.ggg, texcolor2.rgb, texAlpha.a), 1.0);
                } else {
                    gl_FragColor = vec4(mix(texcolor1.rgb, texcolor2.rgb, texAlpha.a), 1.0);
                }
//                gl_FragColor = vec4(texAlpha.rgb, 1.0);
            }
        """.trimIndent()
    }
}
