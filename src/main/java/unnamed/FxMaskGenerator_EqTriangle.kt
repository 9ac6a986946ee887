/*
 * Draws one triangle into the mask framebuffer. updateRenderState turns render progress into a
 * vertical position. renderMask passes that position to generateTriangle, copies six floats (three
 * x, y vertices) into vertices and draws them. The framebuffer is first cleared to black, the
 * fragment shader writes opaque black, and the vertex shader scales y by the aspecRatio uniform.
 */
package unnamed

import android.opengl.GLES30
import com.ixnevex.cxengine.implement.filters.Color
import com.ixnevex.cxengine.implement.filters.Tuple2
import com.ixnevex.cxengine.implement.filters.clearFrameBuffer
import com.ixnevex.cxengine.implement.filters.directFloatArray
import com.ixnevex.cxengine.implement.filters.generateTriangle
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderContext
import com.ixnevex.cxengine.implement.render.CXRenderState

internal class FxMaskGenerator_EqTriangle : FxMaskGenerator(vertShader, fragShader) {

    var vertices = directFloatArray(6)
    var wipeRange = Color.white
    var currentDirection = FxMaskGenerator_MiddleOut.DIRECTION_Vertical
    var position = Tuple2(.0, .0)

    override fun renderMask(maskBuffer: CXFramebuffer) {
        CXRenderContext.CheckContext()
        CXRenderContext.CheckError()

        maskBuffer.bind()
        clearFrameBuffer(Color.black)

        shader?.bind()

        // Values staged in uniformSettings reach the program through restoreShaderSettings, which
        // runs after the shader is bound.
        uniformSettings.set("aspecRatio", renderSize.aspec)
        uniformSettings.restoreShaderSettings(shader)


        //generate triangle
        val position = generateTriangle(0.0f, 0.0f, this.position.x, this.position.y)

        // Update attribute values.
        val position_location = shader.get_attrib_location("position")

        // Absolute-index puts leave the buffer position unchanged, so glVertexAttribPointer reads
        // from the same start every frame.
        vertices.put(0, position[0])
        vertices.put(1, position[1])
        vertices.put(2, position[2])
        vertices.put(3, position[3])
        vertices.put(4, position[4])
        vertices.put(5, position[5])

        GLES30.glEnableVertexAttribArray(position_location)
        GLES30.glVertexAttribPointer(position_location, 2, GLES30.GL_FLOAT, false, 0, vertices)

        CXRenderContext.GL_Error()
        // Three vertices make exactly one triangle in strip mode.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 3)

        shader?.unbind()
        maskBuffer.unbind()
    }

    override fun updateRenderState(renderState: CXRenderState) {

        var wipeWidth = 0.2f
        var wipePos = 0.2f

        // Output with aspec below 1 travels farther, covering 3.4 units of position over the whole
        // progress instead of 2.2.
        if(renderSize.aspec < 1)
            wipeWidth = 3.3999999f
        else
            wipeWidth = 2.2f

        // Position starts at 0.2 and grows linearly; e.g. progress 0.5 with aspec of at least 1
        // gives 0.5 * 2.2 + 0.2 = 1.3.
        wipePos = renderState.renderProgress.toFloat() * wipeWidth + 0.2f

        position = Tuple2(x = 0.0f, y = wipePos)
    }

    companion object {
        /**
         * renderMask draws the same triangle whatever currentDirection holds.
         */
        var DIRECTION_Vertical = 1
            private set
        var DIRECTION_Hor = 2
            private set

        val vertShader = "" +
                "attribute vec4 position;\n" +
                "uniform float aspecRatio;\n" +
                "void main()\n" +
                "{\n" +
                "    highp vec4 pos = vec4(position.x, position.y*aspecRatio, 0.0, 1.0);\n" +
                "    gl_Position = pos;\n" +
                "}"
        val fragShader = "" +
                "uniform highp vec4 wipeRange;\n" +
                "uniform int direction;\n" +
                "void main( void )\n" +
                "{\n" +
                "    highp float alpha = 1.0;\n" +
                "    gl_FragColor = vec4(0.0, 0.0, 0.0, alpha);\n" +
                "}"
    }


}
