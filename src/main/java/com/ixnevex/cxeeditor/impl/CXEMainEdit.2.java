package com.ixnevex.cxeeditor.impl;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import com.ixnevex.cxedata.interfaces.Common.CXImageCropKeyFrame;
import com.ixnevex.cxedata.interfaces.Engine.CXEEngineFileClip;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxCircleMaskInterface;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxObject;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxRectangleMaskInterface;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxStencilData;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxType;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxWipeDataInterface;
import com.ixnevex.cxedata.interfaces.Timeline.CXEClipType;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClip;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClipDataHandle;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineFile;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineGeoinformationDescription;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineGeoinformationDisplayStatusType;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineSetTimelineTemplateParameter;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineSetTrackClipParameter;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineSetTrackTransitionFxParameter;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrack;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrackType;
import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.baseactivity.CXEBaseActivity;
import com.ixnevex.cxeeditor.iface.CXEEditClip;
import com.ixnevex.cxeeditor.iface.CXEEditClipType;
import com.ixnevex.cxeeditor.impl.bottomView.CXEBottomMenuView;
import com.ixnevex.cxeeditor.impl.bottomView.CXEOnMediaClipMenuViewListener;
import com.ixnevex.cxeeditor.impl.cgView.CXEBaseTemplateItemType;
import com.ixnevex.cxeeditor.impl.cgView.CXECGContainerView;
import com.ixnevex.cxeeditor.impl.cgView.CXEKeyboardToolbarType;
import com.ixnevex.cxeeditor.impl.cgView.CXEMaskAdjustView;
import com.ixnevex.cxeeditor.impl.cgView.CXETittleWordView;
import com.ixnevex.cxeeditor.impl.data.CXEEditTranslate;
import com.ixnevex.cxeeditor.impl.data.CXEFxCreatorImpl;
import com.ixnevex.cxeeditor.impl.data.CXEMatteModel;
import com.ixnevex.cxeeditor.impl.data.CXETLTemplateData;
import com.ixnevex.cxeeditor.impl.data.CXETitlesAndTrailerModel;
import com.ixnevex.cxeeditor.impl.data.CXETitlesDataManager;
import com.ixnevex.cxeeditor.impl.data.CXETralierDataManager;
import com.ixnevex.cxeeditor.impl.dialog.CXEBottomMenu;
import com.ixnevex.cxeeditor.impl.dialog.CXEBottomMenuItem;
import com.ixnevex.cxeeditor.impl.music.CXEAudioType;
import com.ixnevex.cxeeditor.impl.music.CXEChoseAudioView;
import com.ixnevex.cxeeditor.impl.timeline.CXETimelineView;
import com.ixnevex.cxeeditor.impl.utils.CXEAudioInstance;
import com.ixnevex.cxeeditor.impl.utils.CXEDateUtils;
import com.ixnevex.cxeeditor.impl.utils.CXEEngineOperate;
import com.ixnevex.cxeeditor.impl.utils.CXELocationUtil;
import com.ixnevex.cxeeditor.impl.utils.CXETimelineDataOperate;
import com.ixnevex.cxeeditor.impl.view.CXERecordAudioView;
import com.ixnevex.cxeeditor.impl.view.CXERecordAudioViewListener;
import com.ixnevex.cxengine.implement.compositing.CXCGController;
import com.ixnevex.cxeutility.source.CXEPath;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Main editing screen. It hosts the player, timeline and bottom menu, and records every edit
 * through the undo/redo stack.
 */
public class CXEMainEdit extends CXEBaseActivity implements Application.ActivityLifecycleCallbacks, CXERecordAudioViewListener {

    //UI
    // context
    private Context context;
    private int screenType;
    //播放器,编辑,工具栏
    private CXEMediaPlayView mediaPlayView;
    //底部工具菜单视图
    private CXEBottomMenuView mvMenuView;
    private TextView tvNowTime;

    private CXEChoseAudioView choseAudioView;
    /**
     * Records which audio library the chooser was last opened for: subject music, effects or
     * recorded audio.
     */
    private CXEAudioType chooseAudioType = CXEAudioType.UnKnow;
    private CXERecordAudioView recordAudioView = null;

    private boolean isPlaying = false;
    private Handler handler;


    // video
    private CXEEngineOperate engine = new CXEEngineOperate();

    /**
     * 时间线视图
     */
    private CXETimelineView timeLineView;

    // data
    private CXETimelineDataOperate timelineDataOperate;

    private CXEEditUndoRedo undoredo;

    // 滤镜特效创建
    private CXEFxCreatorImpl fxCreator = new CXEFxCreatorImpl();

    private CXETittleWordView tittlewordView = null;
    private CXECGContainerView cgContainerView = null; // CG
    /**
     * Set while the CG container is being edited. It routes color, texture and font callbacks to
     * it instead of the title word view.
     */
    private boolean isEditCGContainer = false;

    private CXEMaskAdjustView maskAdjustView = null; // 蒙版调整


    /**
     * Bottom menu callbacks. Each one acts on the clip currently selected in the timeline view.
     */
    CXEOnMediaClipMenuViewListener onMediaClipMenuViewListener = new CXEOnMediaClipMenuViewListener() {
        @Override
        public CXETimelineGeoinformationDescription getGeoinformation() {
            CXETimelineClipDataHandle data = timeLineView.getCurrentClipDatas(true);
            if (data == null) {
                return null;
            }
            CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(data);
            return clip.getGeoinformation();
        }

        @Override
        public void hideBackGroudMusicSeekBar() {
            timeLineView.setShowMusicOut(false);
        }

        @Override
        public void hideProjectTemplateView() {
            timeLineView.setShowFxOut(false);
            timeLineView.setShowMatteOut(false);
        }

        @Override
        public boolean isPlaying() {
            return isPlaying;
        }

        @Override
        public void onClickCut() {
            // Every edit below follows the same order: open an undo step, capture the before
            // state, mutate the data and view, then add the undo entry with the after state.
            undoredo.preAddUndo();
            double currentTime = timeLineView.getCurrentTime();
            // The index is taken before the cut. Afterwards the clip at index is the first half
            // and index + 1 is the newly created second half.
            CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(timeLineView.getCurrentClipDatas(false));
            CXEUndoRedoCutClip obj = new CXEUndoRedoCutClip();
            int index = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClipIndex(clip);
            obj.index = index;
            obj.position = currentTime;
            obj.originalDuration = clip.getDuration();
            obj.transitionData = CXETimelineDataOperate.clipTransitionData(clip);
            try {
                // Data is cut first, then the view. If the data cut throws, the view is left
                // alone, but the undo entry below is still recorded.
                timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).cutClip(clip, timeLineView.getCurrentTime());
                timeLineView.cutVideoClip(obj.index);
            } catch (Exception e) {
                e.printStackTrace();
            }
            undoredo.addUndo(CXEUndoRedoType.CutClip, obj);

            // The outgoing-transition flag stays on the second half only, since a transition
            // belongs to a clip's end.
            timeLineView.updateFxFlag(obj.index, false, true);
            timeLineView.updateFxFlag(obj.index + 1, true, true);

            timeLineView.updateMuteFlag(obj.index);
            timeLineView.updateMuteFlag(obj.index + 1);

            // The displayed time switches to the duration of the second half.
            mediaPlayView.setTime(CXEDateUtils.getVideoDuration(delegate.getClipDuration(delegate.getClipData(obj.index + 1)), true, false));
        }

