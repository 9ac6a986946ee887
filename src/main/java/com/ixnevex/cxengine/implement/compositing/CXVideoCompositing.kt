/*
 * Turns a track's clips into time-ranged compositing instructions and renders the frame for any
 * timeline position into a framebuffer, blending two clips where they overlap. addTrack splits the
 * clips into single-clip ranges and two-clip transition ranges. getCurrentInstruction finds the
 * instruction covering a position, warming its clip caches and releasing the previous one's.
 * getVideoImage renders that instruction through the shared pipeline, and getImageSeek then draws
 * effect layers from CXCGController on top. While playing, getImage hands back a frame rendered in
 * advance in framebufferHolder and posts rendering of the following frame to the render thread.
 */
package com.ixnevex.cxengine.implement.compositing

import android.opengl.GLES30
import android.util.Log

import com.ixnevex.cxedata.interfaces.Common.CXRange
import com.ixnevex.cxedata.interfaces.Engine.CXEEngineTrack
import com.ixnevex.cxengine.CXEngineInterface.SeekParam.SEEK_TYPE
import com.ixnevex.cxengine.implement.filters.CXFilter
import com.ixnevex.cxengine.implement.filters.CXFramebufferCache
import com.ixnevex.cxengine.implement.filters.CXRenderPipeline
import com.ixnevex.cxengine.implement.filters.clearFrameBuffer
import com.ixnevex.cxengine.implement.filters.s2us
import com.ixnevex.cxengine.implement.filters.us2s
import com.ixnevex.cxengine.implement.filters.Color
import com.ixnevex.cxengine.implement.filters.helper.FxRenderFramebuffers
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderContext
import com.ixnevex.cxengine.implement.render.CXRenderState
import com.ixnevex.cxengine.implement.render.IFxFilter

import java.lang.ref.WeakReference
import kotlin.math.abs

class CXVideoCompositing(val compositingContextHolder: WeakReference<CXCompositingContext>) {

    /**
     * The instruction used for the last lookup; checked first so that consecutive positions in one
     * range skip the linear search.
     */
    var lastInstruction: CXVideoCompositingInstruction? = null
    /**
     * Throws if the context has been garbage collected, because the holder is a weak reference.
     */
    val compositingContext get():CXCompositingContext { return compositingContextHolder.get()!! }
    private var duration: Long = 0

    val renderState = CXRenderState()


    var fxTimeline: CXFilter? = null
    var matteTimeline: CXFilter? = null

    /**
     * Backing field for status; getVideoImage reads it to choose the decode mode, and updateSeek
     * skips decoding entirely.
     */
    var seekMode_ :SEEK_TYPE = SEEK_TYPE.seek;
    var isPlaying = false
    var instructions = ArrayList<CXVideoCompositingInstruction>()


    /**
     * Built lazily by getVideoImage when empty; it is emptied whenever the instruction, timeline
     * fx or matte changes, so that the filter chain is rebuilt.
     */
    var pipeline = CXRenderPipeline()
    /**
     * While playing, this holds the frame rendered ahead; getImagePlay copies it out and then
     * renders the next frame into it.
     */
    var framebufferHolder = CXFramebuffer()

    var status: SEEK_TYPE
        get() = seekMode_
        set(value) {
            seekMode_ =value;
        }


    val timelinesize
        get() = compositingContext.timelineSize

    /**
     * The frames are the render context's, so they are set on its thread.
     */
    init {
        CXRenderContext.async {
            this.compositingContext.frontFrame = WeakReference(CXRenderContext.instance().frontFrame)
            this.compositingContext.backFrame = WeakReference(CXRenderContext.instance().backFrame)
        }
    }

    constructor(compositingContext: CXCompositingContext) : this(WeakReference(compositingContext))

     /**
      * Runs synchronously on the render thread so that no frame is rendered while instructions and
      * filters are being torn down.
      */
     fun reset() {
         CXRenderContext.sync {
             lastInstruction = null
             for (i in instructions) {
                 i.reset()
             }
             instructions.clear()
             pipeline.dropFilters()
             fxTimeline = null
             matteTimeline = null
         }
    }

