package com.ixnevex.cxeeditor.impl;
import android.app.Application;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.SizeF;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimeline;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCG;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGAlignment;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGTitle;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGType;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClip;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrack;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrackType;
import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.baseactivity.CXEBaseActivity;
import com.ixnevex.cxeeditor.impl.bottomView.CXEBottomMenuView;
import com.ixnevex.cxeeditor.impl.cgView.CXECGContainerView;
import com.ixnevex.cxeeditor.impl.cgView.CXECGContainerViewDelegate;
import com.ixnevex.cxeeditor.impl.cgView.CXEKeyboardToolbar;
import com.ixnevex.cxeeditor.impl.cgView.CXEKeyboardToolbarType;
import com.ixnevex.cxeeditor.impl.cgView.CXEMaskAdjustView;
import com.ixnevex.cxeeditor.impl.cgView.CXEScaleViewLisener;
import com.ixnevex.cxeeditor.impl.cgView.CXETittleWordView;
import com.ixnevex.cxeeditor.impl.data.CXETittlewordPannelInfo;
import com.ixnevex.cxeeditor.impl.timeline.CXETimelineView;
import com.ixnevex.cxeeditor.impl.utils.CXEEngineOperate;
import com.ixnevex.cxeeditor.impl.utils.CXETimelineDataOperate;
import com.ixnevex.cxeeditor.impl.view.CXEMediaControlView;
import com.ixnevex.cxeeditor.impl.view.CXERecordAudioViewListener;
import com.ixnevex.cxengine.CXEngineInterface;
import com.ixnevex.cxengine.implement.compositing.CXCGController;
import com.ixnevex.cxeutility.source.CXELog;
import java.util.ArrayList;

public class CXEMainEdit extends CXEBaseActivity implements Application.ActivityLifecycleCallbacks, CXERecordAudioViewListener{
    private CXEMediaPlayView mediaPlayView;      //播放视频控件

    private CXEMediaControlView mediaControlView;  //播放暂停控制
    private TextView tvNowTime;

    private CXETimelineView timeLineView;         //时间轴控件
    private CXEBottomMenuView mvMenuView;       //底部菜单

    private RelativeLayout re;

    private CXETimelineDataOperate timelineDataOperate;
    private CXEEditUndoRedo undoredo;
    private boolean isPlaying = false;
    private CXEEngineOperate engine = new CXEEngineOperate();

    private CXEKeyboardToolbar keyBoard = null;  //toolbar

    private Context context;

    //字幕编辑
    private CXETittleWordView tittlewordView = null;

    //CG组合
    private CXECGContainerView cgContainerView = null;
    //动画
    private CXECGContainerView animationContainerView = null;

    //蒙版编辑
    private CXEMaskAdjustView maskAdjustView = null;


    private boolean isEditAnimation = false;

    private boolean isEditCGContainer = false;


    private void engineNotify(double time, boolean isPlayback) {
        // Any exception is discarded, so a notify that comes before the views or timeline exist
        // has no effect.
        try {
            tvNowTime.setText(getThisTimeLen(time));
            timeLineView.scrollToTime(time, isPlayback);

            if (time <= 0.0) {
                mediaControlView.setPlayLastEnadble(false);
            } else {
                mediaControlView.setPlayLastEnadble(true);
            }

            // At the end of the timeline nothing is left to play
            if (time >= timelineDataOperate.data().getDuration() - 0.01) {
                // The 0.01 s tolerance treats a time just short of the duration as the end; e.g.
                // with duration 10.0, time 9.995 already disables play and next.
                mediaControlView.setPlayNextEnadble(false);
                mediaControlView.setPlayImage(R.mipmap.icon_controls_play_on);
                mediaControlView.setPlayPlayEnable(false);
            } else {
                mediaControlView.setPlayNextEnadble(true);
                // While playing, the current play image is left as it is; it is reset only when
                // stopped.
                if (!isPlaying) {
                    mediaControlView.setPlayImage(R.mipmap.icon_controls_play_on);
                    mediaControlView.setPlayPlayEnable(true);
                }
            }

            // Playback ticks skip this update; it runs only for seeks and scrolls.
            if (!isPlayback) {
                updateMatterState();
            }
        } catch (Exception e) {
        }
    }

    private void initTittlewordView() {
        if (tittlewordView == null) {
            tittlewordView = new CXETittleWordView(context);
            tittlewordView.setVisibility(View.GONE);
            tittlewordView.init();
        }
        tittlewordViewLisener();
    }

