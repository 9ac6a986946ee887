/*
 * Builds a diagonal band mask that first grows out from the centre and then widens as a transition
 * advances. updateRenderState turns the render progress into one or two four-point quads, scales
 * their y values by aspec, mirrors them for the right direction, and stores them as float buffers.
 * renderMask must run after it: it clears the mask to black, fills the outer quad red, then fills
 * the inner quad black, so while an inner quad exists only a red edge remains.
 */
package unnamed

import android.opengl.GLES30

import com.ixnevex.cxengine.helper.CXBindAble
import com.ixnevex.cxengine.implement.filters.Color
import com.ixnevex.cxengine.implement.filters.Tuple2
import com.ixnevex.cxengine.implement.filters.clearFrameBuffer
import com.ixnevex.cxengine.implement.filters.convertToBuffer
import com.ixnevex.cxengine.implement.filters.interpolation
import com.ixnevex.cxengine.implement.filters.interpolation_value
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderState

import java.nio.FloatBuffer

class FxMaskGenerator_SlashL : FxMaskGenerator(vertShader, fragShader) {

    var currentDirection = DIRECTION_Left
    /**
     * Only the value 2 selects DIRECTION_Right; any other value, including 0, falls back to
     * DIRECTION_Left.
     */
    override var direction: Int
        get() {
            return currentDirection
        }
        set(value) {
            currentDirection = if (value == 2) {
                DIRECTION_Right
            } else {
                DIRECTION_Left
            }
        }

    val aspec get() = renderSize.aspec

    companion object {

        var DIRECTION_Left: Int = 1
            private set
        var DIRECTION_Right: Int = 2
            private set

        private const val delta_width_0 = 0.5625
        private const val delta_width_1 = -0.4375

        val vertShader = """attribute vec4 position;

void main()
{
    highp vec4 pos = vec4(position.x, position.y, 0.0, 1.0);
    gl_Position = pos;
}"""
        val fragShader = """uniform highp vec4 wipeRange;
uniform highp vec4 outputColor;

void main( void )
{
    highp float alpha = 1.0;
    gl_FragColor = outputColor;
}"""

        private val m_line_0 = floatArrayOf(0f, 0f, 0f, 0f)
        /**
         * Endpoints of the full diagonal as [x0, y0, x1, y1]; m_line_0 puts both ends at the
         * origin, so interpolating between the two makes the line grow outward from the centre.
         */
        private val m_line_1 = floatArrayOf(delta_width_0.toFloat(), delta_width_0.toFloat(), -delta_width_0.toFloat(), -delta_width_0.toFloat())

        /**
         * Offsets the two ends of line by width to build a quad in triangle-strip order around the
         * diagonal. For example, m_line_1 with width 1.0 gives (-1.5625,-0.5625),
         * (-0.5625,-1.5625), (0.5625,1.5625), (1.5625,0.5625).
         */
        private fun buildSquade(line: FloatArray, width: Float): FloatArray {
            // 返回点的坐标交错排列[x1,y1, x2,y2, x3,y3, x4,y4]
            val square = floatArrayOf(
                line[2] - width, line[3],
                line[2], line[3] - width,

                line[0], line[1] + width,
                line[0] + width, line[1]
            )
            return square
        }

        /**
         * Upper bounds of the four stages: the line grows, the band widens to 1.0, the band holds,
         * and then it widens to 2.0.
         */
        private val progress_stage = floatArrayOf(0.25f, 0.5f, 0.8f, 1.0f)
    }

    /**
     * Written by updateRenderState and read by renderMask; vertices_inside is null whenever the
     * current stage needs no inner quad.
     */
    var vertices_stage0: FloatBuffer? = null
    var vertices_inside: FloatBuffer? = null

    var position = Tuple2(0.0f, 0.0f)
    var wipeRange = Color.white

