/*
 * Draws a straight wipe mask with a coloured border band into a mask framebuffer. Its fragment
 * shader marks each pixel opaque black, border colour or transparent by comparing the pixel's x or
 * y with progress. updateRenderState reshapes the render progress into a wipe position and stores
 * it in progress, so it must run before renderMask each frame. renderMask maps direction to the
 * shader's numbering and a half-border thickness, binds the buffer and shader, uploads uniforms
 * and draws vertices_stage0 as a triangle strip.
 */
package unnamed

import android.graphics.Point
import android.graphics.PointF
import android.opengl.GLES30
import com.ixnevex.cxengine.helper.CXBindAble
import com.ixnevex.cxengine.implement.filters.Color
import com.ixnevex.cxengine.implement.filters.borderHeight
import com.ixnevex.cxengine.implement.filters.borderWidth
import com.ixnevex.cxengine.implement.filters.clearFrameBuffer
import com.ixnevex.cxengine.implement.filters.interpolation
import com.ixnevex.cxengine.implement.filters.interpolation_value
import com.ixnevex.cxengine.implement.filters.standardImageVertices
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderState
import java.nio.FloatBuffer

class FxMaskGenerator_BorderWipe():FxMaskGenerator(vertShader, fragShader) {
    override var direction:Int
        get() = currentDirection
        set(newvalue){
            currentDirection = newvalue
        }

    override fun updateRenderState(renderState: CXRenderState) {

        progress = renderState.renderProgress.toFloat()
        // The wipe rises to 0.5 by progress_stage[0] and stays between equal ends of 0.5 until
        // progress_stage[1]. It then rises from 0.5 to 1.0 until progress_stage[2] and stays at
        // 1.0 after that; the raw value is overwritten.
        if (progress < progress_stage[0]) {
            val progressLocal = interpolation(progress, 0.0f, progress_stage[0])
            progress = interpolation_value(progressLocal, 0.0f, 0.5f)
        } else if (progress < progress_stage[1]) {
            progress = interpolation_value(0.5f, 0.5f, 0.5f)
        } else if (progress < progress_stage[2]) {
            val progressLocal = interpolation(progress, progress_stage[1], 1.0f)
            progress = interpolation_value(progressLocal, 0.5f, 1.0f)
        } else {
            progress = 1.0f
        }
    }

