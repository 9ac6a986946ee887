/*
 * Wraps one engine file clip as a compositing source that turns timeline positions into video
 * frames, still-image frames or audio samples. A constructor fixes the track range (where the clip
 * sits on the timeline) and the trim range (the span it reads from the source), then opens on the
 * render context either a CXFile decoder or an image framebuffer, reusing entries from the
 * temporary caches. Opening video or image media also registers this object for clip update
 * notices and posts a task that builds the geometry transform and rebuilds fxPipeline from it and
 * the clip's own effects. getImage reads frames at file positions offset from track positions and
 * keeps each frame's timing inside the track range, while getAudioData fades the buffer that
 * reaches the track end. close, reached through reset or the last releaseInstructionRef, hands
 * decoders and framebuffers back to the caches and drops the clip.
 */
package com.ixnevex.cxengine.implement.compositing

import android.media.ExifInterface
import android.os.SystemClock
import android.util.Log

import com.ixnevex.cxedata.interfaces.Common.Adaption
import com.ixnevex.cxedata.interfaces.Common.CLIP_CLASS
import com.ixnevex.cxedata.interfaces.Common.CXRange
import com.ixnevex.cxedata.interfaces.Common.ErrorCode
import com.ixnevex.cxedata.interfaces.Engine.CXEEngineClip
import com.ixnevex.cxedata.interfaces.Engine.CXEEngineClipUpdateNotify
import com.ixnevex.cxedata.interfaces.Engine.CXEEngineClipUpdateType
import com.ixnevex.cxedata.interfaces.Engine.CXEEngineFileClip
import com.ixnevex.cxengine.CXEngineInterface
import com.ixnevex.cxengine.implement.CXFile
import com.ixnevex.cxengine.implement.CXNativeHelper
import com.ixnevex.cxengine.implement.cache.CXFileTemporaryCache
import com.ixnevex.cxengine.implement.cache.CXImageTemporaryCache
import com.ixnevex.cxengine.implement.filters.CXRenderPipeline
import com.ixnevex.cxengine.implement.filters.Color
import com.ixnevex.cxengine.implement.filters.Rotation
import com.ixnevex.cxengine.implement.filters.Size
import com.ixnevex.cxengine.implement.filters.XRenderThread
import com.ixnevex.cxengine.implement.filters.clearFrameBuffer
import com.ixnevex.cxengine.implement.filters.getImageFormStorageWithScale
import com.ixnevex.cxengine.implement.filters.isImageFilename
import com.ixnevex.cxengine.implement.filters.ms2us
import com.ixnevex.cxengine.implement.filters.ns2s
import com.ixnevex.cxengine.implement.filters.s2us
import com.ixnevex.cxengine.implement.filters.helper.FxTransformAdaption
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderContext
import com.ixnevex.cxengine.implement.render.CXRenderState
import com.ixnevex.cxengine.implement.render.CXRenderUtil
import com.ixnevex.cxengine.implement.render.IFxFilter

import java.net.MalformedURLException
import java.util.UUID

/**
 * track and trim are read-only ranges fixed at construction; every position mapping below is an
 * offset between their posIn values.
 */
class CXCompositingClip(val track: CXRange, val trim: CXRange) : CXRenderUtil.IXReset, CXEEngineClipUpdateNotify {
    val trackInPosition: Long
        get() = track.posIn
    val trackOutPosition: Long
        get() = track.posOut
    val trimInPosition: Long
        get() = trim.posIn
    val trimOutPosition: Long
        get() = trim.posOut

    val trackIn: Long
        get() = track.posIn
    val trackOut: Long
        get() = track.posOut
    val trimIn: Long
        get() = trim.posIn
    val trimOut: Long
        get() = trim.posOut

    /**
     * Set by both secondary constructors and cleared by close, so it is null after the clip has
     * been released.
     */
    var clip: CXEEngineFileClip? = null

    val fxTransition: IFxFilter?
        get() =clip?.transitionFx as IFxFilter?
    val mediaType: CLIP_CLASS
        get() = clip?.mediaType ?: CLIP_CLASS.NONE

