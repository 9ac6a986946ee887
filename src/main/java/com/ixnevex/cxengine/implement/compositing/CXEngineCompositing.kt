/*
 * Drives timeline playback and compositing by splitting the engine's tracks between a video
 * compositor and an audio compositor that share one CXCompositingContext. updateEngine rebuilds
 * both compositors from CXEEngineCoreData, and start, stop, getImage and getAudioData forward to
 * them while this class keeps the play flag, the timeline duration and the last rendered position.
 * init must run before the handlers are used: it starts two HandlerThreads and binds handlers that
 * call back through a weak reference. The file and image temporary caches are flushed after every
 * rebuild and in uninit.
 */
package com.ixnevex.cxengine.implement.compositing

import android.os.Handler
import android.os.HandlerThread
import android.os.Message

import com.ixnevex.cxedata.interfaces.Engine.CXEEngineClip
import com.ixnevex.cxedata.interfaces.Engine.CXEEngineCoreData
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrackType
import com.ixnevex.cxengine.CXEngineInterface.SeekParam.SEEK_TYPE
import com.ixnevex.cxengine.implement.cache.CXFileTemporaryCache
import com.ixnevex.cxengine.implement.cache.CXImageTemporaryCache
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderContext
import com.ixnevex.cxengine.implement.render.IFxFilter

import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * Rebuild with updateEngine before playing; uninit resets both compositors and flushes the caches.
 */
class CXEngineCompositing {

    /**
     * Picks how start begins video: compile forces a seek, edit continues with startNext.
     */
    enum class START {
        edit, compile
    }

    companion object {
        private var MSG_FETCH_NEXT_FRAME = 4000
    }

    val isVideoValid_: Boolean
        get() {
            return isVideoValid()
        }

    val isAudioValid_: Boolean
        get() {
            return isAudioValid()
        }

    /**
     * Set by start and cleared by stop; nothing else in this class reads it.
     */
    var isPlaying = false

    var videoHandler: Handler? = null
    var audioHandler: Handler? = null

    /**
     * Last position handed to getImage or updatePosition, returned by getCurrentPos.
     */
    private var currentPosistion_ = 0.0

    private var timeline_duration_: Double = 0.0

    /**
     * Holds the engine only weakly, so a queued message cannot keep it alive; once it has been
     * collected, messages are reported as unhandled.
     */
    private class MessageHander(instance: CXEngineCompositing) : Handler.Callback {

        private var instance: WeakReference<CXEngineCompositing> = WeakReference(instance)

        override fun handleMessage(msg: Message): Boolean {

            val _instance = instance.get()
            if (_instance != null) {
                return _instance.handleMessage(msg)
            }

        return false
        }
    }

    /**
     * The two compositors below receive this same context, so timeline duration and size written
     * here are visible to both.
     */
    private val compositingContext = CXCompositingContext()

    private var videoCompositing = CXVideoCompositing(compositingContext)
    private var audioCompositing = CXAudioCompositing(compositingContext)

    private val videoFetchThread = HandlerThread("CXThreadFetchVideo")
    private val audioFetchThread = HandlerThread("CXThreadFetchAudio")

    /**
     * A HandlerThread can only be started once, so the NEW check lets init run repeatedly, and the
     * elvis assignments keep existing handlers rather than binding new ones.
     */
    fun init(){
        if(videoFetchThread.state == Thread.State.NEW) {
            videoFetchThread.start()
        }
        if(audioFetchThread.state == Thread.State.NEW) {
            audioFetchThread.start()
        }

        videoHandler = videoHandler ?: Handler(videoFetchThread.looper, MessageHander(this))
        audioHandler = audioHandler ?: Handler(audioFetchThread.looper, MessageHander(this))
    }

    fun uninit() {
        videoCompositing.reset()
        audioCompositing.reset()
        videoHandler = null
        CXFileTemporaryCache.video.flush()
        CXFileTemporaryCache.audio.flush()
        CXImageTemporaryCache.flush()

    }

    /**
     * Unlike updateEngine, this changes only the duration, in both the context and the local copy,
     * and leaves tracks and caches alone; a null engineData gives 0.0.
     */
    fun updateTimelineDuration(engineData: CXEEngineCoreData?) {
        compositingContext.timelineDuration = engineData?.duration ?: 0.0
        timeline_duration_ = engineData?.duration ?: 0.0
    }

