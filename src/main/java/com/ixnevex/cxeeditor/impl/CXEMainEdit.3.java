package com.ixnevex.cxeeditor.impl;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimeline;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCG;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGImage;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGObject;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGTitle;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGType;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClip;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineFile;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineFileType;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrack;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrackType;
import com.ixnevex.cxeeditor.baseactivity.CXEBaseActivity;
import com.ixnevex.cxeeditor.impl.bottomView.CXEBottomMenuView;
import com.ixnevex.cxeeditor.impl.cgView.CXEKeyboardToolbar;
import com.ixnevex.cxeeditor.impl.cgView.CXEKeyboardToolbarType;
import com.ixnevex.cxeeditor.impl.cgView.CXETittleWordView;
import com.ixnevex.cxeeditor.impl.data.CXERecordAudioDataManager;
import com.ixnevex.cxeeditor.impl.data.CXERecordAudioInfoItem;
import com.ixnevex.cxeeditor.impl.data.CXETittlewordPannelInfo;
import com.ixnevex.cxeeditor.impl.music.CXEAudio;
import com.ixnevex.cxeeditor.impl.music.CXEAudioFileDataManager;
import com.ixnevex.cxeeditor.impl.music.CXEAudioItem;
import com.ixnevex.cxeeditor.impl.music.CXEAudioItemModel;
import com.ixnevex.cxeeditor.impl.music.CXEAudioType;
import com.ixnevex.cxeeditor.impl.music.CXEChoseAudioDelegate;
import com.ixnevex.cxeeditor.impl.music.CXEChoseAudioView;
import com.ixnevex.cxeeditor.impl.timeline.CXETimelineView;
import com.ixnevex.cxeeditor.impl.utils.CXEAudioInstance;
import com.ixnevex.cxeeditor.impl.utils.CXEEngineOperate;
import com.ixnevex.cxeeditor.impl.utils.CXETimelineDataOperate;
import com.ixnevex.cxeeditor.impl.view.CXEMediaControlView;
import com.ixnevex.cxeeditor.impl.view.CXERecordAudioViewListener;
import com.ixnevex.cxengine.CXEngineInterface;
import com.ixnevex.cxengine.implement.compositing.CXCGController;
import com.ixnevex.cxeutility.source.CXEPath;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Main editing screen. It links the timeline, the preview, the bottom menu and the audio picker,
 * and keeps undo entries for timeline changes.
 */
public class CXEMainEdit extends CXEBaseActivity implements Application.ActivityLifecycleCallbacks, CXERecordAudioViewListener {


    /**
     * 目前正在编辑的A区域
     */
    private boolean isEditAnimation = false;
    /**
     * 目前正在编辑的B区域
     */
    private boolean isEditCGContainer = false;
    /**
     * While mask adjustment is on, taps on the preview do not open CG editors.
     */
    private boolean isAdjustMask = false;
    private CXETimelineView timeLineView;
    private CXEMediaPlayView mediaPlayView;
    private CXEBottomMenuView mvMenuView;
    private Context context;
    /**
     * 主要是timeline的一些操作
     */
    private CXETimelineDataOperate timelineDataOperate;