    var cacheRefCount = 0
    var instructionRefCount = 0
    /**
     * Uses !!, so reading it before a clip is set or after close throws a NullPointerException.
     */
    val clipID: UUID
        get() =clip!!.clipID
    val clipDuration: Long
        get() =clip?.let { s2us(it.clipDuration) } ?: 0L
    val volume: Double
        get() =clip?.volume ?: 0.0
    /**
     * Treats positions as microseconds at 48000 samples per second, e.g. posIn 2,000,000 gives
     * 2,000,000 * 48000 / 1e6 = 96,000 samples.
     */
    val trackIn_sample: Long
        get() =(track.posIn * 48000 / 1000.0 / 1000.0).toLong()
    val trackOut_sample: Long
        get()=(track.posOut * 48000 / 1000.0 / 1000.0).toLong()

    var mediaFile: CXFile? = null
    var fxTransform: FxTransformAdaption? = null

    var fxTransformImage: FxTransformAdaption? = null
    /**
     * Non-null only for still-image clips; getImage checks it first, so an image clip never
     * reaches the decoder path.
     */
    var imageFrameBuffer: CXFramebuffer? = null
    /**
     * Non-empty only when the image was found in or loaded from a path; close returns the
     * framebuffer to the image cache only then, and prepareFxPipeImage reads EXIF only then.
     */
    var imageFilename = ""
    /**
     * Set to V or A once the decoder is open and back to NONE in close; close uses it to pick the
     * video or audio cache and to decide whether to unregister the update notice.
     */
    var clipMediaType = CLIP_CLASS()
    val fxPipeline: CXRenderPipeline = CXRenderPipeline()
    /**
     * Shared by updateRenderState and the image branch of getImage, each of which overwrites
     * renderPos before drawing.
     */
    val renderState = CXRenderState()

    var time_scale = 1.0

    /**
     * loopAudio opens the file as audio but asks the decoder to loop between trimIn and trimOut.
     */
    enum class ClipType {
        audio, video, loopAudio
    }


    /**
     * Track and trim are the same range here, so mapToFilePosition returns its input unchanged and
     * time_scale stays 1.0.
     */
    constructor(clip: CXEEngineClip, fileIn: Double, fileOut: Double, isVideo: Boolean, fxOutputSize: Size? = null): this( CXRange.us(fileIn, fileOut), CXRange.us(fileIn, fileOut)) {
        this.clip = clip as CXEEngineFileClip
        CXRenderContext.sync(Runnable { open(if (isVideo) ClipType.video else ClipType.audio, fxOutputSize) })
    }

    constructor(clip: CXEEngineClip, clipType: ClipType): this( CXRange.us(clip.trackInPosition, clip.trackOutPosition), CXRange.us(clip.trimInPosition, clip.trimOutPosition) ) {
        this.clip = clip as CXEEngineFileClip
        // Ratio of source span to timeline span, e.g. a 4 s trim placed on a 2 s track gives 2.0.
        time_scale = trim.duration().toDouble() / track.duration()
        CXRenderContext.sync(Runnable { open(clipType) })
    }

    override fun reset() {
        close()
    }

    fun addInstructionRef() {
        instructionRefCount++
    }


    /**
     * Closes the clip once the count falls to zero or below, so each addInstructionRef needs
     * exactly one matching release.
     */
    fun releaseInstructionRef() {
        instructionRefCount--
        if (instructionRefCount <= 0) {
            reset()
        }
    }

    /**
     * Only the first reference asks the decoder to prepare its cache at the mapped file position;
     * later calls just count, e.g. two calls make one prepareCache and cacheRefCount 2.
     */
    fun prepareCache(position: Long) {
        val debugString = String.format("addref, position=%d, this=%s", position, toString())
        Log.i("CClip", debugString)
        val filePosition = mapToFilePosition(position)
        if (cacheRefCount <= 0) {
            mediaFile?.prepareCache(filePosition)
        }
        cacheRefCount++
    }

