/*
 * Records timeline edits on an undo stack and restores the before or after state of each edit on
 * the timeline data, the timeline view and the playback engine. An edit is recorded in two steps:
 * preAddUndo captures the playhead before the change, and addUndo stamps that time and the edit
 * type onto the entry and pushes it. onUndo and onRedo pop an entry from the CXEUndoManager, which
 * holds this object as its CXEUndoRedoDelegate, and this class supplies a paired xxxUndo and
 * xxxRedo handler for every edit type. After each record, undo or redo, the timeline is saved,
 * geoinformation rebuilt, the engine refreshed or re-seeked and the main editor updated.
 * initialization must run first, because the other methods use the fields it sets without null
 * checks.
 */
package com.ixnevex.cxeeditor.impl;

import android.os.Handler;

import com.ixnevex.cxedata.interfaces.Fx.CXEFxCircleMask;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxCircleMaskInterface;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxObject;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxRectangleMask;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxRectangleMaskInterface;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxStencilData;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxType;
import com.ixnevex.cxedata.interfaces.Timeline.CXEClipType;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimeline;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClip;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrack;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrackType;
import com.ixnevex.cxeeditor.iface.CXEEditClip;
import com.ixnevex.cxeeditor.impl.data.CXEEditGlobal;
import com.ixnevex.cxeeditor.impl.data.CXEEditTranslate;
import com.ixnevex.cxeeditor.impl.data.CXETLTemplateData;
import com.ixnevex.cxeeditor.impl.timeline.CXETimelineVideoClipView;
import com.ixnevex.cxeeditor.impl.timeline.CXETimelineView;
import com.ixnevex.cxeeditor.impl.utils.CXEEngineOperate;
import com.ixnevex.cxeeditor.impl.utils.CXETimelineDataOperate;
import com.ixnevex.cxengine.CXEngineInterface;
import com.ixnevex.cxeutility.source.Json.CXEJsonNode;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Every undo handler below stores the current playhead in redoTime before changing anything, and
 * onRedo later seeks back to that time.
 */
public class CXEEditUndoRedo implements CXEUndoRedoDelegate {

    /**
     * Stack of recorded CXEUndoRedoData entries, created in initialization with this object passed
     * in as its delegate.
     */
    private CXEUndoManager undoredo = null ;
    /**
     * Held through a WeakReference, so this reference alone does not keep the editor from being
     * collected; every use calls get() and assumes the editor still exists.
     */
    private WeakReference<CXEMainEdit> mainEdit = null ;
    /**
     * Scratch holder for the playhead time taken by preAddUndo and copied onto the next entry by
     * addUndo.
     */
    private CXEUndoRedoPreData preAddUndoData = null ;

    /**
     * Timeline model that the undo and redo handlers read and change directly, by track type or
     * track identify.
     */
    private CXETimeline timelineData = null ;
    /**
     * Timeline view whose clip slots, flags and durations are kept in step with the data after
     * each change.
     */
    private CXETimelineView timelineView = null ;
    private CXEEngineOperate engine = null ;
    /**
     * Used for the audio track JSON snapshots, geoinformation and clip insertion helpers.
     */
    private CXETimelineDataOperate timelineDataOperate;

    public CXEEditUndoRedo(){
    }

    /**
     * Calling this again replaces the undo manager and the pre-add data with new objects, so any
     * earlier history is dropped.
     */
    public void initialization( CXEMainEdit mainEdit , CXETimeline timelineData , CXETimelineView timelineView , CXEEngineOperate engine , CXETimelineDataOperate dataOperate ){
        this.mainEdit = new WeakReference<>(mainEdit);
        this.timelineData = timelineData ;
        this.timelineView = timelineView ;
        this.engine = engine ;
        this.timelineDataOperate = dataOperate;
        preAddUndoData = new CXEUndoRedoPreData();

        // The manager gets this object as its delegate only after all collaborators are set, so
        // nothing it calls back into can find them unset.
        this.undoredo = new CXEUndoManager() ;
        this.undoredo.initialization(this);
    }

    /**
     * Clears the data, view, editor and engine references; methods that use these fields must not
     * be called after this.
     */
    public void uninitialization(){
        timelineData = null ;
        timelineView = null ;
        mainEdit = null;
        engine = null ;
    }

    /**
     * Moves the playhead to time: bReloadData scrolls the timeline view and bEngine seeks the
     * engine with the plain seek type. The editor is notified and the audio menu scrolled in every
     * case; onUndo and onRedo pass true for both flags.
     */
    private void seek(double time,boolean bEngine,boolean bReloadData) {
        if (bReloadData) {
            timelineView.scrollToTime(time,false);
        }

    if (bEngine) {
        engine.seek(time, CXEngineInterface.SeekParam.SEEK_TYPE.seek);
    }
    mainEdit.get().delegateSeek(time);

    //滚动到对应音频项目
    mainEdit.get().scrollToUpAudioMenu(time);
}

    // getter
    public final CXEUndoManager getUndoManager(){
        return this.undoredo ;
    }

    /**
     * 添加撤销/回退之前调用
     */
    public void preAddUndo(){
        // Must be called before the edit changes the timeline, because addUndo uses this time;
        // without it the entry gets whatever time the previous preAddUndo call stored.
        preAddUndoData.time = timelineView.getCurrentTime();
    }

    /**
     * 添加撤销数据，内部已处理数据类型和时间
     * @param type
     * @param data
     */
    public void addUndo(CXEUndoRedoType type , CXEUndoRedoData data ){
        // 设置类型
        data.type = type;
        // The time comes from preAddUndo, not from the current playhead, so the entry keeps where
        // the user was before the edit; onUndo seeks back there.
        data.time = preAddUndoData.time;

        // The entry is pushed first; then the timeline is saved, geoinformation rebuilt and the
        // engine either re-seeked at the view's current time (Seek) or fully updated.
        this.undoredo.addUndo(data);

        //需要先保存
        mainEdit.get().saveTimelineData();
        //在所有有编辑操作后，都需要执行buildGeoinformation
        timelineDataOperate.buildGeoinformation();
        // 更新引擎或者seek引擎
        updateEngine(data.notifyEngineType==CXEUndoRedoNotifyEngineType.Seek,type);

        // Editor UI refresh runs last so it sees the saved data and the updated engine.
        mainEdit.get().update();
    }

