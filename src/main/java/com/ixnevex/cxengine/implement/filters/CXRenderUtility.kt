/*
 * Shared helpers for the OpenGL ES 3.0 renderer: time unit conversions, direct NIO buffers for
 * vertex data, an orthographic projection, a textured-quad draw, stencil masking, circle and
 * rectangle fills, readback of pixels into bitmaps, clamped interpolation, and loading, scaling
 * and saving of bitmaps. renderQuad is the main draw path. It binds the shader, applies uniforms,
 * wires the position attribute and one texture unit per input, draws a four-vertex triangle strip,
 * then unbinds in reverse order. The clear, blend and quad helpers check for a current context
 * through CXRenderContext before they issue GL calls. Both readback helpers read RGBA bytes into a
 * direct IntBuffer and copy them unchanged into an ARGB_8888 bitmap.
 */
package com.ixnevex.cxengine.implement.filters

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.PointF
import android.opengl.GLES30
import android.renderscript.Matrix4f
import android.util.Log
import android.util.SizeF
import com.ixnevex.cxedata.interfaces.Fx.CXEFxObject
import com.ixnevex.cxengine.helper.CXBindAble
import com.ixnevex.cxengine.helper.CXReleaseAble
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderContext
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.IntBuffer
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * isImageFilename matches these suffixes without regard to case.
 */
private val imageFileExt = arrayOf(".jpg", ".bmp", ".png", ".tif", ".tga")

/**
 * Border sizes are fractions of the frame: 1/48 of the width and 1/27 of the height. The setters
 * are private to this file, so other files can only read these values.
 */
var borderWidthScale: Float = 1 / 48f
    private set
var borderHeightScale: Float = 1 / 27f
    private set
var borderWidth: Float = 1 / 48f
    private set
var borderWidth_half: Float = 1 / 48f / 2f
    private set
var borderHeight: Float = 1 / 27f
    private set
var borderHeightAspec: Float = 0.06584362f   // borderHeight scaled by 1280 / 720
    private set

/**
 * Attribute names are indexed by input slot: slot 0 uses the bare name, and slot i uses the name
 * with i+1 appended. renderQuad indexes this array by input position, so it accepts at most eight
 * inputs.
 */
val inputTextureCoordinate_name =
    arrayOf<String>(
        "inputTextureCoordinate",
        "inputTextureCoordinate2",
        "inputTextureCoordinate3",
        "inputTextureCoordinate4",
        "inputTextureCoordinate5",
        "inputTextureCoordinate6",
        "inputTextureCoordinate7",
        "inputTextureCoordinate8"
    )
/**
 * Sampler uniform names; renderQuad gives entry i texture unit i.
 */
val inputImageTexture_name = arrayOf<String>(
    "inputImageTexture",
    "inputImageTexture2",
    "inputImageTexture3",
    "inputImageTexture4",
    "inputImageTexture5",
    "inputImageTexture6",
    "inputImageTexture7",
    "inputImageTexture8"
)

/**
 * The conversions to Long truncate toward zero, so s2us(1.9e-6) gives 1.
 */
fun s2us(value: Double): Long = sec2us(value)
fun s2ns(value: Double): Long = sec2ns(value)

fun ns2s(value: Long): Double = value / 1000.0 / 1000.0 / 1000.0
fun Long.ns2ms(): Double = this / 1000.0 / 1000.0
fun us2ns(value: Long): Long = value * 1000

fun sec2ns(value: Double): Long = (value * 1000 * 1000 * 1000).toLong()

fun ms2us(value: Int): Long = value * 1000L
fun s2us(value: Int): Long = value * 1000L * 1000L
fun s2us(value: Long): Long = value * 1000L * 1000L
/**
 * Unlike us2sec, this adds half a microsecond before dividing, so 1000000 gives 1.0000005.
 */
fun us2s(value: Long): Double = (value + 0.5) / 1000.0 / 1000.0
fun Long.us2ms(): Double = this.toDouble() / 1000.0
fun us2sec(value: Long): Double = value / 1000.0 / 1000.0

fun sec2us(value: Double): Long = (value * 1000 * 1000).toLong()
/**
 * Returns on the first suffix that matches; an empty path matches none and gives false.
 */
