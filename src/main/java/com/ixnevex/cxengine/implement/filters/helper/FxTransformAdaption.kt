/*
 * Combines up to four child filters behind one IFxFilter: a rotation transform, a plain adaption,
 * a blurred-background adaption and a keyframe image crop. Instances come only from the companion
 * factories, which return null when the sizes and rotation call for no child. When a transform and
 * either adaption exist, rendering first draws the transform into a cached intermediate
 * framebuffer the size of the first input, then draws the adaption from it into the target;
 * otherwise each present stage draws straight into the target. The output-rotation property uses
 * whichever child comes first among transform, adaption and blurred adaption. Render-state updates
 * and reset go to every child that is present.
 */
package com.ixnevex.cxengine.implement.filters.helper

import com.ixnevex.cxedata.interfaces.Common.Adaption
import com.ixnevex.cxedata.interfaces.Common.CXImageCropKeyFrame
import com.ixnevex.cxedata.interfaces.Fx.CXEFxFilterDescription
import com.ixnevex.cxengine.implement.filters.CXFramebufferCache
import com.ixnevex.cxengine.implement.filters.Rotation
import com.ixnevex.cxengine.implement.filters.Size
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderState
import com.ixnevex.cxengine.implement.render.IFxFilter
import kotlin.math.abs

/**
 * transform + adaption（在需要时同时使用）
 */
class FxTransformAdaption: IFxFilter
{
    var fxAdaption: FxAdaption? = null
    var fxAdaptionWithBlur: FxAdaptionWithBlur? = null

    var fxTransform: FxTransform? = null
    var fxImageCrop: FxImageCrop? = null

    // Reads the transform's rotation first, then the plain adaption's, and only then the blurred
    // adaption's.
    var overriddenOutputRotation: Rotation?
        get()
        {
            var fxRotation = fxTransform?.overriddenOutputRotation ?: fxAdaption?.overriddenOutputRotation

            if (fxRotation != null)
            {
                return fxRotation
            }

            // The let block returns true whenever the blurred adaption exists, so its rotation is
            // returned even if it is null.
            if (fxAdaptionWithBlur?.let { fxRotation = it.overriddenOutputRotation; true } == true)
            {
                return fxRotation
            }

            return null
        }
        set(value)
        {
            // Only the first non-null child among transform, adaption and blurred adaption
            // receives the value; the others keep their own rotation.
            if (fxTransform?.let { it.overriddenOutputRotation = value; true } == true)
            {

            }
            else if (fxAdaption?.let { it.overriddenOutputRotation = value; true } == true)
            {

            }
            else
            {
                fxAdaptionWithBlur?.let{ it.overriddenOutputRotation = value }
            }
        }

    // Backed only by the plain adaption: reads false and ignores writes when there is none.
    var scrollImage: Boolean
        get() = fxAdaption?.let { it.scrollImage }  ?: false
        set(value)
        {
            fxAdaption?.let { it.scrollImage = value }
        }

    // Is true when any child exists; each factory returns null when it is false.
    val isvalid: Boolean get() = fxTransform != null || fxAdaption != null || fxAdaptionWithBlur != null || fxImageCrop != null

    override fun renderToTarget(target: CXFramebuffer, framebuffers: Array<CXFramebuffer>): Int
    {

        //先将变换渲染到中间缓冲，再做适配
        if (fxTransform != null && (fxAdaption != null|| fxAdaptionWithBlur != null))
        {
            val inputFramebuffer = framebuffers[0]
            // The intermediate buffer uses the first input's size and is returned to the cache
            // once the adaption has read it.
            val intermediateFramebuffer = CXFramebufferCache.malloc(inputFramebuffer.width, inputFramebuffer.height)

            fxTransform?.renderToTarget(intermediateFramebuffer, framebuffers)
            // The adaption reads the transformed intermediate, not the original inputs; the
            // blurred adaption runs only when the plain one is absent.
            fxAdaption?.let { it.renderToTarget(target, arrayOf(intermediateFramebuffer)) }
                ?: fxAdaptionWithBlur?.let { it.renderToTarget(target, arrayOf(intermediateFramebuffer)) }

            CXFramebufferCache.free(intermediateFramebuffer)
        }
        else
        {
            fxTransform?.renderToTarget(target, framebuffers)
            // rendered is null only when neither adaption exists, and only then does the crop draw
            // into the target.
            val rendered = fxAdaption?.let { it.renderToTarget(target, framebuffers) }
                ?: fxAdaptionWithBlur?.let { it.renderToTarget(target, framebuffers) }

            if (rendered == null)
            {
                fxImageCrop?.let { it.renderToTarget(target, framebuffers) }
            }
        }

        // Always returns 0, whatever the children returned.
        return 0
    }

    override fun updateRenderState(renderState: CXRenderState)
    {
        fxTransform?.let { it.updateRenderState(renderState)}
        fxAdaption?.let { it.updateRenderState(renderState) }
        fxAdaptionWithBlur?.let { it.updateRenderState(renderState) }
        fxImageCrop?.let { it.updateRenderState(renderState) }
    }

