/*
 * Converts a semi-planar YUV frame held as two textures into RGB with one full-screen quad. init
 * points the two sampler uniforms at texture units 0 and 1. renderToTarget binds the first input's
 * textures 0 and 1 to those units, draws, unbinds, and copies the input's presentation time to the
 * target. The shader strings come from the companion, whose init runs before the CXFilter
 * constructor reads them.
 */
package com.ixnevex.cxengine.implement.filters.helper

import android.opengl.GLES30
import com.ixnevex.cxengine.helper.CXBindAble
import com.ixnevex.cxengine.implement.filters.CXFilter
import com.ixnevex.cxengine.implement.filters.Rotation
import com.ixnevex.cxengine.implement.filters.standardImageVertices
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderContext

class FxYuvSemiPlanarColorConvert : CXFilter(vertexShader, fragmentShader) {

    /**
     * The shader is bound around set_uniform so the sampler values go into this program.
     */
    init {
        CXRenderContext.CheckContext()
        // Y plane is sampled from texture unit 0, interleaved UV plane from unit 1
        val sh = shader as CXBindAble?
        sh?.bind()
        shader.set_uniform("tex2D_y", 0)
        shader.set_uniform("tex2D_uv", 1)
        sh?.unbind()
    }

    override fun renderToTarget(target: CXFramebuffer, framebuffers: Array<CXFramebuffer>) : Int {
        CXRenderContext.CheckError()
        CXRenderContext.CheckContext()

        // Only the first input is read, and an empty array throws; it must hold the Y plane as
        // texture 0 and the UV plane as texture 1.
        val input_framebuffer = framebuffers[0]

        val sh = shader as CXBindAble?

        val renderTarget = target as CXBindAble
        renderTarget.bind()

        sh?.bind()

        // Unit i gets texture_id(i), matching the unit numbers given to tex2D_y and tex2D_uv in
        // init.
        repeat(2) { i ->
            GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + i)
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, input_framebuffer.texture_id(i))
        }

        // glVertexAttribPointer reads a client buffer from its current position, so this buffer
        // and the texture coordinate buffer below are both rewound before use.
        standardImageVertices.position(0)

        val position_loc = shader.get_attrib_location("position")

        GLES30.glEnableVertexAttribArray(position_loc)
        CXRenderContext.GL_Error()

        GLES30.glVertexAttribPointer(position_loc, 2, GLES30.GL_FLOAT,
                false, 0, standardImageVertices)
        CXRenderContext.GL_Error()

        val texcoord_loc = shader.get_attrib_location("inputTextureCoordinate")

        // With a crop, coordinates are rebuilt from offsetFromOrigin and cropSize, passing in the
        // previous texcoordFloatBuffer and storing the result back into it. A null result falls
        // back to the full vertically flipped set, which is also used when there is no crop.
        val targetCoordinateBuffer = if(input_framebuffer.cropSize != null) {
            texcoordFloatBuffer = Rotation.flipVertically.croppedTextureCoordinates(
                    texcoordFloatBuffer, input_framebuffer.offsetFromOrigin, input_framebuffer.cropSize)
            texcoordFloatBuffer ?: Rotation.flipVertically.textureCoordinates()
        }else {
            Rotation.flipVertically.textureCoordinates()
        }

        targetCoordinateBuffer.position(0)

        GLES30.glEnableVertexAttribArray(texcoord_loc)
        CXRenderContext.GL_Error()
        GLES30.glVertexAttribPointer(texcoord_loc, 2, GLES30.GL_FLOAT,
                false, 0, targetCoordinateBuffer)
        CXRenderContext.GL_Error()

        // Four strip vertices make the two triangles of the quad.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
        CXRenderContext.GL_Error()

        GLES30.glDisableVertexAttribArray(texcoord_loc)
        CXRenderContext.GL_Error()

        // Unbinds units 0 and 1 so the planes do not stay attached after this pass.
        repeat(2) { i ->
            GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + i)
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0)
        }

        sh?.unbind()

        renderTarget.unbind()

        // Keeps the source frame's timestamp on the converted output.
        target.presentTimeUs = input_framebuffer.presentTimeUs

        return 0
    }

    companion object {
        var vertexShader: String
            private set

        var fragmentShader: String
            private set

        init {

            // GLSL mat4 constructors fill columns, so the four groups multiply Y, U, V and the 1.0
            // in alpha, and the last column acts as a fixed offset. U comes from the red channel
            // and V from the alpha channel of the UV texture. Example: Y = U = V = 0.5 gives r =
            // 0.5 + 1.4075·0.5 − 0.70375 = 0.5, and g and b also come out 0.5.
            fragmentShader = """
        varying mediump vec2        textureCoordinate;
        uniform sampler2D   tex2D_y;
        uniform sampler2D   tex2D_uv;

        const mediump mat4 mat_vec_yuv2rgb = mat4
        (
         1.00000,  1.00000,  1.00000, 0
         ,        0, -0.34550,  1.77900, 0
         ,  1.40750, -0.71690,        0, 0
         , -0.70375,  0.53120, -0.88950, 0
         );

        void main(void)
        {
            mediump vec2 texcoord;
            texcoord.x = textureCoordinate.x/* *texcoord_x_scale*/;
            texcoord.y = textureCoordinate.y;

            mediump vec4 yuvColor;
            yuvColor.r = texture2D(tex2D_y, texcoord).r;
            yuvColor.gb = texture2D(tex2D_uv, texcoord).ra;
            yuvColor.a = 1.0;

            mediump vec4 rgbColor = mat_vec_yuv2rgb*yuvColor;
            gl_FragColor = vec4(rgbColor.r, rgbColor.g, rgbColor.b, 1.0);
        }
        """

            // Positions pass through unchanged, and only the xy of the texture coordinate is
            // forwarded.
            vertexShader =  """
        attribute vec4 position;
        attribute vec4 inputTextureCoordinate;
        varying mediump vec2 textureCoordinate;
        void main(void)
        {
            /*gl_Position = ftransform()*/;
            /*gl_Position = unifm_mvp_mat*position*/;
            gl_Position = position;
            textureCoordinate  = inputTextureCoordinate.xy;
        }
        """

            vertexShader =  """
        attribute vec4 position;
        attribute vec4 inputTextureCoordinate;
        varying mediump vec2 textureCoordinate;
        void main(void)
        {
            /*gl_Position = ftransform()*/;
            /*gl_Position = unifm_mvp_mat*position*/;
            gl_Position = position;
            textureCoordinate  = inputTextureCoordinate.xy;
        }
        """

            fragmentShader = """
        varying mediump vec2        textureCoordinate;
        uniform sampler2D   tex2D_y;
        uniform sampler2D   tex2D_uv;

        const mediump mat4 mat_vec_yuv2rgb = mat4
        (
         1.00000,  1.00000,  1.00000, 0
         ,        0, -0.34550,  1.77900, 0
         ,  1.40750, -0.71690,        0, 0
         , -0.70375,  0.53120, -0.88950, 0
         );

        void main(void)
        {
            mediump vec2 texcoord;
            texcoord.x = textureCoordinate.x/* *texcoord_x_scale*/;
            texcoord.y = textureCoordinate.y;

            mediump vec4 yuvColor;
            yuvColor.r = texture2D(tex2D_y, texcoord).r;
            yuvColor.gb = texture2D(tex2D_uv, texcoord).ra;
            yuvColor.a = 1.0;

            mediump vec4 rgbColor = mat_vec_yuv2rgb*yuvColor;
            gl_FragColor = vec4(rgbColor.r, rgbColor.g, rgbColor.b, 1.0);
        }
        """
        }
    }
}
