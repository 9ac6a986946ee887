/*
 * Crops the input by using the current keyframe's rect edges directly as the four texture corners,
 * then draws that region over the target after clearing it to the background color.
 * updateRenderState picks the rect for the render progress before renderToTarget draws. With a
 * keyframe list it interpolates between neighbouring keyframes, and with no list it uses a default
 * keyframe.
 */
package com.ixnevex.cxengine.implement.filters.helper

import android.graphics.RectF

import com.ixnevex.cxedata.interfaces.Common.CXImageCropKeyFrame
import com.ixnevex.cxengine.implement.filters.CXFilter
import com.ixnevex.cxengine.implement.filters.CXInputTextureProperties
import com.ixnevex.cxengine.implement.filters.FxInnerFilterDescription
import com.ixnevex.cxengine.implement.filters.FxShaderCode
import com.ixnevex.cxengine.implement.filters.Size
import com.ixnevex.cxengine.implement.filters.Tuple2
import com.ixnevex.cxengine.implement.filters.clearFramebuffer
import com.ixnevex.cxengine.implement.filters.directFloatArray
import com.ixnevex.cxengine.implement.filters.interpolation_value
import com.ixnevex.cxengine.implement.filters.renderQuad
import com.ixnevex.cxengine.implement.filters.standardImageVertices
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderContext
import com.ixnevex.cxengine.implement.render.CXRenderState
import com.ixnevex.cxengine.implement.render.CXRenderUtil

/**
 *
 *      图片裁切
 *
 */
class FxImageCrop() : CXFilter(
    description,
    FxShaderCode.vertex_shader_passthrough,
    FxShaderCode.fragment_shader_passthrough

) {
    companion object {
        /**
         * Registers the filter under the name ImageCrop with a factory that builds a new instance.
         */
        val description = FxInnerFilterDescription("ImageCrop", { FxImageCrop() })
    }


    var cropSizeInPixels : Size? = null

    var locationOfCropInPixels : Tuple2? = null

    /**
     * Holds the current crop, which renderToTarget reads and updateRenderState replaces.
     */
    var keyFrame : CXImageCropKeyFrame = CXImageCropKeyFrame()

    /**
     * Keyframes are expected in ascending progress order, since the interpolation takes each
     * entry's successor as its end point. An empty list leaves keyFrame as it was.
     */
    var keyFrameArray: ArrayList<CXImageCropKeyFrame>? = null

    override fun reset() {
        CXRenderContext.async(CXRenderUtil.AsyncReset(shader))
    }
    /**
     * USE:     渲染方法
    // Func:    结果输出到 RenderTarget_ 所代表的目标缓冲区准备下一步渲染
     * @param target 需要渲染的目标缓冲区
     * @param framebuffers 要渲染的纹理缓冲区组
     * @return 0 渲染工作正常
     */
    override fun renderToTarget(target: CXFramebuffer, framebuffers: Array<CXFramebuffer>): Int {
        CXRenderContext.CheckContext()
        CXRenderContext.CheckError()
        renderFramebuffer_ = target

        var framebuffer = framebuffers[0]

        val textureCoord = directFloatArray(
            keyFrame.rect.left, keyFrame.rect.bottom,
            keyFrame.rect.right, keyFrame.rect.bottom,
            keyFrame.rect.left, keyFrame.rect.top,
            keyFrame.rect.right, keyFrame.rect.top
        )

        val textureProperties = arrayOf(
            CXInputTextureProperties(framebuffer.texture_id(), textureCoord)

        )

        renderFramebuffer?.bind()
        renderFramebuffer?.activateFramebufferForRendering()
        clearFramebuffer(backgroundColor)
        renderQuad(shader, standardImageVertices, textureProperties, uniformSettings)

        renderFramebuffer?.unbind()
        return 0
    }


    override fun updateRenderState(renderState: CXRenderState) {

        if (keyFrameArray != null) {

            if (keyFrameArray!!.size > 0) {
                val sliceProgress = renderState.renderProgress

                var keyFrame : CXImageCropKeyFrame? = null

                // The loop never stops early, so the last keyframe at or before the progress that
                // has a successor wins. The position of the progress between the two keyframes is
                // the interpolation factor.
                keyFrameArray!!.forEachIndexed { index, frame ->
                    if (frame.progress <= sliceProgress) {
                        if (index + 1 < keyFrameArray!!.size) {

                            val rectStart = keyFrameArray!![index].rect
                            val rectEnd = keyFrameArray!![index + 1].rect
                            val progressStart = keyFrameArray!![index].progress.toFloat()
                            val progressEnd = keyFrameArray!![index + 1].progress.toFloat()
                            // The blend is the progress's position between the two keyframes: a
                            // start of 0, an end of 10 and a progress of 4 give 0.4. When the end
                            // is not after the start, the division is skipped and the blend is 1,
                            // which gives the end rect.
                            val blend = if (progressEnd > progressStart)
                                (sliceProgress.toFloat() - progressStart) / (progressEnd - progressStart)
                            else 1f

                            keyFrame = CXImageCropKeyFrame(sliceProgress)
                            keyFrame?.rect = RectF(
                                interpolation_value(blend, rectStart.left, rectEnd.left),
                                interpolation_value(blend, rectStart.top, rectEnd.top),
                                interpolation_value(blend, rectStart.right, rectEnd.right),
                                interpolation_value(blend, rectStart.bottom, rectEnd.bottom)
                            )
                        }
                    }
                }

                // No pair matched, for example when the progress comes before every keyframe or
                // the list has one entry, so the last keyframe's rect is held.
                if (keyFrame == null) {
                    keyFrame = CXImageCropKeyFrame()
                    keyFrame?.progress = sliceProgress
                    keyFrame?.rect = keyFrameArray!!.last().rect
                }

                this.keyFrame = keyFrame!!

            }


        } else {
            // Without a keyframe list the crop falls back to a default keyframe that carries only
            // the current progress.
            keyFrame = CXImageCropKeyFrame()
            keyFrame.progress = renderState.renderProgress
        }

    }

}