    fun addTrack(track: CXEEngineTrack, clips: ArrayList<CXCompositingClip>, trackDuration: Double) : Int {
        return addTrack(track, clips, s2us(trackDuration));
    }
    /**
     * Instructions are appended to the existing list, which only reset clears. Clips are assumed
     * to be sorted by track-in position. The method returns 0 on every path.
     */
    fun addTrack(track: CXEEngineTrack, clips: ArrayList<CXCompositingClip>, trackDuration: Long) : Int {
        if (clips.size <= 0) {
            return 0;
        }

        var currClip = clips[0]
        var currRange = CXRange(currClip.trackInPosition, currClip.trackOutPosition)

        if (clips.size > 1){
            for (i in 0..clips.size-2) {
                val clip = currClip
                val nextClip = clips[i+1]
                val nextRange = CXRange(nextClip.trackInPosition, nextClip.trackOutPosition);

                // Overlap example: A covers 0–5000000 and B covers 4000000–9000000. This gives A
                // alone on 0–4000000, a transition A→B on 4000000–5000000, and currRange becomes
                // 5000000–9000000, the part of B left after the transition.
                if (currRange.position_out > nextRange.position_in) {
                    val rangeClip = CXRange(currRange.position_in , nextRange.position_in)
                    val rangeTransition = CXRange(nextRange.position_in, currRange.position_out)
                    // When the next clip starts where the current range starts, the solo part is
                    // empty, so only the transition instruction is emitted.
                    val needDelClipBecauseTransitionRange = (abs(rangeClip.position_out - rangeClip.position_in) < 1e-8)
                    // Both ranges above are new objects, so mutating currRange here does not alter
                    // them.
                    currRange.position_in = currRange.position_out
                    currRange.position_out = nextRange.position_out

                    if (needDelClipBecauseTransitionRange) { // range size of clip is too small, just transition range.
                        val instruction = CXVideoCompositingInstruction(clip, nextClip)
                        instruction.setRange(rangeTransition)
                        instructions.add(instruction)

                        Log.i("Edit", "clip.T, in="+ us2s(rangeTransition.position_in) +", out=" + us2s(rangeTransition.position_out)+", ins=" + instruction.toString())
                    } else {
                        // add clip
                        val instr_clip = CXVideoCompositingInstruction(clip)
                        instr_clip.setRange(rangeClip)
                        instructions.add(instr_clip)

                        // add transition
                        val instr_transition = CXVideoCompositingInstruction(clip, nextClip)
                        instr_transition.setRange(rangeTransition)
                        instructions.add(instr_transition)


                        Log.i("Edit", "clip.P, in="+ us2s(rangeClip.position_in) +", out=" + us2s(rangeClip.position_out)+", ins=" + instr_clip.toString())
                        Log.i("Edit", "clip.T, in="+ us2s(rangeTransition.position_in) +", out=" + us2s(rangeTransition.position_out)+", ins=" + instr_transition.toString())
                    }

                } else {
                    // keep clip and clear transition hold.
                    val instruction = CXVideoCompositingInstruction(clip)
                    instruction.setRange(currRange)
                    instructions.add(instruction)

                    Log.i("Edit", "clip.P, in="+ us2s(currRange.position_in) +", out=" + us2s(currRange.position_out)+", ins=" + instruction.toString())


                    // The clips do not overlap, so the next clip's full range becomes the pending
                    // range.
                    currRange = nextRange
                }

                currClip = nextClip
            }
        }


        // Emits the pending remainder for the last clip. It is skipped when the range is empty,
        // for example when the last clip ends exactly where its transition ends.
        if (currRange.position_out != currRange.position_in && clips.isNotEmpty()) {
            val clip = clips.last()
            val instructionLast = CXVideoCompositingInstruction(clip)
            instructionLast.setRange(currRange)
            instructions.add(instructionLast)
            Log.i("Edit", "clip.P, in="+ us2s(currRange.position_in) +", out=" + us2s(currRange.position_out)+", ins=" + instructionLast.toString())
        }

        if (instructions.isNotEmpty()) {
            // The duration is never shorter than the end of the last instruction, even if
            // trackDuration is smaller.
            duration = Math.max(trackDuration, instructions.last().trackOut);
        }

        return 0;
    }