    override fun updateRenderState(renderState: CXRenderState) {
        this.progress = renderState.renderProgress.toFloat()
        var vertices: FloatArray
        var vertices_inside_src: FloatArray? = null

        // Stage one moves each endpoint from m_line_0 toward m_line_1 while the band keeps a fixed
        // width of four pixel widths, and it builds no inner quad.
        if (progress < progress_stage[0]) {
            val q = interpolation(progress, 0.0f, progress_stage[0])
            val m = floatArrayOf(interpolation_value(q, m_line_0[0], m_line_1[0]), interpolation_value(q, m_line_0[1], m_line_1[1]), interpolation_value(q, m_line_0[2], m_line_1[2]), interpolation_value(q, m_line_0[3], m_line_1[3]))
            vertices = buildSquade(m, pixelWidth * 4)
        } else if (progress < progress_stage[1]) {
            val wipe = interpolation_value(interpolation(progress, progress_stage[0], progress_stage[1]), pixelWidth * 4, 1.0f)
            vertices = buildSquade(m_line_1, (wipe))
            // The inner quad is eight pixel widths narrower, so it is built only after the band is
            // wider than that; until then the band is drawn solid.
            if (wipe > pixelWidth * 8) {
                vertices_inside_src = buildSquade(m_line_1, (wipe) - pixelWidth * 8)
            }
        } else if (progress < progress_stage[2]) {
            // Hold stage: the width stays at 1.0 for the whole range.
            vertices = buildSquade(m_line_1, 1.0f)
            if (1.0 > pixelWidth * 8) {
                vertices_inside_src = buildSquade(m_line_1, (1.0f) - pixelWidth * 8)
            }
        } else {
            // Last stage: the width goes from 1.0 to 2.0, and the inner quad keeps the same
            // eight-pixel margin.
            val wipe = interpolation_value(interpolation(progress, progress_stage[2], 1.0f), 1.0f, 2.0f)
            vertices = buildSquade(m_line_1, wipe)
            if ((wipe) > pixelWidth * 8) {
                vertices_inside_src = buildSquade(m_line_1, (wipe) - pixelWidth * 8)
            }
        }

        // 处理宽高比
        vertices[1] *= aspec
        vertices[3] *= aspec
        vertices[5] *= aspec
        vertices[7] *= aspec

        // The inner quad gets the same scaling, so it stays nested inside the outer quad.
        vertices_inside_src?.let {
            it[1] *= aspec
            it[3] *= aspec
            it[5] *= aspec
            it[7] *= aspec
        }

        // Negating every x value mirrors both quads about the vertical axis, which tilts the
        // diagonal the other way.
        if (currentDirection == DIRECTION_Right) {
            vertices[0] *= -1  //x1,y1, x2,y2, x3,y3, x4,y4
            vertices[2] *= -1
            vertices[4] *= -1
            vertices[6] *= -1

            vertices_inside_src?.let {
                it[0] *= -1
                it[2] *= -1
                it[4] *= -1
                it[6] *= -1
            }
        }

        vertices_stage0 = convertToBuffer(vertices)
        vertices_inside = vertices_inside_src?.let { convertToBuffer(it) }
    }

    override fun renderMask(maskBuffer: CXFramebuffer) {

        (maskBuffer as CXBindAble).bind()

        // Clearing first makes everything outside the band black; without it, the band from the
        // previous frame would stay in the mask.
        clearFrameBuffer(Color.black)

        (shader as CXBindAble?)?.bind()

        var attribLocation = shader.get_attrib_location("position")

        vertices_stage0?.let {
            // rewind resets the buffer position so glVertexAttribPointer reads from the first
            // coordinate on every frame.
            it.rewind()
            uniformSettings["outputColor"] = Color(1.0f, 0.0f, 0.0f, 1.0f)
            uniformSettings.restoreShaderSettings(shader)
            GLES30.glEnableVertexAttribArray(attribLocation)
            GLES30.glVertexAttribPointer(attribLocation, 2, GLES30.GL_FLOAT, false, 0, it)
            GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
        }

        // Drawn after the red quad so its black fill covers the band's interior and leaves only a
        // red edge.
        vertices_inside?.let {
            it.rewind()
            uniformSettings["outputColor"] = Color(0.0f, 0.0f, 0.0f, 1.0f)
            uniformSettings.restoreShaderSettings(shader)
            GLES30.glEnableVertexAttribArray(attribLocation)
            GLES30.glVertexAttribPointer(attribLocation, 2, GLES30.GL_FLOAT, false, 0, it)
            GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
        }

        (shader as CXBindAble?)?.unbind()
        (maskBuffer as CXBindAble).unbind()
    }
}
