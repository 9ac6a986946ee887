/*
 * Transition filter that draws the second input full-screen and then draws the first input on top
 * as a quad that shrinks and spins as progress advances. updateRenderState derives a scale and an
 * angle from the render progress and range and passes them to updatePoint, which rewrites
 * imageVertices in place. renderToTarget draws both layers with the same shader, so
 * updateRenderState has to run first for the quad to match the current frame.
 */
package unnamed

import com.ixnevex.cxengine.helper.CXBindAble
import com.ixnevex.cxengine.implement.filters.CXFilter
import com.ixnevex.cxengine.implement.filters.CXInputTextureProperties
import com.ixnevex.cxengine.implement.filters.FxShaderCode
import com.ixnevex.cxengine.implement.filters.FxTransitionFilterDescription
import com.ixnevex.cxengine.implement.filters.Rotation
import com.ixnevex.cxengine.implement.filters.directFloatArray
import com.ixnevex.cxengine.implement.filters.renderQuad
import com.ixnevex.cxengine.implement.filters.rotation_Point
import com.ixnevex.cxengine.implement.filters.standardImageVertices
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderContext
import com.ixnevex.cxengine.implement.render.CXRenderState

import kotlin.math.max

class FxRotationScale : CXFilter(description, FxShaderCode.vertex_shader_1_input, FxShaderCode.fragment_shader_passthrough) {

    val imageVertices = directFloatArray(
        0.0f, 0.0f,
        0.0f, 0.0f,
        0.0f, 0.0f,
        0.0f, 0.0f
    )

    /**
     * Read from the render size once, at construction; later size changes are not picked up.
     */
    var frameAspecRatio: Float = 1.0f
    val radians: Float = -0.43633232f
    val timeScale = 0.04f
    var progress: Float = 0.0f

    init {
        frameAspecRatio = CXRenderContext.renderSize.aspec
    }

    override fun updateRenderState(renderState: CXRenderState) {
        progress = renderState.renderProgress.toFloat()

        // The angle is radians times progress times the range duration divided by timeScale, so it
        // grows linearly with elapsed time. The scale is 1 - progress with a floor of 0.0001: at
        // progress 0.5 the top image is half size, and it never collapses to zero.
        val temp = renderState.renderRange.duration() / timeScale
        updatePoint(max(1.0f - progress, 0.0001f), temp * progress)
    }

    /**
     * Dividing y by the aspect ratio before rotating, then multiplying it back afterwards, rotates
     * the corners as if the frame were square, so the image keeps its proportions on non-square
     * outputs.
     */
    fun updatePoint(scale: Float, timeUnitPos: Float) {
        // Absolute put and get calls leave the buffer position unchanged, so remaining stays at 8
        // across calls.
        assert(imageVertices.remaining() == 8)
        val vert = standardImageVertices
        val rotation = radians * timeUnitPos

        val p1 = rotation_Point(vert.get(0) * scale, vert.get(1) * scale / frameAspecRatio, rotation)
        val p2 = rotation_Point(vert.get(2) * scale, vert.get(3) * scale / frameAspecRatio, rotation)
        val p3 = rotation_Point(vert.get(4) * scale, vert.get(5) * scale / frameAspecRatio, rotation)
        val p4 = rotation_Point(vert.get(6) * scale, vert.get(7) * scale / frameAspecRatio, rotation)
        imageVertices.put(0, p1.x)
        imageVertices.put(1, p1.y)
        imageVertices.put(2, p2.x)
        imageVertices.put(3, p2.y)
        imageVertices.put(4, p3.x)
        imageVertices.put(5, p3.y)
        imageVertices.put(6, p4.x)
        imageVertices.put(7, p4.y)

        // 旋转后把 y 坐标乘回宽高比
        imageVertices.put(1, imageVertices.get(1) * frameAspecRatio)
        imageVertices.put(3, imageVertices.get(3) * frameAspecRatio)
        imageVertices.put(5, imageVertices.get(5) * frameAspecRatio)
        imageVertices.put(7, imageVertices.get(7) * frameAspecRatio)
    }

    override fun renderToTarget(target: CXFramebuffer, framebuffers: Array<CXFramebuffer>): Int {

        CXRenderContext.CheckContext()
        CXRenderContext.CheckError()

        renderFramebuffer_ = target

        configureFramebufferSpecificUniforms(framebuffers[0])

        (target as CXBindAble).bind()

        var properties = arrayOf(
            CXInputTextureProperties(
            framebuffers[1].texture_id(),
            Rotation.noRotation.textureCoordinates()
            )
        )

        //底层图片铺满屏幕区域，旋转过渡图片，顶点坐标随着 progress 变化，改变旋转效果和图片显示大小
        renderQuad(shader, standardImageVertices, properties)

        properties[0] = CXInputTextureProperties(
            framebuffers[0].texture_id(),
            Rotation.noRotation.textureCoordinates()
        )
        renderQuad(shader, imageVertices, properties)
        (target as CXBindAble).unbind()
        // The output takes the timestamp of the first input, which is the image being rotated.
        target.presentTimeUs = framebuffers[0].presentTimeUs

        postRender()

        // Cleared after postRender so the target is only referenced while this render call is
        // running.
        renderFramebuffer_ = null

        return 0
    }

    companion object {

        val description = FxTransitionFilterDescription(
            "RotationScale",
            ::FxRotationScale
        )
    }
}