fun isImageFilename(path: String): Boolean {
    imageFileExt.forEach {
        if (path.endsWith(it, true))
            return true
    }
    return false
}

/**
 * Maps left..right, bottom..top and near..far onto -1..1; for example, left 0 and right 1280 give
 * an x scale of 2/1280 and an offset of -1. Equal bounds divide by zero.
 */
fun orthographicMatrix(
    left: Float,
    right: Float,
    bottom: Float,
    top: Float,
    near: Float,
    far: Float
): Matrix4f {
    val r_l = right - left
    val t_b = top - bottom
    val f_n = far - near

    return Matrix4f(
        floatArrayOf(
            2.0f / r_l, 0.0f, 0.0f, -(right + left) / r_l,
            0.0f, 2.0f / t_b, 0.0f, -(top + bottom) / t_b,
            0.0f, 0.0f, 2.0f / f_n, -(far + near) / f_n,
            0.0f, 0.0f, 0.0f, 1.0f
        )
    )
}

// Float in direct buffer
fun directFloatArray(size: Int): FloatBuffer =
    ByteBuffer.allocateDirect(4 * size).order(ByteOrder.nativeOrder()).asFloatBuffer()

/**
 * After put, the position is at the end of the buffer; renderQuad rewinds vertex buffers before it
 * uses them.
 */
fun directFloatArray(vararg elements: Float): FloatBuffer =
    ByteBuffer.allocateDirect(4 * elements.size).order(ByteOrder.nativeOrder()).asFloatBuffer()
        .put(elements)

/**
 * Holds one Int, four bytes, per RGBA pixel for glReadPixels.
 */
fun allocDirectIntBuffer(size: Int): IntBuffer =
    ByteBuffer.allocateDirect(Int.SIZE_BYTES * size).order(ByteOrder.nativeOrder()).asIntBuffer()

/**
 * Unlike directFloatArray, this rewinds to position 0, so the buffer can be read at once.
 */
fun convertToBuffer(floatArray: FloatArray): FloatBuffer {
    val retval = ByteBuffer.allocateDirect(4 * floatArray.size).order(ByteOrder.nativeOrder())
        .asFloatBuffer().put(floatArray)
    retval.position(0)
    return retval
}

/**
 * Precomputed cosine and sine of 120 and 240 degrees for the fixed-angle rotations below.
 */
private var cos_120 = -0.5f
private var cos_240 = -0.5f
private var sin_120 = (sqrt(3f) / 2f)
private var sin_240 = -(sqrt(3f) / 2f)
/**
 * Full-frame quad in clip space, ordered bottom-left, bottom-right, top-left, top-right, so that
 * four GL_TRIANGLE_STRIP vertices form two triangles.
 */
val standardImageVertices: FloatBuffer = directFloatArray(
    -1.0f, -1.0f,
    +1.0f, -1.0f,
    -1.0f, +1.0f,
    +1.0f, +1.0f
)

/**
 * The same quad with the y values swapped, which flips the image vertically.
 */
val verticallyInvertedImageVertices: FloatBuffer = directFloatArray(
    -1.0f, +1.0f,
    +1.0f, +1.0f,
    -1.0f, -1.0f,
    +1.0f, -1.0f
)

/**
 * A null rotation gives null coordinates; renderQuad then skips the attribute setup for that input
 * but still binds its texture.
 */
fun createInputTextureProperties(
    texture_id: Int,
    rotation: Rotation? = null
): CXInputTextureProperties = CXInputTextureProperties(texture_id, rotation?.textureCoordinates())

/**
 * Adapts a Runnable to the lambda overload and passes no saved uniform settings.
 */
fun renderQuad(
    shader: CXShader, vertices: FloatBuffer,
    inputTextures: Array<CXInputTextureProperties>, uniformSetting: Runnable?
) {
    renderQuad(shader, vertices, inputTextures, null) { uniformSetting?.run() }
}


