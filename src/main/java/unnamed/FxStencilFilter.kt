/*
 * Filter that knocks out the input image wherever a mask image is opaque. The fragment shader
 * multiplies each input colour by one minus the mask alpha, and keepAlpha chooses whether the
 * output alpha is the mask alpha or 1. The mask is held in maskBuffer, which starts as a 64x64
 * texture created with null data and is reloaded from storage whenever the stencil image path is
 * set. renderToTarget puts maskBuffer in as the second input before handing off to the base
 * filter.
 */
package unnamed

import com.ixnevex.cxedata.interfaces.Fx.CXEFxStencilData
import com.ixnevex.cxengine.implement.filters.CXFilter
import com.ixnevex.cxengine.implement.filters.CXInputTextureProperties
import com.ixnevex.cxengine.implement.filters.FxInnerFilterDescription
import com.ixnevex.cxengine.implement.filters.FxShaderCode
import com.ixnevex.cxengine.implement.filters.ImageOrientation
import com.ixnevex.cxengine.implement.filters.Rotation
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderContext

class FxStencilFilter : CXFilter(description, FxShaderCode.vertex_shader_2_input, fragmentShader), CXEFxStencilData {

    var imagePath: String = ""
    var maskBuffer: CXFramebuffer = CXFramebuffer()

    init {
        CXRenderContext.async({
            maskBuffer.init_texture(null, 64, 64)
        })
    }

    override fun getStencilImage(): String {
            return imagePath
        }
    /**
     * Runs synchronously on the render context. If loading from the path fails, the mask is
     * replaced by a 64x64 texture created with null data, so an earlier image is not kept.
     */
    override fun setStencilImage(value: String) {
            imagePath = value
            CXRenderContext.sync({
                if (!maskBuffer.init_texture_fromStorage(value)) {
                    maskBuffer.init_texture(null, 64, 64)
                }
            })
        }

    override fun getKeepAlpha(): Boolean {
            // Returns true only when the uniform holds the Int 1; an unset value or a value of
            // another type reads as false.
            return (uniformSettings["keepAlpha"] as? Int) == 1
        }
    override fun setKeepAlpha(value: Boolean) {
            uniformSettings["keepAlpha"] = if (value) 1 else 0
        }

    /**
     * The mask input is always flipped vertically. The image input follows
     * overriddenOutputRotation when it is set and portrait orientation otherwise.
     */
    override fun initialTextureProperties(inputFramebuffers: Array<CXFramebuffer>): Array<CXInputTextureProperties> {
        var textureProper: Array<CXInputTextureProperties> =
            arrayOf(CXInputTextureProperties(0), CXInputTextureProperties(0))
        overriddenOutputRotation?.let {
            textureProper[0] =
                inputFramebuffers[0].texturePropertiesForOutputRotation(it)
            textureProper[1] =
                inputFramebuffers[1].texturePropertiesForOutputRotation(Rotation.flipVertically)
        } ?: run {
            textureProper[0] =
                inputFramebuffers[0].texturePropertiesForTargetOrientation(ImageOrientation.portrait)
            textureProper[1] =
                inputFramebuffers[1].texturePropertiesForOutputRotation(Rotation.flipVertically)
        }
        return textureProper
    }

    companion object {

        val description = FxInnerFilterDescription("Stencil") {
            FxStencilFilter()
        }

        var fragmentShader = """
            varying highp vec2 textureCoordinate;
            varying highp vec2 textureCoordinate2;

            uniform sampler2D inputImageTexture;
            uniform sampler2D inputImageTexture2;
            uniform int keepAlpha;

            void main()
            {
                highp vec4 tex = texture2D(inputImageTexture, textureCoordinate);
                highp vec4 texMask = texture2D(inputImageTexture2, textureCoordinate2);
                highp vec4 textureColor = tex*(1.0-texMask.a);

                if (keepAlpha == 1){
                    gl_FragColor = vec4(textureColor.rgb, texMask.a);
                } else {
                    gl_FragColor = vec4(textureColor.rgb, 1.0);
                }
            }
            """
    }

    override fun renderToTarget(target: CXFramebuffer, framebuffers: Array<CXFramebuffer>): Int {
        // Assigning stencilImage calls setStencilImage, so the mask is loaded from storage again
        // before each render while a path is set; a blank path keeps the current mask.
        if (imagePath.isNotBlank()) {
            stencilImage = imagePath
        }

        // Any second input frame passed in is ignored, and maskBuffer takes its place.
        return super.renderToTarget(target, arrayOf(framebuffers[0], maskBuffer))
    }
}
