/*
 * Splits a timeline into consecutive spans, each held by an instruction that lists the clips
 * sounding in it. Mixed audio for a position comes from the instruction covering that position.
 * Seconds are converted to microseconds before any lookup. Only lastInstruction holds a prepared
 * cache, and it is swapped when playback crosses into another span. start sets the running
 * position that getAudioData uses for negative positions.
 */
package com.ixnevex.cxengine.implement.compositing

import com.ixnevex.cxedata.interfaces.Engine.CXEEngineCoreData
import com.ixnevex.cxedata.interfaces.Engine.CXEEngineTrack
import com.ixnevex.cxengine.implement.filters.s2us
import java.lang.ref.WeakReference

class CXAudioCompositing(compositingCtx: CXCompositingContext) {
    private val compositingContext = WeakReference(compositingCtx)

    //========= var
    private val instructions = ArrayList<CXAudioCompositingInstruction>()

    val isValid: Boolean
        get() = instructions.isNotEmpty()

    /**
     * The track argument is not read, and the result is always 0.
     */
    fun addTrack(track: CXEEngineTrack, clips: ArrayList<CXCompositingClip>, duration: Double): Int {
        return addTrack(track, clips, s2us(duration))
    }

    private fun addTrack(track: CXEEngineTrack, clips: ArrayList<CXCompositingClip>, duration: Long): Int {
        if (clips.size <= 0) return 0

        for (i in 0 until clips.size) {
            instructions.add_instruction(clips[i], duration)
        }

        return 0
    }

    fun addLoopTrack(track: CXEEngineTrack, clips: ArrayList<CXCompositingClip>, duration: Double): Int {
        return addLoopTrack(track, clips, s2us(duration))
    }

    /**
     * Only the first clip is used. With no spans yet, it becomes one span over its own range;
     * otherwise it is added to every existing span.
     */
    private fun addLoopTrack(track: CXEEngineTrack, clips: ArrayList<CXCompositingClip>, duration: Long): Int {
        if (clips.isEmpty()) return 0

        if (instructions.isEmpty()) {
            val instruction = clips[0].let { clip -> createInstraction(clip.trackIn, clip.trackOut, clip) }
            instructions.add(instruction)
        } else {
            instructions.forEach { instruction -> instruction.addClip(clips[0]) }
        }

        return 0
    }

    fun reset() {
        instructions.forEach { instruction -> instruction.reset() }
        instructions.clear()
        lastInstruction = null
    }

    private var lastInstruction: CXAudioCompositingInstruction? = null
    
    /**
     * The cached instruction is checked first, so steady playback skips the scan. On a switch, the
     * new cache is prepared before the old one is released, at position when toPosition is set and
     * at the new instruction's trackIn otherwise. When nothing matches, the result is null and
     * lastInstruction is kept.
     */
    private fun getCurrentInstraction(position: Long, toPosition: Boolean = false): CXAudioCompositingInstruction? {
        if (lastInstruction?.inRange(position) == true) {
            return lastInstruction
        }

        for (instruction in instructions) {
            if (instruction.inRange(position)) {
                fetchInstraction(instruction, if (toPosition) position else null)

                resetInstration(lastInstruction)
                lastInstruction = instruction

                return lastInstruction
            }
        }
        return null
    }

    //========== start

    private var audioPosIter: Long = 0
    private  var audioPosStep: Double = 0.0

    fun start(position: Double) {
        start(s2us(position))
    }

    private fun start(position: Long) {
        audioPosIter = position
        audioPosStep = CXAudioCache.samplesPerFrame.toDouble() / CXAudioCache.audioDesc.sampleRate
        
        getCurrentInstraction(position, true)
    }

    fun stop() {
        lastInstruction?.resetCache()
        lastInstruction = null
    }

    private fun fetchInstraction(instruction: CXAudioCompositingInstruction, position: Long? = null) {
        if (position != null)
            instruction.prepareCache(position)
        else
            instruction.prepareCache()
    }

    private fun resetInstration(instruction: CXAudioCompositingInstruction?) {
        instruction?.resetCache()
    }

    private fun createInstraction(trackIn: Long, trackOut: Long, clip: CXCompositingClip?) = CXAudioCompositingInstruction().apply {
        this.setRange(trackIn, trackOut)

        if (clip != null)
            addClip(clip)
    }

