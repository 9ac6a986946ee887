/*
 * Builds the clip-space quads for a middle-out border wipe. Each updateRenderState call splits
 * render progress into four stages by progress_stage, then derives the start points and a
 * half-thickness outOffset. It builds an outer quad and, once outOffset exceeds the border size,
 * an inner quad shrunk by that size. Vertical mode spans the quads between the left and right
 * start points and offsets them in y, while horizontal mode spans top to bottom and offsets them
 * in x. Both quads have their y values scaled by aspec before being stored in vertices_stage0 and
 * vertices_inside.
 */
package unnamed

import android.graphics.PointF
import com.ixnevex.cxengine.implement.render.CXRenderState
import com.ixnevex.cxengine.implement.filters.borderHeight
import com.ixnevex.cxengine.implement.filters.borderWidth
import com.ixnevex.cxengine.implement.filters.convertToBuffer
import com.ixnevex.cxengine.implement.filters.directFloatArray
import com.ixnevex.cxengine.implement.filters.interpolation
import com.ixnevex.cxengine.implement.filters.interpolation_value
import java.nio.FloatBuffer

/**
 * Generator the border mask for middle out wipe transitions
 */
class FxMaskGenerator_BorderWipeMO(_direction: Int = WIPE_MO_DIRECTION.vertical.value) : FxMaskGenerator_Border(vertShader, fragShader) {


    /**
     * Holds the mode read by updateRenderState; only the vertical and horizontal enum values build
     * quads, and any other value leaves both vertex buffers untouched.
     */
    var currentDirection = _direction

    /**
     * Routes the inherited direction property to currentDirection, so setting it through the base
     * type changes what the next updateRenderState builds.
     */
    override var direction: Int
        get() = currentDirection
        set(value) {
            currentDirection = value
        }

    companion object {
        /**
         * Passes position straight to gl_Position, so the quad coordinates built in
         * updateRenderState are already in clip space.
         */
        val vertShader: String =
                "attribute vec4 position;\n" +
                        "\n" +
                        "void main()\n" +
                        "{\n" +
                        "    highp vec4 pos = vec4(position.x, position.y, 0.0, 1.0);\n" +
                        "    gl_Position = pos;\n" +
                        "}"

        val fragShader: String =
                "uniform highp vec4 wipeRange;\n" +
                        "uniform highp vec4 outputColor;\n" +
                        "\n" +
                        "void main( void )\n" +
                        "{\n" +
                        "    highp float alpha = 1.0;\n" +
                        "    gl_FragColor = outputColor;\n" +
                        "}"


        var delta_width_0 = 0.5625f
            private set
        var delta_width_1 = -0.4375f
            private set

        /**
         * In the first stage, each of the four start points moves out from the center to these
         * ends; left sits at x = 1 and right at x = -1 as written, and top and bottom sit at -/+
         * delta_width_0.
         */
        val point_start_center = PointF(0f, 0f)
        val point_start_Top = PointF(0f, -delta_width_0)
        val point_start_Bottom = PointF(0f, delta_width_0)
        val point_start_Left = PointF(1f, 0f)
        val point_start_Right = PointF(-1f, 0f)

        /**
         * Stage bounds on progress: [0, 0.208) opens from the center, [0.208, 0.333) widens the
         * offset, [0.333, 0.875) holds it, and from 0.875 to 1 widens it again.
         */
        val progress_stage = floatArrayOf(0.20833333f, 0.33333334f, 0.875f, 1f)

        /**
         * Returns four x, y pairs in triangle-strip order for a band of half-width offset around
         * the segment from pointTop to pointBottom; e.g. top (0, -0.5625), bottom (0, 0.5625) and
         * offset 0.1 give x from -0.1 to 0.1.
         */
        fun buildSquade(pointTop: PointF, pointBottom: PointF, offset: Float): FloatArray {
            return floatArrayOf(
                pointTop.x - offset, pointTop.y,
                pointTop.x + offset, pointTop.y,
                pointBottom.x - offset, pointBottom.y,
                pointBottom.x + offset, pointBottom.y)
        }

        /**
         * Like buildSquade but offsets in y: x comes from the two points, and y runs from
         * pointLeft.y - offset to pointRight.y + offset, again in strip order.
         */
        fun buildSquade2(pointLeft: PointF, pointRight: PointF, offset: Float): FloatArray {
            return floatArrayOf(
                pointLeft.x, pointLeft.y - offset,
                pointRight.x, pointLeft.y - offset,
                pointLeft.x, pointRight.y + offset,
                pointRight.x, pointRight.y + offset)
        }

    }

    /**
     * Unit square in strip order; updateRenderState writes vertices_stage0 and vertices_inside
     * rather than this buffer.
     */
    var vertices: FloatBuffer = directFloatArray(
        0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f
    )

