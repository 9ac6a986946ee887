/*
 * Draws a two-colour mask into a framebuffer. After clearing to transparent, it fills the triangle
 * strip in vertices_stage0 with frontColor, then the strip in vertices_inside with backColor. The
 * vertex shader passes each position through unchanged as clip-space x and y, and the fragment
 * shader outputs only the outputColor uniform.
 */
package unnamed

import android.opengl.GLES30
import com.ixnevex.cxengine.helper.CXBindAble
import com.ixnevex.cxengine.implement.filters.Color
import com.ixnevex.cxengine.implement.filters.clearFrameBuffer
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import java.nio.FloatBuffer

open class FxMaskGenerator_Border : FxMaskGenerator {
    companion object {
        private val delta_width_0 = 0.5625
        private val delta_width_1 = -0.4375

        private val frontColor = Color(1f, 0f, 0f, 1f)
        private val backColor = Color(0f, 1f, 0f, 1f)

        private val m_line_0 = floatArrayOf(1.0f, 1.0f, 0.5625f, 0.5625f)
        private val m_line_1 = floatArrayOf(0.5625f, 0.5625f, -0.5625f, -0.5625f)

        private val progress_stage = floatArrayOf(0.25f, 0.5f, 0.8f, 1.0f)

        private val vertShader = "attribute vec4 position;\n" +
                "void main()\n" +
                "{\n" +
                "    highp vec4 pos = vec4(position.x, position.y, 0.0, 1.0);\n" +
                "    gl_Position = pos;\n" +
                "}"

        private val fragShader = "uniform highp vec4 wipeRange;\n" +
                "uniform highp vec4 outputColor;\n" +
                "\n" +
                "void main( void )\n" +
                "{\n" +
                "    highp float alpha = 1.0;\n" +
                "    gl_FragColor = outputColor;\n" +
                "}"
    }

    /**
     * Each vertex buffer stays null until it is set elsewhere. A null buffer, or one with fewer
     * than six floats (three two-float vertices), is skipped when drawing.
     */
    var vertices_inside: FloatBuffer? = null
    var vertices_stage0: FloatBuffer? = null
    var vertices_texcoord: FloatBuffer? = null
    /**
     * Read once from the render size at construction.
     */
    var aspec = renderSize.aspec
    var wipeRange = Color.white

    constructor(vertexShader: String, fragmentShader: String) : super(vertexShader, fragmentShader) {}
    constructor() : this(vertShader, fragShader) {}

    override fun renderMask(maskBuffer: CXFramebuffer) {
        maskBuffer.bind()
        clearFrameBuffer(Color.transparent)

        val shaderBindAble = shader as CXBindAble?
        shaderBindAble?.bind()

        val positionLocation = shader.get_attrib_location("position")
        val texcoordLocation = shader.get_attrib_location("texcoord")

        // The position is reset to 0 so that remaining() counts the whole buffer; for example, 8
        // floats give 4 vertices, drawn as a strip of two triangles.
        vertices_stage0?.let{
            it.position(0)
            if (it.remaining() >= 6) {
                val vertexCount = it.remaining() / 2
                // The colour is stored in the uniform settings and then pushed to the shader bound
                // above.
                uniformSettings["outputColor"] = frontColor
                uniformSettings.restoreShaderSettings(shader)

                vertices_texcoord?.let { texcoord ->
                    texcoord.rewind()
                    GLES30.glEnableVertexAttribArray(texcoordLocation)
                    GLES30.glVertexAttribPointer(texcoordLocation, 2, GLES30.GL_FLOAT, false, 0, texcoord)
                }

                GLES30.glEnableVertexAttribArray(positionLocation)
                GLES30.glVertexAttribPointer(positionLocation, 2, GLES30.GL_FLOAT, false, 0, it)
                GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, vertexCount)
            }
        }

        vertices_inside?.let {
            it.position(0)
            if (it.remaining() >= 6) {
                val vertexCount = it.remaining() / 2
                // Same steps as the stage0 pass but in backColor, so the inside region is drawn
                // after the front-coloured strip and over it.
                uniformSettings["outputColor"] = backColor
                uniformSettings.restoreShaderSettings(shader)

                vertices_texcoord?.let { texcoord ->
                    texcoord.rewind()
                    GLES30.glEnableVertexAttribArray(texcoordLocation)
                    GLES30.glVertexAttribPointer(texcoordLocation, 2, GLES30.GL_FLOAT, false, 0, texcoord)
                }

                GLES30.glEnableVertexAttribArray(positionLocation)
                GLES30.glVertexAttribPointer(positionLocation, 2, GLES30.GL_FLOAT, false, 0, it)
                GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, vertexCount)
            }
        }

        // The shader and then the mask buffer are unbound, the reverse of the binding order used
        // at the start.
        shaderBindAble?.unbind()
        maskBuffer.unbind()
    }
}
