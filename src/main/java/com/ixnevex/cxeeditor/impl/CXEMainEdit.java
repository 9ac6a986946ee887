package com.ixnevex.cxeeditor.impl;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.util.SizeF;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.facebook.imagepipeline.webp.WebPImage;
import com.ixnevex.cxedata.interfaces.Engine.CXEEngineClip;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxObject;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxWipeDataInterface;
import com.ixnevex.cxedata.interfaces.Timeline.CXEClipType;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClip;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClipDataHandle;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineFile;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrack;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrackType;
import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.baseactivity.CXEBaseActivity;
import com.ixnevex.cxeeditor.impl.bottomView.CXEBottomMenuView;
import com.ixnevex.cxeeditor.impl.cgView.CXECGContainerView;
import com.ixnevex.cxeeditor.impl.cgView.CXEKeyboardToolbar;
import com.ixnevex.cxeeditor.impl.cgView.CXEMaskAdjustView;
import com.ixnevex.cxeeditor.impl.cgView.CXETittleWordView;
import com.ixnevex.cxeeditor.impl.data.CXECGAnimationDataManager;
import com.ixnevex.cxeeditor.impl.data.CXEEditFxPannelType;
import com.ixnevex.cxeeditor.impl.data.CXEEditTranslate;
import com.ixnevex.cxeeditor.impl.data.CXEFxCreatorImpl;
import com.ixnevex.cxeeditor.impl.data.CXEMatteDataManager;
import com.ixnevex.cxeeditor.impl.music.CXEAudioType;
import com.ixnevex.cxeeditor.impl.music.CXEChoseAudioView;
import com.ixnevex.cxeeditor.impl.timeline.CXETimelineVideoClipView;
import com.ixnevex.cxeeditor.impl.timeline.CXETimelineView;
import com.ixnevex.cxeeditor.impl.utils.CXEDateUtils;
import com.ixnevex.cxeeditor.impl.utils.CXEEngineOperate;
import com.ixnevex.cxeeditor.impl.utils.CXEProjectFileUtils;
import com.ixnevex.cxeeditor.impl.utils.CXETimelineDataOperate;
import com.ixnevex.cxeeditor.impl.utils.CXEUndoTransitionData;
import com.ixnevex.cxeeditor.impl.utils.CXEVideoThumbnail;
import com.ixnevex.cxeeditor.impl.view.CXEActivityTitleView;
import com.ixnevex.cxeeditor.impl.view.CXEMediaControlView;
import com.ixnevex.cxeeditor.impl.view.CXEProgressView;
import com.ixnevex.cxeeditor.impl.view.CXERecordAudioView;
import com.ixnevex.cxeeditor.impl.view.CXERecordAudioViewListener;
import com.ixnevex.cxengine.CXEngineInterface;
import com.ixnevex.cxengine.CXEngineTrimInterface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CXEMainEdit extends CXEBaseActivity implements Application.ActivityLifecycleCallbacks, CXERecordAudioViewListener {

	private final static String TAG  = "MainEdit" ;

	private int widthScreen = 0;
	private boolean isPlaying = false ;     //是否正在播放
	private boolean isNewPrograme = true ;  //是否为新工程
	private CXEEngineOperate engine = new CXEEngineOperate() ;
	private RelativeLayout re ;
	private RelativeLayout reTimeline ;
	private CXETimelineView timeLineView;       //音视频轨道
	private CXETimelineDataOperate timelineDataOperate ;
	private int projectId ;
	private UUID uuidData ;
	private CXEMediaControlView mediaControlView ;
	private CXEMediaPlayView mediaPlayView ;
	private CXEBottomMenuView mvMenuView ;
	private CXEActivityTitleView mvTitle ;
	private TextView tvNowTime ;
	private View viewLabelLine ;
	private CXETittleWordView tittlewordView = null ;
	private CXECGContainerView cgContainerView = null ;
	private CXECGContainerView animationContainerView = null ;
	private CXEKeyboardToolbar keyBoard = null ;

	private CXEMaskAdjustView maskAdjustView = null ;

	private CXEProgressView progressView = null ;

	private CXEFxCreatorImpl fxCreator = new CXEFxCreatorImpl() ;

	private CXEAudioType chooseAudioType = CXEAudioType.UnKnow ;

	private boolean isEditAnimation = false ;

	private boolean isEditCGContainer = false ;

	private boolean isAdjustMask = false ;

	private CXERecordAudioView recordAudioView = null ;

	private Handler handler;

	private int insertPosition = 0 ;

	private CXEMatteDataManager matteDataManager = null ;

	private CXECGAnimationDataManager animationDataManager = null ;

	private Map<String,WebPImage> gifParseList = new HashMap<>();

	private boolean isFirst = true ;

	private boolean isLoadEnd = false ;
	private boolean isCompilePrograming = false ;
	private String compileProgramType ;

	private int screenType ;

	private static final Float GeoinformationViewHeight = 50f ;
	private static final Float GeoinformationViewLeft = 10f ;
	private static final Float GeoinformationViewBottom = GeoinformationViewLeft ;
	private static final int REQUEST_CODE_ADD_MATTER = 11;

	private CXEEditUndoRedo undoredo;

	private int fileWidth ;
	private int fileHeight ;
	private Context context;

	private double recordPreviousPlayPoint = 0;     //记录上次换片位置

	private boolean isComposing = false ;  //是否正在合成视频

	private boolean isCurrentRunningForeground = true;

	private MediaPlayer player;

	private CXEChoseAudioView choseAudioView;

	// Timeline delegate: reacts to clip trimming, moving, transitions, seeking, playback and thumbnail loading.
	CXETimlineViewDelegate delegate = new CXETimlineViewDelegate() {
		@Override
		public boolean isPlayIing() {
			return isPlaying ;
		}

		@Override
		public void setAudioTrackZoom(double zoom) {
			// Zoom is kept on the video track. Without one, the setter does nothing and the getter
			// returns 0.
			CXETimelineTrack videoTrack = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video);
			if(videoTrack != null){
				videoTrack.setZoom(zoom);
			}
		}

		@Override
		public double getAudioTrackZoom() {
			CXETimelineTrack videoTrack = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video);
			if(videoTrack != null){
				return videoTrack.getZoom() ;
			}
			return 0 ;
		}

		@Override
		public void onClickBackGroundMusic() {
			CXETimelineTrack audioTracl = timelineDataOperate.backgroundMusicTrack() ;
			// Does nothing when there is no background music clip. The volume slider takes the
			// first clip's volume.
			if(audioTracl == null || audioTracl.getClips() == null || audioTracl.getClips().size() ==0){
				return ;
			}
			CXETimelineClip clip = audioTracl.getClip(0);
			mvMenuView.setSeekBarVolume(clip.getVolume());
			mvMenuView.clickThemBgmVoice();
			if(mvMenuView.isShowSeekbar()){
				timeLineView.setShowMusicOut(true);
			}else {
				timeLineView.setShowMusicOut(false);
			}
			// Playback is stopped and the play controls are reset whenever a background panel is
			// toggled.
			engine.stop();
			setPlaying(false);
			uiControlStateStop(false);
		}

		@Override
		public void onClickBackGroundFx() {
			mvMenuView.clickThemeFilter();
			if(mvMenuView.isShowProjectTemplateFilter()){
				timeLineView.setShowFxOut(true);
			}else {
				timeLineView.setShowFxOut(false);
			}
			engine.stop();
			setPlaying(false);
			uiControlStateStop(false);
		}

		@Override
		public void onClickBackGroundMatte() {
			mvMenuView.clickTemplateMatte();
			if(mvMenuView.isShowProjectTemplateMatte()){
				timeLineView.setShowMatteOut(true);
			}else {
				timeLineView.setShowMatteOut(false);
			}
			engine.stop();
			setPlaying(false);
			uiControlStateStop(false);
		}

		@Override
		public double getClipVolume(CXETimelineClipDataHandle handle) {
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle) ;
			if(clip == null){
				// A handle with no clip counts as full volume. getSpeed below likewise falls back
				// to 1.
				return 1.0f ;
			}
			return clip.getVolume() ;
		}

		@Override
		public void exchangeVideoClipData(CXETimelineClipDataHandle handle) {
			//如果是播放的话不进行交换片段的操作
			if(isPlaying){
				return ;
			}

			undoredo.preAddUndo();
			CXEUndoRedoExchangeClip mUndoRedoExchangeClip = new CXEUndoRedoExchangeClip() ;
			// Swaps the clip with the one right after it, so the handle must not refer to the last
			// video clip. clip0 and clip3 are the outer neighbours and can be null at the track
			// ends.
			int frontIndex = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClipIndex(CXEEditTranslate.clipHandle2Data(handle));
			int rearIndex = frontIndex + 1;
			CXETimelineClip clip1 = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClip(frontIndex);
			CXETimelineClip clip2 = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClip(rearIndex);
			CXETimelineClip clip0 = clip1.getBelongTrack().prevClip(clip1.getIdentify()) ;
			CXETimelineClip clip3 = clip2.getBelongTrack().nextClip(clip2.getIdentify()) ;

			// Transition data for all four clips is captured before the transitions are removed,
			// so undo can restore them.
			mUndoRedoExchangeClip.effectClips = new CXEUndoTransitionData[4];
			mUndoRedoExchangeClip.effectClips[0] = CXETimelineDataOperate.clipTransitionData(clip0) ;
			mUndoRedoExchangeClip.effectClips[1] = CXETimelineDataOperate.clipTransitionData(clip1) ;
			mUndoRedoExchangeClip.effectClips[2] = CXETimelineDataOperate.clipTransitionData(clip2) ;
			mUndoRedoExchangeClip.effectClips[3] = CXETimelineDataOperate.clipTransitionData(clip3) ;

			//当交换片段时把转场都去掉
			CXETimelineDataOperate.exchangeClipHandleTransition(clip0,clip1,clip2,clip3) ;

			clip1.getBelongTrack().exchangeClipPosition(clip1,clip2) ;

			undoredo.exchangeClipUpdate(frontIndex - 1);

			mUndoRedoExchangeClip.frontIndex = frontIndex ;
			mUndoRedoExchangeClip.rearIndex = rearIndex ;

			undoredo.addUndo(CXEUndoRedoType.ExchangeClip, mUndoRedoExchangeClip);

			// Seeks to the unchanged timeline time so the preview shows the new clip order.
			seek(timeLineView.getCurrentTime(),false,false,false);
		}

		@Override
		public void clipTrimePre(boolean trimIn, CXETimelineClipDataHandle handle) {
			// A trim already in progress makes this a no-op, so no second undo point is opened and
			// the engine keeps the first clip.
			if(engine.getTrimingClipId() != null) {
				return ;
			}
			undoredo.preAddUndo();
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			engine.trimStart((CXEEngineClip) clip);
			engine.setTrimingClipId(clip.getIdentify());
		}

		@Override
		public void clipTrimeIng(boolean trimIn, double value, CXETimelineClipDataHandle handle) {
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			// The timeline reports trim values in timeline time, while clip trims are kept in
			// source time. At speed 2, a UI value of 1.5 becomes a trim of 3.0. The getters below
			// divide by speed to convert back.
			value = value * clip.getSpeed();
			if(trimIn){
				clip.setTrimIn(value);
			}
			else {
				clip.setTrimOut(value);
			}
			// Only the clip registered in clipTrimePre is forwarded to the engine. The clip data
			// itself is updated either way.
			if(engine.getTrimingClipId() != null && clip.getIdentify() == engine.getTrimingClipId()){
				double time = trimIn ? clip.getTrimIn() : clip.getTrimOut();
				CXEngineTrimInterface.TrimParam.TrimType type = trimIn ? CXEngineTrimInterface.TrimParam.TrimType.trimIn : CXEngineTrimInterface.TrimParam.TrimType.trimOut;
				CXEngineTrimInterface.TrimParam param = new CXEngineTrimInterface.TrimParam(type, time);
				engine.triming(param);
			}
			mediaPlayView.setTime(
					CXEDateUtils.getVideoDuration(
							delegate.getClipDuration(handle),
							true,false));
		}

		@Override
		public void clipTrimeEnd(boolean trimIn, double oldValue, double newValue, CXETimelineClipDataHandle handle) {
			CXETimelineClip timelineClip = CXEEditTranslate.clipHandle2Data(handle);
			double speed = timelineClip.getSpeed();
			newValue = newValue * speed;

			// The index is read before trimClip, so undo refers to the clip's slot as it was when
			// the trim ended.
			int index = timelineClip.getBelongTrack().getClipIndex(timelineClip);
			engine.trimend((CXEEngineClip)(timelineClip));
			// Clearing the id lets the next clipTrimePre start a new engine trim.
			engine.setTrimingClipId(null);

			CXEUndoRedoTrim mUndoRedoTrim = new CXEUndoRedoTrim();

			timelineClip.getBelongTrack().trimClip(timelineClip, trimIn);

			mUndoRedoTrim.originalValue = newValue;
			mUndoRedoTrim.trimin = trimIn;
			mUndoRedoTrim.newValue = trimIn ? timelineClip.getTrimIn() : timelineClip.getTrimOut();
			mUndoRedoTrim.index = index;

			undoredo.addUndo(trimIn? CXEUndoRedoType.ClipTrimin:CXEUndoRedoType.ClipTrimout, mUndoRedoTrim);

			if(trimIn){
				tvNowTime.setText(getThisTimeLen(timeLineView.getCurrentTime()));
			}

			updateFxPannel() ;

			//切完片的时候更换截帧图片
			updateCutImage();
			// The refresh seek runs 200 ms later on the handler, after this callback and the
			// updates above have returned. It reads the current time at that moment.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					double seekTime = timeLineView.getCurrentTime();
					seek(seekTime,false,false,false);
				}
			}, 200);
		}

		@Override
		public void audioTrimePre(boolean trimIn, CXETimelineClipDataHandle handle) {
			undoredo.preAddUndo();
		}

		@Override
		public void audioTrimeIng(boolean trimIn, double value, CXETimelineClipDataHandle handle) {
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			double time = 0f;
			if(trimIn){
				// Trimming the head moves position and trim in together by the same delta, so the
				// remaining audio stays where it was on the timeline.
				time = clip.getPosition() + value;
				clip.setPosition(time);
				clip.setTrimIn(clip.getTrimIn() + value);
			}
			else {
				// The seek target is the clip end computed before trim out changes.
				time = clip.getPosition() + clip.getDuration();
				clip.setTrimOut(clip.getTrimOut() + value);
			}
			CXEngineInterface.SeekParam.SEEK_TYPE seekType = CXEngineInterface.SeekParam.SEEK_TYPE.scrubSeek;

			engine.seek(new CXEngineInterface.SeekParam(seekType, time, new CXEngineInterface.Notifiable() {
				@Override
				public int notify(CXEngineInterface.ActionStage actionStage, double time, double position, String url) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							Log.i(TAG, String.format("seek: %f, done", position));
						}
					});
					return 0;
				}
			}));
		}

		@Override
		public void audioTrimeEnd(boolean trimIn, double oldValue, double newValue, CXETimelineClipDataHandle handle) {
			double offset = 0f;
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			double time = 0f ;
			// For the undo snapshot, trim in is briefly set to newValue and the position is
			// shifted back by the same amount. For example, trim in dragged to 3.0 with newValue
			// 2.0 gives offset 1.0, so the position moves 1.0 earlier and is restored further
			// down.
			if(trimIn){
				time = clip.getTrimIn();
				clip.setTrimIn(newValue);
				offset = time - newValue;
				clip.setPosition(clip.getPosition() - offset);
			}
			else {
				time = clip.getTrimOut();
				clip.setTrimOut(newValue);
				offset =  time - newValue ;
			}

			CXEAudioUndoRedoTrim mUndoRedoTrim = new CXEAudioUndoRedoTrim();
			mUndoRedoTrim.track = timelineDataOperate.audioTrackJson() ;
			mUndoRedoTrim.originalValue = newValue;
			mUndoRedoTrim.trimin = trimIn;
			mUndoRedoTrim.newValue = time;
			mUndoRedoTrim.uuid = clip.getIdentify() ;

			//添加撤销操作
			undoredo.addUndo(trimIn? CXEUndoRedoType.AudioTrimin:CXEUndoRedoType.AudioTrimout, mUndoRedoTrim);

			if(trimIn){
				// Reapplies the offset undone above, so the clip keeps its dragged trim and
				// position while the undo entry holds the earlier track state.
				clip.setTrimIn(clip.getTrimIn() + offset);
				clip.setPosition(clip.getPosition() + offset);
			}
			else {
				clip.setTrimOut(clip.getTrimOut() + offset);
			}

			if(trimIn){
				tvNowTime.setText(getThisTimeLen(timeLineView.getCurrentTime()));
			}

			updateFxPannel() ;
			//切完片的时候更换截帧图片
			updateCutImage();

			double seekTime = timeLineView.getCurrentTime();
			seek(seekTime,false,false,false);

			// moveClip runs after the position is final so the track reorders by the new position.
			// Then the view refreshes the clip count and its index.
			clip.getBelongTrack().moveClip(clip.getIdentify(), clip.getPosition());
			timeLineView.updateAudioTrackData(timelineDataOperate.data().getTrack(CXETimelineTrackType.Audio).getClips().size(),timelineDataOperate.data().getTrack(CXETimelineTrackType.Audio).getClipIndex(clip));
		}

		@Override
		public void audioMoveStart(CXETimelineClipDataHandle handle, double startPosition) {
			undoredo.preAddUndo();
		}

		@Override
		public void audioMove(CXETimelineClipDataHandle handle, double newValue) {
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			clip.setPosition(newValue);
		}

		@Override
		public void audioMoveEnd(CXETimelineClipDataHandle handle, double oldValue) {
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);

			CXEAudioUndoRedoMove audioUndoRedoMove = new CXEAudioUndoRedoMove();
			audioUndoRedoMove.originalValue = oldValue;
			audioUndoRedoMove.newValue = clip.getPosition();
			// The clip is put back at oldValue only long enough to serialize the track, so the
			// undo entry records the layout before the move. The next lines restore the new
			// position.
			clip.setPosition(oldValue);

			audioUndoRedoMove.track = timelineDataOperate.audioTrackJson() ;
			clip.setPosition(audioUndoRedoMove.newValue);
			audioUndoRedoMove.uuid = clip.getIdentify() ;

			// Reordering happens after the undo snapshot was taken from the old position.
			timelineDataOperate.data().getTrack(CXETimelineTrackType.Audio).moveClip(clip.getIdentify(), clip.getPosition());

			timeLineView.updateAudioTrackData(timelineDataOperate.data().getTrack(CXETimelineTrackType.Audio).getClips().size(),timelineDataOperate.data().getTrack(CXETimelineTrackType.Audio).getClipIndex(clip));

			undoredo.addUndo(CXEUndoRedoType.AudioMove, audioUndoRedoMove);
		}

		@Override
		public void onClickConnectFX(CXETimelineClipDataHandle handle) {
			boolean isOpenCloseFx = true;
			int fxType = 0;
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);

			if(clip != null) {
				CXEFxObject fxObject = clip.getTransitionFx();
				if(fxObject != null){
					if(fxObject instanceof CXEFxWipeDataInterface) {
						int wipeType = fxCreator.transitionWipeType(fxObject);
						fxType = fxCreator.transitionIndex(fxObject.getDescription().getKey(), wipeType, fxObject);
					}
					else {
						fxType = fxCreator.transitionIndex(fxObject.getDescription().getKey(), 0, fxObject);
					}
				}

				// With no transition yet, the panel opens only if a 0.5 transition could be added.
				// Clips that already have one always open it.
				if(!CXETimelineDataOperate.existTransitionFx(clip)){
					isOpenCloseFx = clip.addTransitionFxValid(0.5,true);
				}
			}

			// An index of -1 from the creator falls back to the first entry.
			if(fxType == -1){
				fxType = 0;
			}
			mvMenuView.changeFxViewState(isOpenCloseFx,fxType,clip);
		}

		@Override
		public void changeBottomMenuState(boolean isShow) {
			if(isShow){
				mvMenuView.showMatterMenu();
				timeLineView.hideAudioOut();
				updateMatterState();
				updateSaveAndBuildState() ;
			}
			else{
				mvMenuView.hideMatterMene();
				updateSaveAndBuildState();
			}
		}

		@Override
		public void changeAudioMenuState(boolean isShow) {
			if(isShow){
				mvMenuView.showAudioMenu();
				timeLineView.hideMatterOut();
				updateMatterState();
				updateSaveAndBuildState() ;
			}
			else{
				mvMenuView.hideAudioMene();
				updateSaveAndBuildState();
			}
		}

		@Override
		public void stopPlay() {
		    // A no-op when already stopped. The add button stays disabled while the current clip
		    // is the trailer.
		    if(isPlaying) {
                engine.stop();
                setPlaying(false);
                mediaControlView.setPlayImage(R.mipmap.icon_controls_play_on);
                mediaControlView.setPlayEnadble(true);
                mediaControlView.setPlayLastEnadble(true);
                mediaControlView.setPlayNextEnadble(true);
                CXETimelineClip currentClip = CXEEditTranslate.clipHandle2Data(timeLineView.getCurrentClipDatas(false));
                if(currentClip != null && currentClip.getClipType() == CXEClipType.Trailer){
                    mediaControlView.setPlayAddEnadble(false);
                }
                else {
                    mediaControlView.setPlayAddEnadble(true);
                }
				updateUndoRedoState(false);
            }
		}

		@Override
		public void seek(double time, boolean isPlay, boolean isNeedOffset, boolean isScrollSeek) {
			mvMenuView.hideTranslateView();
			if(isPlaying){
				// Any seek stops playback first.
				engine.stop();
				setPlaying(false);
				updateUndoRedoState(false);
			}

			mediaControlView.setPlayImage(R.mipmap.icon_controls_play_on);
			mediaControlView.setPlayPlayEnable(true);
			mediaControlView.setPlayEnadble(true);
			mediaControlView.setPlayLastEnadble(true);
			mediaControlView.setPlayNextEnadble(true);

			updatePlayToolbar() ;

			CXEngineInterface.SeekParam.SEEK_TYPE seekType = CXEngineInterface.SeekParam.SEEK_TYPE.seek;
			// Seeks driven by scrolling use scrub mode. All others use a plain seek.
			if(isScrollSeek) {
				seekType = CXEngineInterface.SeekParam.SEEK_TYPE.scrubSeek;
			}
			double seekTime = time;
			// At the start, "previous" is disabled. At or beyond the end, "next" and "play" are
			// disabled too.
			if(seekTime <= 0.0){
				mediaControlView.setPlayLastEnadble(false);
			}
			if(seekTime >= timelineDataOperate.data().getDuration()){
				mediaControlView.setPlayNextEnadble(false);
				mediaControlView.setPlayPlayEnable(false);
			}
			tvNowTime.setText(getThisTimeLen(seekTime));
			// Steps back 0.01 s, clamped at 0. For example, 0.005 becomes 0. The time label above
			// still shows the requested time.
			if(isNeedOffset){
				seekTime = seekTime - 0.01;
				if(seekTime < 0){
					seekTime = 0;
				}
			}
			// Never seeks past the timeline end.
			if(seekTime > timelineDataOperate.data().getDuration()){
				seekTime = timelineDataOperate.data().getDuration();
			}
			engine.seek(new CXEngineInterface.SeekParam(seekType, seekTime, new CXEngineInterface.Notifiable() {
				@Override
				public int notify(CXEngineInterface.ActionStage actionStage, double time, double position, String url) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							Log.i(TAG, String.format("seek: %f, done", position));
						}
					});
					return 0;
				}
			}));

			updateMatterState() ;
			updateAudioMenueState() ;
		}

		@Override
		public double getClipPhysicalDuration(CXETimelineClipDataHandle handle) {
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			// Converts source seconds to timeline seconds. The trim getters below do the same.
			return clip.getPhysicalDuration() / clip.getSpeed();
		}

		@Override
		public double getClipTrimIn(CXETimelineClipDataHandle handle) {
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			return clip.getTrimIn() / clip.getSpeed();
		}

		@Override
		public UUID getClipUUID(CXETimelineClipDataHandle handle) {
			return  CXEEditTranslate.clipHandle2Data(handle).getIdentify();
		}

		@Override
		public double getClipTrimOut(CXETimelineClipDataHandle handle) {
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			return clip.getTrimOut() / clip.getSpeed();
		}

		@Override
		public boolean getClipTrimInValid(CXETimelineClipDataHandle handle) {
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			return clip.getTrimInValid();
		}

		@Override
		public boolean getClipTrimOutValid(CXETimelineClipDataHandle handle) {
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			return clip.getTrimOutInValid();
		}

		@Override
		public double getClipDuration(CXETimelineClipDataHandle handle) {
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			if(clip == null){
				return 0.0 ;
			}
			// Visible length excludes the transition overlaps and is converted to timeline time. A
			// duration of 6 with transitions of 1 and 0.5 at speed 2 gives 2.25.
			return (clip.getDuration() - clip.getTransitionInDuration() - clip.getTransitionOutDuration()) / clip.getSpeed();
		}

		@Override
		public double getSpeed(CXETimelineClipDataHandle handle) {
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			if(clip == null){
				return 1 ;
			}
			return clip.getSpeed();
		}

		@Override
		public double getAudioClipDuration(CXETimelineClipDataHandle handle) {
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			if(clip == null){
				return 0.0 ;
			}
			return clip.getDuration();
		}

		@Override
		public boolean getClipIsImage(CXETimelineClipDataHandle handle) {
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			Object timelineFile = clip.getClip();
			if(timelineFile instanceof CXETimelineFile){
				return ((CXETimelineFile) timelineFile).isImageClip();
			}

			return false ;
		}

		@Override
		public int getClipIndex(CXETimelineClipDataHandle handle) {
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);

			return timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClipIndex(clip);
		}

		@Override
		public int getAudioIndex(CXETimelineClipDataHandle handle) {
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			return timelineDataOperate.data().getTrack(CXETimelineTrackType.Audio).getClipIndex(clip);
		}

		@Override
		public CXETimelineClipDataHandle getLastClipLData(CXETimelineClipDataHandle handle) {
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			return timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).lastClip(clip.getIdentify());
		}

		@Override
		public CXETimelineClipDataHandle getNextClipLData(CXETimelineClipDataHandle handle) {
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			return timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).nextClip(clip.getIdentify());
		}

		@Override
		public String getClipUrl(CXETimelineClipDataHandle handle) {
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			Object timelineFile = clip.getClip();
			if(timelineFile instanceof CXETimelineFile){
				// The file scheme is stripped to get a filesystem path. A missing file is looked
				// up again under the current project id. Clips that are not files yield an empty
				// string.
				String path = ((CXETimelineFile) timelineFile).getUrl().toString().replace("file://", "");
				File file = new File(path);
				if(!file.exists() && timelineDataOperate.data() != null){
					path = CXEProjectFileUtils.getInstance().getNewFilePath(timelineDataOperate.data().getIdentify().toString(), path);
				}

				return path;
			}
			return "";
		}

		@Override
		public String getClipName(CXETimelineClipDataHandle handle) {
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			Object timelineFile = clip.getClip();
			if(timelineFile instanceof CXETimelineFile){
				return ((CXETimelineFile) timelineFile).getName();
			}
			return "";
		}

		@Override
		public CXETimelineClipDataHandle getClipData(int index) {
			CXETimelineClip clip = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClip(index);

			return CXEEditTranslate.clipData2Handle(clip);
		}

		@Override
		public CXETimelineClipDataHandle getAudio(int index) {
			CXETimelineClip clip = timelineDataOperate.data().getTrack(CXETimelineTrackType.Audio).getClip(index);
			return CXEEditTranslate.clipData2Handle(clip);
		}

		@Override
		public boolean getIsEndClicp(CXETimelineClipDataHandle handle) {
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			// The last video clip is the one with no successor.
			return timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).nextClip(clip.getIdentify()) == null;
		}

		@Override
		public int getTransitionFxType(CXETimelineClipDataHandle handle) {
			// 2 is returned when there is no transition or the key is not listed. Wipe variants
			// take their number from the fx creator.
			int fxType = 2 ;
			CXETimelineClip timelineClip = CXEEditTranslate.clipHandle2Data(handle);
			CXEFxObject fxObject = timelineClip.getTransitionFx();
			if(fxObject != null) {
				String fxKey = fxCreator.fxKey(fxObject);
				if(fxKey.equals("Transition.Blend")) {
					fxType = 1;
				}
				else if(fxKey.equals("Transition.Wipe")) {
					fxType = fxCreator.transitionWipeType(fxObject);
				}else if(fxKey.equals("Transition.BlurBlend")) {
					fxType = 7;
				}else if(fxKey.equals("Transition.RotationScale")) {
					fxType = 8;
				}else if(fxKey.equals("Transition.WipeStencilTriangle")) {
					fxType = 9;
				}
				else if(fxKey.equals("Transition.WipeStencilMiddleOut")) {
					fxType = 16;
				}
				else if(fxKey.equals("Transition.SlashL")) {
					fxType = 18;
				}
				else if (fxKey.equals("Transition.WipeTriangleB")) {
					fxType = 32;
				}
				else if (fxKey.equals("Transition.WipeB")) {
					fxType =  fxCreator.transitionWipeBType(fxObject);
				}
				else if(fxKey.equals("Transition.WipeMO")) {
					fxType = fxCreator.transitionWipeMOType(fxObject);
				}
			}
			return fxType;
		}

		@Override
		public boolean getIsExistInnerFx(CXETimelineClipDataHandle handle) {
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			return CXETimelineDataOperate.existInnserFx(clip) ;
		}

		@Override
		public boolean getIsMute(CXETimelineClipDataHandle handle) {
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			return clip.getIsMute();
		}

		@Override
		public double getClipPosition(CXETimelineClipDataHandle handle) {
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			return clip.getPosition();
		}

		@Override
		public double getTransitionInDuration(CXETimelineClipDataHandle handle) {
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			return clip.getTransitionInDuration();
		}

		@Override
		public double getTransitionOutDuration(CXETimelineClipDataHandle handle) {
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			return clip.getTransitionOutDuration();
		}

		@Override
		public double getClipMinDuration(CXETimelineClipDataHandle handle) {
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			return clip.getMinDuration();
		}

		@Override
		public void currentClicpChanged(CXETimelineClipDataHandle handle) {
			mvMenuView.updateCurrentClip();
			enterFxAdjust(true);
			// The duration label is updated only while the matter menu is shown. A null handle
			// falls back to the timeline's current clip.
			if(mvMenuView.getMatterMenuIsShow()){
				if(handle != null){
					mediaPlayView.setTime(CXEDateUtils.getVideoDuration(delegate.getClipDuration(handle), true, false));
				}else {
					mediaPlayView.setTime(CXEDateUtils.getVideoDuration(delegate.getClipDuration(timeLineView.getCurrentClipDatas(false)), true, false));
				}
			}
		}

		@Override
		public boolean isEditIngCG() {
			return mvMenuView.isEditIngCG() || mvMenuView.isEditGif() ;
		}

		@Override
		public boolean getMatterMenuIsShow() {
			return mvMenuView.getMatterMenuIsShow();
		}

		@Override
		public double getDataDuration() {
			return timelineDataOperate.data().getDuration();
		}

		@Override
		public void changeLabelLinePosition(int pointX) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)viewLabelLine.getLayoutParams();
			// The line is 4 px wide, centred on pointX.
			params.leftMargin = pointX - 2;
			params.width = 4 ;
			viewLabelLine.setLayoutParams(params);
			viewLabelLine.setVisibility(View.VISIBLE);
		}

		@Override
		public void resetLabelLinePosition() {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)viewLabelLine.getLayoutParams();
			// Resets the line to the centre of the screen.
			params.leftMargin = widthScreen / 2 -2 ;
			params.width = 4 ;
			viewLabelLine.setLayoutParams(params);
			viewLabelLine.setVisibility(View.VISIBLE);
		}

		@Override
		public Bitmap getClipFrameImage(CXETimelineClipDataHandle handle, final double timeSeconds, SizeF uiSize) {
			String filePath = getClipUrl(handle);
			Bitmap bitmap = CXEVideoThumbnail.getInstance().getThumbnail(filePath,timeSeconds,uiSize);
			return bitmap;
		}

		@Override
		public void getClipFrameImage(CXETimelineVideoClipView clipView, boolean toupdate) {
			final CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(clipView.getClipData());
			Bitmap bitmap = null ;
			// true loads the single frame before trim in, false the one after trim out. Each is
			// only loaded when that side is actually trimmed.
			if(toupdate){
				if(clip.getTrimIn() > 0){
					final double firstImageTime = clipView.getFirsetImageTime() ;
					bitmap = getClipFrameImage(clipView.getClipData(),firstImageTime, clipView.getImageSize());
					final Bitmap appendBitmap = bitmap;
					// The bitmap is decoded on the calling thread and handed to the view through
					// the handler.
					handler.post(new Runnable() {
						@Override
						public void run() {
							clipView.appendImage(Math.max(firstImageTime,0),appendBitmap);
						}
					});
				}
			}
			else {
				if(clip.getTrimOut() < clip.getPhysicalDuration()){
					final double lastImageTime = clipView.getLastImageTime() ;
					bitmap = getClipFrameImage(clipView.getClipData(),lastImageTime,clipView.getImageSize());
					final Bitmap appendBitmap = bitmap;
					handler.post(new Runnable() {
						@Override
						public void run() {
							clipView.appendImage(Math.min(lastImageTime, clip.getPhysicalDuration()),appendBitmap);
						}
					});
				}
			}
		}

		@Override
		public void shutDownLoadClipFrameImages() {
			CXEVideoThumbnail.getInstance().showDown();
		}

		@Override
		public void getClipFrameImages(CXETimelineVideoClipView clipView) {
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(clipView.getClipData());
			CXEVideoThumbnail.ThumbnailParam videoThumbnailParam = CXEVideoThumbnail.getInstance().createThumbnailParam() ;
			double imageTimeInterval = clipView.getImageTimeInterval() ;
			videoThumbnailParam.url = getClipUrl(clipView.getClipData());
			videoThumbnailParam.uiSize = clipView.getUiSize();
			videoThumbnailParam.loadtime = clipView.getLoadImageTime() ;
			// One extra frame from one interval before trim in (clamped at 0) is requested when
			// the head is trimmed.
			if(clip.getTrimIn() > 0) {
				double firstImageTime = clip.getTrimIn() - imageTimeInterval ;
				firstImageTime = Math.max(firstImageTime,0) ;
				videoThumbnailParam.requestTimes.add(firstImageTime);
			}
			double beginTime = clip.getTrimIn();
			// An interval of 0 or less would never advance the loop below, so only the trim in
			// frame is requested.
			if(imageTimeInterval <= 0){
				videoThumbnailParam.requestTimes.add(beginTime);
			}
			else {
				// Frames run from trim in, one interval apart, up to but not including trim out.
				// Trim 2 to 5 with interval 1 gives 2, 3 and 4.
				while (beginTime < clip.getTrimOut()) {
					videoThumbnailParam.requestTimes.add(beginTime);
					beginTime = beginTime + imageTimeInterval ;
				}
			}

			// When the tail is trimmed, one more frame at the next step past the loop is added,
			// capped at the physical duration. In the example above that is 5.
			if(clip.getTrimOut() < clip.getPhysicalDuration()) {
				double lastImageTime = beginTime ;
				lastImageTime = Math.min(lastImageTime, clip.getPhysicalDuration()) ;
				videoThumbnailParam.requestTimes.add(lastImageTime);
			}
			CXEVideoThumbnail.getInstance().getThumbnails(clipView.getUUID(), videoThumbnailParam,handler);
		}

		@Override
		public CXEEditFxPannelType currentFxPannelType() {
			return mvMenuView.currentFxPannelType() ;
		}

		@Override
		public double getVideoTrackDuration() {
			try {
				int size = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClips().size();
				if(size > 0){
					CXETimelineClip lastClip = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClips().get(size - 1);
					// The track end is the last clip's position plus its duration in timeline
					// time. Position 10, duration 6 and speed 2 give 13. An empty track or any
					// exception gives 0.
					return lastClip.getPosition() + (lastClip.getDuration() / lastClip.getSpeed());
				}
			}
			catch (Exception e){

			}
			return 0.0;
		}

		@Override
		public boolean hasTitlesOrTrailer(CXETimelineClipDataHandle handle) {
			// True when the handle is the first clip and that clip is titles, or when the handle
			// is second to last and the last clip is a trailer.
			int index = getClipIndex(handle);
			int size = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClips().size();
			if(index == 0){
				CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(getClipData(0));
				if(clip != null && clip.getClipType() == CXEClipType.Titles){
					return true;
				}
			}
			if(index == size - 2){
				CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(getClipData(size - 1));
				if(clip != null && clip.getClipType() == CXEClipType.Trailer){
					return true;
				}
			}
			return false;
		}

	};

}