    /**
     * Null engineData leaves both compositors empty with a duration of 0.0. Each valid video track
     * feeds both compositors, so its clips' sound is mixed too; Audio tracks go to audio only,
     * BackgroundAudio tracks become loop tracks, and other tracks are skipped.
     */
    fun updateEngine(engineData: CXEEngineCoreData?) {
        videoCompositing.reset()
        audioCompositing.reset()
        compositingContext.timelineDuration = engineData?.duration ?: 0.0
        compositingContext.timelineSize = CXRenderContext.instance().currentRenderSize

        timeline_duration_ = engineData?.duration ?: 0.0
        engineData?.trackArray?.let { tracks->
            val trackArray = tracks
            for(track in trackArray){
                if (track.isValid) {
                    if(track.trackType.isVideo){
                        val clips = prepareCompositingClip(track.clipArray, CXCompositingClip.ClipType.video)
                        videoCompositing.addTrack(track, clips, timeline_duration_)
                        val audioClips = prepareCompositingClip(track.clipArray, CXCompositingClip.ClipType.audio)
                        audioCompositing.addTrack(track, audioClips, timeline_duration_)
                    } else if(track.type == CXETimelineTrackType.Audio) {
                        val clips = prepareCompositingClip(track.clipArray, CXCompositingClip.ClipType.audio)
                        audioCompositing.addTrack(track, clips, timeline_duration_)
                    }
                    else if(track.type == CXETimelineTrackType.BackgroundAudio) {
                        val clips = prepareCompositingClip(track.clipArray, CXCompositingClip.ClipType.loopAudio)
                        audioCompositing.addLoopTrack(track, clips, timeline_duration_)
                    }
                }
            }
        }
        // Caches are flushed after the rebuild, so frames and audio cached for the old timeline
        // are not reused.
        CXFileTemporaryCache.video.flush()
        CXFileTemporaryCache.audio.flush()
        CXImageTemporaryCache.flush()

    }

    fun setTimelineFx(filter: IFxFilter?) {
        videoCompositing.setTimelineFx(filter)
    }

    fun setTimelineMatte(filter: IFxFilter?) {
        videoCompositing.setTimelineMatte(filter)
    }

    /**
     * Builds a fresh list in source order; for example three clips with one image give two clips
     * for audio or loopAudio and three for video.
     */
    fun prepareCompositingClip(engineClips: ArrayList<CXEEngineClip>, clipType: CXCompositingClip.ClipType): ArrayList<CXCompositingClip> {
        val clips =  ArrayList<CXCompositingClip>()
        if(clipType == CXCompositingClip.ClipType.audio || clipType == CXCompositingClip.ClipType.loopAudio) {
            // Image clips carry no audio
            for (clip in engineClips) {
                if(!CXCompositingClip.isImage(clip)) {
                    clips.add(CXCompositingClip(clip, clipType))
                }
            }
        } else {
            for (clip in engineClips) {
                clips.add(CXCompositingClip(clip, clipType))
            }
        }
        return clips
    }

    fun setStatus(value: SEEK_TYPE) {
        videoCompositing.status = value
    }

    fun getStatus(): SEEK_TYPE {
        return videoCompositing.status
    }

    fun getCurrentPos(): Double {
        return currentPosistion_
    }

    fun getDuration(): Double {
        return timeline_duration_
    }

    /**
     * Compile first forces the video status to seek; audio always restarts at pos in both modes.
     */
    fun start(pos: Double, startType: START) {
        isPlaying = true
        if(startType == START.compile) {
            videoCompositing.status = SEEK_TYPE.seek
            videoCompositing.start(pos)
        } else {
            videoCompositing.startNext(pos)
        }
        audioCompositing.start(pos)
    }

    /**
     * Video status is put back to seek so that the next start or fetch begins with a seek.
     */
    fun stop() {
        isPlaying = false
        setStatus(SEEK_TYPE.seek)
        videoCompositing.stop()
        audioCompositing.stop()
    }

    /**
     * Rendering into image happens before the position is recorded, so getCurrentPos reflects the
     * last requested frame.
     */
    fun getImage(pos: Double, image: CXFramebuffer) {
        videoCompositing.getImage(pos, image)
        currentPosistion_ = pos
    }

    fun updatePosition(pos: Double) {
        currentPosistion_ = pos
    }

    fun getAudioData(pos: Double, sampleCount: Int, audioData: CXAudioData) {
        audioCompositing.getAudioData(pos, sampleCount, audioData)
    }

    fun isAudioValid(): Boolean {
        return false
    }

    fun isVideoValid(): Boolean {
        return true
    }

    /**
     * Returns true only when what equals MSG_FETCH_NEXT_FRAME and does no other work.
     */
    fun handleMessage(msg: Message): Boolean {
        return msg.what == MSG_FETCH_NEXT_FRAME
    }
}
