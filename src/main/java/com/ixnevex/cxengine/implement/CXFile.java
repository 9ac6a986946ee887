/*
 * Decodes one media file's video and audio tracks on demand with Android's MediaExtractor and
 * MediaCodec. A CXFile holds at most one video stream and one audio stream; open() prepares both
 * from the same path and keeps whichever succeeds, and close() tears them down. A video request
 * goes through VStream.getImage, which first checks whether the cached YUV framebuffer already
 * covers the requested time; if not, getRangeImage seeks and decodes, and the cached frame is then
 * converted to RGBA on a render thread. Audio requests pull decoded PCM through
 * AStream.getAudioData, which resamples to 48 kHz when needed. Both stream kinds share the
 * extractor, codec and end-of-stream flags of the Stream base class, so every seek must clear
 * those flags before decoding resumes.
 */
package com.ixnevex.cxengine.implement;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.util.Log;

import com.ixnevex.cxedata.interfaces.Common.CXRange;
import com.ixnevex.cxedata.interfaces.Common.ErrorCode;
import com.ixnevex.cxedata.interfaces.File.CXEFileInfo;
import com.ixnevex.cxedata.interfaces.File.CXEFileInterface;
import com.ixnevex.cxedata.interfaces.Position.CXEPosition;
import com.ixnevex.cxengine.CXEngineInterface;
import com.ixnevex.cxengine.helper.CXHelperKt;
import com.ixnevex.cxengine.implement.compositing.CXAudioData;
import com.ixnevex.cxengine.implement.filters.CXFramebufferCache;
import com.ixnevex.cxengine.implement.filters.CXFramebufferConvert;
import com.ixnevex.cxengine.implement.filters.CXRenderUtilityKt;
import com.ixnevex.cxengine.implement.filters.Color;
import com.ixnevex.cxengine.implement.filters.Rotation;
import com.ixnevex.cxengine.implement.filters.SizeI;
import com.ixnevex.cxengine.implement.filters.XRenderThread;
import com.ixnevex.cxengine.implement.policy.CXDecodePolicy;
import com.ixnevex.cxengine.implement.render.CXFramebuffer;
import com.ixnevex.cxengine.implement.render.CXRenderContext;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;

/**
 * File backend for the engine. Each public request is routed to the video stream, the audio
 * stream, or both, and a stream that failed to open is held as null.
 */
public class CXFile implements CXEFileInterface {


    /**
     * Null when the file has no usable video track or its decoder could not be created; most video
     * calls check for this before use.
     */
    private VStream vStream_;
    private AStream aStream_;

    /**
     * The video stream's path is preferred; the audio stream's path is used only when there is no
     * video.
     */
    public String getFilename() {
        if (vStream_ != null) {
            return vStream_.filename;
        }
        if (aStream_ != null) {
            return aStream_.filename;
        }
        return null;
    }

    /**
     * Only takes effect once an audio stream exists. The boxed arguments are unboxed into
     * primitive fields, so passing null throws a NullPointerException. The values are read later
     * by AStream.prepareCache and decodeAudioData.
     */
    public void setLoopAudio(Boolean loop, Long trimIn, Long trimOut) {
        if (aStream_ != null) {
            aStream_.loopAudio = loop;
            aStream_.trimIn = trimIn;
            aStream_.trimOut = trimOut;
        }
    }

    /**
     * Audio-only files report 0 degrees.
     */
    @Override
    public int getRotationDegrees() {
        if (vStream_ != null ) {
            return vStream_.rotationDegrees;
        }
        return 0;
    }

    public int getWidth() {
        if (vStream_ != null ) {
            return vStream_.width;
        }
        return 0;
    }

    public int getHeight() {
        if (vStream_ != null ) {
            return vStream_.height;
        }
        return 0;
    }

