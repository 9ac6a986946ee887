/*
 * Renders a wipe transition between two framebuffers: a fragment shader picks, per pixel, either
 * the first or the second input, depending on whether the pixel's texture coordinate lies beyond a
 * moving edge. updateRenderState stores the current render progress. renderToTarget later sends
 * that progress and the chosen direction as shader uniforms while drawing one quad into the
 * target. The progress changes only when updateRenderState runs before a render.
 */
package com.ixnevex.cxengine.implement.filters.transition

import com.ixnevex.cxedata.interfaces.Fx.CXEFxWipeDataInterface
import com.ixnevex.cxengine.implement.filters.CXFilter
import com.ixnevex.cxengine.implement.filters.CXInputTextureProperties
import com.ixnevex.cxengine.implement.filters.FxShaderCode
import com.ixnevex.cxengine.implement.filters.FxTransitionFilterDescription
import com.ixnevex.cxengine.implement.filters.Rotation
import com.ixnevex.cxengine.implement.filters.standardImageVertices
import com.ixnevex.cxengine.implement.filters.renderQuad
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderContext
import com.ixnevex.cxengine.implement.render.CXRenderState

class FxWipeFilter : CXFilter(description, FxShaderCode.vertex_shader_2_input, fragmentShader), CXEFxWipeDataInterface {
    /**
     * Fraction of the transition, copied from the render state. With direction 0, progress 0 shows
     * only the first input and progress 1 shows only the second.
     */
    private var progress: Float = 0f
    /**
     * Chooses which edge the second input grows from: 0 from x = 0, 1 from x = 1, 2 from y = 1 and
     * 3 from y = 0. For example, with progress 0.3 and direction 1, only pixels with x above 0.7
     * show the second input.
     */
    private var direction: Int = 0
    override fun getDirection(): Int = direction
    override fun setDirection(direction: Int) {
        this.direction = direction
    }

    companion object {
        var fragmentShader = """
        uniform sampler2D inputImageTexture;
        uniform sampler2D inputImageTexture2;

        varying highp vec2 textureCoordinate;
        varying highp vec2 textureCoordinate2;
        uniform highp float progress;
        uniform int direction;

        void main( void )
        {
           highp vec4 texcolor;
           highp vec2 Texcoord = textureCoordinate;
           highp vec2 Texcoord2 = textureCoordinate2;

           if (0 == direction)
           {
              if (Texcoord.x > progress)       texcolor = texture2D( inputImageTexture, Texcoord );
              else                             texcolor = texture2D( inputImageTexture2, Texcoord2 );
           }
           else if (1 == direction)
           {
              if (Texcoord.x > (1.0-progress)) texcolor = texture2D( inputImageTexture2, Texcoord2 );
              else                             texcolor = texture2D( inputImageTexture, Texcoord );
           }
           else if (2 == direction)
           {
              if (Texcoord.y > (1.0-progress)) texcolor = texture2D( inputImageTexture2, Texcoord2 );
              else                             texcolor = texture2D( inputImageTexture, Texcoord );
           }
           else if (3 == direction)
           {
              if (Texcoord.y > progress)       texcolor = texture2D( inputImageTexture, Texcoord );
              else                             texcolor = texture2D( inputImageTexture2, Texcoord2 );
           }

           gl_FragColor = texcolor;
        }
        """

        val description = FxTransitionFilterDescription("Wipe") { FxWipeFilter() }
    }

    override fun renderToTarget(target: CXFramebuffer, framebuffers: Array<CXFramebuffer>): Int {
        CXRenderContext.CheckContext()
        CXRenderContext.CheckError()

        target.bind()

        // Both inputs use unrotated texture coordinates, and framebuffers must hold at least two
        // entries. The first entry is the image shown at progress 0.
        val input_properties: Array<CXInputTextureProperties> = arrayOf(
                CXInputTextureProperties(framebuffers[0].texture_id(), Rotation.noRotation.textureCoordinates()),
                CXInputTextureProperties(framebuffers[1].texture_id(), Rotation.noRotation.textureCoordinates()))

        renderQuad(shader, standardImageVertices, input_properties) {
            shader.set_uniform("progress", progress)
            shader.set_uniform("direction", direction)
        }

        target.unbind()

        // The output takes its timestamp from the first input, not the second.
        target.presentTimeUs = framebuffers[0].presentTimeUs
        return 0
    }

    override fun updateRenderState(renderState: CXRenderState) {
        progress = renderState.renderProgress.toFloat()
    }
}
