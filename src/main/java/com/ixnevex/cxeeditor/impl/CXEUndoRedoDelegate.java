/*
 * Receiver of undo and redo actions. Each record holds a weak reference to it and, in undo or
 * redo, passes itself to the method pair typed for that record. CXEUndoManager moves the same
 * object between its stacks, so the undo and redo of one edit receive the same instance, and any
 * before and after values must both live in it.
 */
package com.ixnevex.cxeeditor.impl;

interface CXEUndoRedoDelegate
{
    /**
     * Methods come in Undo and Redo pairs per record type. Their order within a pair varies, which
     * Java gives no meaning to.
     */
    void trimUndo(CXEUndoRedoTrim data);
    void trimRedo(CXEUndoRedoTrim data);

    void exchangeClipUndo(CXEUndoRedoExchangeClip data);
    void exchangeClipRedo(CXEUndoRedoExchangeClip data);

    void updateFxUndo(CXEUndoRedoUpdateFx data);
    void updateFxRedo(CXEUndoRedoUpdateFx data);
    void updateFxDurationUndo(CXEUndoRedoUpdateFxDuration data);
    void updateFxDurationRedo(CXEUndoRedoUpdateFxDuration data);
    void adjustFxUndo(CXEUndoRedoAdjustFx data);
    void adjustFxRedo(CXEUndoRedoAdjustFx data);
    /**
     * Each shown record calls only its own pair; for example, CXEUndoRedoAddClips reaches only
     * addClipUndo and addClipRedo.
     */
    void addClipUndo(CXEUndoRedoAddClips data);
    void addClipRedo(CXEUndoRedoAddClips data);
    void deleteClipUndo(CXEUndoRedoDeleteClip data);
    void deleteClipRedo(CXEUndoRedoDeleteClip data);
    void cutClipUndo(CXEUndoRedoCutClip data);
    void cutClipRedo(CXEUndoRedoCutClip data);
    void changeSpeedUndo(CXEUndoRedoSpeed data);
    void changeSpeedRedo(CXEUndoRedoSpeed data);
    void changeClipAddressUndo(CXEUndoRedoAddressClip data);
    void changeClipAddressRedo(CXEUndoRedoAddressClip data);
    void imageCropKeyFramesUndo(CXEUndoRedoImageCropKeyFrames data);
    void imageCropKeyFramesRedo(CXEUndoRedoImageCropKeyFrames data);
    void matterMatteUndo(CXEUndoRedoMatterMatteFx data);
    void matterMatteRedo(CXEUndoRedoMatterMatteFx data);
    void cutAudioRedo(CXEUndoRedoCutAudio data);
    void cutAudioUndo(CXEUndoRedoCutAudio data);
    void addAudioRedo(CXEUndoRedoAddAudio data);
    void addAudioUndo(CXEUndoRedoAddAudio data);
    void addCGRedo(CXEUndoRedoAddCG data);
    void addCGUndo(CXEUndoRedoAddCG data);
    void updateCGRedo(CXEUndoRedoUpdateCG data);
    void updateCGUndo(CXEUndoRedoUpdateCG data);
    void deleteCGRedo(CXEUndoRedoDeleteCG data);
    void deleteCGUndo(CXEUndoRedoDeleteCG data);
    void clipVolumeUndo(CXEUndoRedoClipVolume data);
    void clipVolumeRedo(CXEUndoRedoClipVolume data);
    void deleteAudioUndo(CXEUndoRedoDeleteAudio data);
    void deleteAudioRedo(CXEUndoRedoDeleteAudio data);
    void trimAudioUndo(CXEAudioUndoRedoTrim data);
    void trimAudioRedo(CXEAudioUndoRedoTrim data);
    void moveAudioUndo(CXEAudioUndoRedoMove data);
    void moveAudioRedo(CXEAudioUndoRedoMove data);
    /**
     * Timeline-wide edits (copy, template, titles, trailer, Fx, matte and background music) each
     * take their own record type, so adding another such edit requires a new pair here.
     */
    void timelineCopyUndo(CXEUndoRedoCopy data);
    void timelineCopyRedo(CXEUndoRedoCopy data);
    void timelineSetTemplateUndo(CXEUndoRedoSetTimelineTemplate data);
    void timelineSetTemplateRedo(CXEUndoRedoSetTimelineTemplate data);
    void timelineUpdateTitlesUndo(CXEUndoRedoTitles data);
    void timelineUpdateTitlesRedo(CXEUndoRedoTitles data);
    void timelineUpdateTrailerUndo(CXEUndoRedoTrailer data);
    void timelineUpdateTrailerRedo(CXEUndoRedoTrailer data);
    void timelineUpdateFxUndo(CXEUndoRedoTimelineUpdateFx data);
    void timelineUpdateFxRedo(CXEUndoRedoTimelineUpdateFx data);
    void timelineUpdateMatteUndo(CXEUndoRedoTimelineUpdateMatte data);
    void timelineUpdateMatteRedo(CXEUndoRedoTimelineUpdateMatte data);
    void timelineUpdateBackgroundMusicUndo(CXEUndoRedoTimelineUpdateBackgroundMusic data);
    void timelineUpdateBackgroundMusicRedo(CXEUndoRedoTimelineUpdateBackgroundMusic data);
}