    override fun renderMask(maskBuffer:CXFramebuffer){
        // the shader expects directions 2 and 3 swapped
        uniformSettings.set("direction", when(direction){
            2 -> 3
            3 -> 2
            else -> direction
        })
        // Incoming 2 and 3 become the shader's y-based cases and take half of borderHeight, while
        // the rest take half of borderWidth. For direction 2 and borderHeight 0.1, the shader gets
        // direction 3 and border 0.05.
        uniformSettings.set(
                "border",
                when (direction) {
                    2 -> borderHeight
                    3 -> borderHeight
                    else -> borderWidth
                }/2.0f)
        uniformSettings.set("border_color", Color(1.0f, 1.0f, 1.0f, 1.0f))
        uniformSettings.set("progress", progress)
        (maskBuffer as CXBindAble).bind(); clearFrameBuffer(Color.black)
        val shader = this.shader as CXBindAble?
        shader?.bind()
        val position = this.shader.get_attrib_location("position")
        uniformSettings.restoreShaderSettings(this.shader)
        // Rewinding resets the position the vertex pointer reads from; with two floats per vertex,
        // eight floats draw four strip vertices.
        vertices_stage0.rewind()
        val vertexCount = vertices_stage0.remaining()/2
        GLES30.glEnableVertexAttribArray(position)
        GLES30.glVertexAttribPointer(position, 2, GLES30.GL_FLOAT, false, 0, vertices_stage0)
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, vertexCount)
        shader?.unbind()
        maskBuffer.unbind()
    }

    /**
     * Directions 0 and 1 reach the shader unchanged; with the default 1, the black region grows in
     * from the right edge as progress rises.
     */
    var currentDirection = 1
    var vertices_stage0: FloatBuffer = standardImageVertices

    companion object{
        /**
         * Maps clip positions -1..1 to texture coordinates 0..1, so (-1, -1) becomes (0, 0).
         */
        private val vertShader = """
            attribute vec4 position;
            varying vec2 textureCoordinate;

            void main()
            {
                gl_Position = position;
                textureCoordinate = ((position+vec4(1.0, 1.0, 0.0, 0.0)) / 2.0).xy;
            }
        """.trimIndent()

        /**
         * Case 0 with progress 0.5 and border 0.05: x above 0.55 is transparent, x in (0.5, 0.55]
         * gets border_color, and the rest is opaque black. Case 1 mirrors this about 1 - progress
         * with black and transparent swapped, and cases 2 and 3 repeat both on y.
         */
        private val fragShader = """
            varying highp vec2 textureCoordinate;
            uniform highp float progress;
            uniform highp float border;
            uniform highp vec4  border_color;
            uniform int direction;

            void main( void )
            {
               highp vec4 texcolor;
               highp vec2 Texcoord = textureCoordinate;

               if (0 == direction)
               {
                  if (Texcoord.x > progress+border)         texcolor = vec4(0.0, 0.0, 0.0, 0.0);
                  else if (Texcoord.x > progress)           texcolor = border_color;
                  else                                      texcolor = vec4(0.0, 0.0, 0.0, 1.0);
               }
               else if (1 == direction)
               {
                  if (Texcoord.x > (1.0-progress)+border)   texcolor = vec4(0.0, 0.0, 0.0, 1.0);
                  else if (Texcoord.x > (1.0-progress))     texcolor = border_color;
                  else                                      texcolor = vec4(0.0, 0.0, 0.0, 0.0);
               }
               else if (2 == direction)
               {
                  if (Texcoord.y > progress+border)         texcolor = vec4(0.0, 0.0, 0.0, 0.0);
                  else if (Texcoord.y > progress)           texcolor = border_color;
                  else                                      texcolor = vec4(0.0, 0.0, 0.0, 1.0);
               }
               else if (3 == direction)
               {
                  if (Texcoord.y > (1.0-progress)+border)   texcolor = vec4(0.0, 0.0, 0.0, 1.0);
                  else if (Texcoord.y > (1.0-progress))     texcolor = border_color;
                  else                                      texcolor = vec4(0.0, 0.0, 0.0, 0.0);
               }

               gl_FragColor = texcolor;
            }""".trimIndent()

        var delta_width_0 = 0.5625
            private set
        var delta_width_1 = -0.4375
            private set
        /**
         * Corners sit at x ±1 and y ±delta_width_0.
         */
        val point_leftTop = PointF(-1.0f, -1.0f * delta_width_0.toFloat())
        val point_leftBottom = PointF(-1.0f, delta_width_0.toFloat())
        val point_rightTop = PointF(1.0f, -1.0f * delta_width_0.toFloat())
        val point_rightBottom = PointF(1.0f, delta_width_0.toFloat())
        val progress_stage = floatArrayOf(0.238095238f, 0.857142857f, 1.0f)

        /**
         * Returns a strip whose right edge runs from pointTop to pointBottom and whose left edge
         * lies width further left.
         */
        private fun buildSquade(pointTop:PointF, pointBottom:PointF, width: Float): FloatArray {
            return floatArrayOf(
                pointTop.x - width, pointTop.y,
                pointTop.x, pointTop.y,
                pointBottom.x - width, pointBottom.y,
                pointBottom.x, pointBottom.y
            )
        }

        /**
         * Returns a strip from pointLeft to pointRight plus that edge moved down by height;
         * buildSquade2 does the same in floats.
         */
        private fun buildSquade(pointLeft: Point, pointRight: Point, height: Int): IntArray {
            return intArrayOf(
                pointLeft.x, pointLeft.y,
                pointRight.x, pointRight.y,
                pointLeft.x, pointLeft.y + height,
                pointRight.x, pointRight.y + height
            )
        }

        private fun buildSquade2(pointLeft: PointF, pointRight: PointF, height: Float): FloatArray {
            return floatArrayOf(
                pointLeft.x, pointLeft.y,
                pointRight.x, pointRight.y,
                pointLeft.x, pointLeft.y + height,
                pointRight.x, pointRight.y + height
            )
        }
    }
}