    /**
     * Writes every frame of the current thread's stack to the log at warning level, one line per
     * frame.
     */
    private static void dumpStack() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        for (StackTraceElement elem : stackTraceElements) {
            Log.w("JDec", elem.toString());
        }
    }

    /**
     * Uses a plain VStream, whose frame conversion runs on the render context, unlike open(),
     * which uses VStreamBack. Only the extractor is checked here, so the decoder may still be
     * missing after a SUCESS result.
     */
    public ErrorCode openVideo(String filename) {

         vStream_ = new VStream();
        vStream_.preapreStream(filename, "video/");
        if (!vStream_.isvalid()) {
            vStream_ = null;
            return ErrorCode.FAILED;
        }
        return ErrorCode.SUCESS;
    }

    /**
     * Unlike openVideo, this also requires a decoder. closeAudioStream releases whatever was
     * prepared and sets aStream_ back to null.
     */
    public ErrorCode openAudio(String filename) {

        aStream_ = new AStream();
        aStream_.preapreStream(filename, "audio/");
        if (!aStream_.isvalid() || aStream_.codec == null) {
            closeAudioStream();
            return ErrorCode.FAILED;
        }
        return ErrorCode.SUCESS;
    }

    /**
     * Expects a video stream to be open. When vStream_ is set but its extractor is gone, no
     * decoding happens and the fallback below stamps the frame.
     */
    public void getImage(CXFramebuffer framebuffer, Long new_pts, CXEngineInterface.SeekParam.SEEK_TYPE seekType) {
        boolean isvalid = false;
        if (vStream_.isvalid()) {
            isvalid = true;
            vStream_.getImage(framebuffer, new_pts, seekType);
        }

        // *****************************************
        // past the end of the stream, with no
        // duration or without a valid stream,
        // output a 40ms frame at the requested
        // position.
        // *****************************************
        if ((vStream_.sawOutputEOS && framebuffer.durationTimeUs > 240000) || framebuffer.durationTimeUs == 0 || !isvalid) {
            // Example: the stream has ended and the last frame claims 300000 us (more than
            // 240000), so the framebuffer is re-timed to new_pts with a fixed 40000 us duration. A
            // duration of -1 passes through unchanged.
            framebuffer.presentTimeUs = new_pts;
            framebuffer.durationTimeUs = 40000;
        }
        return;
    }

    /**
     * When the extractor is gone, cx_audiodata is left untouched rather than filled with silence.
     */
    public void getAudioData(long new_pts, int nsamples, CXAudioData cx_audiodata) {
        if (aStream_.isvalid()) {
            aStream_.getAudioData(new_pts, nsamples, cx_audiodata);
        }
        return;
    }

    /**
     * Both streams seek to startpts. The video stream also pre-decodes a frame there.
     */
    public void prepareCache(long startpts) {
        if (vStream_ != null) {
            vStream_.prepareCache(startpts);
        }
        if (aStream_ != null) {
            aStream_.prepareCache(startpts);
        }
        return;
    }

    /**
     * Only the video stream overrides resetCache. For audio this calls the empty base method.
     */
    public void resetCache() {
        if (vStream_ != null) {
            vStream_.resetCache();
        }
        if (aStream_ != null) {
            aStream_.resetCache();
        }
        return;
    }

    /**
     * No scrub points are produced; callers receive null.
     */
    @Override
    public ArrayList<CXEPosition> getScrubPoint() {
        return null;
    }

    public static final String TAG = "JDec";
    /**
     * One decoder output buffer that is still held by the codec. A decodeBufferIndex of -1 means
     * nothing is held. Any held index must be handed back through resetImage before the codec is
     * flushed, stopped or replaced.
     */
    public static class Image {

        public MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        public ByteBuffer buffer = null;
        public int decodeBufferIndex = -1;
        public int width;
        public int height;
        public long duration = -1;

        /**
         * Half-open interval [pts, pts + duration). Example: presentationTimeUs 1000000 with
         * duration 40000 covers 1000000 through 1039999. The default duration of -1 makes the
         * range empty.
         */
        public boolean inRange(long pts) {
            return decodeBufferIndex >= 0 &&
                    info.presentationTimeUs <= pts && pts < info.presentationTimeUs + duration;
        }
        /**
         * Always reports valid, whatever the image holds.
         */
        public boolean isValid() {
            return true;
        }


    }
    /**
     * Shared extractor and decoder state for one track. The sawInputEOS and sawOutputEOS flags end
     * every decode loop, so seekto must clear them before decoding again.
     */
    public static class Stream {
        public MediaExtractor mediaExtractor_ = null;
        public MediaCodec codec = null;
        /**
         * Stays -1 until codecException sets it to 1. VStream.getImage rebuilds the decoder
         * whenever this value is positive.
         */
        public long codecFailure = -1;
        /**
         * Cleared to -1 on every seek.
         */
        public long renderstart = -1;
        public boolean sawInputEOS = false;
        public boolean sawOutputEOS = false;
        public boolean isPlaying = false;
        public boolean renderonce = true;
        /**
         * Track duration in microseconds, taken from KEY_DURATION. A value that is still 0 after
         * preparation invalidates the stream.
         */
        public long duration = 0;
        public String filename = "";
        /**
         * Kept so that reinitCodec and VStream.prepareCache can rebuild the decoder without
         * rereading the track.
         */
        protected MediaFormat mediaFormat = null;
        protected String mediaMime = "";

        /**
         * Stops and releases the decoder without flushing it first. prepareCodec uses this when
         * configure or start fails, which leaves codec null.
         */
        public void reset() {
            if (codec != null) {

                codec.stop();
                codec.release();
                codec = null;
            }
        }

        /**
         * The decoder is released right away on the calling thread. The extractor release is
         * posted to the render context and happens later.
         */
        public void close() {


            resetCodec();
            CXRenderContext.async(new Runnable() {
                @Override
                public void run() {
                    if (mediaExtractor_ != null) {
                        mediaExtractor_.release();
                        mediaExtractor_ = null;
                    }
                }
            });
        }

        /**
         * Only the extractor is checked. A valid stream can still have a null codec, which is why
         * the open methods test codec separately.
         */
        public boolean isvalid() {
            return mediaExtractor_ != null;
        }


        /**
         * Picks the first track whose MIME type starts with mime_prefix and stops looking after
         * it. If that track has no duration, or no track matches (duration stays 0), the extractor
         * is released and isvalid() turns false. Example: an audio-only file opened with "video/"
         * matches nothing, so the stream ends up invalid.
         */
        public void preapreStream(String filename, String mime_prefix) {

            this.filename = filename;
            prepareMediaExtractor(filename);
            if (mediaExtractor_ != null) {
                int numTracks = mediaExtractor_.getTrackCount();
                for (int i =0; i < numTracks; ++i) {
                    MediaFormat format = mediaExtractor_.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    if (mime.startsWith(mime_prefix)) {
                        if (format.containsKey(MediaFormat.KEY_DURATION)) {
                            duration = format.getLong(MediaFormat.KEY_DURATION);
                            // profile info
                            Log.i(TAG, String.format ("openfile:%s", filename));
                            Log.i(TAG, String.format ("    mime=%s", mime));
                            Log.i(TAG, String.format ("    duration=%d", duration));
                            Log.i(TAG, String.format ("    format=%s", format.toString()));

                            // Subclasses override this hook. The VStream version selects the track
                            // and allocates its buffer but does not create a decoder.
                            prepareMediaTrack(i, format, mime);

                        } else {
                            mediaExtractor_.release();
                            mediaExtractor_ = null;
                        }
                        // Only the first matching track is ever considered, even when a later one
                        // would carry a duration.
                        break;
                    }
                }
                // Also catches a duration key whose value is zero or negative.
                if (duration <= 0) {
                    if (mediaExtractor_ != null) {
                        mediaExtractor_.release();
                    }
                    mediaExtractor_ = null;
                }

            }
        }

        /**
         * If setDataSource throws, the exception is logged and the field is set to null, which
         * marks the stream invalid.
         */
        private void prepareMediaExtractor(String filename) {
            mediaExtractor_ = new MediaExtractor();
            try {
                mediaExtractor_.setDataSource(filename);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                mediaExtractor_= null;
            }
        }

        /**
         * Selects the track for reading and stores its format and MIME type before building a
         * decoder from them.
         */
        protected void prepareMediaTrack(int trackIndex, MediaFormat format, String mime) {
            // prepare decoder
            Log.v("JDec", String.format("track %d format: %s", trackIndex, format.toString()));
            mediaExtractor_.selectTrack(trackIndex);

            mediaMime = mime;
            mediaFormat = format;

            prepareCodec(format, mime);
        }

        /**
         * Create, configure and start are tried in that order. A failure at configure or start
         * goes through reset(), so codec ends up null. If creation fails, codec keeps its previous
         * value. Callers detect failure by checking for a null codec.
         */
        protected final void prepareCodec(MediaFormat format, String mime) {
            try {
                codec = MediaCodec.createDecoderByType(mime);
            }  catch (Exception e) {
                Log.e(TAG, String.format("AMediaCodec_createDecoderByType, mime=%s, codec == nullptr", mime));
                Log.e(TAG, e.toString());
                return;
            }
            try {
                codec.configure(format, null, null, 0);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                reset();
                return;
            }

            try {
                codec.start();
            } catch (Exception e) {
                Log.e(TAG, String.format("AMediaCodec_start"));
                Log.e(TAG, e.toString());
                reset();
            }
        }

        /**
         * flush and stop are each guarded on their own, so release still runs when the codec is in
         * a state that rejects either call.
         */
        final void resetCodec() {
            if (codec != null) {
                Log.v("TAG", "release codec");
                try {
                    codec.flush();
                } catch (IllegalStateException e) {
                    Log.i(TAG, String.format("resetCodec.flush, exp=%s", e.toString()));
                    e.printStackTrace();
                }
                try {
                    codec.stop();
                } catch (IllegalStateException e) {
                    Log.i(TAG, String.format("resetCodec.stop, exp=%s", e.toString()));
                    e.printStackTrace();
                }

                codec.release();
                codec = null;
            }
        }

        /**
         * Same teardown, but for a decoder that has already been detached from the codec field.
         * resetCache uses it to release the old decoder on another thread.
         */
        final void resetCodec(final MediaCodec delete_codec) {
            if (delete_codec != null) {
                Log.v("TAG", "release codec");
                try {
                    delete_codec.flush();
                } catch (IllegalStateException e) {
                    Log.i(TAG, String.format("resetCodec.flush, exp=%s", e.toString()));
                    e.printStackTrace();
                }
                try {
                    delete_codec.stop();
                } catch (IllegalStateException e) {
                    Log.i(TAG, String.format("resetCodec.stop, exp=%s", e.toString()));
                    e.printStackTrace();
                }

                delete_codec.release();
            }
        }

        /**
         * Setting sawOutputEOS ends whichever decode loop is running. codecFailure asks getImage
         * to rebuild the decoder and decode again.
         */
        void codecException(IllegalStateException e, String playcase) {
            e.printStackTrace();
            Log.i(TAG, String.format("%s, exp=%s", playcase, e.toString()));
            sawOutputEOS = true;
            codecFailure = 1;

        }

        /**
         * Dequeues with a zero timeout and releases every ready output buffer without rendering
         * it. The loop ends at the first non-buffer status, such as try-again or format-changed,
         * or on an exception.
         */
        void cleanOutputBuffer() {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int index = 0;
            do {

                try {
                    index = codec.dequeueOutputBuffer(info, 0);
                    if (index >= 0) {
                        codec.releaseOutputBuffer(index, false);
                    }
                } catch (IllegalStateException e) {
                    codecException(e, "cleanOutputBuffer");
                    index = -1;
                }
            } while (index >= 0);
        }

        /**
         * Discards pending decoder output, clears the EOS flags and moves the extractor. seekType
         * takes MediaExtractor seek modes; 0 is SEEK_TO_PREVIOUS_SYNC.
         */
        public void seekto(long new_pts, int seekType) {

            // seek the stream
            if (codec != null) {

                // Draining before and after the flush leaves no dequeued output buffer behind when
                // decoding restarts.
                cleanOutputBuffer();

                try {
                    codec.flush();
                } catch (IllegalStateException e) { codecException(e, "seekto.flush"); }

                cleanOutputBuffer();

                renderstart = -1;
                sawInputEOS = false;
                sawOutputEOS = false;
            }
            if (mediaExtractor_ != null) {
                // The extractor is repositioned even when the decoder is missing, so a later
                // prepareCodec starts reading from the new position.
                mediaExtractor_.seekTo(new_pts, seekType);
            }
        }

        /**
         * Lands on the sync sample at or before new_pts, which is where a decoder can start
         * producing frames.
         */
        public void prepareCache(long new_pts) {
            seekto(new_pts, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }

        /**
         * Nothing is cached at this level. VStream overrides this.
         */
        public void resetCache() {
        }
    }

    /**
     * Video track decoding. It keeps the last uploaded frame in yuvBuffer and the next decoded
     * frame in imageOut. The gap between their timestamps gives the frame duration.
     */
    public static class VStream extends Stream {
        /**
         * Reused for every sample passed to decodePolicy.needDecode.
         */
        public final CXDecodePolicy.BufferInfo bufferInfo = new CXDecodePolicy.BufferInfo();
        public int width;
        public int height;
        /**
         * Taken from the track format and never updated. uploadImage passes them as the crop size,
         * while width and height can change on an output format change.
         */
        public int cropWidth;
        public int cropHeight;

        /**
         * The frame currently shown. Its presentTimeUs and durationTimeUs define the time range
         * that can be served without decoding.
         */
        public CXFramebufferConvert yuvBuffer;
        /**
         * Stays 0 until the first output format change and is then never replaced. resetBuffer
         * cannot allocate anything while it is 0.
         */
        public int colorFormat;

        public int rotationDegrees =  0;
        public final Handler renderHandler;
        /**
         * Holds the decoder output buffer that follows yuvBuffer, or nothing. It must be released
         * through resetImage before a seek or a codec change.
         */
        public final Image imageOut = new Image();
        public final CXRange range = new CXRange(-1.0, -1.0);

        public CXDecodePolicy decodePolicy;
        /**
         * Records the highest queued timestamp and the last accepted output timestamp, for cache
         * logging and isCachePos.
         */
        public final CodecState codecState;

        /**
         * Takes its render handler from the shared render context at construction time.
         */
        public VStream() {
            renderHandler = CXRenderContext.instance().handler;
            codecState = new CodecState();
        }

        /**
         * Does not create a decoder. open() and prepareCache call prepareCodec afterwards. An NV12
         * buffer of the track size is allocated synchronously on the render context and marked
         * invalid until a frame is uploaded into it.
         */
        @Override
        protected void prepareMediaTrack(int trackIndex, MediaFormat format, String mime) {
            // prepare decoder
            mediaExtractor_.selectTrack(trackIndex);

            mediaMime = mime;
            mediaFormat = format;

            // The policy chosen for this MIME type decides, during a seek, which samples actually
            // reach the decoder.
            decodePolicy = CXDecodePolicy.Factory.create(mime);

            width = cropWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            height = cropHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
            // Rotation is optional in the format and defaults to 0.
            if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                rotationDegrees = format.getInteger(MediaFormat.KEY_ROTATION);
            }
            CXRenderContext.sync( new Runnable() {
                @Override
                public void run() {
                    yuvBuffer = CXFramebufferCache.INSTANCE.mallocNV12(width, height);
                    yuvBuffer.invalid();
                }
            });
        }


        private final static String TAG_CACHE = "CACHE";

        /**
         * Rebuilds the decoder if resetCache removed it, drops the held image, and decodes only
         * when yuvBuffer does not already cover the clamped start position.
         */
        @Override
        public void prepareCache(long new_pts) {
            long cache_pts = new_pts;
            if (new_pts >= duration) {
                // past the end, the cache range is checked against
                // a position just before the end of the stream.
                cache_pts = duration - 80000;
            }
            Log.i(TAG_CACHE, String.format("prepareCache:file=%s, filename=%s, start=%d, cache.read=%d, cache.decode=%d",
                    this.toString(), filename, cache_pts, codecState.last_decode_pts, codecState.last_output_pts));
            Log.i(TAG_CACHE, String.format("prepareCache: imageIn.pts=%d, imageIn.duration=%d",
                    imageOut.info.presentationTimeUs, imageOut.duration));
            Log.i(TAG_CACHE, String.format("prepareCache: yuvBuffer=%s, width=%d, height=%d, colorformat=%d",
                    yuvBuffer == null ? "null" : yuvBuffer.toString(), width, height, colorFormat));


            // reset buffer
            if (codec == null) {
                // resetCache sets codec to null, so the decoder has to be rebuilt before any
                // decoding.
                prepareCodec(mediaFormat, mediaMime);
            }
            // Reallocates yuvBuffer for the current colorFormat. While colorFormat is still 0, the
            // default branch only logs and the existing buffer stays.
            resetBuffer(width, height, colorFormat);

            Log.i(TAG_CACHE, String.format("prepareCache.resetBuffer: yuvBuffer=%s, width=%d, height=%d, colorformat=%d",
                    yuvBuffer == null ? "null" : yuvBuffer.toString(), width, height, colorFormat));

            // reset image
            resetImage(imageOut);

            // try decode to buffer
            if (yuvBuffer != null && !yuvBuffer.isInRange(cache_pts)) {
                Log.i(TAG_CACHE, String.format("prepareCache: fetch-buffer, start_pos=%d, pos=%d, name=%s",
                        new_pts, cache_pts, filename));
                // Passes the unclamped new_pts. getRangeImage handles seekPreviousFrame in its
                // final branch, which seeks the extractor and decodes forward to the target.
                getRangeImage(new_pts, CXEngineInterface.SeekParam.SEEK_TYPE.seekPreviousFrame);
            }
        }

        /**
         * Drops the cached frame and the decoder so that prepareCache rebuilds them. The extractor
         * rewind is posted to the render context, and the old decoder is released on the back
         * handler instead of the calling thread.
         */
        @Override
        public void resetCache() {
            Log.i(TAG_CACHE, String.format("resetCache, file=%s, name=%s", this.toString(), filename));

            CXRenderContext.async(new Runnable() {
                @Override
                public void run() {
                    // rewind the extractor
                    if (mediaExtractor_ != null) {
                        mediaExtractor_.seekTo(0L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    }
                }
            });

            // This must run while codec still points at the decoder that owns the held index.
            // After codec is set to null, releasing that index would fail.
            resetImage(imageOut);
            if (yuvBuffer != null) {
                yuvBuffer.reset();
                yuvBuffer = null;
            }
            // The decoder is moved into a local so the field can be cleared at once, while the
            // posted task releases that exact instance.
            final MediaCodec delete_codec = codec;
            codec = null;
            CXHelperKt.async(CXRenderContext.instance().handlerBack, new Runnable() {
                @Override
                public void run() {
                    resetCodec(delete_codec);
                }
            });
        }

        @Override
        public void close() {
            // The base class releases the codec and schedules the extractor release. The cached
            // frame buffer is freed here.
            super.close();
            if (yuvBuffer != null) {
                yuvBuffer.reset();
                yuvBuffer = null;
            }
        }

        /**
         * Tears down the failed decoder and creates a fresh one from the stored format. The
         * extractor position is left unchanged.
         */
        private void reinitCodec() {
            resetCodec();
            prepareCodec(mediaFormat, mediaMime);
        }

        /**
         * Tries to reuse the cached frame first, then the end-of-stream frame. Only if neither
         * fits does it decode through getRangeImage, retrying once after a codec failure. The
         * result is then converted into framebuffer.
         */
        public void getImage(CXFramebuffer framebuffer, long new_pts, CXEngineInterface.SeekParam.SEEK_TYPE seek_type) {

            if (mediaExtractor_ == null) {
                return;
            }
            // keep the position at least 10ms before the end of the stream.
            final long kRangeUs = 10000; // 10ms
            Math.max(0, new_pts);
            // Example: with duration 5000000, a request at 5000000 becomes 4990000.
            final long security_pts = Math.min(new_pts, duration - kRangeUs);

            // Firstly, check whether the current yuv buffer is valid.
            boolean yuvValid = yuvBuffer != null && yuvBuffer.isvalid();

            // we should get next frame
            if (seek_type == CXEngineInterface.SeekParam.SEEK_TYPE.playNextFrame) {
                if (yuvValid) {
                    final long falg = yuvBuffer.presentTimeUs;
                    final long half_fps = yuvBuffer.presentTimeUs + yuvBuffer.durationTimeUs / 2;
                    if (new_pts <= falg || new_pts <= half_fps) {
                        convertImage(framebuffer, yuvBuffer, null);
                        return;
                    }
                }
                // A request past the midpoint is handled as a step to the next decoded frame.
                seek_type = CXEngineInterface.SeekParam.SEEK_TYPE.seekNextFrame;
            } // Secondly, when the seek postion inside the buffer,
            // we should output it.
            else if (yuvValid && yuvBuffer.isInRange(security_pts)
                    && seek_type != CXEngineInterface.SeekParam.SEEK_TYPE.seekNextFrame) {
                Log.i(TAG, String.format ("output lastframe"));
                convertImage(framebuffer, yuvBuffer, null);
                return;
            }
            // at the end of the stream, repeat the last frame
            // at the requested position.
            if (yuvValid && sawInputEOS && sawOutputEOS) {
                if ((seek_type == CXEngineInterface.SeekParam.SEEK_TYPE.seekNextFrame)
                        || (security_pts >= yuvBuffer.presentTimeUs)) {
                    Log.i(TAG, String.format ("output endframe"));
                    convertImage(framebuffer, yuvBuffer, null);
                    framebuffer.presentTimeUs = security_pts;
                    framebuffer.durationTimeUs = -1;
                    return;
                }
            }

            Log.i(TAG, String.format ("getImage.pts=%d, old_pts=%d, this=%s, seekType=%s",
                    security_pts, new_pts, this.toString(), seek_type.toString()));

            // Decodes into yuvBuffer and leaves the following frame, if any, in imageOut.
            getRangeImage(security_pts, seek_type);

            // Repeats the request once with a fresh decoder. Any seek type other than scrubSeek is
            // retried as a plain seek.
            if (codecFailure > 0) {
                Log.i(TAG, String.format ("deocde failure[code=%d], try to reinit", codecFailure));
                reinitCodec();
                if (seek_type == CXEngineInterface.SeekParam.SEEK_TYPE.scrubSeek) {
                    Log.i(TAG, String.format ("reinit done[code=%d], scrubSeek again", codecFailure));
                    getRangeImage(security_pts, CXEngineInterface.SeekParam.SEEK_TYPE.scrubSeek);
                }
                else {
                    Log.i(TAG, String.format ("reinit done[code=%d], seek again", codecFailure));
                    getRangeImage(security_pts, CXEngineInterface.SeekParam.SEEK_TYPE.seek);
                }
            }
            // The prerun executes on the render thread before conversion, so the duration it
            // computes is what gets copied into framebuffer.
            convertImage(framebuffer, yuvBuffer, new Runnable() {
                @Override
                public void run() {
                    if (imageOut.decodeBufferIndex < 0 || imageOut.buffer == null) {
                        // *********************************************************************
                        // without a next image the real duration is unknown, so set
                        // the duration as -1 and let others decide it.
                        // *********************************************************************
                        yuvBuffer.durationTimeUs = -1;

                    } else {
                        // Example: yuvBuffer at 1000000 and imageOut at 1040000 give a duration of
                        // 40000. A negative next timestamp means the frame lasts until the end of
                        // the stream.
                        yuvBuffer.durationTimeUs = imageOut.info.presentationTimeUs - yuvBuffer.presentTimeUs;
                        if (imageOut.info.presentationTimeUs < 0) {
                            yuvBuffer.durationTimeUs = duration - yuvBuffer.presentTimeUs;
                        } else if (yuvBuffer.presentTimeUs < 0) {
                            Log.e(TAG, String.format ("buffer pts=%d", yuvBuffer.presentTimeUs));
                            yuvBuffer.durationTimeUs = -1;
                        }
                    }
                }
            });

            Log.i(TAG, String.format ("getImage.duration=%d", framebuffer.durationTimeUs));

            return;
        }

        /**
         * Chooses a decoding strategy: advance one frame, keep decoding forward for a short seek,
         * or seek the extractor and decode to the target. offset is set only when the cached frame
         * has a positive timestamp. Example: cached 2000000 and target 2500000 give 500000, which
         * is under one second, so no extractor seek is needed.
         */
        private void getRangeImage(long security_pts, CXEngineInterface.SeekParam.SEEK_TYPE seek_type) {
            long lastPts = -1;
            long offset = -1;

            // With no buffer to continue from, a full seek is forced. The current stack is logged
            // to show which caller got here.
            if (yuvBuffer == null) {
                resetBuffer(width, height, colorFormat);
                seek_type = CXEngineInterface.SeekParam.SEEK_TYPE.seek;

                StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
                String desc = "getRangeImage.yuvbuffer == null";
                for (StackTraceElement elem : stackTraceElements) {
                    desc += elem.getMethodName() + ", " + elem.getFileName() + "@" + elem.getLineNumber();
                }
                Log.w(TAG, desc);
            } else {
                lastPts = yuvBuffer.presentTimeUs;
                if (yuvBuffer.presentTimeUs > 0) {
                    offset = security_pts - yuvBuffer.presentTimeUs;
                }
                // Marks the cached frame stale before decoding replaces it.
                yuvBuffer.invalid();
            }

            // The pending next frame becomes the current one, and the frame after it is decoded
            // into imageOut so its duration can be derived.
            if (seek_type == CXEngineInterface.SeekParam.SEEK_TYPE.seekNextFrame && imageOut.buffer != null) {

                uploadImage(yuvBuffer, imageOut);  // textureid + width height -> imagein
                resetImage(imageOut);  // imageOut.reset
                getNextImage(security_pts, imageOut);  // mediacodec decode
            } else if (0 < offset && offset < 1000000
                    && (seek_type == CXEngineInterface.SeekParam.SEEK_TYPE.scrubSeek
                    || seek_type == CXEngineInterface.SeekParam.SEEK_TYPE.seek)) {
                // the target is less than one second after the current
                // frame, so decoding continues from the current position.
                if (sawOutputEOS || sawInputEOS) {
                    Log.i(TAG, "next seek cache.sawEos");
                    resetImage(imageOut);

                    seekto(security_pts, 0);
                    seekImage(security_pts);
                } else {
                    Log.i(TAG, "next seek cache");
                    resetImage(imageOut);  // imageOut.reset
                    seekImage(security_pts);  // mediacodec seek
                }
            } else if (seek_type == CXEngineInterface.SeekParam.SEEK_TYPE.scrubSeek) {
                resetImage(imageOut);
                seekto(security_pts, 0);
                // A target of -2 makes seekImage accept the first frame decoded after the sync
                // point, once yuvBuffer reports a valid pts. Every sample is fed because
                // decodeFrame skips the policy for negative targets.
                seekImage(-2L);
            } else {
                resetImage(imageOut);  // imageOut.reset
                // Mode 0 moves the extractor to the sync sample before the target, and seekImage
                // then decodes forward.
                seekto(security_pts, 0);
                seekImage(security_pts);  // mediacodec seek
            }
        }

        /**
         * Feeds every sample with no policy check and returns with imageOut holding the first
         * frame later than security_pts. Earlier frames are released. Decoding stops at output
         * EOS, in which case imageOut may be empty.
         */
        private void getNextImage(long security_pts, Image ret) {
            do {
                int index = -1;
                while (!sawOutputEOS) {
                    // decodeFrame returns a non-negative index only when it kept an input buffer
                    // unqueued. That index is passed back in so the buffer gets reused.
                    index = decodeFrame(index, -1);
                    if (index >= 0) {
                        continue;
                    }

                    resetImage(imageOut);
                    // A target of 0 makes getDeocdeImage try the output queue only once per pass,
                    // so the loop alternates between feeding and draining.
                    getDeocdeImage(0, imageOut);
                    if (imageOut.decodeBufferIndex < 0) {
                        continue;
                    }
                    if (imageOut.buffer == null) {
                        resetImage(imageOut);
                        continue;
                    }
                    if (imageOut.info.presentationTimeUs > security_pts
                            && (security_pts < 0 || yuvBuffer.isvalidPts())) {
                        codecState.last_output_pts = imageOut.info.presentationTimeUs;
                        break;
                    }
                    resetImage(imageOut);
                    continue;
                }
            } while (false);
        }

        /**
         * Frees the current buffer and allocates a new one on the render context, waiting for the
         * result. Flexible and planar 4:2:0 output get a planar buffer, semi-planar output gets
         * NV12, and any other format is only logged.
         */
        protected void resetBuffer(final int width, final int height, int color_format) {
            switch (color_format) {
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible:
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar: {
                    CXRenderContext.sync( new Runnable() {
                        @Override
                        public void run() {
                            if (yuvBuffer != null) {
                                yuvBuffer.reset();
                            }
                            yuvBuffer = CXFramebufferCache.INSTANCE.mallocYuv420p(width, height);
                            yuvBuffer.invalid();
                        }
                    });

                } break;
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar: {
                    CXRenderContext.sync( new Runnable() {
                        @Override
                        public void run() {
                            if (yuvBuffer != null) {
                                yuvBuffer.reset();

                            }
                            yuvBuffer = CXFramebufferCache.INSTANCE.mallocNV12(width, height);
                            yuvBuffer.invalid();
                        }
                    });
                } break;
                default:
                    Log.e(TAG, "unsupport colorFormat");
            }
        }

        /**
         * On top of the base seek, the decode policy is reset so its sample choices start over at
         * the new position.
         */
        @Override
        public void seekto(long new_pts, int seekType) {
            super.seekto(new_pts, seekType);

            // restart the decode policy from the new position.
            decodePolicy.reset();
            sawInputEOS = false;
            sawOutputEOS = false;
        }

        /**
         * Decodes until a frame at or after the target arrives and leaves it in imageOut. Frames
         * more than 40000 us early are dropped. Nearer frames are uploaded, so yuvBuffer ends up
         * as the closest earlier frame. Example with target 1000000: 900000 is dropped, 980000 is
         * uploaded, and 1000000 is kept in imageOut.
         */
        private void seekImage(long security_pts) {
            do {
                int index = -1;
                while (!sawOutputEOS) {
                    index = decodeFrame(index, security_pts);
                    if (index >= 0) {
                        continue;
                    }
                    resetImage(imageOut);
                    getDeocdeImage(security_pts, imageOut);

                    // Empty or end-of-stream output buffers are skipped. Any index they hold is
                    // released at the next resetImage.
                    if (imageOut.decodeBufferIndex < 0 || imageOut.buffer == null) {
                        continue;
                    }
                    // If nothing has been uploaded yet, this test fails and the else branch
                    // uploads the frame itself, so an on-target frame still reaches yuvBuffer.
                    if (imageOut.info.presentationTimeUs >= security_pts && yuvBuffer.isvalidPts()) {
                        codecState.last_output_pts = imageOut.info.presentationTimeUs;
                        break;
                    } else if ((imageOut.info.presentationTimeUs + 40000 < security_pts) && !sawInputEOS && !sawOutputEOS) {
                        // just drop it and go to next image
                        resetImage(imageOut);
                        continue;
                    } else {
                        // *************************************************************
                        // a frame close to the target: upload it and keep decoding
                        // until a frame at or after the target position arrives.
                        // *************************************************************
                        uploadImage(yuvBuffer, imageOut);

                        resetImage(imageOut);
                    }
                }
            } while (false);
        }

        /**
         * Queues at most one sample and returns the input buffer index it could not use, or -1.
         * When the extractor runs out, an empty buffer flagged END_OF_STREAM is queued. A sample
         * the policy skips is still advanced past, so it is never decoded.
         */
        protected int decodeFrame(int bufferid, long expect_post) {
            if (!sawInputEOS) {
                if (bufferid < 0) {
                    // Waits up to 2000 us for a free input buffer and returns -1 if none is
                    // available.
                    bufferid = codec.dequeueInputBuffer(2000);
                }

                if (bufferid >= 0) {

                    ByteBuffer buffer = codec.getInputBuffer(bufferid);

                    int sampleSize = mediaExtractor_.readSampleData(buffer, 0);
                    if (sampleSize < 0) {
                        sawInputEOS = true;
                        Log.i(TAG, "decodeFrame.EOS");
                        sampleSize = 0;
                    }
                    bufferInfo.flag = mediaExtractor_.getSampleFlags();
                    bufferInfo.presentationTimeUs = mediaExtractor_.getSampleTime();

                    boolean decodeThisFrame = true;
                    if (sawInputEOS) {
                        Log.i(TAG, "decodeFrame.EOS.decode");

                        codec.queueInputBuffer(bufferid, 0, sampleSize, bufferInfo.presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        bufferid = -1;
                        // The maximum keeps last_decode_pts from moving backwards.
                        codecState.last_decode_pts = Math.max(bufferInfo.presentationTimeUs, codecState.last_decode_pts);
                    } else {

                        // Negative targets bypass the policy, so every sample is decoded.
                        decodeThisFrame = expect_post >= 0
                                ? decodePolicy.needDecode(buffer, bufferInfo, expect_post)
                                : true;
                        if (decodeThisFrame) {
                            try {
                                codec.queueInputBuffer(bufferid, 0, sampleSize, bufferInfo.presentationTimeUs, 0);
                                codecState.last_decode_pts = Math.max(bufferInfo.presentationTimeUs, codecState.last_decode_pts);
                            } catch (IllegalStateException e) {
                                codecException(e, "decodeFrame.decode.thisFrame");
                            }
                            bufferid = -1;
                        }
                    }
                    // The extractor advances whether the sample was queued or skipped.
                    mediaExtractor_.advance();
                }
            }
            return bufferid;
        }

        /**
         * A timeout of 0 makes every output dequeue non-blocking.
         */
        final static int TIMEOUT_US = 0;
        /**
         * Loops only while expect_post is -1 and output EOS has not been seen. Any other target
         * gets a single attempt. It returns as soon as a buffer index is obtained, including an
         * empty end-of-stream buffer with a null buffer that must still be released.
         */
        protected void getDeocdeImage(long expect_post, Image res) {

            do {
                Log.i(TAG, String.format ("getDeocdeImage, pos=%d", expect_post));

                int status;
                try {
                    status = codec.dequeueOutputBuffer(res.info, TIMEOUT_US);
                } catch (IllegalStateException e) {
                    status = -1;
                    codecException(e, "getDeocdeImage.dequeueOutputBuffer");
                }

                switch (status) {
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        break;
                    // A new output format can change the frame size, so the buffer is reallocated
                    // for the reported size and color format.
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {
                        MediaFormat format = codec.getOutputFormat();
                        width = format.getInteger(MediaFormat.KEY_WIDTH);
                        height = format.getInteger(MediaFormat.KEY_HEIGHT);
                        // Only the first reported color format is stored. Later changes reallocate
                        // the buffer but leave colorFormat as it is.
                        if (colorFormat == 0) {
                            colorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                        }
                        resetBuffer(width, height, format.getInteger(MediaFormat.KEY_COLOR_FORMAT));
                        // profile info
                        Log.i(TAG, String.format ("format changed to: %s, status=%x", format.toString(), status));
                        Log.i(TAG, String.format ("    filename=%s", filename));
                        Log.i(TAG, String.format ("    color-format=%x, buffer=%s", format.getInteger(MediaFormat.KEY_COLOR_FORMAT),
                                yuvBuffer == null ? "null" : "value"));
                    } break;
                    default:
                        // An exception sets status to -1, and other negative statuses likewise end
                        // the attempt without an image.
                        if (status < 0) {
                            return;
                        }
                        if ((res.info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            Log.i(TAG, String.format("output EOS, flat=%x", res.info.flags));
                            sawOutputEOS = true;
                            // *********************************************************************
                            // the last buffer may still carry a frame, keep it to the output
                            // *********************************************************************
                        }
                        // The index is recorded even when getOutputBuffer fails, so resetImage can
                        // still hand it back.
                        if (res.info.size > 0) {
                            try {
                                res.buffer = codec.getOutputBuffer(status);
                            } catch (IllegalStateException e) {
                                codecException(e, "getDeocdeImage.getOutputBuffer");
                            }

                            res.decodeBufferIndex = status;
                            res.width = width;
                            res.height = height;
                        } else {
                            res.buffer = null;
                            res.decodeBufferIndex = status;
                            res.width = 0;
                            res.height = 0;
                        }
                        return;
                }
            } while (!sawOutputEOS && expect_post == -1);
        }

        /**
         * Hands the held output buffer back to the codec without rendering it. Nothing is released
         * when no index is held.
         */
        void resetImage(Image res) {
            if (res == null) {
                return;
            }
            if (res.decodeBufferIndex >= 0) {
                try {
                    codec.releaseOutputBuffer(res.decodeBufferIndex, false);
                } catch (IllegalStateException e) {
                    codecException(e, "resetImage");
                }

                res.decodeBufferIndex = -1;
                res.buffer = null;
                res.duration = 0;
            }
        }

        /**
         * Runs the prerun and the conversion synchronously on the render context. A frame that is
         * neither valid nor a valid-pts frame at end of stream clears framebuffer to red. The
         * timing is copied into framebuffer in every case.
         */
        protected void convertImage(final CXFramebuffer framebuffer, final CXFramebufferConvert convertFrame, final Runnable prerun) {

            if (framebuffer == null || convertFrame == null) {
                return;
            }
            CXRenderContext.sync(new Runnable() {
                @Override
                public void run() {
                    if (prerun != null) {
                        prerun.run();
                    }
                    boolean isvalid = false;
                    if (convertFrame.isvalid()){
                        isvalid = true;
                    } else if (convertFrame.isvalidPts() && sawOutputEOS) {
                        // the last buffer is valid, we keep it to the output
                        isvalid = true;
                    }
                    if (isvalid) {
                        convertFrame.convertToRgba(framebuffer, CXRenderContext.instance().flipDecodeOutput);
                    } else {
                        CXRenderUtilityKt.clearFrameBuffer(framebuffer, Color.Companion.getRed());
                        Log.e(TAG, String.format ("convertImage no invalid, pts=%d, duration=%d, eos=%s",
                                convertFrame.presentTimeUs, convertFrame.durationTimeUs,
                                sawOutputEOS ? "true" : "false"));
                    }

                    framebuffer.presentTimeUs = convertFrame.presentTimeUs;
                    framebuffer.durationTimeUs = convertFrame.durationTimeUs;
                }
            });
        }

        /**
         * Copies the decoded buffer into the conversion texture on the render context, using the
         * decoded size and the crop size, and stamps the frame's pts. The image still holds its
         * codec index afterwards. The AssertionError signals a null buffer, which callers avoid by
         * checking first.
         */
        void uploadImage(final CXFramebufferConvert frame, final Image image) {
            CXRenderContext.sync( new Runnable() {
                @Override
                public void run() {
                    if (image.buffer == null) {
                        throw new AssertionError("uploadImage.image.buffer == null");
                    } else {
                        frame.init_texture(image.buffer, new SizeI( image.width, image.height),
                                new SizeI(cropWidth, cropHeight));
                        frame.presentTimeUs = image.info.presentationTimeUs;
                    }
                }
            });
        }

    }

    /**
     * One decoded audio buffer. audio_buffer is a 16-bit view whose position tracks how much has
     * been consumed. reset() clears the index and buffer but not the view.
     */
    public static class AudioData
    {
        public MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        public int decodeBufferIndex = -1;
        public ByteBuffer buffer;
        public ShortBuffer audio_buffer;

        public void reset()
        {
            decodeBufferIndex = -1;
            buffer = null;
        }
    }
    /**
     * Audio track decoding with optional looping between trimIn and trimOut, in microseconds.
     * Output is 16-bit PCM at the target's channel count, resampled whenever the source rate is
     * not 48 kHz.
     */
    private static class AStream extends Stream {

        public int samplerate;
        public int samplebits;
        public int channel;
        public long trimIn;
        public long trimOut;
        public boolean loopAudio = false;
        /**
         * tempAudioData holds the decoder output currently being consumed, and tempScaleAudioData
         * holds its resampled copy.
         */
        private final AudioData tempAudioData = new AudioData();
        private final AudioData tempScaleAudioData = new AudioData();
        /**
         * Example: a 44100 Hz source gives 48000 / 44100, about 1.0884.
         */
        private double samplerateScale;

        /**
         * Releases the partly consumed output, then wraps the seek position into the loop range
         * before the sync-sample seek.
         */
        @Override
        public void prepareCache(long new_pts) {
            resetAudio(tempAudioData);
            long end_pts = trimOut - trimIn + trimIn;
            if (loopAudio) {
                if (end_pts == 0) {
                    new_pts = 0;
                } else {
                    // Example: trimIn 1000000, trimOut 4000000 and new_pts 7500000 give 7500000 %
                    // 3000000 + 1000000 = 2500000.
                    new_pts = new_pts % (trimOut - trimIn) + trimIn;
                }
            }
            super.prepareCache(new_pts);
        }

        /**
         * Returns the held output buffer to the decoder. Without a held index nothing happens.
         */
        public void resetAudio(AudioData audioData) {

            if (audioData != null && audioData.decodeBufferIndex >= 0) {
                codec.releaseOutputBuffer(audioData.decodeBufferIndex, false);
                audioData.reset();
            }
        }

        /**
         * Fills the target buffer from decoded output until it is full or output EOS is reached,
         * then fills any remainder with nativeEmptyAudioBuffer. Positions count 16-bit samples,
         * and buflen is the target channel count.
         */
        public void getAudioData(long new_pts, int nsamples, CXAudioData cx_audiodata) {

            int bufferpos = 0;
            int buflen = cx_audiodata.getSampleChannel();
            ShortBuffer target_audio_buffer = cx_audiodata.getData().asShortBuffer();

            int min_buflen;
            boolean tryfeed = false;

            while (!sawOutputEOS) {
                if (tempAudioData.decodeBufferIndex < 0) {
                    resetAudio(tempAudioData);
                    // The loop goes around again so the newly decoded buffer is consumed on the
                    // next pass.
                    decodeAudioData(tempAudioData);
                    continue;
                }

                tryfeed = tempAudioData.audio_buffer.remaining() > 0;
                // output is resampled to 48kHz
                boolean needScale = samplerate != 48000;

                // Resampling is used while either the decoder output or the previously resampled
                // data still has samples.
                if (needScale && (tryfeed || tempScaleAudioData.audio_buffer.remaining() > 0)) {
                    int remaining_scale = tempScaleAudioData.audio_buffer.remaining() / cx_audiodata.getSampleChannel();
                    min_buflen = Math.min(target_audio_buffer.remaining() / buflen, remaining_scale);
                    if (tempAudioData.audio_buffer.remaining() > 0) {
                        tempScaleAudioData.audio_buffer.position(0);
                        int in_nb_samples = tempAudioData.audio_buffer.remaining() / channel;
                        // Example: 1024 stereo frames at 44100 Hz give in_nb_samples 1024 and
                        // out_nb_samples 1114.
                        int out_nb_samples= (int)(in_nb_samples * samplerateScale);
                        CXNativeHelper.nativeConvertAudio(tempScaleAudioData.audio_buffer,
                                tempScaleAudioData.audio_buffer.position(),
                                cx_audiodata.getSampleRate(),
                                cx_audiodata.getSampleBits(),
                                cx_audiodata.getSampleChannel(),
                                out_nb_samples,
                                tempAudioData.audio_buffer,
                                tempAudioData.audio_buffer.position(),
                                samplerate,
                                samplebits,
                                channel,
                                in_nb_samples);
                        // The whole decoder buffer is converted in one call, so it is marked fully
                        // consumed.
                        tempAudioData.audio_buffer.position(tempAudioData.audio_buffer.position() + tempAudioData.audio_buffer.remaining());

                        // The limit is cut to the converted length so that remaining() counts only
                        // valid resampled samples.
                        tempScaleAudioData.audio_buffer.limit(tempScaleAudioData.audio_buffer.position() + out_nb_samples * cx_audiodata.getSampleChannel());
                        int remaining_audio = tempScaleAudioData.audio_buffer.remaining() / cx_audiodata.getSampleChannel();
                        min_buflen = Math.min(target_audio_buffer.remaining() / buflen, remaining_audio);
                    }
                    if (tempScaleAudioData.audio_buffer.remaining() > 0) {
                        CXNativeHelper.nativeCopyAudioBuffer(target_audio_buffer,
                                target_audio_buffer.position(),
                                tempScaleAudioData.audio_buffer,
                                tempScaleAudioData.audio_buffer.position(),
                                min_buflen * cx_audiodata.getSampleChannel(),
                                cx_audiodata.getSampleChannel());

                        // min_buflen frames are copied, and both positions move by frames times
                        // target channels.
                        bufferpos = min_buflen * buflen;
                        target_audio_buffer.position(target_audio_buffer.position() + bufferpos);
                        tempScaleAudioData.audio_buffer.position(tempScaleAudioData.audio_buffer.position() + bufferpos);
                        // Once the resampled data is used up, it is rewound for the next
                        // conversion and the decoder buffer is returned.
                        if (tempScaleAudioData.audio_buffer.remaining() == 0) {
                            tempScaleAudioData.audio_buffer.position(0);
                            resetAudio(tempAudioData);
                        }
                     }
                } else if (tryfeed) {
                    min_buflen = Math.min(target_audio_buffer.remaining() / buflen,
                            tempAudioData.audio_buffer.remaining() / channel);
                    bufferpos = min_buflen * channel;

                    CXNativeHelper.nativeCopyAudioBuffer(target_audio_buffer,
                            target_audio_buffer.position(),
                            tempAudioData.audio_buffer,
                            tempAudioData.audio_buffer.position(),
                            min_buflen * channel,
                            channel);

                    target_audio_buffer.position(target_audio_buffer.position() + min_buflen * buflen);
                    tempAudioData.audio_buffer.position(tempAudioData.audio_buffer.position() + bufferpos);

                    if (tempAudioData.audio_buffer.remaining() == 0) {
                        resetAudio(tempAudioData);
                    }
                } else {
                    resetAudio(tempAudioData);
                }
                if (target_audio_buffer.remaining() == 0) {
                    break;
                }

            }
            if (target_audio_buffer.remaining() > 0) {
                Log.i(TAG, "Audio.EOS, set empty buffer, remain=" + target_audio_buffer.remaining());
                CXNativeHelper.nativeEmptyAudioBuffer(target_audio_buffer, target_audio_buffer.position(), target_audio_buffer.remaining());
            }
        }

        public static final String TAG = "JDecAudio";
        final static int TIMEOUT_US = 0;

        /**
         * Each pass feeds at most one sample and tries one non-blocking output dequeue. Decoded
         * output is stored in tempAudioData. The loop stops once a buffer is obtained, output EOS
         * is seen, or an unexpected status arrives, and it continues after a format change.
         */
        public void decodeAudioData(AudioData res) {
            while (!sawOutputEOS) {
                if (!sawInputEOS) {
                    int bufferIndex = codec.dequeueInputBuffer(2000);
                    if (bufferIndex >= 0) {

                        if (bufferIndex >= 0) {
                            ByteBuffer buffer = codec.getInputBuffer(bufferIndex);
                            int sampleSize = mediaExtractor_.readSampleData(buffer, 0);
                            if (sampleSize < 0) {
                                // With looping on, reaching the end of the extractor jumps back to
                                // trimIn and rereads instead of signalling end of stream.
                                if (loopAudio) {
                                    mediaExtractor_.seekTo(trimIn, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                                    sampleSize = mediaExtractor_.readSampleData(buffer, 0);
                                    sawInputEOS = sawOutputEOS = false;
                                    Log.i(TAG, "Audio.EOS & loop, seek to 0");
                                } else {
                                    sawInputEOS = true;
                                    Log.i(TAG, "Audio.EOS");
                                    sampleSize = 0;
                                }
                            }

                            long presentationTimeUs = mediaExtractor_.getSampleTime();

                            if (loopAudio) {
                                // A trimOut of 0 disables the upper bound, so looping then happens
                                // only at the real end of the track.
                                if (trimOut > 0 && presentationTimeUs >= trimOut) {
                                    mediaExtractor_.seekTo(trimIn, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                                    sampleSize = mediaExtractor_.readSampleData(buffer, 0);
                                    Log.i(TAG, "outRange & loop, seek to trimIn");
                                }
                            }


                            if (sawInputEOS) {
                                codec.queueInputBuffer(bufferIndex,
                                        0,
                                        sampleSize,
                                        presentationTimeUs,
                                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            } else {
                                codec.queueInputBuffer(bufferIndex,
                                        0,
                                        sampleSize,
                                        presentationTimeUs,
                                        0);
                            }
                            mediaExtractor_.advance();
                        }
                    }
                }

                if (sawOutputEOS) {
                    break;
                }

                int status = codec.dequeueOutputBuffer(tempAudioData.info, TIMEOUT_US);
                if (status >= 0) {
                    // An end-of-stream output buffer only sets the flag and is not stored in
                    // tempAudioData.
                    if ((tempAudioData.info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.i(TAG, String.format("output EOS, flat=%x", tempAudioData.info.flags));
                        sawOutputEOS = true;
                    } else {

                        tempAudioData.decodeBufferIndex = status;
                        tempAudioData.buffer = codec.getOutputBuffer(status);
                        tempAudioData.audio_buffer = tempAudioData.buffer.asShortBuffer();
                    }
                    break;
                } else if (status == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    Log.i(TAG, String.format("outsput buffer changed, status=%x", status));
                } else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat format = codec.getOutputFormat();
                    // The sample width is fixed at 16 bits, matching the ShortBuffer views used to
                    // read the output.
                    channel = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    samplerate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    samplebits = 16;

                    // resample anything that is not 48kHz
                    if (samplerate != 48000) {
                        samplerateScale = 48000.0 / (double) samplerate;
                        // The scratch buffer starts with a limit of 0, so it reads as empty until
                        // the first conversion.
                        tempScaleAudioData.buffer = ByteBuffer.allocateDirect(768000).order(ByteOrder.nativeOrder());
                        tempScaleAudioData.audio_buffer = tempScaleAudioData.buffer.asShortBuffer();
                        tempScaleAudioData.audio_buffer.limit(0);
                    }


                    Log.i(TAG, String.format ("format changed to: %s, status=%x", format.toString(), status));
                    Log.i(TAG, String.format ("    filename=%s", filename));
                    continue;
                } else if (status != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    Log.e(TAG, String.format("unexpected info code: %d", status));
                    break;
                } else {
                    Log.i(TAG, String.format("no output buffer right now, status=%x", status));
                }
            }
        }

    }

    /**
     * Decode bookkeeping for the video stream.
     */
    public static class CodecState {


        long last_i_pts = -1;
        long last_decode_pts = -1;
        long last_output_pts = -1;

        /**
         * True only when pts lies in (last_output_pts, last_decode_pts], meaning it was queued but
         * not yet output. Example: output 1000000 and decoded 1200000 make 1100000 a cache
         * position.
         */
        public boolean isCachePos(long new_pts) {
            if (0 < last_decode_pts && 0 < last_output_pts && last_output_pts < last_decode_pts) {
                return last_output_pts < new_pts && new_pts <= last_decode_pts;
            }
            return false;
        }
    }

    /**
     * Set by getVideoSample so close() tears the streams down on the same back handler.
     */
    private Handler handlerBack_ = null;

    /**
     * Returns null when neither a video nor an audio stream could be opened.
     */
    public static CXFile createFile(String filename) {



        CXFile file = new CXFile();
        if (file.open(filename) != ErrorCode.SUCESS)
        {
            return null;
        }
        return file;
    }

    /**
     * Opens the video and audio streams of the file.
     * @param filename path of the media file
     *
     * @return ErrorCode.FAILED if neither a video nor an audio stream could be opened
     */
    @Override
    public ErrorCode open(String filename)
    {
        // VStreamBack converts frames on the back render handler, which is also where
        // getVideoSample decodes.
        vStream_ = new VStreamBack();
        vStream_.preapreStream(filename, "video/");
        if (!vStream_.isvalid()) {
            vStream_ = null;
        }
        else {
            // The video prepareMediaTrack does not create a decoder, so it is created here.
            // Without one the video stream is dropped.
            vStream_.prepareCodec(vStream_.mediaFormat, vStream_.mediaMime);
            if (vStream_.codec == null) {
                closeVideoStream();
            }
        }

        // prepare audio if needed.
        aStream_ = new AStream();
        aStream_.preapreStream(filename, "audio/");
        if (!aStream_.isvalid() || aStream_.codec == null) {
            closeAudioStream();
        }


        // Success needs only one of the two streams.
        if (aStream_ == null && vStream_ == null) {
            return ErrorCode.FAILED;
        }
        Log.i(TAG, String.format ("open file: %s", filename));
        return ErrorCode.SUCESS;
    }


    /**
     * @return size, rotation, duration and stream presence of the opened file
     */
    @Override
    public CXEFileInfo getFileInfo()
    {
        if (aStream_ == null && vStream_ == null) {
            return null;
        }
        CXEFileInfo info = new CXEFileInfo();
        // Starts from a large value so the first stream duration always replaces it through
        // Math.min.
        info.duration = 8.64E08;
        if (vStream_ != null) {
            info.hasVideo = true;
            info.width = vStream_.width;
            info.height = vStream_.height;
            info.rotationDegrees = vStream_.rotationDegrees;
            info.duration = Math.min(info.duration, vStream_.duration / 1000.0 / 1000.0);

        }
        if (aStream_ != null) {
            info.hasAudio = true;
            info.duration = Math.min(info.duration, aStream_.duration / 1000.0 / 1000.0);
        }
        return info;
    }

    /**
     * No preparation is needed, so this always succeeds.
     */
    @Override
    public ErrorCode startOutput()
    {
        return ErrorCode.SUCESS;
    }

    /**
     * Decodes the frame at the given position on the back render thread
     * and hands it to imageOutput as a bitmap.
     * @param presetation_time_in_seconds
     *
     * @return
     */
    @Override
    public ErrorCode getVideoSample(double presetation_time_in_seconds, int seekPreciseMode, int width, int height, ImageOutput imageOutput)
    {
        if (vStream_ != null) {
            CXEngineInterface.SeekParam.SEEK_TYPE seek_type = seekPreciseMode == 0 ? CXEngineInterface.SeekParam.SEEK_TYPE.scrubSeek : CXEngineInterface.SeekParam.SEEK_TYPE.seek;
            final long presentationTimeUs = (long)(presetation_time_in_seconds * 1000.0 * 1000.0);


            final CXEngineInterface.SeekParam.SEEK_TYPE localSeekType = seek_type;

            CXHelperKt.async(CXRenderContext.instance().handlerBack, new Runnable() {
                @Override
                public void run() {
                    // Both framebuffers come from shared display buffers and are re-initialised to
                    // the requested size for each call.
                    CXFramebuffer buffer = XRenderThread.Companion.getDisplayBuffer();
                    CXFramebuffer rgbabuffer = XRenderThread.Companion.getDisplayBuffer2();
                    buffer.init_framebuffer(null, width, height);
                    rgbabuffer.init_framebuffer(null, width, height);

                    vStream_.getImage(buffer, presentationTimeUs, localSeekType);

                    // The passthrough pass flips the frame vertically while copying it into the
                    // RGBA target, which is then read back as a bitmap.
                    XRenderThread.Companion.getFxPassthough().setOverriddenOutputRotation(Rotation.flipVertically);
                    XRenderThread.Companion.getFxPassthough().renderToTarget(rgbabuffer, new CXFramebuffer[]{buffer});
                    double timestamp_seconds = buffer.presentTimeUs / 1000.0 / 1000.0;

                    Bitmap bitmap = CXRenderUtilityKt.framebufferToBitmap(rgbabuffer);

                    if (imageOutput != null) {
                        imageOutput.handleImageOutput(presetation_time_in_seconds, timestamp_seconds, bitmap);
                    }
                }
            });
            handlerBack_ = CXRenderContext.instance().handlerBack;
        }

        return ErrorCode.SUCESS;
    }

    /**
     * Audio samples are not delivered through this entry point. The call does nothing and reports
     * success.
     */
    @Override
    public ErrorCode getAudioSample(CXEPosition seektime_seconds, Buffer audioBuffer)
    {
        return ErrorCode.SUCESS;
    }

    /**
     * Nothing to stop, so this always succeeds.
     */
    @Override
    public ErrorCode stopOutput()
    {
        return ErrorCode.SUCESS;
    }

    private void closeStreams()
    {
        closeVideoStream();
        closeAudioStream();
    }

    /**
     * If getVideoSample has used the back handler, the streams are closed through CXHelperKt.sync
     * on that handler, and the stored handler is then cleared.
     */
    @Override
    public ErrorCode close()
    {
        if (getFilename() != null) {
            Log.i(TAG, String.format ("close file: %s", getFilename()));
        }

        if (handlerBack_ != null) {
            CXHelperKt.sync(handlerBack_, new Runnable() {
                @Override
                public void run() {
                    closeStreams();
                }
            });
            handlerBack_ = null;
        } else {
            closeStreams();
        }

        return ErrorCode.SUCESS;
    }

    /**
     * Closes the video stream and clears the field, so later calls see it as absent.
     */
    private void closeVideoStream()
    {
        closeStream(vStream_);
        vStream_ = null;
    }

    private void closeAudioStream()
    {
        closeStream(aStream_);
        aStream_ = null;

    }

    /**
     * A null stream is ignored, so closing twice does nothing the second time.
     */
    private void closeStream(Stream stream)
    {
        if (stream != null) {
            stream.close();
        }
    }

    /**
     * Same conversion rules as VStream, but run synchronously on the back render handler, with a
     * shorter error log.
     */
    static class VStreamBack extends VStream
    {
        @Override
        protected void convertImage(final CXFramebuffer framebuffer, final CXFramebufferConvert convertFrame, final Runnable prerun) {

            if (framebuffer == null || convertFrame == null) {
                return;
            }

            CXHelperKt.sync(CXRenderContext.instance().handlerBack, new Runnable() {
                @Override
                public void run() {
                    if (prerun != null) {
                        prerun.run();
                    }
                    if (convertFrame.isvalid()) {
                        convertFrame.convertToRgba(framebuffer, CXRenderContext.instance().flipDecodeOutput);
                    } else if (convertFrame.isvalidPts() && sawOutputEOS) {
                        convertFrame.convertToRgba(framebuffer, CXRenderContext.instance().flipDecodeOutput);
                    } else {
                        CXRenderUtilityKt.clearFrameBuffer(framebuffer, Color.Companion.getRed());
                        Log.e(TAG, String.format ("convertImage no invalid"));
                    }

                    framebuffer.presentTimeUs = convertFrame.presentTimeUs;
                    framebuffer.durationTimeUs = convertFrame.durationTimeUs;
                }
            });
        }
    }

}
