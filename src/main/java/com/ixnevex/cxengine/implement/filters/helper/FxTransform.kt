/*
 * Draws the first input as a quad whose height follows the input's aspect ratio, placed by
 * transformMatrix and mapped to clip space by an orthographic matrix, into a target cleared to
 * black with alpha. prepareParam builds the vertices and orthographic matrix once and caches them,
 * and setImageRotation drops that cache. renderToTarget checks the context, binds the target,
 * prepares the geometry, stores both matrices in uniformSettings, draws, unbinds, and copies the
 * input's timestamp to the target.
 */
package com.ixnevex.cxengine.implement.filters.helper

import android.renderscript.Matrix4f

import com.ixnevex.cxengine.helper.CXBindAble
import com.ixnevex.cxengine.implement.filters.CXFilter
import com.ixnevex.cxengine.implement.filters.CXInputTextureProperties
import com.ixnevex.cxengine.implement.filters.Color
import com.ixnevex.cxengine.implement.filters.ImageOrientation
import com.ixnevex.cxengine.implement.filters.Rotation
import com.ixnevex.cxengine.implement.filters.clearFrameBuffer
import com.ixnevex.cxengine.implement.filters.orthographicMatrix
import com.ixnevex.cxengine.implement.filters.renderQuad
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderContext

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

class FxTransform : CXFilter(vertexShader, fragmentShader) {
    /**
     * Null until the first prepareParam, and again after setImageRotation.
     */
    var normalizedImageVertices: FloatBuffer? = null
    /**
     * Public and read on every render, so changes made to it by callers show up on the next frame.
     */
    val transformMatrix = Matrix4f()
    val orthographicMatrix = Matrix4f()

    init {
        // Placeholders; renderToTarget replaces both matrix entries with the instance fields
        // before drawing.
        uniformSettings["transformMatrix"] = Matrix4f()
        uniformSettings["orthographicMatrix"] = Matrix4f()
        uniformSettings["inputImageTexture"] = 0
        val bindAble = shader as CXBindAble?
        bindAble?.bind()
        shader.set_uniform("inputImageTexture", 0)
        bindAble?.unbind()
    }

    fun setImageRotation(value: Rotation) {
        overriddenOutputRotation = value
        // Vertices depend on the rotation's aspect ratio; rebuilt on the next render
        normalizedImageVertices = null
    }

    /**
     * Without an override, texture coordinates are unrotated.
     */
    override val imageRotation: Rotation get() {
        return  overriddenOutputRotation ?: Rotation.noRotation
    }

    override fun renderToTarget(target: CXFramebuffer, framebuffers: Array<CXFramebuffer>): Int{
        CXRenderContext.CheckContext()
        CXRenderContext.CheckError()

        val firstInput = framebuffers[0]

        // Only the first framebuffer is used; any other inputs are ignored.
        configureFramebufferSpecificUniforms(framebuffers[0])
        target.bind()
        // This must run before renderQuad, which force-unwraps normalizedImageVertices.
        prepareParam(firstInput)
        // These entries are the field objects themselves, so later edits to those matrices reach
        // the shader.
        uniformSettings["orthographicMatrix"] = orthographicMatrix
        uniformSettings["transformMatrix"] = transformMatrix

        val textureProperties = arrayOf(
            CXInputTextureProperties(firstInput.texture_type(),firstInput.texture_id(),imageRotation.textureCoordinates()))

        // Runs after target.bind, so the clear hits the target.
        clearFrameBuffer(Color.blackWithAlpha)
        renderQuad(shader,
            vertices = normalizedImageVertices!!,
            inputTextures = textureProperties,
            uniformSettings = uniformSettings)

        target.unbind()
        // Passes the input's timestamp on so later stages keep frame timing.
        target.presentTimeUs = firstInput.presentTimeUs
        return 0
    }

    /**
     * Builds four vertices spanning x from -1 to 1 and y from -aspectRatio to aspectRatio, in the
     * order bottom-left, bottom-right, top-left, top-right. The direct, native-order buffer holds
     * 8 floats (32 bytes). put leaves its position at the end. Example: aspectRatio 0.5 gives y
     * values of ±0.5.
     */
    fun normalizedImageVerticesForAspectRatio(aspectRatio: Float): FloatBuffer =
        ByteBuffer.allocateDirect(floatArrayOf(
            -1.0f, -aspectRatio * 1.0f,
            1.0f, -aspectRatio * 1.0f,
            -1.0f, aspectRatio * 1.0f,
            1.0f, aspectRatio * 1.0f).size * 4).order(
            ByteOrder.nativeOrder()
        ).asFloatBuffer().put(floatArrayOf(
            -1.0f, -aspectRatio * 1.0f,
            1.0f, -aspectRatio * 1.0f,
            -1.0f, aspectRatio * 1.0f,
            1.0f, aspectRatio * 1.0f))

    fun prepareParam(inputFramebuffer: CXFramebuffer){
        if (normalizedImageVertices == null) {
            // The rotation is the override if one is set; otherwise it is whatever turns the
            // input's orientation to portrait.
            val rotationUsedForDisplay: Rotation = overriddenOutputRotation ?: inputFramebuffer.orientation.rotationNeededForOrientation(
                ImageOrientation.portrait)
            val aspectRatio = inputFramebuffer.aspectRatioForRotation(rotationUsedForDisplay)
            normalizedImageVertices = normalizedImageVerticesForAspectRatio(aspectRatio)
            // Top and bottom at ±aspectRatio map the quad's y range onto the full clip range.
            orthographicMatrix.load(orthographicMatrix(-1.0f,1.0f,-1.0f*aspectRatio,1.0f*aspectRatio, -1.0f,1.0f))
        }
        // Rewinding on every call resets the position left at the end by put or by the previous
        // draw.
        normalizedImageVertices?.rewind()
    }

    companion object{
        val vertexShader = """
        attribute vec4 position;
        attribute vec4 inputTextureCoordinate;

        uniform mat4 transformMatrix;
        uniform mat4 orthographicMatrix;

        varying vec2 textureCoordinate;

        void main()
        {
            gl_Position = transformMatrix * vec4(position.xyz, 1.0) * orthographicMatrix;
            textureCoordinate = inputTextureCoordinate.xy;
        }
        """
        val fragmentShader = """
        varying highp vec2 textureCoordinate;
        uniform sampler2D inputImageTexture;

        void main()
        {
            gl_FragColor = texture2D(inputImageTexture, textureCoordinate);
        }
        """
    }
}