    // 1-0---1-1---1-0 < clip.trackIn 0 clip.trackOut < 1-0
    // 1-0-------1-1-1 < clip.trackIn 0 clip.trackOut = 1-0
    // 0------1-1-----
    // 0---0---1-1-----
    // 0----------1-1-
    //      0---------1-1-
    //           0---------0
    private fun ArrayList<CXAudioCompositingInstruction>.add_instruction(clip: CXCompositingClip, timeline_duration: Long) {
        //instructions List is empty, add clip as main track
        if (this.isEmpty()) {
            // For an empty list and a clip from 2 s to 5 s on a 10 s timeline, this builds three
            // spans: 0–2 empty, 2–5 holding the clip, and 5–10 empty.
            if (clip.trackIn != 0L) {
                this.add(createInstraction(0L, clip.trackIn, null))
            }

            this.add(createInstraction(clip.trackIn, clip.trackOut, clip))

            if (clip.trackOut != timeline_duration) {
                this.add(createInstraction(clip.trackOut, timeline_duration, null))
            }

            return
        }

        //instructions List has clip
        //make sure start clipIn is trackIn
        var startIndex = getStartIndex(this, clip.trackIn)

        //need split
        if (startIndex < instructions.size) {
            // A clip that starts inside a span splits that span at clip.trackIn. For example,
            // adding a clip from 4 to 7 to the list above turns 2–5 into 2–4 and 4–5.
            val clipIndex = instructions[startIndex]
            if (clipIndex.trackIn != clip.trackIn) {
                val newClip = clipIndex.clone()
                clipIndex.trackOut = clip.trackIn
                newClip.trackIn = clip.trackIn
                instructions.add(startIndex + 1, newClip)
                startIndex += 1
            }
        }

        //insert clip in
        while (startIndex < this.size) {
            val clipIndex = instructions[startIndex]
            // Spans ending before the clip takes the clip whole. The span where the clip ends is
            // split at clip.trackOut, so 5–10 becomes 5–7 with the clip and 7–10 without it.
            if (clip.trackOut > clipIndex.trackOut) {
                clipIndex.addClip(clip)
                startIndex += 1
                continue
            }

            if (clipIndex.trackOut == clip.trackOut) {
                clipIndex.addClip(clip)
            } else {
                val newClip = clipIndex.clone()
                clipIndex.trackOut = clip.trackOut
                newClip.trackIn = clip.trackOut
                clipIndex.addClip(clip)
                instructions.add(startIndex + 1, newClip)
            }
            break
        }

        // When the clip runs past every span, a span from the last trackOut (or 0) to
        // clip.trackOut is appended, holding the clip.
        if (startIndex >= instructions.size) {
            val lastClip = instructions.lastOrNull()
            instructions.add(createInstraction(lastClip?.trackOut ?: 0, clip.trackOut, clip))
        }
    }

    /**
     * Returns the first span containing position, or the list size when no span does.
     */
    private fun getStartIndex(instructions: ArrayList<CXAudioCompositingInstruction>, position: Long): Int {
        for (i in 0 until instructions.size)
            if (instructions[i].inRange(position)) return i
        return instructions.size
    }

    // ========= getAudioData

    // if pos < 0 , iter will next
    // either, get audio data
    fun getAudioData(pos: Double, sampleCount :Int, audioData: CXAudioData) {
        getAudioData(s2us(pos), sampleCount, audioData)
    }

    private fun getAudioData(pos: Long, sampleCount :Int, audioData: CXAudioData) {
        // A negative pos uses the old audioPosIter and then advances it by the read length. For
        // example, 960 samples at 48000 Hz moves it by 20000 µs.
        val finalpos = if (pos >= 0) {
            getCurrentInstraction(pos, false)
           pos
        } else {
            getCurrentInstraction(audioPosIter, false)
            audioPosIter.apply { audioPosIter += s2us(sampleCount.toDouble() / CXAudioCache.audioDesc.sampleRate) }
        }


        //get realAudio with sync
        if (lastInstruction?.inRange(finalpos) == true) {
            lastInstruction?.getAudioData(finalpos, sampleCount, audioData)
        }
        else {
            audioData.cleanAudioData()
        }
    }

    fun updateEngine(engineData: CXEEngineCoreData) {}
}