fun renderQuad(
    shader: CXShader, vertices: FloatBuffer,
    inputTextures: Array<CXInputTextureProperties>,
    uniformSettings: ShaderUniformSettings? = null,
    unifromSettingsFun: (() -> Unit)? = null
) {
    CXRenderContext.CheckContext()
    (shader as CXBindAble).bind()
    // Saved settings are applied before the lambda, so the lambda can override them.
    uniformSettings?.let {
        uniformSettings.restoreShaderSettings(shader)
    }
    unifromSettingsFun?.let {
        it.invoke()
    }

    val position_location = shader.get_attrib_location("position")
    vertices.position(0)
    GLES30.glEnableVertexAttribArray(position_location)
    // Stride 0 with two floats per vertex means tightly packed x,y pairs.
    GLES30.glVertexAttribPointer(position_location, 2, GLES30.GL_FLOAT, false, 0, vertices)

    // Scratch storage for attribute locations. It is kept until after the draw because the disable
    // loop needs the same locations, and it is handed back through release at the end.
    val allocTextCoord = CachedIntArray.malloc() as CXReleaseAble
    val inputTextureCoordinatesAttrs = allocTextCoord as CachedIntArray

    for (i in inputTextures.indices) {
        inputTextures[i].textureCoordinates?.let { texCoords ->
            inputTextureCoordinatesAttrs[i] =
                shader.get_attrib_location(inputTextureCoordinate_name[i])
            // The shader must declare the matching coordinate attribute whenever coordinates are
            // supplied for that slot.
            assert(inputTextureCoordinatesAttrs[i] >= 0)
            texCoords.position(0)
            GLES30.glEnableVertexAttribArray(inputTextureCoordinatesAttrs[i])
            GLES30.glVertexAttribPointer(
                inputTextureCoordinatesAttrs[i], 2, GLES30.GL_FLOAT,
                false, 0, texCoords
            )
        }
        // Input i always uses texture unit i and sampler i; for example, the third input uses
        // GL_TEXTURE2 and "inputImageTexture3".
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + i)
        GLES30.glBindTexture(inputTextures[i].texture_type, inputTextures[i].texture_id)
        shader.set_uniform(inputImageTexture_name[i], i)
    }

    GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
    CXRenderContext.GL_Error()
    // Unwinding from the highest index leaves GL_TEXTURE0 active at the end.
    for (i in inputTextures.indices.reversed())
    {
        inputTextures[i].textureCoordinates?.let { _ ->
            GLES30.glDisableVertexAttribArray(inputTextureCoordinatesAttrs[i])
        }
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + i)
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0)
    }
    allocTextCoord.release()

    (shader as CXBindAble).unbind()
}

/**
 * First pass: with color writes off, every fragment that survives shaderAlphaTest writes 1 into
 * the stencil buffer. Afterwards the stencil test stays enabled and only lets draws through where
 * the stencil is 1, until disableStencil is called.
 */
fun renderStencilMaskFromFramebuffer(framebuffer: CXFramebuffer) {
    val property = createInputTextureProperties(framebuffer.texture_id(), rotation = Rotation.noRotation)
    GLES30.glEnable(GLES30.GL_STENCIL_TEST)
    GLES30.glStencilMask(0xFF)
    GLES30.glClearStencil(0)
    GLES30.glClear(GLES30.GL_STENCIL_BUFFER_BIT or GLES30.GL_DEPTH_BUFFER_BIT)

    GLES30.glColorMask(false, false, false, false)

    // The test always passes, and GL_REPLACE writes the reference value 1 when both the stencil
    // and depth tests pass.
    GLES30.glStencilFunc(GLES30.GL_ALWAYS, 1, 1)
    GLES30.glStencilOp(GLES30.GL_KEEP, GLES30.GL_KEEP, GLES30.GL_REPLACE)

    val shader = CXRenderContext.instance().shaderAlphaTest
    renderQuad(shader, standardImageVertices, arrayOf(property))

    GLES30.glColorMask(true, true, true, true)

    // Later draws pass only where the mask wrote 1, and they leave the stencil unchanged.
    GLES30.glStencilFunc(GLES30.GL_EQUAL, 1, 1)
    GLES30.glStencilOp(GLES30.GL_KEEP, GLES30.GL_KEEP, GLES30.GL_KEEP)
}

