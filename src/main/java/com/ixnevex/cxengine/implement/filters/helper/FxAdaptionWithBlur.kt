/*
 * Fits a source frame into a render area by an Adaption mode and, when the fit leaves empty bars,
 * fills them with a blurred copy of the same frame drawn behind the sharp one. setRenderData or
 * setImageRenderSize must run first. They compute the fitted quad (vertexFloat) through
 * get_adp_info, test its left-bottom corner to find whether bars lie along X or Y, let
 * updateVertices build the two background panels, and drop any cached blur frame. renderToTarget
 * then clears to black, draws the panels with FxiOSBlur output and draws the input on the fitted
 * quad last. When the input is wider than the render area, the blur runs on a downscaled copy,
 * cached in imageFrameBuffer for still images (isImage) and freed after each render otherwise;
 * other inputs are blurred at full size on every render.
 */
package com.ixnevex.cxengine.implement.filters.helper

import android.util.Log

import com.ixnevex.cxedata.interfaces.Common.Adaption
import com.ixnevex.cxengine.helper.CXBindAble
import com.ixnevex.cxengine.implement.filters.CXFilter
import com.ixnevex.cxengine.implement.filters.CXFramebufferCache
import com.ixnevex.cxengine.implement.filters.CXInputTextureProperties
import com.ixnevex.cxengine.implement.filters.Color
import com.ixnevex.cxengine.implement.filters.FxShaderCode
import com.ixnevex.cxengine.implement.filters.Rotation
import com.ixnevex.cxengine.implement.filters.Size
import com.ixnevex.cxengine.implement.filters.Tuple2
import com.ixnevex.cxengine.implement.filters.clearFrameBuffer
import com.ixnevex.cxengine.implement.filters.directFloatArray
import com.ixnevex.cxengine.implement.filters.renderQuad
import com.ixnevex.cxengine.implement.filters.standardImageVertices
import com.ixnevex.cxengine.implement.filters.inner.FxiOSBlur
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderContext
import com.ixnevex.cxengine.implement.render.CXRenderState

import java.nio.FloatBuffer

import kotlin.math.abs

/**
 * The shader set up here draws both the sharp frame and the blurred panels; only the texture and
 * the vertex buffer change between those draws.
 */
class FxAdaptionWithBlur : CXFilter(FxShaderCode.vertex_shader_1_input, FxShaderCode.fragment_shader_passthrough) {

    /**
     * Blur stage that writes the panel texture; renderToTarget drives it directly, and reset
     * resets it together with this filter.
     */
    val fxiOSBlur = FxiOSBlur()

    /**
     * Indices into the corner arrays used by get_adp_info and updateVertices, which hold corners
     * as right top, right bottom, left bottom, left top, matching the imageArea template built by
     * the setters.
     */
    object AdaptionPosIndex {
        val leftBottom = 2
        val rightBottom = 1
        val leftTop = 3
        val rightTop = 0
    }

    /**
     * Axis along which the fitted image leaves empty bars: X means bars left and right, Y means
     * bars above and below, and None means no blur panels are drawn.
     */
    enum class AdpDirection {
        X, Y, None
    }

    // Normalized coordinate system, from (-1, -1) to (1, 1)
    //                  ^ y
    //                  |
    //                  ---> x
    //
    //  . leftTop(2)       . rightTop(3)
    //
    //
    //  . leftBottom(0)    . rightBottom(1)
    enum class GPUImagePosIndex {
        LeftBottom, RightBottom, LeftTop, RightTop
    }

