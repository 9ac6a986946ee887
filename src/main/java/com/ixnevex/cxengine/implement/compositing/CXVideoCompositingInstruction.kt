/*
 * Describes one span of the video timeline, a CXRange with Long in and out positions, together
 * with one front clip and an optional back clip plus each clip's effect pipeline. Each constructor
 * registers an instruction reference on the clips it takes, and reset releases them, resets their
 * caches and clears the fields, so every constructed instruction needs one reset call. Cache
 * preparation and frame fetching are forwarded to whichever clips are present, with front frames
 * going into the context's frontFrame and back frames into backFrame.
 */
package com.ixnevex.cxengine.implement.compositing

import com.ixnevex.cxedata.interfaces.Common.CXRange
import com.ixnevex.cxengine.CXEngineInterface.SeekParam.SEEK_TYPE
import com.ixnevex.cxengine.implement.filters.CXRenderPipeline
import com.ixnevex.cxengine.implement.render.IFxFilter

class CXVideoCompositingInstruction {

    /**
     * Starts at -1 and is not changed inside this class.
     */
    var index = -1

    var frontClip: CXCompositingClip? = null
    var backClip: CXCompositingClip? = null

    var frontFx: CXRenderPipeline? = null
    var backFx: CXRenderPipeline? = null

    val range  = CXRange()

    /**
     * Only the front clip's transition is used; the back clip's is ignored.
     */
    val transitionFx: IFxFilter?
        get() {
            return frontClip?.fxTransition
        }

    var trackIn: Long
        get() {
            return range.position_in
        }
        set(value) {
            range.position_in = value
        }

    var trackOut: Long
        get() {
            return range.position_out
        }
        set(value) {
            range.position_out = value
        }

    /**
     * Copies the bounds rather than keeping rng, so later changes to rng do not move this
     * instruction.
     */
    fun setRange(rng: CXRange) {
        range.setRange(rng.position_in, rng.position_out)
    }

    fun inRange(position: Long): Boolean {
        return range.isInRange(position)
    }

    constructor(front: CXCompositingClip) {
        front?.addInstructionRef()
        frontClip = front
        frontFx = frontClip?.fxPipeline
    }

    /**
     * The front clip gets its reference in the delegated constructor, before the back clip gets
     * one.
     */
    constructor(front: CXCompositingClip, back: CXCompositingClip) : this(front) {
        backClip = back
        backClip?.addInstructionRef()
        backFx = backClip?.fxPipeline
    }

    /**
     * Caches are reset before the references are released, while the clip fields are still set.
     */
    fun reset() {

        resetCache()

        frontClip?.releaseInstructionRef()
        frontClip = null
        frontFx = null

        backClip?.releaseInstructionRef()
        backClip = null
        backFx = null
    }

    fun prepareCache() {
        frontClip?.prepareCache(trackIn)
        backClip?.prepareCache(trackIn)
    }

    /**
     * A null position falls back to trackIn, the start of the span, matching the overload with no
     * argument.
     */
    fun prepareCache(position: Long?) {
        frontClip?.prepareCache(position ?: trackIn)
        backClip?.prepareCache(position ?: trackIn)
    }

    fun resetCache() {
        frontClip?.resetCache()
        backClip?.resetCache()
    }

    /**
     * Requires the context's frame reference for each present clip to be set and still alive,
     * because the !! throws NullPointerException otherwise.
     */
    fun getImage(compositingContext: CXCompositingContext, seekType: SEEK_TYPE, position: Long) {
        if(frontClip != null) {
            frontClip?.getImage(position, seekType, compositingContext.frontFrame?.get()!!)
        }
        if(backClip != null) {
            backClip?.getImage(position, seekType, compositingContext.backFrame?.get()!!)
        }
    }
}