fun disableStencil() {
    GLES30.glDisable(GLES30.GL_STENCIL_TEST)
}

/**
 * Interpolates each component separately; the progress is clamped the same way as in the Float
 * overload.
 */
fun interpolation_value(progress: Float, from: PointF, to: PointF): PointF {
    val result = PointF()
    result.x = interpolation_value(progress, from.x, to.x)
    result.y = interpolation_value(progress, from.y, to.y)
    return result
}

/**
 * Rotates counterclockwise about the origin by an angle in radians.
 */
fun rotation_Point(x: Float, y: Float, radian: Float): PointF {
    val cosVal = cos(radian.toDouble()).toFloat()
    val sinVal = sin(radian.toDouble()).toFloat()
    return PointF(x * cosVal - y * sinVal, x * sinVal + y * cosVal)
}

fun rotation_Point_120(x: Float, y: Float): PointF {
    return PointF(x * cos_120 - y * sin_120, x * sin_120 + y * cos_120)
}

fun rotation_Point_240(x: Float, y: Float): PointF {
    return PointF(x * cos_240 - y * sin_240, x * sin_240 + y * cos_240)
}

/**
 * Builds an equilateral triangle by rotating the vector from the center to the main point by 120
 * and 240 degrees. For example, center (0,0) and main point (0,1) give (-0.866,-0.5) and
 * (0.866,-0.5).
 */
fun generateTriangle(centerX: Float, centerY: Float, mainPointX: Float, mainPointY: Float): FloatArray {
    val delta_x = mainPointX - centerX
    val delta_y = mainPointY - centerY
    val pt1 = rotation_Point_120(delta_x, delta_y)
    val pt2 = rotation_Point_240(delta_x, delta_y)
    val triangleVertices = floatArrayOf(
        mainPointX, mainPointY,
        pt1.x + centerX, pt1.y + centerY,
        pt2.x + centerX, pt2.y + centerY
    )
    return triangleVertices
}

/**
 * glReadPixels starts at the bottom-left corner, so the first bitmap row is the bottom row of the
 * framebuffer; no flip is applied.
 */
fun framebufferToBitmap(frameBuffer: CXFramebuffer): Bitmap {
    val IntBuffer = allocDirectIntBuffer(frameBuffer.width * frameBuffer.height)
    (frameBuffer as CXBindAble).bind()
    GLES30.glReadPixels(
        0,
        0,
        frameBuffer.width,
        frameBuffer.height,
        GLES30.GL_RGBA,
        GLES30.GL_UNSIGNED_BYTE,
        IntBuffer as Buffer
    )
    (frameBuffer as CXBindAble).unbind()

    val renderedBitmap =
        Bitmap.createBitmap(frameBuffer.width, frameBuffer.height, Bitmap.Config.ARGB_8888)
    IntBuffer.position(0)
    // Copies raw bytes without converting them; the byte order written by GL_RGBA/GL_UNSIGNED_BYTE
    // is what the ARGB_8888 bitmap is filled from.
    renderedBitmap.copyPixelsFromBuffer(IntBuffer as Buffer)
    return renderedBitmap
}

/**
 * The bitmap is built from the buffer after sync returns, so the readback inside the block must
 * already have run by then.
 */
fun renderToBitmap(fxobject: CXEFxObject, bitmap: Bitmap): Bitmap {
    val IntBuffer = allocDirectIntBuffer(bitmap.width * bitmap.height)
    CXRenderContext.sync {
        // Renders on the offscreen surface, so no window surface is needed.
        CXRenderContext.instance().offscreenSurface.makeCurrent()

        val offScreenFramebuffer = CXFramebuffer()
        offScreenFramebuffer.init_surface_framebuffer(
            bitmap.width, bitmap.height
        )

        val inputFramebuffer = CXFramebuffer()
        inputFramebuffer.init_texture(bitmap)

        (fxobject as CXFilter).run {
            // fxobject must be a CXFilter, or the cast throws ClassCastException.
            renderToTarget(offScreenFramebuffer, arrayOf(inputFramebuffer))
        }

        // Submits the queued render commands before the pixels are read back.
        GLES30.glFlush()

        GLES30.glReadPixels(
            0,
            0,
            bitmap.width,
            bitmap.height,
            GLES30.GL_RGBA,
            GLES30.GL_UNSIGNED_BYTE,
            IntBuffer as Buffer
        )

        // Both temporary framebuffers are reset once the pixels have been copied out.
        inputFramebuffer.reset()
        offScreenFramebuffer.reset()
    }
    val renderedBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
    IntBuffer.position(0)
    renderedBitmap.copyPixelsFromBuffer(IntBuffer as Buffer)
    return renderedBitmap
}

