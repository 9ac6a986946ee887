/*
 * Renders a soft-edged band mask. updateRenderState turns render progress into two band edges that
 * move out from the middle at 0.5, widens each edge into a ramp five pixels either side, and
 * stores the four values in wipeRange. renderMask clears the mask to black, uploads wipeRange and
 * currentDirection as uniforms, and draws the unit square as a full-screen strip. The fragment
 * shader then sets alpha per pixel from texture x or y, so updateRenderState must run before
 * renderMask for the current band to be drawn.
 */
package unnamed

import android.opengl.GLES30
import com.ixnevex.cxengine.implement.filters.Color
import com.ixnevex.cxengine.implement.filters.clearFrameBuffer
import com.ixnevex.cxengine.implement.filters.directFloatArray
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderContext
import com.ixnevex.cxengine.implement.render.CXRenderState
import java.nio.FloatBuffer

class FxMaskGenerator_MiddleOut : FxMaskGenerator(vertShader, fragShader) {

    companion object {
        /**
         * Maps the 0..1 square to clip space -1..1 and keeps the unscaled position as
         * textureCoordinate, so the wipe values are compared against 0..1 screen fractions.
         */
        val vertShader: String =
                "attribute vec4 position;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "\n" +
                        "void main()\n" +
                        "{\n" +
                        "    textureCoordinate = position.xy;\n" +
                        "    gl_Position = vec4(position.x*2.0-1.0, position.y*2.0-1.0, 0.0, 1.0);\n" +
                        "}"

        /**
         * Alpha ramps up across wipeRange.x..y and down across z..w, so the visible band lies
         * between them. A direction of 0 or 2 measures x, 1 measures y, and any other value leaves
         * alpha at 1.
         */
        val fragShader: String =
                "uniform highp vec4 wipeRange;\n" +
                        "uniform int direction;\n" +
                        "\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "\n" +
                        "highp float wipeAlpha(highp float pos){\n" +
                        "    highp float border0 = smoothstep(wipeRange.x, wipeRange.y, pos);\n" +
                        "    highp float border1 = 1.0-smoothstep(wipeRange.z, wipeRange.w, pos);\n" +
                        "    return min(border0, border1);\n" +
                        "}\n" +
                        "\n" +
                        "void main( void )\n" +
                        "{\n" +
                        "    highp vec2 texcoord = textureCoordinate;\n" +
                        "    highp float alpha = 1.0;\n" +
                        "    if (0 == direction || 2 == direction) {\n" +
                        "        alpha = wipeAlpha(texcoord.x);\n" +
                        "    }\n" +
                        "    else if (1 == direction){\n" +
                        "        alpha = wipeAlpha(texcoord.y);\n" +
                        "    }\n" +
                        "    gl_FragColor = vec4(0.0, 0.0, 0.0, alpha);\n" +
                        "}"

        var DIRECTION_Vertical: Int = 1 // 上下
            private set
        var DIRECTION_Horizontal: Int = 2 // 左右
            private set
    }

    /**
     * Four band values packed for the vec4 uniform: the shader ramps alpha up across x..y and down
     * across z..w.
     */
    var wipeRange: Color = Color.white
    /**
     * DIRECTION_Vertical (1) makes the shader measure texture y, and DIRECTION_Horizontal (2)
     * makes it measure x.
     */
    var currentDirection: Int = DIRECTION_Vertical

    override fun renderMask(maskBuffer: CXFramebuffer) {
        CXRenderContext.CheckContext()
        CXRenderContext.CheckError()

        maskBuffer.bind()
        clearFrameBuffer(Color.black)

        shader?.bind()

        uniformSettings["wipeRange"] = wipeRange
        uniformSettings["direction"] = currentDirection

        uniformSettings.restoreShaderSettings(shader)

        // glVertexAttribPointer reads from the buffer's current position, so the position is reset
        // to the start before each draw.
        vertices.rewind()
        val position_location = shader.get_attrib_location("position")
        GLES30.glEnableVertexAttribArray(position_location)
        GLES30.glVertexAttribPointer(position_location, 2, GLES30.GL_FLOAT, false, 0, vertices)

        CXRenderContext.GL_Error()
        // Four vertices in strip order cover the whole target as two triangles.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
        shader?.unbind()

        maskBuffer.unbind()
    }


    var vertices: FloatBuffer = directFloatArray(
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f)


    override fun updateRenderState(renderState: CXRenderState) {

        this.progress = renderState.renderProgress.toFloat()

        // The edge points for progress p are 0.5 - 0.5p and 0.5 + 0.5p: at 0.4 they are 0.3 and
        // 0.7, and at 1 they reach 0 and 1.
        val edge = progress
        val wipePoint0 = 0.5f - 0.5f * edge
        val wipePoint1 = 0.5f + 0.5f * edge
        val pixelSize = renderSize.inv
        // Each ramp's half-width is five pixels along the measured axis; with pixelSize.height =
        // 0.001 and progress 0.4, wipeRange becomes (0.295, 0.305, 0.695, 0.705). Any other
        // direction keeps the wipeRange from an earlier call.
        if (DIRECTION_Vertical == currentDirection) {
            val screenSpacePixelW = pixelSize.height * 5f
            wipeRange = Color(wipePoint0 - screenSpacePixelW, wipePoint0 + screenSpacePixelW,
                    wipePoint1 - screenSpacePixelW, wipePoint1 + screenSpacePixelW)
        } else if (DIRECTION_Horizontal == currentDirection) {
            val screenSpacePixelH = pixelSize.width * 5f
            wipeRange = Color(wipePoint0 - screenSpacePixelH, wipePoint0 + screenSpacePixelH,
                    wipePoint1 - screenSpacePixelH, wipePoint1 + screenSpacePixelH)
        }
    }
}
