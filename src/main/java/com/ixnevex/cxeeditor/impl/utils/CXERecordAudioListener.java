package com.ixnevex.cxeeditor.impl.utils;

/**
 * Told the input level while CXERecordAudio records.
 */
public interface CXERecordAudioListener {
    void audioDecibel(double db);
}