    private Handler handler;
    /**
     * All playback, stop and seek requests go through this one engine wrapper.
     */
    private CXEEngineOperate engine = new CXEEngineOperate();
    private CXETittleWordView tittlewordView = null;
    private CXEKeyboardToolbar keyBoard = null;
    /**
     * 知道当前去选择的音频类型
     */
    private CXEAudioType chooseAudioType = CXEAudioType.UnKnow;
    private CXEChoseAudioView choseAudioView;
    /**
     * Serves the audio picker. Each call acts on chooseAudioType, which must be set before the
     * picker opens.
     */
    CXEChoseAudioDelegate choseAudioDelegate=new CXEChoseAudioDelegate() {
        @Override
        public void add(int index,double len) {

            choseAudioView.setVisibility(View.GONE);
            if (chooseAudioType==CXEAudioType.MusicSubject){

                CXEAudio.getInstance().copyFile(index,CXEAudioType.MusicSubject);
                String identify=CXEAudio.getInstance().identify(index,CXEAudioType.MusicSubject);
                String path=CXEAudio.getInstance().audioPath(index,CXEAudioType.MusicSubject);
                String name=CXEAudio.getInstance().fileName(index,CXEAudioType.MusicSubject);

                // preAddUndo runs before either JSON snapshot is taken, as in delete().
                undoredo.preAddUndo();
                CXEUndoRedoTimelineUpdateBackgroundMusic undoData = new CXEUndoRedoTimelineUpdateBackgroundMusic();

                // The before snapshot must be taken before the track is created or cleared, or
                // undo would restore the changed state.
                undoData.jsonTrackBefore = timelineDataOperate.backgroundMusicTrackJson();

                String oldIdentify = timelineDataOperate.backgroundMusicClipIdentify();

                CXETimelineTrack track = timelineDataOperate.backgroundMusicTrack();
                if (track == null){
                    track = timelineDataOperate.addBackgroundMusicTrack();
                }

                // Every existing clip is removed before the new one is added, so the background
                // music track holds at most one clip.
                track.removeClips(0, track.getClips().size());
                if (oldIdentify != identify){
                    try{
                        CXETimelineClip clip = track.addFile(name, CXEPath.getInstance().path2Url(path), 0.0, len, identify);
                        clip.setVolume(0.2);
                        // The cast assumes the clip returned by addFile wraps a CXETimelineFile. A
                        // wrong type lands in the catch above.
                        CXETimelineFile clipData = (CXETimelineFile)clip.getClip();
                        clipData.setType(CXETimelineFileType.BackgroundMusic);
                    }catch (Exception e){e.printStackTrace();}

                    // The after snapshot is read once the add attempt is over. If addFile or the
                    // cast throws, the exception is only printed, so the entry records whatever
                    // the track then holds.
                    undoData.jsonTrackAfter = timelineDataOperate.backgroundMusicTrackJson();
                    undoredo.addUndo(CXEUndoRedoType.TimelineBackgroundMusic, undoData);
                }

                timeLineView.showMusic(true);
            }
            else if (chooseAudioType==CXEAudioType.AudioEffect){
                CXEAudio.getInstance().copyFile(index,CXEAudioType.AudioEffect);

                String identify=CXEAudio.getInstance().identify(index,CXEAudioType.AudioEffect);
                String path=CXEAudio.getInstance().audioPath(index,CXEAudioType.AudioEffect);
                String name=CXEAudio.getInstance().name(index,CXEAudioType.AudioEffect,context);
                // The length is cut to whole units by the int cast, e.g. 12.9 becomes 12.
                CXEAudioItem item=new CXEAudioItem(path,name,CXEAudioType.AudioEffect,true,identify, (int) len);
                addAudio(item);

            }
            else if (chooseAudioType==CXEAudioType.AudioRecord){
                CXERecordAudioInfoItem item;
                try {
                    List<CXERecordAudioInfoItem> records = CXERecordAudioDataManager.getInstance().loadItems();

                    item=records.get(index);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Returning here also skips the reset of chooseAudioType at the end of add(),
                    // so the chosen type stays set.
                    return;
                }
                if (item==null)
                    return;
                CXEAudioItem audioItem=new CXEAudioItem(item.path,item.name,CXEAudioType.AudioRecord, true,item.uuid, (int) len);
                addAudio(audioItem);

            }
            else if (chooseAudioType==CXEAudioType.AudioLocal){
                ArrayList<CXEAudioItem> items=  CXEAudioFileDataManager.getInstance(context).getAudios(false);
                // The index must refer to the list from getAudios(false), the same list
                // indexByIdentify searches. An index out of range throws here and is not caught.
                CXEAudioItem item=items.get(index);
                // The cast to long drops the fraction of len the same way.
                item.duration= (long) len;

                addAudio(item);
            }

            // After every handled add, the type goes back to UnKnow, so later delegate calls fall
            // through to their empty or -1 branches until a new type is chosen.
            chooseAudioType=CXEAudioType.UnKnow;
        }

        @Override
        public void delete() {
            choseAudioView.setVisibility(View.GONE);
            chooseAudioType=CXEAudioType.UnKnow;

            // An undo entry is recorded only when background music exists. The music marker is
            // hidden either way.
            if (timelineDataOperate.existBackgroundMusic()) {

                undoredo.preAddUndo();
                CXEUndoRedoTimelineUpdateBackgroundMusic undoData = new CXEUndoRedoTimelineUpdateBackgroundMusic();

                undoData.jsonTrackBefore = timelineDataOperate.backgroundMusicTrackJson();

                timelineDataOperate.removeBackgroundMusicTrack();

                undoData.jsonTrackAfter = timelineDataOperate.backgroundMusicTrackJson();

                undoredo.addUndo(CXEUndoRedoType.TimelineBackgroundMusic, undoData);
            }


            timeLineView.showMusic(false);


        }

        @Override
        public void cancel() {
            choseAudioView.setVisibility(View.GONE);
            chooseAudioType=CXEAudioType.UnKnow;
        }

        @Override
        public int indexByIdentify(String identify) {
            if ( chooseAudioType==CXEAudioType.MusicSubject){
               return     CXEAudio.getInstance().indexFromIdentify(identify,CXEAudioType.MusicSubject);
            }else if (chooseAudioType==CXEAudioType.AudioLocal){
                CXEAudioFileDataManager manager=CXEAudioFileDataManager.getInstance(context);
                ArrayList<CXEAudioItem> items=manager.getAudios(false);

                int i=-1;
                for (int index=0;index< items.size();index++){
                    CXEAudioItem item=items.get(index);
                    // The first match wins if two items share an identify.
                    if (item.identify.equals(identify)){
                        i=index;
                        break;
                    }
                }
                return i;
            }
            else if ( chooseAudioType==CXEAudioType.AudioRecord){
                try {
                    return CXERecordAudioDataManager.getInstance().getIndexByIdentifier(identify);
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
            }
            else if ( chooseAudioType==CXEAudioType.AudioEffect){
                return CXEAudio.getInstance().indexFromIdentify(identify,CXEAudioType.AudioEffect);
            }else
                return -1;
        }

        @Override
        public ArrayList<CXEAudioItemModel> dataSource() {
           ArrayList<CXEAudioItemModel> items=new ArrayList<>();
           if (chooseAudioType==CXEAudioType.MusicSubject){
               int count=CXEAudio.getInstance().count(CXEAudioType.MusicSubject);

               for (int i=0;i<count;i++){
                   CXEAudioItemModel model=new CXEAudioItemModel();
                   model.setName(CXEAudio.getInstance().name(i,CXEAudioType.MusicSubject,context));
                   model.setIdentify(CXEAudio.getInstance().identify(i,CXEAudioType.MusicSubject));
                   // The file is copied before its path is read, the same order add() uses.
                   CXEAudio.getInstance().copyFile(i,CXEAudioType.MusicSubject);
                   model.setPath(CXEAudio.getInstance().audioPath(i,CXEAudioType.MusicSubject));

                   model.setChecked(false);
                   model.setLen(CXEAudioInstance.getInstance().bindMediaPlayer(context, model.getPath()).getDuration());

                   items.add(model);

               }
           }else if (chooseAudioType==CXEAudioType.AudioLocal){
               ArrayList<CXEAudioItem> list = CXEAudioFileDataManager.getInstance(context).getAudios(true);
               long last=System.currentTimeMillis();
               for (CXEAudioItem info : list) {
                   CXEAudioItemModel model=new CXEAudioItemModel();
                   model.setName(info.name);
                   model.setIdentify(info.identify);
                   model.setPath(info.path);
                   model.setChecked(false);

                   model.setLen(info.duration);

                   items.add(model);
               }
               long now=System.currentTimeMillis()-last;
               Log.i("anying","list遍历完成----------"+now);
           }
           else if (chooseAudioType==CXEAudioType.AudioRecord){
               // An exception part way through keeps the models already added and drops the rest.
               try {
                   List<CXERecordAudioInfoItem> records=CXERecordAudioDataManager.getInstance().loadItems();
                   for (CXERecordAudioInfoItem item:records){
                       CXEAudioItemModel model=new CXEAudioItemModel();
                       model.setName(item.name);
                       model.setIdentify(item.uuid);
                       model.setPath(item.path);

                       model.setLen(CXEAudioInstance.getInstance().bindMediaPlayer(context, model.getPath()).getDuration());

                       model.setChecked(false);
                       items.add(model);
                   }
               } catch (Exception ex) {
                   ex.printStackTrace();
               }

           }else if (chooseAudioType==CXEAudioType.AudioEffect){

               for (int i=0;i<CXEAudio.getInstance().count(CXEAudioType.AudioEffect);i++){
                   CXEAudioItemModel model=new CXEAudioItemModel();
                   model.setName(CXEAudio.getInstance().name(i,CXEAudioType.AudioEffect,context));
                   model.setIdentify(CXEAudio.getInstance().identify(i,CXEAudioType.AudioEffect));
                   CXEAudio.getInstance().copyFile(i,CXEAudioType.AudioEffect);
                   model.setPath(CXEAudio.getInstance().audioPath(i,CXEAudioType.AudioEffect));

                   model.setLen(CXEAudioInstance.getInstance().bindMediaPlayer(context, model.getPath()).getDuration());

                   model.setChecked(false);
                   items.add(model);

               }
           }
            // One release after the loop covers every bind above. It also runs for the local and
            // UnKnow branches, which bind nothing.
            CXEAudioInstance.getInstance().release();
           return items;

        }

        @Override
        public void remove(int index) {
            // Only recordings can be removed or renamed. Other types leave both the data and the
            // view untouched.
            if (chooseAudioType!=CXEAudioType.AudioRecord)
                return;

            try {
                CXERecordAudioDataManager.getInstance().removeAtIndex(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The view row is removed even if removing the stored recording threw.
            choseAudioView.removeAtIndex(index);

        }

        @Override
        public void reName(String newName, int index) {
            if (chooseAudioType!=CXEAudioType.AudioRecord)
                return;
            try {
                CXERecordAudioDataManager.getInstance().reNameAtIndex(index,newName);
            } catch (Exception e) {
                e.printStackTrace();
            }

            choseAudioView.modifyNameAtIndex(index,newName);
        }
    };

    private CXEEditUndoRedo undoredo;

    /**
     * Opens the title, image or composite editor for the CG at the touched point. It always
     * returns false, so the event is never consumed here and passes on to other handlers.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (timeLineView.isInEditMode()){
                return false;
            }
            if (isEditAnimation){
                return false;
            }
            if (isAdjustMask){
                return false;
            }
            if (isEditCGContainer){
                return false;
            }
            // The views are created before tittlewordView is read below, so it is not null there.
            initAnimationContainerView();
            initCgContainerView();
            initTittlewordView();
            if (tittlewordView.getVisibility() == View.VISIBLE)
                return false;

            CXETimeline timeline = timelineDataOperate.data();
            if (timeline == null)
                return false;

            double currentTime = timeLineView.getCurrentTime();
            // The touch point is cut to whole pixels before the track lookup.
            UUID trackId = CXCGController.instance().getTrackIdentifier(currentTime, new Point((int)event.getX(), (int)event.getY()));
            if (trackId == null)
                return false;

            CXETimelineTrack cgTrack = timeline.getTrack(trackId);
            if (cgTrack == null)
                return false;

            // Matte tracks are never opened for editing by a tap.
            if (cgTrack.getType() == CXETimelineTrackType.Matte)
                return false;

            // Only the first clip of the track is used.
            CXETimelineClip clip = cgTrack.getClips().get(0);
            if (clip == null)
                return false;

            CXETimelineCG cg = (CXETimelineCG) (clip.getClip());

            // updateCurrentTimeCG runs before any editor is opened.
            updateCurrentTimeCG();

            // A CG with exactly one object opens the title or image editor. Any other count opens
            // the composite container below.
            if (1==cg.getObjects().size()){
              CXETimelineCGType  type = cg.getObjects().get(0).type;
                if (CXETimelineCGType.Title == type) {
                    CXETimelineCGTitle title = (CXETimelineCGTitle) cg.getObjects().get(0);
                    tittlewordView.setVisibility(View.VISIBLE);
                    mediaPlayView.addView(tittlewordView);
                    tittlewordView.resetView();
                    calTittleSizes((int)cg.getSize().getWidth(), (int)cg.getSize().getHeight(), cg.getPositions().get(0));
                    // Putting the pivot at the centre makes scale and rotation turn around the
                    // middle, e.g. a 400 by 100 CG pivots at 200, 50.
                    tittlewordView.setPivotX(cg.getSize().getWidth() / 2.0f);
                    tittlewordView.setPivotY(cg.getSize().getHeight() / 2.0f);

                    tittlewordView.setScaleX((float) cg.getScaleX());
                    tittlewordView.setScaleY((float) cg.getScaleY());
                    tittlewordView.setRotation((float) cg.getRotation());

                    tittlewordView.setRotation((float) cg.getTextRoate());
                    tittlewordView.setTranslationX((float)cg.getTranslationX());
                    tittlewordView.setTranslationY((float)cg.getTranslationY());



                    tittlewordView.setText(title.text);
                    tittlewordView.setEditTextAligin(title.textAlign.getValue());

                    tittlewordView.setTextColor(title.fontColor);

                    tittlewordView.setTextureName(title.textureName);


                    tittlewordView.setFont(title.fontName);
                    tittlewordView.setTextSize(title.fontSize);

                    tittlewordView.setTextRoate(title.textRoate);
                    // bEdit is false when editing starts from a tap on an existing title.
                    tittlewordView.bEdit = false;

                    // The track id ties the editor back to the CG track it changes.
                    tittlewordView.trackId = trackId;
                    CXETittlewordPannelInfo info=new CXETittlewordPannelInfo();
                    info.font=title.fontName;
                    info.textureName=title.textureName;
                    info.color=title.fontColor;
                    mvMenuView.renewTittleword(info);
                    timeLineView.showCGTrack(clip.getPosition(), clip.getDuration());
                    initKeyBoard(CXEKeyboardToolbarType.Tool);
                    keyBoard.setAlignButton(title.textAlign);
                    updateSaveAndBuildState();
                    updateUndoRedoState(false);
                } else if (CXETimelineCGType.Image == type) {
                    CXETimelineCGImage image = (CXETimelineCGImage) cg.getObjects().get(0);

                    // An image object with an empty path is not opened.
                    if (image.imagePath.isEmpty()) {
                        return false;
                    }

                    // Playback is stopped before the editor is shown.
                    engine.stop();
                    updateSave();
                    updateBuild();
                    editAnimationContainer(cg.getPositions().get(0), cg.getSize(), cg.getScaleX(), cg.getScaleY(), cg.getRotation(), cg.getTranslationX(), cg.getTranslationY(), cg.getObjects(), trackId);
                    timeLineView.showCGTrack(clip.getPosition(), clip.getDuration());
                    updateSaveAndBuildState();
                    updateUndoRedoState(false);
                    updatePlayToolbar();
                }
            }//复合关键帧
            else {
                engine.stop();
                // Watermark tracks are flagged to the container and do not highlight a CG range on
                // the timeline.
                editCGContainer(cg.getPositions().get(0), cg.getSize(), cg.getScaleX(), cg.getScaleY(), cg.getRotation(), cg.getTranslationX(), cg.getTranslationY(), cg.getObjects(), trackId, cgTrack.getType() == CXETimelineTrackType.WaterMark, cg.getTextRoate());
                if (cgTrack.getType() != CXETimelineTrackType.WaterMark)
                    timeLineView.showCGTrack(clip.getPosition(), clip.getDuration());
                updateSaveAndBuildState();
                updateUndoRedoState(false);
                updatePlayToolbar();
            }
            return false;
        }
    };
    CXEMediaControlView.CXEMediaControlListener onMediaControlListener=new CXEMediaControlView.CXEMediaControlListener() {
        @Override
        public void play() {
            engineplay();


        }

        @Override
        public void last() {
            // The engine reports the seek through notify. The work is posted through handler so
            // engineNotify runs on the handler's thread rather than the calling one.
            engine.seek(new CXEngineInterface.SeekParam(CXEngineInterface.SeekParam.SEEK_TYPE.seekPreviousFrame, timeLineView.getCurrentTime(), new CXEngineInterface.Notifiable() {
                @Override
                public int notify(CXEngineInterface.ActionStage stage, double current, double value, String type) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("MainEdit", String.format("seek: %f, done", value));
                            // value is the time reported by the engine, and false is passed the
                            // same way after both frame steps.
                            engineNotify(value, false );
                        }
                    });
                    return 0;
                }
            }));


        }

        @Override
        public void next() {
            engine.seek(new CXEngineInterface.SeekParam(CXEngineInterface.SeekParam.SEEK_TYPE.seekNextFrame, timeLineView.getCurrentTime(), new CXEngineInterface.Notifiable() {
                @Override
                public int notify(CXEngineInterface.ActionStage stage, double current, double value, String type) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("MainEdit", String.format("seek: %f, done", value));
                            engineNotify(value, false );
                        }
                    });
                    return 0;
                }
            }));

        }

        @Override
        public void redo() {
            // The canRedo check turns a redo tap with nothing to redo into a no-op.
            if (undoredo.getUndoManager().canRedo()){
                undoredo.onRedo();
            }

        }

        @Override
        public void undo() {
            // Likewise, undo is skipped when the stack is empty.
            if (undoredo.getUndoManager().canUndo()){
                undoredo.onUndo();
            }

        }

        @Override
        public void add() {
            checkShowOutMeidaDialog();
        }
    };
}
