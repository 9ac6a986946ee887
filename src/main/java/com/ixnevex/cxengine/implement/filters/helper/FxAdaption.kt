/*
 * Fits one input texture into the output frame by drawing it on a clip-space quad sized for an
 * adaption mode, and can scroll that quad vertically over time. setRenderData, or its overload
 * that asks adaptionMode for a mode, runs get_adp_info to build the quad's vertex buffer. When the
 * quad is taller than the viewport, it also sets the scroll distance and starting offset.
 * updateRenderState turns render progress into an offset, and renderToTarget clears the target,
 * passes that offset to the vertex shader and draws the quad. setRenderData must run before the
 * first renderToTarget, because the vertex buffer stays null until then.
 */
package com.ixnevex.cxengine.implement.filters.helper

import com.ixnevex.cxedata.interfaces.Common.Adaption
import com.ixnevex.cxengine.helper.CXBindAble
import com.ixnevex.cxengine.implement.filters.CXFilter
import com.ixnevex.cxengine.implement.filters.CXInputTextureProperties
import com.ixnevex.cxengine.implement.filters.Color
import com.ixnevex.cxengine.implement.filters.FxShaderCode
import com.ixnevex.cxengine.implement.filters.Size
import com.ixnevex.cxengine.implement.filters.Tuple2
import com.ixnevex.cxengine.implement.filters.clearFrameBuffer
import com.ixnevex.cxengine.implement.filters.directFloatArray
import com.ixnevex.cxengine.implement.filters.renderQuad
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderContext
import com.ixnevex.cxengine.implement.render.CXRenderState
import java.nio.FloatBuffer
import kotlin.math.abs

class FxAdaption: CXFilter(vertexShader, FxShaderCode.fragment_shader_passthrough){

    /**
     * Eight floats for the quad corners, built by setRenderData; renderToTarget dereferences it
     * with !!, so it is null and unusable until then.
     */
    var vertexFloat: FloatBuffer? = null
    /**
     * Clip-space distance the quad travels as render progress goes from 0 to 1; stays 0 unless the
     * fitted quad is taller than the viewport.
     */
    var scroolHeight = 0f
    /**
     * Gates both the offset update in updateRenderState and the use of that offset in
     * renderToTarget; when false the shader always gets a zero offset.
     */
    var scrollImage = false
    /**
     * Height of the fitted quad in clip units, where the full viewport spans 2.
     */
    var imageHeight = 0f
    /**
     * Offset that puts the quad's top edge on the viewport's top edge when scrolling starts.
     */
    var startOffset = Tuple2(0f,0f)
    /**
     * Current shader offset, replaced on each updateRenderState while scrolling.
     */
    var offset = Tuple2(0f,0f)

    /**
     * Only setRenderData overwrites this field and renderSize; until then both hold these
     * defaults.
     */
    var imageSize = Size(1920f,1080f)
    var renderSize = Size(1920f,1080f)

    /**
     * The sampler reads texture unit 0, and offset is registered so the shader uniform exists
     * before any update.
     */
    init {
        uniformSettings["inputImageTexture"] = 0
        uniformSettings["offset"] = offset
    }

    /**
     * Draws only framebuffers[0], so an empty array fails at the index.
     */
    override fun renderToTarget(target: CXFramebuffer, framebuffers: Array<CXFramebuffer>): Int {

        CXRenderContext.CheckContext()
        val firstFramebuffer = framebuffers[0]

        (target as CXBindAble).bind()

        CXRenderContext.CheckError()
        // offset holds a new object after each updateRenderState, while the map keeps whatever
        // object it was last given, so the current value is put back on every render.
        if (scrollImage) {
            uniformSettings["offset"]  = offset
        } else {
            uniformSettings["offset"]  = Tuple2(0f,0f)
        }

        // The input texture is sampled with the coordinates of the rotation inherited from the
        // filter, so rotation is applied through texture coordinates, not the quad.
        val inputTextureProperties = arrayOf(
            CXInputTextureProperties(firstFramebuffer.texture_type(), firstFramebuffer.texture_id(), imageRotation.textureCoordinates())
        )

        // Clearing first makes every pixel outside the fitted quad, such as letterbox bars, the
        // clear colour instead of earlier content.
        clearFrameBuffer(Color.blackWithAlpha)

        renderQuad(shader, vertexFloat!!, inputTextureProperties, uniformSettings)

        (target as CXBindAble).unbind()
        // The output carries the input's presentation time forward.
        target.presentTimeUs = firstFramebuffer.presentTimeUs

        return 0
    }