/**
 * GL can hold several error flags, so this loops until GL_NO_ERROR. Each error is logged with the
 * file and line from element 3 of the current thread's stack trace.
 */
fun GL_Error() {
    var errCode = GLES30.glGetError()
    while (errCode != GLES30.GL_NO_ERROR) {
        Log.e(
            "GL",
            String.format(
                "%s(%d), error=0x%x",
                Thread.currentThread().stackTrace[3].fileName, Thread.currentThread()
                    .stackTrace[3].lineNumber, errCode
            )
        )
        errCode = GLES30.glGetError()
    }
}

/**
 * Behaves the same as GL_Error.
 */
fun CheckError() {
    var errCode = GLES30.glGetError()
    while (errCode != GLES30.GL_NO_ERROR) {
        Log.e(
            "GL",
            String.format(
                "%s(%d), error=0x%x",
                Thread.currentThread().stackTrace[3].fileName, Thread.currentThread()
                    .stackTrace[3].lineNumber, errCode
            )
        )
        errCode = GLES30.glGetError()
    }
}

fun clearFrameBuffer(frameBuffer: CXFramebuffer?, color: Color) =
    clearFramebuffer(frameBuffer, color)
fun clearFrameBuffer(color: Color) = clearFramebuffer(color)
/**
 * A null framebuffer clears whatever target is currently bound. Otherwise it binds, clears and
 * unbinds.
 */
fun clearFramebuffer(frameBuffer: CXFramebuffer?, color: Color) {
    CXRenderContext.CheckContext()
    CXRenderContext.CheckError()
    (frameBuffer as CXBindAble?)?.bind()
    clearFrameBuffer(color)
    (frameBuffer as CXBindAble?)?.unbind()
}
fun clearFramebuffer(color: Color) {
    CXRenderContext.CheckContext()
    CXRenderContext.CheckError()
    GLES30.glClearColor(color.red, color.green, color.blue, color.alpha)
    // Clears color, depth and stencil together, so any stencil mask is cleared as well.
    GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT or GLES30.GL_DEPTH_BUFFER_BIT or GLES30.GL_STENCIL_BUFFER_BIT)
}

/**
 * The center is given in 0..1 and mapped to clip space, whose range is twice as wide. That is why
 * the radius is doubled: center (0.5,0.5) with radius 0.25 becomes (0,0) with half-size 0.5.
 */
