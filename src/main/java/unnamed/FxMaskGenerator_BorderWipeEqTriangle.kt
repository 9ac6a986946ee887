/*
 * Builds an expanding triangle border mask for the FxMaskGenerator_Border base. Each frame it
 * moves the apex along y with progress and asks generateTriangle for an outer triangle and one
 * whose apex is borderHeight lower. It scales their y by aspec and stores them as vertices_stage0
 * and vertices_inside. Texture coordinates set once in init let the fragment shader soften the
 * edges.
 */
package unnamed

import com.ixnevex.cxengine.implement.filters.Tuple2
import com.ixnevex.cxengine.implement.filters.borderHeight
import com.ixnevex.cxengine.implement.filters.convertToBuffer
import com.ixnevex.cxengine.implement.filters.directFloatArray
import com.ixnevex.cxengine.implement.filters.generateTriangle
import com.ixnevex.cxengine.implement.render.CXRenderState

class FxMaskGenerator_BorderWipeEqTriangle:FxMaskGenerator_Border(vertShader, fragShader) {
    var position = Tuple2()//位置
    override fun updateRenderState(renderState: CXRenderState) {
        // Radius is 3.4 for portrait or square aspects and 2.2 otherwise; at progress 0.5 with
        // aspec 1.78 the apex sits at 0.2 + 2.2 * 0.5 = 1.3.
        val radius = when(aspec <= 1.0){
            true -> 3.3999999f
            false -> 2.2f
        }
        val distance = 0.2f + radius * renderState.renderProgress.toFloat()
        position = Tuple2(0.0f, distance)
        progress = renderState.renderProgress.toFloat()

        var verts_out = generateTriangle(0.0f, 0.0f, position.x, position.y)
        var verts_in = generateTriangle(0.0f, 0.0f, position.x, position.y - borderHeight)

        // Indices 1, 3 and 5 are the y of the three vertices.
        verts_out[1] *= aspec
        verts_out[3] *= aspec
        verts_out[5] *= aspec

        verts_in[1] *= aspec
        verts_in[3] *= aspec
        verts_in[5] *= aspec

        this.vertices_stage0 = convertToBuffer(verts_out)
        this.vertices_inside = convertToBuffer(verts_in)
    }

    init {
        // There is one (u, v) pair per triangle vertex: (0, 0), (1, 0) and (0, 1).
        vertices_texcoord = directFloatArray(0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f)
    }

    companion object{
        val vertShader = """
            attribute vec4 position;
            attribute vec4 texcoord;
            varying highp vec4 textureCoordinate;

            void main()
            {
                highp vec4 pos = vec4(position.x, position.y, 0.0, 1.0);
                textureCoordinate = texcoord;
                gl_Position = pos;
            }
        """.trimIndent()
        /**
         * fwidth needs the standard-derivatives extension in this shader language. Alpha fades to
         * zero over about one pixel's change in texture coordinate next to 0 and 1 on each axis,
         * and it scales outputColor's alpha.
         */
        val fragShader = """
            #extension GL_OES_standard_derivatives : enable

            uniform highp vec4 outputColor;
            varying highp vec4 textureCoordinate;

            void main( void )
            {
                highp vec2 w0 = fwidth(textureCoordinate.xy).xy*1.0;

                highp float alpha0 =      smoothstep(0.0,     w0.x, textureCoordinate.x);
                highp float alpha1 = 1.0 -smoothstep(1.0-w0.x, 1.0, textureCoordinate.x);
                highp float alpha2 =      smoothstep(0.0,     w0.y, textureCoordinate.y);
                highp float alpha3 = 1.0 -smoothstep(1.0-w0.y, 1.0, textureCoordinate.y);
                highp float alpha = alpha0*alpha1*alpha2*alpha3;
                gl_FragColor = vec4(outputColor.rgb, outputColor.a*alpha);
//                gl_FragColor = vec4(outputColor.rgb*alpha, outputColor.a*alpha);
//                gl_FragColor = vec4(textureCoordinate.x, textureCoordinate.y,0.0, 1.0);
            }
        """.trimIndent()
    }
}