    /**
     * The decoder cache is reset only when the last reference goes, and the count is clamped to 0
     * so extra releases cannot drive it negative.
     */
    fun resetCache() {
        val debugString = String.format("release, this=%s", toString())
        Log.i("CClip", debugString)
        cacheRefCount--
        if (cacheRefCount <= 0) {
            mediaFile?.resetCache()
            cacheRefCount = 0
        }
    }

    fun open(clipType: ClipType, fxOutputSize: Size? = null) {
        val video = clipType == ClipType.video
        val audio = clipType == ClipType.audio || clipType == ClipType.loopAudio

        try {
            // A clip without a URL path leaves the object unopened: no decoder, no framebuffer and
            // no update notice.
            val clip = clip ?: return
            val path = clip.url?.path ?: return
            // Image files are opened only for video use; an audio request on an image clip opens
            // nothing.
            if (isImageFilename(path)) {
                if (video) {
                    CXRenderContext.sync(Runnable {
                        imageFrameBuffer = CXImageTemporaryCache.getFile(path)
                        if (imageFrameBuffer == null) {
                            System.gc()
                            val start = SystemClock.elapsedRealtimeNanos()
                            // A cache miss loads the file scaled down, then sets width and height
                            // to the original dimensions so later sizing works from the source
                            // image rather than the scaled texture.
                            imageFrameBuffer = CXFramebuffer()
                            val scaledInfo = getImageFormStorageWithScale(path)
                            if (scaledInfo.image != null) {
                                imageFilename = path
                                imageFrameBuffer?.init_texture(scaledInfo.image)
                                imageFrameBuffer?.width = scaledInfo.oldWidth
                                imageFrameBuffer?.height = scaledInfo.oldHeight
                                val stop = SystemClock.elapsedRealtimeNanos()
                                Log.v("perf", "loadimage, time=" + ns2s(stop - start) + ", name=" + path + ", width=" + scaledInfo.image?.width + ", height=" + scaledInfo.image?.height + ", scaledWidth=" + scaledInfo + ".oldWidth, scaledHeight=" + scaledInfo + ".oldHeight");
                                // The bitmap is recycled once uploaded, because the texture now
                                // holds the pixels.
                                scaledInfo.image?.recycle();
                                scaledInfo.image = null;
                            } else {
                                // If the image cannot be read, a 16x16 texture stands in and
                                // imageFilename stays unset, so close will not cache this
                                // framebuffer under the path.
                                imageFrameBuffer?.init_texture(null, 16, 16)
                            }
                            System.gc()
                        } else {
                            imageFilename = path
                        }

                        if (imageFrameBuffer != null) {
                            prepareFxPipeImage()
                            this.clip?.addUpdateNoftiy(this)
                        }
                    })
                }
            } else {
                // Uses the clip's declared media type, not the clipMediaType field, which is still
                // NONE at this point.
                val clipMediaType = mediaType
                if (clipMediaType.isVideo && video) {
                    mediaFile = CXFileTemporaryCache.video.getFile(path)
                    if (mediaFile == null) {
                        mediaFile = CXFile()
                        if (ErrorCode.SUCESS != mediaFile?.openVideo(path)) {
                            // close clears mediaFile and clip, so the registration block below is
                            // skipped after a failed open.
                            close()
                            val debugString = String.format("CXCompositingClip, openVideo failed, %s", path)
                            Log.e("EDIT", debugString)
                        }
                    }
                    if (mediaFile != null) {
                        this.clipMediaType = CLIP_CLASS.V
                        this.clip?.addUpdateNoftiy(this as CXEEngineClipUpdateNotify)
                        prepareFxPipe(fxOutputSize)
                    }
                } else if (clipMediaType.isAudio && audio) {
                    mediaFile = CXFileTemporaryCache.audio.getFile(path)
                    if (mediaFile == null) {
                        mediaFile = CXFile()
                        if (ErrorCode.SUCESS != mediaFile?.openAudio(path)) {
                            close()
                            val debugString = String.format("CXCompositingClip, openAudio failed, %s", path)
                            Log.e("EDIT", debugString)
                        }
                    }
                    mediaFile?.let {
                        this.clipMediaType = CLIP_CLASS.A
                        // Looping is switched off for plain audio, so a cached decoder that was
                        // looping is reset too.
                        it.setLoopAudio(clipType == CXCompositingClip.ClipType.loopAudio, trimIn, trimOut)
                    }
                }
            }
        } catch (ex: MalformedURLException) {
            Log.e("EDIT", "CXCompositingClip, getURL error")
            ex.printStackTrace()
        }
    }