fun renderCircle(
    imageFramebuffer: CXFramebuffer, radius: Float, center: PointF,
    frontColor: Color, backgroundColor: Color
) {
    val shader = CXRenderContext.instance().shaderCircle
    (imageFramebuffer as CXBindAble).bind()
    (shader as CXBindAble?)?.bind()

    val radius = radius * 2f
    // The clear runs while imageFramebuffer is bound, so it fills only that target.
    clearFrameBuffer(backgroundColor)

    shader.set_uniform(
        "circleColor", frontColor.red, frontColor.green,
        frontColor.blue, frontColor.alpha
    )
    shader.set_uniform(
        "backgroundColor", backgroundColor.red, backgroundColor.green,
        backgroundColor.blue, backgroundColor.alpha
    )
    shader.set_uniform("radius", radius)

    val x = center.x * 2f - 1f
    val y = center.y * 2f - 1f
    // Divides the vertical half-size by the aspect ratio; for example, 0.5 with a ratio of 16/9
    // gives about 0.281.
    val ratio = radius / imageFramebuffer.aspectRatioForRotation(Rotation.noRotation)
    shader.set_uniform("center", x, y)

    val vertices = FloatArray(8)
    vertices[0] = x - radius
    vertices[1] = y - ratio
    vertices[2] = x + radius
    vertices[3] = y - ratio
    vertices[4] = x - radius
    vertices[5] = y + ratio
    vertices[6] = x + radius
    vertices[7] = y + ratio

    // An uncorrected square of the same half-size, fed to "position2" next to the aspect-corrected
    // "position".
    val vertices2 = FloatArray(8)
    vertices2[0] = x - radius
    vertices2[1] = y - radius
    vertices2[2] = x + radius
    vertices2[3] = y - radius
    vertices2[4] = x - radius
    vertices2[5] = y + radius
    vertices2[6] = x + radius
    vertices2[7] = y + radius

    val position_location = shader.get_attrib_location("position")
    val position2_location = shader.get_attrib_location("position2")

    val vertexBuffer = ByteBuffer.allocateDirect(vertices.size * 4)   // sizeOf(Float)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()
        .put(vertices)
    val vertexBuffer2 = ByteBuffer.allocateDirect(vertices2.size * 4)   // sizeOf(Float)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()
        .put(vertices2)
    vertexBuffer.position(0)
    GLES30.glEnableVertexAttribArray(position_location)
    GLES30.glVertexAttribPointer(
        position_location, 2, GLES30.GL_FLOAT,
        false, 0, vertexBuffer
    )

    vertexBuffer2.position(0)
    GLES30.glEnableVertexAttribArray(position2_location)
    GLES30.glVertexAttribPointer(
        position2_location,
        2,
        GLES30.GL_FLOAT,
        false,
        0,
        vertexBuffer2
    )

    GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)

    (shader as CXBindAble?)?.unbind()
    (imageFramebuffer as CXBindAble).unbind()
}

/**
 * topLeft and size are used directly as clip-space coordinates, with no 0..1 mapping as in
 * renderCircle.
 */
fun renderRectangle(
    imageFramebuffer: CXFramebuffer, topLeft: PointF,
    size: SizeF, frontColor: Color, backgroundColor: Color
) {
    val shader = CXRenderContext.instance().shaderRectangle
    (imageFramebuffer as CXBindAble).bind()
    (shader as CXBindAble?)?.bind()
    shader.set_uniform(
        "rectangleColor", frontColor.red, frontColor.green,
        frontColor.blue, frontColor.alpha
    )
    shader.set_uniform(
        "aspectRatio",
        imageFramebuffer.aspectRatioForRotation(Rotation.noRotation)
    )
    // Runs after the uniforms are set; the clear does not use the shader.
    clearFrameBuffer(backgroundColor)

    val width = size.width
    val height = size.height
    val vertices = floatArrayOf(
        topLeft.x, topLeft.y,
        topLeft.x + width, topLeft.y,
        topLeft.x, topLeft.y + height,
        topLeft.x + width, topLeft.y + height
    )

    val vertexBuffer = ByteBuffer.allocateDirect(vertices.size * 4)   // sizeOf(Float)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()
        .put(vertices)
    val position_location = shader.get_attrib_location("position")
    vertexBuffer.position(0)
    GLES30.glEnableVertexAttribArray(position_location)

    GLES30.glVertexAttribPointer(
        position_location,
        2,
        GLES30.GL_FLOAT,
        false,
        0,
        vertexBuffer
    )

    GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)

    (shader as CXBindAble?)?.unbind()
    (imageFramebuffer as CXBindAble).unbind()
}

/**
 * Sets source-alpha blending: result = src*alpha + dst*(1-alpha).
 */
fun enableAdditiveBlending() {
    CXRenderContext.CheckContext()
    CXRenderContext.CheckError()
    GLES30.glBlendEquation(GLES30.GL_FUNC_ADD)
    GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA)
    GLES30.glEnable(GLES30.GL_BLEND)
}
fun disableBlending() {
    CXRenderContext.CheckContext()
    CXRenderContext.CheckError()
    GLES30.glDisable(GLES30.GL_BLEND)
}

/**
 * Returns where current lies within from..to, clamped to 0..1; for example, 15 in 10..20 gives
 * 0.5. If from equals to and current equals both, the result is 0/0, which is NaN.
 */