    fun fetchInstruction(instruction: CXVideoCompositingInstruction?, position: Long? = null) {
        if (instruction == null) return;
        instruction.prepareCache(position);
    }
    fun resetInstruction(instruction:CXVideoCompositingInstruction?) {
        if (instruction == null) return;
        instruction.resetCache();
    }
    /**
     * On a miss, the pipeline is dropped, the new instruction's caches are prepared (with the
     * position only when fetchPosition is true), and the old instruction's caches are reset. If no
     * range contains the position, the method returns null and lastInstruction is left unchanged.
     */
    fun getCurrentInstruction(position: Long, fetchPosition: Boolean = false): CXVideoCompositingInstruction? {
        if (lastInstruction?.inRange(position) == true) {
            return lastInstruction
        }
        pipeline.dropFilters()

        var idx: Int = 0
        for (i in instructions) {
            if (i.inRange(position)) {
                fetchInstruction(i, if (fetchPosition) position else null);

                resetInstruction(lastInstruction)
                lastInstruction = i
                lastInstruction!!.index = idx
                return lastInstruction
            }
            idx++
        }
        return null
    }

    fun start(position: Double) {
        start(s2us(position))
    }
    /**
     * Renders the frame at the position into the render context's output framebuffer, so that the
     * first getImage call during playback already has a frame to copy.
     */
    fun start(position: Long) {
        isPlaying = true
        CXRenderContext.sync {
            getCurrentInstruction(position, true)

            framebufferHolder = CXRenderContext.instance().outputFramebuffer;
            getImageSeek(position, framebufferHolder)
        }
        // Later lookups decode sequentially instead of seeking.
        status = SEEK_TYPE.seekNextFrame

    }
    fun startNext(position: Double) {
        startNext(s2us(position))
    }
    fun startNext(position: Long) {
        isPlaying = true
        CXRenderContext.sync{
            getCurrentInstruction(position, true)

            framebufferHolder = CXRenderContext.instance().outputFramebuffer;
            getImageSeek(position, framebufferHolder, seekType = SEEK_TYPE.seekNextFrame)
        }
        status = SEEK_TYPE.seekNextFrame
    }

    /**
     * Only clears the playing flag and logs each instruction's clip cache reference counts;
     * instructions and caches stay intact.
     */
    fun stop() {
        isPlaying = false
        var idx = 0;
        for (ins in instructions) {
            Log.i("CACHE", "instruction_idx=$idx, frontRefCount=${ins.frontClip?.cacheRefCount}, backRefCount=${ins.backClip?.cacheRefCount}, frontClipName=${ins.frontClip?.mediaFile?.filename}, backClipName=${ins.backClip?.mediaFile?.filename}")
            idx++
        }
    }

    /**
     * While playing, the position is ignored and the pre-rendered frame is returned. When paused,
     * the frame is rendered synchronously at the exact position, and glFinish makes sure it is
     * complete before the caller reads it. The method always returns 0.
     */
    fun getImage(position: Double, image: CXFramebuffer): Int {
        if (isPlaying) {
            getImagePlay(position = s2us(position), image);
        } else {
            CXRenderContext.sync {
                getImageSeek(s2us(position), image, position); //seek to specified time.
                GLES30.glFinish()
            }
        }
        return 0
    }
    private fun getImagePlay(position: Long, image: CXFramebuffer): Int {
        CXRenderContext.sync {
            CXRenderContext.instance().fxTexPassthough.renderToTarget(image, arrayOf(framebufferHolder))
            image.presentTimeUs = framebufferHolder.presentTimeUs
            image.durationTimeUs = framebufferHolder.durationTimeUs
            GLES30.glFinish()
        }

        // The next frame starts where the copied one ends, for example 1000000 + 40000 = 1040000
        // µs. It is posted, not run synchronously, so that it renders while the caller uses the
        // current frame.
        val seekPosition = framebufferHolder.presentTimeUs + framebufferHolder.durationTimeUs
        CXRenderContext.post{
            getImageSeek(seekPosition, framebufferHolder, seekType = SEEK_TYPE.playNextFrame)
        }
        return 0;
    }
    /**
     * Effect framebuffers are fetched by time in seconds. Passing the caller's original seconds
     * value avoids the round trip through microseconds, and the framebuffers are released as soon
     * as they have been drawn.
     */
    private fun getImageSeek(position: Long, image: CXFramebuffer, seekUpdatePosition: Double? = null, seekType: SEEK_TYPE? = null): Int {
        getVideoImage(position, image, seekType)

        val fxRenderFramebuffers: FxRenderFramebuffers = CXRenderContext.instance().fxRenderFramebuffers
        val presentTime:Double = seekUpdatePosition ?: us2s(position)
        val fxFrameBuffers = CXCGController.instance().getFrameBuffers(presentTime)
        fxRenderFramebuffers.renderToTarget(image, fxFrameBuffers)
        CXCGController.instance().releaseFramebuffers(fxFrameBuffers, presentTime)

        return 0;
    }

