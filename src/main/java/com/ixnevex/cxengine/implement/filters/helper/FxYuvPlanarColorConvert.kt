/*
 * Converts a three-plane YUV input to RGBA by drawing one quad with a shader that samples one
 * plane per texture unit. The init block fixes the sampler uniforms to units 0, 1 and 2.
 * renderToTarget binds texture_id(0), (1) and (2) of the first input framebuffer to those same
 * units, so the two must change together. Texture coordinates come from the inherited
 * imageRotation and are cropped when the input carries a crop size.
 */
package com.ixnevex.cxengine.implement.filters.helper

import android.opengl.GLES30
import com.ixnevex.cxengine.implement.filters.CXFilter
import com.ixnevex.cxengine.implement.filters.FxShaderCode
import com.ixnevex.cxengine.implement.filters.standardImageVertices
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderContext

/**
 * yuv planar[3]-> rgba [1]
 */
class FxYuvPlanarColorConvert: CXFilter(FxShaderCode.vertex_shader_1_input, fragmentShader)
{

    init
    {
        // Sampler uniforms can only be set while the program is bound, so the bind wraps the three
        // assignments.
        shader.bind()

        shader.set_uniform("tex2D_y", 0)
        shader.set_uniform("tex2D_u", 1)
        shader.set_uniform("tex2D_v", 2)

        shader.unbind()
    }

    override fun renderToTarget(target: CXFramebuffer, framebuffers: Array<CXFramebuffer>): Int
    {

        CXRenderContext.CheckError()
        CXRenderContext.CheckContext()

        val inputFramebuffer = framebuffers[0]

        target.bind()
        shader.bind()

        // Plane t goes to texture unit t, matching the sampler numbers set in init; reordering
        // either side swaps the colour channels.
        for(t in 0..2)
        {
            GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + t)
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, inputFramebuffer.texture_id(t))
        }

        standardImageVertices.position(0)
        val location_pos = shader.get_attrib_location("position")
        GLES30.glEnableVertexAttribArray(location_pos)

        CXRenderContext.GL_Error()

        GLES30.glVertexAttribPointer(location_pos, 2, GLES30.GL_FLOAT, false, 0, standardImageVertices)

        CXRenderContext.GL_Error()

        // The cropped coordinates are stored back into texcoordFloatBuffer so the buffer can be
        // reused on later frames.
        val textureCoordinates = if (inputFramebuffer.cropSize != null) {
            texcoordFloatBuffer = imageRotation.croppedTextureCoordinates(
                texcoordFloatBuffer,
                inputFramebuffer.offsetFromOrigin,
                inputFramebuffer.cropSize
            )

            // Falls back to the uncropped coordinates if croppedTextureCoordinates gives null.
            texcoordFloatBuffer ?: imageRotation.textureCoordinates()
        } else {
            imageRotation.textureCoordinates()
        }

        textureCoordinates.position(0)

        val texcoord_pos = shader.get_attrib_location("inputTextureCoordinate")
        GLES30.glEnableVertexAttribArray(texcoord_pos)

        CXRenderContext.GL_Error()
        GLES30.glVertexAttribPointer(texcoord_pos, 2, GLES30.GL_FLOAT, false, 0, textureCoordinates)
        CXRenderContext.GL_Error()
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
        CXRenderContext.GL_Error()
        GLES30.glDisableVertexAttribArray(texcoord_pos)
        CXRenderContext.GL_Error()

        // Unbinds all three units so later filters do not inherit these plane textures.
        for(t in 0..2)
        {
            GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + t)
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0)
        }

        shader.unbind()

        target.unbind()

        // Carries the first input's timestamp over to the output frame.
        target.presentTimeUs = framebuffers[0].presentTimeUs

        return 0
    }

    companion object
    {
        // Each plane's red channel fills r, g and b, and a is set to 1, so the matrix's fourth
        // column adds a constant to each output channel. The output alpha is forced to 1.
        val fragmentShader =
            """
        varying highp vec2 textureCoordinate;
        uniform sampler2D   tex2D_y;
        uniform sampler2D   tex2D_u;
        uniform sampler2D   tex2D_v;
        /*uniform float       texcoord_x_scale;*/

        const highp mat4 mat_vec_yuv2rgb = mat4
        (
            1.00000,  1.00000,  1.00000, 0
            ,        0, -0.34550,  1.77900, 0
            ,  1.40750, -0.71690,        0, 0
            , -0.70375,  0.53120, -0.88950, 0
        );

        void main(void)
        {
            highp vec2 texcoord;
            texcoord.x = textureCoordinate.x;
            texcoord.y = textureCoordinate.y;

            highp vec4 yuvColor;
            yuvColor.r = texture2D(tex2D_y, texcoord).r;
            yuvColor.g = texture2D(tex2D_u, texcoord).r;
            yuvColor.b = texture2D(tex2D_v, texcoord).r;
            yuvColor.a = 1.0;

            highp vec4 rgbColor = mat_vec_yuv2rgb*yuvColor;
            gl_FragColor = vec4(rgbColor.rgb, 1.0);
        }
        """
    }
}