        @Override
        public void onClickVoice() {
            CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(CXEMainEdit.this.timeLineView.getCurrentClipDatas(false));
            if (clip == null) {
                return;
            }

            if (delegate.getClipIsImage(clip)) {
                Intent intent = new Intent(context, CXEImageSetActivity.class);
                intent.putExtra("screenType", screenType);
                String path = delegate.getClipUrl(clip).replace("file://", "");

                // 拿出归一化的值 分几种情况
                ArrayList<CXImageCropKeyFrame> keyFrames = ((CXEEngineFileClip) clip).getImageCropKeyFrames();
                CXImageCropKeyFrame keyFrame1 = null;
                CXImageCropKeyFrame keyFrame2 = null;
                if (keyFrames != null) {
                    if (keyFrames.size() == 1) {
                        if (keyFrames.get(0).getProgress() < 0.5f) {
                            keyFrame1 = keyFrames.get(0);
                            intent.putExtra("rect1", keyFrame1.getRect());
                        } else {
                            keyFrame2 = keyFrames.get(0);
                            intent.putExtra("rect2", keyFrame2.getRect());
                        }
                    } else if (keyFrames.size() == 2) {
                        if (keyFrames.get(0).getProgress() < 0.5f) {
                            keyFrame1 = keyFrames.get(0);
                            keyFrame2 = keyFrames.get(1);

                            intent.putExtra("rect1", keyFrame1.getRect());
                            intent.putExtra("rect2", keyFrame2.getRect());
                        } else {
                            keyFrame1 = keyFrames.get(1);
                            keyFrame2 = keyFrames.get(0);

                            intent.putExtra("rect2", keyFrame2.getRect());
                            intent.putExtra("rect1", keyFrame1.getRect());
                        }
                    }
                }

                CXEEditClip fileClip = new CXEEditClip();
                fileClip.path = delegate.getClipUrl(clip).replace("file://", "");
                fileClip.trimIn = delegate.getClipTrimIn(clip);
                fileClip.trimOut = delegate.getClipTrimOut(clip);
                fileClip.duration = delegate.getClipDuration(clip);
                fileClip.type = CXEEditClipType.Image;

                // The engine is stopped and released, and the CG listener cleared, before the
                // image editor starts, so nothing keeps rendering into this screen while it is
                // covered.
                engine.stop();
                engine.uninitialization();

                CXCGController.instance().setCGControllerLinstener(null);
                intent.putExtra("model", fileClip);
                intent.putExtra("path", path);

                intent.putExtra("isAction", clip.getImageCropIsAction());
                intent.putExtra("isFullScreen", clip.getImageCropIsFullScreen());
                // 111 is the request code the result callback must match to apply the crop.
                startActivityForResult(intent, 111);
            }
        }

        @Override
        public void onChangeVoice(double volume) {
            // The undo step is opened even when no clip is selected. The matter menu state is
            // refreshed in either case.
            undoredo.preAddUndo();

            CXEUndoRedoClipVolume undoRedoVolume = new CXEUndoRedoClipVolume();
            CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(CXEMainEdit.this.timeLineView.getCurrentClipDatas(false));
            if (clip != null) {
                undoRedoVolume.before = clip.getVolume();
                clip.setVolume(volume);
                undoRedoVolume.after = clip.getVolume();
                undoRedoVolume.uuid = clip.getIdentify();
                undoRedoVolume.type = CXETimelineTrackType.Video;
                undoredo.addUndo(CXEUndoRedoType.ClipVolume, undoRedoVolume);

                // The index in the video track drives the mute flag, so a volume of 0 shows as
                // muted on that clip.
                int selectedClipIndex = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClipIndex(clip);
                timeLineView.updateMuteFlag(selectedClipIndex);
            }
            updateMatterState();
        }

        @Override
        public void onClickDelete() {
            undoredo.preAddUndo();

            CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(CXEMainEdit.this.timeLineView.getCurrentClipDatas(false));
            if (clip == null) {
                return;
            }
            int clipIndex = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClipIndex(clip);
            CXEUndoRedoDeleteClip deleteClip = new CXEUndoRedoDeleteClip();
            deleteClip.index = clipIndex;
            deleteClip.json = clip.serialization();

            // 删除转场Fx
            CXETimelineClip prevClip = clip.getBelongTrack().prevClip(clip.getIdentify());
            if (prevClip != null) {
                deleteClip.prevTransitionData = CXETimelineDataOperate.clipTransitionData(prevClip);
                prevClip.removeTransitionFx(false);
            }

            // 删除转场in
            CXETimelineClip nextClip = clip.getBelongTrack().nextClip(clip.getIdentify());
            if (nextClip != null) {
                deleteClip.nextTransitionIn = nextClip.getTransitionInDuration();
                nextClip.setTransitionInDuration(0);
            }

            // The view row is removed before the data, while deleteClip.index still names the clip
            // being deleted.
            timeLineView.removeVideoClips(deleteClip.index, 1);

            // 这里需要删除对应的内容
            timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).removeClip(clip.getIdentify());
            // After removal, clipIndex names the former next clip and clipIndex - 1 the former
            // previous clip. Both durations change because their transitions were cleared.
            timeLineView.updateFxFlag(clipIndex - 1, false, true);
            timeLineView.updateClipDuration(clipIndex - 1);
            timeLineView.updateClipDuration(clipIndex);

            undoredo.addUndo(CXEUndoRedoType.DeleteClip, deleteClip);