    fun close() {
        if (clipMediaType.isVideo || imageFrameBuffer != null) {
            clip?.removeUpdateNotify(this as CXEEngineClipUpdateNotify)
        }
        // The decoder goes back to the cache chosen by clipMediaType, so this must run before
        // clipMediaType is reset to NONE below.
        mediaFile?.let {
            val filename = it.filename
            if (filename != null) {
                if (clipMediaType.isVideo) {
                    CXFileTemporaryCache.video.putFile(filename, it)
                } else {
                    CXFileTemporaryCache.audio.putFile(filename, it)
                }
            }
        }
        val frameBuffer = imageFrameBuffer
        if (frameBuffer != null && imageFilename.isNotEmpty()) {
            CXImageTemporaryCache.putFile(imageFilename, frameBuffer)
        }

        clipMediaType = CLIP_CLASS.NONE
        fxPipeline.dropFilters()
        fxTransform?.reset()
        fxTransformImage?.reset()

        imageFrameBuffer = null
        fxTransform = null
        fxTransformImage = null
        mediaFile = null
        clip = null
    }

    /**
     * Shifts by the offset between the ranges without scaling, e.g. track 10 s..15 s with trim 2
     * s..7 s maps track 12 s to file 4 s.
     */
    private fun mapToFilePosition(position: Long): Long {
        return position - track.posIn + trim.posIn
    }

    private fun mapToTrackPosition(position: Long): Long {
        return position - trim.posIn + track.posIn
    }

    /**
     * pos is passed to the decoder as given, not mapped through mapToFilePosition.
     */
    fun getAudioData(pos: Long, sampleCount: Int, audioData: CXAudioData?) {
        mediaFile?.let {
            it.getAudioData(pos, sampleCount, audioData)
            audioData?.let {
                // Fade out the buffer that reaches the end of the track range
                val tmp_end = s2us(audioData.sampleCount.toDouble() / CXAudioCache.audioDesc.sampleRate) + pos
                if (tmp_end >= trackOut) {
                    Log.i("Audio", "fadeout, pos=" + pos + ", samplecount=" + sampleCount + ", trackOutSample=" + trackOut_sample)
                    CXNativeHelper.nativeAudioBufferFadeOut(audioData.data.asShortBuffer(), audioData.sampleCount, audioData.sampleChannel, audioData.sampleBits, 100)
                }
                return
            }
        }
        // Reached when there is no decoder, or when audioData is null (then nothing is written).
        audioData?.let {
            emptyAudioData(audioData)
        }
    }

    fun updateRenderState(position: Long) {
        renderState.renderPos = position
        fxPipeline.updateRenderState(renderState)
    }