    /**
     * A filter that is not a CXFilter is stored as null, which removes the timeline effect.
     */
    fun setTimelineFx(filter: IFxFilter?)
    {
        CXRenderContext.async {
            fxTimeline = filter as? CXFilter
            pipeline.dropFilters() // force rebuild pipeline.
        }
    }
    fun setTimelineMatte(filter: IFxFilter?)
    {
        CXRenderContext.async {
            matteTimeline = filter as? CXFilter
            pipeline.dropFilters() // force rebuild pipeline.
        }
    }

    private fun getVideoImage(position: Long, image: CXFramebuffer, seekType:SEEK_TYPE? = null) {
        val instruction = getCurrentInstruction(position,  false)
        if (instruction != null) {
            // In updateSeek mode no new image is decoded; the existing front and back frames are
            // re-composited, for example after an effect change.
            if (seekMode_ != SEEK_TYPE.updateSeek) {
                instruction.getImage(compositingContext, seekType = seekType ?: seekMode_, position)
            }

            renderState.renderRange = instruction.range;
            renderState.renderPos = position;

            val frontFramebuffer = compositingContext.frontFrame?.get()
            val backFramebuffer = compositingContext.backFrame?.get()


            instruction.frontClip?.updateRenderState((position))
            instruction.backClip?.updateRenderState((position))

            if (instruction.frontClip != null && instruction.backClip != null) {

                // init pipeline
                var transition = instruction.transitionFx ?: CXRenderContext.instance().fxBlendFilter
                // The chain is transition, then timeline fx, then matte. The ?. calls stop adding
                // filters if addFilter returns null.
                if (pipeline.filterCount <= 0) {
                    pipeline.addFilter(transition)?.addFilter(fxTimeline)?.addFilter(matteTimeline)
                }


                // A clip's own effect is rendered into a temporary cache framebuffer that is freed
                // after compositing, so the shared front and back frames are never overwritten.
                val frontStandbyMode = instruction.frontFx != null;
                val frontFra = if(frontStandbyMode){
                    var f = CXFramebufferCache.malloc(frontFramebuffer!!.width, frontFramebuffer!!.height)
                    instruction.frontFx!!.renderToTarget(f,arrayOf(frontFramebuffer))
                    f
                }else frontFramebuffer

                val backStandbyMode = instruction.backFx != null;
                val backFra = if (backStandbyMode){
                    var f = CXFramebufferCache.malloc(backFramebuffer!!.width, backFramebuffer!!.height)
                    instruction.backFx!!.renderToTarget(f,arrayOf(backFramebuffer))
                    f
                } else backFramebuffer

                pipeline.updateRenderState(renderState)
                pipeline.renderToTarget(image, arrayOf(frontFra!!, backFra!!))

                // Only temporaries differ from the shared frames, so only temporaries are returned
                // to the cache.
                if (frontFra != frontFramebuffer)
                {
                    CXFramebufferCache.free(frontFra)
                }
                if (backFra != backFramebuffer)
                {
                    CXFramebufferCache.free(backFra)
                }
            } else {
                // Any instruction without two clips is expected to be a single front clip;
                // addTrack creates single-clip instructions only with a front clip.
                val isOnlyFront = instruction.frontClip != null;
                assert(isOnlyFront)
                val filter: IFxFilter = instruction.frontFx ?: CXRenderContext.instance().fxTexPassthough
                if (pipeline.filterCount <= 0) {
                    pipeline.addFilter(filter)?.addFilter(fxTimeline)?.addFilter(matteTimeline)
                }
                val frameBuffers = IFxFilter.helper.buffers(frontFramebuffer);

                pipeline.renderToTarget(image, frameBuffers);
            }

            // NOTE: timestamp is required
            image.presentTimeUs = frontFramebuffer!!.presentTimeUs
            image.durationTimeUs = frontFramebuffer!!.durationTimeUs
        } else {
            // return black.
            clearFrameBuffer(image, Color.black)
            // Outside every instruction the result is a black frame stamped at the requested
            // position with a fixed duration of 40000 µs (40 ms).
            image.presentTimeUs = position
            image.durationTimeUs = 40000
        }
    }

    /**
     * Always returns true.
     */
    fun isValid(): Boolean {
        return true;
    }
}