    /***
     * Fits the image vertices into the draw area according to [adaption] and
     * returns them as a vertex buffer (left bottom, right bottom, left top, right top).
     */
    companion object {
        /**
         * image_vertex is written in place, and the callers read those corners back after the
         * call, so the array is an output as well as the source of the returned buffer.
         */
        fun get_adp_info(
            image_vertex: Array<Size>,
            adaption: Adaption,
            draw_area_vertex: Array<Size>,
            draw_area_size: Size,
            draw_area_size_aspec: Float,
            textureSize: Size, textureAspec: Float
        ): FloatBuffer {
            // Both corner arrays must hold exactly four corners in AdaptionPosIndex order; these
            // checks run only when JVM assertions are enabled.
            assert(image_vertex.size == 4)
            assert(draw_area_vertex.size == 4)
            // The callers compute textureAspec as width over height, so a zero height would
            // already have turned it into infinity or NaN.
            assert(textureSize.height > 0)

            // horizontal and vertical edges of the draw area
            val right = draw_area_vertex[3] - draw_area_vertex[0]
            // With the template the setters pass, right = (-1,1)-(1,1) = (-2,0) and top =
            // (1,-1)-(1,1) = (0,-2); the negative lengths cancel inside the rate formulas below.
            val top = draw_area_vertex[1] - draw_area_vertex[0]

            // Each handled mode rewrites all four corners of image_vertex; any other Adaption
            // leaves the array as the caller built it.
            when (adaption) {
                Adaption.None -> {
                    // Keeps the texture at its pixel size: px2mid turns pixels into normalized
                    // extents, so a 960x540 texture in a 1920x1080 area gives (-1,-1), the rate is
                    // ((-2+1)/2)/-2 = 0.25, and each corner moves in by 0.5 on both axes to ±0.5.
                    val px2mid = textureSize * Size(
                        right.width / draw_area_size.width,
                        top.height / draw_area_size.height
                    )
                    val adp_y_mid_rate = ((right.width - px2mid.width) / 2.0f) / right.width
                    val adp_x_mid_rate = ((top.height - px2mid.height) / 2.0f) / top.height
                    val x = (right * adp_y_mid_rate)
                    val y = (top * adp_x_mid_rate)
                    image_vertex[0] = (draw_area_vertex[0] + x) + y
                    image_vertex[1] = (draw_area_vertex[1] + x) - y
                    image_vertex[2] = (draw_area_vertex[2] - x) - y
                    image_vertex[3] = (draw_area_vertex[3] - x) + y
                }
                // Full width, height shrunk by the texture aspect, then y rescaled by the area
                // aspect. A 1920x1080 texture (aspect 1.778) in a 1080x1920 area gives top_mid =
                // -1.125, rate ((-2+1.125)/2)/-2 = 0.21875, corners at y = ±0.5625, and after
                // multiplying by 0.5625 the image spans y = ±0.316, i.e. 607.5 of 1920 pixels.
                Adaption.Horianl -> {
                    val top_mid = right.width / textureAspec
                    val adp_x_mid_rate = ((top.height - top_mid) / 2.0f) / top.height
                    val y = top * adp_x_mid_rate
                    image_vertex[0] = draw_area_vertex[0] + y
                    image_vertex[1] = draw_area_vertex[1] - y
                    image_vertex[2] = draw_area_vertex[2] - y
                    image_vertex[3] = draw_area_vertex[3] + y
                    image_vertex[0].height = image_vertex[0].height * draw_area_size_aspec
                    image_vertex[1].height = image_vertex[1].height * draw_area_size_aspec
                    image_vertex[2].height = image_vertex[2].height * draw_area_size_aspec
                    image_vertex[3].height = image_vertex[3].height * draw_area_size_aspec
                }
                // Full height, width shrunk by the texture aspect, then x divided by the area
                // aspect. A 1080x1920 texture (aspect 0.5625) in a 1920x1080 area gives right_mid
                // = -1.125, the same 0.21875 rate, corners at x = ±0.5625, and after dividing by
                // 1.778 the image spans x = ±0.316.
                Adaption.Vertical -> {
                    val right_mid = top.height * textureAspec
                    val adp_y_mid_rate = ((right.width - right_mid) / 2.0f) / right.width
                    val x = right * adp_y_mid_rate
                    image_vertex[0] = draw_area_vertex[0] + x
                    image_vertex[1] = draw_area_vertex[1] + x
                    image_vertex[2] = draw_area_vertex[2] - x
                    image_vertex[3] = draw_area_vertex[3] - x
                    image_vertex[0].width = image_vertex[0].width / draw_area_size_aspec
                    image_vertex[1].width = image_vertex[1].width / draw_area_size_aspec
                    image_vertex[2].width = image_vertex[2].width / draw_area_size_aspec
                    image_vertex[3].width = image_vertex[3].width / draw_area_size_aspec
                }
                // Computes the same horizontal inset as Vertical but then multiplies y by the area
                // aspect instead of dividing x, so the corners end at y = ±draw_area_size_aspec,
                // e.g. ±0.5625 for a 1080x1920 area.
                Adaption.Center -> {
                    val right_mid = top.height * textureAspec
                    val adp_y_mid_rate = ((right.width - right_mid) / 2) / right.width
                    val x = right * adp_y_mid_rate
                    image_vertex[0] = draw_area_vertex[0] + x
                    image_vertex[1] = draw_area_vertex[1] + x
                    image_vertex[2] = draw_area_vertex[2] - x
                    image_vertex[3] = draw_area_vertex[3] - x
                    image_vertex[0].height = image_vertex[0].height * draw_area_size_aspec
                    image_vertex[1].height = image_vertex[1].height * draw_area_size_aspec
                    image_vertex[2].height = image_vertex[2].height * draw_area_size_aspec
                    image_vertex[3].height = image_vertex[3].height * draw_area_size_aspec
                }
                // The image covers the whole draw area; image_vertex afterwards refers to the same
                // Size objects as draw_area_vertex.
                Adaption.Stretch -> {
                    draw_area_vertex.forEachIndexed { i, _ ->
                        image_vertex[i] = draw_area_vertex[i]
                    }
                }
                else -> {}
            }

            // Reorders the corners into left bottom, right bottom, left top, right top, the
            // GPUImagePosIndex order, and rewinds the buffer so reads start at the first float.
            return directFloatArray(
                image_vertex[AdaptionPosIndex.leftBottom].width,
                image_vertex[AdaptionPosIndex.leftBottom].height,
                image_vertex[AdaptionPosIndex.rightBottom].width,
                image_vertex[AdaptionPosIndex.rightBottom].height,
                image_vertex[AdaptionPosIndex.leftTop].width,
                image_vertex[AdaptionPosIndex.leftTop].height,
                image_vertex[AdaptionPosIndex.rightTop].width, image_vertex[AdaptionPosIndex.rightTop].height
            ).also { it.position(0) }
        }
    }