    private void calTittleSizes(int w, int h) {
        // The pivot is the media view's center unless a pivot was set, so the title box is
        // centered on it; e.g. pivot (540, 300) with w=400, h=100 gives margins left 340, top 250.
        int x = (int) mediaPlayView.getPivotX();
        int y = (int) mediaPlayView.getPivotY();
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) tittlewordView.getLayoutParams();
        p.alignWithParent = true;
        p.width = w;
        p.height = h;
        p.leftMargin = x - w/2;
        p.topMargin = y - h/2;
        p.rightMargin = x + w/2 + 50;
        p.bottomMargin = y + h/2 + 50;
        tittlewordView.setLayoutParams(p);
        tittlewordView.calculateSizes();
    }

    private void calTittleSizes(int w, int h, PointF center) {
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(w, h);

        // The point is rounded and used directly as the top-left margin; e.g. (120.6, 40.4) gives
        // left 121, top 40.
        int lft = Math.round(center.x);
        int top = Math.round(center.y);
        p.leftMargin = lft;
        p.topMargin = top;

        // setLeft and setTop move the view at once, before the next layout pass applies the new
        // margins.
        tittlewordView.setLeft(lft);
        tittlewordView.setTop(top);
        tittlewordView.setLayoutParams(p);
        tittlewordView.calculateSizes();
    }

    private Rect calcTitleOriginRect() {
        int w = CXECommonDefine.getInstance ().getSpace().titlewordWidth;
        int h = CXECommonDefine.getInstance ().getSpace().tittlewordHeight;
        // A title box of the default size centered on the player pivot; e.g. pivot (540, 300) and
        // 400x100 give Rect(340, 250, 740, 350).
        int lft = (int) mediaPlayView.getPivotX() - w/2;
        int top = (int) mediaPlayView.getPivotY() - h/2;
        return new Rect(lft, top, lft + w, top + h);
    }

    /**
     * The view is created once and reused; its callback is set again on each call.
     */
    private void initCgContainerView() {
        if (cgContainerView == null) {
            cgContainerView = new CXECGContainerView(context);
            cgContainerView.init();
            cgContainerView.setVisibility(View.GONE);

        }
        cgContainerLisener();
    }

    private void initAnimationContainerView() {
        if (animationContainerView == null) {
            animationContainerView = new CXECGContainerView(context);
            animationContainerView.init();
            animationContainerView.setVisibility(View.GONE);

        }
        animationContainerLisener();
    }

    private void initMaskAdjustView () {
        if (maskAdjustView == null) {
            maskAdjustView = new CXEMaskAdjustView (context);
            maskAdjustView.initialization();
            maskAdjustView.setVisibility(View.GONE);
            // Unlike the other views, the delegate is set only when the view is first created.
            maskAdjustView.setDelegate(maskAdjustDelegate);

        }
    }

    private void initKeyBoard (CXEKeyboardToolbarType type) {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        // Any earlier toolbar is removed first so the root layout holds only one at a time.
        if (keyBoard != null) {
            re.removeView(keyBoard);
            keyBoard = null;
        }

        keyBoard = new CXEKeyboardToolbar(this, type);
        int toolBarHeight;
        if (type == CXEKeyboardToolbarType.Tool) {
            toolBarHeight = CXECommonDefine.getInstance ().getSpace().keyboardToolbarHeight;
        } else {
            toolBarHeight = CXECommonDefine.getInstance ().getSpace().keyboardTextinHeight;
        }
        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(width, toolBarHeight);
        // The top margin puts the toolbar at the bottom of the screen; e.g. height 1920 and
        // toolbar 120 give top margin 1800.
        p1.setMargins(0, height - toolBarHeight, width, height);
        keyBoard.setLayoutParams(p1);
        keyBoard.removeAllItems();
        keyBoard.initialization();
        keyBoard.calculateSizes();
        keyBoard.setVisibility(View.VISIBLE);
        re.addView(keyBoard);
        // Listeners are attached to the new toolbar instance each time it is rebuilt.
        toobarKeyboardLisener();
    }


    private void tittlewordViewLisener() {
        tittlewordView.setCallback(new CXEScaleViewLisener() {
            @Override
            public void close() {
                tittlewordClose();
            }
        });
    }

    private void cgContainerLisener() {
        cgContainerView.setCallback(new CXECGContainerViewDelegate() {
            @Override
            public void OnContainerClicked() {
                // Clicking the container copies its text, font, color and texture into the
                // keyboard and the bottom menu, but only while a keyboard is shown.
                if (keyBoard != null) {
                    keyBoard.setEditText(cgContainerView.getText());
                    keyBoard.textInRequestFocus();
                    CXETittlewordPannelInfo info = new CXETittlewordPannelInfo();
                    info.font = cgContainerView.getFontName();
                    info.color = cgContainerView.getTextColor();
                    info.textureName = cgContainerView.getTextureName();
                    mvMenuView.renewTittleword(info);
                }
            }
            @Override
            public void close() {
                tittlewordClose();
            }
        });
    }

    private void animationContainerLisener() {
        animationContainerView.setCallback(new CXECGContainerViewDelegate() {
            @Override
            public void close() {
                tittlewordClose();
            }

            @Override
            public void OnContainerClicked() {

            }
        });
    }


    public void tittlewordFinish() {
        // Any pending touch state in the CG controller is cleared before the title is committed.
        CXCGController.instance().clearHandUp();
        CXETimeline timeline = timelineDataOperate.data();
        if (timeline == null) {
            return;
        }

        // A CG container being edited is saved by its own path and skips the title handling below.
        if (isEditCGContainer) {
            //正在编辑组合CG
            saveCGContainer(false);
        } else {
            if (tittlewordView == null || tittlewordView.getVisibility() == View.GONE) {
                return;
            }

            // Empty text is handled as a close, so clearing the text of an existing title deletes
            // its track and records a DeleteTitleCG undo step instead of saving.
            if (tittlewordView.getText().toString().isEmpty() == true) {
                tittlewordClose();
                return;
            }

            if (tittlewordView.trackId == null) {
                // The undo snapshot is prepared before the track is added so the AddTitleCG step
                // covers the new track.
                undoredo.preAddUndo();
                //添加新的字幕效果
                CXETimelineTrack track = timeline.addTrack(CXETimelineTrackType.CG);
                if (track == null) {
                    return;
                }
                // The 4.0 second length is only a starting value; the next line replaces position
                // and duration with those set on the CG track view.
                CXETimelineClip clip = track.addCG(timeLineView.getCurrentTime(), 4.0);
                calculateCgPositionDuration(clip);
                CXETimelineCG cg = (CXETimelineCG)clip.getClip();

                ArrayList<PointF> pos = new ArrayList<>();
                // The stored position is the view's top-left margin; scale, translation and
                // rotation are stored separately, and the player size is stored so they can be
                // related to it.
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)tittlewordView.getLayoutParams();
                pos.add(new PointF(p.leftMargin, p.topMargin));
                cg.setPositions(pos);
                cg.setSize(new SizeF(p.width, p.height));
                cg.setScaleX(tittlewordView.getScaleX());
                cg.setScaleY(tittlewordView.getScaleY());
                cg.setTranslationX(tittlewordView.getTranslationX());
                cg.setTranslationY(tittlewordView.getTranslationY());
                cg.setRotation(tittlewordView.getRotation());
                cg.setTextRoate(tittlewordView.getTextRoate());
                cg.setMVSize(new SizeF(mediaPlayView.getMeasuredWidth(), mediaPlayView.getMeasuredHeight()));

                CXETimelineCGTitle tittle = (CXETimelineCGTitle) cg.addObject(CXETimelineCGType.Title);
                setTittleObject(tittle);//设置字幕标题属性
                tittle.beginTime = 0;
                tittle.duration = clip.getDuration();

                CXEUndoRedoAddCG undoObj = new CXEUndoRedoAddCG();
                undoObj.trackIdentify = track.getIdentify();
                undoObj.json = track.clip2Json(clip.getIdentify());
                undoObj.notifyEngineType = CXEUndoRedoNotifyEngineType.Seek;
                undoredo.addUndo(CXEUndoRedoType.AddTitleCG, undoObj);
            } else {

                CXETimelineTrack track = timeline.getTrack(tittlewordView.trackId);
                if (track == null) {
                    return;
                }

                CXETimelineClip clip = track.getClips().get(0);
                if (clip == null) {
                    return;
                }

                CXETimelineCG cg = (CXETimelineCG)clip.getClip();
                if (cg == null) {
                    return;
                }

                // With no edit in the view and no change on the CG track, no undo step is
                // recorded; only an update seek runs so the preview redraws the existing title.
                if (tittlewordView.bEdit != true && timeLineView.getCgTrackView().isChanged() != true) {
                    engine.seek(timeLineView.getCurrentTime(), CXEngineInterface.SeekParam.SEEK_TYPE.updateSeek);
                } else {
                    undoredo.preAddUndo();

                    CXEUndoRedoUpdateCG undoObj = new CXEUndoRedoUpdateCG();
                    undoObj.trackIdentify = track.getIdentify();
                    // The clip JSON is taken before any change so the undo step restores the state
                    // as it was before this edit.
                    undoObj.json = track.clip2Json(clip.getIdentify());

                    calculateCgPositionDuration(clip);
                    cg = (CXETimelineCG)clip.getClip();

                    ArrayList<PointF> pos = new ArrayList<>();
                    if (tittlewordView.getLayoutParams() == null) {
                        return;
                    }
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)tittlewordView.getLayoutParams();
                    pos.add(new PointF(p.leftMargin, p.topMargin));
                    cg.setPositions(pos);
                    cg.setSize(new SizeF(p.width, p.height));
                    cg.setScaleX(tittlewordView.getScaleX());
                    cg.setScaleY(tittlewordView.getScaleY());
                    cg.setTranslationX(tittlewordView.getTranslationX());
                    cg.setTranslationY(tittlewordView.getTranslationY());
                    cg.setRotation(tittlewordView.getRotation());
                    cg.setTextRoate(tittlewordView.getTextRoate());
                    cg.setMVSize(new SizeF(mediaPlayView.getMeasuredWidth(), mediaPlayView.getMeasuredHeight()));

                    // The title object is taken from index 0, refreshed, and appended at the end
                    // of the object list.
                    CXETimelineCGTitle tittle = (CXETimelineCGTitle) cg.getObjects().remove(0);
                    setTittleObject(tittle);//设置字幕标题属性
                    // An edited title starts at the clip's position, while a new title starts at
                    // 0; both take the clip's duration.
                    tittle.beginTime = clip.getPosition();
                    tittle.duration = clip.getDuration();

                    cg.getObjects().add(tittle);

                    undoObj.notifyEngineType = CXEUndoRedoNotifyEngineType.Seek;
                    undoredo.addUndo(CXEUndoRedoType.EditTitleCG, undoObj);
                }

            }

            tittlewordView.setVisibility(View.GONE);
            mediaPlayView.removeView(tittlewordView);

        }

        // Every branch that reaches here expects the keyboard toolbar to exist.
        keyBoard.setVisibility(View.GONE);
        re.removeView(keyBoard);

        updatePlayToolbar();
        updateSave();
        updateBuild();
        updateSaveAndBuildState();
        updateUndoRedoState(false);

        timeLineView.hideCGTrack();
        timeLineView.setViewBlank();
    }

    private void tittlewordClose() {
        timeLineView.hideCGTrack();

        CXCGController.instance().clearHandUp();
        CXETimeline timeline = timelineDataOperate.data();
        if (timeline == null) {
            return;
        }

        if (isEditCGContainer) {
            cgContainerView.resetView();

            // Closing a container that already has a track deletes that track, with a
            // DeleteCGEffect undo step; without a track, close only hides the view.
            if (cgContainerView.trackId != null) {

                undoredo.preAddUndo();

                CXEUndoRedoDeleteCG undoObj = new CXEUndoRedoDeleteCG();
                // The undo data is filled only while the track still exists; the removal below
                // runs either way.
                if(timeline.getTrack(cgContainerView.trackId) != null){
                    CXETimelineTrack track = timeline.getTrack(cgContainerView.trackId);
                    undoObj.trackIdentify = track.getIdentify();
                    // The undo step records whether the track was a watermark so it is restored
                    // with the same type.
                    undoObj.trackType = cgContainerView.isWatermark ? CXETimelineTrackType.WaterMark : CXETimelineTrackType.CG;
                    CXETimelineClip clip = track.getClips().get(0);
                    undoObj.trackIdentify = track.getIdentify();
                    undoObj.json = track.clip2Json(clip.getIdentify());
                }

                timeline.removeTrack(cgContainerView.trackId);

                undoredo.addUndo(CXEUndoRedoType.DeleteCGEffect, undoObj);
            }

            cgContainerView.setVisibility(View.GONE);
            mediaPlayView.removeView(cgContainerView);

            isEditCGContainer = false;

            keyBoard.setVisibility(View.GONE);
            re.removeView(keyBoard);
        } else if(isEditAnimation){

            animationContainerView.resetView();

            if (animationContainerView.trackId != null) {
            
                undoredo.preAddUndo();
            
                CXEUndoRedoDeleteCG undoObj = new CXEUndoRedoDeleteCG();
                if(timeline.getTrack(animationContainerView.trackId) != null){
                    CXETimelineTrack track = timeline.getTrack(animationContainerView.trackId);
                    undoObj.trackIdentify = track.getIdentify();
                    CXETimelineClip clip = track.getClips().get(0);
                    undoObj.trackIdentify = track.getIdentify();
                    undoObj.json = track.clip2Json(clip.getIdentify());
                }
            
                timeline.removeTrack(animationContainerView.trackId);
            
                undoredo.addUndo(CXEUndoRedoType.DeleteCGEffect, undoObj);
            }

            animationContainerView.setVisibility(View.GONE);
            mediaPlayView.removeView(animationContainerView);

            isEditAnimation = false;
            // Clearing trackId keeps the next open of this view from deleting or editing the old
            // track.
            animationContainerView.trackId = null;

        } else {
            if (tittlewordView == null) {
                return;
            }

            if (tittlewordView.trackId != null) {

                undoredo.preAddUndo();

                CXEUndoRedoDeleteCG undoObj = new CXEUndoRedoDeleteCG();

                CXETimelineTrack track =timeline.getTrack(tittlewordView.trackId);
                if(track != null){
                    undoObj.trackIdentify = track.getIdentify();
                    CXETimelineClip clip = track.getClips().get(0);
                    undoObj.trackIdentify = track.getIdentify();
                    undoObj.json = track.clip2Json(clip.getIdentify());
                }

                timeline.removeTrack(tittlewordView.trackId);
                // Clearing trackId makes the next finish add a new title instead of editing the
                // deleted one.
                tittlewordView.trackId = null;

                undoredo.addUndo(CXEUndoRedoType.DeleteTitleCG, undoObj);
            }

            tittlewordView.setVisibility(View.GONE);
            mediaPlayView.removeView(tittlewordView);

            if (keyBoard != null) {
                keyBoard.setVisibility(View.GONE);
                re.removeView(keyBoard);
            }

        }

        updatePlayToolbar();

        mvMenuView.showBottomMenu();

        // Seeking at the current time redraws the preview without the removed CG.
        updateCurrentTimeCG();

        updateSaveAndBuildState();
        updateUndoRedoState(false);

        timeLineView.setViewBlank();
    }


    private void updateCurrentTimeCG() {
        engine.seekUpdate(timeLineView.getCurrentTime());
    }


    //设置text 属性
    private void setTittleObject(CXETimelineCGTitle tittle) {
        tittle.type = CXETimelineCGType.Title;
        tittle.textRoate = tittlewordView.getTextRoate();

        tittle.size = tittlewordView.getEditSize();
        tittle.position = tittlewordView.getEditPoint();

        tittle.text = tittlewordView.getText();
        tittle.fontName = tittlewordView.getFontName();
        tittle.fontSize = tittlewordView.getTextSize();
        tittle.textRoate = tittlewordView.getTextRoate();
        tittle.fontColor = tittlewordView.getTextColor();
        tittle.backgroundColor = tittlewordView.getTextBackColor();
        tittle.textureName = tittlewordView.getTextureName();

        int textAlignment = tittlewordView.getEditTextAligin();
        // Alignment codes 1 to 4 map to justified, left, right and center; any other code is
        // logged and the title keeps its previous alignment.
        switch (textAlignment) {
            case 1:
                tittle.textAlign = CXETimelineCGAlignment.Justified;
                break;
            case 2:
                tittle.textAlign = CXETimelineCGAlignment.Left;
                break;
            case 3:
                tittle.textAlign = CXETimelineCGAlignment.Right;
                break;
            case 4:
                tittle.textAlign = CXETimelineCGAlignment.Center;
                break;
            default:
                CXELog.instance.log("textAlignment unknown");
                break;
        }
    }


    private void calculateCgPositionDuration(CXETimelineClip clip) {
        // The CG track view's position and duration override the clip's current values.
        clip.setPosition(timeLineView.getCgTrackView().getPosition());
        clip.setDuration(timeLineView.getCgTrackView().getDuration());
    }

}
