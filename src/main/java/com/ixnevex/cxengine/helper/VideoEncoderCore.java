/*
 * Runs a hardware H.264 encoder whose input is a Surface: frames rendered into getInputSurface go
 * straight to the codec, and drainEncoder pulls the compressed output into a Muxer. The
 * constructor configures and starts the codec. drainEncoder is then called again and again while
 * frames are drawn, and once more with endOfStream true to flush the last frames. release stops
 * the codec and frees the Surface. MediaCodec reports the output format before its first output
 * buffer, so the muxer gets the video track before any sample.
 */
package com.ixnevex.cxengine.helper;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 encoder fed through its input Surface; drainEncoder hands the encoded frames to the Muxer.
 */
public class VideoEncoderCore {
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * KEY_I_FRAME_INTERVAL is in seconds, so with 25 fps a key frame is asked for about every 25
     * frames.
     */
    private static final int FRAME_RATE = 25;
    private static final int IFRAME_INTERVAL = 1;

    protected MediaCodec mEncoder;
    private final Surface mInputSurface;
    private final Muxer mMuxer;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    public VideoEncoderCore(int width, int height, int bitRate, Muxer muxer) throws IOException {
        mMuxer = muxer;

        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        // COLOR_FormatSurface means the encoder takes its frames only from the Surface made by
        // createInputSurface, not from input buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec allows createInputSurface only between configure and start, so this order is
        // required.
        mInputSurface = mEncoder.createInputSurface();
        mEncoder.start();
    }

    public Surface getInputSurface() {
        return mInputSurface;
    }

    /**
     * Hands every output buffer ready within timeoutUs to the muxer. Without endOfStream it returns
     * when no output is ready; with it, the input is ended and it returns at the end-of-stream buffer.
     */
    public void drainEncoder(boolean endOfStream, long timeoutUs) {
        if (endOfStream) {
            mEncoder.signalEndOfInputStream();
        }
        while (true) {
            // mBufferInfo is reused on every call, so its flags, offset and size describe only the
            // buffer index just dequeued.
            int status = mEncoder.dequeueOutputBuffer(mBufferInfo, timeoutUs);
            if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // With endOfStream the loop keeps polling past empty timeouts until the
                // end-of-stream buffer arrives.
                if (!endOfStream) {
                    return;
                }
            } else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The returned track index is dropped; writeVideoSampleData takes no index.
                mMuxer.addVideoTrack(mEncoder.getOutputFormat());
            } else if (status >= 0) {
                ByteBuffer data = mEncoder.getOutputBuffer(status);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // the codec config went to the muxer with the format
                    mBufferInfo.size = 0;
                }
                if (mBufferInfo.size != 0 && data != null) {
                    // Position and limit are narrowed to the valid bytes, so the muxer reads
                    // exactly size bytes from offset; offset 0 and size 4096 give limit 4096.
                    data.position(mBufferInfo.offset);
                    data.limit(mBufferInfo.offset + mBufferInfo.size);
                    mMuxer.writeVideoSampleData(data, mBufferInfo);
                }
                // Every dequeued index is given back, written or not, so the codec can reuse it.
                // The end-of-stream check after this reads mBufferInfo, which still holds the
                // flags.
                mEncoder.releaseOutputBuffer(status, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /**
     * mEncoder is set to null, so a repeat call skips stopping the codec.
     */
    public void release() {
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
        }
    }
}