    override fun updateRenderState(renderState: CXRenderState) {
        this.progress = renderState.renderProgress.toFloat()
        // Vertical offsets are divided by aspec here and their y values multiplied by aspec later,
        // so the drawn half-height in clip space equals the gate ratio itself.
        val baseOffset = if (currentDirection == WIPE_MO_DIRECTION.vertical.value) {
            aspec
        } else
            1f

        var vertice1:FloatArray? = null
        var vertice2:FloatArray? = null
        var s_top = point_start_Top
        var s_bottom = point_start_Bottom

        var s_left = point_start_Left
        var s_right = point_start_Right

        var outOffset: Float = 0f

        // First stage: the start points move out from the center while outOffset stays at half the
        // vertical border or a quarter of the horizontal one, so it never exceeds the border size
        // and no inner quad is built.
        if (progress < progress_stage[0]) {

            val progress_offset = 0f
            val ratio = interpolation(progress, progress_offset, progress_stage[0])

            interpolation_value(ratio, 0f, 1f / 2f)

            // move the start points out from the center
            s_top = interpolation_value(ratio, point_start_center, point_start_Top)
            s_bottom = interpolation_value(ratio, point_start_center, point_start_Bottom)

            s_left = interpolation_value(ratio, point_start_center, point_start_Left)
            s_right = interpolation_value(ratio, point_start_center, point_start_Right)

            var offset_ext = borderHeight / aspec
            var offset_div = 2f
            if (currentDirection != WIPE_MO_DIRECTION.vertical.value) {
                offset_ext =  borderWidth
                offset_div = 4f
            }
            outOffset = offset_ext / offset_div
        } else if (progress < progress_stage[1]) {

            val progress_offset = progress_stage[0]
            val ratio = interpolation(progress, progress_offset, progress_stage[1])

            // Second stage: the gate ratio is interpolated between 0 and 1/2 by this stage's
            // ratio, then divided by baseOffset.
            val gateOffsetRatio = interpolation_value(ratio, 0f, 1f / 2f)
            outOffset = gateOffsetRatio / baseOffset
        } else if (progress < progress_stage[2]) {
            // Third stage: both ends are 1/2, so outOffset is held; with aspec = 2 in vertical
            // mode it is 0.25, which becomes a half-height of 0.5 after the y scaling.
            val gateOffsetRatio = interpolation_value(1f / 2f, 1f / 2f, 1f / 2f)
            outOffset = gateOffsetRatio / baseOffset

        } else {
            // Last stage: the gate ratio is interpolated from 1/2 toward 1, widening the quad
            // until progress reaches 1.
            val progress_offset = progress_stage[2]
            val ratio = interpolation(progress, progress_offset, 1f)

            val gateOffsetRatio = interpolation_value(ratio, 1f / 2f, 1f)
            outOffset = gateOffsetRatio / baseOffset
        }

        if (currentDirection == WIPE_MO_DIRECTION.vertical.value) {
            val outside = buildSquade2(s_left, s_right, outOffset)
            val borderSize = borderHeight / aspec
            // The inner quad is built only once the band is thicker than the border; otherwise
            // vertices_inside keeps whatever an earlier call stored.
            if (outOffset > borderSize) {
                val inside = buildSquade2(s_left, s_right, outOffset - borderSize)
                vertice2 = inside
            }
            vertice1 = outside
        } else if (currentDirection == WIPE_MO_DIRECTION.horizontal.value) {
            val outside = buildSquade(s_top, s_bottom, outOffset)
            val borderSize = borderWidth
            if (outOffset > borderSize) {
                val inside = buildSquade(s_top, s_bottom, outOffset - borderSize)
                vertice2 = inside
            }
            vertice1 = outside
        }

        // Indices 1, 3, 5 and 7 hold the y values of the four vertices; scaling them by aspec
        // undoes the earlier division before the quad is converted to a buffer.
        if (vertice1 != null) {
            vertice1[1] = vertice1[1] * aspec
            vertice1[3] = vertice1[3] * aspec
            vertice1[5] = vertice1[5] * aspec
            vertice1[7] = vertice1[7] * aspec
            vertices_stage0 = convertToBuffer(vertice1)
        }

        if (vertice2 != null) {
            vertice2[1] = vertice2[1] * aspec
            vertice2[3] = vertice2[3] * aspec
            vertice2[5] = vertice2[5] * aspec
            vertice2[7] = vertice2[7] * aspec

            vertices_inside = convertToBuffer(vertice2)
        }
    }

    /**
     * Integer codes stored in currentDirection; vertical is also the constructor default.
     */
    enum class WIPE_MO_DIRECTION constructor(val value: Int) {
        vertical(0),
        horizontal(1),
    }

}
