/*
 * Writes encoded video and audio into an MPEG-4 file through MediaMuxer, acting as the Muxer the
 * encoder threads call back into. open creates the muxer and one encoder thread per requested
 * stream, passing itself; each encoder adds its track, and the muxer starts once every requested
 * track exists. Writes block until then, and muxer calls lock on the MediaMuxer instance. close
 * joins and releases the encoders before stopping and releasing the muxer.
 */
package com.ixnevex.cxengine.implement

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Log
import com.ixnevex.cxengine.CXEngineInterface
import com.ixnevex.cxengine.helper.Muxer
import com.ixnevex.cxengine.implement.compositing.CXAudioCache
import com.ixnevex.cxengine.implement.compositing.CXAudioData
import com.ixnevex.cxengine.implement.filters.ms2us
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer

class CXFileMuxer : Muxer
{
    internal var video : VideoEncoderCoreThread? = null
    internal var audio : AudioEncoderCoreThread? = null

    var videoEncoder : VideoEncoderCoreThread?
        get() = video
        set(value) { video = value }
    var audioEncoder: AudioEncoderCoreThread?
        get() = audio
        set(value) { audio = value }

    internal var mediaMuxer : MediaMuxer? = null

    // Last written video pts in microseconds, used to stop timestamps going backwards; -1 before
    // the first sample.
    internal var videoLastPts = -1L
    internal var audioLastPts = -1L
    // Polled by the encoder threads' write loops while check_start sets it.
    @Volatile internal var isStarted = false

    // Stays -1 until the matching addTrack succeeds; check_start treats -1 as a missing track.
    internal var videoTrackId = -1
    internal var audioTrackid = -1
    // The tracks open was asked for, set before the encoder threads start.
    internal var needVideo = false
    internal var needAudio = false

    // Created only when audio is requested, sized from CXAudioCache.samplesPerFrame and the audio
    // parameters.
    var audioData : CXAudioData? = null

    fun start(): Boolean
    {
        return true
    }

    fun open(compileParam : CXEngineInterface.CompileParam, videoParam : CXMediaEncoder.EncodeVideoParam?, audioParam : CXMediaEncoder.EncodeAudioParam?): Boolean
    {
        try {
            val file = File(compileParam.filePath)
            val dir = File(file.getParent())
            // mkdir creates only the last level and no missing parents.
            if (!dir.exists())
            {
                dir.mkdir()
            }

            mediaMuxer = MediaMuxer(compileParam.filePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        }
        catch (e: IOException)
        {
            Log.e("MUXER", "wrong file path")
            return false
        }

        needVideo = videoParam != null
        needAudio = audioParam != null
        if (videoParam != null)
        {
            try {
                videoEncoder = VideoEncoderCoreThread(videoParam.width, videoParam.height, videoParam.bitrate, this)
            }
            catch (e: IOException)
            {
                e.printStackTrace()
                return false
            }
        }

        if (audioParam != null)
        {

            try {
                val samplerate        = audioParam.samplerate
                val channels          = audioParam.channels
                val bitrate           = audioParam.bitrate

                audioEncoder = AudioEncoderCoreThread(samplerate, channels, bitrate, this)

                audioData = CXAudioData(CXAudioCache.samplesPerFrame,samplerate,channels,audioParam.samplebits)

            } catch (e: IOException) {
                e.printStackTrace()
                return false
            }
        }

        // False when neither parameter was given, since no track would ever be added.
        return videoEncoder != null || audioEncoder != null
    }

    // Starts the muxer once every created encoder's track has been added
    fun check_start()
    {
        // The lock makes check and start atomic, so video and audio adding tracks together start
        // the muxer once. With only video requested, start happens as soon as videoTrackId is set.
        synchronized(this.mediaMuxer!!)
        {
            if (!isStarted && (audioTrackid != -1 || !needAudio) && (videoTrackId != -1 || !needVideo))
            {
                mediaMuxer?.start()
                isStarted = true
            }
        }
    }

    override fun addVideoTrack(format : MediaFormat): Int
    {
        synchronized(this.mediaMuxer!!)
        {
            videoTrackId = mediaMuxer?.addTrack(format) ?: -1
        }

        check_start()

        return videoTrackId
    }

    override fun addAudioTrack(format : MediaFormat): Int
    {
        synchronized(this.mediaMuxer!!)
        {
            audioTrackid = mediaMuxer?.addTrack(format) ?: -1
        }

        check_start()

        return audioTrackid
    }

    override fun writeVideoSampleData(byteBuf: ByteBuffer, bufferInfo: MediaCodec.BufferInfo)
    {
        // Polls every 10 ms until the needed tracks are added; MediaMuxer refuses samples before start.
        while (!isStarted)
        {
            Thread.sleep(10)
        }


        if (mediaMuxer != null) {
            synchronized(this.mediaMuxer!!) {

                // Strictly earlier timestamps become the last one plus ms2us(1); equal ones pass.
                // After a sample at 40000 us, one at 39000 us is written at 40000 plus ms2us(1).
                if (bufferInfo.presentationTimeUs < videoLastPts)
                {
                    Log.e("Write", "trackIndex=${videoTrackId}, size=${bufferInfo.size}, pts=${bufferInfo.presentationTimeUs}")
                    bufferInfo.presentationTimeUs = videoLastPts + ms2us(1)
                }

                videoLastPts = bufferInfo.presentationTimeUs

                mediaMuxer!!.writeSampleData(videoTrackId, byteBuf, bufferInfo)
            }
        }
    }

    override fun writeAudioSampleData(byteBuf: ByteBuffer, bufferInfo: MediaCodec.BufferInfo)
    {
        while (!isStarted)
        {
            Thread.sleep(10)
        }
        if (mediaMuxer != null)
        {
            synchronized(this.mediaMuxer!!)
            {
                // Audio samples stamped zero or earlier are dropped.
                if (bufferInfo.presentationTimeUs > 0L) {
                    mediaMuxer!!.writeSampleData(audioTrackid, byteBuf, bufferInfo)
                }

            }
        }
    }

    fun close( action :()->Unit)
    {
        // Joining before release lets the video thread finish writing; action runs after video is
        // released but before audio is joined.
        if (videoEncoder  != null) videoEncoder?.let {
            it.join()
        }
        if (videoEncoder  != null) videoEncoder?.release()

        action.invoke()

        videoEncoder  = null

        if (audioEncoder  != null) audioEncoder?.let {
            it.join()
        }
        if (audioEncoder  != null) audioEncoder?.release()

        audioEncoder  = null

        // MediaMuxer.stop throws if the muxer never started; release runs either way.
        if (isStarted) mediaMuxer?.stop()
        mediaMuxer?.release()
    }
}
