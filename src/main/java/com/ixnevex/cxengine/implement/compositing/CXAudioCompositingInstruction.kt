/*
 * Holds one timeline span and the clips audible in it, counting an instruction reference on each
 * clip as it is added or released. Mixes the clips' audio into a caller's buffer through one
 * pooled scratch buffer.
 */
package com.ixnevex.cxengine.implement.compositing

import com.ixnevex.cxedata.interfaces.Common.CXRange

class CXAudioCompositingInstruction {
    var range = CXRange()

    private val clips = ArrayList<CXCompositingClip>()

    var tempAudioData: CXAudioData? = null

    /**
     * The copy re-adds each clip through addClip, so each clip's count rises again. The scratch
     * buffer is not copied.
     */
    constructor(src: CXAudioCompositingInstruction) {
        with(clips) {
            src.clips.forEach { clip ->
                addClip(clip)
            }
        }
        range.setRange(src.range)

        tempAudioData = null
    }

    constructor()

    var trackIn: Long
        get() = range.trackIn()
        set(pos: Long) { range.position_in = pos }

    var trackOut: Long
        get() = range.trackOut()
        set(pos: Long) { range.position_out = pos }

    fun setRange(trackIn: Long, trackOut: Long) {
        range.setRange(trackIn, trackOut)
    }

    fun inRange(position: Long) : Boolean {
        return range.isInRange(position)
    }

    fun clone() = CXAudioCompositingInstruction(this)

    fun addClip(clip: CXCompositingClip) {
        clips.add(clip)
        clip.addInstructionRef()
    }

    fun reset() {
        clips.forEach { clip ->
            clip.releaseInstructionRef()
        }

        clips.clear()
    }


    /**
     * Must run before getAudioData, since without the scratch buffer no clip is read or mixed.
     */
    fun prepareCache(position: Long = trackIn) {
        tempAudioData = CXAudioCache.malloc()

        clips.forEach{
            it.prepareCache(position)
        }
    }

    fun resetCache() {
        clips.forEach {
            it.resetCache()
        }

        tempAudioData?.release()
        tempAudioData = null
    }

    // get audiodata
    fun getAudioData(pos: Double, sampleCount: Int, audioData: CXAudioData) {
        getAudioData(pos.s2us(), sampleCount, audioData)
    }
    /**
     * Each clip is read into the scratch buffer in turn and mixed into audioData at that clip's
     * volume.
     */
    fun getAudioData(pos: Long, sampleCount: Int, audioData: CXAudioData) {
        emptyAudioData(audioData)
        clips.forEach {
                tempAudioData?.let { tcd ->
                    it.getAudioData(pos, sampleCount, tcd)
                    mixAudioData(audioData, tcd, it.volume)
                }
        }
    }
}
