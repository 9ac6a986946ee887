/*
 * Computes the outer and inner quads of a diagonal border mask from the render progress, and
 * stores them in the buffers held by the FxMaskGenerator_Border base it extends. updateRenderState
 * picks one of four progress stages and uses buildSquade to size a band along the diagonal from
 * (1, 1) to (-1, -1). It then scales each y by aspec and, for the right-hand direction, negates
 * each x. The outer quad goes to vertices_stage0 and the inner one to vertices_inside.
 */
package unnamed

import com.ixnevex.cxengine.implement.filters.borderWidth
import com.ixnevex.cxengine.implement.filters.convertToBuffer
import com.ixnevex.cxengine.implement.filters.interpolation
import com.ixnevex.cxengine.implement.filters.interpolation_value
import com.ixnevex.cxengine.implement.render.CXRenderState

open class FxMaskGenerator_BorderSlash(vertShader: String, fragShader: String): FxMaskGenerator_Border(vertShader, fragShader) {
    constructor() : this(FxMaskGenerator_BorderSlash.vertShader, FxMaskGenerator_BorderSlash.fragShader)

    /**
     * Reads back the stored constant, not the value that was set: setting 1 stores
     * DIRECTION_Right, so direction then reads 2.
     */
    override var direction: Int
        get() = currentDirection
        set(value) {
            // incoming direction 1 maps to the right slash, everything else to the left one
            when (value == 1) {
                true -> currentDirection = DIRECTION_Right
                false -> {
                    when (value == 2) {
                        true -> currentDirection = DIRECTION_Left
                        false -> currentDirection = DIRECTION_Left
                    }
                }
            }
        }

    override fun updateRenderState(renderState: CXRenderState) {
        progress = renderState.renderProgress.toFloat()

        var verticesStage0 = floatArrayOf()
        var verticesInside:FloatArray? = null

        val asper = aspec
        val re_borderX = borderWidth/2
        // Widths per stage: aspec 2.0 gives 1, 1, 2; aspec 0.5 gives 2, 2, 4; exactly 1.0 gives
        // 1.2, 1.2, 2.0.
        val dynamic_scale = when {
            (aspec > 1.0) -> arrayOf(1.0f, 1.0f, 2.0f)
            (aspec < 1.0) -> arrayOf((1.0f/aspec), (1.0f/aspec), (1.0f/aspec)*2.0f)
            else -> arrayOf(1.2f, 1.2f, 2.0f)
        }

        // In the first stage the line grows from the zero-length m_line_0 toward m_line_1 at half
        // the border width, and no inner quad is built.
        if (progress < progress_stage[0]) {
            val progressLocal = interpolation(progress, 0.0f, progress_stage[0])
            val verticesTemp = floatArrayOf(
                    interpolation_value(progressLocal, m_line_0[0], m_line_1[0]),
                    interpolation_value(progressLocal, m_line_0[1], m_line_1[1]),
                    interpolation_value(progressLocal, m_line_0[2], m_line_1[2]),
                    interpolation_value(progressLocal, m_line_0[3], m_line_1[3])
            )
            verticesStage0 = FxMaskGenerator_BorderSlash.buildSquade(verticesTemp, re_borderX)
        } else if (progress < progress_stage[1]) {
            val progressLocal = interpolation(progress, progress_stage[0], progress_stage[1])
            val scale = interpolation_value(progressLocal, re_borderX, dynamic_scale[0])
            verticesStage0 = buildSquade(m_line_1, scale)
            // The inner quad is only made once the outer width exceeds borderWidth, which keeps
            // the band borderWidth wide; otherwise vertices_inside stays null.
            if (scale>borderWidth)
                verticesInside = buildSquade(m_line_1, scale - borderWidth)
        } else if (progress < progress_stage[2]) {
            verticesStage0 = buildSquade(m_line_1, dynamic_scale[1])
            if (dynamic_scale[1]>borderWidth)
                verticesInside = buildSquade(m_line_1, dynamic_scale[1] - borderWidth)
        } else {
            val progressLocal = interpolation(progress, progress_stage[2], 1.0f)
            val scale = interpolation_value(progressLocal, dynamic_scale[1], dynamic_scale[2])
            verticesStage0 = buildSquade(m_line_1, scale)
            if (scale>borderWidth)
                verticesInside = buildSquade(m_line_1, scale - borderWidth)
        }

        // Odd indices are the y of the four vertices.
        verticesStage0[1] *= asper
        verticesStage0[3] *= asper
        verticesStage0[5] *= asper
        verticesStage0[7] *= asper
        if (verticesInside!=null) {
            verticesInside!![1] *= asper
            verticesInside!![3] *= asper
            verticesInside!![5] *= asper
            verticesInside!![7] *= asper
            this.vertices_inside = convertToBuffer(verticesInside!!)
        }
        // mirror horizontally for the right-hand slash
        if (currentDirection == DIRECTION_Right) {
            verticesStage0[0] *= -1.0f
            verticesStage0[2] *= -1.0f
            verticesStage0[4] *= -1.0f
            verticesStage0[6] *= -1.0f

            if (verticesInside!=null) {
                verticesInside!![0] *= -1.0f
                verticesInside!![2] *= -1.0f
                verticesInside!![4] *= -1.0f
                verticesInside!![6] *= -1.0f
            }
        }
        // Setting vertices_inside to null when no inner quad was built stops an earlier frame's
        // inner quad from persisting.
        vertices_stage0 = convertToBuffer(verticesStage0)
        if (verticesInside!=null) {
            this.vertices_inside = convertToBuffer(verticesInside!!)
        }else{
            this.vertices_inside = null
        }
    }

    companion object{
        var DIRECTION_Left = 0x01
            private set
        var DIRECTION_Right = 0x02
            private set

        private val delta_width_0 = 0.5625
        private val delta_width_1 = -0.4375
        private val m_line_0 = floatArrayOf(0.0f, 0.0f, 0.0f, 0.0f)
        private val m_line_1 = floatArrayOf(1.0f, 1.0f, -1.0f, -1.0f)
        private val progress_stage = floatArrayOf(0.20833333f, 0.33333333f, 0.875f, 1.0f)

        // quad along the line (x0, y0, x1, y1), thickened by width
        private fun buildSquade(line: FloatArray, width:Float): FloatArray {
            // For m_line_1 and width 0.5 this yields (-1.5, -1), (-1, -1.5), (1, 1.5), (1.5, 1),
            // points offset by 0.5 in x or y on either side of the diagonal.
            return floatArrayOf(
                    line[2] - width, line[3],
                    line[2], line[3] - width,
                    line[0], line[1] + width,
                    line[0] + width, line[1]
            )
        }

        /**
         * Passes positions straight to clip space; the fragment shader fills with outputColor, so
         * the mask shape comes from the quads alone.
         */
        private val vertShader = """
            attribute vec4 position;
            void main()
            {
                highp vec4 pos = vec4(position.x, position.y, 0.0, 1.0);
                gl_Position = pos;
            }
        """.trimIndent()

        private val fragShader = """
            uniform highp vec4 wipeRange;
            uniform highp vec4 outputColor;

            void main( void )
            {
                highp float alpha = 1.0;
                gl_FragColor = outputColor;
            }
        """.trimIndent()
    }

    /**
     * This is public, so assigning it directly skips the setter's mapping.
     */
    var currentDirection = DIRECTION_Left
}
