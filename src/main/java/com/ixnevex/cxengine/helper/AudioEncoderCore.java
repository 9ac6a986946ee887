/*
 * Encodes 16-bit PCM into AAC with MediaCodec and passes the result to a Muxer. The constructor
 * configures and starts the codec. encode fills input buffers, timing each piece by its byte
 * count, drainEncoder moves the output to the muxer, and release stops the codec. The muxer gets
 * the audio track from the output format before any sample is written.
 */
package com.ixnevex.cxengine.helper;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC encoder fed with 16-bit PCM through encode; drainEncoder hands the encoded frames to the Muxer.
 */
public class AudioEncoderCore {
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final long INPUT_TIMEOUT_US = 10000;

    protected MediaCodec mEncoder;
    private final Muxer mMuxer;
    private final int mBytesPerSecond;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    public AudioEncoderCore(int sampleRate, int channels, int bitRate, Muxer muxer) throws IOException {
        mMuxer = muxer;
        // Two bytes for each sample of each channel: 44100 Hz stereo gives 176400 bytes per
        // second.
        mBytesPerSecond = sampleRate * channels * 2;

        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);

        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mEncoder.start();
    }

    /**
     * Queues the PCM from the buffer's position to its limit, split over as many input buffers as
     * it needs; each piece gets the time of its first sample.
     */
    public void encode(ByteBuffer pcm, long presentationTimeUs) {
        long pts = presentationTimeUs;
        while (pcm.hasRemaining()) {
            int index = mEncoder.dequeueInputBuffer(INPUT_TIMEOUT_US);
            if (index < 0) {
                // No input buffer was free within 10 ms, so the loop tries again; encode blocks
                // until all the PCM is queued.
                continue;
            }
            ByteBuffer input = mEncoder.getInputBuffer(index);
            input.clear();
            int size = Math.min(input.remaining(), pcm.remaining());
            // The duplicate shares the PCM content but has its own limit, so only size bytes are
            // copied and pcm's limit stays as it was.
            ByteBuffer piece = pcm.duplicate();
            piece.limit(pcm.position() + size);
            input.put(piece);
            // On return pcm sits at its limit, so the caller's buffer reads as consumed.
            pcm.position(pcm.position() + size);
            mEncoder.queueInputBuffer(index, 0, size, pts, 0);
            // For example 4096 bytes at 176400 bytes per second move the time on by 23219 µs.
            pts += size * 1000000L / mBytesPerSecond;
        }
    }

    /**
     * Hands every output buffer ready within timeoutUs to the muxer; returns when none is ready
     * (unless endOfStream) or at the end-of-stream buffer.
     */
    public void drainEncoder(boolean endOfStream, long timeoutUs) {
        while (true) {
            int status = mEncoder.dequeueOutputBuffer(mBufferInfo, timeoutUs);
            if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // With endOfStream set it keeps waiting and returns only at a buffer flagged
                // end-of-stream, which needs an input queued with that flag; encode queues every
                // piece with flags 0.
                if (!endOfStream) {
                    return;
                }
            } else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mMuxer.addAudioTrack(mEncoder.getOutputFormat());
            } else if (status >= 0) {
                ByteBuffer data = mEncoder.getOutputBuffer(status);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec config data is not written as a sample; the muxer gets it through the
                    // output format.
                    mBufferInfo.size = 0;
                }
                if (mBufferInfo.size != 0 && data != null) {
                    data.position(mBufferInfo.offset);
                    data.limit(mBufferInfo.offset + mBufferInfo.size);
                    mMuxer.writeAudioSampleData(data, mBufferInfo);
                }
                // Each dequeued buffer goes back to the codec whether written or not, or the codec
                // runs out of output buffers.
                mEncoder.releaseOutputBuffer(status, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    public void release() {
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            // With the field null, a second release does nothing.
            mEncoder = null;
        }
    }
}