fun interpolation(current: Float, from: Float, to: Float): Float {
    if (current < from) {
        return 0.0f
    }
    if (current > to) {
        return 1.0f
    }
    return ((current - from) / (to - from))
}

/**
 * Clamps progress to 0..1; for example, 0.25 between 10 and 20 gives 12.5.
 */
fun interpolation_value(progress: Float, from: Float, to: Float): Float {
    if (progress < 0f)
        return from
    if (progress > 1f)
        return to
    return (progress * (to - from) + from)
}
/**
 * Deletes any existing file first. PNG is lossless, so the quality of 90 has no effect. Errors are
 * printed, not thrown.
 */
fun saveBitmap(bitmap: Bitmap, filepath: String = "/sdcard/testRenderImage.png") {
    val fileToSave = File(filepath)
    if (fileToSave.exists()) {
        fileToSave.delete()
    }
    try {
        FileOutputStream(fileToSave).use { out ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)
            out.flush()
        }
    } catch (e: FileNotFoundException) {
        e.printStackTrace()
    } catch (e: IOException) {
        e.printStackTrace()
    }
}

/**
 * For example, 200x100 to 100x100 scales by 0.5 and 1.0. The input is recycled whenever a new
 * bitmap was created, so callers must not use bm afterwards.
 */
fun scaleImage(bm: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
    val width = bm.width
    val height = bm.height
    val matrix = Matrix()
    matrix.postScale(newWidth.toFloat() / width, newHeight.toFloat() / height)
    val result = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true)
    if (!bm.isRecycled && result !== bm)
        bm.recycle()
    return result
}

fun getImageFormStorageWithScale(
    fileName: String,
    maxWidth: Int = GLCapability.textureSize,
    maxHeight: Int = GLCapability.textureSize): ScaledImage
{
    val ops = BitmapFactory.Options()
    ops.inJustDecodeBounds = true
    // This pass only fills outWidth and outHeight; no pixels are decoded.
    BitmapFactory.decodeFile(fileName, ops)
    //检测如果图片尺寸>支持的最大纹理尺寸，则进行缩小

    val scale = if (ops.outWidth >= maxWidth || ops.outHeight >= maxHeight) {
        val scaleRatio =
            Math.max(ops.outWidth.toFloat() / maxWidth, ops.outHeight.toFloat() / maxHeight)
        var sampleSize = 2
        // The sample size is the smallest power of two, at least 2, that is not below the ratio.
        // For example, 5000x3000 with a limit of 4096 gives a ratio of about 1.22 and a size of 2.
        // Because the test uses >=, a side exactly equal to the limit also halves.
        while (sampleSize < scaleRatio) sampleSize *= 2
        sampleSize
    } else {
        1
    }

    val w = ops.outWidth
    val h = ops.outHeight
    ops.inJustDecodeBounds = false
    ops.inSampleSize = scale
    // w and h are the size before sampling; the decoded bitmap is smaller by the sample size.
    return ScaledImage(BitmapFactory.decodeFile(fileName, ops), w, h)
}

/**
 * Returns null on IOException or when decodeStream cannot decode the data. The stream is closed
 * only when decoding finishes without throwing.
 */
fun getImageFromStorage(fileName: String): Bitmap? {
    var stream: FileInputStream? = null

    var bitmap: Bitmap? = null

    try {
        stream = FileInputStream(fileName)

        bitmap = BitmapFactory.decodeStream(stream)
        stream.close()
    } catch (e: IOException) {
        e.printStackTrace()
    }

    return bitmap
}

fun getImageFromAssetsFile(fileName: String): Bitmap? {
    var image: Bitmap? = null
    // If the context or its resources are unavailable, am is null: open is skipped, and
    // decodeStream receives null and yields null.
    val am = CXRenderContext.instance().context.get()?.getResources()?.getAssets()
    try {
        val `is` = am?.open(fileName)
        image = BitmapFactory.decodeStream(`is`)
        `is`?.close()
    } catch (e: IOException) {
        e.printStackTrace()
    }

    return image
}
