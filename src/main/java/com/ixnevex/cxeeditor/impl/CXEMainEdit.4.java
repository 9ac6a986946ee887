package com.ixnevex.cxeeditor.impl;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import com.facebook.imagepipeline.webp.WebPImage;
import com.luoxudong.app.threadpool.ThreadPoolHelp;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxCircleMask;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxCircleMaskInterface;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxRectangleMask;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxRectangleMaskInterface;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCG;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGImage;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGObject;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGType;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClip;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrack;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrackType;
import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.baseactivity.CXEAppSetTools;
import com.ixnevex.cxeeditor.baseactivity.CXEBaseActivity;
import com.ixnevex.cxeeditor.impl.bottomView.CXEBottomMenuView;
import com.ixnevex.cxeeditor.impl.cgView.CXEBaseTemplateItemType;
import com.ixnevex.cxeeditor.impl.cgView.CXEMaskAdjustDelegate;
import com.ixnevex.cxeeditor.impl.cgView.CXEMaskAdjustView;
import com.ixnevex.cxeeditor.impl.data.CXECGAnimationDataManager;
import com.ixnevex.cxeeditor.impl.data.CXEEditGlobal;
import com.ixnevex.cxeeditor.impl.data.CXEEditTranslate;
import com.ixnevex.cxeeditor.impl.data.CXEFxCreatorImpl;
import com.ixnevex.cxeeditor.impl.data.CXEMatteDataManager;
import com.ixnevex.cxeeditor.impl.data.CXETitlesDataManager;
import com.ixnevex.cxeeditor.impl.data.CXETralierDataManager;
import com.ixnevex.cxeeditor.impl.data.CXEWatermarkModel;
import com.ixnevex.cxeeditor.impl.dialog.CXEBottomMenu;
import com.ixnevex.cxeeditor.impl.dialog.CXEBottomMenuItem;
import com.ixnevex.cxeeditor.impl.timeline.CXETimelineView;
import com.ixnevex.cxeeditor.impl.utils.CXEContext;
import com.ixnevex.cxeeditor.impl.utils.CXEEngineOperate;
import com.ixnevex.cxeeditor.impl.utils.CXEProjectFileUtils;
import com.ixnevex.cxeeditor.impl.utils.CXETimelineDataOperate;
import com.ixnevex.cxeeditor.impl.view.CXEActivityTitleView;
import com.ixnevex.cxeeditor.impl.view.CXEProgressViewListener;
import com.ixnevex.cxeeditor.impl.view.CXERecordAudioView;
import com.ixnevex.cxeeditor.impl.view.CXERecordAudioViewListener;
import com.ixnevex.cxengine.CXEngineInterface;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CXEMainEdit extends CXEBaseActivity implements Application.ActivityLifecycleCallbacks, CXERecordAudioViewListener {

    private String compileProgramType;
    private Context context;
    private int fileHeight;
    private int fileWidth;
    private Handler handler;

    private CXETimelineView timeLineView;

    private CXEEngineOperate engine = new CXEEngineOperate();

    private CXEFxCreatorImpl fxCreator = new CXEFxCreatorImpl();

    private CXEActivityTitleView mvTitle;
    private CXEBottomMenuView mvMenuView;

    private CXEEditUndoRedo undoredo;

    private boolean isPlaying = false;
    private CXERecordAudioView recordAudioView = null;

    private CXETimelineDataOperate timelineDataOperate;

    private CXEMatteDataManager matteDataManager = null;
    private CXECGAnimationDataManager animationDataManager = null;
    /**
     * Created on first use from context, so the first call must come after onCreate has set
     * context.
     */
    public CXEMatteDataManager getMatteDataManager() {
        if(matteDataManager == null) {
            matteDataManager = CXEMatteDataManager.getInstance(context);
        }
        return matteDataManager;
    }
    public CXECGAnimationDataManager getAnimationDataManager() {
        if(animationDataManager == null) {
            animationDataManager = CXECGAnimationDataManager.getInstance(context);
        }
        return animationDataManager;
    }


    private boolean isNewPrograme = true;

    private int screenType;

    private boolean isLoadEnd = false;
    private boolean isCompilePrograming = false;
    private boolean isCurrentRunningForeground = true;

    private Map<String, WebPImage> gifParseList = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registering before super.onCreate means this activity also receives the created callback
        // for itself.
        getApplication().registerActivityLifecycleCallbacks(this);
        super.onCreate(savedInstanceState);
        Log.i("anying","onCreate=====");

        context = this;
        // The shared context is set before the layout and helpers are built, because they may read
        // it from CXEContext.
        CXEContext.getInstance().setContext(context);
        // tvLeftClick ignores taps while this is false.
        isLoadEnd = false;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_medio_clip);

        initValues();
        findView();
        setView();
        setListener();
        initializationEngine();
        setEngine();

        // The timeline view reads timelineDataOperate, so it must come after the engine and data
        // setup above.
        setTimeLineView();

        // The view is published globally before undo and redo are set up, and they receive the
        // same instance.
        CXEEditGlobal.getInstance().setTimelineView(timeLineView);

        setUndoRedo();
        initlizeCGController();
    }

    //懒加载
    private boolean isFirst = true;

    private void delayLoading() {
        // Runs at most once per activity instance. If handler is still null, isFirst stays true
        // and a later onResume tries again.
        if(handler != null && isFirst) {
            isFirst = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                    updateTitleTime();
                    initButtonViewState();
                        mvMenuView.initView();
                        // Project file copies are made only for a new project. tvLeftClick clears
                        // isNewPrograme on exit.
                        if(isNewPrograme) {
                            ThreadPoolHelp.Builder.fixed(5)
                                    .builder()
                                    .execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            CXEProjectFileUtils.getInstance().createPeojectCopyFiles(timelineDataOperate.data().getIdentify().toString(),getProjectFileModelList());
                                        }
                                    });

                        }
                    }catch (Exception e){}
                }
            },2000);

        }
    }

    /**
     * Returns null when there is no video track or it has no clip list. It returns an empty list
     * when the track has no clips. Otherwise there is one model per clip, in track order.
     */
    private List<CXEProjectFileUtils.CXEProjectFileModel> getProjectFileModelList() {

        CXETimelineTrack timelineTrack = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video);
        if(timelineTrack == null || timelineTrack.getClips() == null) {
            return null;
        }
        List<CXEProjectFileUtils.CXEProjectFileModel> list = new ArrayList<>();
        for(CXETimelineClip clip: timelineTrack.getClips()) {
            CXEProjectFileUtils.CXEProjectFileModel model = new CXEProjectFileUtils.CXEProjectFileModel();
            model.setFilePath(delegate.getClipUrl(clip));
            list.add(model);
        }
        return list;
    }

    /**
     * Only animated image objects with a non-empty path are decoded. They are keyed by the image
     * identify, so a repeated identify replaces the earlier entry.
     */
    private void initlizeGifList() {
        for (CXETimelineTrack track: timelineDataOperate.data().getAllSubTracks()) {
            for (CXETimelineClip clip: track.getClips()) {
                if (!(clip.getClip() instanceof CXETimelineCG)) {
                    continue;
                }
                CXETimelineCG cg = (CXETimelineCG)clip.getClip();
                for (CXETimelineCGObject object: cg.getObjects()) {
                    if (object.type == CXETimelineCGType.Image) {
                        CXETimelineCGImage image = (CXETimelineCGImage)object;
                        if (image.isAnimation) {
                            if (image.imagePath != null && !image.imagePath.isEmpty()) {
                                WebPImage webPImage = WebPImage.create(getAnimationDataManager().gifBytesByIcon(image.imagePath));
                                gifParseList.put(image.identify.toString(), webPImage);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A watermark is added only when the setting is Always and the timeline has no watermark track
     * yet, so calling this again adds no second one.
     */
    private void checkAutoWatermark() {
        if (CXEAppSetTools.getInstance().getWaterMarkModel() == CXEWatermarkModel.Always) {
            if (timelineDataOperate.watermarkTracks().size() == 0) {
                OnCGContainer(0, CXEBaseTemplateItemType.Watermark);
                saveCGContainer(true);
                mvMenuView.showBottomMenu();
            }
        }
    }

    CXEMaskAdjustDelegate maskAdjustDelegate = new CXEMaskAdjustDelegate() {
        @Override
        public void sizeChanged(CXEMaskAdjustView view, Object model) {
            // Undo is armed before the mask is replaced, and the before-copy is cloned before the
            // setter runs, so the two copies hold the old and new geometry and not one shared
            // object.
            if (view == null || model == null) {
                return;
            }
            CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(timeLineView.getCurrentClipDatas(false));
            if (clip == null) {
                return;
            }
            undoredo.preAddUndo();
            CXEUndoRedoAdjustFx fx = new CXEUndoRedoAdjustFx();
            fx.index = timelineDataOperate.videoTrack().getClipIndex(clip);
            if (view.isCircle()) {
                if (model instanceof CXEFxCircleMaskInterface) {
                    CXEFxCircleMaskInterface model_c = (CXEFxCircleMaskInterface)model;
                    if (model_c.getCircleMask() != null) {
                        fx.circleMaskBefore = model_c.getCircleMask().clone();
                        model_c.setCircleMask(new CXEFxCircleMask(view.getCenterNormalization(), view.getRadiusNormalization()));
                        fx.circleMaskAfter = model_c.getCircleMask().clone();
                    }
                }
            } else {
                if (model instanceof CXEFxRectangleMaskInterface) {
                    CXEFxRectangleMaskInterface model_r = (CXEFxRectangleMaskInterface)model;
                    if (model_r.getRectangleMask() != null) {
                        fx.rectangleMaskBefore = model_r.getRectangleMask().clone();
                        model_r.setRectangleMask(new CXEFxRectangleMask(view.getTopleftNormalization(), view.getSizeNormalization()));
                        fx.rectangleMaskAfter = model_r.getRectangleMask().clone();
                    }
                }
            }
            // Seek makes undo and redo refresh the preview frame at the current time after
            // restoring a mask.
            fx.notifyEngineType = CXEUndoRedoNotifyEngineType.Seek;
            undoredo.addUndo(CXEUndoRedoType.AdjustFx, fx);
        }

        @Override
        public void positionChanged(CXEMaskAdjustView view, Object model) {
            if (view == null || model == null) {
                return;
            }
            CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(timeLineView.getCurrentClipDatas(false));
            if (clip == null) {
                return;
            }
            undoredo.preAddUndo();
            CXEUndoRedoAdjustFx fx = new CXEUndoRedoAdjustFx();
            fx.index = timelineDataOperate.videoTrack().getClipIndex(clip);
            // A move keeps the current radius or size and replaces only the center or top-left, so
            // dragging never resizes the mask.
            if (view.isCircle()) {
                if (model instanceof CXEFxCircleMaskInterface) {
                    CXEFxCircleMaskInterface model_c = (CXEFxCircleMaskInterface)model;
                    if (model_c.getCircleMask() != null) {
                        fx.circleMaskBefore = model_c.getCircleMask().clone();
                        model_c.setCircleMask(new CXEFxCircleMask(view.getCenterNormalization(), model_c.getCircleMask().radius));
                        fx.circleMaskAfter = model_c.getCircleMask().clone();
                    }
                }
            } else {
                if (model instanceof CXEFxRectangleMaskInterface) {
                    CXEFxRectangleMaskInterface model_r = (CXEFxRectangleMaskInterface)model;
                    if (model_r.getRectangleMask() != null) {
                        fx.rectangleMaskBefore = model_r.getRectangleMask().clone();
                        model_r.setRectangleMask(new CXEFxRectangleMask(view.getTopleftNormalization(), model_r.getRectangleMask().size));
                        fx.rectangleMaskAfter = model_r.getRectangleMask().clone();
                    }
                }
            }
            fx.notifyEngineType = CXEUndoRedoNotifyEngineType.Seek;
            undoredo.addUndo(CXEUndoRedoType.AdjustFx, fx);
        }
    };

    @Override
    protected void onStop(){
        super.onStop();
        // The foreground state is kept so onStart can tell a return from the background apart from
        // a switch between this app's own activities.
        isCurrentRunningForeground = isAppOnForeground();

        if (!isAppOnForeground()) {
            // Recording takes priority: it is stopped on entering the background. Playback is
            // stopped only when nothing is being recorded.
            if(recordAudioView.getIsRecording()){//录音时进入后台
                recordAudioView.stopRecord();
            }else if (isPlaying) {
                delegate.emptySpaceClick();
            }
        }
    }

    @Override
    protected void onStart() {
       super.onStart();
        // After the app returns from the background, the engine seeks to the playhead again so the
        // preview matches the timeline.
        if (!isCurrentRunningForeground) {
            seekToPosition(timeLineView.getCurrentTime());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        delayLoading();
        // An export that was running when the activity left the foreground is started again 200 ms
        // after resume, and only if it has not been cancelled.
        if(isCompilePrograming){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(compileProgramType != null){
                        compileProgram("1920x1080_Mp4",fileWidth,fileHeight);
                    }
                }
            }, 200) ;
        }
    }

    private void setUndoRedo() {
        undoredo = new CXEEditUndoRedo();
        undoredo.initialization(this, timelineDataOperate.data(), timeLineView, engine,timelineDataOperate);
    }

    private void setTimeLineView() {
        timeLineView.setTimlineViewDelegate(delegate);
        // The video track must exist here, because it is not null-checked.
        timeLineView.setListMatter(timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClips().size());
        if(timelineDataOperate.data().getTrack(CXETimelineTrackType.Audio) != null) {
            CXETimelineTrack track = timelineDataOperate.data().getTrack(CXETimelineTrackType.Audio);
            // Audio rows are added only when the audio track has at least one clip.
            if(track.getClips() != null && track.getClips().size() > 0) {
                timeLineView.addAudios(0, timelineDataOperate.data().getTrack(CXETimelineTrackType.Audio).getClips().size());
            }
        }


        if (timelineDataOperate.data().getFilter() != null) {
            timeLineView.showFilter(true);
        }
        else {
            timeLineView.showFilter(false);
        }
        if (timelineDataOperate.data().getMatte() != null) {
            timeLineView.showMatte(true);
        }
        else {
            timeLineView.showMatte(false);
        }
        timeLineView.showMusic(timelineDataOperate.backgroundMusicTrack()!=null);

    }

    CXEActivityTitleView.CXEActivityTitleListener onActivityTitleListener = new CXEActivityTitleView.CXEActivityTitleListener() {
        @Override
        public void tvLeftClick() {
            if(!isLoadEnd){
                return;
            }
            // Steps run in this order: frame loading stops, the button is disabled against a
            // second tap, the project image is refreshed, then the engine stops before the
            // timeline is saved and the helpers are torn down.
            delegate.shutDownLoadClipFrameImages();
            mvTitle.setTvLeftEnable(false);
            Log.i("complete", String.format("enter            %d", System.currentTimeMillis()));
            updataProjectImage();
            Log.i("complete", String.format("update pro image %d", System.currentTimeMillis()));
            engine.stop();
            Log.i("complete", String.format("engine stop      %d", System.currentTimeMillis()));
            saveTimelineData();

            // The project id is read before timelineDataOperate is uninitialized further down,
            // since the background task may run after that.
            String projectUUid = timelineDataOperate.data() == null ? null : timelineDataOperate.data().getIdentify().toString();

            ThreadPoolHelp.Builder.fixed(5)
                    .builder()
                    .execute(new Runnable() {
                        @Override
                        public void run() {
                            CXEProjectFileUtils.getInstance().changeProjectFiles(projectUUid,getProjectFileModelList());
                        }
                    });

            isNewPrograme = false;

            undoredo.uninitialization();

            Log.i("complete", String.format("undo uninit      %d", System.currentTimeMillis()));
            engine.uninitialization();

            Log.i("complete", String.format("engine uninit    %d", System.currentTimeMillis()));
            timelineDataOperate.uninitialization();

            Log.i("complete", String.format("tl data uninit   %d", System.currentTimeMillis()));
            fxCreator.uninitialization();

            Log.i("complete", String.format("fx creator uninit%d", System.currentTimeMillis()));

           CXETralierDataManager.getInstance(context).onDestroy();
           CXETitlesDataManager.getInstance(context).onDestroy();

            Intent intent = new Intent(context, CXEProject.class);
            // CLEAR_TOP returns to an existing CXEProject below this activity and removes the
            // editor from the stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            Log.i("complete", String.format("over             %d", System.currentTimeMillis()));
        }

        @Override
        public void ivLeftClick() {

        }

        @Override
        public void ivRightClick() {

        }

        @Override
        public void tvRightClick() {
            // Playback is stopped before the export menu opens.
            engine.stop();
            CXEBottomMenu menu = new CXEBottomMenu();
            // The label and size follow screenType: 2 gives a square frame, 3 gives portrait, and
            // any other value gives landscape.
            CXEBottomMenuItem item_1920 = menu.appendItem(screenType == 2 ? "1080p(1080*1080)" : screenType == 3 ? "1080p(1080*1920)" :"1080p(1920*1080)");
            if(screenType == 2){
                fileWidth = 1080;
                fileHeight = 1080;
            }else if(screenType == 3){
                fileWidth = 1080;
                fileHeight = 1920;
            }else{
                fileWidth = 1920;
                fileHeight = 1080;
            }

            CXEBottomMenuItem item_1280 = menu.appendItem(screenType == 2 ? "720p(720*720)" : screenType == 3 ? "720p(720*1280)" :"720p(1280*720)");
            if(screenType == 2){
                fileWidth = 720;
                fileHeight = 720;
            }else if(screenType == 3){
                fileWidth = 720;
                fileHeight = 1280;
            }else{
                fileWidth = 1280;
                fileHeight = 720;
            }

            CXEBottomMenuItem item_640 = menu.appendItem(screenType == 2 ? "360p(360*360)" : screenType == 3 ? "360p(360*640)" :"360p(640*360)");
            if(screenType == 2){
                fileWidth = 360;
                fileHeight = 360;
            }else if(screenType == 3){
                fileWidth = 360;
                fileHeight = 640;
            }else{
                fileWidth = 640;
                fileHeight = 360;
            }
            item_1920.setTextColor(CXECommonDefine.getInstance().getColor().bottome_menu_text);
            item_1280.setTextColor(CXECommonDefine.getInstance().getColor().bottome_menu_text);
            item_640.setTextColor(CXECommonDefine.getInstance().getColor().bottome_menu_text);
            menu.setCallback(new CXEBottomMenu.CXEBottomMenuCallback() {
                // The index follows the order of appendItem calls: 0 is 1080p, 1 is 720p and 2 is
                // 360p.
                @Override
                public void itemOnClick(int index) {
                    menu.dismiss();
                    switch (index) {
                        case 0:
                            if(screenType == 2){
                                compileProgramType = "1080x1080_Mp4";
                            }else if(screenType == 3){
                                compileProgramType = "1080x1920_Mp4";
                            }else {
                                compileProgramType = "1920x1080_Mp4";
                            }
                            compileProgram(compileProgramType, fileWidth, fileHeight);
                            return;
                        case 1:
                            if(screenType == 2){
                                compileProgramType = "720x720_Mp4";
                            }else if(screenType == 3){
                                compileProgramType = "720x1280_Mp4";
                            }else {
                                compileProgramType = "1280x720_Mp4";
                            }
                            compileProgram("1280x720_Mp4", fileWidth, fileHeight);
                            return;
                        case 2:
                            if(screenType == 2){
                                compileProgramType = "360x360_Mp4";
                            }else if(screenType == 3){
                                compileProgramType = "360x640_Mp4";
                            }else {
                                compileProgramType = "640x360_Mp4";
                            }
                            compileProgram("640x360_Mp4", fileWidth, fileHeight);
                            return;
                        default:
                            return;
                    }
                }

                @Override
                public void cancel() {
                    // A null type marks the export as dropped, and onResume restarts an export
                    // only when the type is non-null.
                    compileProgramType = null;

                }
            });
            menu.show(getFragmentManager(), "BottomMenu");
        }

        @Override
        public void tvTitleClick() {

        }
    };

    private CXEProgressViewListener progressViewListener = new CXEProgressViewListener() {
        @Override
        public void clickCancel() {
            // The type is cleared with the stop so that a later onResume does not start the
            // cancelled export again.
            CXEMainEdit.this.engine.stopCompile(CXEngineInterface.StopReason.cancel);
            compileProgramType = null;
        }
    };
}