    /**
     * Only changes offset; the uniform itself is set later in renderToTarget.
     */
    override fun updateRenderState(renderState: CXRenderState) {
        if(scrollImage) {
            // 匀速
            val imageHeight = scroolHeight * renderState.renderProgress

            // Example: a quad spanning -2 to 2 gives scroolHeight 2 and startOffset y -1, so
            // progress 0.5 yields offset y 0, the quad centred.
            offset = startOffset + Tuple2(0f, imageHeight.toFloat())

            android.util.Log.v("Fx", """setRenderData
                imageHeight = $imageHeight,
                renderProgress=${renderState.renderProgress},
                scroolHeight=$scroolHeight,
                startOffset=$startOffset,
                offset=$offset,
                """)
        }
    }

    /**
     * Lets adaptionMode pick the mode from the two aspects; forceHorizontal always yields Horianl
     * there.
     */
    fun setRenderData(imageSize: Size, renderSize: Size, forceHorizontal: Boolean = false) {
        setRenderData(imageSize = imageSize, renderSize = renderSize, adaption = adaptionMode(imageSize, renderSize, forceHorizontal))
    }

    /**
     * Aspects are width over height, so a zero height gives an infinite or NaN aspect.
     */
    fun setRenderData(imageSize: Size, renderSize: Size, adaption: Adaption) {
        val textureAspec = imageSize.width / imageSize.height
        val renderSizeAspec = renderSize.width / renderSize.height

        // Full clip-space corners, indexed as AdaptionPosIndex names them: top-right,
        // bottom-right, bottom-left, top-left.
        val vertex  = kotlin.arrayOf(Size(1.0f, 1.0f), Size(1.0f, -1.0f), Size(-1.0f, -1.0f), Size(-1.0f, 1.0f))
        // Passed to get_adp_info as the output array and overwritten with the fitted corners; its
        // starting values survive only for an adaption value that get_adp_info does not handle.
        val texture = kotlin.arrayOf(Size(-1.0f, -1.0f), Size(1.0f, -1.0f), Size(-1.0f, 1.0f), Size(1.0f, 1.0f))

        vertexFloat = get_adp_info( texture,  adaption, vertex, renderSize, renderSizeAspec, imageSize, textureAspec)

        // Qualified because the parameters shadow the fields.
        this@FxAdaption.imageSize = imageSize
        this@FxAdaption.renderSize = renderSize

        // Reads the fitted corners written into texture by get_adp_info, not the starting values
        // above.
        imageHeight = texture[AdaptionPosIndex.LeftTop].height - texture[AdaptionPosIndex.LeftBottom].height
        scroolHeight = 0f
        startOffset = Tuple2(0f, 0f)
        // Scrolling is prepared only when the quad exceeds the 2-unit viewport. Example: corners
        // at y 2 and -2 give imageHeight 4, scroolHeight 2 and start y 1 - 2 = -1, moving the top
        // edge to 1. Full progress then adds 2, bringing the bottom edge, -2 - 1 + 2, up to -1.
        if (imageHeight > 2.0f) {
            scroolHeight = imageHeight - 2.0f
            val sOffset = 1 - texture[AdaptionPosIndex.LeftTop].height

            startOffset = Tuple2(0f, sOffset)
        }

        // Reads indices 0 to 7 with absolute get, which leaves the buffer position unchanged for
        // rendering, but needs at least eight floats.
        fun showFloatBuffer(floatBuffer: FloatBuffer?, name: String) {
            if (floatBuffer != null) {
                android.util.Log.v("Fx","$name=\n            " +
                        "${floatBuffer.get(0)}, ${floatBuffer.get(1)},\n            " +
                        "${floatBuffer.get(2)}, ${floatBuffer.get(3)},\n            " +
                        "${floatBuffer.get(4)}, ${floatBuffer.get(5)},\n            " +
                        "${floatBuffer.get(6)}, ${floatBuffer.get(7)},\n        "
                )
            } else {
                android.util.Log.v("Fx","vertexFloat==null")
            }
        }
        showFloatBuffer(vertexFloat, "setRenderData.vertexFloat")
        showFloatBuffer(imageRotation.textureCoordinates(), "setRenderData.imageRotation.textureCoordinates()")
        android.util.Log.v("Fx", """setRenderData
            scroolHeight=$scroolHeight,
            startOffset=$startOffset
            """
        )
    }