    var startOffset = Tuple2(0.0f, 0.0f)
    /**
     * Bound to the offset uniform once in init; assigning a new Tuple2 here later does not call
     * uniformSettings.set again.
     */
    var offset = Tuple2(0.0f, 0.0f)
    var imageHeight: Float = 0f
    /**
     * Last sizes given to a setter; renderSize.width also chooses the blur resolution in
     * renderToTarget.
     */
    var imageSize = Size(1920.0f, 1080.0f)
    var renderSize = Size(1920.0f, 1080.0f)
    /**
     * Fitted quad for the sharp input; it stays null until a setter runs, and renderToTarget skips
     * the sharp draw while it is null.
     */
    var vertexFloat: FloatBuffer? = null
    /**
     * Background panel quads built by updateVertices; when both are null, renderToTarget takes the
     * single-draw path.
     */
    var vertexFloatPart0: FloatBuffer? = null
    var vertexFloatPart1: FloatBuffer? = null
    /**
     * When true, the downscaled blur frame stays in imageFrameBuffer across renders instead of
     * being freed after each one.
     */
    var isImage = false
    /**
     * Cached blurred frame owned by this filter; the setters and reset free it, and renderToTarget
     * rebuilds it when it is null.
     */
    var imageFrameBuffer: CXFramebuffer? = null

    init {
        // The input texture is sampled from texture unit 0.
        uniformSettings.set("inputImageTexture", 0)
        uniformSettings.set("offset", offset)
    }

    /**
     * Picks the Adaption with FxAdaption.adaptionMode from the two sizes and delegates to the
     * overload below.
     */
    fun setRenderData(
        imageSize: Size,
        renderSize: Size,
        forceHorizontal: Boolean = false
    ) {
        setRenderData(
            imageSize, renderSize, FxAdaption.adaptionMode(imageSize, renderSize, forceHorizontal)
        )
    }