    /**
     * 执行撤销
     */
    public void onUndo(){
        // Empty undo history: nothing is saved, refreshed or sought.
        if (!this.undoredo.canUndo())
            return;

        // The popped entry's notifyEngineType and type choose the engine refresh below, and its
        // time is the seek target.
        final CXEUndoRedoData data = this.undoredo.undo();

        //需要先保存
        mainEdit.get().saveTimelineData();
        //在所有有编辑操作后，都需要执行buildGeoinformation
        timelineDataOperate.buildGeoinformation();
        // 更新引擎或者seek引擎
        updateEngine(data.notifyEngineType==CXEUndoRedoNotifyEngineType.Seek,data.type);

        // The seek is posted 20 ms later on a Handler bound to the calling thread's Looper, so it
        // runs after this method, including the editor update, has returned.
        if(data!=null)
        {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Returns the playhead to data.time, the time captured by preAddUndo before
                    // the edit was made.
                    seek(data.time,true,true);
                }
            },20);
        }

        mainEdit.get().update();
    }

    /**
     * 执行回退
     */
    public void onRedo(){
        // Empty redo history: nothing happens.
        if( !undoredo.canRedo() )
            return ;
        // Same save, geoinformation and engine sequence as onUndo, run for the entry being
        // reapplied.
        final CXEUndoRedoData data = undoredo.redo();

        //需要先保存
        mainEdit.get().saveTimelineData();
        //在所有有编辑操作后，都需要执行buildGeoinformation
        timelineDataOperate.buildGeoinformation();

        // 更新引擎或者seek引擎
        updateEngine(data.notifyEngineType==CXEUndoRedoNotifyEngineType.Seek,data.type);

        if(data!=null)
        {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // redoTime was stored by the undo handler when this entry was undone, so redo
                    // lands where the user was at that moment rather than at the edit's original
                    // time.
                    seek(data.redoTime,true,true);
                }
            },20);
        }

        mainEdit.get().update();
    }

    /**
     * Seek mode re-seeks the engine at the timeline view's current time using the updateSeek type;
     * otherwise the whole engine is updated without moving the playhead.
     */
    private void updateEngine( boolean seek , CXEUndoRedoType type  ){
        if ( seek ) {
            double time = timelineView.getCurrentTime() ;
            engine.seek(time , CXEngineInterface.SeekParam.SEEK_TYPE.updateSeek);
        }else {
            engine.updateEngine();
        }
    }

    /**
     * Puts the old crop keyframes back on the video clip at index; a missing video track or clip
     * leaves the data untouched.
     */
    @Override
    public void imageCropKeyFramesUndo(CXEUndoRedoImageCropKeyFrames redo) {
        redo.redoTime = timelineView.getCurrentTime();
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if (track != null) {
            CXETimelineClip clip = track.getClip(redo.index);
            if (clip != null) {
                clip.setImageCropKeyFrames(redo.keyFramesOld);
            }
        }
    }

    @Override
    public void imageCropKeyFramesRedo(CXEUndoRedoImageCropKeyFrames redo) {
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if (track != null) {
            CXETimelineClip clip = track.getClip(redo.index);
            if (clip != null) {
                clip.setImageCropKeyFrames(redo.keyFramesNew);
            }
        }
    }

    @Override
    public void addClipUndo(CXEUndoRedoAddClips redo){
        redo.redoTime = timelineView.getCurrentTime();
        // View slots and track clips are removed over the same range, index up to index plus
        // clips.size() minus one, so both stay aligned.
        timelineView.removeVideoClips(redo.index, redo.clips.size());
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if(track!=null){
            track.removeClips(redo.index, redo.clips.size());

            // The clip just before the removed range; when it is missing, no transition repair
            // happens.
            CXETimelineClip currentClip = track.getClip(redo.index-1);

            if (currentClip != null) {
                // A saved transition record without a transitionFx leaves the clip's current
                // transition in place.
                if (redo.frontTransitionData!=null) {
                    if (redo.frontTransitionData.transitionFx!=null) {
                        currentClip.json2Fx(false, redo.frontTransitionData.transitionFx);
                        currentClip.setTransitionOutDuration(redo.frontTransitionData.transitionOutDuration);
                    }
                } else {
                    currentClip.removeTransitionFx(true);
                }

                //同时可能需要修改下一个的转场in值
                CXETimelineClip nextClip = track.nextClip(currentClip.getIdentify());
                if (nextClip!=null) {
                    nextClip.setTransitionInDuration(redo.rearTransitionIn);
                }

            }
        }
        // Slot index now holds the clip that followed the removed range, so its duration is
        // refreshed along with the one before it.
        timelineView.updateFxFlag(redo.index-1, false, true);
        timelineView.updateClipDuration(redo.index-1);
        timelineView.updateClipDuration(redo.index);
    }
    @Override
    public void addClipRedo(CXEUndoRedoAddClips redo){

        // The preceding clip is reached through its view, whose clip handle is translated back
        // into timeline data.
        CXETimelineVideoClipView clipView = timelineView.getVideoClipView(redo.index-1);
        if(clipView!=null) {
            CXEEditTranslate.clipHandle2Data(clipView.getClipData()).removeTransitionFx(false);
        }

        // Clip insertion goes through the editor's own timeline data operator, at the stored index
        // and timeline position.
        mainEdit.get().getTimelineDataOperate().addTimelineData(redo.index,redo.position,redo.clips);
        timelineView.addVideoClips( redo.index , redo.clips.size());

        timelineView.updateFxFlag(redo.index-1, false, true);
        timelineView.updateClipDuration(redo.index-1);
        timelineView.updateClipDuration(redo.index+ redo.clips.size());
    }

    @Override
    public void addAudioUndo( CXEUndoRedoAddAudio redo ){
        redo.redoTime = timelineView.getCurrentTime();
        timelineDataOperate.setAudioTrackJson(redo.track);
        CXETimelineTrack track = timelineDataOperate.audioTrack();
        if(track!=null){
            timelineView.updateAudioTrackData(track.getClips().size() ,  track.getClipIndex(track.getClip(redo.uuid)) );
        }else{
            timelineView.updateAudioTrackData(0,0);
        }
    }

    @Override
    public void addAudioRedo( CXEUndoRedoAddAudio redo ){
        CXETimelineTrack track = timelineDataOperate.audioTrack();
        if( track == null ){
            timelineDataOperate.addAudioTrack();
        }
        // Read again because addAudioTrack may just have created the track.
        track = timelineDataOperate.audioTrack();
        if(track!=null) {
            try {
                CXETimelineClip clip = track.addAudioFile(redo.item.name,new URL("file://"+redo.item.path),redo.position,redo.item.duration,redo.item.identify);
                timelineView.updateAudioTrackData(track.getClips().size(),   track.getClipIndex(clip) );
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void deleteClipUndo(CXEUndoRedoDeleteClip redo) {
        redo.redoTime = timelineView.getCurrentTime();
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if(track!=null){

            try {
                // A failure here is only printed; the view and transition steps below still run
                // against whatever the track now holds.
                track.addClip(redo.json);
                engine.updateEngine();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A view slot is added only when a clip is found at index, so the view does not gain a
            // slot the data lacks.
            if(track.getClip(redo.index)!=null)
            {
                timelineView.addVideoClips(redo.index,1);
            }

            CXETimelineClip preClip = track.getClip(redo.index-1);

            // With saved transition data the previous clip always gets its out duration back; the
            // fx itself is applied only when one was saved.
            if (preClip!=null&&redo.prevTransitionData!=null) {
                if (redo.prevTransitionData.transitionFx!=null) {
                    preClip.json2Fx(false, redo.prevTransitionData.transitionFx);
                }
                preClip.setTransitionOutDuration(redo.prevTransitionData.transitionOutDuration);
            }

            // The clip after the restored one; its in duration is set back to the stored overlap.
            CXETimelineClip nextClip = track.getClip(redo.index+1);
            if (nextClip!=null) {
                nextClip.setTransitionInDuration(redo.nextTransitionIn);
                // the overlap moves the next clip back: the track works the positions out again
                track.trimClip(nextClip, false);
            }
            timelineView.updateFxFlag(redo.index-1, false, true);
            timelineView.updateFxFlag(redo.index, false, true);
            timelineView.updateClipDuration(redo.index-1);
            timelineView.updateClipDuration(redo.index);
            timelineView.updateClipDuration(redo.index+1);
        }
    }

    @Override
    public void deleteClipRedo(CXEUndoRedoDeleteClip redo) {
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if(track!=null){

            CXETimelineClip clip = track.getClip(redo.index);
            CXETimelineClip prevClip = track.getClip(redo.index-1);
            if (prevClip!=null) {
                prevClip.removeTransitionFx(false);
            }
            CXETimelineClip nextClip = track.getClip(redo.index+1);
            if (nextClip!=null) {
                nextClip.setTransitionInDuration(0);
            }
            timelineView.removeVideoClips(redo.index, 1);
            timelineView.setViewBlank();
            // Assumes a clip exists at index; its identify is read without a null check.
            track.removeClip(clip.getIdentify());
        }
        // Runs even when there is no video track, refreshing the slot before the gap and the slot
        // that moved into index.
        timelineView.updateFxFlag(redo.index-1, false, true);
        timelineView.updateClipDuration(redo.index-1);
        timelineView.updateClipDuration(redo.index);
    }

    @Override
    public void changeClipAddressUndo(CXEUndoRedoAddressClip redo) {
        redo.redoTime = timelineView.getCurrentTime();
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if(track!=null){
            CXETimelineClip clip = track.getClip(redo.index);
            if (clip!=null) {
                clip.getGeoinformation().displayStatusType = redo.oldType;
            }
            mainEdit.get().updateAudioClipAddressState(redo.index);
        }
    }

    @Override
    public void changeClipAddressRedo(CXEUndoRedoAddressClip redo) {
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if(track!=null){
            CXETimelineClip clip = track.getClip(redo.index);
            if (clip!=null) {
                clip.getGeoinformation().displayStatusType = redo.newType;
            }
            mainEdit.get().updateAudioClipAddressState(redo.index);
        }
    }

    @Override
    public void deleteAudioUndo(CXEUndoRedoDeleteAudio redo) {
        redo.redoTime = timelineView.getCurrentTime();
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Audio);
        if (track != null) {
            track.addAudio(redo.clip, redo.index);
            CXETimelineClip clip = track.getClip(redo.uuid);
            if (clip != null) {
                timelineView.addAudio(this.timelineData.getTrack(CXETimelineTrackType.Audio).getClipIndex(clip));
            }
        }
    }

    @Override
    public void deleteAudioRedo(CXEUndoRedoDeleteAudio redo) {
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Audio);
        if (track != null) {
            CXETimelineClip clip = track.getClip(redo.uuid);
            timelineView.removeAudioClip(track.getClipIndex(clip));
            timelineView.setViewBlank();
            track.removeClip(clip.getIdentify());
        }
    }

    // 刷新交换片段附近的转场标记和时长
    public void exchangeClipUpdate(int index){
        for (int i = index; i < index+4; i++) {
            timelineView.updateFxFlag(i, false, true);
            timelineView.updateClipDuration(i);
        }
    }

    @Override
    public void exchangeClipUndo(CXEUndoRedoExchangeClip redo) {
        redo.redoTime = timelineView.getCurrentTime();
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if (track == null)
            return;

        // Both indices must hold clips, because their identifies are read before the null check
        // below.
        CXETimelineClip clip1 = track.getClip(redo.frontIndex);
        CXETimelineClip clip2 = track.getClip(redo.rearIndex);

        CXETimelineClip preClip = track.prevClip(clip1.getIdentify());
        CXETimelineClip nextClip = track.nextClip(clip2.getIdentify());

        // effectClips is ordered as the clips will sit after the swap back: previous, rear clip,
        // front clip, next; transitions are attached before positions change.
        CXETimelineDataOperate.clipAttachTransitionData(preClip,redo.effectClips[0]);
        CXETimelineDataOperate.clipAttachTransitionData(clip2,redo.effectClips[1]);
        CXETimelineDataOperate.clipAttachTransitionData(clip1,redo.effectClips[2]);
        CXETimelineDataOperate.clipAttachTransitionData(nextClip,redo.effectClips[3]);

        if(clip1!=null&&clip2!=null) {
            timelineView.exchangeVideoClip(redo.frontIndex, redo.rearIndex);
            track.exchangeClipPosition(clip1, clip2);
        }

        exchangeClipUpdate(redo.frontIndex-1);
    }

    @Override
    public void exchangeClipRedo(CXEUndoRedoExchangeClip redo) {
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if (track == null)
            return;

        CXETimelineClip clip1 = track.getClip(redo.frontIndex);
        CXETimelineClip clip2 = track.getClip(redo.rearIndex);

        CXETimelineClip preClip = track.prevClip(clip1.getIdentify());
        CXETimelineClip nextClip = track.nextClip(clip2.getIdentify());

        CXETimelineDataOperate.exchangeClipHandleTransition(preClip,clip1,clip2,nextClip);

        if(clip1!=null&&clip2!=null) {
            timelineView.exchangeVideoClip(redo.frontIndex, redo.rearIndex);
            track.exchangeClipPosition(clip1, clip2);
        }

        exchangeClipUpdate(redo.frontIndex-1);
    }

    @Override
    public void cutClipUndo(CXEUndoRedoCutClip redo) {
        redo.redoTime = timelineView.getCurrentTime();
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if(track!=null){
            CXETimelineClip clip = track.getClip(redo.index);
            if (clip!=null) {
                // trimOut is rebuilt from trimIn plus originalDuration, e.g. trimIn 2 and
                // originalDuration 10 give trimOut 12.
                clip.setTrimOut(clip.getTrimIn() + redo.originalDuration);
                if(redo.transitionData!=null) {
                    if (redo.transitionData.transitionFx!=null) {
                        clip.json2Fx(false,redo.transitionData.transitionFx);
                    }
                    clip.setTransitionOutDuration(redo.transitionData.transitionOutDuration);
                }
            }
            CXETimelineClip nextClip = track.getClip(redo.index+1);
            if (nextClip!=null) {
                timelineView.removeVideoClips(redo.index + 1, 1);
                track.removeClip(nextClip.getIdentify());
            }
        }
        // The view of the rejoined clip is refreshed from data after the second half is gone.
        CXETimelineVideoClipView clipView = timelineView.getVideoClipView(redo.index);
        if(clipView!=null) {
            clipView.updateData();
        }
        timelineView.updateFxFlag(redo.index, false, true);
        timelineView.changeMoveMatterHandler(redo.index);
    }

    @Override
    public void cutClipRedo(CXEUndoRedoCutClip redo) {
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if(track!=null){
            CXETimelineClip clip = track.getClip(redo.index);
            try {
                track.cutClip(clip, redo.position);
                timelineView.cutVideoClip(redo.index);
            } catch (Exception e) {
                e.printStackTrace();
            }
            timelineView.updateFxFlag(redo.index, false, true);
            timelineView.updateFxFlag(redo.index+1, true, true);
            timelineView.updateMuteFlag(redo.index);
            timelineView.updateMuteFlag(redo.index+1);
        }
    }

    @Override
    public void cutAudioUndo(CXEUndoRedoCutAudio redo) {
        redo.redoTime = timelineView.getCurrentTime();
        timelineDataOperate.setAudioTrackJson(redo.track);
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Audio);
        if (track != null) {
            timelineView.updateAudioTrackData(track.getClips().size(), track.getClipIndex(track.getClip(redo.uuid)));
        }
    }

    @Override
    public void cutAudioRedo(CXEUndoRedoCutAudio redo) {
        timelineDataOperate.setAudioTrackJson(redo.track);
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Audio);
        if (track != null) {
            CXETimelineClip clip = track.getClip(redo.uuid);

            if(clip!=null){
                try {
                    track.cutAudio(clip, redo.position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Clip count and selected index are read after the cut, so the view sees both halves.
            timelineView.updateAudioTrackData(track.getClips().size(), track.getClipIndex(track.getClip(redo.uuid)));
        }
    }

    @Override
    public void trimUndo( CXEUndoRedoTrim redo ) {
        redo.redoTime = timelineView.getCurrentTime();
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if(track!=null){
            CXETimelineClip clip = track.getClip(redo.index);
            if( redo.trimin )
                clip.setTrimIn(redo.originalValue);
            else
                clip.setTrimOut(redo.originalValue);

            // trimClip runs after the value changes so the track works the clip's timing out again
            // from the new trim.
            track.trimClip(clip,redo.trimin);

            CXETimelineVideoClipView clipView = timelineView.getVideoClipView(redo.index);
            if(clipView!=null){
                clipView.updateData();
            }
        }
    }
    @Override
    public void trimRedo( CXEUndoRedoTrim redo ) {
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if(track!=null){
            CXETimelineClip clip = track.getClip(redo.index);
            if( redo.trimin )
                clip.setTrimIn(redo.newValue);
            else
                clip.setTrimOut(redo.newValue);

            track.trimClip(clip,redo.trimin);
        }
        CXETimelineVideoClipView clipView = timelineView.getVideoClipView(redo.index);
        if(clipView!=null){
            clipView.updateData();
        }
    }

    @Override
    public void trimAudioUndo( CXEAudioUndoRedoTrim redo ) {
        redo.redoTime = timelineView.getCurrentTime();
        timelineDataOperate.setAudioTrackJson(redo.track);
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Audio);
        if(track!=null){
            timelineView.updateAudioTrackData(track.getClips().size(),track.getClipIndex(track.getClip(redo.uuid)));
        }
    }

    @Override
    public void trimAudioRedo( CXEAudioUndoRedoTrim redo ) {
        timelineDataOperate.setAudioTrackJson(redo.track);
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Audio);

        if(track!=null){
            CXETimelineClip clip = track.getClip(redo.uuid);
            if(redo.trimin) {
                clip.setTrimIn(redo.newValue);
                // Example: trimIn from 1.0 to 1.5 with position 4.0 gives position 4.5, so the
                // remaining audio stays at the same timeline time.
                clip.setPosition(clip.getPosition() + (redo.newValue - redo.originalValue));
            }else
                clip.setTrimOut(redo.newValue);
            // moveClip with the clip's own position makes the track re-place it after the trim.
            track.moveClip(clip.getIdentify(),clip.getPosition());
            timelineView.updateAudioTrackData(track.getClips().size(),track.getClipIndex(track.getClip(redo.uuid)));
        }
    }

    @Override
    public void moveAudioUndo( CXEAudioUndoRedoMove redo ) {
        redo.redoTime = timelineView.getCurrentTime();
        timelineDataOperate.setAudioTrackJson(redo.track);
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Audio);
        if(track!=null){
            timelineView.updateAudioTrackData(track.getClips().size(),track.getClipIndex(track.getClip(redo.uuid)));
        }
    }

    @Override
    public void moveAudioRedo( CXEAudioUndoRedoMove redo ) {
        timelineDataOperate.setAudioTrackJson(redo.track);
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Audio);

        if(track!=null){
            track.moveClip(redo.uuid,redo.newValue);
            timelineView.updateAudioTrackData(track.getClips().size(),track.getClipIndex(track.getClip(redo.uuid)));
        }
    }

    @Override
    public void addCGUndo(CXEUndoRedoAddCG redo) {
        redo.redoTime = timelineView.getCurrentTime();
        timelineData.removeTrack(redo.trackIdentify);
        timelineView.setViewBlank();
    }

    @Override
    public void addCGRedo(CXEUndoRedoAddCG redo) {
        CXETimelineTrack track = timelineData.addTrack(redo.trackType);
        track.setIdentify(redo.trackIdentify);
        try {
            track.addClip(redo.json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        timelineView.setViewBlank();
    }

    /**
     * Swaps states: the current first clip's JSON is taken, the stored JSON applied, and the taken
     * JSON stored back in the entry. Example: the entry holds A while the track shows B;
     * afterwards the track shows A and the entry holds B, so undo and redo can share this routine.
     */
    private void updateCGUndoRedo( CXEUndoRedoUpdateCG redo ) {
        CXETimelineTrack track = this.timelineData.getTrack(redo.trackIdentify);
        if( track == null )
            return ;
        // The CG track is expected to hold its clip at index 0; an empty track leaves the entry
        // untouched.
        CXETimelineClip clip = track.getClip(0);
        if( clip == null )
            return ;
        //keep the old clip json
        CXEJsonNode json = track.clip2Json(clip.getIdentify());
        try {
            track.updateClip(redo.json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stored even when updateClip threw, so the entry then holds the state the track still
        // shows.
        redo.json = json;
        timelineView.setViewBlank();
    }

    @Override
    public void updateCGUndo( CXEUndoRedoUpdateCG redo ) {
        redo.redoTime = timelineView.getCurrentTime();
        updateCGUndoRedo(redo);
        timelineView.setViewBlank();
    }

    @Override
    public void updateCGRedo( CXEUndoRedoUpdateCG redo ) {
        updateCGUndoRedo(redo);
        timelineView.setViewBlank();
    }

    @Override
    public void deleteCGUndo( CXEUndoRedoDeleteCG redo ) {
        redo.redoTime = timelineView.getCurrentTime();
        CXETimelineTrack track = timelineData.addTrack(redo.trackType);
        track.setIdentify(redo.trackIdentify);
        try {
            track.addClip(redo.json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        timelineView.setViewBlank();
    }

    @Override
    public void deleteCGRedo( CXEUndoRedoDeleteCG redo ) {
        timelineData.removeTrack(redo.trackIdentify);
        timelineView.setViewBlank();
    }

    /**
     * Refreshes the shown duration of the clip at index and of the clip after it, because a
     * transition's out duration sits on one and its in duration on the other.
     */
    private void updateTransitionFxUndoRedo(int index){
        CXETimelineVideoClipView clipView = timelineView.getVideoClipView(index);
        if (clipView!=null) {
            clipView.updateClipDuration();
        }
        CXETimelineVideoClipView another = timelineView.getVideoClipView(index+1);
        if (another!=null) {
            another.updateClipDuration();
        }
    }

    @Override
    public void updateFxUndo( CXEUndoRedoUpdateFx redo ) {
        redo.redoTime = timelineView.getCurrentTime();
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if( track == null )
            return;
        CXETimelineClip clip = track.getClip(redo.index);
        if( clip == null )
            return;
        if( redo.isInner ) {
            //内置
            if( redo.innerFxBefore != null ){
                clip.json2Fx(true,redo.innerFxBefore);
            }else{
                //没有fx
                clip.removeAllInnerFx();
            }

            timelineView.updateFxFlag(redo.index, true, false);
        }else{
            //转场 , 页面使用该位置的第一个片段
            if (redo.transitionDataBefore!=null) {
                if (redo.transitionDataBefore.transitionFx!=null) {
                    clip.json2Fx(false,redo.transitionDataBefore.transitionFx);
                    clip.setTransitionOutDuration(redo.transitionDataBefore.transitionOutDuration);
                    //同时需要修改正向转场的值
                    CXETimelineClip nextClip = track.nextClip(clip.getIdentify());
                    // A negative saved in duration leaves the next clip's in duration unchanged.
                    if (nextClip!=null&&redo.nextTransitionInBefore>=0) {
                        nextClip.setTransitionInDuration(redo.nextTransitionInBefore);
                    }
                }else{
                    clip.removeTransitionFx(false);
                }
            }

            updateTransitionFxUndoRedo(redo.index);
            timelineView.updateFxFlag(redo.index, false, true);
        }
    }

    @Override
    public void updateFxRedo( CXEUndoRedoUpdateFx redo ) {
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if( track == null )
            return;
        CXETimelineClip clip = track.getClip(redo.index);
        if( clip == null )
            return;
        if( redo.isInner ){
            //内置
            if( redo.innerFxAfter != null ){
                clip.json2Fx(true,redo.innerFxAfter);
            }else{
                //没有fx
                clip.removeAllInnerFx();
            }

            timelineView.updateFxFlag(redo.index, true, false);
        }else{
            //转场
            if (redo.transitionDataAfter!=null) {
                if (redo.transitionDataAfter.transitionFx!=null) {
                    clip.json2Fx(false,redo.transitionDataAfter.transitionFx);
                    clip.setTransitionOutDuration(redo.transitionDataAfter.transitionOutDuration);
                    //同时需要修改正向转场的值
                    CXETimelineClip nextClip = track.nextClip(clip.getIdentify());
                    if (nextClip!=null&&redo.nextTransitionInAfter>=0) {
                        nextClip.setTransitionInDuration(redo.nextTransitionInAfter);
                    }
                }else{
                    clip.removeTransitionFx(false);
                }
            }

            updateTransitionFxUndoRedo(redo.index);
            timelineView.updateFxFlag(redo.index, false, true);
        }
    }

    @Override
    public void updateFxDurationUndo( CXEUndoRedoUpdateFxDuration duration ) {
        duration.redoTime = timelineView.getCurrentTime();
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if( track == null )
            return ;
        CXETimelineClip clip = track.getClip(duration.index);
        if( clip == null )
            return ;
        //maybe only for transition
        clip.changeTransitionFxTime(duration.oldTime);
        // 修改结束的时候，重新计算所有相关flag位置
        updateTransitionFxUndoRedo(duration.index);
        timelineView.updateFxFlag(duration.index, false, true);
    }

    @Override
    public void updateFxDurationRedo( CXEUndoRedoUpdateFxDuration duration ) {
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if( track == null )
            return ;
        CXETimelineClip clip = track.getClip( duration.index );
        if( clip == null )
            return ;
        //maybe only for transition
        clip.changeTransitionFxTime(duration.newTime);
        // 修改结束的时候，重新计算所有相关flag位置
        updateTransitionFxUndoRedo(duration.index);
        timelineView.updateFxFlag(duration.index, false, true);
    }

    /**
     * Restores a mask shape on the clip's inner Mask fx: a non-null circle wins, the rectangle is
     * used only when circle is null, and each is applied only if the fx implements the matching
     * interface.
     */
    private void adjustFxUndoRedo( int index , CXEFxCircleMask circle , CXEFxRectangleMask rectangle ){
        CXETimelineTrack track = this.timelineData.getTrack( CXETimelineTrackType.Video );
        if( track == null )
            return ;
        CXETimelineClip clip = track.getClip(index);
        if( clip == null )
            return ;
        CXEFxObject obj = clip.innerFx( CXEFxType.Mask );
        if( obj == null )
            return ;
        if( circle != null ){
            if( obj instanceof CXEFxCircleMaskInterface ){
                CXEFxCircleMaskInterface if1 = (CXEFxCircleMaskInterface)obj;
                // Passes clone() of the stored mask rather than the stored instance itself.
                if1.setCircleMask( circle.clone() );
            }
        }else if( rectangle != null ){
            if( obj instanceof CXEFxRectangleMaskInterface ){
                CXEFxRectangleMaskInterface if1 = (CXEFxRectangleMaskInterface)obj;
                if1.setRectangleMask(rectangle.clone());
            }
        }
    }

    @Override
    public void adjustFxUndo(CXEUndoRedoAdjustFx redo) {
        redo.redoTime = timelineView.getCurrentTime();
        adjustFxUndoRedo( redo.index , redo.circleMaskBefore , redo.rectangleMaskBefore );
    }

    @Override
    public void adjustFxRedo(CXEUndoRedoAdjustFx redo) {
        adjustFxUndoRedo( redo.index , redo.circleMaskAfter , redo.rectangleMaskAfter );
    }

    @Override
    public void clipVolumeUndo( CXEUndoRedoClipVolume redo ) {
        redo.redoTime = timelineView.getCurrentTime();
        CXETimelineTrack track = this.timelineData.getTrack(redo.type);

        if( track == null )
            return ;
        CXETimelineClip clip = track.getClip(redo.uuid);
        if( clip != null ){
            clip.setVolume(redo.before);
        }
        // Audio: the row at the clip's index is refreshed, and the audio menu only when an audio
        // item is being shown.
        if( redo.type == CXETimelineTrackType.Audio ){
            //update ui
            int offset = track.getClipIndex(clip);
            timelineView.updateAudio(offset);

            //不显示不更新ui
            if (timelineView.getShowAudio()==null) {
                return;
            }

            //需要找到当前的项目，即判断引用
            mainEdit.get().updateAudioMenueState();
        }else if( redo.type == CXETimelineTrackType.Video ){
            // Video: the mute flag and matter state are refreshed only while a clip is current.
            if (timelineView.currentClip(false)==null) {
                return;
            }
            timelineView.updateMuteFlag(track.getClipIndex(clip));
            mainEdit.get().updateMatterState();
        }
        else if (redo.type == CXETimelineTrackType.BackgroundAudio){
            mainEdit.get().updateBGMState();
        }
    }

    @Override
    public void clipVolumeRedo( CXEUndoRedoClipVolume redo ) {
        CXETimelineTrack track = this.timelineData.getTrack( redo.type );
        if( track == null )
            return ;
        CXETimelineClip clip = track.getClip( redo.uuid );
        if( clip != null ){
            clip.setVolume(redo.after);
        }
        if( redo.type == CXETimelineTrackType.Audio ){
            //update ui
            int offset = track.getClipIndex(clip);
            timelineView.updateAudio(offset);

            //需要找到当前的项目，即判断引用
            mainEdit.get().updateAudioMenueState();
        }else if( redo.type == CXETimelineTrackType.Video ){
            timelineView.updateMuteFlag(track.getClipIndex(clip));
            mainEdit.get().updateMatterState();
        }
        else if (redo.type == CXETimelineTrackType.BackgroundAudio){
            mainEdit.get().updateBGMState();
        }
    }

    @Override
    public void timelineUpdateMatteUndo( CXEUndoRedoTimelineUpdateMatte redo ) {
        redo.redoTime = timelineView.getCurrentTime();
        CXEFxObject obj = null ;
        if( !redo.matteKeyBefore.isEmpty() ){
            obj = CXEEditGlobal.getInstance().getFxCreator().create( redo.matteKeyBefore );
            // The created fx is cast to CXEFxStencilData, so matteKeyBefore must name a stencil
            // fx.
            CXEFxStencilData data = (CXEFxStencilData)obj;
            data.setKeepAlpha( redo.matteKeepAlphaBefore );
            data.setStencilImage( redo.matteStencilImageBefore );
        }
        timelineData.setMatte(obj);
        timelineView.showMatte(obj!=null);
    }

    @Override
    public void timelineUpdateMatteRedo( CXEUndoRedoTimelineUpdateMatte redo ) {
        CXEFxObject obj = null ;
        if( !redo.matteKeyAfter.isEmpty() ){
            obj = CXEEditGlobal.getInstance().getFxCreator().create( redo.matteKeyAfter );
            CXEFxStencilData data = (CXEFxStencilData)obj;
            data.setKeepAlpha( redo.matteKeepAlphaAfter );
            data.setStencilImage( redo.matteStencilImageAfter );
        }
        timelineData.setMatte(obj);
        timelineView.showMatte(obj!=null);
    }

    @Override
    public void timelineUpdateFxUndo( CXEUndoRedoTimelineUpdateFx redo ) {
        redo.redoTime = timelineView.getCurrentTime();
        CXEFxObject obj = null ;
        if( !redo.fxKeyBefore.isEmpty() )
            obj = CXEEditGlobal.getInstance().getFxCreator().create(redo.fxKeyBefore);
        timelineData.setFilter(obj);
        // 需要修改时间线上的显示样式
        timelineView.showFilter(timelineData.getFilter()!=null);
    }

    @Override
    public void timelineUpdateFxRedo( CXEUndoRedoTimelineUpdateFx redo ) {
        CXEFxObject obj = null ;
        if( !redo.fxKeyAfter.isEmpty() )
            obj = CXEEditGlobal.getInstance().getFxCreator().create( redo.fxKeyAfter );
        timelineData.setFilter(obj);
        // 需要修改时间线上的显示样式
        timelineView.showFilter(timelineData.getFilter()!=null);
    }

    @Override
    public void timelineUpdateTitlesUndo(CXEUndoRedoTitles redo) {
        redo.redoTime = timelineView.getCurrentTime();
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if(track!=null){
            //之前是否有标题
            CXETimelineClip clip0 = track.getClip(0);
            CXETimelineClip clip1 = track.getClip(1);
            if (clip1!=null&&redo.json==null) {
                clip1.setTransitionInDuration(0);
            }
            timelineView.removeVideoClips(0, 1);
            timelineView.setViewBlank();
            track.removeClips(0, 1);
            timelineView.updateClipDuration(0);
            // The clip then found at index 0 is treated as the restored title: it gets the saved
            // transition fx when present and the saved out duration in every case.
            if(redo.json!=null) {
                try {
                    track.addClip(redo.json);
                    engine.updateEngine();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (redo.prevTransitionData != null) {
                    CXETimelineClip clip = track.getClip(0);
                    clip.json2Fx(false, redo.prevTransitionData.transitionFx);
                }
                track.getClip(0).setTransitionOutDuration(redo.transitionOut);
                timelineView.addVideoClips(0, 1);
                timelineView.updateClipDuration(1);
            }
            timelineView.updateFxFlag(0, false, true);
            timelineView.updateFxFlag(1, false, true);
            timelineView.updateClipDuration(0);
        }
    }

    @Override
    public void timelineUpdateTitlesRedo(CXEUndoRedoTitles redo) {
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if(track!=null){
            //之前是否有标题
            if(redo.json!=null) {
                timelineView.removeVideoClips(0, 1);
                track.removeClips(0, 1);
            }
            // 接上次的撤销，重新添加片段
            if(redo.clip!=null) {
                List<CXEEditClip> clips = new ArrayList<>();
                clips.add(redo.clip);
                timelineDataOperate.addTimelineData(0, 0, clips, CXEClipType.Titles);
            }
        }
        // When an earlier title existed, its saved transition fx is applied to the clip now at
        // slot 0.
        if(redo.json!=null&&redo.prevTransitionData!=null) {
            timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).
                    getClip(0).json2Fx(false, redo.prevTransitionData.transitionFx);
        }

        // The view slot and flags are refreshed even when neither branch above changed the track.
        timelineView.addVideoClips(0, 1);
        timelineView.updateClipDuration(1);
        timelineView.updateFxFlag(0, false, true);
        timelineView.updateFxFlag(1, false, true);
        timelineView.updateClipDuration(1);
        timelineView.setViewBlank();
        timelineView.updateTransitionFxFlag(0);
    }

    @Override
    public void timelineUpdateTrailerUndo(CXEUndoRedoTrailer redo) {
        redo.redoTime = timelineView.getCurrentTime();
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if(track!=null){
            //之前是否有片段
            int nEndClip = track.getClips().size();
            int nContainsFxClip = nEndClip-1;
            int nLastClip = nEndClip-2;
            CXETimelineClip clip0 = track.getClip(nContainsFxClip);
            CXETimelineClip clip1 = track.getClip(nLastClip);
            if (clip1!=null&&redo.json==null) {
                clip1.setTransitionOutDuration(0);
            }
            CXETimelineClip clip2 = track.getClip(nLastClip);
            if (clip2!=null) {
                clip2.removeTransitionFx(false);
            }
            timelineView.removeVideoClips(nContainsFxClip, 1);
            timelineView.setViewBlank();
            // Assumes the track holds a trailer clip; it is removed by its identify.
            track.removeClip(clip0.getIdentify());
            // 移除片尾后剩余的片段数
            int nRemainClip = track.getClips().size();
            timelineView.updateClipDuration(nRemainClip-1);
            // A saved earlier trailer is added back; with 5 clips remaining it is treated as slot
            // 5, and a saved transition gives slot 4 its fx and both sides the same transitionIn
            // overlap.
            if(redo.json!=null) {
                try {
                    track.addClip(redo.json);
                    engine.updateEngine();
                    if (redo.prevTransitionData != null) {
                        track.getClip(nRemainClip - 1).json2Fx(false, redo.prevTransitionData.transitionFx);
                        track.getClip(nRemainClip - 1).setTransitionOutDuration(redo.transitionIn);
                        track.getClip(nRemainClip).setTransitionInDuration(redo.transitionIn);
                    }
                    timelineView.addVideoClips(nRemainClip, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Flags and duration are refreshed from the current count, so they match whether or
            // not a trailer was added back.
            timelineView.updateFxFlag(track.getClips().size()-2, false, true);
            timelineView.updateFxFlag(track.getClips().size()-1, false, true);
            timelineView.updateClipDuration(track.getClips().size()-2);
        }
    }

    @Override
    public void timelineUpdateTrailerRedo(CXEUndoRedoTrailer redo) {
        CXETimelineTrack track = this.timelineData.getTrack( CXETimelineTrackType.Video );
        if(track!=null){
            //之前是否有片段
            //如果本次撤销的是有片段的状态，需要先移除片段
            int nEndClip = track.getClips().size();
            if(redo.json!=null) {
                CXETimelineClip clip0 = track.getClip(nEndClip - 2);
                if (redo.prevTransitionData!=null&&clip0!=null) {
                    clip0.removeTransitionFx(false);
                }
                timelineView.removeVideoClips(nEndClip - 1, 1);
                track.removeClips(nEndClip - 1, 1);
            }

            // Count re-read after the removal so the trailer is inserted at the current end.
            nEndClip = track.getClips().size();
            // 接上次的撤销，重新添加片段
            if(redo.clip!=null) {
                List<CXEEditClip> clips = new ArrayList<>();
                clips.add(redo.clip);
                timelineDataOperate.addTimelineData(nEndClip, redo.position, clips, CXEClipType.Trailer);
            }

            nEndClip = track.getClips().size();
            timelineView.addVideoClips(nEndClip-1, 1);
            timelineView.updateClipDuration(nEndClip-2);

            timelineView.updateFxFlag(nEndClip-1, false, true);
            timelineView.updateFxFlag(nEndClip-2, false, true);
            timelineView.updateClipDuration(nEndClip-1);
            timelineView.setViewBlank();
            timelineView.updateTransitionFxFlag(nEndClip-2);
        }
    }

    @Override
    public void timelineCopyUndo(CXEUndoRedoCopy redo) {
        redo.redoTime = timelineView.getCurrentTime();
        timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).removeClips(redo.index+1,1);
        timelineView.removeVideoClips(redo.index+1,1);
    }

    @Override
    public void timelineCopyRedo(CXEUndoRedoCopy redo) {
        timelineDataOperate.copyClip(redo.index);
        timelineView.addVideoClips(redo.index+1,1);
        timelineView.updateClipDuration(redo.index);
    }

    @Override
    public void matterMatteUndo( CXEUndoRedoMatterMatteFx matter ) {

    }

    @Override
    public void matterMatteRedo( CXEUndoRedoMatterMatteFx matter ) {

    }

    @Override
    public void changeSpeedUndo(CXEUndoRedoSpeed speed) {
        speed.redoTime = timelineView.getCurrentTime();
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if(track==null)
            return;
        CXETimelineClip clip = track.getClip(speed.index);
        if (clip==null)
            return;
        clip.setSpeed(speed.oldSpeed);
        timelineView.updateClipDuration(speed.index);
        timelineView.changeSpeed(speed.index);
    }

    @Override
    public void changeSpeedRedo(CXEUndoRedoSpeed speed) {
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if(track==null)
            return;
        CXETimelineClip clip = track.getClip(speed.index);
        if (clip==null)
            return;
        clip.setSpeed(speed.newSpeed);
        timelineView.updateClipDuration(speed.index);
        timelineView.changeSpeed(speed.index);
    }

    @Override
    public void timelineUpdateBackgroundMusicUndo( CXEUndoRedoTimelineUpdateBackgroundMusic music ) {
        music.redoTime = timelineView.getCurrentTime();
        mainEdit.get().getTimelineDataOperate().setBackgroundMusicTrackJson(music.jsonTrackBefore);
        timelineView.showMusic(mainEdit.get().getTimelineDataOperate().backgroundMusicTrack()!=null);
    }

    @Override
    public void timelineUpdateBackgroundMusicRedo( CXEUndoRedoTimelineUpdateBackgroundMusic music ) {
        mainEdit.get().getTimelineDataOperate().setBackgroundMusicTrackJson(music.jsonTrackAfter);
        timelineView.showMusic(mainEdit.get().getTimelineDataOperate().backgroundMusicTrack()!=null);
    }

    /**
     * Re-syncs the music and filter indicators and the template display with the current data
     * after a template change.
     */
    private void updateTimelineViewAfterSetTimelineTemplate(){
        timelineView.showMusic(this.timelineDataOperate.backgroundMusicTrack()!=null);
        this.timelineView.showFilter(this.timelineData.getFilter()!=null);
        this.timelineView.updateTemplate();
    }

    @Override
    public void timelineSetTemplateUndo( CXEUndoRedoSetTimelineTemplate template ) {
        template.redoTime = timelineView.getCurrentTime();
        timelineDataOperate.data().setTimelineSetTimelineTemplateParameter(template.templateDataOld);
        timelineDataOperate.setBackgroundMusicTrackJson(template.beforeBackgroundMusic);

        CXEFxObject obj = null ;
        if( !template.beforeTimelineFliter.isEmpty() )
            obj = CXEEditGlobal.getInstance().getFxCreator().create(template.beforeTimelineFliter);
        this.timelineData.setFilter(obj);

        CXETimelineTrack track = this.timelineData.getTrack( CXETimelineTrackType.Video );
        if( track != null ){
            if( template.templateType == CXETLTemplateData.CXETLTemplateType.A ){
                track.addTransition(0,-1,template.beforeTransitionFxs);
            }else if( template.templateType == CXETLTemplateData.CXETLTemplateType.B ){
                track.updateClips(0,-1,template.beforeClips);
            }
        }
        updateTimelineViewAfterSetTimelineTemplate();
    }

    @Override
    public void timelineSetTemplateRedo( CXEUndoRedoSetTimelineTemplate template ) {
        this.timelineData.setTempleate( template.templateData );
        timelineDataOperate.data().setTimelineSetTimelineTemplateParameter(template.templateData);
        updateTimelineViewAfterSetTimelineTemplate();
    }

}
