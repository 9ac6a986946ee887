/*
 * Hands short views of CXAudioData buffers to native routines that mix or clear them.
 */
package com.ixnevex.cxengine.implement.compositing

import com.ixnevex.cxengine.implement.CXNativeHelper

/**
 * The asserts only run when JVM assertions are enabled, and they require equal sample counts and
 * stereo.
 */
fun mixAudioData(dst: CXAudioData, src: CXAudioData, volume: Double) {
    assert(dst.sampleCount == src.sampleCount)
    assert(dst.sampleChannel == src.sampleChannel)
    assert(dst.sampleChannel == 2)
    CXNativeHelper.nativeMixAudioBuffer(dst.data.asShortBuffer(), src.data.asShortBuffer(), volume);
}

fun emptyAudioData(audioData:CXAudioData){
    CXNativeHelper.nativeEmptyAudioBuffer(audioData.data.asShortBuffer());
}