    /**
     * Recomputes every vertex buffer for new sizes; until it runs, renderToTarget only clears the
     * target to black. It also frees the cached blur so the next render rebuilds it at the new
     * size.
     */
    fun setRenderData(
        imageSize: Size,
        renderSize: Size,
        adaption: Adaption
    ) {
        // A zero height here yields infinity or NaN, which spreads into every fitted corner.
        val aspectRatio = imageSize.width / imageSize.height
        val draw_area_aspec = renderSize.width / renderSize.height
        //创建一块适配模板area(右上，右下，左下，左上)
        val imageArea = arrayOf(
            Size(1f, 1f), Size(1f, -1f),
            Size(-1f, -1f), Size(-1f, 1f)
        )
        // These start values only survive for an Adaption that get_adp_info does not handle; every
        // handled mode overwrites all four corners.
        val image_vertex = arrayOf(
            Size(-1.0f, -1.0f),
            Size(1.0f, -1.0f),
            Size(-1f, 1f),
            Size(1.0f, 1.0f)
        )
        // Fills image_vertex in place as well as returning the buffer; the direction test below
        // reads those corners.
        vertexFloat = get_adp_info(
            image_vertex,
            adaption,
            imageArea,
            renderSize,
            draw_area_aspec,
            imageSize,
            aspectRatio
        )
        this.imageSize = imageSize
        this.renderSize = renderSize
        var offsetAreaSize = 0.0f
        var adpDirection = AdpDirection.None
        // A left-bottom x other than -1 means the image is narrower than the area, so the bars lie
        // left and right, each 1 - |x| wide (x = -0.316 gives 0.684). Otherwise a y other than ±1
        // means bars above and below. The 0.00001 tolerance absorbs float rounding.
        if (abs(-image_vertex[AdaptionPosIndex.leftBottom].width - 1.0) > 0.00001) {
            offsetAreaSize =
                1.0f - abs(image_vertex[AdaptionPosIndex.leftBottom].width)
            adpDirection = AdpDirection.X
        } else if (abs(abs(image_vertex[AdaptionPosIndex.leftBottom].height) - 1.0) > 0.00001) {
            offsetAreaSize = 1.0f - abs(image_vertex[AdaptionPosIndex.leftBottom].height)
            //overstep y
            adpDirection =
                AdpDirection.Y
        }
        // Builds vertexFloatPart0 and vertexFloatPart1 from the fitted corners; with
        // AdpDirection.None both become null.
        updateVertices(
            image_vertex,
            offsetAreaSize,
            adpDirection,
            draw_area_aspec
        )
        // Normalized height of the fitted quad; in the Horianl example it is 0.316 - (-0.316) =
        // 0.633.
        imageHeight =
            image_vertex[AdaptionPosIndex.leftTop].height - image_vertex[AdaptionPosIndex.leftBottom].height

        // Debug dump of the eight fitted values; FloatBuffer.get(index) reads without moving the
        // position, so drawing still starts at 0.
        vertexFloat?.let {
            Log.v(
                "Fx",
                "setRenderData.vertexFloat=\n            ${it.get(0)}, ${it.get(1)},\n            ${
                    it.get(2)
                }, ${it.get(3)},\n            ${it.get(4)}, ${it.get(5)},\n            ${it.get(6)}, ${
                    it.get(
                        7
                    )
                },\n        "
            )
        } ?: run {
            Log.v(
                "Fx",
                "vertexFloat==null"
            )
        }
        // Only logged here; renderToTarget fetches the rotation's coordinates again on every draw.
        val coordinates = imageRotation.textureCoordinates()
        Log.v(
            "Fx",
            "setRenderData.imageRotation.textureCoordinates()=\n            ${coordinates.get(0)}, ${coordinates.get(1)},\n            ${
                coordinates.get(2)
            }, ${coordinates.get(3)},\n            ${coordinates.get(4)}, ${
                coordinates.get(5)
            },\n            ${coordinates.get(6)}, ${coordinates.get(7)},\n        "
        )

        Log.v(
            "Fx",
            "setRenderData\n            startOffset=$startOffset\n            "
        )

        // The cached blur was built for the previous sizes, so it goes back to CXFramebufferCache
        // right here on the calling thread, unlike reset, which queues the release through
        // CXRenderContext.async.
        imageFrameBuffer?.let {
            CXFramebufferCache.free(it)
            imageFrameBuffer = null
        }
    }

    /**
     * Same choice of Adaption as the matching setRenderData overload, routed to
     * setImageRenderSize.
     */
    fun setImageRenderSize(
        imageSize: Size,
        renderSize: Size,
        forceHorizontal: Boolean = false
    ) {
        setImageRenderSize(
            imageSize, renderSize, FxAdaption.adaptionMode(imageSize, renderSize, forceHorizontal)
        )
    }

    /**
     * Same steps as setRenderData except that Horianl and Stretch fits never get blur panels.
     */
    fun setImageRenderSize(imageSize: Size, renderSize: Size, adaption: Adaption) {
        val aspectRatio = imageSize.width / imageSize.height
        val draw_area_aspec = renderSize.width / renderSize.height
        //创建一块适配模板area(右上，右下，左下，左上)
        val imageArea = arrayOf(
            Size(1f, 1f), Size(1f, -1f),
            Size(-1f, -1f), Size(-1f, 1f)
        )
        val image_vertex = arrayOf(
            Size(-1.0f, -1.0f),
            Size(1.0f, -1.0f),
            Size(-1f, 1f),
            Size(1.0f, 1.0f)
        )
        vertexFloat = get_adp_info(
            image_vertex,
            adaption,
            imageArea,
            renderSize,
            draw_area_aspec,
            imageSize,
            aspectRatio
        )
        this.imageSize = imageSize
        this.renderSize = renderSize
        var offsetAreaSize = 0.0f
        var adpDirection = AdpDirection.None
        // Same corner test as in setRenderData: x decides first, y only when x is at -1.
        if (abs(-image_vertex[AdaptionPosIndex.leftBottom].width - 1.0) > 0.00001) {
            offsetAreaSize =
                1.0f - abs(image_vertex[AdaptionPosIndex.leftBottom].width)
            adpDirection = AdpDirection.X
        } else if (abs(abs(image_vertex[AdaptionPosIndex.leftBottom].height) - 1.0) > 0.00001) {
            offsetAreaSize =
                1.0f - abs(image_vertex[AdaptionPosIndex.leftBottom].height)
            //overstep y
            adpDirection =
                AdpDirection.Y
        }
        // Horianl and Stretch are forced to AdpDirection.None, so updateVertices clears both
        // panels and only the sharp quad is drawn in those modes.
        updateVertices(
            image_vertex,
            offsetAreaSize,
            if (Adaption.Horianl == adaption || Adaption.Stretch == adaption) AdpDirection.None else adpDirection,
            draw_area_aspec
        )
        imageHeight =
            image_vertex[AdaptionPosIndex.leftTop].height - image_vertex[AdaptionPosIndex.leftBottom].height

        vertexFloat?.let {
            Log.v(
                "Fx",
                "setRenderData.vertexFloat=\n            ${it.get(0)}, ${it.get(1)},\n            ${
                    it.get(2)
                }, ${it.get(3)},\n            ${it.get(4)}, ${it.get(5)},\n            ${it.get(6)}, ${
                    it.get(7)
                },\n        "
            )
        } ?: run {
            Log.v(
                "Fx",
                "vertexFloat==null"
            )
        }
        val coordinates = imageRotation.textureCoordinates()
        Log.v(
            "Fx",
            "setRenderData.imageRotation.textureCoordinates()=\n            ${coordinates.get(0)}, ${coordinates.get(1)},\n            ${
                coordinates.get(2)
            }, ${coordinates.get(3)},\n            ${coordinates.get(4)}, ${
                coordinates.get(5)
            },\n            ${coordinates.get(6)}, ${coordinates.get(7)},\n        "
        )

        Log.v(
            "Fx",
            "setRenderData\n            startOffset=$startOffset\n            "
        )

        // Freed for the same reason as in setRenderData.
        imageFrameBuffer?.let {
            CXFramebufferCache.free(it)
            imageFrameBuffer = null
        }
    }

    /**
     * Left empty, so render-state updates do not change this filter.
     */
    override fun updateRenderState(renderState: CXRenderState) {
    }

    /**
     * Resets the base filter and the blur, then queues the release of the cached blur frame on the
     * render context instead of freeing it on the calling thread.
     */
    override fun reset() {
        super.reset()
        fxiOSBlur.reset()
        CXRenderContext.async {
            imageFrameBuffer?.let {
                CXFramebufferCache.free(it)
                imageFrameBuffer = null
            }
        }
    }

    /**
     * offset is the bar width in normalized units and shadows the field of the same name. Up to
     * 2/3 each panel is the image quad shifted by offset toward one side, so the two copies cover
     * both bars; above it the panels are enlarged so a narrow image still yields a blur that fills
     * the area.
     */
    fun updateVertices(
        vertices: Array<Size>,
        offset: Float,
        direction: AdpDirection,
        draw_area_size_aspec: Float
    ) {
        assert(vertices.size == 4)
        when (direction) {
            AdpDirection.X -> {
                // offset above 2/3 means the image is under a third of the area wide. With offset
                // 0.684, adp_rate = 1.023 and scal_offset is 0.7; the height 2 becomes 2.047,
                // times aspect 1.778 gives 3.64, so y spans ±1.82, part0 runs from x = -1.016 to
                // 0.316 and part1 from -0.316 to 1.016.
                if (offset * 3.0 > 2.0) {
                    val adp_rate = 0.7f / offset
                    val scal_vertices_top =
                        abs(vertices[AdaptionPosIndex.rightBottom].y - vertices[AdaptionPosIndex.rightTop].y) * adp_rate
                    val scal_vertices_left = scal_vertices_top * draw_area_size_aspec
                    val scal_offset = offset * adp_rate
                    vertexFloatPart0 = directFloatArray(
                        vertices[AdaptionPosIndex.leftBottom].x - scal_offset,
                        -scal_vertices_left / (2),
                        vertices[AdaptionPosIndex.rightBottom].x,
                        -scal_vertices_left / (2),
                        vertices[AdaptionPosIndex.leftTop].x - scal_offset,
                        scal_vertices_left / (2),
                        vertices[AdaptionPosIndex.rightTop].x,
                        scal_vertices_left / (2)
                    ).also { it.position(0) }
                    vertexFloatPart1 =
                        directFloatArray(
                            vertices[AdaptionPosIndex.leftBottom].x,
                            -scal_vertices_left / (2),
                            vertices[AdaptionPosIndex.rightBottom].x + scal_offset,
                            -scal_vertices_left / (2),
                            vertices[AdaptionPosIndex.leftTop].x,
                            scal_vertices_left / (2),
                            vertices[AdaptionPosIndex.rightTop].x + scal_offset,
                            scal_vertices_left / (2)
                        ).also { it.position(0) }
                } else {
                    // With offset 0.5 the image spans x = ±0.5; part0 spans -1..0 and part1 0..1,
                    // so their outer halves cover the bars while their inner halves sit under the
                    // sharp image.
                    vertexFloatPart0 = directFloatArray(
                        vertices[AdaptionPosIndex.leftBottom].width - offset,
                        vertices[AdaptionPosIndex.leftBottom].height,
                        vertices[AdaptionPosIndex.rightBottom].width - offset,
                        vertices[AdaptionPosIndex.rightBottom].height,
                        vertices[AdaptionPosIndex.leftTop].width - offset,
                        vertices[AdaptionPosIndex.leftTop].height,
                        vertices[AdaptionPosIndex.rightTop].width - offset,
                        vertices[AdaptionPosIndex.rightTop].height
                    ).also { it.position(0) }
                    vertexFloatPart1 = directFloatArray(
                        vertices[AdaptionPosIndex.leftBottom].width + offset,
                        vertices[AdaptionPosIndex.leftBottom].height,
                        vertices[AdaptionPosIndex.rightBottom].width + offset,
                        vertices[AdaptionPosIndex.rightBottom].height,
                        vertices[AdaptionPosIndex.leftTop].width + offset,
                        vertices[AdaptionPosIndex.leftTop].height,
                        vertices[AdaptionPosIndex.rightTop].width + offset,
                        vertices[AdaptionPosIndex.rightTop].height
                    ).also { it.position(0) }
                }
            }
            AdpDirection.Y -> {
                // Same threshold as X. Each panel keeps its inner edge at the image, and only its
                // outer edge moves by scal_offset.
                if (offset * 3.0 > 2.0) {
                    // For offset 0.684, adp_rate 1.023 turns the width 2 into 2.047, and dividing
                    // by aspect 0.5625 gives 3.64, so the panels span x = ±1.82 while their outer
                    // edges move by 0.7.
                    val adp_rate = 0.7f / offset
                    val scal_vertices_lef =
                        abs(vertices[AdaptionPosIndex.rightTop].x - vertices[AdaptionPosIndex.leftTop].x) * adp_rate
                    val scal_vertices_top = scal_vertices_lef / draw_area_size_aspec
                    val scal_offset = offset * adp_rate
                    vertexFloatPart0 = directFloatArray(
                        -scal_vertices_top / 2,
                        vertices[AdaptionPosIndex.leftBottom].y - scal_offset,
                        scal_vertices_top / 2,
                        vertices[AdaptionPosIndex.rightBottom].y - scal_offset,
                        -scal_vertices_top / 2,
                        vertices[AdaptionPosIndex.leftTop].y,
                        scal_vertices_top / 2,
                        vertices[AdaptionPosIndex.rightTop].y
                    ).also { it.position(0) }
                    vertexFloatPart1 = directFloatArray(
                        -scal_vertices_top / 2,
                        vertices[AdaptionPosIndex.leftBottom].y,
                        scal_vertices_top / 2,
                        vertices[AdaptionPosIndex.rightBottom].y,
                        -scal_vertices_top / 2,
                        vertices[AdaptionPosIndex.leftTop].y + scal_offset,
                        scal_vertices_top / 2,
                        vertices[AdaptionPosIndex.rightTop].y + scal_offset
                    ).also { it.position(0) }
                } else {
                    // Same shifting as the small X case, along y: panel 0 moves down by offset and
                    // panel 1 up.
                    vertexFloatPart0 = directFloatArray(
                        vertices[AdaptionPosIndex.leftBottom].width, vertices[AdaptionPosIndex.leftBottom].height - offset,
                        vertices[AdaptionPosIndex.rightBottom].width, vertices[AdaptionPosIndex.rightBottom].height - offset,
                        vertices[AdaptionPosIndex.leftTop].width, vertices[AdaptionPosIndex.leftTop].height - offset,
                        vertices[AdaptionPosIndex.rightTop].width, vertices[AdaptionPosIndex.rightTop].height - offset
                    ).also { it.position(0) }
                    vertexFloatPart1 = directFloatArray(
                        vertices[AdaptionPosIndex.leftBottom].width, vertices[AdaptionPosIndex.leftBottom].height + offset,
                        vertices[AdaptionPosIndex.rightBottom].width, vertices[AdaptionPosIndex.rightBottom].height + offset,
                        vertices[AdaptionPosIndex.leftTop].width, vertices[AdaptionPosIndex.leftTop].height + offset,
                        vertices[AdaptionPosIndex.rightTop].width, vertices[AdaptionPosIndex.rightTop].height + offset
                    ).also { it.position(0) }
                }
            }
            else -> {
                // No bars, so renderToTarget draws only the sharp quad.
                vertexFloatPart1 = null
                vertexFloatPart0 = null
            }
        }
    }

    /**
     * framebuffers[0] is the input for both the sharp draw and the blur; every path returns 0.
     */
    override fun renderToTarget(
        target: CXFramebuffer,
        framebuffers: Array<CXFramebuffer>
    ): Int {
        CXRenderContext.CheckContext()
        val input = framebuffers[0]
        // No panels: clear to black and draw the input on the fitted quad; with vertexFloat also
        // null only the clear happens.
        if (vertexFloatPart0 == null && vertexFloatPart1 == null) {
            (target as CXBindAble).let {
                it.bind()
                CXRenderContext.CheckError()
                val inputs = arrayOf(
                    CXInputTextureProperties(
                        input.texture_type(),
                        input.texture_id(),
                        imageRotation.textureCoordinates()
                    )
                )
                clearFrameBuffer(Color.blackWithAlpha)
                vertexFloat?.let { vf ->
                    renderQuad(shader, vf, inputs, uniformSettings)
                }
                it.unbind()
            }
        } else {
            // These locals shadow the field: imageFrameBuffer holds the blurred frame sampled this
            // time, and rectFrameBuffer holds whatever must be freed after drawing.
            var imageFrameBuffer: CXFramebuffer? = null
            var rectFrameBuffer: CXFramebuffer? = null
            //先模糊在裁剪
            if (!(input.width > renderSize.width && renderSize.width > 0)) {
                rectFrameBuffer = CXFramebufferCache.frameBufferCache.malloc().also {
                    it.init_texture(
                        null,
                        input.width,
                        input.height
                    )
                }
                fxiOSBlur.renderToTarget(
                    rectFrameBuffer,
                    framebuffers
                )
                imageFrameBuffer = rectFrameBuffer
            } else {
                //渲染blur输出帧
                if (this.imageFrameBuffer == null) {
                    //缩小到接近输出size，优化blur性能
                    val scale = input.width / renderSize.width
                    // Shrinks to a third of the render size before blurring: a 3840x2160 input for
                    // a 1920 wide area gives scale 2 and a 640x360 buffer; toInt truncates
                    // fractional sizes.
                    val input_width = input.width / scale / 3f
                    val input_height = input.height / scale / 3f
                    //带alpha帧
                    val rgbFrameBuffer =
                        CXFramebufferCache.frameBufferCache.malloc().also {
                            it.init_texture(
                                null,
                                input_width.toInt(),
                                input_height.toInt()
                            )
                        }
                    (rgbFrameBuffer as CXBindAble?).let {
                        // Copies the whole input into the small buffer with the context's
                        // passthrough shader and no rotation, so the downscale happens in this
                        // draw.
                        it?.bind()
                        CXRenderContext.CheckError()
                        clearFrameBuffer(Color.blackWithAlpha)
                        val imageInput = arrayOf(
                            CXInputTextureProperties(
                                input.texture_type(),
                                input.texture_id(),
                                Rotation.noRotation.textureCoordinates()
                            )
                        )
                        val passthroughShader = CXRenderContext.instance().passthroughShader
                        renderQuad(passthroughShader, standardImageVertices, imageInput)
                        it?.unbind()
                    }

                    // The blur output goes into the field so it can be reused across renders when
                    // isImage is true.
                    this.imageFrameBuffer =
                        CXFramebufferCache.frameBufferCache.malloc().also {
                            it.init_texture(
                                null,
                                input_width.toInt(),
                                input_height.toInt()
                            )
                        }
                    fxiOSBlur.renderToTarget(
                        this.imageFrameBuffer!!,
                        arrayOf(rgbFrameBuffer)
                    )
                    // The unblurred copy is no longer needed once fxiOSBlur has written its
                    // output.
                    CXFramebufferCache.free(rgbFrameBuffer)
                }
                // The field cannot be null here, because the block above fills it whenever it is
                // empty.
                imageFrameBuffer =
                    this@FxAdaptionWithBlur.imageFrameBuffer ?: throw NullPointerException()
                // for video frames the cached blur frame is released after this render
                if (!isImage) {
                    // Video frames: the field takes rectFrameBuffer, still null on this path, and
                    // the blurred frame moves to rectFrameBuffer so it is freed after drawing and
                    // rebuilt on the next frame.
                    val blurredFrameBuffer = this.imageFrameBuffer!!
                    this.imageFrameBuffer = rectFrameBuffer
                    rectFrameBuffer = blurredFrameBuffer
                }
            }
            (target as CXBindAble).let {
                it.bind()
                CXRenderContext.CheckError()
                val inputs = arrayOf(
                    CXInputTextureProperties(
                        input.texture_type(),
                        input.texture_id(),
                        imageRotation.textureCoordinates()
                    )
                )
                // The blurred texture is sampled with the same rotation coordinates as the sharp
                // input.
                val imageInput = arrayOf(
                    CXInputTextureProperties(
                        imageFrameBuffer!!.texture_type(),
                        imageFrameBuffer.texture_id(),
                        imageRotation.textureCoordinates()
                    )
                )
                // Panels are drawn before the sharp quad, so the image covers the parts of the
                // panels that overlap it.
                clearFrameBuffer(Color.blackWithAlpha)
                vertexFloatPart0?.let { vf ->
                    renderQuad(shader, vf, imageInput, uniformSettings)
                }
                vertexFloatPart1?.let { vf ->
                    renderQuad(shader, vf, imageInput, uniformSettings)
                }
                vertexFloat?.let { vf ->
                    renderQuad(shader, vf, inputs, uniformSettings)
                }
                it.unbind()
                // Frees either the full-size blur or a video frame's downscaled blur; a still
                // image's cached blur stays in the field.
                rectFrameBuffer?.let { frameBuffer ->
                    CXFramebufferCache.free(frameBuffer)
                }
            }
        }
        // The output carries the input frame's presentation timestamp.
        target.presentTimeUs = input.presentTimeUs
        return 0
    }
}
