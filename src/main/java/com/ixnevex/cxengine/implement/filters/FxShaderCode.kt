/*
 * GLSL ES 1.0 source strings held as compile-time constants, so filter classes can pass them
 * straight to the CXFilter constructor. The vertex shaders apply no transform, so positions must
 * already be in clip space, and texture coordinates pass through unchanged. The fragment shaders
 * either copy the sampled colour or apply a colour effect. One of them reads an external OES
 * texture, such as camera or decoder output.
 */
package com.ixnevex.cxengine.implement.filters

/**
 * Shaders shared by the filters. The vertex shaders take `position` and one
 * `inputTextureCoordinate` per input, handing them on as `textureCoordinate`, `textureCoordinate2`;
 * the fragment shaders sample `inputImageTexture`, as renderQuad binds them.
 */
object FxShaderCode {

    /**
     * Coordinates arrive as vec4 and only xy is used, so the attribute may be fed with 2 to 4
     * components.
     */
    const val vertex_shader_input = """
        attribute vec4 position;
        attribute vec4 inputTextureCoordinate;

        varying vec2 textureCoordinate;

        void main()
        {
            gl_Position = position;
            textureCoordinate = inputTextureCoordinate.xy;
        }
        """

    /**
     * Same source as vertex_shader_input, under the name used for single-input filters.
     */
    const val vertex_shader_1_input = vertex_shader_input

    /**
     * For two-input filters; each input has its own coordinate attribute.
     */
    const val vertex_shader_2_input = """
        attribute vec4 position;
        attribute vec4 inputTextureCoordinate;
        attribute vec4 inputTextureCoordinate2;

        varying vec2 textureCoordinate;
        varying vec2 textureCoordinate2;

        void main()
        {
            gl_Position = position;
            textureCoordinate = inputTextureCoordinate.xy;
            textureCoordinate2 = inputTextureCoordinate2.xy;
        }
        """

    /**
     * Takes the coordinate as a vec2; otherwise the same as vertex_shader_input.
     */
    const val vertex_shader_passthrough = """
        attribute vec4 position;
        attribute vec2 inputTextureCoordinate;

        varying vec2 textureCoordinate;

        void main()
        {
            gl_Position = position;
            textureCoordinate = inputTextureCoordinate;
        }
        """

    /**
     * GLSL ES fragment shaders have no default float precision, so the varying names highp itself.
     */
    const val fragment_shader_passthrough = """
        varying highp vec2 textureCoordinate;

        uniform sampler2D inputImageTexture;

        void main()
        {
            gl_FragColor = texture2D(inputImageTexture, textureCoordinate);
        }
        """

    /** Same sampling, with colour and alpha kept apart for the blended draws that use it. */
    const val fragment_shader_passthrough2 = """
        varying highp vec2 textureCoordinate;

        uniform sampler2D inputImageTexture;

        void main()
        {
            lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);
            gl_FragColor = vec4(color.rgb, color.a);
        }
        """

    /**
     * The extension line must come before any other code, and samplerExternalOES needs a texture
     * bound to GL_TEXTURE_EXTERNAL_OES.
     */
    const val fragment_shader_passthrough_oes = """
        #extension GL_OES_EGL_image_external : require
        varying highp vec2 textureCoordinate;

        uniform samplerExternalOES inputImageTexture;

        void main()
        {
            gl_FragColor = texture2D(inputImageTexture, textureCoordinate);
        }
        """

    /** Sepia toning, faded toward a warm paper colour. */
    const val antique_fragment_shader = """
        varying highp vec2 textureCoordinate;

        uniform sampler2D inputImageTexture;

        const lowp mat3 sepia = mat3(0.393, 0.349, 0.272,
                                     0.769, 0.686, 0.534,
                                     0.189, 0.168, 0.131);
        const lowp vec3 paper = vec3(0.96, 0.89, 0.74);

        void main()
        {
            lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);
            lowp vec3 toned = min(sepia * color.rgb, vec3(1.0));
            gl_FragColor = vec4(mix(toned, toned * paper, 0.3), color.a);
        }
        """
}
