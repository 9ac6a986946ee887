/*
 * Wraps one Android MediaCodec encoder, set up either for video fed from an input surface or for
 * audio. Each Open first releases any previous codec, then creates an encoder for the MIME type,
 * builds a MediaFormat and configures it for encoding. It returns 0 on success, and on failure
 * returns -1 with codec left null. start must be called after a successful Open, and Stop or Close
 * stops the codec, releases it and clears the field. The companion holds preset video and audio
 * parameter objects and a map from preset names to those same objects.
 */
package com.ixnevex.cxengine.implement

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.util.Log

class CXMediaEncoder {

    var codec: MediaCodec? = null

    fun getOutputFormat(): MediaFormat {
        // Throws NullPointerException when codec is null, which is the case before Open, after
        // Stop and after a failed Open.
        return codec!!.outputFormat
    }

    //////////
    // 启动编码器
    //////////
    internal fun start(): Int {
        // Without a codec this does nothing and still returns 0. Exceptions from MediaCodec.start
        // are not caught here.
        if (codec != null) {
            codec!!.start()
        }
        return 0
    }

    //////////
    // 停止编码器
    //////////
    fun Stop(): Int {
        // Setting codec to null makes repeated Stop or Close calls harmless, and it is what later
        // Open calls rely on.
        if (codec != null) {
            codec!!.stop()
            codec!!.release()
            codec = null
        }
        return 0
    }

    //
    // 关闭编码器
    //
    fun Close(): Int {
        Stop()

        return 0
    }


    //
    // 打开编码器：仅编码视频
    //

