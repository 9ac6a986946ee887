/*
 * Callbacks from the audio record panel; review and accept receive the recorded file's path.
 */
package com.ixnevex.cxeeditor.impl.view;

public interface CXERecordAudioViewListener {

    public void startRecord();
    public void finishRecord();
    public void reset();
    public void review(String path);
    public void accept(String path);
    public void stop();

}
