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
 * Applies undo and redo records to the timeline data and the timeline view. Every *Undo callback
 * first stores the current playhead with setRedoTime, so the matching redo can seek back to it.
 * The *Redo callbacks never store a time.
 */
public class CXEEditUndoRedo implements CXEUndoRedoDelegate {

    private CXEUndoManager undoredo = null ;
    /**
     * Held weakly so this helper does not keep the editor alive. Every path calls get() without a
     * check, so the editor must outlive any undo or redo.
     */
    private WeakReference<CXEMainEdit> mainEdit = null ;
    private CXEUndoRedoPreData preAddUndoData = null ;

    private CXETimeline timelineData = null ;
    private CXETimelineView timelineView = null ;
    private CXEEngineOperate engine = null ;
    private CXETimelineDataOperate timelineDataOperate;

    public CXEEditUndoRedo(){
    }

    public void initialization( CXEMainEdit mainEdit , CXETimeline timelineData , CXETimelineView timelineView , CXEEngineOperate engine , CXETimelineDataOperate dataOperate ){
        this.mainEdit = new WeakReference<>(mainEdit);
        this.timelineData = timelineData ;
        this.timelineView = timelineView ;
        this.engine = engine ;
        this.timelineDataOperate = dataOperate;
        // preAddUndoData starts fresh, so records added before the first preAddUndo get that
        // object's default time.
        preAddUndoData = new CXEUndoRedoPreData();

        this.undoredo = new CXEUndoManager() ;
        this.undoredo.initialization(this);
    }

    /**
     * After this, every public entry point dereferences cleared fields. Call it only once no more
     * undo, redo or addUndo can arrive.
     */
    public void uninitialization(){
        timelineData = null ;
        timelineView = null ;
        mainEdit = null;
        engine = null ;
    }

