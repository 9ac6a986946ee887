/*
 * Blends each frame toward a solid fade color during a fade-in range and a fade-out range of
 * render positions. updateRenderState turns the current position into a progress value and stores
 * it in uniformSettings. The shader uses that value as the mix factor: 0 shows the image unchanged
 * and 1 shows only the fade color.
 */
package com.ixnevex.cxengine.implement.filters.inner

import com.ixnevex.cxedata.interfaces.Common.CXRange
import com.ixnevex.cxengine.implement.filters.CXFilter
import com.ixnevex.cxengine.implement.filters.Color
import com.ixnevex.cxengine.implement.filters.FxShaderCode
import com.ixnevex.cxengine.implement.render.CXRenderState

class FxFadeFilter(fdIn: CXRange?, fdOut: CXRange?)
    : CXFilter(FxShaderCode.vertex_shader_1_input, fragmentShader) {

    private var progress: Float = 0F

    private val fadeIn: CXRange? = fdIn
    private val fadeOut: CXRange? = fdOut

    init {
        // Starts by showing the image unchanged, with black as the fade color.
        uniformSettings.set("progress", 0F)
        uniformSettings.set("fadeColor", Color.black)
    }

    override fun updateRenderState(renderState: CXRenderState) {
        val pos = renderState.renderPos

        // Fade in goes from the fade color to the image, fade out the other way
        if(fadeIn != null && fadeIn.isInRange(pos)) {
            // Fade-in is checked first, so it wins where the two ranges overlap. Example:
            // fadeIn.progress of 0.25 gives progress 0.75, which is mostly black.
            progress = (1.0 - fadeIn.progress(pos)).toFloat()
        }else if(fadeOut != null && fadeOut.isInRange(pos)) {
            progress = fadeOut.progress(pos).toFloat()
        }else {
            // Outside both ranges, or when both ranges are null, the image is left unchanged.
            progress = 0F
        }

        uniformSettings.set("progress", progress)
    }

    companion object {
        var fragmentShader: String
            private set

        init {
            // mix with progress 0.75 yields a quarter image and three quarters fade color.
            fragmentShader = """
            uniform sampler2D inputImageTexture;

            varying highp vec2 textureCoordinate;
            uniform highp vec4 fadeColor;
            uniform highp float progress;

            void main( void )
            {
               highp vec4 texcolor;
               highp vec2 Texcoord = textureCoordinate;

               texcolor = texture2D( inputImageTexture, Texcoord );

               gl_FragColor = mix(texcolor, fadeColor, progress);
            }
        """
            fragmentShader = """
            uniform sampler2D inputImageTexture;

            varying highp vec2 textureCoordinate;
            uniform highp vec4 fadeColor;
            uniform highp float progress;

            void main( void )
            {
               highp vec4 texcolor;
               highp vec2 Texcoord = textureCoordinate;

               texcolor = texture2D( inputImageTexture, Texcoord );

               gl_FragColor = mix(texcolor, fadeColor, progress);
            }
        """
        }
    }
}