    fun Open(encodeParam: EncodeVideoParam): Int {

        // Releases any encoder still held, so reopening does not leave the old codec allocated.
        Stop()
        try {
            codec = MediaCodec.createEncoderByType(encodeParam.codec_mime)
            assert(codec != null)
        } catch(e: Exception)
        {
            Log.e(TAG, e.toString())
            // Codec is still null here because Stop cleared it, so start becomes a no-op and
            // getOutputFormat throws.
            return -1
        }


        // With video_param_1280x720, for example, the format gets 1280x720, KEY_BIT_RATE
        // 6,000,000, KEY_I_FRAME_INTERVAL 25 and KEY_FRAME_RATE 25.0f.
        val encodeFormat = MediaFormat.createVideoFormat(encodeParam.codec_mime, encodeParam.width, encodeParam.height)
        encodeFormat.setInteger(MediaFormat.KEY_BIT_RATE, encodeParam.bitrate)
        encodeFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, encodeParam.i_frames)
        encodeFormat.setFloat(MediaFormat.KEY_FRAME_RATE, encodeParam.frame_rate.toFloat())
        // COLOR_FormatSurface means frames arrive through an input Surface rather than through
        // byte buffers. Under MediaCodec's rules, that surface is created after configure and
        // before start.
        encodeFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)

        try {
            // No output surface and no crypto are passed, and the flag selects encoder mode. On
            // failure the codec is released and cleared before -1 is returned.
            codec!!.configure(encodeFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
            codec!!.release()
            codec = null
            return -1
        }

        return 0
    }

    // 打开编码器：仅编码音频
    //
    fun Open(encodeParam: EncodeAudioParam): Int {

        Stop()
        try {
            codec = MediaCodec.createEncoderByType(encodeParam.codec_mime)
            assert(codec != null)
        } catch(e: Exception)
        {
            Log.e(TAG, e.toString())
            return -1
        }

        // With the defaults from EncodeAudioParam this asks for AAC at 48000 Hz, 2 channels and
        // 192000 bps.
        val encodeFormat = MediaFormat.createAudioFormat(encodeParam.codec_mime, encodeParam.samplerate, encodeParam.channels)
        encodeFormat.setInteger(MediaFormat.KEY_BIT_RATE, encodeParam.bitrate)

        try {
            codec!!.configure(encodeFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
            codec!!.release()
            codec = null
            return -1
        }

        return 0
    }

    class EncodeVideoParam {
        var codec_mime: String = MediaFormat.MIMETYPE_VIDEO_AVC
        var b_frames: Int = 2
        var width: Int = 0
        var height: Int = 0
        var i_frames: Int = 0
        var bitrate: Int = 0
        var frame_rate: Double = 0.toDouble()

        /**
         * codec_mime keeps its default, MIMETYPE_VIDEO_AVC. Only the MIME-taking constructor below
         * changes it.
         */
        constructor(w: Int, h: Int, keyframe: Int, br: Int, fr: Double) {
            width = w
            height = h
            i_frames = keyframe
            bitrate = br
            frame_rate = fr
        }

        constructor(codecName: String, w: Int, h: Int, keyframe: Int, br: Int, fr: Double) {
            codec_mime = codecName
            width = w
            height = h
            i_frames = keyframe
            bitrate = br
            frame_rate = fr
        }
    }

    /**
     * Mutable defaults. audio_param in the companion is a single shared instance, so changing its
     * fields affects every later Open that is passed it.
     */
    class EncodeAudioParam {
        var codec_mime: String = MediaFormat.MIMETYPE_AUDIO_AAC
        var samplerate: Int = 48000
        var samplebits: Int = 16
        var channels: Int = 2
        var bitrate: Int = 192000

    }

    companion object {

        private var TAG = "ENCODER"

        var audio_param = EncodeAudioParam()
        /**
         * Every preset is a shared, mutable instance. Changing a field here also changes every map
         * entry that points to it; for example, "640x360_Mov" and "640x360_Mp4" both hold
         * video_param_640x360.
         */
        var video_param_1920x1080 = EncodeVideoParam(1920, 1080, 25, 8 * 1000 * 1000, 25.0)
        var video_param_1280x720 = EncodeVideoParam(1280, 720, 25, 6 * 1000 * 1000, 25.0)
        var video_param_960x540 = EncodeVideoParam(960, 540, 25, 4 * 1000 * 1000, 25.0)
        var video_param_640x360 = EncodeVideoParam(640, 360, 25, 2 * 1000 * 1000, 25.0)
        var video_param_1080x1920 = EncodeVideoParam(1080, 1920, 25, 8 * 1000 * 1000, 25.0)
        var video_param_720x1280 = EncodeVideoParam(720, 1280, 25, 6 * 1000 * 1000, 25.0)
        var video_param_540x960 = EncodeVideoParam(540, 960, 25, 4 * 1000 * 1000, 25.0)
        var video_param_360x640 = EncodeVideoParam(360, 640, 25, 2 * 1000 * 1000, 25.0)
        var video_param_1280x1280 = EncodeVideoParam(1280, 1280, 25, 8 * 1000 * 1000, 25.0)
        var video_param_1024x1024 = EncodeVideoParam(1024, 1024, 25, 6 * 1000 * 1000, 25.0)
        var video_param_640x640 = EncodeVideoParam(640, 640, 25, 4 * 1000 * 1000, 25.0)
        var video_param_256x256 = EncodeVideoParam(256, 256, 25, 2 * 1000 * 1000, 25.0)
        var video_param_1080x1080 = EncodeVideoParam(1080, 1080, 25, 8 * 1000 * 1000, 25.0)
        var video_param_720x720 = EncodeVideoParam(720, 720, 25, 6 * 1000 * 1000, 25.0)
        var video_param_360x360 = EncodeVideoParam(360, 360, 25, 2 * 1000 * 1000, 25.0)

        /**
         * Lookups are exact HashMap string matches. The 1280x1280 entry is keyed "1280x1280_mp4"
         * with a lowercase suffix, and an unknown name returns null.
         */
        var presetVideoParam = HashMap<String, EncodeVideoParam>()
        init {
            presetVideoParam.put("640x360_Mov", video_param_640x360)
            presetVideoParam.put("960x540_Mov", video_param_960x540)
            presetVideoParam.put("1920x1080_Mov", video_param_1920x1080)

            presetVideoParam.put("640x360_Mp4", video_param_640x360)
            presetVideoParam.put("960x540_Mp4", video_param_960x540)
            presetVideoParam.put("1280x720_Mp4", video_param_1280x720)
            presetVideoParam.put("1920x1080_Mp4", video_param_1920x1080)

            presetVideoParam.put("360x640_Mp4", video_param_360x640)
            presetVideoParam.put("540x960_Mp4", video_param_540x960)
            presetVideoParam.put("720x1280_Mp4", video_param_720x1280)
            presetVideoParam.put("1080x1920_Mp4", video_param_1080x1920)

            presetVideoParam.put("256x256_Mp4", video_param_256x256)
            presetVideoParam.put("640x640_Mp4", video_param_640x640)
            presetVideoParam.put("1024x1024_Mp4", video_param_1024x1024)
            presetVideoParam.put("1280x1280_mp4", video_param_1280x1280)
            presetVideoParam.put("360x360_Mp4", video_param_360x360)
            presetVideoParam.put("720x720_Mp4", video_param_720x720)
            presetVideoParam.put("1080x1080_Mp4", video_param_1080x1080)

        }
    }

}
