package com.ixnevex.cxengine.helper;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Where the encoder cores hand their output: a track per encoder, then its encoded samples.
 */
public interface Muxer {
    int addVideoTrack(MediaFormat format);

    int addAudioTrack(MediaFormat format);

    void writeVideoSampleData(ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo);

    void writeAudioSampleData(ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo);
}