    /**
     * Only the image transform is built here; update_fx adds fxTransform, which stays null for
     * images, so getImage applies fxTransformImage itself.
     */
    fun prepareFxPipeImage() {
        fxPipeline.dropFilters()
        renderState.renderRange = CXRange(trackIn, trackOut)

        CXRenderContext.async{
            val renderSize = CXRenderContext.instance().currentRenderSize
            //Image Rotation
            imageFrameBuffer?.let {

                val size = it.size
                // EXIF orientation decides whether width and height swap before the transform is
                // sized; without a filename it is treated as undefined.
                val ei = if (imageFilename.isEmpty()) null else ExifInterface(imageFilename)
                val orientation = ei?.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED) ?: ExifInterface.ORIENTATION_UNDEFINED
                Log.i("EXIF", "file=" + imageFilename + ", rotation=" + orientation)
                val rotation = Rotation.mapExifOrientation(orientation, true)
                val inputSize: Size = if (rotation.flipsDimensions()) Size(size.height, size.width) else Size(size.width, size.height)
                val crop = clip?.imageCropKeyFrames
                // Crop key frames take precedence over the adaption mode, and a cropped image
                // never scrolls.
                if (clip != null && crop != null) {
                    fxTransformImage = FxTransformAdaption.initializeForImageCrop(crop)
                    fxTransformImage?.scrollImage = false
                } else {
                    clip?.let { fileClip ->
                        when (fileClip.adaptionMode) {
                            Adaption.HorianlScroll -> {
                                fxTransformImage = FxTransformAdaption.createForScrollImage(renderSize, inputSize, rotation, Adaption.HorianlScroll)
                                // Scrolling is switched on only when the input's aspec is smaller
                                // than the render size's.
                                fxTransformImage?.scrollImage = inputSize.aspec < renderSize.aspec
                            }
                            Adaption.VerticalScroll -> {
                                fxTransformImage = FxTransformAdaption.createForScrollImage(renderSize, inputSize, rotation, Adaption.VerticalScroll)
                                fxTransformImage?.scrollImage = inputSize.aspec < renderSize.aspec
                            }
                            Adaption.SystemPreset -> {
                                fxTransformImage = FxTransformAdaption.createForImage(renderSize, inputSize, rotation, false)
                                fxTransformImage?.scrollImage = false
                            }
                            else -> {
                                fxTransformImage = FxTransformAdaption.createForImage(renderSize, inputSize, rotation, fileClip.adaptionMode)
                                fxTransformImage?.scrollImage = false
                            }
                        }
                    }

                }
                update_fx()
            }
        }
    }

    /**
     * An explicit output size overrides the render context's current size, as the first
     * constructor allows.
     */
    fun prepareFxPipe(fxOutputSize: Size?) {
        fxPipeline.dropFilters()
        renderState.renderRange = CXRange(trackIn, trackOut)
        CXRenderContext.async{
            val renderSize = fxOutputSize ?: CXRenderContext.instance().currentRenderSize
            //Video Rotation
            val inputSize = Size(mediaFile?.width ?: 0, mediaFile?.height ?: 0)
            val rotation = Rotation.rotation(mediaFile?.rotationDegrees ?: 0)
            // e.g. a 1920x1080 stream whose rotation flips dimensions is sized as 1080x1920 when
            // fitting it to the render size.
            val outputSize = if (rotation.flipsDimensions()) {
                Size(inputSize.height, inputSize.width)
            } else {
                Size(inputSize.width, inputSize.height)
            }
            fxTransform = FxTransformAdaption.create(renderSize, outputSize, rotation)
            update_fx()
        }
    }


    /**
     * Converts seconds to microseconds and delegates.
     */
    fun getImage(position: Double, seekType: CXEngineInterface.SeekParam.SEEK_TYPE, frameBuffer: CXFramebuffer): Int {
        return getImage(s2us(position), seekType, frameBuffer)
    }

    fun getImage(position: Long, seekType: CXEngineInterface.SeekParam.SEEK_TYPE, frameBuffer: CXFramebuffer): Int {
        val _imageFrameBuffer = imageFrameBuffer
        var r: Any? = null
        if (_imageFrameBuffer != null) {
            CXRenderContext.sync(Runnable {
                renderState.renderPos = position
                // Until the picture's transform is made (posted by open), the render context's own
                // passthrough draws it: this thread is no XRenderThread.
                val filter = fxTransformImage as IFxFilter? ?: CXRenderContext.instance().fxTexPassthough
                filter.updateRenderState(renderState)
                filter.renderToTarget(frameBuffer, _imageFrameBuffer)
                // a picture's frame starts on the clip's 40 ms grid, as a video frame starts at its pts
                frameBuffer.presentTimeUs = position - (position - track.posIn) % ms2us(40)
                frameBuffer.durationTimeUs = ms2us(40)
            })
            r = 0;
        } else if (mediaFile != null) {
            val posFile = mapToFilePosition(position)
            // The decoder seeks in file time; its returned pts is mapped back to track time on the
            // next line so callers compare it with timeline positions.
            mediaFile!!.getImage(frameBuffer, posFile, seekType)
            frameBuffer.presentTimeUs = mapToTrackPosition(frameBuffer.presentTimeUs)
            r = 0
        }

        // Nothing was opened, so a black 40 ms frame is produced at the requested position.
        if (r == null) {
            CXRenderContext.sync(Runnable {
                clearFrameBuffer(frameBuffer, Color.black)
                frameBuffer.presentTimeUs = position
                frameBuffer.durationTimeUs = ms2us(40)
            })
        }
        val endTime = frameBuffer.presentTimeUs + frameBuffer.durationTimeUs
        // A duration of -1 is filled in to reach the track end, or 40 ms with an error log if the
        // pts is already at or past it.
        if (frameBuffer.durationTimeUs == -1L) {
            if (track.posOut - frameBuffer.presentTimeUs > 0) {
                frameBuffer.durationTimeUs = track.posOut - frameBuffer.presentTimeUs
            } else {
                val debugString = ("err pts = track.posOut=" + track.posOut + " - frameBuffer.presentTimeUs="
                        + frameBuffer.presentTimeUs + " > 0")
                Log.e("File", debugString)
                frameBuffer.durationTimeUs = ms2us(40)
            }
        } else if (endTime > track.posOut && frameBuffer.durationTimeUs != -1L) {
            frameBuffer.durationTimeUs = track.posOut - frameBuffer.presentTimeUs
        }
        // Returns 0 on every path, including the black-frame case.
        return 0
    }

    override fun clipUpdate(updateType: CXEEngineClipUpdateType) {
        // Fx and Matte changes both rebuild the filter pipeline from the clip's current effects;
        // types not listed are ignored.
        when (updateType) {
            CXEEngineClipUpdateType.TrackIn -> {
                update_TrackIn()
            }
            CXEEngineClipUpdateType.TrackOut -> {
                update_TrackOut()
            }

            CXEEngineClipUpdateType.Fx -> {
                update_fx()
            }
            CXEEngineClipUpdateType.Matte -> {
                update_fx()
            }

            CXEEngineClipUpdateType.TrimIn -> {
                update_TrimIn()
            }
            CXEEngineClipUpdateType.TrimOut -> {
                update_TrimOut()
            }
            else -> {
            }
        }
    }

    private fun update_TrackIn() {

    }
    private fun update_TrackOut() {

    }
    private fun update_TrimIn() {

    }
    private fun update_TrimOut() {

    }

    /**
     * Rebuilds from scratch so repeated updates do not stack filters; the video transform goes
     * first, then each inner effect in array order, and each effect must be an IFxFilter or the
     * cast throws.
     */
    private fun update_fx() {
        fxPipeline.dropFilters()
        fxPipeline.addFilter(fxTransform as IFxFilter?)
        clip?.innerFxArray?.let { itfx-> itfx.forEach { fxPipeline.addFilter(it as IFxFilter)  } }
    }


    companion object {
        /**
         * True only for a file clip whose URL path has an image filename; null, a missing path or
         * a URL error give false, and a non-null clip that is not a CXEEngineFileClip makes the
         * cast throw.
         */
        fun isImage(engineClip: CXEEngineClip?): Boolean {
            var r = false
            val file_clip = engineClip as CXEEngineFileClip?
            if (file_clip != null) {
                try {
                    val path = file_clip.url?.path
                    path?.let {
                        r = isImageFilename(path)
                    }
                } catch (ex: MalformedURLException) {
                    Log.e("EDIT", "CXCompositingClip, getURL error")
                    ex.printStackTrace()
                }
            }
            return r
        }
    }
}