    private void seek(double time,boolean bEngine,boolean bReloadData) {
        if (bReloadData) {
            // The view is scrolled only when bReloadData is set, and the engine is sought only
            // when bEngine is set. The editor is always notified and scrolls its audio menu.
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
        // Must be called before the edit moves the playhead. addUndo stamps this saved time onto
        // the record, and onUndo later seeks back to it.
        preAddUndoData.time = timelineView.getCurrentTime();
    }

    /**
     * 添加撤销数据，内部已处理数据类型和时间
     * @param type
     * @param data
     */
    public void addUndo(CXEUndoRedoType type , CXEUndoRedoData data ){
        // 设置类型
        data.setType(type);
        // The time comes from the last preAddUndo, not from the current playhead. If preAddUndo
        // was skipped, the record gets an older time.
        data.setTime(preAddUndoData.time);

        this.undoredo.addUndo(data);

        //需要先保存
        mainEdit.get().saveTimelineData();
        //在所有有编辑操作后，都需要执行buildGeoinformation
        timelineDataOperate.buildGeoinformation();
        // 更新引擎或者seek引擎
        updateEngine(data.getNotifyEngineType()==CXEUndoRedoNotifyEngineType.Seek,type);

        mainEdit.get().update();
    }

    /**
     * 执行撤销
     */
    public void onUndo(){
        if (!this.undoredo.canUndo())
            return;

        final CXEUndoRedoData data = this.undoredo.undo();

        //需要先保存
        mainEdit.get().saveTimelineData();
        //在所有有编辑操作后，都需要执行buildGeoinformation
        timelineDataOperate.buildGeoinformation();
        // 更新引擎或者seek引擎
        updateEngine(data.getNotifyEngineType()==CXEUndoRedoNotifyEngineType.Seek,data.getType());

        if(data!=null)
        {
            // The seek runs about 20 ms later on this thread's Looper, so only after update()
            // below has run. new Handler() with no arguments needs the calling thread to have a
            // Looper, so onUndo must be called from such a thread, usually the main one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // getTime() is the playhead stamped by addUndo from preAddUndo, so undo
                    // returns to where the user stood before the edit.
                    seek(data.getTime(),true,true);
                }
            },20);
        }

        mainEdit.get().update();
    }

    /**
     * 执行回退
     */
    public void onRedo(){
        if( !undoredo.canRedo() )
            return ;
        final CXEUndoRedoData data = undoredo.redo();

        //需要先保存
        mainEdit.get().saveTimelineData();
        //在所有有编辑操作后，都需要执行buildGeoinformation
        timelineDataOperate.buildGeoinformation();

        // 更新引擎或者seek引擎
        updateEngine(data.getNotifyEngineType()==CXEUndoRedoNotifyEngineType.Seek,data.getType());

        if(data!=null)
        {
            // Same deferred seek as onUndo, but to the playhead stored by the matching *Undo
            // callback through setRedoTime.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    seek(data.getRedoTime(),true,true);
                }
            },20);
        }

        mainEdit.get().update();
    }

    private void updateEngine( boolean seek , CXEUndoRedoType type  ){
        if ( seek ) {
            // The Seek case seeks to the view's current time with updateSeek. The other case
            // reloads the whole engine. The undo type is passed in but not used.
            double time = timelineView.getCurrentTime() ;
            engine.seek(time , CXEngineInterface.SeekParam.SEEK_TYPE.updateSeek);
        }else {
            engine.updateEngine();
        }
    }

    @Override
    public void imageCropKeyFramesUndo(CXEUndoRedoImageCropKeyFrames redo) {
        redo.setRedoTime(timelineView.getCurrentTime());
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if (track != null) {
            CXETimelineClip clip = track.getClip(redo.getIndex());
            if (clip != null) {
                clip.setImageCropKeyFrames(redo.getKeyFramesOld());
            }
        }
    }

    @Override
    public void imageCropKeyFramesRedo(CXEUndoRedoImageCropKeyFrames redo) {
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if (track != null) {
            CXETimelineClip clip = track.getClip(redo.getIndex());
            if (clip != null) {
                clip.setImageCropKeyFrames(redo.getKeyFramesNew());
            }
        }
    }

    @Override
    public void addClipUndo(CXEUndoRedoAddClips redo){
        redo.setRedoTime(timelineView.getCurrentTime());
        timelineView.removeVideoClips(redo.getIndex(), redo.getClips().size());
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if(track!=null){
            track.removeClips(redo.getIndex(), redo.getClips().size());

            // After the inserted block is removed, index - 1 is the clip that preceded it. Its out
            // transition is restored from the record, or removed when the record holds none.
            CXETimelineClip currentClip = track.getClip(redo.getIndex()-1);

            if (currentClip != null) {
                if (redo.getFrontTransitionData()!=null) {
                    if (redo.getFrontTransitionData().getTransitionFx()!=null) {
                        currentClip.json2Fx(false, redo.getFrontTransitionData().getTransitionFx());
                        currentClip.setTransitionOutDuration(redo.getFrontTransitionData().getTransitionOutDuration());
                    }
                } else {
                    currentClip.removeTransitionFx(true);
                }

                //同时可能需要修改下一个的转场in值
                CXETimelineClip nextClip = track.nextClip(currentClip.getIdentify());
                if (nextClip!=null) {
                    nextClip.setTransitionInDuration(redo.getRearTransitionIn());
                }

            }
        }
        timelineView.updateFxFlag(redo.getIndex()-1, false, true);
        timelineView.updateClipDuration(redo.getIndex()-1);
        timelineView.updateClipDuration(redo.getIndex());
    }
    @Override
    public void addClipRedo(CXEUndoRedoAddClips redo){

        CXETimelineVideoClipView clipView = timelineView.getVideoClipView(redo.getIndex()-1);
        if(clipView!=null) {
            // The clip before the insertion point loses its out transition, because the inserted
            // clips now follow it.
            CXEEditTranslate.clipHandle2Data(clipView.getClipData()).removeTransitionFx(false);
        }

        mainEdit.get().getTimelineDataOperate().addTimelineData(redo.getIndex(),redo.getPosition(),redo.getClips());
        timelineView.addVideoClips( redo.getIndex() , redo.getClips().size());

        timelineView.updateFxFlag(redo.getIndex()-1, false, true);
        timelineView.updateClipDuration(redo.getIndex()-1);
        // For example, index 3 with 2 clips inserts at 3 and 4, so the first clip after the block
        // is at 5.
        timelineView.updateClipDuration(redo.getIndex()+ redo.getClips().size());
    }

    @Override
    public void addAudioUndo( CXEUndoRedoAddAudio redo ){
        redo.setRedoTime(timelineView.getCurrentTime());
        // Undo replaces the whole audio track with the JSON snapshot in the record, then rebuilds
        // the audio view. The clip index is found by uuid.
        timelineDataOperate.setAudioTrackJson(redo.getTrack());
        CXETimelineTrack track = timelineDataOperate.audioTrack();
        if(track!=null){
            timelineView.updateAudioTrackData(track.getClips().size() ,  track.getClipIndex(track.getClip(redo.getUuid())) );
        }else{
            timelineView.updateAudioTrackData(0,0);
        }
    }

    @Override
    public void addAudioRedo( CXEUndoRedoAddAudio redo ){
        CXETimelineTrack track = timelineDataOperate.audioTrack();
        if( track == null ){
            // Redo may run after the audio track itself was removed, so the track is created again
            // when it is missing.
            timelineDataOperate.addAudioTrack();
        }
        track = timelineDataOperate.audioTrack();
        if(track!=null) {
            try {
                // The original identify is passed back in, so later records that find this clip by
                // uuid still match. A malformed path only logs, and nothing is added.
                CXETimelineClip clip = track.addAudioFile(redo.getItem().name,new URL("file://"+redo.getItem().path),redo.getPosition(),redo.getItem().duration,redo.getItem().identify);
                timelineView.updateAudioTrackData(track.getClips().size(),   track.getClipIndex(clip) );
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void deleteClipUndo(CXEUndoRedoDeleteClip redo) {
        redo.setRedoTime(timelineView.getCurrentTime());
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if(track!=null){

            try {
                // The clip is re-added from its saved JSON. The view is extended only if the track
                // now holds a clip at the recorded index.
                track.addClip(redo.getJson());
                engine.updateEngine();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(track.getClip(redo.getIndex())!=null)
            {
                timelineView.addVideoClips(redo.getIndex(),1);
            }

            CXETimelineClip preClip = track.getClip(redo.getIndex()-1);

            // The out transition of the clip before is restored only when the record holds one.
            // The fx itself is applied only when the saved fx is non-null.
            if (preClip!=null&&redo.getPrevTransitionData()!=null) {
                if (redo.getPrevTransitionData().getTransitionFx()!=null) {
                    preClip.json2Fx(false, redo.getPrevTransitionData().getTransitionFx());
                }
                preClip.setTransitionOutDuration(redo.getPrevTransitionData().getTransitionOutDuration());
            }

            CXETimelineClip nextClip = track.getClip(redo.getIndex()+1);
            if (nextClip!=null) {
                nextClip.setTransitionInDuration(redo.getNextTransitionIn());
            }
            timelineView.updateFxFlag(redo.getIndex()-1, false, true);
            timelineView.updateFxFlag(redo.getIndex(), false, true);
            timelineView.updateClipDuration(redo.getIndex()-1);
            timelineView.updateClipDuration(redo.getIndex());
            timelineView.updateClipDuration(redo.getIndex()+1);
        }
    }

    @Override
    public void deleteClipRedo(CXEUndoRedoDeleteClip redo) {
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if(track!=null){

            CXETimelineClip clip = track.getClip(redo.getIndex());
            CXETimelineClip prevClip = track.getClip(redo.getIndex()-1);
            if (prevClip!=null) {
                // The two neighbours become adjacent after the delete. The out transition of the
                // clip before is removed, and the in duration of the clip after is zeroed.
                prevClip.removeTransitionFx(false);
            }
            CXETimelineClip nextClip = track.getClip(redo.getIndex()+1);
            if (nextClip!=null) {
                nextClip.setTransitionInDuration(0);
            }
            timelineView.removeVideoClips(redo.getIndex(), 1);
            timelineView.setViewBlank();
            // The view is removed before the data, while the view indexes still match the track.
            track.removeClip(clip.getIdentify());
        }
        timelineView.updateFxFlag(redo.getIndex()-1, false, true);
        timelineView.updateClipDuration(redo.getIndex()-1);
        timelineView.updateClipDuration(redo.getIndex());
    }

    @Override
    public void changeClipAddressUndo(CXEUndoRedoAddressClip redo) {
        redo.setRedoTime(timelineView.getCurrentTime());
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if(track!=null){
            CXETimelineClip clip = track.getClip(redo.getIndex());
            if (clip!=null) {
                // Only the display status changes here. addUndo and onUndo rebuild geoinformation
                // afterwards.
                clip.getGeoinformation().displayStatusType = redo.getOldType();
            }
            mainEdit.get().updateAudioClipAddressState(redo.getIndex());
        }
    }

    @Override
    public void changeClipAddressRedo(CXEUndoRedoAddressClip redo) {
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if(track!=null){
            CXETimelineClip clip = track.getClip(redo.getIndex());
            if (clip!=null) {
                clip.getGeoinformation().displayStatusType = redo.getNewType();
            }
            mainEdit.get().updateAudioClipAddressState(redo.getIndex());
        }
    }

    @Override
    public void deleteAudioUndo(CXEUndoRedoDeleteAudio redo) {
        redo.setRedoTime(timelineView.getCurrentTime());
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Audio);
        if (track != null) {
            track.addAudio(redo.getClip(), redo.getIndex());
            // The clip is found again by uuid to get its view index, because addAudio places it by
            // the recorded index.
            CXETimelineClip clip = track.getClip(redo.getUuid());
            if (clip != null) {
                timelineView.addAudio(this.timelineData.getTrack(CXETimelineTrackType.Audio).getClipIndex(clip));
            }
        }
    }

    @Override
    public void deleteAudioRedo(CXEUndoRedoDeleteAudio redo) {
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Audio);
        if (track != null) {
            CXETimelineClip clip = track.getClip(redo.getUuid());
            timelineView.removeAudioClip(track.getClipIndex(clip));
            timelineView.setViewBlank();
            track.removeClip(clip.getIdentify());
        }
    }

    // 刷新交换片段附近的转场标记和时长
    public void exchangeClipUpdate(int index){
        // Called with frontIndex - 1, so for adjacent clips this covers the previous, front, rear
        // and next positions. For example, frontIndex 2 refreshes indexes 1 to 4.
        for (int i = index; i < index+4; i++) {
            timelineView.updateFxFlag(i, false, true);
            timelineView.updateClipDuration(i);
        }
    }

    @Override
    public void exchangeClipUndo(CXEUndoRedoExchangeClip redo) {
        redo.setRedoTime(timelineView.getCurrentTime());
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if (track == null)
            return;

        CXETimelineClip clip1 = track.getClip(redo.getFrontIndex());
        CXETimelineClip clip2 = track.getClip(redo.getRearIndex());

        CXETimelineClip preClip = track.prevClip(clip1.getIdentify());
        CXETimelineClip nextClip = track.nextClip(clip2.getIdentify());

        // Snapshot slots are fixed: [0] clip before the pair, [1] clip at the rear index, [2] clip
        // at the front index, [3] clip after the pair. Transitions are attached before the swap
        // back. Both indexes must hold clips, because clip1 and clip2 are dereferenced before the
        // null check.
        CXETimelineDataOperate.clipAttachTransitionData(preClip,redo.getEffectClips()[0]);
        CXETimelineDataOperate.clipAttachTransitionData(clip2,redo.getEffectClips()[1]);
        CXETimelineDataOperate.clipAttachTransitionData(clip1,redo.getEffectClips()[2]);
        CXETimelineDataOperate.clipAttachTransitionData(nextClip,redo.getEffectClips()[3]);

        if(clip1!=null&&clip2!=null) {
            timelineView.exchangeVideoClip(redo.getFrontIndex(), redo.getRearIndex());
            track.exchangeClipPosition(clip1, clip2);
        }

        exchangeClipUpdate(redo.getFrontIndex()-1);
    }

    @Override
    public void exchangeClipRedo(CXEUndoRedoExchangeClip redo) {
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if (track == null)
            return;

        CXETimelineClip clip1 = track.getClip(redo.getFrontIndex());
        CXETimelineClip clip2 = track.getClip(redo.getRearIndex());

        CXETimelineClip preClip = track.prevClip(clip1.getIdentify());
        CXETimelineClip nextClip = track.nextClip(clip2.getIdentify());

        // Recomputes the transitions of all four neighbours for the new order before the clips are
        // swapped in the view and the data.
        CXETimelineDataOperate.exchangeClipHandleTransition(preClip,clip1,clip2,nextClip);

        if(clip1!=null&&clip2!=null) {
            timelineView.exchangeVideoClip(redo.getFrontIndex(), redo.getRearIndex());
            track.exchangeClipPosition(clip1, clip2);
        }

        exchangeClipUpdate(redo.getFrontIndex()-1);
    }

    @Override
    public void cutClipUndo(CXEUndoRedoCutClip redo) {
        redo.setRedoTime(timelineView.getCurrentTime());
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if(track!=null){
            CXETimelineClip clip = track.getClip(redo.getIndex());
            if (clip!=null) {
                // Restores the pre-cut length from the first half's trim-in. For example, trimIn
                // 2.0 and originalDuration 5.0 give trimOut 7.0.
                clip.setTrimOut(clip.getTrimIn() + redo.getOriginalDuration());
                if(redo.getTransitionData()!=null) {
                    if (redo.getTransitionData().getTransitionFx()!=null) {
                        clip.json2Fx(false,redo.getTransitionData().getTransitionFx());
                    }
                    clip.setTransitionOutDuration(redo.getTransitionData().getTransitionOutDuration());
                }
            }
            // After a cut, the second half sits at index + 1. It is removed from the view before
            // the data, while the view indexes still match.
            CXETimelineClip nextClip = track.getClip(redo.getIndex()+1);
            if (nextClip!=null) {
                timelineView.removeVideoClips(redo.getIndex() + 1, 1);
                track.removeClip(nextClip.getIdentify());
            }
        }
        CXETimelineVideoClipView clipView = timelineView.getVideoClipView(redo.getIndex());
        if(clipView!=null) {
            clipView.updateData();
        }
        timelineView.updateFxFlag(redo.getIndex(), false, true);
        timelineView.changeMoveMatterHandler(redo.getIndex());
    }

    @Override
    public void cutClipRedo(CXEUndoRedoCutClip redo) {
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if(track!=null){
            CXETimelineClip clip = track.getClip(redo.getIndex());
            try {
                // If the cut throws, the view is not split, but the flags below are still
                // refreshed for both positions.
                track.cutClip(clip, redo.getPosition());
                timelineView.cutVideoClip(redo.getIndex());
            } catch (Exception e) {
                e.printStackTrace();
            }
            timelineView.updateFxFlag(redo.getIndex(), false, true);
            timelineView.updateFxFlag(redo.getIndex()+1, true, true);
            timelineView.updateMuteFlag(redo.getIndex());
            timelineView.updateMuteFlag(redo.getIndex()+1);
        }
    }

    @Override
    public void cutAudioUndo(CXEUndoRedoCutAudio redo) {
        redo.setRedoTime(timelineView.getCurrentTime());
        timelineDataOperate.setAudioTrackJson(redo.getTrack());
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Audio);
        if (track != null) {
            timelineView.updateAudioTrackData(track.getClips().size(), track.getClipIndex(track.getClip(redo.getUuid())));
        }
    }

    @Override
    public void cutAudioRedo(CXEUndoRedoCutAudio redo) {
        // Resets the audio track to the snapshot kept in the record, then repeats the cut. Redo
        // then always starts from the same state that undo restored.
        timelineDataOperate.setAudioTrackJson(redo.getTrack());
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Audio);
        if (track != null) {
            CXETimelineClip clip = track.getClip(redo.getUuid());

            if(clip!=null){
                try {
                    track.cutAudio(clip, redo.getPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            timelineView.updateAudioTrackData(track.getClips().size(), track.getClipIndex(track.getClip(redo.getUuid())));
        }
    }

    @Override
    public void trimUndo( CXEUndoRedoTrim redo ) {
        redo.setRedoTime(timelineView.getCurrentTime());
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if(track!=null){
            CXETimelineClip clip = track.getClip(redo.getIndex());
            if( redo.isTrimin() )
                clip.setTrimIn(redo.getOriginalValue());
            else
                clip.setTrimOut(redo.getOriginalValue());

            track.trimClip(clip,redo.isTrimin());

            CXETimelineVideoClipView clipView = timelineView.getVideoClipView(redo.getIndex());
            if(clipView!=null){
                clipView.updateData();
            }
        }
    }
    @Override
    public void trimRedo( CXEUndoRedoTrim redo ) {
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if(track!=null){
            CXETimelineClip clip = track.getClip(redo.getIndex());
            if( redo.isTrimin() )
                clip.setTrimIn(redo.getNewValue());
            else
                clip.setTrimOut(redo.getNewValue());

            track.trimClip(clip,redo.isTrimin());
        }
        CXETimelineVideoClipView clipView = timelineView.getVideoClipView(redo.getIndex());
        if(clipView!=null){
            clipView.updateData();
        }
    }

    @Override
    public void trimAudioUndo( CXEAudioUndoRedoTrim redo ) {
        redo.setRedoTime(timelineView.getCurrentTime());
        timelineDataOperate.setAudioTrackJson(redo.getTrack());
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Audio);
        if(track!=null){
            timelineView.updateAudioTrackData(track.getClips().size(),track.getClipIndex(track.getClip(redo.getUuid())));
        }
    }

    @Override
    public void trimAudioRedo( CXEAudioUndoRedoTrim redo ) {
        // Starts from the recorded track snapshot, so the trim delta is applied once, to the
        // original values.
        timelineDataOperate.setAudioTrackJson(redo.getTrack());
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Audio);

        if(track!=null){
            CXETimelineClip clip = track.getClip(redo.getUuid());
            if(redo.isTrimin()) {
                clip.setTrimIn(redo.getNewValue());
                // A trim-in shifts the clip start by the same amount, so the remaining audio stays
                // in place on the timeline. For example, trimIn 1.0 to 1.5 at position 10.0 gives
                // position 10.5.
                clip.setPosition(clip.getPosition() + (redo.getNewValue() - redo.getOriginalValue()));
            }else
                clip.setTrimOut(redo.getNewValue());
            // Re-sets the position through the track so the track applies the new start.
            track.moveClip(clip.getIdentify(),clip.getPosition());
            timelineView.updateAudioTrackData(track.getClips().size(),track.getClipIndex(track.getClip(redo.getUuid())));
        }
    }

    @Override
    public void moveAudioUndo( CXEAudioUndoRedoMove redo ) {
        redo.setRedoTime(timelineView.getCurrentTime());
        timelineDataOperate.setAudioTrackJson(redo.getTrack());
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Audio);
        if(track!=null){
            timelineView.updateAudioTrackData(track.getClips().size(),track.getClipIndex(track.getClip(redo.getUuid())));
        }
    }

    @Override
    public void moveAudioRedo( CXEAudioUndoRedoMove redo ) {
        timelineDataOperate.setAudioTrackJson(redo.getTrack());
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Audio);

        if(track!=null){
            track.moveClip(redo.getUuid(),redo.getNewValue());
            timelineView.updateAudioTrackData(track.getClips().size(),track.getClipIndex(track.getClip(redo.getUuid())));
        }
    }

    @Override
    public void addCGUndo(CXEUndoRedoAddCG redo) {
        redo.setRedoTime(timelineView.getCurrentTime());
        timelineData.removeTrack(redo.getTrackIdentify());
        timelineView.setViewBlank();
    }

    @Override
    public void addCGRedo(CXEUndoRedoAddCG redo) {
        CXETimelineTrack track = timelineData.addTrack(redo.getTrackType());
        // Reuses the recorded identify, so later records that look this track up by identify still
        // find it.
        track.setIdentify(redo.getTrackIdentify());
        try {
            track.addClip(redo.getJson());
        } catch (Exception e) {
            e.printStackTrace();
        }
        timelineView.setViewBlank();
    }

    private void updateCGUndoRedo( CXEUndoRedoUpdateCG redo ) {
        CXETimelineTrack track = this.timelineData.getTrack(redo.getTrackIdentify());
        if( track == null )
            return ;
        CXETimelineClip clip = track.getClip(0);
        if( clip == null )
            return ;
        //keep the old clip json
        CXEJsonNode json = track.clip2Json(clip.getIdentify());
        try {
            track.updateClip(redo.getJson());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Swap: the clip's JSON from before the update goes back into the record. The same record
        // then toggles between the two states on each undo and redo. Only clip 0 of the CG track
        // is touched.
        redo.setJson(json);
        timelineView.setViewBlank();
    }

    @Override
    public void updateCGUndo( CXEUndoRedoUpdateCG redo ) {
        redo.setRedoTime(timelineView.getCurrentTime());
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
        redo.setRedoTime(timelineView.getCurrentTime());
        CXETimelineTrack track = timelineData.addTrack(redo.getTrackType());
        // The track is rebuilt with its old type and identify, so records created after the delete
        // still match it.
        track.setIdentify(redo.getTrackIdentify());
        try {
            track.addClip(redo.getJson());
        } catch (Exception e) {
            e.printStackTrace();
        }
        timelineView.setViewBlank();
    }

    @Override
    public void deleteCGRedo( CXEUndoRedoDeleteCG redo ) {
        timelineData.removeTrack(redo.getTrackIdentify());
        timelineView.setViewBlank();
    }

    private void updateTransitionFxUndoRedo(int index){
        CXETimelineVideoClipView clipView = timelineView.getVideoClipView(index);
        // A transition spans this clip and the next one, so the shown durations of both are
        // refreshed.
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
        redo.setRedoTime(timelineView.getCurrentTime());
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if( track == null )
            return;
        CXETimelineClip clip = track.getClip(redo.getIndex());
        if( clip == null )
            return;
        if( redo.isInner() ) {
            //内置
            if( redo.getInnerFxBefore() != null ){
                clip.json2Fx(true,redo.getInnerFxBefore());
            }else{
                //没有fx
                clip.removeAllInnerFx();
            }

            timelineView.updateFxFlag(redo.getIndex(), true, false);
        }else{
            //转场 , 页面使用该位置的第一个片段
            if (redo.getTransitionDataBefore()!=null) {
                if (redo.getTransitionDataBefore().getTransitionFx()!=null) {
                    clip.json2Fx(false,redo.getTransitionDataBefore().getTransitionFx());
                    clip.setTransitionOutDuration(redo.getTransitionDataBefore().getTransitionOutDuration());
                    //同时需要修改正向转场的值
                    CXETimelineClip nextClip = track.nextClip(clip.getIdentify());
                    // A negative recorded in duration means the next clip's in duration is left
                    // unchanged.
                    if (nextClip!=null&&redo.getNextTransitionInBefore()>=0) {
                        nextClip.setTransitionInDuration(redo.getNextTransitionInBefore());
                    }
                }else{
                    clip.removeTransitionFx(false);
                }
            }

            updateTransitionFxUndoRedo(redo.getIndex());
            timelineView.updateFxFlag(redo.getIndex(), false, true);
        }
    }

    @Override
    public void updateFxRedo( CXEUndoRedoUpdateFx redo ) {
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if( track == null )
            return;
        CXETimelineClip clip = track.getClip(redo.getIndex());
        if( clip == null )
            return;
        if( redo.isInner() ){
            //内置
            if( redo.getInnerFxAfter() != null ){
                clip.json2Fx(true,redo.getInnerFxAfter());
            }else{
                //没有fx
                clip.removeAllInnerFx();
            }

            timelineView.updateFxFlag(redo.getIndex(), true, false);
        }else{
            //转场
            if (redo.getTransitionDataAfter()!=null) {
                if (redo.getTransitionDataAfter().getTransitionFx()!=null) {
                    clip.json2Fx(false,redo.getTransitionDataAfter().getTransitionFx());
                    clip.setTransitionOutDuration(redo.getTransitionDataAfter().getTransitionOutDuration());
                    //同时需要修改正向转场的值
                    CXETimelineClip nextClip = track.nextClip(clip.getIdentify());
                    if (nextClip!=null&&redo.getNextTransitionInAfter()>=0) {
                        nextClip.setTransitionInDuration(redo.getNextTransitionInAfter());
                    }
                }else{
                    clip.removeTransitionFx(false);
                }
            }

            updateTransitionFxUndoRedo(redo.getIndex());
            timelineView.updateFxFlag(redo.getIndex(), false, true);
        }
    }

    @Override
    public void updateFxDurationUndo( CXEUndoRedoUpdateFxDuration duration ) {
        duration.setRedoTime(timelineView.getCurrentTime());
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if( track == null )
            return ;
        CXETimelineClip clip = track.getClip(duration.getIndex());
        if( clip == null )
            return ;
        //maybe only for transition
        clip.changeTransitionFxTime(duration.getOldTime());
        // 修改结束的时候，重新计算所有相关flag位置
        updateTransitionFxUndoRedo(duration.getIndex());
        timelineView.updateFxFlag(duration.getIndex(), false, true);
    }

    @Override
    public void updateFxDurationRedo( CXEUndoRedoUpdateFxDuration duration ) {
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if( track == null )
            return ;
        CXETimelineClip clip = track.getClip( duration.getIndex() );
        if( clip == null )
            return ;
        //maybe only for transition
        clip.changeTransitionFxTime(duration.getNewTime());
        // 修改结束的时候，重新计算所有相关flag位置
        updateTransitionFxUndoRedo(duration.getIndex());
        timelineView.updateFxFlag(duration.getIndex(), false, true);
    }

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
        // Only the inner Mask fx is touched. A circle snapshot takes precedence over a rectangle
        // one. An fx of the other shape is left unchanged.
        if( circle != null ){
            if( obj instanceof CXEFxCircleMaskInterface ){
                CXEFxCircleMaskInterface if1 = (CXEFxCircleMaskInterface)obj;
                // A clone is set, so later edits to the live mask do not change the record's
                // snapshot.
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
        redo.setRedoTime(timelineView.getCurrentTime());
        adjustFxUndoRedo( redo.getIndex() , redo.getCircleMaskBefore() , redo.getRectangleMaskBefore() );
    }

    @Override
    public void adjustFxRedo(CXEUndoRedoAdjustFx redo) {
        adjustFxUndoRedo( redo.getIndex() , redo.getCircleMaskAfter() , redo.getRectangleMaskAfter() );
    }

    @Override
    public void clipVolumeUndo( CXEUndoRedoClipVolume redo ) {
        redo.setRedoTime(timelineView.getCurrentTime());
        CXETimelineTrack track = this.timelineData.getTrack(redo.getType());

        if( track == null )
            return ;
        CXETimelineClip clip = track.getClip(redo.getUuid());
        if( clip != null ){
            clip.setVolume(redo.getBefore());
        }
        if( redo.getType() == CXETimelineTrackType.Audio ){
            //update ui
            int offset = track.getClipIndex(clip);
            timelineView.updateAudio(offset);

            //不显示不更新ui
            if (timelineView.getShowAudio()==null) {
                return;
            }

            //需要找到当前的项目，即判断引用
            mainEdit.get().updateAudioMenueState();
        }else if( redo.getType() == CXETimelineTrackType.Video ){
            // With no current video clip, the mute flag and the material state are not refreshed.
            if (timelineView.currentClip(false)==null) {
                return;
            }
            timelineView.updateMuteFlag(track.getClipIndex(clip));
            mainEdit.get().updateMatterState();
        }
        else if (redo.getType() == CXETimelineTrackType.BackgroundAudio){
            mainEdit.get().updateBGMState();
        }
    }

    @Override
    public void clipVolumeRedo( CXEUndoRedoClipVolume redo ) {
        CXETimelineTrack track = this.timelineData.getTrack( redo.getType() );
        if( track == null )
            return ;
        CXETimelineClip clip = track.getClip( redo.getUuid() );
        if( clip != null ){
            clip.setVolume(redo.getAfter());
        }
        if( redo.getType() == CXETimelineTrackType.Audio ){
            //update ui
            int offset = track.getClipIndex(clip);
            timelineView.updateAudio(offset);

            //需要找到当前的项目，即判断引用
            mainEdit.get().updateAudioMenueState();
        }else if( redo.getType() == CXETimelineTrackType.Video ){
            timelineView.updateMuteFlag(track.getClipIndex(clip));
            mainEdit.get().updateMatterState();
        }
        else if (redo.getType() == CXETimelineTrackType.BackgroundAudio){
            mainEdit.get().updateBGMState();
        }
    }

    @Override
    public void timelineUpdateMatteUndo( CXEUndoRedoTimelineUpdateMatte redo ) {
        redo.setRedoTime(timelineView.getCurrentTime());
        CXEFxObject obj = null ;
        // An empty key means no matte, so null clears it. The fx creator must return a
        // CXEFxStencilData for any matte key, or the cast throws.
        if( !redo.getMatteKeyBefore().isEmpty() ){
            obj = CXEEditGlobal.getInstance().getFxCreator().create( redo.getMatteKeyBefore() );
            CXEFxStencilData data = (CXEFxStencilData)obj;
            data.setKeepAlpha( redo.getMatteKeepAlphaBefore() );
            data.setStencilImage( redo.getMatteStencilImageBefore() );
        }
        timelineData.setMatte(obj);
        timelineView.showFilter(obj!=null);
    }

    @Override
    public void timelineUpdateMatteRedo( CXEUndoRedoTimelineUpdateMatte redo ) {
        redo.setRedoTime(timelineView.getCurrentTime());
        CXEFxObject obj = null ;
        if( !redo.getMatteKeyAfter().isEmpty() ){
            obj = CXEEditGlobal.getInstance().getFxCreator().create( redo.getMatteKeyAfter() );
            CXEFxStencilData data = (CXEFxStencilData)obj;
            data.setKeepAlpha( redo.getMatteKeepAlphaAfter() );
            data.setStencilImage( redo.getMatteStencilImageAfter() );
        }
        timelineData.setMatte(obj);
        timelineView.showFilter(obj!=null);
    }

    @Override
    public void timelineUpdateFxUndo( CXEUndoRedoTimelineUpdateFx redo ) {
        redo.setRedoTime(timelineView.getCurrentTime());
        CXEFxObject obj = null ;
        // An empty key clears the timeline filter.
        if( !redo.getFxKeyBefore().isEmpty() )
            obj = CXEEditGlobal.getInstance().getFxCreator().create(redo.getFxKeyBefore());
        timelineData.setFilter(obj);
        // 需要修改时间线上的显示样式
        timelineView.showFilter(timelineData.getFilter()!=null);
    }

    @Override
    public void timelineUpdateFxRedo( CXEUndoRedoTimelineUpdateFx redo ) {
        CXEFxObject obj = null ;
        if( !redo.getFxKeyAfter().isEmpty() )
            obj = CXEEditGlobal.getInstance().getFxCreator().create( redo.getFxKeyAfter() );
        timelineData.setFilter(obj);
        // 需要修改时间线上的显示样式
        timelineView.showFilter(timelineData.getFilter()!=null);
    }

    @Override
    public void timelineUpdateTitlesUndo(CXEUndoRedoTitles redo) {
        redo.setRedoTime(timelineView.getCurrentTime());
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if(track!=null){
            //之前是否有标题
            CXETimelineClip clip0 = track.getClip(0);
            CXETimelineClip clip1 = track.getClip(1);
            if (clip1!=null&&redo.getJson()==null) {
                clip1.setTransitionInDuration(0);
            }
            timelineView.removeVideoClips(0, 1);
            timelineView.setViewBlank();
            track.removeClips(0, 1);
            timelineView.updateClipDuration(0);
            // If a title existed before, it is re-added from JSON at position 0, and its saved
            // transition and out duration are restored.
            if(redo.getJson()!=null) {
                try {
                    track.addClip(redo.getJson());
                    engine.updateEngine();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (redo.getPrevTransitionData() != null) {
                    CXETimelineClip clip = track.getClip(0);
                    clip.json2Fx(false, redo.getPrevTransitionData().getTransitionFx());
                }
                track.getClip(0).setTransitionOutDuration(redo.getTransitionOut());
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
            if(redo.getJson()!=null) {
                timelineView.removeVideoClips(0, 1);
                track.removeClips(0, 1);
            }
            // 接上次的撤销，重新添加片段
            if(redo.getClip()!=null) {
                List<CXEEditClip> clips = new ArrayList<>();
                clips.add(redo.getClip());
                timelineDataOperate.addTimelineData(0, 0, clips, CXEClipType.Titles);
            }
        }
        if(redo.getJson()!=null&&redo.getPrevTransitionData()!=null) {
            timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).
                    getClip(0).json2Fx(false, redo.getPrevTransitionData().getTransitionFx());
        }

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
        redo.setRedoTime(timelineView.getCurrentTime());
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if(track!=null){
            //之前是否有片段
            int nEndClip = track.getClips().size();
            int nContainsFxClip = nEndClip-1;
            int nLastClip = nEndClip-2;
            CXETimelineClip clip0 = track.getClip(nContainsFxClip);
            CXETimelineClip clip1 = track.getClip(nLastClip);
            if (clip1!=null&&redo.getJson()==null) {
                clip1.setTransitionOutDuration(0);
            }
            CXETimelineClip clip2 = track.getClip(nLastClip);
            if (clip2!=null) {
                clip2.removeTransitionFx(false);
            }
            timelineView.removeVideoClips(nContainsFxClip, 1);
            timelineView.setViewBlank();
            track.removeClip(clip0.getIdentify());
            // 移除片尾后剩余的片段数
            int nRemainClip = track.getClips().size();
            timelineView.updateClipDuration(nRemainClip-1);
            if(redo.getJson()!=null) {
                try {
                    track.addClip(redo.getJson());
                    engine.updateEngine();
                    if (redo.getPrevTransitionData() != null) {
                        track.getClip(nRemainClip - 1).json2Fx(false, redo.getPrevTransitionData().getTransitionFx());
                        track.getClip(nRemainClip - 1).setTransitionOutDuration(redo.getTransitionIn());
                        track.getClip(nRemainClip - 2).setTransitionInDuration(redo.getTransitionIn());
                    }
                    timelineView.addVideoClips(nRemainClip, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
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
            // Removes the earlier trailer that undo restored before appending the new one. The out
            // transition of the clip before it is cleared first when one was recorded.
            if(redo.getJson()!=null) {
                CXETimelineClip clip0 = track.getClip(nEndClip - 2);
                if (redo.getPrevTransitionData()!=null&&clip0!=null) {
                    clip0.removeTransitionFx(false);
                }
                timelineView.removeVideoClips(nEndClip - 1, 1);
                track.removeClips(nEndClip - 1, 1);
            }

            nEndClip = track.getClips().size();
            // 接上次的撤销，重新添加片段
            if(redo.getClip()!=null) {
                List<CXEEditClip> clips = new ArrayList<>();
                clips.add(redo.getClip());
                // The new trailer is appended after the last clip, at the recorded position.
                timelineDataOperate.addTimelineData(nEndClip, redo.getPosition(), clips, CXEClipType.Trailer);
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
        redo.setRedoTime(timelineView.getCurrentTime());
        // A copy always sits right after its source, at index + 1.
        timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).removeClips(redo.getIndex()+1,1);
        timelineView.removeVideoClips(redo.getIndex()+1,1);
    }

    @Override
    public void timelineCopyRedo(CXEUndoRedoCopy redo) {
        // copyClip places the copy at index + 1, which the view then mirrors.
        timelineDataOperate.copyClip(redo.getIndex());
        timelineView.addVideoClips(redo.getIndex()+1,1);
        timelineView.updateClipDuration(redo.getIndex());
    }

    @Override
    public void matterMatteUndo( CXEUndoRedoMatterMatteFx matter ) {

    }

    @Override
    public void matterMatteRedo( CXEUndoRedoMatterMatteFx matter ) {

    }

    @Override
    public void changeSpeedUndo(CXEUndoRedoSpeed speed) {
        speed.setRedoTime(timelineView.getCurrentTime());
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if(track==null)
            return;
        CXETimelineClip clip = track.getClip(speed.getIndex());
        if (clip==null)
            return;
        clip.setSpeed(speed.getOldSpeed());
        // Refreshes the shown duration after the speed change.
        timelineView.updateClipDuration(speed.getIndex());
        timelineView.changeSpeed(speed.getIndex());
    }

    @Override
    public void changeSpeedRedo(CXEUndoRedoSpeed speed) {
        CXETimelineTrack track = this.timelineData.getTrack(CXETimelineTrackType.Video);
        if(track==null)
            return;
        CXETimelineClip clip = track.getClip(speed.getIndex());
        if (clip==null)
            return;
        clip.setSpeed(speed.getNewSpeed());
        timelineView.updateClipDuration(speed.getIndex());
        timelineView.changeSpeed(speed.getIndex());
    }

    @Override
    public void timelineUpdateBackgroundMusicUndo( CXEUndoRedoTimelineUpdateBackgroundMusic music ) {
        music.setRedoTime(timelineView.getCurrentTime());
        mainEdit.get().getTimelineDataOperate().setBackgroundMusicTrackJson(music.getJsonTrackBefore());
        // The music indicator follows whether a background music track exists after the restore.
        timelineView.showMusic(mainEdit.get().getTimelineDataOperate().backgroundMusicTrack()!=null);
    }

    @Override
    public void timelineUpdateBackgroundMusicRedo( CXEUndoRedoTimelineUpdateBackgroundMusic music ) {
        mainEdit.get().getTimelineDataOperate().setBackgroundMusicTrackJson(music.getJsonTrackAfter());
        timelineView.showMusic(mainEdit.get().getTimelineDataOperate().backgroundMusicTrack()!=null);
    }

    private void updateTimelineViewAfterSetTimelineTemplate(){
        timelineView.showMusic(this.timelineDataOperate.backgroundMusicTrack()!=null);
        this.timelineView.showFilter(this.timelineData.getFilter()!=null);
        this.timelineView.updateTemplate();
    }

    @Override
    public void timelineSetTemplateUndo( CXEUndoRedoSetTimelineTemplate template ) {
        template.setRedoTime(timelineView.getCurrentTime());
        timelineDataOperate.data().setTimelineSetTimelineTemplateParameter(template.getTemplateDataOld());
        timelineDataOperate.setBackgroundMusicTrackJson(template.getBeforeBackgroundMusic());

        CXEFxObject obj = null ;
        if( !template.getBeforeTimelineFliter().isEmpty() )
            obj = CXEEditGlobal.getInstance().getFxCreator().create(template.getBeforeTimelineFliter());
        this.timelineData.setFilter(obj);

        CXETimelineTrack track = this.timelineData.getTrack( CXETimelineTrackType.Video );
        if( track != null ){
            // Type A templates restore only transitions, and type B templates restore the clips.
            // Other types only restore parameters, music and filter.
            if( template.getTemplateType() == CXETLTemplateData.CXETLTemplateType.A ){
                track.addTransition(0,-1,template.getBeforeTransitionFxs());
            }else if( template.getTemplateType() == CXETLTemplateData.CXETLTemplateType.B ){
                track.updateClips(0,-1,template.getBeforeClips());
            }
        }
        updateTimelineViewAfterSetTimelineTemplate();
    }

    @Override
    public void timelineSetTemplateRedo( CXEUndoRedoSetTimelineTemplate template ) {
        this.timelineData.setTempleate( template.getTemplateData() );
        timelineDataOperate.data().setTimelineSetTimelineTemplateParameter(template.getTemplateDataOld());
        updateTimelineViewAfterSetTimelineTemplate();
    }

}