            CXETimelineClip selectedVideoClip = CXEEditTranslate.clipHandle2Data(CXEMainEdit.this.timeLineView.getCurrentClipDatas(false));
            if (selectedVideoClip != null) {
                delegate.seek(timeLineView.getCurrentTime(), false, false, false);
                mediaPlayView.setTime(CXEDateUtils.getVideoDuration(delegate.getClipDuration(selectedVideoClip), true, false));
            } else {
                mediaPlayView.setTimeVisible(false);
                // The clock shows zero once no clip is selected.
                tvNowTime.setText("00:00.00.0");
                delegate.emptySpaceClick();
            }
            timeLineView.setViewBlank();
            mvMenuView.updateTitilesAndTrailer();
        }

        @Override
        public void onClickAddress(boolean findit) {
            final CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(CXEMainEdit.this.timeLineView.getCurrentClipDatas(false));
            if (clip == null) {
                return;
            }
            // Reverse geocoding runs only when showing is requested and a positive longitude is
            // stored. The toggle is then applied asynchronously in success(). error() only
            // refreshes the menu and leaves the status unchanged.
            if (findit && clip != null && clip.getGeoinformation() != null && clip.getGeoinformation().longitude > 0) {
                CXELocationUtil.getInstance().getLocationAddress(clip.getGeoinformation().latitude, clip.getGeoinformation().longitude, clip, new CXELocationUtil.GetGeoCodeResult() {
                    @Override
                    public void success() {
                        undoredo.preAddUndo();

                        int index = clip.getBelongTrack().getClipIndex(clip);
                        CXEUndoRedoAddressClip undoRedoAdress = new CXEUndoRedoAddressClip();
                        undoRedoAdress.index = index;
                        undoRedoAdress.oldType = clip.getGeoinformation().displayStatusType;
                        // The status toggles between show and hide. Any status other than show
                        // becomes show.
                        if (undoRedoAdress.oldType == CXETimelineGeoinformationDisplayStatusType.show) {
                            undoRedoAdress.newType = CXETimelineGeoinformationDisplayStatusType.hide;
                        } else {
                            undoRedoAdress.newType = CXETimelineGeoinformationDisplayStatusType.show;
                        }
                        clip.getGeoinformation().displayStatusType = undoRedoAdress.newType;
                        undoredo.addUndo(CXEUndoRedoType.LocationAddress, undoRedoAdress);
                        updateCurrentTimeCG();
                    }

                    @Override
                    public void error() {
                        CXETimelineGeoinformationDescription description = clip.getGeoinformation();
                        mvMenuView.updateMatterMenuAddressState(description);
                    }
                });
            } else {
                undoredo.preAddUndo();

                int index = clip.getBelongTrack().getClipIndex(clip);
                CXEUndoRedoAddressClip undoRedoAdress = new CXEUndoRedoAddressClip();
                undoRedoAdress.index = index;
                undoRedoAdress.oldType = clip.getGeoinformation().displayStatusType;
                if (undoRedoAdress.oldType == CXETimelineGeoinformationDisplayStatusType.show) {
                    undoRedoAdress.newType = CXETimelineGeoinformationDisplayStatusType.hide;
                } else {
                    undoRedoAdress.newType = CXETimelineGeoinformationDisplayStatusType.show;
                }
                clip.getGeoinformation().displayStatusType = undoRedoAdress.newType;
                undoredo.addUndo(CXEUndoRedoType.LocationAddress, undoRedoAdress);
                updateCurrentTimeCG();
            }
        }

        @Override
        public void onClickSpeed() {
            CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(CXEMainEdit.this.timeLineView.getCurrentClipDatas(true));
            if (clip == null) {
                return;
            }
            double duration = clip.getDuration();
            double transitionInDuration = clip.getTransitionInDuration();
            double transitionOutDuration = clip.getTransitionOutDuration();

            double speed = clip.getSpeed();
            // An unchanged speed returns here without creating an undo entry.
            double newspeed = getNewSpeed(speed, transitionInDuration, transitionOutDuration, duration);

            if (speed == newspeed) return;

            timeLineView.getCurrentTime();

            undoredo.preAddUndo();

            CXEUndoRedoSpeed obj = new CXEUndoRedoSpeed();
            final int idx = delegate.getClipIndex(clip);
            obj.index = idx;
            obj.newSpeed = newspeed;
            obj.oldSpeed = speed;

            // Changing speed changes the clip's duration, so the view's duration and speed display
            // are refreshed before the title time.
            clip.setSpeed(newspeed);
            timeLineView.updateClipDuration(idx);
            timeLineView.changeSpeed(idx);

            updateTitleTime();

            undoredo.addUndo(CXEUndoRedoType.ChangeVideoClipSpeed, obj);

            // The seek and scroll are deferred by 200 ms rather than done inline. They land just
            // past the clip's transition-in, where its own content starts.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    delegate.seek(delegate.getClipPosition(clip) + delegate.getTransitionInDuration(clip), false, false, false);
                    timeLineView.scrollToClipStart(clip);
                }
            }, 200);
        }

        @Override
        public void onClickCopy() {
            final CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(CXEMainEdit.this.timeLineView.getCurrentClipDatas(true));
            if (clip == null) {
                return;
            }
            if (clip != null) {
                // Titles and trailers are single fixed-position clips and are never copied.
                if (clip.getClipType() == CXEClipType.Titles || clip.getClipType() == CXEClipType.Trailer) {
                    return;
                }
            }

            undoredo.preAddUndo();

            CXEUndoRedoCopy undoRedoClip = new CXEUndoRedoCopy();
            int index = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClipIndex(clip);

            undoRedoClip.index = index;
            // The source clip's outgoing transition and its out duration are saved so undo can
            // restore them on the original after the copy is removed.
            undoRedoClip.transitionFx = clip.getTransitionFx();
            undoRedoClip.transitionOutDuration = clip.getTransitionOutDuration();

            timelineDataOperate.copyClip(index);
            // The copy is inserted right after the source, at index + 1.
            timeLineView.copVideoClips(index + 1, 1);
            timeLineView.updateClipDuration(index);
            undoredo.addUndo(CXEUndoRedoType.CopyVideoClip, undoRedoClip);

            timeLineView.setViewBlank();
            mvMenuView.updateTrailer();
        }

        @Override
        public boolean isImage() {
            final CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(CXEMainEdit.this.timeLineView.getCurrentClipDatas(false));
            if (clip == null) {
                return false;
            }
            return delegate.getClipIsImage(clip);
        }

        @Override
        public void BackGroudMusicChangeVolume(double volume) {
            CXETimelineTrack track = timelineDataOperate.backgroundMusicTrack();
            if (track == null || track.getClips() == null || track.getClips().size() == 0) {
                return;
            }

            undoredo.preAddUndo();

            CXEUndoRedoClipVolume undoRedoClipVolume = new CXEUndoRedoClipVolume();
            // Volume applies only to the first clip of the background music track. An empty or
            // missing track returns before any undo step is opened.
            CXETimelineClip bgClip = track.getClip(0);

            if (bgClip != null) {
                undoRedoClipVolume.before = bgClip.getVolume();
                bgClip.setVolume(volume);
                undoRedoClipVolume.after = bgClip.getVolume();
                undoRedoClipVolume.uuid = bgClip.getIdentify();
                undoRedoClipVolume.type = CXETimelineTrackType.BackgroundAudio;
                undoredo.addUndo(CXEUndoRedoType.ClipVolume, undoRedoClipVolume);
            }
        }

        @Override
        public void showTimelineFXOut(boolean show) {
            timeLineView.setShowFxOut(show);
        }

        @Override
        public void showTimelineMatteOut(boolean show) {
            timeLineView.setShowMatteOut(show);
        }

        @Override
        public void onClickAudioDelete() {
            undoredo.preAddUndo();
            // 删除音频
            CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(timeLineView.getShowAudio());
            int index = timelineDataOperate.audioTrack().getClipIndex(clip);

            // 获取撤销数据
            CXEUndoRedoDeleteAudio undoDeteleAudio = new CXEUndoRedoDeleteAudio();
            // The whole clip is serialized with its index and position so undo can reinsert it
            // exactly.
            undoDeteleAudio.clip = clip.serialization();
            undoDeteleAudio.index = index;
            undoDeteleAudio.uuid = clip.getIdentify();
            undoDeteleAudio.position = clip.getPosition();

            // The view row is removed using the index found before the data removal.
            timeLineView.removeAudioClip(index);
            timelineDataOperate.audioTrack().removeClip(clip.getIdentify());
            undoredo.addUndo(CXEUndoRedoType.DeleteAudio, undoDeteleAudio);

            clip = CXEEditTranslate.clipHandle2Data(timeLineView.getCurrentClipDatas(false));
            if (clip != null) {
                delegate.seek(timeLineView.getCurrentTime(), false, false, false);
                mediaPlayView.setTime(CXEDateUtils.getVideoDuration(delegate.getClipDuration(clip), true, false));
            } else {
                mediaPlayView.setTimeVisible(false);
                tvNowTime.setText("00:00.00.0");
                delegate.emptySpaceClick();
            }

            mvMenuView.hideAudioMene();
            timeLineView.setViewBlank();
        }

        @Override
        public void onClickAudioChangeVoice(double volume) {
            CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(timeLineView.getShowAudio());
            if (clip == null) {
                return;
            }

            undoredo.preAddUndo();
            CXEUndoRedoClipVolume undoRedoClipVolume = new CXEUndoRedoClipVolume();
            if (clip != null) {
                undoRedoClipVolume.before = clip.getVolume();
                clip.setVolume(volume);
                undoRedoClipVolume.after = clip.getVolume();
                undoRedoClipVolume.uuid = clip.getIdentify();
                undoRedoClipVolume.type = CXETimelineTrackType.Audio;
                undoredo.addUndo(CXEUndoRedoType.ClipVolume, undoRedoClipVolume);

                int selectedClipIndex = timelineDataOperate.data().getTrack(CXETimelineTrackType.Audio).getClipIndex(clip);
                timeLineView.updateAudio(selectedClipIndex);
            }
        }

        @Override
        public void onClickAudioTheme() {
            CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(timeLineView.getShowAudio());
            if (clip == null) {
                return;
            }
            CXETimelineFile file = null;
            if (clip.getClip() instanceof CXETimelineFile) {
                file = (CXETimelineFile) clip.getClip();
            }
            if (file == null) {
                return;
            }

            undoredo.preAddUndo();
            CXEUndoRedoTimelineUpdateBackgroundMusic undoRedoUpBgMusic = new CXEUndoRedoTimelineUpdateBackgroundMusic();
            undoRedoUpBgMusic.jsonTrackBefore = timelineDataOperate.backgroundMusicTrackJson();

            CXETimelineTrack bgMusic = timelineDataOperate.backgroundMusicTrack();
            if (bgMusic == null) {
                bgMusic = timelineDataOperate.addBackgroundMusicTrack();
            }
            // This acts as a toggle. If the chosen audio is already the background music, the
            // track is removed and the music flag hidden. Otherwise any existing background clips
            // are replaced by this one.
            if (bgMusic.getClips() != null && bgMusic.getClips().size() > 0) {
                if (timelineDataOperate.backgroundMusicClipIdentify().equals(timelineDataOperate.getLocalIdentify(clip))) {
                    // An empty background identify means there was nothing to remove, so no undo
                    // entry is added. The flag is still hidden.
                    if (!timelineDataOperate.backgroundMusicClipIdentify().equals("")) {
                        timelineDataOperate.removeBackgroundMusicTrack();
                        // 删除背景音乐
                        undoRedoUpBgMusic.jsonTrackAfter = timelineDataOperate.backgroundMusicTrackJson();
                        undoredo.addUndo(CXEUndoRedoType.TimelineBackgroundMusic, undoRedoUpBgMusic);
                    }
                    timeLineView.showMusic(false);
                    return;
                } else {
                    bgMusic.removeClips(0, bgMusic.getClips().size());
                }
            }

            CXETimelineClip bgMusicClip = null;
            try {
                // The background copy starts at 0 at a fixed volume of 0.2, keeps the source trims
                // and file type, and is keyed by the file's local identify, which the toggle check
                // above compares.
                bgMusicClip = bgMusic.addFile(delegate.getClipName(clip), CXEPath.getInstance().path2Url(delegate.getClipUrl(clip)), 0, clip.getPhysicalDuration(), file.getLocalIdentify());
                bgMusicClip.setVolume(0.2);
                bgMusicClip.setTrimIn(clip.getTrimIn());
                bgMusicClip.setTrimOut(clip.getTrimOut());
                if (bgMusicClip.getClip() instanceof CXETimelineFile) {
                    ((CXETimelineFile) bgMusicClip.getClip()).setType(file.getType());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            undoRedoUpBgMusic.jsonTrackAfter = timelineDataOperate.backgroundMusicTrackJson();
            undoredo.addUndo(CXEUndoRedoType.TimelineBackgroundMusic, undoRedoUpBgMusic);
            timeLineView.showMusic(true);
        }

        @Override
        public void onClickAudioCut() {
            final double time = timeLineView.getCurrentTime();
            CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(timeLineView.getShowAudio());
            if (clip == null) {
                return;
            }
            // The cut time must lie within [position, position + duration], ends included. Outside
            // that range nothing is recorded.
            if (time < clip.getPosition()) return;
            if (time > clip.getPosition() + clip.getDuration()) return;

            undoredo.preAddUndo();
            CXEUndoRedoCutAudio undoRedoCutAudio = new CXEUndoRedoCutAudio();
            undoRedoCutAudio.uuid = clip.getIdentify();
            // The whole audio track JSON is saved before cutting, because the cut adds a clip and
            // undo restores the track as a whole.
            undoRedoCutAudio.track = timelineDataOperate.audioTrackJson();
            undoRedoCutAudio.position = time;
            undoRedoCutAudio.originalDuration = clip.getDuration();
            undoredo.addUndo(CXEUndoRedoType.CutAudio, undoRedoCutAudio);

            try {
                timelineDataOperate.data().getTrack(CXETimelineTrackType.Audio).cutAudio(clip, time);
                // 更新ui
                int index = timelineDataOperate.data().getTrack(CXETimelineTrackType.Audio).getClipIndex(clip);
                timeLineView.updateAudioTrackData(timelineDataOperate.data().getTrack(CXETimelineTrackType.Audio).getClips().size(), index);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClickTittleword() {
            initTittlewordView();
            tittlewordView.resetView();
            tittlewordView.trackId = null;
            tittlewordView.setVisibility(View.VISIBLE);

            mvMenuView.resetView();
            mediaPlayView.addView(tittlewordView);

            int rectWidght = CXECommonDefine.getInstance().getSpace().titlewordWidth;
            int rectHeight = CXECommonDefine.getInstance().getSpace().tittlewordHeight;

            // Screen type 3 uses a fixed 500 x 250 title box instead of the configured size.
            if (screenType == 3){
                rectWidght = 500;
                rectHeight = 250;
            }
            calTittleSizes(rectWidght, rectHeight);

            initKeyBoard(CXEKeyboardToolbarType.Tool);

            double time = timeLineView.getCurrentTime();
            timeLineView.showCGTrack(time, 4);

            updateSaveAndBuildState();
            updateUndoRedoState(false);
        }

        @Override
        public void onClickNewsTemplate(int index) {
            OnCGContainer(index, CXEBaseTemplateItemType.News);
        }

        @Override
        public void onClickEducationsTemplate(int index) {
            OnCGContainer(index, CXEBaseTemplateItemType.Educations);
        }

        @Override
        public void onClickWatermarkTemplate(int index) {
            OnCGContainer(index, CXEBaseTemplateItemType.Watermark);
        }

        @Override
        public void onClickTittleFlower(int index) {
            OnCGContainer(index, CXEBaseTemplateItemType.Joys);
        }

        @Override
        public void onClickAnimationSecond(int index) {
            OnAnimationContainer(mvMenuView.animationFirstIndex, index);
        }

        @Override
        public void onClickAnimationFinish() {
            saveAnimationContainer();
        }

        @Override
        public void onClickAudioSubject() {
            // Subject music can be edited after choosing. Effects and recorded audio open in
            // choose-only mode.
            choseAudioView.setVisibility(View.VISIBLE);
            choseAudioView.setAudioType(CXEAudioType.MusicSubject);
            chooseAudioType = CXEAudioType.MusicSubject;
            choseAudioView.setOnlyChoose(false);
            choseAudioView.setEdit(false);
            choseAudioView.reload();
        }

        @Override
        public void onClickAudioLocal() {
            chooseAudioFile();
        }

        @Override
        public void onClickAudioEffort() {
            choseAudioView.setVisibility(View.VISIBLE);
            choseAudioView.setAudioType(CXEAudioType.AudioEffect);
            chooseAudioType = CXEAudioType.AudioEffect;
            choseAudioView.setEdit(false);
            choseAudioView.setOnlyChoose(true);
            choseAudioView.reload();
        }

        @Override
        public void onClickChooseAudio() {
            CXEBottomMenu menu = new CXEBottomMenu();
            final CXEBottomMenuItem itemRecord = menu.appendItem(CXEMainEdit.this.context.getString(R.string.record));
            final CXEBottomMenuItem itemSelectLocal = menu.appendItem(CXEMainEdit.this.context.getString(R.string.select_local));
            itemRecord.setTextColor(CXECommonDefine.getInstance().getColor().bottome_menu_text);
            itemSelectLocal.setTextColor(CXECommonDefine.getInstance().getColor().bottome_menu_text);

            menu.setCallback(new CXEBottomMenu.CXEBottomMenuCallback() {
                @Override
                public void itemOnClick(int index) {
                    menu.dismiss();
                    // Menu item 0 starts a new recording. Item 1 opens the recorded audio list,
                    // with editing enabled.
                    if (index == 0) {
                        recordAudioView.show(((CXEMainEdit) context), getVideoPath());
                    } else if (index == 1) {
                        chooseAudioType = CXEAudioType.AudioRecord;
                        choseAudioView.setAudioType(CXEAudioType.AudioRecord);
                        choseAudioView.setOnlyChoose(true);
                        choseAudioView.setEdit(true);
                        choseAudioView.reload();
                        choseAudioView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void cancel() {

                }
            });

            menu.show(getFragmentManager(), "BottomMenu");
        }

        @Override
        public void tittleFinished() {
            tittlewordFinish();
        }

        @Override
        public void onChangeMatterFilterFx(int index) {
            undoredo.preAddUndo();

            CXETimelineTrack track = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video);
            if (track == null) {
                return;
            }
            CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(timeLineView.getCurrentClipDatas(false));
            if (clip == null) {
                return;
            }
            int clipIndex = track.getClipIndex(clip);

            CXEUndoRedoUpdateFx undoRedoUpdateFx = new CXEUndoRedoUpdateFx();
            undoRedoUpdateFx.index = clipIndex;
            undoRedoUpdateFx.isInner = true;
            undoRedoUpdateFx.innerFxBefore = clip.fx2Json(true);
            undoRedoUpdateFx.notifyEngineType = CXEUndoRedoNotifyEngineType.Seek;

            boolean delete = false;
            // The "NullFx" key in the filter list means no filter, so the clip's inner filter is
            // removed and the undo step is recorded as a deletion.
            if (fxCreator.filterKey(index).equals("NullFx")) {
                // 删除
                clip.removeInnerFx(CXEFxType.Filter);
                delete = true;
            } else {
                CXEFxObject obj = fxCreator.createFilter(index);
                if (obj != null) {
                    clip.updateInnerFx(obj, CXEFxType.Filter);
                }
            }

            undoRedoUpdateFx.innerFxAfter = clip.fx2Json(true);

            timeLineView.updateFxFlag(clipIndex, true, false);
            undoredo.addUndo(delete ? CXEUndoRedoType.DeleteFx : CXEUndoRedoType.UpdateFx, undoRedoUpdateFx);
        }

        @Override
        public void onChangeMatterMattaFx(int index) {
            undoredo.preAddUndo();

            CXETimelineTrack track = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video);
            if (track == null) {
                return;
            }
            CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(timeLineView.getCurrentClipDatas(false));
            if (clip == null) {
                return;
            }
            int clipIndex = track.getClipIndex(clip);

            // The model is read before the none check, so index must be valid in the matte model
            // list even for the "none" entry.
            CXEMatteModel model = (CXEMatteModel) getMatteDataManager().getMatteModelList().get(index);

            boolean delete = false;

            CXEUndoRedoUpdateFx undoRedoUpdateFx = new CXEUndoRedoUpdateFx();
            undoRedoUpdateFx.innerFxBefore = clip.fx2Json(true);
            undoRedoUpdateFx.isInner = true;
            undoRedoUpdateFx.index = clipIndex;
            undoRedoUpdateFx.notifyEngineType = CXEUndoRedoNotifyEngineType.Seek;

            if (getMatteDataManager().isNoneKeyByIndex(index)) { // 删除
                clip.removeInnerFx(CXEFxType.Matte);
                delete = true;
            } else {
                CXEFxObject obj = (CXEFxObject) fxCreator.create(getMatteDataManager().mattaKey());
                // Only a stencil fx can carry the model's image. Any other result clears the
                // clip's matte and is recorded as a deletion.
                if (obj instanceof CXEFxStencilData) {
                    final CXEFxStencilData sob = (CXEFxStencilData) obj;
                    sob.setStencilImage(model.imagename);
                    sob.setKeepAlpha(false);
                    clip.updateInnerFx(obj, CXEFxType.Matte);
                } else {
                    clip.removeInnerFx(CXEFxType.Matte);
                    delete = true;
                }
            }

            undoRedoUpdateFx.innerFxAfter = clip.fx2Json(true);
            undoredo.addUndo(delete ? CXEUndoRedoType.DeleteFx : CXEUndoRedoType.UpdateFx, undoRedoUpdateFx);
        }

        @Override
        public void onChangeMatterMaskFx(int index) {
            undoredo.preAddUndo();

            CXETimelineTrack track = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video);
            if (track == null) {
                return;
            }
            CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(timeLineView.getCurrentClipDatas(false));
            if (clip == null) {
                return;
            }
            int clipIndex = track.getClipIndex(clip);

            boolean delete = false;

            CXEUndoRedoUpdateFx undoRedoUpdateFx = new CXEUndoRedoUpdateFx();
            undoRedoUpdateFx.index = clipIndex;
            undoRedoUpdateFx.isInner = true;
            undoRedoUpdateFx.innerFxBefore = clip.fx2Json(true);
            undoRedoUpdateFx.notifyEngineType = CXEUndoRedoNotifyEngineType.Seek;

            // The mask list shares the filter key lookup, where "NullFx" means remove the mask.
            if (fxCreator.filterKey(index).equals("NullFx")) {
                // 删除
                clip.removeInnerFx(CXEFxType.Mask);
                delete = true;
            } else {
                CXEFxObject obj = fxCreator.createMask(index);
                if (obj != null) {
                    boolean isMosaic = fxCreator.maskIsMosaic(index);
                    boolean isCircle = fxCreator.maskIsCircle(index);

                    // 特效数据
                    if (isMosaic) {
                        fxCreator.maskMosaicData(obj, isCircle, 0.05F);
                    } else {
                        fxCreator.maskBlurData(obj, isCircle, 1.0F);
                    }

                    // 手型数据
                    if (maskAdjustView != null && maskAdjustView.getVisibility() == View.VISIBLE) {
                        if (isCircle) {
                            CXEFxCircleMaskInterface circle = (CXEFxCircleMaskInterface) obj;
                            if (circle != null && circle.getCircleMask() != null) {
                                circle.getCircleMask().center = maskAdjustView.getCenterNormalization();
                                circle.getCircleMask().radius = maskAdjustView.getRadiusNormalization();
                            }
                        } else {
                            CXEFxRectangleMaskInterface rectangle = (CXEFxRectangleMaskInterface) obj;
                            if (rectangle != null && rectangle.getRectangleMask() != null) {
                                rectangle.getRectangleMask().topLeft = maskAdjustView.getTopleftNormalization();
                                rectangle.getRectangleMask().size = maskAdjustView.getSizeNormalization();
                            }
                        }
                    }

                    clip.updateInnerFx(obj, CXEFxType.Mask);
                }
            }

            undoRedoUpdateFx.innerFxAfter = clip.fx2Json(true);

            timeLineView.updateFxFlag(clipIndex, true, false);
            undoredo.addUndo(delete ? CXEUndoRedoType.DeleteFx : CXEUndoRedoType.UpdateFx, undoRedoUpdateFx);

            // The adjust overlay is reopened after every mask change, including removal.
            enterFxAdjust(true);
        }

        @Override
        public void colorChange(int color) {
            // Text style callbacks go to the CG container while isEditCGContainer is set,
            // otherwise to the title word view, if one exists.
            if (isEditCGContainer) {
                if (color == cgContainerView.getTextColor()) {
                    return;
                }

                // A solid color and a texture are exclusive. Picking a color clears the texture.
                // Picking the current color returns without clearing it.
                cgContainerView.setTextTexture("");
                cgContainerView.setTextColor(color);
            } else {
                if (tittlewordView == null) {
                    return;
                }
                if (color == tittlewordView.getTextColor()) {
                    return;
                }

                tittlewordView.setTextureName("");
                tittlewordView.setTextColor(color);
            }
        }

        @Override
        public void textureChanged(String name) {
            if (isEditCGContainer) {
                cgContainerView.setTextTexture(name);
            } else {
                if (tittlewordView == null) {
                    return;
                }
                tittlewordView.setTextureName(name);
            }
        }

        @Override
        public void fontChanged(int index) {
            if (isEditCGContainer) {
                cgContainerView.setFontName(index);
            } else {
                if (tittlewordView == null) {
                    return;
                }
                tittlewordView.setFont(index);
            }
        }

        @Override
        public void onChangeTranslateMatte(int index) {
            undoredo.preAddUndo();

            CXEUndoRedoTimelineUpdateMatte undoRedoMatte = new CXEUndoRedoTimelineUpdateMatte();
            undoRedoMatte.notifyEngineType = CXEUndoRedoNotifyEngineType.Seek;

            CXEFxObject obj = (CXEFxObject) timelineDataOperate.data().getMatte();

            // With no matte set, the "before" values are empty and keepAlpha false.
            undoRedoMatte.matteKeyBefore = obj == null ? "" : getMatteDataManager().mattaKey();
            undoRedoMatte.matteStencilImageBefore = obj == null ? "" : ((CXEFxStencilData) obj).getStencilImage();
            undoRedoMatte.matteKeepAlphaBefore = obj == null ? false : ((CXEFxStencilData) obj).getKeepAlpha();

            final String key = getMatteDataManager().mattaKey();

            if (getMatteDataManager().isNoneKeyByIndex(index)) {// 清空
                timelineDataOperate.data().setMatte(null);
                timeLineView.showMatte(false);
            } else {

                CXEMatteModel model = (CXEMatteModel) getMatteDataManager().getMatteModelList().get(index);

                CXEFxObject keyed = (CXEFxObject) fxCreator.create(key);
                final String stencilImage = model.imagename;
                ((CXEFxStencilData) keyed).setStencilImage(stencilImage);
                ((CXEFxStencilData) keyed).setKeepAlpha(false);

                undoRedoMatte.matteKeyAfter = getMatteDataManager().mattaKey();
                undoRedoMatte.matteStencilImageAfter = stencilImage;
                undoRedoMatte.matteKeepAlphaAfter = false;

                // keyed is cast and configured before this check, so the check only guards
                // setMatte.
                if (keyed != null) {
                    timelineDataOperate.data().setMatte(keyed);
                    timeLineView.showMatte(true);
                }
            }

            undoredo.addUndo(CXEUndoRedoType.TimelineUpdateMatte, undoRedoMatte);
        }

        @Override
        public void onChangeTitles(int index) {
            undoredo.preAddUndo();

            // Titles are always clip 0. An existing titles clip is serialized and removed before
            // the new one is inserted, so there is never more than one.
            CXETimelineClip clip = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClip(0);
            CXEUndoRedoTitles undoRedoTitles = new CXEUndoRedoTitles();
            if (clip != null && clip.getClipType() == CXEClipType.Titles) {
                // titles
                undoRedoTitles.json = clip.serialization();

                // 上一个clip的fx
                CXETimelineClip prevClip = clip.getBelongTrack().prevClip(clip.getIdentify());
                if (prevClip != null) {
                    undoRedoTitles.prevTransitionData = CXETimelineDataOperate.clipTransitionData(prevClip);
                    undoRedoTitles.transitionOut = prevClip.getTransitionOutDuration();
                }

                // 删除
                timeLineView.removeVideoClips(0, 1);
                timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).removeClip(clip.getIdentify());
            }

            CXEEditClip newClip = new CXEEditClip();

            // 获取数据
            CXETitlesAndTrailerModel model = (CXETitlesAndTrailerModel) CXETitlesDataManager.getInstance(context).getModelList().get(index);
            newClip.duration = model.getDuration();
            newClip.name = model.getName();
            if (model.isLocal()) {
                newClip.path = model.getPathName();
            } else {
                newClip.path = CXETitlesDataManager.getInstance(context).pathVideo(model.getPathName());
            }
            newClip.trimOut = newClip.duration;
            newClip.type = CXEEditClipType.Video;

            undoRedoTitles.clip = newClip;

            // 插入
            List<CXEEditClip> list = new ArrayList<>();
            list.add(newClip);

            timelineDataOperate.addTimelineData(0, 0, list, CXEClipType.Titles);

            // The replaced titles' saved transition fx JSON is reapplied to the new clip 0, but
            // only when a titles clip was replaced.
            if (undoRedoTitles.json != null && undoRedoTitles.prevTransitionData != null) {
                timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClip(0).json2Fx(false, undoRedoTitles.prevTransitionData.transitionFx);
            }

            // The new titles clip sits at 0 and the clip it pushes to 1 is refreshed as well.
            timeLineView.updateClipDuration(0);
            undoredo.addUndo(CXEUndoRedoType.ChangeTitles, undoRedoTitles);

            timeLineView.addVideoClips(0, 1);

            timeLineView.updateClipDuration(1);

            mediaPlayView.setTime(CXEDateUtils.getVideoDuration(delegate.getClipDuration(timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClip(0)), true, false));
            timeLineView.setViewBlank();
            timeLineView.updateTransitionFxFlag(0);
            mvMenuView.updateTitiles();
        }

        @Override
        public void onChangeTrailer(int index) {
            undoredo.preAddUndo();

            CXEUndoRedoTrailer undoRedoTrailer = new CXEUndoRedoTrailer();
            // 判断最后选中是否存在
            int videoClipsCount = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClips().size();

            if (videoClipsCount > 0) {
                // The trailer is always the last clip. An existing trailer is serialized, its
                // predecessor's transition saved and cleared, then it is removed.
                CXETimelineClip clip = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClip(videoClipsCount - 1);

                if (clip != null && clip.getClipType() == CXEClipType.Trailer) {
                    // 删除之前的片尾
                    undoRedoTrailer.json = clip.serialization();

                    // 转场
                    CXETimelineClip prevClip = clip.getBelongTrack().prevClip(clip.getIdentify());
                    if (prevClip != null) {
                        undoRedoTrailer.prevTransitionData = CXETimelineDataOperate.clipTransitionData(prevClip);
                        undoRedoTrailer.transitionIn = prevClip.getTransitionInDuration();
                        prevClip.removeTransitionFx(false);
                    }

                    // 删除
                    timeLineView.removeVideoClips(videoClipsCount - 1, 1);
                    timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).removeClip(clip.getIdentify());
                }
            }

            // 获取数据
            CXEEditClip newClip = new CXEEditClip();
            CXETitlesAndTrailerModel model = (CXETitlesAndTrailerModel) CXETralierDataManager.getInstance(context).getModelList().get(index);
            newClip.duration = model.getDuration();
            newClip.name = model.getName();

            if (model.isLocal()) {
                newClip.path = model.getPathName();
            } else {
                newClip.path = CXETralierDataManager.getInstance(context).pathVideo(model.getPathName());
            }

            newClip.trimIn = 0;
            newClip.trimOut = newClip.duration;

            newClip.type = CXEEditClipType.Video;

            undoRedoTrailer.clip = newClip;

            List<CXEEditClip> list = new ArrayList<>();
            list.add(newClip);

            // 插入
            videoClipsCount = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClips().size();

            // On an empty track the trailer is inserted at index 0. The undo position is recorded
            // as 0.
            if (videoClipsCount == 0) {
                undoRedoTrailer.position = 0;
                timelineDataOperate.addTimelineData(0, timelineDataOperate.data().getDuration(), list, CXEClipType.Trailer);
                timeLineView.updateClipDuration(0);
                undoredo.addUndo(CXEUndoRedoType.ChangeTrailer, undoRedoTrailer);
                timeLineView.addVideoClips(0, 1);
                timeLineView.updateClipDuration(1);
            } else {
                undoRedoTrailer.position = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getDuration();
                timelineDataOperate.addTimelineData(videoClipsCount, undoRedoTrailer.position, list, CXEClipType.Trailer);
                timeLineView.updateClipDuration(videoClipsCount);
                undoredo.addUndo(CXEUndoRedoType.ChangeTrailer, undoRedoTrailer);
                timeLineView.addVideoClips(videoClipsCount, 1);
            }

            timeLineView.updateTransitionFxFlag(videoClipsCount - 1);

            // After 200 ms the timeline seeks to the last clip just past its transition-in and
            // scrolls to it. The clip count is read at that moment, not captured now.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int clipsCount = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClips().size();
                    CXETimelineClipDataHandle data = delegate.getClipData(clipsCount - 1);
                    delegate.seek(delegate.getClipPosition(data) + delegate.getTransitionInDuration(data), false, false, false);
                    timeLineView.scrollToClipStart(data);

                }
            }, 200);

            mediaPlayView.setTime(CXEDateUtils.getVideoDuration(delegate.getClipDuration(timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClip(timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClips().size() - 1)), true, false));
            timeLineView.setViewBlank();
            mvMenuView.updateTrailer();
        }


        @Override
        public void onChangeProjectFx(int index) {
            undoredo.preAddUndo();

            CXEUndoRedoTimelineUpdateFx undoRedoUpdateFx = new CXEUndoRedoTimelineUpdateFx();
            undoRedoUpdateFx.notifyEngineType = CXEUndoRedoNotifyEngineType.Seek;
            CXEFxObject obj = (CXEFxObject) timelineDataOperate.data().getFilter();
            undoRedoUpdateFx.fxKeyBefore = obj == null ? "" : fxCreator.fxKey(timelineDataOperate.data().getFilter());

            String key = fxCreator.filterKey(index);

            // An empty key or "NullFx" clears the project filter. Undo stores "" for both cases.
            if (key.isEmpty() || key.equals("NullFx")) {
                timelineDataOperate.data().setFilter(null);
                timeLineView.showFilter(false);
            } else {
                CXEFxObject keyed = (CXEFxObject) fxCreator.create(key);
                if (keyed != null) {
                    timelineDataOperate.data().setFilter(keyed);
                    timeLineView.showFilter(true);
                    timeLineView.setShowFxOut(true);
                }
            }

            undoRedoUpdateFx.fxKeyAfter = key.equals("NullFx") ? "" : key;
            undoredo.addUndo(CXEUndoRedoType.TimelineUpdateFx, undoRedoUpdateFx);
        }

        @Override
        public void onChangeProjectTemplate(int index) {
            CXEUndoRedoSetTimelineTemplate wrap = new CXEUndoRedoSetTimelineTemplate();
            CXETLTemplateData data = CXETLTemplateData.getInstance();
            CXETLTemplateData.CXETLTemplateItem item = data.templateItem(index);
            if (item == null) {
                return;
            }

            undoredo.preAddUndo();
            wrap.templateType = item.type;
            wrap.templateDataOld = timelineDataOperate.data().getTimelineSetTimelineTemplateParameter();

            // filter
            if (timelineDataOperate.data().getFilter() != null && timelineDataOperate.data().getFilter().getDescription() != null) {
                wrap.beforeTimelineFliter = timelineDataOperate.data().getFilter().getDescription().getKey();
            } else {
                wrap.beforeTimelineFliter = "";
            }

            // music
            wrap.beforeBackgroundMusic = timelineDataOperate.backgroundMusicTrackJson();

            // fx duration
            // transition in/out
            ArrayList<CXETimelineClip> arrays = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClips();
            if (arrays != null && arrays.size() > 0) {
                // Type A templates only replace transitions, so only each clip's outgoing
                // transition key, out duration and wipe direction are saved for undo. A clip
                // without a transition is saved with duration 0 and no key.
                if (item.type == CXETLTemplateData.CXETLTemplateType.A) {
                    wrap.beforeTransitionFxs = new ArrayList<>();
                    for (CXETimelineClip clip : arrays) {
                        CXETimelineSetTrackTransitionFxParameter parameter = new CXETimelineSetTrackTransitionFxParameter();
                        parameter.duration = 0;
                        if (clip.getTransitionFx() != null && clip.getTransitionFx().getDescription() != null) {
                            parameter.key = clip.getTransitionFx().getDescription().getKey();
                            parameter.duration = clip.getTransitionOutDuration();
                            if (clip.getTransitionFx() instanceof CXEFxWipeDataInterface) {
                                parameter.direction = ((CXEFxWipeDataInterface) clip.getTransitionFx()).getDirection();
                            }
                        }
                        wrap.beforeTransitionFxs.add(parameter);
                    }
                } else if (item.type == CXETLTemplateData.CXETLTemplateType.B) {
                    wrap.beforeClips = new ArrayList<>();
                    for (CXETimelineClip clip : arrays) {
                        CXETimelineSetTrackClipParameter parameter = new CXETimelineSetTrackClipParameter();
                        parameter.trimIn = clip.getTrimIn();
                        parameter.trimOut = clip.getTrimOut();
                        // The stored duration excludes the transition overlaps, so the template
                        // can resize the clip's own content. For example, 6.0 s total with 0.5 s
                        // in and 1.0 s out stores 4.5 s.
                        parameter.duration = clip.getDuration() - clip.getTransitionInDuration() - clip.getTransitionOutDuration();

                        // Only a clip with a transition gets a fresh parameter object with a fixed
                        // 0.5 s recorded as its transition duration. Otherwise the parameter keeps
                        // its own transitionFx object, with duration set to 0.
                        parameter.transitionFx.duration = 0;
                        if (clip.getTransitionFx() != null && clip.getTransitionFx().getDescription() != null) {
                            parameter.transitionFx = new CXETimelineSetTrackTransitionFxParameter();
                            parameter.transitionFx.key = clip.getTransitionFx().getDescription().getKey();
                            parameter.transitionFx.duration = 0.5;

                            if (clip.getTransitionFx() instanceof CXEFxWipeDataInterface) {
                                parameter.transitionFx.direction = ((CXEFxWipeDataInterface) clip.getTransitionFx()).getDirection();
                            }
                        }
                        wrap.beforeClips.add(parameter);
                    }
                }
            }


            // set template
            // music
            wrap.templateData = new CXETimelineSetTimelineTemplateParameter();
            wrap.templateData.music = wrap.templateData.createMusicParameter();
            wrap.templateData.music.identify = item.musicId;
            wrap.templateData.music.type = data.musicFrom(item.musicFrom);

            try {
                String musicPath = data.templateMusicPath(item.musicId, item.musicFrom);
                wrap.templateData.music.url = new URL("file://" + musicPath);
                // The player's duration is divided by 1000 to get seconds. If the duration is
                // integral the fraction is dropped, e.g. 183500 becomes 183. If the URL is
                // malformed, both url and duration stay unset.
                wrap.templateData.music.duration = CXEAudioInstance.getInstance().bindMediaPlayer(context, musicPath).getDuration() / 1000L;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            wrap.templateData.music.volume = item.musicVolume;

            // fliter
            wrap.templateData.fliter = item.fliter;

            if (item.type == CXETLTemplateData.CXETLTemplateType.A) {
                wrap.templateData.transitionFx = new ArrayList<>();
                for (CXETLTemplateData.CXETLTemplateTransition transition : item.transitions) {
                    CXETimelineSetTrackTransitionFxParameter parameter = new CXETimelineSetTrackTransitionFxParameter();
                    parameter.duration = transition.duration;
                    parameter.key = transition.key;
                    parameter.direction = transition.direction;
                    wrap.templateData.transitionFx.add(parameter);
                }
            } else if (item.type == CXETLTemplateData.CXETLTemplateType.B) {
                wrap.templateData.clips = new ArrayList<>();
                for (CXETLTemplateData.CXETLTemplateClip clip : item.clips) {
                    CXETimelineSetTrackClipParameter parameter = new CXETimelineSetTrackClipParameter();
                    parameter.duration = clip.duration;

                    parameter.transitionFx = new CXETimelineSetTrackTransitionFxParameter();
                    if (clip.transitionfx != null) {
                        parameter.transitionFx.direction = clip.transitionfx.direction;
                        parameter.transitionFx.duration = clip.transitionfx.duration;
                        parameter.transitionFx.key = clip.transitionfx.key;
                    }
                    wrap.templateData.clips.add(parameter);
                }
            }

            // The template is applied to the data and also stored as the timeline's current
            // template parameter, which the next template change reads back as templateDataOld.
            timelineDataOperate.data().setTempleate(wrap.templateData);
            timelineDataOperate.data().setTimelineSetTimelineTemplateParameter(wrap.templateData);
            undoredo.addUndo(CXEUndoRedoType.SetTimelineTemplate, wrap);
            timeLineView.updateTemplate();

            // A template can add or drop the filter, background music and matte, so all three
            // track flags are refreshed from the data rather than from the item.
            timeLineView.showFilter(timelineDataOperate.data().getFilter() != null);
            timeLineView.showMusic(timelineDataOperate.backgroundMusicTrack() != null);
            timeLineView.showMatte(timelineDataOperate.data().getMatte() != null);
        }

        @Override
        public void onChangeTranslateFx(int index, double duration) {
            CXETimelineTrack track = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video);
            if (track == null) {
                return;
            }
            final CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(timeLineView.getCurrentClipDatas(true));
            if (clip == null) {
                return;
            }

            undoredo.preAddUndo();

            int clipIndex = track.getClipIndex(clip);
            CXEUndoRedoUpdateFx undoRedoUpdateFx = new CXEUndoRedoUpdateFx();
            undoRedoUpdateFx.index = clipIndex;
            undoRedoUpdateFx.isInner = false;

            undoRedoUpdateFx.transitionDataBefore = CXETimelineDataOperate.clipTransitionData(clip);

            CXETimelineClip nextClip = clip.getBelongTrack().nextClip(clip.getIdentify());
            // Adding or removing this clip's transition changes the next clip's transition-in, so
            // that value is captured before and after.
            if (nextClip != null) {
                undoRedoUpdateFx.nextTransitionInBefore = nextClip.getTransitionInDuration();
            }
            boolean delete = false;
            String transitionKey = fxCreator.transitionKey(index);
            if (transitionKey.isEmpty() || transitionKey.equals("NullFx")) {
                // 删除
                clip.removeTransitionFx(false);
                delete = true;
            } else {
                CXEFxObject obj = fxCreator.createTransition(index);
                if (obj != null) {
                    double tran = duration;
                    // A duration of 0 means the transition's own default duration is used.
                    if (duration == 0) {
                        tran = fxCreator.transitionDuration(index);
                    }
                    clip.addTransitionFx(obj, tran);
                }
            }

            undoRedoUpdateFx.transitionDataAfter = CXETimelineDataOperate.clipTransitionData(clip);

            // 下一个转场in
            nextClip = clip.getBelongTrack().nextClip(clip.getIdentify());
            if (nextClip != null) {
                undoRedoUpdateFx.nextTransitionInAfter = nextClip.getTransitionInDuration();
            }

            // The transition overlaps this clip and the next, so both durations are refreshed.
            timeLineView.updateClipDuration(clipIndex);
            timeLineView.updateClipDuration(clipIndex + 1);
            timeLineView.updateFxFlag(clipIndex, false, true);

            undoredo.addUndo(delete ? CXEUndoRedoType.DeleteFx : CXEUndoRedoType.UpdateFx, undoRedoUpdateFx);
        }

        @Override
        public void onChangeTranslateDuration(double duration) {
            CXETimelineTrack track = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video);
            if (track == null) {
                return;
            }
            final CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(timeLineView.getCurrentClipDatas(true));
            if (clip == null) {
                return;
            }
            // An unchanged out duration returns without opening an undo step.
            if (clip.getTransitionOutDuration() == duration) {
                return;
            }

            undoredo.preAddUndo();
            int clipIndex = track.getClipIndex(clip);
            CXEUndoRedoUpdateFxDuration undoRedoUpdateFxDurtion = new CXEUndoRedoUpdateFxDuration();
            undoRedoUpdateFxDurtion.index = clipIndex;
            undoRedoUpdateFxDurtion.oldTime = clip.getTransitionOutDuration();
            undoRedoUpdateFxDurtion.newTime = duration;

            clip.changeTransitionFxTime(duration);

            timeLineView.updateClipDuration(clipIndex);
            timeLineView.updateClipDuration(clipIndex + 1);
            timeLineView.updateFxFlag(clipIndex, false, true);

            undoredo.addUndo(CXEUndoRedoType.UpdateFxDuration, undoRedoUpdateFxDurtion);
        }

        @Override
        public void onChangeMVTimeVisible(boolean visible) {
            mediaPlayView.setTimeVisible(visible);
            if (visible) {
                // The time shown is the selected clip's duration, not the playhead position.
                mediaPlayView.setTime(CXEDateUtils.getVideoDuration(delegate.getClipDuration(timeLineView.getCurrentClipDatas(false)), true, false));
            }
        }

        @Override
        public CXEFxObject getProjectFx() {
            return timelineDataOperate.data().getFilter();
        }

        @Override
        public CXEFxObject getProjectMatte() {
            return timelineDataOperate.data().getMatte();
        }

        @Override
        public void onClickShowMask() {
            enterFxAdjust(false);
        }

        @Override
        public void onClickHideMask() {
            hideFxAdjust();
        }

        @Override
        public void updateButtonViewState() {
            updateSaveAndBuildState();
            updatePlayToolbar();
            updateTimelineOutSpaceClickAble();
            updateUndoRedoState(false);
        }

        @Override
        public boolean existTransitionFx(CXETimelineClipDataHandle data) {
            return CXETimelineDataOperate.existTransitionFx(CXEEditTranslate.clipHandle2Data(data));
        }

        @Override
        public boolean isTrailerOrTitles() {
            final CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(timeLineView.getCurrentClipDatas(true));
            if (clip == null) {
                return false;
            }
            if (clip != null) {
                if (clip.getClipType() == CXEClipType.Titles || clip.getClipType() == CXEClipType.Trailer) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String getTraileName() {
            int videoClipsCount = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClips().size();
            if (videoClipsCount > 0) {
                // Only the last clip can be the trailer. Null is returned when it is not a trailer
                // or the track is empty.
                CXETimelineClip trailerClip = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClips().get(videoClipsCount - 1);

                if (trailerClip != null && trailerClip.getClipType() == CXEClipType.Trailer) {
                    return delegate.getClipName(trailerClip);
                }
                return null;
            }
            return null;
        }

        @Override
        public String getTitlesName() {
            int videoClipsCount = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClips().size();
            if (videoClipsCount > 0) {
                // Only the first clip can be the titles. Null is returned when it is not titles or
                // the track is empty.
                CXETimelineClip titlesClip = (CXETimelineClip) timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClips().get(0);
                if (titlesClip != null && titlesClip.getClipType() == CXEClipType.Titles) {
                    return delegate.getClipName(titlesClip);
                }
                return null;
            } else {
                return null;
            }
        }

        // A null clip falls back to the current selection. Returns 0 when there is no video track
        // or no clip.
        @Override
        public double getTranslationMaxTime(CXETimelineClip clip) {
            if (timelineDataOperate.data().getTrack(CXETimelineTrackType.Video) == null) {
                return 0;
            }
            if (clip == null) {
                clip = CXEEditTranslate.clipHandle2Data(timeLineView.getCurrentClipDatas(true));
            }
            if (clip != null) {
                return clip.maxTransitionFxDuration(true);
            }
            return 0;
        }

        // A null clip falls back to the current selection. Returns 0 when there is no video track
        // or no clip.
        @Override
        public double getTranslationCurrentTime(CXETimelineClip clip) {
            if (timelineDataOperate.data().getTrack(CXETimelineTrackType.Video) == null) {
                return 0;
            }
            if (clip == null) {
                clip = CXEEditTranslate.clipHandle2Data(timeLineView.getCurrentClipDatas(true));
            }
            if (clip != null) {
                return clip.getTransitionOutDuration();
            }
            return 0;
        }
    };

}