    /**
     * Lists corners in the order get_adp_info writes them into the output buffer.
     */
    enum class GPUImagePosIndex {
        LeftBottom, RightBottom, LeftTop, RightTop
    }
    /**
     * Indexes the Size corner arrays. This order differs from GPUImagePosIndex, so the two must
     * not be mixed.
     */
    object AdaptionPosIndex  {
        val RightTop : Int     = 0
        val RightBottom : Int  = 1
        val LeftBottom : Int   = 2
        val LeftTop : Int      = 3
    }

    companion object {
        /**
         * Traced outcome: forceHorizontal gives Horianl in every branch. Otherwise a landscape
         * render gives Center when the image aspect is larger and Vertical else. A portrait render
         * gives Horianl when the image aspect is smaller and Vertical else. Example: 1080x1920
         * into 1920x1080 gives Vertical; 1080x3840 into 1080x1920 gives Horianl.
         */
        fun adaptionMode(imageSize: Size, renderSize: Size, forceHorizontal: Boolean): Adaption {
            val imageAspec = imageSize.width / imageSize.height
            val renderAspec = renderSize.width / renderSize.height

            var adaption = Adaption.None

            // Width is tested before the square check, so a render only marginally wider than tall
            // takes this branch.
            if (renderSize.width > renderSize.height) {
                // 渲染尺寸是横屏模式
                if (!forceHorizontal && imageAspec < renderAspec) {
                    if (imageAspec > 1.0f && renderAspec < 1.0f) {
                        // 内容是横屏，渲染尺寸是竖屏
                        adaption = Adaption.Horianl
                    } else if (imageAspec > 1.0f && renderAspec >= 1.0f) {
                        // 内容是横屏，渲染尺寸是横屏
                        adaption = Adaption.Vertical
                    } else if (imageAspec <= 1.0f && renderAspec < 1.0f) {
                        // 内容是竖屏，渲染尺寸是竖屏
                        adaption = Adaption.Horianl
                    }  else {
                        // 内容是竖屏，渲染尺寸是横屏
                        adaption = Adaption.Vertical
                    }
                } else if (!forceHorizontal && imageAspec > renderAspec) {
                    if (imageAspec > 1.0f && renderAspec < 1.0f) {
                        // 内容是横屏，渲染尺寸是竖屏
                        adaption = Adaption.Vertical
                    } else if (imageAspec > 1.0f && renderAspec >= 1.0f) {
                        // 内容是横屏，渲染尺寸是横屏
                        adaption = Adaption.Center
                    } else if (imageAspec <= 1.0f && renderAspec < 1.0f) {
                        // 内容是竖屏，渲染尺寸是竖屏
                        adaption = Adaption.Vertical
                    } else {
                        // 内容是竖屏，渲染尺寸是横屏
                        adaption = Adaption.Center
                    }
                } else {
                    // Reached when the aspects are equal or forceHorizontal is true.
                    if (!forceHorizontal) {
                        adaption = Adaption.Vertical
                    } else {
                        adaption = Adaption.Horianl
                    }
                }
            } else if (abs(renderSize.width - renderSize.height) < 0.0001f) {
                // 渲染尺寸是正方形
                if (!forceHorizontal && imageAspec < renderAspec) {
                    if (imageAspec > 1.0f && renderAspec < 1.0f) {
                        // 内容是横屏，渲染尺寸是竖屏
                        adaption = Adaption.Horianl
                    } else if (imageAspec > 1.0f && renderAspec >= 1.0f) {
                        // 内容是横屏，渲染尺寸是横屏
                        adaption = Adaption.Vertical
                    } else if (imageAspec <= 1.0f && renderAspec <= 1.0f) {
                        // 内容是竖屏，渲染尺寸是竖屏
                        adaption = Adaption.Vertical
                    }  else {
                        // 内容是竖屏，渲染尺寸是横屏
                        adaption = Adaption.Center
                    }
                } else if (!forceHorizontal && imageAspec > renderAspec) {
                    if (imageAspec > 1.0f && renderAspec < 1.0f) {
                        // 内容是横屏，渲染尺寸是竖屏
                        adaption = Adaption.Vertical
                    } else if (imageAspec > 1.0f && renderAspec >= 1.0f) {
                        // 内容是横屏，渲染尺寸是横屏
                        adaption = Adaption.Center
                    } else if (imageAspec <= 1.0f && renderAspec < 1.0f) {
                        // 内容是竖屏，渲染尺寸是竖屏
                        adaption = Adaption.Vertical
                    } else {
                        // 内容是竖屏，渲染尺寸是横屏
                        adaption = Adaption.Center
                    }
                } else {
                    if (!forceHorizontal) {
                        adaption = Adaption.Vertical
                    } else {
                        adaption = Adaption.Horianl
                    }
                }
            } else {
                // 渲染尺寸是竖屏模式
                if (!forceHorizontal && imageAspec < renderAspec) {
                    if (imageAspec > 1.0f && renderAspec < 1.0f) {
                        // 内容是横屏，渲染尺寸是竖屏
                        adaption = Adaption.Horianl
                    } else if (imageAspec > 1.0f && renderAspec >= 1.0f) {
                        // 内容是横屏，渲染尺寸是横屏
                        adaption = Adaption.Vertical
                    } else if (imageAspec <= 1.0f && renderAspec < 1.0f) {
                        // 内容是竖屏，渲染尺寸是竖屏
                        adaption = Adaption.Horianl
                    }  else {
                        // 内容是竖屏，渲染尺寸是横屏
                        adaption = Adaption.Center
                    }
                } else if (!forceHorizontal && imageAspec > renderAspec) {
                    if (imageAspec > 1.0f && renderAspec < 1.0f) {
                        // 内容是横屏，渲染尺寸是竖屏
                        adaption = Adaption.Vertical
                    } else if (imageAspec > 1.0f && renderAspec >= 1.0f) {
                        // 内容是横屏，渲染尺寸是横屏
                        adaption = Adaption.Center
                    } else if (imageAspec <= 1.0f && renderAspec < 1.0f) {
                        // 内容是竖屏，渲染尺寸是竖屏
                        adaption = Adaption.Vertical
                    }  else {
                        // 内容是竖屏，渲染尺寸是横屏
                        adaption = Adaption.Center
                    }
                } else {
                    if (!forceHorizontal) {
                        adaption = Adaption.Vertical
                    } else {
                        adaption = Adaption.Horianl
                    }
                }
            }

            return adaption
        }

        /*
            get_adp_info
            image_vertex: 适配后的顶点坐标（输出）
            adaption: 显示的内容与渲染尺寸的适配方案
            draw_area_vertex: 渲染区域的顶点坐标
            draw_area_size: 渲染大小
            draw_area_size_aspec：渲染尺寸比例
            textureSize：内容大小
            textureAspec：内容比例
        */
        fun get_adp_info(image_vertex: Array<Size>,
                         adaption: Adaption,
                         draw_area_vertex: Array<Size>, draw_area_size: Size,
                         draw_area_size_aspec: Float,
                         textureSize: Size, textureAspec: Float
        ): FloatBuffer {
            // Kotlin assert runs only when JVM assertions are enabled, so these checks may not
            // execute.
            assert(image_vertex.size == 4)
            assert(draw_area_vertex.size == 4)
            assert(textureSize.height > 0)

            // For the corners setRenderData passes, row_delta is (-2, 0) and col_delta is (0, -2);
            // the negative signs cancel in the ratios below.
            val row_delta: Size = draw_area_vertex[AdaptionPosIndex.LeftTop] - draw_area_vertex[AdaptionPosIndex.RightTop]
            val col_delta: Size = draw_area_vertex[AdaptionPosIndex.RightBottom] - draw_area_vertex[AdaptionPosIndex.RightTop]

            when (adaption) {
                // Draws the image at its pixel size relative to the render size. Example: 960x540
                // in 1920x1080 gives x and y of ±0.5.
                Adaption.None -> {
                    val preferredSize = textureSize * Size(row_delta.width / draw_area_size.width, col_delta.height / draw_area_size.height)

                    val w_surplus_ratio = (row_delta.width - preferredSize.width) / 2.0f / row_delta.width
                    val h_surplus_ratio = (col_delta.height - preferredSize.height) / 2.0f / col_delta.height

                    val w_delta = row_delta * w_surplus_ratio
                    val h_delta = col_delta * h_surplus_ratio

                    image_vertex[0] = draw_area_vertex[0] + w_delta + h_delta
                    image_vertex[1] = draw_area_vertex[1] + w_delta - h_delta
                    image_vertex[2] = draw_area_vertex[2] - w_delta - h_delta
                    image_vertex[3] = draw_area_vertex[3] - w_delta + h_delta
                }
                // Fits full viewport height, then divides widths by the render aspect, giving x of
                // ±image aspect/render aspect. Example: a 1:1 image in 1920x1080 gives x ±0.5625,
                // y ±1.
                Adaption.Vertical, Adaption.HorianlScroll -> {
                    val fit_content_width_in_draw_area = textureAspec * col_delta.height
                    val fit_max_width_ratio_in_draw_area = (row_delta.width - fit_content_width_in_draw_area) / 2 / row_delta.width

                    val fit_delta = row_delta * fit_max_width_ratio_in_draw_area

                    image_vertex[0] = draw_area_vertex[0] + fit_delta
                    image_vertex[1] = draw_area_vertex[1] + fit_delta
                    image_vertex[2] = draw_area_vertex[2] - fit_delta
                    image_vertex[3] = draw_area_vertex[3] - fit_delta

                    image_vertex[0].width /= draw_area_size_aspec
                    image_vertex[1].width /= draw_area_size_aspec
                    image_vertex[2].width /= draw_area_size_aspec
                    image_vertex[3].width /= draw_area_size_aspec
                }
                // Fits full viewport width, then multiplies heights by the render aspect, giving y
                // of ±render aspect/image aspect. Example: 1080x3840 in 1080x1920 gives y ±2,
                // which triggers scrolling.
                Adaption.Horianl, Adaption.VerticalScroll -> {
                    val fit_content_height_in_draw_area = row_delta.width / textureAspec
                    val fit_max_height_ratio_in_draw_area = (col_delta.height - fit_content_height_in_draw_area) / 2.0f / col_delta.height

                    val fit_delta = col_delta * fit_max_height_ratio_in_draw_area
                    image_vertex[0] = draw_area_vertex[0] + fit_delta
                    image_vertex[1] = draw_area_vertex[1] - fit_delta
                    image_vertex[2] = draw_area_vertex[2] - fit_delta
                    image_vertex[3] = draw_area_vertex[3] + fit_delta

                    image_vertex[0].height *= draw_area_size_aspec
                    image_vertex[1].height *= draw_area_size_aspec
                    image_vertex[2].height *= draw_area_size_aspec
                    image_vertex[3].height *= draw_area_size_aspec
                }
                // Uses the same width fit as Vertical but multiplies heights by the render aspect,
                // so x is ±image aspect and y is ±render aspect. Example: 1920x1080 into 1920x1080
                // gives ±1.778 on both axes.
                Adaption.Center -> {
                    val fit_content_width_in_draw_area = textureAspec * col_delta.height
                    val fit_max_width_ratio_in_draw_area = (row_delta.width - fit_content_width_in_draw_area) / 2 / row_delta.width

                    val fit_delta = row_delta * fit_max_width_ratio_in_draw_area
                    image_vertex[0] = draw_area_vertex[0] + fit_delta
                    image_vertex[1] = draw_area_vertex[1] + fit_delta
                    image_vertex[2] = draw_area_vertex[2] - fit_delta
                    image_vertex[3] = draw_area_vertex[3] - fit_delta

                    image_vertex[0].height *= draw_area_size_aspec
                    image_vertex[1].height *= draw_area_size_aspec
                    image_vertex[2].height *= draw_area_size_aspec
                    image_vertex[3].height *= draw_area_size_aspec
                }
                // Copies the full viewport corners, ignoring both aspects.
                Adaption.Stretch -> {
                    for (i in draw_area_vertex.indices) {
                        image_vertex[i] = draw_area_vertex[i]
                    }
                }
                else -> {}
            }

            // Reorders the corners to left-bottom, right-bottom, left-top, right-top, the order
            // GPUImagePosIndex lists.
            val buffer = directFloatArray(
                image_vertex[AdaptionPosIndex.LeftBottom].width, image_vertex[AdaptionPosIndex.LeftBottom].height,
                image_vertex[AdaptionPosIndex.RightBottom].width, image_vertex[AdaptionPosIndex.RightBottom].height,
                image_vertex[AdaptionPosIndex.LeftTop].width, image_vertex[AdaptionPosIndex.LeftTop].height,
                image_vertex[AdaptionPosIndex.RightTop].width, image_vertex[AdaptionPosIndex.RightTop].height
            )
            // Rewinds so the draw call reads from the first float.
            buffer.position(0)
            return buffer
        }

        /**
         * The offset is added to the clip-space position, so scrolling moves the whole quad while
         * texture coordinates stay fixed. It lives in the companion object so the superclass
         * constructor call can refer to it.
         */
        var vertexShader = """
        attribute vec4 position;
        attribute vec4 inputTextureCoordinate;

        uniform highp vec2 offset;

        varying highp vec2 textureCoordinate;

        void main(void)
        {
            gl_Position = position + vec4(offset, 0.0, 0.0);
            textureCoordinate = inputTextureCoordinate.xy;
        }
        """
            /**
             * Only code inside the companion object can replace the shader source.
             */
            private set
    }

}