    // A transform is built only for a real rotation, and a blurred adaption only when the aspects
    // differ by more than 0.01; for example, aspec values of 1.78 and 1.775 build no adaption, so
    // with no rotation create returns null.
    fun initialize(targetSize: Size, source: Size, rotation: Rotation, forceHorizontal: Boolean = false)
    {

        if (rotation != Rotation.noRotation)
        {
            fxTransform = FxTransform().also { it.overriddenOutputRotation = rotation }
        }

        if (abs(source.aspec - targetSize.aspec) > 0.01)
        {
            fxAdaptionWithBlur = FxAdaptionWithBlur().also { it.setRenderData(source, targetSize, forceHorizontal) }
        }
    }

    fun initialize(targetSize: Size, source: Size, rotation: Rotation, adaption: Adaption)
    {
        if (rotation != Rotation.noRotation)
        {
            fxTransform = FxTransform().also { it.overriddenOutputRotation = rotation }
        }

        if (abs(source.aspec - targetSize.aspec) > 0.01)
        {
            fxAdaptionWithBlur = FxAdaptionWithBlur().also { it.setRenderData(source, targetSize, adaption) }
        }
    }

    // The image variant builds no separate transform and puts the rotation into the blurred
    // adaption, which is built when either the aspects differ or there is a rotation.
    fun initializeForImage(targetSize: Size, source: Size, rotation: Rotation, forceHorizontal: Boolean = false)
    {

        if (abs(source.aspec - targetSize.aspec) > 0.01 || rotation != Rotation.noRotation)
        {
            fxAdaptionWithBlur = FxAdaptionWithBlur().also { it.isImage = true }
            fxAdaptionWithBlur?.overriddenOutputRotation = rotation
            fxAdaptionWithBlur?.setImageRenderSize(source, targetSize, forceHorizontal)
        }
    }

    // VerticalScroll uses the plain adaption; every other adaption value uses the blurred one in
    // image mode.
    fun initializeForImage(targetSize: Size, source: Size, rotation: Rotation, adaption: Adaption)
    {
        if (abs(source.aspec - targetSize.aspec) > 0.01 || rotation != Rotation.noRotation)
        {
            if (adaption == Adaption.VerticalScroll)
            {
                fxAdaption = FxAdaption()
                fxAdaption?.overriddenOutputRotation = rotation
                fxAdaption?.setRenderData(source, targetSize, adaption)
            }
            else
            {
                fxAdaptionWithBlur = FxAdaptionWithBlur().also { it.isImage = true }
                fxAdaptionWithBlur?.overriddenOutputRotation = rotation
                fxAdaptionWithBlur?.setRenderData(source, targetSize, adaption)
            }
        }
    }

    // Builds a child only for the two scroll adaptions, so any other adaption value leads
    // createForScrollImage to return null.
    fun initializeForScrollImage(targetSize: Size, source: Size, rotation: Rotation, adaption: Adaption)
    {
        if ((abs(source.aspec - targetSize.aspec) > 0.01 || rotation != Rotation.noRotation) && (adaption == Adaption.VerticalScroll || adaption == Adaption.HorianlScroll))
        {
            fxAdaption = FxAdaption()
            fxAdaption?.overriddenOutputRotation = rotation
            fxAdaption?.setRenderData(source, targetSize, adaption)
        }
    }

    fun initializeForImageCrop(keyFrameArray: ArrayList<CXImageCropKeyFrame>)
    {
        fxImageCrop = FxImageCrop()
        fxImageCrop?.keyFrameArray = keyFrameArray
    }

    // Each child is reset before it is dropped; afterwards isvalid is false.
    override fun reset()
    {
        fxImageCrop?.reset()
        fxTransform?.reset()
        fxAdaption?.reset()
        fxAdaptionWithBlur?.reset()

        fxImageCrop = null
        fxTransform = null
        fxAdaption = null
        fxAdaptionWithBlur = null
    }

    override fun getDescription(): CXEFxFilterDescription?
    {
        return null
    }

    private constructor()

    companion object{
        fun create(targetSize: Size, source: Size, rotation: Rotation, forceHorizontal: Boolean = false): FxTransformAdaption?
        {
            val filter = FxTransformAdaption()
            filter.initialize(targetSize, source, rotation, forceHorizontal)
            return if (!filter.isvalid)
            {
                null
            } else filter
        }

        fun createForImage(targetSize: Size, source: Size, rotation: Rotation, forceHorizontal: Boolean = false): FxTransformAdaption?
        {
            val filter = FxTransformAdaption()
            filter.initializeForImage(targetSize, source, rotation, forceHorizontal)
            return if (!filter.isvalid)
            {
                null
            } else filter
        }

        fun createForImage(targetSize: Size, source: Size, rotation: Rotation, adaption: Adaption): FxTransformAdaption?
        {
            val filter = FxTransformAdaption()
            filter.initializeForImage(targetSize, source, rotation, adaption)
            return if (!filter.isvalid)
            {
                null
            } else filter
        }

        fun createForScrollImage(targetSize: Size, source: Size, rotation: Rotation, adaption: Adaption): FxTransformAdaption?
        {
            val filter = FxTransformAdaption()
            filter.initializeForScrollImage(targetSize, source, rotation, adaption)
            return if (!filter.isvalid)
            {
                null
            } else filter
        }

        // Never returns null, because initializeForImageCrop always sets fxImageCrop.
        fun initializeForImageCrop(keyFrameArray: ArrayList<CXImageCropKeyFrame>): FxTransformAdaption?
        {
            val filter = FxTransformAdaption()
            filter.initializeForImageCrop(keyFrameArray)
            return if (!filter.isvalid)
            {
                null
            } else filter
        }
    }

}
