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
import com.ixnevex.cxedata.interfaces.Common.CXEPreparetValue;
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
import android.content.Intent;
import com.ixnevex.cxedata.interfaces.Common.CXImageCropKeyFrame;
import com.ixnevex.cxedata.interfaces.Engine.CXEEngineFileClip;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxCircleMaskInterface;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxRectangleMaskInterface;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxStencilData;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxType;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineGeoinformationDescription;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineGeoinformationDisplayStatusType;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineSetTimelineTemplateParameter;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineSetTrackClipParameter;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineSetTrackTransitionFxParameter;
import com.ixnevex.cxeeditor.iface.CXEEditClip;
import com.ixnevex.cxeeditor.iface.CXEEditClipType;
import com.ixnevex.cxeeditor.impl.bottomView.CXEOnMediaClipMenuViewListener;
import com.ixnevex.cxeeditor.impl.cgView.CXEBaseTemplateItemType;
import com.ixnevex.cxeeditor.impl.cgView.CXEKeyboardToolbarType;
import com.ixnevex.cxeeditor.impl.data.CXEMatteModel;
import com.ixnevex.cxeeditor.impl.data.CXETLTemplateData;
import com.ixnevex.cxeeditor.impl.data.CXETitlesAndTrailerModel;
import com.ixnevex.cxeeditor.impl.data.CXETitlesDataManager;
import com.ixnevex.cxeeditor.impl.data.CXETralierDataManager;
import com.ixnevex.cxeeditor.impl.dialog.CXEBottomMenu;
import com.ixnevex.cxeeditor.impl.dialog.CXEBottomMenuItem;
import com.ixnevex.cxeeditor.impl.utils.CXEAudioInstance;
import com.ixnevex.cxeeditor.impl.utils.CXELocationUtil;
import com.ixnevex.cxengine.implement.compositing.CXCGController;
import com.ixnevex.cxeutility.source.CXEPath;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimeline;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCG;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGImage;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGObject;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGTitle;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGType;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineFileType;
import com.ixnevex.cxeeditor.impl.data.CXERecordAudioDataManager;
import com.ixnevex.cxeeditor.impl.data.CXERecordAudioInfoItem;
import com.ixnevex.cxeeditor.impl.data.CXETittlewordPannelInfo;
import com.ixnevex.cxeeditor.impl.music.CXEAudio;
import com.ixnevex.cxeeditor.impl.music.CXEAudioFileDataManager;
import com.ixnevex.cxeeditor.impl.music.CXEAudioItem;
import com.ixnevex.cxeeditor.impl.music.CXEAudioItemModel;
import com.ixnevex.cxeeditor.impl.music.CXEChoseAudioDelegate;
import android.os.Bundle;
import android.view.WindowManager;
import com.luoxudong.app.threadpool.ThreadPoolHelp;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxCircleMask;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxRectangleMask;
import com.ixnevex.cxeeditor.baseactivity.CXEAppSetTools;
import com.ixnevex.cxeeditor.impl.cgView.CXEMaskAdjustDelegate;
import com.ixnevex.cxeeditor.impl.data.CXEEditGlobal;
import com.ixnevex.cxeeditor.impl.data.CXEWatermarkModel;
import com.ixnevex.cxeeditor.impl.utils.CXEContext;
import com.ixnevex.cxeeditor.impl.view.CXEProgressViewListener;
import android.app.ActivityManager;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.facebook.imagepipeline.webp.WebPFrame;
import com.ixnevex.cxedata.interfaces.Engine.CXEEngineCoreData;
import com.ixnevex.cxeeditor.impl.cgView.CXEBaseTemplate;
import com.ixnevex.cxeeditor.impl.cgView.CXECGContainerItemType;
import com.ixnevex.cxeeditor.impl.cgView.CXECGImageView;
import com.ixnevex.cxeeditor.impl.cgView.CXECGTitleLabel;
import com.ixnevex.cxeeditor.impl.cgView.CXEFonts;
import com.ixnevex.cxengine.CXEngineFactory;
import com.ixnevex.cxengine.implement.compositing.CXCGControllerLinstener;
import com.ixnevex.cxengine.implement.compositing.CXCGDataDrawBitmapItem;
import com.ixnevex.cxengine.implement.render.CXRenderContext;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.graphics.Rect;
import android.view.ViewGroup;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGAlignment;
import com.ixnevex.cxeeditor.impl.cgView.CXECGContainerViewDelegate;
import com.ixnevex.cxeeditor.impl.cgView.CXEScaleViewLisener;
import com.ixnevex.cxeutility.source.CXELog;
import com.ixnevex.cxedata.interfaces.Engine.CXEEngineClipUpdateNotify;
import com.ixnevex.cxedata.interfaces.Engine.CXEEngineClipUpdateType;
import com.ixnevex.cxeeditor.impl.cgView.CXECGContainerItem;
import com.ixnevex.cxeeditor.impl.cgView.CXECGGifView;
import com.ixnevex.cxeutility.source.Json.CXEJsonNode;
import android.net.Uri;
import com.ixnevex.cxeeditor.impl.cgView.CXEKeyboardToolBarDelegate;
import android.media.MediaMetadataRetriever;
import com.ixnevex.cxeeditor.impl.cgView.CXEBasePlateImage;
import com.ixnevex.cxeeditor.impl.cgView.CXEBasePlateText;
import com.ixnevex.cxeeditor.impl.cgView.CXEBaseTemplateItem;
import com.ixnevex.cxeeditor.impl.data.CXECGAnimationItem;
import android.media.AudioManager;
import android.widget.Toast;
import com.google.gson.Gson;
import com.ixnevex.cxeeditor.iface.CXECheckedMediaModel;
import com.ixnevex.cxeeditor.iface.CXEOutMediaCallBack;
import com.ixnevex.cxeeditor.impl.data.CXEMediaMatterModel;
import com.ixnevex.cxeeditor.impl.net.utils.CXEDownloadUtil;
import com.ixnevex.cxeutility.source.Json.CXEJsonNodeType;
import java.io.IOException;
import android.app.Activity;
import android.content.DialogInterface;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxGaussianBlurDataInterface;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxMosaicDataInterface;
import com.ixnevex.cxeeditor.impl.dialog.CXEDialogCommon;
import com.ixnevex.cxeeditor.impl.gif.CXEGifUtil;

/**
 * Main editing screen. It hosts the player, timeline and bottom menu, and records every edit
 * through the undo/redo stack.
 *
 * Main editing screen. It links the timeline, the preview, the bottom menu and the audio picker,
 * and keeps undo entries for timeline changes.
 *
 * 视频编辑主界面。
 *
 * Editing screen that hosts the play view, timeline and bottom menu, and moves CG and animation
 * overlays between on-screen containers and timeline data. isEditAnimation and isEditCGContainer
 * record which overlay container is open.
 *
 * 视频编辑界面
 *
 * @ClassName: CXEMainEdit
 */
public class CXEMainEdit extends CXEBaseActivity implements Application.ActivityLifecycleCallbacks, CXERecordAudioViewListener {

	/**
	 * Log tag for the seek-completion messages. Several other log calls pass the literal
	 * "MainEdit" or their own tags instead of this constant.
	 */
	private final static String TAG  = "MainEdit" ;

	/**
	 * Screen width, copied from CXEAppConstants.screenWidth in setViewSize(). It centres the
	 * 4-pixel playhead label line (left margin widthScreen / 2 - 2) and sets the base size of the
	 * player in the aspect-ratio helpers.
	 */
	private int widthScreen = 0;
	/**
	 * Change this only through setPlaying(), which also turns FLAG_KEEP_SCREEN_ON on and off. Many
	 * handlers read it to stop the engine before they edit, and exchangeVideoClipData refuses to
	 * swap clips while it is true.
	 */
	private boolean isPlaying = false ;     //是否正在播放
	/**
	 * Read from the intent in initializationTimelineData(). When true, a fresh timeline is built
	 * from the picked media, and delayLoading() later copies the clip files into the project on a
	 * pool thread. tvLeftClick sets it back to false.
	 */
	private boolean isNewPrograme = true ;  //是否为新工程
	/**
	 * Wrapper around the playback and compile engine. It cannot be used until
	 * initializationEngine() and setEngine() have run in onCreate. onClickVoice tears it down
	 * before opening the image crop screen, and onActivityResult initialises it again.
	 */
	private CXEEngineOperate engine = new CXEEngineOperate() ;
	/**
	 * Root layout of the screen. initKeyBoard() adds the keyboard toolbar to it, and the close and
	 * finish paths remove the toolbar again.
	 */
	private RelativeLayout re ;
	private RelativeLayout reTimeline ;
	private CXETimelineView timeLineView;       //音视频轨道
	/**
	 * Owns the timeline model for the project identified by uuidData. Handlers reach tracks and
	 * clips through data(), and this object also saves the project and produces JSON snapshots of
	 * tracks for undo.
	 */
	private CXETimelineDataOperate timelineDataOperate ;
	/**
	 * Project row id from the intent. It is used when updating the stored cover image and
	 * duration, in the update broadcast, and when looking up the project name before an upload.
	 */
	private int projectId ;
	/**
	 * Timeline identity from the intent. It selects the JSON file loaded for an existing project
	 * and is passed on to the media picker.
	 */
	private UUID uuidData ;
	private CXEMediaControlView mediaControlView ;
	/**
	 * Preview area. It supplies the engine's surface and hosts the floating overlays: the subtitle
	 * view, the CG and animation containers, and the mask adjuster.
	 */
	private CXEMediaPlayView mediaPlayView ;
	/**
	 * Bottom menu host. It holds the clip, audio, effect, template and subtitle panels, and many
	 * state checks ask it which panel is currently open.
	 */
	private CXEBottomMenuView mvMenuView ;
	private CXEActivityTitleView mvTitle ;
	private TextView tvNowTime ;
	private View viewLabelLine ;
	/**
	 * Floating subtitle editor, created on first use. Its trackId is null while adding a new
	 * subtitle and holds the CG track id while an existing subtitle is being edited.
	 */
	private CXETittleWordView tittlewordView = null ;
	/**
	 * Floating editor for multi-object CG templates and watermarks, created on first use. Its
	 * trackId works like the subtitle view's: null for new, the track id for existing.
	 */
	private CXECGContainerView cgContainerView = null ;
	/**
	 * Floating editor for stickers, which are still images or animated WebP files, created on
	 * first use. Its trackId is null for a new sticker.
	 */
	private CXECGContainerView animationContainerView = null ;
	/**
	 * Keyboard toolbar. initKeyBoard() creates a new one each time and removes any previous
	 * instance from re first, so at most one is attached.
	 */
	private CXEKeyboardToolbar keyBoard = null ;

	/**
	 * Handle on the preview for moving or resizing a clip's circle or rectangle mask. Its drags
	 * come back through maskAdjustDelegate as undoable edits.
	 */
	private CXEMaskAdjustView maskAdjustView = null ;

	/**
	 * Export progress dialog. compileProgram() sets it, and it is cleared when the compile loop
	 * ends or dismissed when composing stops.
	 */
	private CXEProgressView progressView = null ;

	/**
	 * Builds filter, mask, matte and transition effect objects from menu indexes, and maps
	 * existing effects back to keys and menu indexes. It is initialised in initValues() and
	 * released on completion.
	 */
	private CXEFxCreatorImpl fxCreator = new CXEFxCreatorImpl() ;

	/**
	 * Which list the audio picker is showing. Every choseAudioDelegate method branches on it, and
	 * it returns to UnKnow when the picker closes or an add completes.
	 */
	private CXEAudioType chooseAudioType = CXEAudioType.UnKnow ;

	/**
	 * True while the sticker container is open on the preview. The touch listener ignores taps
	 * then, and saveAnimationContainer() and tittlewordClose() set it back to false.
	 */
	private boolean isEditAnimation = false ;

	/**
	 * True while a template or watermark is loaded in cgContainerView. Colour, texture, font and
	 * typed text are then routed to that container instead of the subtitle view.
	 */
	private boolean isEditCGContainer = false ;

	/**
	 * Set by enterFxAdjust() when the mask adjuster is shown and cleared by hideFxAdjust(). While
	 * it is true, preview taps do not open CG overlays.
	 */
	private boolean isAdjustMask = false ;

	/**
	 * Voice-over recorder panel. This activity is its listener and receives review, accept, stop,
	 * startRecord and finishRecord.
	 */
	private CXERecordAudioView recordAudioView = null ;

	/**
	 * Main-thread handler, created in initValues(). Engine and thumbnail callbacks post through
	 * it. A message with what == 1 refreshes the time label, and a RequestThumbnailResult object
	 * is appended to the clip view that asked for it.
	 */
	private Handler handler;

	/**
	 * Index of the selected video clip when media are about to be added, or -1 when no clip is
	 * selected. New media are inserted after that clip.
	 */
	private int insertPosition = 0 ;

	/**
	 * Fetched on first use by getMatteDataManager(), which every matte lookup in this class goes
	 * through.
	 */
	private CXEMatteDataManager matteDataManager = null ;

	/**
	 * Fetched on first use by getAnimationDataManager(). It maps sticker icons to paths, bitmaps
	 * and WebP bytes.
	 */
	private CXECGAnimationDataManager animationDataManager = null ;

	/**
	 * Decoded animated WebP images, keyed by the CG image object's identify string.
	 * initlizeGifList() fills it at load and saveAnimationContainer() adds new stickers; the CG
	 * renderer reads it to pick the frame for a given time.
	 */
	private Map<String,WebPImage> gifParseList = new HashMap<>();

	/**
	 * Makes delayLoading() do its work only once, on the first onResume after creation.
	 */
	private boolean isFirst = true ;

	/**
	 * Set to true once the engine has taken the timeline data on the worker thread. tvLeftClick
	 * ignores the Complete button until then.
	 */
	private boolean isLoadEnd = false ;
	/**
	 * While true, onResume restarts compileProgram() with compileProgramType and the stored
	 * fileWidth and fileHeight. It is cleared only when the compile loop reaches running_loopend.
	 */
	private boolean isCompilePrograming = false ;
	/**
	 * Export preset name chosen in the export menu, such as "1280x720_Mp4". It is null when no
	 * export is pending, after a cancel, and after a finished export has been reported.
	 */
	private String compileProgramType ;

	/**
	 * Aspect setting from the intent. Values 0 and 1 give a 16:9 player, 2 a square player and 3 a
	 * 9:16 player. It also selects the export presets, the watermark box shape and the default
	 * subtitle size.
	 */
	private int screenType ;

	/**
	 * Pixel layout of the location caption drawn at the bottom of the preview: 50 high, inset 10
	 * from the left and from the bottom. The caption width is the preview width minus twice the
	 * left inset.
	 */
	private static final Float GeoinformationViewHeight = 50f ;
	private static final Float GeoinformationViewLeft = 10f ;
	private static final Float GeoinformationViewBottom = GeoinformationViewLeft ;
	/**
	 * Request code for the media picker. onActivityResult accepts that result only when resultCode
	 * is 1.
	 */
	private static final int REQUEST_CODE_ADD_MATTER = 11;

	/**
	 * Created in setUndoRedo() once the timeline view and engine exist. Edits record their before
	 * and after data here.
	 */
	private CXEEditUndoRedo undoredo;

	/**
	 * Output size of the pending export, kept together with compileProgramType so that onResume
	 * can restart the same export.
	 */
	private int fileWidth ;
	private int fileHeight ;
	private Context context;

	/**
	 * Playhead time when voice recording started. Previewing a recording, accepting it and
	 * finishing it all return the engine here.
	 */
	private double recordPreviousPlayPoint = 0;     //记录上次换片位置

	/**
	 * Set through setComposing(). onActivityPaused cancels the compile while it is true.
	 */
	private boolean isComposing = false ;  //是否正在合成视频

	/**
	 * Whether the app was still in the foreground at onStop. onStart reseeks the engine to the
	 * playhead when it was not.
	 */
	private boolean isCurrentRunningForeground = true;

	/**
	 * MediaPlayer used to review a recording. review() stops and releases any earlier instance
	 * before it creates a new one.
	 */
	private MediaPlayer player;

	/**
	 * Audio picker overlay for theme music, sound effects, recordings and local files. It is
	 * driven by choseAudioDelegate and chooseAudioType.
	 */
	private CXEChoseAudioView choseAudioView;

	// Timeline delegate: reacts to clip trimming, moving, transitions, seeking, playback and thumbnail loading.
	CXETimlineViewDelegate delegate = new CXETimlineViewDelegate() {
		@Override
		public void emptySpaceClick() {
			// Forwarded to the bottom menu. Delete handlers also call it to reset the menus when
			// no clip remains under the playhead.
			mvMenuView.emptySpaceClick();
		}

		@Override
		public boolean isPlayIing() {
			return isPlaying ;
		}

		@Override
		public void setAudioTrackZoom(double zoom) {
			// The timeline zoom is stored on the video track. With no video track the value is
			// dropped, and getAudioTrackZoom() then reports 0.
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
			// Acts only when a background music clip exists. It loads that clip's volume into the
			// seek bar, toggles the music panel, shows the music highlight on the timeline only if
			// the seek bar is now visible, and stops playback.
			CXETimelineTrack audioTracl = timelineDataOperate.backgroundMusicTrack() ;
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
			engine.stop();
			setPlaying(false);
			uiControlStateStop(false);
		}

		@Override
		public void onClickBackGroundFx() {
			// Toggles the project filter panel and mirrors its visibility on the timeline, then
			// stops playback and resets the transport controls without the end-of-timeline check.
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
			// Toggles the project matte panel and mirrors its visibility on the timeline, then
			// stops playback the same way as the filter toggle.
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
			// An unknown handle reports full volume 1.0, so the volume control still gets a value.
			if(clip == null){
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
			int frontIndex = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClipIndex(CXEEditTranslate.clipHandle2Data(handle));
			// The handle's clip always swaps with its right-hand neighbour, so rearIndex is
			// frontIndex + 1.
			int rearIndex = frontIndex + 1;
			CXETimelineClip clip1 = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClip(frontIndex);
			CXETimelineClip clip2 = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClip(rearIndex);
			// clip0 and clip3 are the neighbours outside the pair. They are captured because
			// transitions joining them to the pair are also affected by the swap.
			CXETimelineClip clip0 = clip1.getBelongTrack().prevClip(clip1.getIdentify()) ;
			CXETimelineClip clip3 = clip2.getBelongTrack().nextClip(clip2.getIdentify()) ;

			mUndoRedoExchangeClip.effectClips = new CXEUndoTransitionData[4];
			mUndoRedoExchangeClip.effectClips[0] = CXETimelineDataOperate.clipTransitionData(clip0) ;
			mUndoRedoExchangeClip.effectClips[1] = CXETimelineDataOperate.clipTransitionData(clip1) ;
			mUndoRedoExchangeClip.effectClips[2] = CXETimelineDataOperate.clipTransitionData(clip2) ;
			mUndoRedoExchangeClip.effectClips[3] = CXETimelineDataOperate.clipTransitionData(clip3) ;

			//当交换片段时把转场都去掉
			CXETimelineDataOperate.exchangeClipHandleTransition(clip0,clip1,clip2,clip3) ;

			clip1.getBelongTrack().exchangeClipPosition(clip1,clip2) ;

			// exchangeClipUpdate is told the index just before the pair, which is the position of
			// clip0.
			undoredo.exchangeClipUpdate(frontIndex - 1);

			mUndoRedoExchangeClip.frontIndex = frontIndex ;
			mUndoRedoExchangeClip.rearIndex = rearIndex ;

			undoredo.addUndo(CXEUndoRedoType.ExchangeClip, mUndoRedoExchangeClip);

			// Reseeks at the current playhead so the preview shows the new clip order.
			seek(timeLineView.getCurrentTime(),false,false,false);
		}

		@Override
		public void clipTrimePre(boolean trimIn, CXETimelineClipDataHandle handle) {
			// Opens an engine trim session for the clip. While a trimming clip id is already set,
			// further calls are ignored, so only one clip is trimmed at a time. The undo step
			// opened here is closed in clipTrimeEnd.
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
			// value arrives in timeline seconds and is multiplied by the clip speed to get source
			// seconds. For example, 3 s at speed 2 sets a trim of 6 s. The engine is only updated
			// when this clip is the one whose trim session is open.
			value = value * clip.getSpeed();
			if(trimIn){
				clip.setTrimIn(value);
			}
			else {
				clip.setTrimOut(value);
			}
			if(engine.getTrimingClipId() != null && clip.getIdentify() == engine.getTrimingClipId()){
				double time = trimIn ? clip.getTrimIn() : clip.getTrimOut();
				CXEngineTrimInterface.TrimParam.TrimType type = trimIn ? CXEngineTrimInterface.TrimParam.TrimType.trimIn : CXEngineTrimInterface.TrimParam.TrimType.trimOut;
				CXEngineTrimInterface.TrimParam param = new CXEngineTrimInterface.TrimParam(type, time);
				engine.triming(param);
			}
			// Shows the clip's new visible length on the preview while dragging.
			mediaPlayView.setTime(
					CXEDateUtils.getVideoDuration(
							delegate.getClipDuration(handle),
							true,false));
		}

		@Override
		public void clipTrimeEnd(boolean trimIn, double oldValue, double newValue, CXETimelineClipDataHandle handle) {
			// Closes the engine trim session and lets the track apply the trim, which can change
			// the value. The undo record stores the UI value scaled by speed as the original and
			// the value the clip actually ended with as the new one.
			CXETimelineClip timelineClip = CXEEditTranslate.clipHandle2Data(handle);
			double speed = timelineClip.getSpeed();
			newValue = newValue * speed;

			int index = timelineClip.getBelongTrack().getClipIndex(timelineClip);
			engine.trimend((CXEEngineClip)(timelineClip));
			engine.setTrimingClipId(null);

			CXEUndoRedoTrim mUndoRedoTrim = new CXEUndoRedoTrim();

			// trimClip runs after the engine session has ended, so the track adjusts the clip
			// after the engine no longer treats it as being trimmed.
			timelineClip.getBelongTrack().trimClip(timelineClip, trimIn);

			mUndoRedoTrim.originalValue = newValue;
			mUndoRedoTrim.trimin = trimIn;
			mUndoRedoTrim.newValue = trimIn ? timelineClip.getTrimIn() : timelineClip.getTrimOut();
			mUndoRedoTrim.index = index;

			undoredo.addUndo(trimIn? CXEUndoRedoType.ClipTrimin:CXEUndoRedoType.ClipTrimout, mUndoRedoTrim);

			// A trim-in moves what sits under the playhead, so the time label is refreshed.
			if(trimIn){
				tvNowTime.setText(getThisTimeLen(timeLineView.getCurrentTime()));
			}

			updateFxPannel() ;

			//切完片的时候更换截帧图片
			updateCutImage();
			// Reseeks 200 ms later, at whatever time the timeline view reports by then.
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
			// Only opens the undo step. audioTrimeIng changes the clip live and audioTrimeEnd
			// records the result.
			undoredo.preAddUndo();
		}

		@Override
		public void audioTrimeIng(boolean trimIn, double value, CXETimelineClipDataHandle handle) {
			// value is a change in seconds. A trim-in moves both the clip start and its trim-in by
			// that amount, so the remaining audio keeps its place: position 10 with trim-in 2 and
			// value 1 gives position 11 and trim-in 3. A trim-out only moves trimOut. Either way
			// the engine scrubs to the edited edge.
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			double time = 0f;
			if(trimIn){
				time = clip.getPosition() + value;
				clip.setPosition(time);
				clip.setTrimIn(clip.getTrimIn() + value);
			}
			else {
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
			// The clip is briefly put back to the passed newValue (for a trim-in the position
			// moves by the same offset) so that the audio track JSON captured for undo holds that
			// state. The offset is then applied again. Example: with trim-in 3 now and newValue 2,
			// the offset is 1, the snapshot has trim 2 and position minus 1, and then trim 3 and
			// the old position return.
			double offset = 0f;
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			double time = 0f ;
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
			// The snapshot is taken while the clip holds newValue. The undo record stores newValue
			// as the original and the value on entry as the new one.
			mUndoRedoTrim.track = timelineDataOperate.audioTrackJson() ;
			mUndoRedoTrim.originalValue = newValue;
			mUndoRedoTrim.trimin = trimIn;
			mUndoRedoTrim.newValue = time;
			mUndoRedoTrim.uuid = clip.getIdentify() ;

			if(trimIn){
				// Re-applies the offset so the clip ends with the trim and position it had on
				// entry.
				clip.setTrimIn(clip.getTrimIn() + offset);
				clip.setPosition(clip.getPosition() + offset);
			}
			else {
				clip.setTrimOut(clip.getTrimOut() + offset);
			}

			//添加撤销操作
			undoredo.addUndo(trimIn? CXEUndoRedoType.AudioTrimin:CXEUndoRedoType.AudioTrimout, mUndoRedoTrim);

			if(trimIn){
				tvNowTime.setText(getThisTimeLen(timeLineView.getCurrentTime()));
			}

			updateFxPannel() ;
			//切完片的时候更换截帧图片
			updateCutImage();

			// Reseeks at the playhead so the preview plays the trimmed audio.
			double seekTime = timeLineView.getCurrentTime();
			seek(seekTime,false,false,false);

			// moveClip with the clip's own position lets the track re-place the clip. The audio
			// row is then redrawn using the clip's index after that move.
			clip.getBelongTrack().moveClip(clip.getIdentify(), clip.getPosition());
			timeLineView.updateAudioTrackData(timelineDataOperate.data().getTrack(CXETimelineTrackType.Audio).getClips().size(),timelineDataOperate.data().getTrack(CXETimelineTrackType.Audio).getClipIndex(clip));
		}

		@Override
		public void audioMoveStart(CXETimelineClipDataHandle handle, double startPosition) {
			// Only opens the undo step. audioMove updates the position live and audioMoveEnd
			// records it.
			undoredo.preAddUndo();
		}

		@Override
		public void audioMove(CXETimelineClipDataHandle handle, double newValue) {
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			clip.setPosition(newValue);
		}

		@Override
		public void audioMoveEnd(CXETimelineClipDataHandle handle, double oldValue) {
			// Uses the same snapshot trick as the audio trim: the clip is put back at oldValue to
			// capture the audio track JSON, then returned to its dragged position before the track
			// re-places it.
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);

			CXEAudioUndoRedoMove audioUndoRedoMove = new CXEAudioUndoRedoMove();
			audioUndoRedoMove.originalValue = oldValue;
			audioUndoRedoMove.newValue = clip.getPosition();
			clip.setPosition(oldValue);

			audioUndoRedoMove.track = timelineDataOperate.audioTrackJson() ;
			clip.setPosition(audioUndoRedoMove.newValue);
			audioUndoRedoMove.uuid = clip.getIdentify() ;

			// moveClip may reorder the track, so the clip's index is read only after the move.
			timelineDataOperate.data().getTrack(CXETimelineTrackType.Audio).moveClip(clip.getIdentify(), clip.getPosition());

			timeLineView.updateAudioTrackData(timelineDataOperate.data().getTrack(CXETimelineTrackType.Audio).getClips().size(),timelineDataOperate.data().getTrack(CXETimelineTrackType.Audio).getClipIndex(clip));

			undoredo.addUndo(CXEUndoRedoType.AudioMove, audioUndoRedoMove);
		}

		@Override
		public void onClickConnectFX(CXETimelineClipDataHandle handle) {
			// Finds the transition menu entry that matches the clip's current transition (wipes
			// also need their direction type) and checks whether a standard-length transition can
			// be added, then opens the panel. A null clip opens the panel enabled at entry 0.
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

				if(!CXETimelineDataOperate.existTransitionFx(clip)){
					// Checked only when the clip has no transition yet. A clip that already has
					// one keeps the panel enabled.
					isOpenCloseFx = clip.addTransitionFxValid(CXEPreparetValue.transitionDuration,true);
				}
			}

			// An unmatched transition reports -1, which falls back to the first entry.
			if(fxType == -1){
				fxType = 0;
			}
			mvMenuView.changeFxViewState(isOpenCloseFx,fxType,clip);
		}

		@Override
		public void changeBottomMenuState(boolean isShow) {
			// Showing the clip menu hides the audio highlight and refreshes the clip menu. Either
			// way the Complete and Export buttons are rechecked, because updateSave and
			// updateBuild disable them while this menu is open.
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
			// Showing the audio menu hides the clip highlight. The Complete and Export buttons are
			// rechecked because they are disabled while the audio menu is open.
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
		    // Acts only while playing. The add button is re-enabled unless the selected clip is
		    // the trailer, and undo/redo follow the undo manager again.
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
			// Common seek for the timeline. It stops playback, resets the transport buttons and
			// seeks the engine. isScrollSeek picks a scrub seek for dragging. The label shows the
			// requested time, while the engine gets that time clamped to the duration and, with
			// isNeedOffset, moved 0.01 s earlier but not below 0: 5.0 becomes 4.99. isPlay is not
			// read here.
			mvMenuView.hideTranslateView();
			if(isPlaying){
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
			if(isScrollSeek) {
				seekType = CXEngineInterface.SeekParam.SEEK_TYPE.scrubSeek;
			}
			double seekTime = time;
			// At or before 0 there is no previous frame. At or past the end there is neither a
			// next frame nor anything to play.
			if(seekTime <= 0.0){
				mediaControlView.setPlayLastEnadble(false);
			}
			if(seekTime >= timelineDataOperate.data().getDuration()){
				mediaControlView.setPlayNextEnadble(false);
				mediaControlView.setPlayPlayEnable(false);
			}
			tvNowTime.setText(getThisTimeLen(seekTime));
			if(isNeedOffset){
				seekTime = seekTime - 0.01;
				if(seekTime < 0){
					seekTime = 0;
				}
			}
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

			// Refreshes the clip and audio menus for whatever now sits under the playhead.
			updateMatterState() ;
			updateAudioMenueState() ;
		}

		@Override
		public double getClipPhysicalDuration(CXETimelineClipDataHandle handle) {
			// Source length converted to timeline seconds by dividing by speed: 10 s of media at
			// speed 2 shows as 5 s. The trim getters below use the same conversion.
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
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
			// The answer comes from the clip itself. The trim-out check below calls
			// getTrimOutInValid().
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
			// Visible length is the clip duration minus both transition overlaps, divided by
			// speed. For example, 6 s with 1 s in and 0.5 s out at speed 1.5 gives 3 s. A null
			// handle gives 0.
			if(clip == null){
				return 0.0 ;
			}
			return (clip.getDuration() - clip.getTransitionInDuration() - clip.getTransitionOutDuration()) / clip.getSpeed();
		}

		@Override
		public double getSpeed(CXETimelineClipDataHandle handle) {
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			// An unknown handle reports normal speed 1.
			if(clip == null){
				return 1 ;
			}
			return clip.getSpeed();
		}

		@Override
		public double getAudioClipDuration(CXETimelineClipDataHandle handle) {
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			// Audio clips report their raw duration, with no correction for speed or transitions.
			if(clip == null){
				return 0.0 ;
			}
			return clip.getDuration();
		}

		@Override
		public boolean getClipIsImage(CXETimelineClipDataHandle handle) {
			// Only file-backed clips can be images. Any other clip content answers false.
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			Object timelineFile = clip.getClip();
			if(timelineFile instanceof CXETimelineFile){
				return ((CXETimelineFile) timelineFile).isImageClip();
			}

			return false ;
		}

		@Override
		public int getClipIndex(CXETimelineClipDataHandle handle) {
			// Index on the video track. The handle must belong to that track.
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
			// Neighbour lookups on the video track, keyed by the clip's identity.
			return timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).lastClip(clip.getIdentify());
		}

		@Override
		public CXETimelineClipDataHandle getNextClipLData(CXETimelineClipDataHandle handle) {
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			return timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).nextClip(clip.getIdentify());
		}

		@Override
		public String getClipUrl(CXETimelineClipDataHandle handle) {
			// Returns the file path of a file-backed clip. If that file no longer exists,
			// CXEProjectFileUtils maps the path to the project's copy, named by the timeline
			// identity. Clips that are not files give an empty string.
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			Object timelineFile = clip.getClip();
			if(timelineFile instanceof CXETimelineFile){
				String path = ((CXETimelineFile) timelineFile).getUrl().getPath();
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
			// File-backed clips give their stored name. Any other content gives an empty string.
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			Object timelineFile = clip.getClip();
			if(timelineFile instanceof CXETimelineFile){
				return ((CXETimelineFile) timelineFile).getName();
			}
			return "";
		}

		@Override
		public CXETimelineClipDataHandle getClipData(int index) {
			// Position-based lookup on the video track, wrapped as a handle for the view.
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
			// True when no clip follows on the video track, so the clip is the last one.
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
			return timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).nextClip(clip.getIdentify()) == null;
		}

		@Override
		public int getTransitionFxType(CXETimelineClipDataHandle handle) {
			// Maps the transition's effect key to the timeline icon constant. Plain keys map to
			// fixed constants, while wipe variants ask fxCreator for a direction-specific value.
			// No transition, or a key not listed here, gives FXFLAGE_NULL.
			int fxType = CXEAppConstants.FXFLAGE_NULL ;
			CXETimelineClip timelineClip = CXEEditTranslate.clipHandle2Data(handle);
			CXEFxObject fxObject = timelineClip.getTransitionFx();
			if(fxObject != null) {
				String fxKey = fxCreator.fxKey(fxObject);
				if(fxKey.equals("Transition.Blend")) {
					fxType = CXEAppConstants.FXFLAGE_BLEND;
				}
				else if(fxKey.equals("Transition.Wipe")) {
					fxType = fxCreator.transitionWipeType(fxObject);
				}else if(fxKey.equals("Transition.BlurBlend")) {
					fxType = CXEAppConstants.FXFLAGE_BLEND_OBSCURE;
				}else if(fxKey.equals("Transition.RotationScale")) {
					fxType = CXEAppConstants.FXFLAGE_BLEND_SPIN_OUT;
				}else if(fxKey.equals("Transition.WipeStencilTriangle")) {
					fxType = CXEAppConstants.FXFLAGE_BLEND_TRIANGLE_OUT;
				}
				else if(fxKey.equals("Transition.WipeStencilMiddleOut")) {
					fxType = CXEAppConstants.FXFLAGE_BLEND_RECTANGULAR_EXPANSION;
				}
				else if(fxKey.equals("Transition.SlashL")) {
					fxType = CXEAppConstants.FXFLAGE_SlashL;
				}
				else if (fxKey.equals("Transition.WipeTriangleB")) {
					fxType = CXEAppConstants.FXFLAGE_WipeTriangleB;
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
			// True when the clip carries any inner effect (filter, mask or matte), which the
			// timeline shows as a mark.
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
			// Refreshes the clip menu and the mask adjuster for the new selection. When the clip
			// menu is open, the preview shows the length of the given clip, or of the selected
			// clip if handle is null.
			mvMenuView.updateCurrentClip();
			enterFxAdjust(true);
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
			// CG editing counts both text CG editing and GIF editing in the menu.
			return mvMenuView.isEditIngCG() || mvMenuView.isEditGif() ;
		}

		@Override
		public boolean getMatterMenuIsShow() {
			return mvMenuView.getMatterMenuIsShow();
		}

		@Override
		public double getDataDuration() {
			// Total timeline length, which the timeline view uses to bound scrolling.
			return timelineDataOperate.data().getDuration();
		}

		@Override
		public void changeLabelLinePosition(int pointX) {
			// Centres the 4-pixel-wide label line on pointX, using a left margin of pointX - 2.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)viewLabelLine.getLayoutParams();
			params.leftMargin = pointX - 2;
			params.width = 4 ;
			viewLabelLine.setLayoutParams(params);
			viewLabelLine.setVisibility(View.VISIBLE);
		}

		@Override
		public void resetLabelLinePosition() {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)viewLabelLine.getLayoutParams();
			// Returns the line to the screen centre: a width of 1080 gives a left margin of 538.
			params.leftMargin = widthScreen / 2 -2 ;
			params.width = 4 ;
			viewLabelLine.setLayoutParams(params);
			viewLabelLine.setVisibility(View.VISIBLE);
		}

		@Override
		public Bitmap getClipFrameImage(CXETimelineClipDataHandle handle, final double timeSeconds, SizeF uiSize) {
			// Loads one thumbnail synchronously from the clip's file at the given source time and
			// UI size.
			String filePath = getClipUrl(handle);
			return CXEVideoThumbnail.getInstance().getThumbnail(filePath,timeSeconds,uiSize);
		}

		@Override
		public void getClipFrameImage(CXETimelineVideoClipView clipView, boolean atTrimIn) {
			final CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(clipView.getClipData());
			// The bitmap is fetched on the calling thread and appended through handler. Its time
			// is clamped to 0 at the start and to the physical duration at the end before it is
			// appended.
			Bitmap bitmap = null ;
			// atTrimIn true loads the single frame before trim in, false the one after trim out.
			// Each is only loaded when that side is actually trimmed.
			if(atTrimIn){
				if(clip.getTrimIn() > 0){
					final double firstImageTime = clipView.getFirsetImageTime() ;
					bitmap = getClipFrameImage(clipView.getClipData(),firstImageTime, clipView.getImageSize());
					final Bitmap appendBitmap = bitmap;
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
			// Stops pending thumbnail loading. Completion calls this before tearing everything
			// down.
			CXEVideoThumbnail.getInstance().showDown();
		}

		@Override
		public void getClipFrameImages(CXETimelineVideoClipView clipView) {
			// Builds the thumbnail request list for a clip view: one frame one interval before
			// trimIn when the start is trimmed, frames every interval from trimIn up to but not
			// including trimOut, and one frame past the end when the end is trimmed. For trimIn 2,
			// trimOut 5 and interval 1 the times are 1, 2, 3, 4, then 5 if the file runs past 5 s.
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(clipView.getClipData());
			CXEVideoThumbnail.ThumbnailParam videoThumbnailParam = CXEVideoThumbnail.getInstance().createThumbnailParam() ;
			double imageTimeInterval = clipView.getImageTimeInterval() ;
			videoThumbnailParam.url = getClipUrl(clipView.getClipData());
			videoThumbnailParam.uiSize = clipView.getUiSize();
			videoThumbnailParam.loadtime = clipView.getLoadImageTime() ;
			if(clip.getTrimIn() > 0) {
				double firstImageTime = clip.getTrimIn() - imageTimeInterval ;
				firstImageTime = Math.max(firstImageTime,0) ;
				videoThumbnailParam.requestTimes.add(firstImageTime);
			}
			double beginTime = clip.getTrimIn();
			// A zero or negative interval would never advance the loop, so only the trimIn frame
			// is requested. The closing frame then also lands at trimIn.
			if(imageTimeInterval <= 0){
				videoThumbnailParam.requestTimes.add(beginTime);
			}
			else {
				while (beginTime < clip.getTrimOut()) {
					videoThumbnailParam.requestTimes.add(beginTime);
					beginTime = beginTime + imageTimeInterval ;
				}
			}

			if(clip.getTrimOut() < clip.getPhysicalDuration()) {
				double lastImageTime = beginTime ;
				lastImageTime = Math.min(lastImageTime, clip.getPhysicalDuration()) ;
				videoThumbnailParam.requestTimes.add(lastImageTime);
			}
			// Results come back through handler tagged with loadtime. The handler drops results
			// for a view whose load time has changed since the request.
			CXEVideoThumbnail.getInstance().getThumbnails(clipView.getUUID(), videoThumbnailParam,handler);
		}

		@Override
		public CXEEditFxPannelType currentFxPannelType() {
			return mvMenuView.currentFxPannelType() ;
		}

		@Override
		public double getVideoTrackDuration() {
			// End of the last video clip: its position plus its duration divided by speed.
			// Position 20, duration 6 and speed 2 give 23. Any exception, such as a missing track,
			// yields 0.
			try {
				int size = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClips().size();
				if(size > 0){
					CXETimelineClip lastClip = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClips().get(size - 1);
					return lastClip.getPosition() + (lastClip.getDuration() / lastClip.getSpeed());
				}
			}
			catch (Exception e){

			}
			return 0.0;
		}

		@Override
		public boolean hasTitlesOrTrailer(CXETimelineClipDataHandle handle) {
			// True when the clip is itself a Titles clip at index 0, or when it is second to last
			// and the last clip is a Trailer. In both cases the clip touches an opening or closing
			// segment.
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

	}; // 蒙版调整


    /**
     * Handlers for the bottom menus: clip edits, audio edits, effects, titles and trailers,
     * templates, subtitles and the audio pickers.
     */
    CXEOnMediaClipMenuViewListener onMediaClipMenuViewListener = new CXEOnMediaClipMenuViewListener() {
        @Override
        public CXETimelineGeoinformationDescription getGeoinformation() {
            // Location data of the clip at the playhead, or null when there is no clip there.
            CXETimelineClipDataHandle data = timeLineView.getCurrentClipDatas(true);
            if (data == null) {
                return null;
            }
            CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(data);
            return clip.getGeoinformation();
        }

        @Override
        public void hideBackGroudMusicSeekBar() {
            // Turns off only the timeline's music highlight.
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
            // Splits the selected video clip at the playhead. The undo record keeps the index, the
            // cut time, the original duration and the transition data. Afterwards both halves get
            // their effect and mute marks refreshed, and the preview shows the second half's
            // length. A failed cut is only logged, and the undo entry is still added.
            undoredo.preAddUndo();
            double currentTime = timeLineView.getCurrentTime();
            CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(timeLineView.getCurrentClipDatas(false));
            CXEUndoRedoCutClip obj = new CXEUndoRedoCutClip();
            int index = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClipIndex(clip);
            obj.index = index;
            obj.position = currentTime;
            obj.originalDuration = clip.getDuration();
            obj.transitionData = CXETimelineDataOperate.clipTransitionData(clip);
            try {
                timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).cutClip(clip, timeLineView.getCurrentTime());
                timeLineView.cutVideoClip(obj.index);
            } catch (Exception e) {
                e.printStackTrace();
            }
            undoredo.addUndo(CXEUndoRedoType.CutClip, obj);

            // The first half keeps no transition-out mark and the second half gets the
            // transition-in mark, so both indexes are redrawn.
            timeLineView.updateFxFlag(obj.index, false, true);
            timeLineView.updateFxFlag(obj.index + 1, true, true);

            timeLineView.updateMuteFlag(obj.index);
            timeLineView.updateMuteFlag(obj.index + 1);

            mediaPlayView.setTime(CXEDateUtils.getVideoDuration(delegate.getClipDuration(delegate.getClipData(obj.index + 1)), true, false));
        }

        @Override
        public void onClickVoice() {
            // Acts only on image clips and opens the crop screen with request 111. The engine is
            // stopped and released and the CG listener is cleared first; onActivityResult rebuilds
            // them.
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
                        // One stored key frame goes to rect1 when its progress is below 0.5,
                        // otherwise to rect2. With two frames, the first is rect1 when its
                        // progress is below 0.5, otherwise the second is.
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

                // Passes trim and length in timeline seconds through the delegate getters, so a
                // speed-changed clip reports scaled values.
                CXEEditClip fileClip = new CXEEditClip();
                fileClip.path = delegate.getClipUrl(clip).replace("file://", "");
                fileClip.trimIn = delegate.getClipTrimIn(clip);
                fileClip.trimOut = delegate.getClipTrimOut(clip);
                fileClip.duration = delegate.getClipDuration(clip);
                fileClip.type = CXEEditClipType.Image;

                engine.stop();
                engine.uninitialization();

                CXCGController.instance().setCGControllerLinstener(null);
                intent.putExtra("model", fileClip);
                intent.putExtra("path", path);

                intent.putExtra("isAction", clip.getImageCropIsAction());
                intent.putExtra("isFullScreen", clip.getImageCropIsFullScreen());
                startActivityForResult(intent, 111);
            }
        }

        @Override
        public void onChangeVoice(double volume) {
            // Records the selected clip's volume before and after for undo and redraws its mute
            // mark. preAddUndo runs even when no clip is selected.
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

                int selectedClipIndex = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClipIndex(clip);
                timeLineView.updateMuteFlag(selectedClipIndex);
            }
            updateMatterState();
        }

        @Override
        public void onClickDelete() {
            // Deletes the selected clip. Its neighbours overlap it, so the previous clip's
            // transition is saved and removed and the next clip's transition-in length is saved
            // and set to 0 before the view and the track drop the clip.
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

            timeLineView.removeVideoClips(deleteClip.index, 1);

            // 这里需要删除对应的内容
            timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).removeClip(clip.getIdentify());
            // After removal the neighbours sit at clipIndex - 1 and clipIndex, so their lengths
            // and marks are redrawn.
            timeLineView.updateFxFlag(clipIndex - 1, false, true);
            timeLineView.updateClipDuration(clipIndex - 1);
            timeLineView.updateClipDuration(clipIndex);

            undoredo.addUndo(CXEUndoRedoType.DeleteClip, deleteClip);

            CXETimelineClip selectedVideoClip = CXEEditTranslate.clipHandle2Data(CXEMainEdit.this.timeLineView.getCurrentClipDatas(false));
            // If a clip now lies under the playhead, the engine reseeks and its length is shown.
            // Otherwise the time label resets and the menus close.
            if (selectedVideoClip != null) {
                delegate.seek(timeLineView.getCurrentTime(), false, false, false);
                mediaPlayView.setTime(CXEDateUtils.getVideoDuration(delegate.getClipDuration(selectedVideoClip), true, false));
            } else {
                mediaPlayView.setTimeVisible(false);
                tvNowTime.setText("00:00.00.0");
                delegate.emptySpaceClick();
            }
            timeLineView.setViewBlank();
            mvMenuView.updateTitilesAndTrailer();
        }

        @Override
        public void onClickAddress(boolean isShow) {
            // Toggles the selected clip's location caption between show and hide. Turning it on
            // for a clip with a positive longitude first geocodes the address, and the toggle
            // happens only if that succeeds; on error the menu state is reloaded from the clip. In
            // every other case the toggle is immediate.
            final CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(CXEMainEdit.this.timeLineView.getCurrentClipDatas(false));
            if (clip == null) {
                return;
            }
            if (isShow && clip != null && clip.getGeoinformation() != null && clip.getGeoinformation().longitude > 0) {
                CXELocationUtil.getInstance().getLocationAddress(clip.getGeoinformation().latitude, clip.getGeoinformation().longitude, clip, new CXELocationUtil.GetGeoCodeResult() {
                    @Override
                    public void success() {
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
                        // Undo keeps the old and new display state. The CG layer is then reseeked
                        // so the caption appears or disappears.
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
            // Asks getNewSpeed for the next speed step and does nothing if it is unchanged.
            // Otherwise it records the old and new speed, applies the new one, and redraws the
            // clip length and speed mark.
            CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(CXEMainEdit.this.timeLineView.getCurrentClipDatas(true));
            if (clip == null) {
                return;
            }
            double duration = clip.getDuration();
            double transitionInDuration = clip.getTransitionInDuration();
            double transitionOutDuration = clip.getTransitionOutDuration();

            double speed = clip.getSpeed();
            double newspeed = getNewSpeed(speed, transitionInDuration, transitionOutDuration, duration);

            if (speed == newspeed) return;

            timeLineView.getCurrentTime();

            undoredo.preAddUndo();

            CXEUndoRedoSpeed obj = new CXEUndoRedoSpeed();
            final int idx = delegate.getClipIndex(clip);
            obj.index = idx;
            obj.newSpeed = newspeed;
            obj.oldSpeed = speed;

            clip.setSpeed(newspeed);
            timeLineView.updateClipDuration(idx);
            timeLineView.changeSpeed(idx);

            updateTitleTime();

            undoredo.addUndo(CXEUndoRedoType.ChangeVideoClipSpeed, obj);

            // 200 ms later the engine seeks to the clip's visible start (position plus
            // transition-in) and the timeline scrolls there.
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
                if (clip.getClipType() == CXEClipType.Titles || clip.getClipType() == CXEClipType.Trailer) {
                    return;
                }
            }

            undoredo.preAddUndo();

            CXEUndoRedoCopy undoRedoClip = new CXEUndoRedoCopy();
            int index = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClipIndex(clip);

            undoRedoClip.index = index;
            // Undo keeps the original's transition and its out length, because the copy sits
            // between the original and its old neighbour.
            undoRedoClip.transitionFx = clip.getTransitionFx();
            undoRedoClip.transitionOutDuration = clip.getTransitionOutDuration();

            timelineDataOperate.copyClip(index);
            // The view inserts one clip at index + 1, and the original's length is redrawn because
            // its transition changed.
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
            // Changes the first background music clip's volume with undo. A missing or empty music
            // track does nothing.
            CXETimelineTrack track = timelineDataOperate.backgroundMusicTrack();
            if (track == null || track.getClips() == null || track.getClips().size() == 0) {
                return;
            }

            undoredo.preAddUndo();

            CXEUndoRedoClipVolume undoRedoClipVolume = new CXEUndoRedoClipVolume();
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
            undoDeteleAudio.clip = clip.serialization();
            undoDeteleAudio.index = index;
            undoDeteleAudio.uuid = clip.getIdentify();
            undoDeteleAudio.position = clip.getPosition();

            timeLineView.removeAudioClip(index);
            timelineDataOperate.audioTrack().removeClip(clip.getIdentify());
            undoredo.addUndo(CXEUndoRedoType.DeleteAudio, undoDeteleAudio);

            // After deletion the selection and time label are refreshed from the video clip under
            // the playhead, and the audio menu closes.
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
            // Undo stores the whole music track JSON before and after the change.
            undoRedoUpBgMusic.jsonTrackBefore = timelineDataOperate.backgroundMusicTrackJson();

            CXETimelineTrack bgMusic = timelineDataOperate.backgroundMusicTrack();
            if (bgMusic == null) {
                bgMusic = timelineDataOperate.addBackgroundMusicTrack();
            }
            if (bgMusic.getClips() != null && bgMusic.getClips().size() > 0) {
                if (timelineDataOperate.backgroundMusicClipIdentify().equals(timelineDataOperate.getLocalIdentify(clip))) {
                    // An empty identify records nothing as removed, but the music display is still
                    // turned off.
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
            if (time < clip.getPosition()) return;
            if (time > clip.getPosition() + clip.getDuration()) return;

            undoredo.preAddUndo();
            CXEUndoRedoCutAudio undoRedoCutAudio = new CXEUndoRedoCutAudio();
            undoRedoCutAudio.uuid = clip.getIdentify();
            // Undo keeps the whole audio track JSON together with the cut time and the original
            // length.
            undoRedoCutAudio.track = timelineDataOperate.audioTrackJson();
            undoRedoCutAudio.position = time;
            undoRedoCutAudio.originalDuration = clip.getDuration();

            try {
                timelineDataOperate.data().getTrack(CXETimelineTrackType.Audio).cutAudio(clip, time);
                // 更新ui
                int index = timelineDataOperate.data().getTrack(CXETimelineTrackType.Audio).getClipIndex(clip);
                timeLineView.updateAudioTrackData(timelineDataOperate.data().getTrack(CXETimelineTrackType.Audio).getClips().size(), index);
            } catch (Exception e) {
                e.printStackTrace();
            }
            undoredo.addUndo(CXEUndoRedoType.CutAudio, undoRedoCutAudio);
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

            if (screenType == 3){
                rectWidght = 500;
                rectHeight = 250;
            }
            calTittleSizes(rectWidght, rectHeight);

            initKeyBoard(CXEKeyboardToolbarType.Tool);

            double time = timeLineView.getCurrentTime();
            timeLineView.showCGTrack(time, 4);

            updateSaveAndBuildState();
            // With the CG range shown, updateUndoRedoState disables undo and redo until the
            // subtitle is finished or closed.
            updateUndoRedoState(false);
        }

        @Override
        public void onClickNewsTemplate(int index) {
            // All template taps go through OnCGContainer with their template kind.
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
            // Places item index from the animation group picked earlier in the menu.
            OnAnimationContainer(mvMenuView.animationFirstIndex, index);
        }

        @Override
        public void onClickAnimationFinish() {
            // Commits the open sticker to the timeline.
            saveAnimationContainer();
        }

        @Override
        public void onClickAudioSubject() {
            // Opens the picker on the theme music list. A pick there replaces or toggles the
            // background music in choseAudioDelegate.add.
            choseAudioView.setVisibility(View.VISIBLE);
            choseAudioView.setAudioType(CXEAudioType.MusicSubject);
            chooseAudioType = CXEAudioType.MusicSubject;
            choseAudioView.setOnlyChoose(false);
            choseAudioView.setEdit(false);
            choseAudioView.reload();
        }

        @Override
        public void onClickAudioLocal() {
            // Opens the picker on local audio files.
            chooseAudioFile();
        }

        @Override
        public void onClickAudioEffort() {
            // Opens the picker on sound effects. A pick there adds a clip to the audio track at
            // the playhead.
            choseAudioView.setVisibility(View.VISIBLE);
            choseAudioView.setAudioType(CXEAudioType.AudioEffect);
            chooseAudioType = CXEAudioType.AudioEffect;
            choseAudioView.setEdit(false);
            choseAudioView.setOnlyChoose(true);
            choseAudioView.reload();
        }

        @Override
        public void onClickChooseAudio() {
            // Offers recording or picking a saved recording. Recording writes to a time-stamped
            // file from getVideoPath(). The recordings list opens with editing on, which allows
            // rename and remove.
            CXEBottomMenu menu = new CXEBottomMenu();
            final CXEBottomMenuItem itemRecord = menu.appendItem(CXEMainEdit.this.context.getString(R.string.record));
            final CXEBottomMenuItem itemSelectLocal = menu.appendItem(CXEMainEdit.this.context.getString(R.string.select_local));
            itemRecord.setTextColor(CXECommonDefine.getInstance().getColor().bottome_menu_text);
            itemSelectLocal.setTextColor(CXECommonDefine.getInstance().getColor().bottome_menu_text);

            menu.setCallback(new CXEBottomMenu.CXEBottomMenuCallback() {
                @Override
                public void itemOnClick(int index) {
                    menu.dismiss();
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
            // Commits whatever overlay is open.
            tittlewordFinish();
        }

        @Override
        public void onChangeMatterFilterFx(int index) {
            // Sets or removes the selected clip's filter, where key "NullFx" means none. Undo
            // stores the clip's inner effects JSON before and after and reseeks when replayed.
            // preAddUndo runs before the null checks.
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

            CXEMatteModel model = getMatteDataManager().getMatteModelList().get(index);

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
                CXEFxObject obj = fxCreator.create(getMatteDataManager().mattaKey());
                // The stencil image is the model's image name, and alpha is not kept.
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

            // Re-shows the adjuster for the new mask when the clip-mask panel is open.
            enterFxAdjust(true);
        }

        @Override
        public void colorChange(int color) {
            if (isEditCGContainer) {
                if (color == cgContainerView.getTextColor()) {
                    return;
                }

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
            // Routes the texture name to whichever text editor is open.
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
            // Routes the font index to whichever text editor is open.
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

            CXEFxObject obj = timelineDataOperate.data().getMatte();

            undoRedoMatte.matteKeyBefore = obj == null ? "" : getMatteDataManager().mattaKey();
            undoRedoMatte.matteStencilImageBefore = obj == null ? "" : ((CXEFxStencilData) obj).getStencilImage();
            undoRedoMatte.matteKeepAlphaBefore = obj == null ? false : ((CXEFxStencilData) obj).getKeepAlpha();

            final String key = getMatteDataManager().mattaKey();

            // Choosing none clears the matte and hides the matte mark, and leaves the after fields
            // of the undo record unset.
            if (getMatteDataManager().isNoneKeyByIndex(index)) {// 清空
                timelineDataOperate.data().setMatte(null);
                timeLineView.showMatte(false);
            } else {

                CXEMatteModel model = getMatteDataManager().getMatteModelList().get(index);

                CXEFxObject keyed = fxCreator.create(key);
                final String stencilImage = model.imagename;
                ((CXEFxStencilData) keyed).setStencilImage(stencilImage);
                ((CXEFxStencilData) keyed).setKeepAlpha(false);

                undoRedoMatte.matteKeyAfter = getMatteDataManager().mattaKey();
                undoRedoMatte.matteStencilImageAfter = stencilImage;
                undoRedoMatte.matteKeepAlphaAfter = false;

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
            CXETitlesAndTrailerModel model = CXETitlesDataManager.getInstance(context).getModelList().get(index);
            newClip.duration = model.getDuration();
            newClip.name = model.getName();
            // Local models use their own path. The data manager resolves the others to its video
            // path.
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

            // When a replaced title had a preceding clip with recorded transition data, that
            // transition JSON is applied to the new clip at 0.
            if (undoRedoTitles.json != null && undoRedoTitles.prevTransitionData != null) {
                timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClip(0).json2Fx(false, undoRedoTitles.prevTransitionData.transitionFx);
            }

            timeLineView.updateClipDuration(0);
            undoredo.addUndo(CXEUndoRedoType.ChangeTitles, undoRedoTitles);

            // The data is inserted before the view adds the clip, and both index 0 and 1 are
            // redrawn because the following clip's start changed.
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
                CXETimelineClip clip = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClip(videoClipsCount - 1);

                if (clip != null && clip.getClipType() == CXEClipType.Trailer) {
                    // 删除之前的片尾
                    undoRedoTrailer.json = clip.serialization();

                    // 转场
                    CXETimelineClip prevClip = clip.getBelongTrack().prevClip(clip.getIdentify());
                    if (prevClip != null) {
                        undoRedoTrailer.prevTransitionData = CXETimelineDataOperate.clipTransitionData(prevClip);
                        undoRedoTrailer.transitionIn = prevClip.getTransitionOutDuration();
                        prevClip.removeTransitionFx(false);
                    }

                    // 删除
                    timeLineView.removeVideoClips(videoClipsCount - 1, 1);
                    timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).removeClip(clip.getIdentify());
                }
            }

            // 获取数据
            CXEEditClip newClip = new CXEEditClip();
            CXETitlesAndTrailerModel model = CXETralierDataManager.getInstance(context).getModelList().get(index);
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

            // On an empty track the trailer is added at index 0 and the timeline's overall
            // duration is passed as its position.
            if (videoClipsCount == 0) {
                undoRedoTrailer.position = 0;
                timelineDataOperate.addTimelineData(0, timelineDataOperate.data().getDuration(), list, CXEClipType.Trailer);
                timeLineView.updateClipDuration(0);
                undoredo.addUndo(CXEUndoRedoType.ChangeTrailer, undoRedoTrailer);
                timeLineView.addVideoClips(0, 1);
                timeLineView.updateClipDuration(1);
            } else {
                // Otherwise the trailer starts where the video track ends.
                undoRedoTrailer.position = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getDuration();
                timelineDataOperate.addTimelineData(videoClipsCount, undoRedoTrailer.position, list, CXEClipType.Trailer);
                timeLineView.updateClipDuration(videoClipsCount);
                undoredo.addUndo(CXEUndoRedoType.ChangeTrailer, undoRedoTrailer);
                timeLineView.addVideoClips(videoClipsCount, 1);
            }

            timeLineView.updateTransitionFxFlag(videoClipsCount - 1);

            // 200 ms later the engine seeks to the new last clip's visible start and the timeline
            // scrolls there.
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
            CXEFxObject obj = timelineDataOperate.data().getFilter();
            undoRedoUpdateFx.fxKeyBefore = obj == null ? "" : fxCreator.fxKey(timelineDataOperate.data().getFilter());

            String key = fxCreator.filterKey(index);

            if (key.isEmpty() || key.equals("NullFx")) {
                timelineDataOperate.data().setFilter(null);
                timeLineView.showFilter(false);
            } else {
                CXEFxObject keyed = fxCreator.create(key);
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
                // Type A templates change transitions only, so each clip's transition key, out
                // length and wipe direction are recorded. Clips without a transition record
                // duration 0 and no key.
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
                        parameter.duration = clip.getDuration() - clip.getTransitionInDuration() - clip.getTransitionOutDuration();

                        // Writes into the parameter's default transitionFx object. A clip with a
                        // transition gets a fresh object that records the standard transition
                        // length, not the clip's own length.
                        parameter.transitionFx.duration = 0;
                        if (clip.getTransitionFx() != null && clip.getTransitionFx().getDescription() != null) {
                            parameter.transitionFx = new CXETimelineSetTrackTransitionFxParameter();
                            parameter.transitionFx.key = clip.getTransitionFx().getDescription().getKey();
                            parameter.transitionFx.duration = CXEPreparetValue.transitionDuration;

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

            // The template music's file URL and its length in seconds come from a bound media
            // player, which reports milliseconds: 183500 becomes 183.5.
            try {
                String musicPath = data.templateMusicPath(item.musicId, item.musicFrom);
                wrap.templateData.music.url = new URL("file://" + musicPath);
                // The player's duration is divided by 1000 to get seconds, e.g. 183500 becomes
                // 183.5. If the URL is malformed, both url and duration stay unset.
                wrap.templateData.music.duration = CXEAudioInstance.getInstance().bindMediaPlayer(context, musicPath).getDuration() / 1000d;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            wrap.templateData.music.volume = item.musicVolume;

            // fliter
            wrap.templateData.fliter = item.fliter;

            // Type A carries one transition parameter per template transition. Type B carries
            // per-clip durations with optional transitions.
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

            // The template is applied and stored as the timeline's current template parameter.
            // templateDataOld keeps the previous one for undo.
            timelineDataOperate.data().setTempleate(wrap.templateData);
            timelineDataOperate.data().setTimelineSetTimelineTemplateParameter(wrap.templateData);
            undoredo.addUndo(CXEUndoRedoType.SetTimelineTemplate, wrap);
            timeLineView.updateTemplate();

            // The filter, music and matte marks are re-read because the template can set any of
            // them.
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

            // A transition overlaps the next clip, so that clip's transition-in length is recorded
            // before and after for undo.
            CXETimelineClip nextClip = clip.getBelongTrack().nextClip(clip.getIdentify());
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

            // Both clips around the transition have their lengths redrawn.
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
            // Shows the mask adjuster without requiring the clip-mask panel to be open.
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
                CXETimelineClip titlesClip = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClips().get(0);
                if (titlesClip != null && titlesClip.getClipType() == CXEClipType.Titles) {
                    return delegate.getClipName(titlesClip);
                }
                return null;
            } else {
                return null;
            }
        }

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
    /**
     * Callbacks from the audio picker. Each one reads chooseAudioType to know which list an index
     * refers to.
     */
    CXEChoseAudioDelegate choseAudioDelegate=new CXEChoseAudioDelegate() {
        @Override
        public void add(int index,double len) {

            // Handles a pick from the current list. Theme music becomes the background music, and
            // picking the current music removes it. Sound effects, recordings and local files
            // become audio clips at the playhead through addAudio. The list type resets
            // afterwards.
            choseAudioView.setVisibility(View.GONE);
            if (chooseAudioType==CXEAudioType.MusicSubject){

                CXEAudio.getInstance().copyFile(index,CXEAudioType.MusicSubject);
                String identify=CXEAudio.getInstance().identify(index,CXEAudioType.MusicSubject);
                String path=CXEAudio.getInstance().audioPath(index,CXEAudioType.MusicSubject);
                String name=CXEAudio.getInstance().fileName(index,CXEAudioType.MusicSubject);

                undoredo.preAddUndo();
                CXEUndoRedoTimelineUpdateBackgroundMusic undoData = new CXEUndoRedoTimelineUpdateBackgroundMusic();

                undoData.jsonTrackBefore = timelineDataOperate.backgroundMusicTrackJson();

                String oldIdentify = timelineDataOperate.backgroundMusicClipIdentify();

                CXETimelineTrack track = timelineDataOperate.backgroundMusicTrack();
                if (track == null){
                    track = timelineDataOperate.addBackgroundMusicTrack();
                }

                // All old music clips are cleared before the identities are compared. A new clip
                // is added only when the pick differs from the previous music.
                track.removeClips(0, track.getClips().size());
                if (oldIdentify == null || !oldIdentify.equals(identify)){
                    try{
                        // Theme music starts at 0 with volume 0.2 and its file is typed
                        // BackgroundMusic.
                        CXETimelineClip clip = track.addFile(name, CXEPath.getInstance().path2Url(path), 0.0, len, identify);
                        clip.setVolume(0.2);
                        CXETimelineFile clipData = (CXETimelineFile)clip.getClip();
                        clipData.setType(CXETimelineFileType.BackgroundMusic);
                    }catch (Exception e){e.printStackTrace();}

                    undoData.jsonTrackAfter = timelineDataOperate.backgroundMusicTrackJson();
                    undoredo.addUndo(CXEUndoRedoType.TimelineBackgroundMusic, undoData);
                } else {
                    // Picking the current music again takes it off, as delete() does.
                    timelineDataOperate.removeBackgroundMusicTrack();
                    undoData.jsonTrackAfter = timelineDataOperate.backgroundMusicTrackJson();
                    undoredo.addUndo(CXEUndoRedoType.TimelineBackgroundMusic, undoData);
                }

                timeLineView.showMusic(timelineDataOperate.backgroundMusicTrack() != null);
            }
            else if (chooseAudioType==CXEAudioType.AudioEffect){
                CXEAudio.getInstance().copyFile(index,CXEAudioType.AudioEffect);

                String identify=CXEAudio.getInstance().identify(index,CXEAudioType.AudioEffect);
                String path=CXEAudio.getInstance().audioPath(index,CXEAudioType.AudioEffect);
                String name=CXEAudio.getInstance().name(index,CXEAudioType.AudioEffect,context);
                CXEAudioItem item=new CXEAudioItem(path,name,CXEAudioType.AudioEffect,true,identify, len);
                addAudio(item);

            }
            else if (chooseAudioType==CXEAudioType.AudioRecord){
                CXERecordAudioInfoItem item;
                try {
                    // A bad index or load failure is logged and abandons the add, and
                    // chooseAudioType is not reset in that case.
                    List<CXERecordAudioInfoItem> records = CXERecordAudioDataManager.getInstance().loadItems();

                    item=records.get(index);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                if (item==null)
                    return;
                CXEAudioItem audioItem=new CXEAudioItem(item.path,item.name,CXEAudioType.AudioRecord, true,item.uuid, len);
                addAudio(audioItem);

            }
            else if (chooseAudioType==CXEAudioType.AudioLocal){
                // Local items are taken from the manager's list and given the length reported by
                // the picker.
                ArrayList<CXEAudioItem> items=  CXEAudioFileDataManager.getInstance(context).getAudios(false);
                CXEAudioItem item=items.get(index);
                item.duration= len;

                addAudio(item);
            }

            chooseAudioType=CXEAudioType.UnKnow;
        }

        @Override
        public void delete() {
            // Removes the background music track with undo when one exists. The music mark is
            // turned off either way.
            choseAudioView.setVisibility(View.GONE);
            chooseAudioType=CXEAudioType.UnKnow;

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

                   model.setLen((long) info.duration);

                   items.add(model);
               }
               long now=System.currentTimeMillis()-last;
               Log.i("anying","list遍历完成----------"+now);
           }
           else if (chooseAudioType==CXEAudioType.AudioRecord){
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
            // The shared player bound while measuring lengths is released once the list is built.
            CXEAudioInstance.getInstance().release();
           return items;

        }

        @Override
        public void remove(int index) {
            // Only recordings can be removed. The store entry goes first, then the row in the
            // picker.
            if (chooseAudioType!=CXEAudioType.AudioRecord)
                return;

            try {
                CXERecordAudioDataManager.getInstance().removeAtIndex(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
            choseAudioView.removeAtIndex(index);

        }

        @Override
        public void reName(String newName, int index) {
            // Only recordings can be renamed. The store is updated and then the row label.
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

    /**
     * Tap on the preview. It finds the CG track drawn under the touch at the playhead and opens
     * the matching editor. It always returns false.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Taps are ignored while the timeline is in edit mode or any overlay editor is already
            // open.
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
            // The editor views are created here if needed, so the branches below can use them.
            initAnimationContainerView();
            initCgContainerView();
            initTittlewordView();
            if (tittlewordView.getVisibility() == View.VISIBLE)
                return false;

            CXETimeline timeline = timelineDataOperate.data();
            if (timeline == null)
                return false;

            double currentTime = timeLineView.getCurrentTime();
            UUID trackId = CXCGController.instance().getTrackIdentifier(currentTime, new Point((int)event.getX(), (int)event.getY()));
            if (trackId == null)
                return false;

            CXETimelineTrack cgTrack = timeline.getTrack(trackId);
            if (cgTrack == null)
                return false;

            // Matte tracks cannot be opened for editing.
            if (cgTrack.getType() == CXETimelineTrackType.Matte)
                return false;

            CXETimelineClip clip = cgTrack.getClips().get(0);
            if (clip == null)
                return false;

            CXETimelineCG cg = (CXETimelineCG) (clip.getClip());

            updateCurrentTimeCG();

            // One title object opens the subtitle view. One image object with a path opens the
            // sticker container. Several objects open the CG container.
            if (1==cg.getObjects().size()){
              CXETimelineCGType  type = cg.getObjects().get(0).type;
                if (CXETimelineCGType.Title == type) {
                    CXETimelineCGTitle title = (CXETimelineCGTitle) cg.getObjects().get(0);
                    tittlewordView.setVisibility(View.VISIBLE);
                    mediaPlayView.addView(tittlewordView);
                    tittlewordView.resetView();
                    // Places the subtitle view at the stored top-left, then restores a centred
                    // pivot, scale, translation and rotation.
                    calTittleSizes((int)cg.getSize().getWidth(), (int)cg.getSize().getHeight(), cg.getPositions().get(0));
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
                    // bEdit false marks the view as unchanged. tittlewordFinish then only
                    // refreshes the frame unless the view or the CG range changes.
                    tittlewordView.bEdit = false;

                    // Setting trackId makes tittlewordFinish rewrite this track and
                    // tittlewordClose delete it.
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

                    if (image.imagePath.isEmpty()) {
                        return false;
                    }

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
                // The watermark flag comes from the track type and is passed to the container.
                editCGContainer(cg.getPositions().get(0), cg.getSize(), cg.getScaleX(), cg.getScaleY(), cg.getRotation(), cg.getTranslationX(), cg.getTranslationY(), cg.getObjects(), trackId, cgTrack.getType() == CXETimelineTrackType.WaterMark, cg.getTextRoate());
                // Watermarks do not show a CG time range on the timeline.
                if (cgTrack.getType() != CXETimelineTrackType.WaterMark)
                    timeLineView.showCGTrack(clip.getPosition(), clip.getDuration());
                updateSaveAndBuildState();
                updateUndoRedoState(false);
                updatePlayToolbar();
            }
            return false;
        }
    };
    /**
     * Transport buttons under the preview.
     */
    CXEMediaControlView.CXEMediaControlListener onMediaControlListener=new CXEMediaControlView.CXEMediaControlListener() {
        @Override
        public void play() {
            engineplay();


        }

        @Override
        public void last() {
            // Steps one frame back from the playhead. The engine reports the time it reached,
            // which updates the label, scroll and buttons on the main thread.
            engine.seek(new CXEngineInterface.SeekParam(CXEngineInterface.SeekParam.SEEK_TYPE.seekPreviousFrame, timeLineView.getCurrentTime(), new CXEngineInterface.Notifiable() {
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
        public void next() {
            // Steps one frame forward, with the same main-thread update as the previous-frame
            // step.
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
            // Redo and undo run only when the undo manager allows them.
            if (undoredo.getUndoManager().canRedo()){
                undoredo.onRedo();
            }

        }

        @Override
        public void undo() {
            if (undoredo.getUndoManager().canUndo()){
                undoredo.onUndo();
            }

        }

        @Override
        public void add() {
            // Adds media, by asking where to pick them from if external media is configured.
            checkShowOutMeidaDialog();
        }
    };
    public CXEMatteDataManager getMatteDataManager() {
        // getInstance needs context, so the manager is fetched on first use.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers the lifecycle callbacks for all of the app's activities before the activity
        // itself is created.
        getApplication().registerActivityLifecycleCallbacks(this);
        super.onCreate(savedInstanceState);
        Log.i("anying","onCreate=====");

        context = this;
        CXEContext.getInstance().setContext(context);
        isLoadEnd = false;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_medio_clip);

        // Order matters here. initValues loads the timeline, findView/setView/setListener prepare
        // the views, the engine is initialised and then given the data on a worker, and only then
        // are the timeline view and undo manager set up, since they read the data and the engine.
        initValues();
        findView();
        setView();
        setListener();
        initializationEngine();
        setEngine();

        setTimeLineView();

        CXEEditGlobal.getInstance().setTimelineView(timeLineView);

        setUndoRedo();
        initlizeCGController();
    }

    private void delayLoading() {
        // Runs once, 2 s after the first resume. It updates the title time and buttons,
        // initialises the menu and, for new projects, copies the clip files into the project on a
        // pool thread. Exceptions are swallowed.
        if(handler != null && isFirst) {
            isFirst = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                    updateTitleTime();
                    initButtonViewState();
                        mvMenuView.initView();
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

    private List<CXEProjectFileUtils.CXEProjectFileModel> getProjectFileModelList() {

        // One model per video clip, holding its path as resolved by getClipUrl. Returns null
        // without a video track.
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

    private void initlizeGifList() {
        // Decodes every animated image in the CG tracks into gifParseList, so frames can be drawn
        // by time without parsing the file again.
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

    private void checkAutoWatermark() {
        // When settings ask for a watermark always and the timeline has none, the default
        // watermark template is created and saved straight into the timeline.
        // saveCGContainer(true) adds no undo entry.
        if (CXEAppSetTools.getInstance().getWaterMarkModel() == CXEWatermarkModel.Always) {
            if (timelineDataOperate.watermarkTracks().size() == 0) {
                OnCGContainer(0, CXEBaseTemplateItemType.Watermark);
                saveCGContainer(true);
                mvMenuView.showBottomMenu();
            }
        }
    }

    /**
     * Callbacks after the user drags the mask adjuster. Each one turns the view's normalised
     * values into a new mask on the effect, with undo.
     */
    CXEMaskAdjustDelegate maskAdjustDelegate = new CXEMaskAdjustDelegate() {
        @Override
        public void sizeChanged(CXEMaskAdjustView view, Object model) {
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
        isCurrentRunningForeground = isAppOnForeground();

        if (!isAppOnForeground()) {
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
        if (!isCurrentRunningForeground) {
            seekToPosition(timeLineView.getCurrentTime());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        delayLoading();
        // onActivityPaused cancels a running compile, and cancelling only calls
        // setComposing(false), so isCompilePrograming stays set. Resume then restarts the export
        // 200 ms later with the same preset and size.
        if(isCompilePrograming){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(compileProgramType != null){
                        compileProgram(compileProgramType,fileWidth,fileHeight);
                    }
                }
            }, 200) ;
        }
    }

    private void setUndoRedo() {
        // The undo manager is bound to the timeline data, the timeline view, the engine and the
        // data operator, which replays use.
        undoredo = new CXEEditUndoRedo();
        undoredo.initialization(this, timelineDataOperate.data(), timeLineView, engine,timelineDataOperate);
    }

    private void setTimeLineView() {
        // Hands the delegate to the timeline view and builds the clip rows, audio rows and the
        // filter, matte and music marks from the loaded data.
        timeLineView.setTimlineViewDelegate(delegate);
        timeLineView.setListMatter(timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClips().size());
        if(timelineDataOperate.data().getTrack(CXETimelineTrackType.Audio) != null) {
            CXETimelineTrack track = timelineDataOperate.data().getTrack(CXETimelineTrackType.Audio);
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

    /**
     * Title bar actions: Complete on the left and Export on the right.
     */
    CXEActivityTitleView.CXEActivityTitleListener onActivityTitleListener = new CXEActivityTitleView.CXEActivityTitleListener() {
        @Override
        public void tvLeftClick() {
            if(!isLoadEnd){
                return;
            }
            delegate.shutDownLoadClipFrameImages();
            mvTitle.setTvLeftEnable(false);
            Log.i("complete", String.format("enter            %d", System.currentTimeMillis()));
            updataProjectImage();
            Log.i("complete", String.format("update pro image %d", System.currentTimeMillis()));
            engine.stop();
            Log.i("complete", String.format("engine stop      %d", System.currentTimeMillis()));
            if (!saveTimelineData()) {
                Toast.makeText(context, context.getString(R.string.save_project_fail), Toast.LENGTH_LONG).show();
            }

            // Both values are read before the pool thread starts and before
            // timelineDataOperate.uninitialization() below runs.
            String projectUUid = timelineDataOperate.data() == null ? null : timelineDataOperate.data().getIdentify().toString();
            List<CXEProjectFileUtils.CXEProjectFileModel> projectFiles = timelineDataOperate.data() == null ? null : getProjectFileModelList();

            ThreadPoolHelp.Builder.fixed(5)
                    .builder()
                    .execute(new Runnable() {
                        @Override
                        public void run() {
                            CXEProjectFileUtils.getInstance().changeProjectFiles(projectUUid,projectFiles);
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
            engine.stop();
            CXEBottomMenu menu = new CXEBottomMenu();
            CXEBottomMenuItem item_1920 = menu.appendItem(screenType == 2 ? "1080p(1080*1080)" : screenType == 3 ? "1080p(1080*1920)" :"1080p(1920*1080)");

            CXEBottomMenuItem item_1280 = menu.appendItem(screenType == 2 ? "720p(720*720)" : screenType == 3 ? "720p(720*1280)" :"720p(1280*720)");

            CXEBottomMenuItem item_640 = menu.appendItem(screenType == 2 ? "360p(360*360)" : screenType == 3 ? "360p(360*640)" :"360p(640*360)");
            item_1920.setTextColor(CXECommonDefine.getInstance().getColor().bottome_menu_text);
            item_1280.setTextColor(CXECommonDefine.getInstance().getColor().bottome_menu_text);
            item_640.setTextColor(CXECommonDefine.getInstance().getColor().bottome_menu_text);
            menu.setCallback(new CXEBottomMenu.CXEBottomMenuCallback() {
                @Override
                public void itemOnClick(int index) {
                    menu.dismiss();
                    switch (index) {
                        case 0:
                            if(screenType == 2){
                                compileProgramType = "1080x1080_Mp4";
                                fileWidth = 1080;
                                fileHeight = 1080;
                            }else if(screenType == 3){
                                compileProgramType = "1080x1920_Mp4";
                                fileWidth = 1080;
                                fileHeight = 1920;
                            }else {
                                compileProgramType = "1920x1080_Mp4";
                                fileWidth = 1920;
                                fileHeight = 1080;
                            }
                            compileProgram(compileProgramType, fileWidth, fileHeight);
                            return;
                        case 1:
                            if(screenType == 2){
                                compileProgramType = "720x720_Mp4";
                                fileWidth = 720;
                                fileHeight = 720;
                            }else if(screenType == 3){
                                compileProgramType = "720x1280_Mp4";
                                fileWidth = 720;
                                fileHeight = 1280;
                            }else {
                                compileProgramType = "1280x720_Mp4";
                                fileWidth = 1280;
                                fileHeight = 720;
                            }
                            compileProgram(compileProgramType, fileWidth, fileHeight);
                            return;
                        case 2:
                            if(screenType == 2){
                                compileProgramType = "360x360_Mp4";
                                fileWidth = 360;
                                fileHeight = 360;
                            }else if(screenType == 3){
                                compileProgramType = "360x640_Mp4";
                                fileWidth = 360;
                                fileHeight = 640;
                            }else {
                                compileProgramType = "640x360_Mp4";
                                fileWidth = 640;
                                fileHeight = 360;
                            }
                            compileProgram(compileProgramType, fileWidth, fileHeight);
                            return;
                        default:
                            return;
                    }
                }

                @Override
                public void cancel() {
                    compileProgramType = null;

                }
            });
            menu.show(getFragmentManager(), "BottomMenu");
        }

        @Override
        public void tvTitleClick() {

        }
    };

    /**
     * Cancel in the progress dialog stops the compile with reason cancel and forgets the preset.
     * isCompilePrograming is left as it is.
     */
    private CXEProgressViewListener progressViewListener = new CXEProgressViewListener() {
        @Override
        public void clickCancel() {
            CXEMainEdit.this.engine.stopCompile(CXEngineInterface.StopReason.cancel);
            compileProgramType = null;
        }
    };


    private void setEngine() {
        // Attaches the preview surface first, then loads the timeline into the engine on a pool
        // thread and marks loading as done.
        engine.setView(mediaPlayView.getSurfaceView());

        ThreadPoolHelp.Builder.fixed(5).builder().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    engine.setTimelineData((CXEEngineCoreData) timelineDataOperate.data());
                    isLoadEnd = true;

                    engine.setTimelineData((CXEEngineCoreData) timelineDataOperate.data());

                    if (handler == null)
                        return;

                    // Back on the main thread it seeks to the playhead (0.0001 if there is no
                    // timeline view) and checks for an automatic watermark. Failures are
                    // swallowed.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (timeLineView != null) {
                                    engine.seek(timeLineView.getCurrentTime(), CXEngineInterface.SeekParam.SEEK_TYPE.seek);
                                }
                                else
                                    engine.seek(0.0001, CXEngineInterface.SeekParam.SEEK_TYPE.seek);

                                checkAutoWatermark();
                            } catch (Exception e) {

                            }

                        }
                    });
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes the application-wide lifecycle callbacks registered in onCreate.
        super.onDestroy();
        getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    private String currentDateString() {
        // Local time as yyyyMMddHHmmss, fourteen digits, used as the file name for exports and
        // recordings.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
    }

    public String getVideoPath() {
        // Recording output path: the recordAudio folder, a timestamp and ".mp3".
        return CXEPath.getInstance().recordAudio() + "/" + currentDateString() + ".mp3";
    }


    private void initValues() {

        // Reads the aspect setting, sets up paths, the render context and the effect creator,
        // loads the timeline and decodes animated stickers before creating the main-thread
        // handler.
        screenType = getIntent().getIntExtra("screenType", 0);

        isFirst = true;
        CXEPath.builder(this.getApplicationContext());
        CXRenderContext.instance().init(getBaseContext());

        fxCreator.initialization(CXEngineFactory.instance(), this.context);


        CXEEditGlobal.getInstance().setFxCreator(fxCreator);

        initializationTimelineData();

        initlizeGifList();


        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Message code 1 refreshes the time label from the timeline view.
                if (msg.what == 1) {
                    tvNowTime.setText(getThisTimeLen(timeLineView.getCurrentTime()));
                }

                // Thumbnail results are applied only to the clip view that requested them, and
                // only if its load time still matches the one in the request.
                if (msg.obj instanceof CXEVideoThumbnail.RequestThumbnailResult) {

                    final CXEVideoThumbnail.RequestThumbnailResult result = (CXEVideoThumbnail.RequestThumbnailResult) msg.obj;

                    CXETimelineVideoClipView videoClipView = timeLineView.getVideoClipView(result.identify);

                    if (videoClipView != null && videoClipView.getLoadImageTime() == result.info.loadtime) {
                        videoClipView.appendImage(result.info.requestTime, result.info.bitmap);
                    }

                }
            }
        };


    }


    private void initButtonViewState() {
        updatePlayToolbar();
        updateSaveAndBuildState();
        updateUndoRedoState(false);
    }


    private void chooseAudioFile() {
        // Opens the picker on local audio files, where only a pick is allowed and no editing.
        choseAudioView.setVisibility(View.VISIBLE);
        chooseAudioType = CXEAudioType.AudioLocal;
        choseAudioView.setEdit(false);
        choseAudioView.setOnlyChoose(true);
        choseAudioView.reload();
        choseAudioView.setVisibility(View.VISIBLE);
    }

    private View generateGeoinformationView(CXETimelineGeoinformationDescription geoinformation) {
        // Builds the location caption: a 40x40 map flag and the address text in a 50-high strip
        // inset 10 from the bottom and sides. A 1080-wide preview gives a 1060-wide strip.
        int w = mediaPlayView.getWidth() - 20;

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, 50);

        lp.setMargins(10, mediaPlayView.getHeight() - 50 - 10, 10 + w, mediaPlayView.getHeight() - 10);
        linearLayout.setLayoutParams(lp);


        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.mipmap.mapflag);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(40, 40));

        linearLayout.addView(imageView);


        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w - 40, 40);
        layoutParams.setMargins(10, 0, 0, 0);

        TextView textView = new TextView(context);
        textView.setHeight(40);
        textView.setTextSize(10f);
        textView.setHorizontallyScrolling(false);
        textView.setTextColor(Color.WHITE);
        textView.setText(geoinformation.address);
        textView.setLayoutParams(layoutParams);
        linearLayout.addView(textView);

        return linearLayout;
    }


    private void initlizeCGController() {
        // Supplies the CG compositor with the tracks to draw and one view per track. The
        // compositor renders each view to a bitmap and places it with generateDrawBitmapItem. A
        // null track stands for a video clip's location caption.
        CXCGController.instance().setCGControllerLinstener(new CXCGControllerLinstener() {
            @Override
            public CXCGDataDrawBitmapItem generateDrawBitmapItem(Bitmap bitmap, CXETimelineTrack track, CXETimelineClip currentClip) {
                // CG tracks are placed by their first clip's stored position, size, preview size,
                // translation, scale and rotation. Location captions use the fixed strip at the
                // bottom of the preview with unit scale. Anything else returns null.
                if (track != null) {
                    //普通CG

                    CXETimelineCG cg = (CXETimelineCG) track.getClip(0).getClip();


                    return new CXCGDataDrawBitmapItem(bitmap, cg.getPositions().get(0), cg.getSize(), cg.getMVSize(), cg.getTranslationX(), cg.getTranslationY(), cg.getScaleX(), cg.getScaleY(), cg.getRotation());
                } else if (currentClip != null) {

                    //地理信息

                    return new CXCGDataDrawBitmapItem(bitmap, new PointF(GeoinformationViewLeft, mediaPlayView.getHeight() - GeoinformationViewHeight - GeoinformationViewBottom), new SizeF(mediaPlayView.getWidth() - GeoinformationViewLeft * 2, GeoinformationViewHeight), new SizeF(mediaPlayView.getWidth(), mediaPlayView.getHeight()), 1f, 1f, 1f, 1f, 1f);
                } else {
                    return null;
                }
            }

            @Override
            public List<CXETimelineTrack> getTracks() {
                //所有含有地理信息的都放在里面
                List<CXETimelineTrack> _tracks = timelineDataOperate.data().getAllSubTracks();

                List<CXETimelineTrack> videoTracks = new ArrayList<>();

                for (CXETimelineTrack videoTrack : timelineDataOperate.data().getTracks(CXETimelineTrackType.Video)) {

                    for (CXETimelineClip clip : videoTrack.getClips()) {
                        CXETimelineGeoinformationDescription geoinformation = clip.getGeoinformation();
                        if (geoinformation != null && !geoinformation.address.isEmpty() && geoinformation.displayStatusType == CXETimelineGeoinformationDisplayStatusType.show) {
                            videoTracks.add(videoTrack);
                            break;
                        }
                    }
                }

                _tracks.addAll(videoTracks);


                return _tracks;
            }

            @Override
            public List<CXETimelineTrack> getCGTracks() {
                // Only the CG-type tracks, without the video tracks that carry location captions.
                return timelineDataOperate.data().getAllSubTracks();
            }

            @Override
            public View generateViewByCGObject(CXETimelineTrack track, double time, CXETimelineClip clip) {
                if (track == null) {
                    //地理信息
                    return clip != null ? generateGeoinformationView(clip.getGeoinformation()) : null;
                } else {
                    //普通CG

                    ArrayList<CXETimelineClip> clips = track.getClips();

                    if (!(clips.get(0).getClip() instanceof CXETimelineCG))
                        return null;

                    CXETimelineCG cg = (CXETimelineCG) clips.get(0).getClip();

                    // A CG without objects or positions draws nothing.
                    if (cg.getObjects().size() == 0 || cg.getPositions().size() == 0)
                        return null;

                    ArrayList<CXETimelineCGObject> objects = cg.getObjects();

                    //整个cg的size
                    SizeF cgSize = cg.getSize();

                    PointF cgPosition = cg.getPositions().get(0);


                    // A lone title is drawn with the same subtitle view used for editing, set to
                    // read-only and sized to the stored box.
                    if (objects.size() == 1 && objects.get(0).type == CXETimelineCGType.Title) {
                        CXETimelineCGTitle title = (CXETimelineCGTitle) objects.get(0);
                        CXETittleWordView cgTittleView = new CXETittleWordView(context);
                        cgTittleView.isReadonly = true;
                        cgTittleView.init();
                        cgTittleView.resetView();
                        cgTittleView.calculateSizes();
                        cgTittleView.resetViewSize(cgSize, cgPosition);

                        cgTittleView.setFont(CXEFonts.getInstance(context).getTypefaceIndex(title.fontName));
                        cgTittleView.setText(title.text);
                        cgTittleView.setTextSize(title.fontSize);
                        cgTittleView.setTextRoate(title.textRoate);

                        cgTittleView.setEditTextAligin(title.textAlign.getValue());
                        cgTittleView.setTextColor(title.fontColor);
                        cgTittleView.setTextureName(title.textureName);

                        return cgTittleView;
                    } else {
                        CXECGContainerView cgContainerView = new CXECGContainerView(context);
                        cgContainerView.isReadonly = true;
                        cgContainerView.init();
                        int x = Math.round(cgPosition.x);
                        int y = Math.round(cgPosition.y);
                        RelativeLayout.LayoutParams layoutParamsCG = new RelativeLayout.LayoutParams(Math.round(cgSize.getWidth()),
                                Math.round(cgSize.getHeight()));
                        layoutParamsCG.setMargins(x, y, Math.round(x + cgSize.getWidth()), Math.round(y + cgSize.getHeight()));
                        layoutParamsCG.alignWithParent = true;
                        cgContainerView.setLayoutParams(layoutParamsCG);

                        cgContainerView.resetView();

                        cgContainerView.calculateSizes();

                        // Watermark parts are drawn at 70% opacity.
                        boolean waterMark = track.getType() == CXETimelineTrackType.WaterMark;

                        for (CXETimelineCGObject object : objects) {
                            CXECGContainerItemType type = CXECGContainerItemType.Unknown;

                            switch (object.type) {
                                case Image:
                                    type = CXECGContainerItemType.Image;
                                    break;
                                case Title:
                                    if (((CXETimelineCGTitle) object).editable)
                                        type = CXECGContainerItemType.Edit;
                                    else
                                        type = CXECGContainerItemType.Text;
                                    break;
                                default:
                                    break;
                            }
                            // Plain text objects become labels sized and placed by their stored
                            // box. One stored line makes the label single-line.
                            if (type == CXECGContainerItemType.Text) {//普通文字
                                CXETimelineCGTitle title = (CXETimelineCGTitle) object;
                                CXECGTitleLabel titleView = (CXECGTitleLabel) cgContainerView.appendItem(type, new RectF(), title.textRoate);
                                titleView.isWaterMark = waterMark;
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(title.size.getWidth()),
                                        Math.round(title.size.getHeight()));
                                params.leftMargin = Math.round(title.position.x);
                                params.topMargin = Math.round((title.position.y));
                                titleView.setLayoutParams(params);
                                if (1 == title.lineNumbers) {
                                    titleView.setSingleLine(true);
                                } else {
                                    titleView.setSingleLine(false);
                                }
                                titleView.setFontFit(title.fontFitSize);
                                titleView.setEditTextAligin(title.textAlign.getValue());
                                titleView.setText(title.text);

                                // Labels are rotated opposite to the stored textRoate.
                                if (title.textRoate != 0) {
                                    titleView.setRotation(-1 * title.textRoate);
                                }

                                titleView.setHint("");
                                titleView.setTextColor(title.fontColor);
                                titleView.setTextureName(title.textureName);
                                titleView.setFont(title.fontName);
                                titleView.setEditTextSize(title.fontSize);

                                titleView.setHorizontallyScrolling(false);

                                if (waterMark) {
                                    titleView.setAlpha(0.7f);
                                }
                            } else if (type == CXECGContainerItemType.Image) {

                                View imageView = cgContainerView.appendItem(type, new RectF());

                                CXETimelineCGImage img = (CXETimelineCGImage) object;
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(img.size.getWidth()),
                                        Math.round(img.size.getHeight()));
                                params.leftMargin = Math.round(img.position.x);
                                params.topMargin = Math.round(img.position.y);
                                imageView.setLayoutParams(params);

                                CXECGImageView imageView2 = (CXECGImageView) imageView;

                                if (waterMark) {
                                    imageView.setAlpha(0.7f);
                                }

                                if (img.imagePath != null) {


                                    // Animated images show the frame for the elapsed time. The
                                    // milliseconds since the image began, modulo the animation
                                    // length, are mapped to a frame by indexInDurations: 2.5 s
                                    // into a 1000 ms loop gives 500 ms. The frame's own offset is
                                    // added to the item margins.
                                    if (img.isAnimation) {

                                        WebPImage webPImage = gifParseList.get(object.identify.toString());

                                        imageView2.setImgPath(img.imagePath);
                                        int delay = (int) ((time - img.beginTime) * 1000) % webPImage.getDuration();
                                        int[] durations = webPImage.getFrameDurations();
                                        WebPFrame webPFrame = webPImage.getFrame(indexInDurations(delay, durations));
                                        int h = webPFrame.getHeight();
                                        int w = webPFrame.getWidth();
                                        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                                        webPFrame.renderFrame(w, h, bitmap);


                                        RelativeLayout.LayoutParams animationLayoutParams = new RelativeLayout.LayoutParams(w, h);
                                        animationLayoutParams.leftMargin = webPFrame.getXOffset() + params.leftMargin;
                                        animationLayoutParams.topMargin = webPFrame.getYOffset() + params.topMargin;

                                        imageView2.setLayoutParams(animationLayoutParams);
                                        imageView2.setImageBitmap(bitmap);
                                    } else {
                                        // Matte images come from the matte manager. Other images
                                        // come from the template store, falling back to sticker
                                        // icons.
                                        if (track.getType() == CXETimelineTrackType.Matte) {
                                            Bitmap imgBitmap = getMatteDataManager().bitmapByIcon(img.imagePath);
                                            if (imgBitmap != null) {
                                                ((CXECGImageView) imageView).setImageBitmap(imgBitmap);
                                            }
                                        } else {
                                            Bitmap imgBitmap = CXEBaseTemplate.getInstance(context).image(img.imagePath);
                                            if (imgBitmap == null) {
                                                imgBitmap = getAnimationDataManager().bitmapByIcon(img.imagePath);
                                            }

                                            ((CXECGImageView) imageView).setImageBitmap(imgBitmap);
                                        }
                                    }
                                }
                            }
                        }

                        return cgContainerView;

                    }


                }
            }
        });
    }

    private int indexInDurations(int value, int durations[]) {

        int count = durations.length;

        if (count == 0)
            return 0;

        int all = 0;

        for (int index = 0; index < count; index++) {
            int tmp = durations[index];

            all += tmp;

            if (value <= all)
                return index;
        }

        return 0;
    }

    /**
     * 重写onkeyDow方法.按下返回键的处理.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the audio picker if it is open and resets it, then passes the key on to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (chooseAudioType != CXEAudioType.UnKnow) {
                choseAudioView.setVisibility(View.GONE);
                choseAudioView.resetState();
                chooseAudioType = CXEAudioType.UnKnow;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    public void setPlaying(boolean val) {
        // Keeps the screen on only while playing.
        isPlaying = val;

        if (isPlaying)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void setComposing(boolean val) {
        // Can be called from the compile callback thread, so the window change is posted to
        // handler. Ending the compile also dismisses the progress dialog.
        isComposing = val;

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isComposing)
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                else {

                    try {

                        if (progressView != null)
                            progressView.dismiss();
                    } catch (Exception e) {

                    }
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }


    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the device

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // True when a running process named like this package has foreground importance. A null
        // process list counts as background.
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        final String packageName2 = packageName;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName2) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public void delegateSeek(double time) {
        // Public entry for seeking with the timeline's plain seek, without offset or scrubbing.
        delegate.seek(time, false, false, false);
    }

    public void scrollToUpAudioMenu(double time) {

        // Highlights the audio clip under time when the audio menu is open. Otherwise, or when no
        // clip lies at that time, the highlight is hidden.
        if (!mvMenuView.getAudioMenuIsShow()) {
            timeLineView.hideAudioOut();
            return;
        }


        CXETimelineTrack track = timelineDataOperate.data().getTrack(CXETimelineTrackType.Audio);

        if (track == null || track.getClips() == null || track.getClips().size() == 0) {
            timeLineView.hideAudioOut();
            return;
        }

        CXETimelineClip clip = track.getClip(time);

        if (clip == null) {
            timeLineView.hideAudioOut();
        } else {
            int index = track.getClipIndex(clip);
            timeLineView.showAudioOut(index);
        }
    }


    private void engineNotify(double time, boolean isPlayback) {
        // Applies a time reported by the engine: label, timeline scroll and transport buttons.
        // Exceptions are swallowed.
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
                mediaControlView.setPlayNextEnadble(false);
                mediaControlView.setPlayImage(R.mipmap.icon_controls_play_on);
                mediaControlView.setPlayPlayEnable(false);
            } else {
                mediaControlView.setPlayNextEnadble(true);
                if (!isPlaying) {
                    mediaControlView.setPlayImage(R.mipmap.icon_controls_play_on);
                    mediaControlView.setPlayPlayEnable(true);
                }
            }

            // During playback the clip menu refresh is skipped.
            if (!isPlayback) {
                updateMatterState();
            }
        } catch (Exception e) {
        }
    }

    private void initTittlewordView() {
        // The view is built only once, but the close callback is set again on each call.
        if (tittlewordView == null) {
            tittlewordView = new CXETittleWordView(context);
            tittlewordView.setVisibility(View.GONE);
            tittlewordView.init();
        }
        tittlewordViewLisener();
    }

    private void calTittleSizes(int w, int h) {
        // Centres a w x h subtitle box on the preview's pivot. Pivot (540, 300) with 600x300 gives
        // left 240 and top 150.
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
        // Places the subtitle box with its top-left at the given point, which is the stored CG
        // position.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(w, h);

        int lft = Math.round(center.x);
        int top = Math.round(center.y);
        p.leftMargin = lft;
        p.topMargin = top;

        tittlewordView.setLeft(lft);
        tittlewordView.setTop(top);
        tittlewordView.setLayoutParams(p);
        tittlewordView.calculateSizes();
    }

    private Rect calcTitleOriginRect() {
        // Default subtitle rectangle of the standard size, centred on the preview pivot.
        int w = CXECommonDefine.getInstance ().getSpace().titlewordWidth;
        int h = CXECommonDefine.getInstance ().getSpace().tittlewordHeight;
        int lft = (int) mediaPlayView.getPivotX() - w/2;
        int top = (int) mediaPlayView.getPivotY() - h/2;
        return new Rect(lft, top, lft + w, top + h);
    }

    private void initCgContainerView() {
        // Built once. The callbacks are set again on each call.
        if (cgContainerView == null) {
            cgContainerView = new CXECGContainerView(context);
            cgContainerView.init();
            cgContainerView.setVisibility(View.GONE);

        }
        cgContainerLisener();
    }

    private void initAnimationContainerView() {
        // Built once. The callbacks are set again on each call.
        if (animationContainerView == null) {
            animationContainerView = new CXECGContainerView(context);
            animationContainerView.init();
            animationContainerView.setVisibility(View.GONE);

        }
        animationContainerLisener();
    }

    private void initMaskAdjustView () {
        // Built once, hidden, with maskAdjustDelegate receiving its drags.
        if (maskAdjustView == null) {
            maskAdjustView = new CXEMaskAdjustView (context);
            maskAdjustView.initialization();
            maskAdjustView.setVisibility(View.GONE);
            maskAdjustView.setDelegate(maskAdjustDelegate);

        }
    }

    private void initKeyBoard (CXEKeyboardToolbarType type) {
        // Replaces the keyboard toolbar with a new one of the given type, as wide as the screen
        // and pinned to the bottom. Tool and Text types use different heights from the common
        // spacing.
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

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
        p1.setMargins(0, height - toolBarHeight, width, height);
        keyBoard.setLayoutParams(p1);
        keyBoard.removeAllItems();
        keyBoard.initialization();
        keyBoard.calculateSizes();
        keyBoard.setVisibility(View.VISIBLE);
        re.addView(keyBoard);
        toobarKeyboardLisener();
    }


    private void tittlewordViewLisener() {
        // Closing the subtitle view runs tittlewordClose, which deletes a subtitle that already
        // exists.
        tittlewordView.setCallback(new CXEScaleViewLisener() {
            @Override
            public void close() {
                tittlewordClose();
            }
        });
    }

    private void cgContainerLisener() {
        // Tapping the CG container copies its text into the keyboard and its font, colour and
        // texture into the subtitle panel.
        cgContainerView.setCallback(new CXECGContainerViewDelegate() {
            @Override
            public void OnContainerClicked() {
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
        // Closing the sticker container goes through the same tittlewordClose path.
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
        // Commits the open overlay. CG container edits go to saveCGContainer(false). For the
        // subtitle view, empty text closes it without saving.
        CXCGController.instance().clearHandUp();
        CXETimeline timeline = timelineDataOperate.data();
        if (timeline == null) {
            return;
        }

        if (isEditCGContainer) {
            //正在编辑组合CG
            saveCGContainer(false);
        } else {
            if (tittlewordView == null || tittlewordView.getVisibility() == View.GONE) {
                return;
            }

            if (tittlewordView.getText().toString().isEmpty() == true) {
                tittlewordClose();
                return;
            }

            // A new subtitle creates a CG track and a clip of 4 s at the playhead. The range is
            // then taken from the CG track view and one title object is added.
            if (tittlewordView.trackId == null) {
                undoredo.preAddUndo();
                //添加新的字幕效果
                CXETimelineTrack track = timeline.addTrack(CXETimelineTrackType.CG);
                if (track == null) {
                    return;
                }
                CXETimelineClip clip = track.addCG(timeLineView.getCurrentTime(), 4.0);
                calculateCgPositionDuration(clip);
                CXETimelineCG cg = (CXETimelineCG)clip.getClip();

                ArrayList<PointF> pos = new ArrayList<>();
                // The view's layout margins become the stored top-left and its layout size the
                // stored size. Scale, translation and rotation are stored separately.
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
                // New titles start at 0 relative to the clip. Rewritten titles below store the
                // clip position instead.
                tittle.beginTime = 0.0;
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

                // An existing subtitle is rewritten only if the view was edited or the CG range
                // changed. Otherwise the engine just refreshes the frame.
                if (tittlewordView.bEdit != true && timeLineView.getCgTrackView().isChanged() != true) {
                    engine.seek(timeLineView.getCurrentTime(), CXEngineInterface.SeekParam.SEEK_TYPE.updateSeek);
                } else {
                    undoredo.preAddUndo();

                    CXEUndoRedoUpdateCG undoObj = new CXEUndoRedoUpdateCG();
                    undoObj.trackIdentify = track.getIdentify();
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

                    // The title object is taken out, refilled from the view and appended again.
                    CXETimelineCGTitle tittle = (CXETimelineCGTitle) cg.getObjects().remove(0);
                    setTittleObject(tittle);//设置字幕标题属性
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

        // After saving, the keyboard and CG range are hidden and all buttons are refreshed.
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
        // Closes the open overlay editor. If it was editing an existing track (trackId set), that
        // track is deleted with undo, so closing an existing overlay removes it. New overlays are
        // simply dismissed.
        timeLineView.hideCGTrack();

        CXCGController.instance().clearHandUp();
        CXETimeline timeline = timelineDataOperate.data();
        if (timeline == null) {
            return;
        }

        if (isEditCGContainer) {
            cgContainerView.resetView();

            if (cgContainerView.trackId != null) {

                undoredo.preAddUndo();

                CXEUndoRedoDeleteCG undoObj = new CXEUndoRedoDeleteCG();
                if(timeline.getTrack(cgContainerView.trackId) != null){
                    CXETimelineTrack track = timeline.getTrack(cgContainerView.trackId);
                    undoObj.trackIdentify = track.getIdentify();
                    // The track type recorded for undo follows the container's watermark flag.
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

        // The bottom menu returns and the frame is refreshed so the removed overlay disappears.
        updatePlayToolbar();

        mvMenuView.showBottomMenu();

        updateCurrentTimeCG();

        updateSaveAndBuildState();
        updateUndoRedoState(false);

        timeLineView.setViewBlank();
    }


    private void updateCurrentTimeCG() {
        // Asks the engine to redraw the frame at the playhead so CG changes show.
        engine.seekUpdate(timeLineView.getCurrentTime());
    }


    //设置text 属性
    private void setTittleObject(CXETimelineCGTitle tittle) {
        // Copies text, font, colours, texture, box and rotation from the subtitle view. Alignment
        // codes 1 to 4 map to Justified, Left, Right and Center; any other code is logged and
        // leaves textAlign unchanged.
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
        // The CG clip's start and length come from the CG track range the user adjusted.
        clip.setPosition(timeLineView.getCgTrackView().getPosition());
        clip.setDuration(timeLineView.getCgTrackView().getDuration());
    }

    private void editAnimationContainer(final PointF position, final SizeF size, final float scaleX, final float scaleY,
                                        final float rotation, final float translationX, final float translationY,
                                        ArrayList<CXETimelineCGObject> objs,  UUID trackIdentify) {
        // Opens an existing sticker CG in the sticker container. The container's frame and
        // transforms come from the stored values, and each image object adds a GIF item if
        // animated or an image item otherwise.
        isEditAnimation = true;

        if(this.animationContainerView == null)  {
            initAnimationContainerView();
        }
        // The container is added to the preview only if it is not already attached.
        if (null == this.animationContainerView.getParent())  {
            mediaPlayView.addView(this.animationContainerView);
        }
        this.animationContainerView.trackId = trackIdentify;
        this.animationContainerView.removeAllItems();

        if (null == this.mediaPlayView.getLayoutParams()) {
            return;
        }

        this.animationContainerView.isReadonly = false;
        this.animationContainerView.resetView();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Math.round(size.getWidth()), Math.round(size.getHeight()));
        lp.alignWithParent = true;
        lp.leftMargin = Math.round(position.x);
        lp.topMargin = Math.round(position.y);
        this.animationContainerView.setLayoutParams(lp);

        this.animationContainerView.calculateSizes();

        this.animationContainerView.setTranslationX(translationX);
        this.animationContainerView.setTranslationY(translationY);
        this.animationContainerView.setScaleX(scaleX);
        this.animationContainerView.setScaleY(scaleY);
        this.animationContainerView.setRotation(rotation);

        for (CXETimelineCGObject object : objs) {

            CXECGContainerItemType type = CXECGContainerItemType.Unknown;
            switch (object.type) {
                case Title:
                    break;
                case Image:
                {
                    CXETimelineCGImage cgImage = (CXETimelineCGImage)object;
                    if (cgImage.isAnimation){
                        type = CXECGContainerItemType.Gif;
                    } else {
                        type = CXECGContainerItemType.Image;
                    }
                }
                    break;
                default:
                    break;
            }
            View itemView = this.animationContainerView.appendItem(type, new RectF(0, 0, 1, 1));
            if (type == CXECGContainerItemType.Gif)  {
                CXECGGifView animationView = (CXECGGifView)itemView;
                CXETimelineCGImage cgImage = (CXETimelineCGImage)object;

                RelativeLayout.LayoutParams dlp = new RelativeLayout.LayoutParams(Math.round(cgImage.size.getWidth()), Math.round(cgImage.size.getHeight()));
                dlp.leftMargin = Math.round(cgImage.position.x);
                dlp.topMargin = Math.round(cgImage.position.y);
                animationView.setLayoutParams(dlp);
                // GIF items load from the path the manager resolves from the stored icon.
                if (cgImage.imagePath != null) {
                    animationView.setImgPath(getAnimationDataManager().pathByIcon(cgImage.imagePath));
                }
            }
            else if (type == CXECGContainerItemType.Image) {
                CXECGImageView imageView = (CXECGImageView) itemView;
                CXETimelineCGImage cgImage = (CXETimelineCGImage)object;

                RelativeLayout.LayoutParams dlp = new RelativeLayout.LayoutParams(Math.round(cgImage.size.getWidth()), Math.round(cgImage.size.getHeight()));
                dlp.leftMargin = Math.round(cgImage.position.x);
                dlp.topMargin = Math.round(cgImage.position.y);
                imageView.setLayoutParams(dlp);

                if (cgImage.imagePath != null) {
                    imageView.setImgPath(cgImage.imagePath);
                    imageView.setImageBitmap(getAnimationDataManager().bitmapByIcon(cgImage.imagePath));
                }
            }
        }

        // Shared set-up for an open editor: playback stops and the CG range is shown.
        addAnimationContainer();
        updatePlayToolbar();

        isEditAnimation = true;
        mvMenuView.showEditAnimation();
        timeLineView.hideAudioOut();
        this.animationContainerView.setVisibility(View.VISIBLE);
    }


    void addAnimationContainer() {
        // Shared set-up when an overlay editor opens. It stops playback, resets the menu, shows a
        // 4-second CG range at the playhead and refreshes the buttons.
        engine.stop();
        mvMenuView.resetView();
        double timelineDuration = timeLineView.getCurrentTime();
        timeLineView.showCGTrack(timelineDuration, 4);
        updateSaveAndBuildState();
        updateUndoRedoState(false);
    }

    void saveAnimationContainer() {
        // Writes the sticker editor back to the timeline. It returns at once when no sticker is
        // being edited, which happens when playback starts.
        if (!isEditAnimation) {
            return;
        }
        isEditAnimation = false;
        CXCGController.instance().clearHandUp();

        UUID trackId = this.animationContainerView.trackId;
        CXEJsonNode undoAddCgJson = new CXEJsonNode();
        CXETimelineClip cgClip = null;
        CXETimelineTrack track = null;
        // add animation
        boolean isAddCG = false;
        // With a trackId the existing clip is rewritten and its old JSON kept for undo. Otherwise
        // a CG track and a 4-second clip at the playhead are added.
        if (trackId != null) { // edit track
            track = this.timelineDataOperate.data().getTrack(trackId);
            if (track == null) {
                return;
            }
            cgClip = track.getClips().get(0);
            if (cgClip == null) {
                return;
            }

            // save old json to undoAddCgJson
            undoAddCgJson = track.clip2Json(cgClip.getIdentify());

            isAddCG = false;
        }
        else {
            track = this.timelineDataOperate.data().addTrack(CXETimelineTrackType.CG);
            if (track == null) {
                return;
            }
            cgClip = track.addCG(this.timeLineView.getCurrentTime(), 4);
            if (cgClip == null) {
                return;
            }

            isAddCG = true;
        }

        calculateCgPositionDuration(cgClip);

        CXETimelineCG cg = (CXETimelineCG)cgClip.getClip();
        ArrayList<PointF> positions = new ArrayList<>();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) this.animationContainerView.getLayoutParams();
        positions.add(new PointF(lp.leftMargin, lp.topMargin));
        cg.setPositions(positions);
        cg.setSize(new SizeF(lp.width, lp.height));
        cg.setMVSize(new SizeF(mediaPlayView.getMeasuredWidth(), mediaPlayView.getMeasuredHeight()));
        cg.setScaleX(this.animationContainerView.getScaleX());
        cg.setScaleY(this.animationContainerView.getScaleY());
        cg.setTranslationX(this.animationContainerView.getTranslationX());
        cg.setTranslationY(this.animationContainerView.getTranslationY());
        cg.setRotation(this.animationContainerView.getRotation());
        cg.setTextRoate(this.animationContainerView.getTextRoate());

        // Container items and CG objects are matched by index i when an existing clip is
        // rewritten.
        for (int i = 0; i < this.animationContainerView.getItemCount(); i++) {
            CXECGContainerItem item = this.animationContainerView.item(i);
            if (item == null) {
                continue;
            }
            // Gif View
            if (item.type == CXECGContainerItemType.Gif) {
                CXETimelineCGImage cgImage = null;
                if (isAddCG) {
                    cgImage = (CXETimelineCGImage)cg.addObject(CXETimelineCGType.Image);
                }
                else {
                    cgImage = (CXETimelineCGImage)cg.getObjects().get(i);
                }

                CXECGGifView gif = (CXECGGifView)item.view;
                ViewGroup.MarginLayoutParams clp = (ViewGroup.MarginLayoutParams) gif.getLayoutParams();

                cgImage.imagePath = getAnimationDataManager().iconByPath(gif.getImgPath());
                cgImage.size = new SizeF(clp.width, clp.height);
                cgImage.position = new PointF(clp.leftMargin, clp.topMargin);
                cgImage.isAnimation = true;
                cgImage.type = CXETimelineCGType.Image;

                if (isAddCG) {
                    cgImage.beginTime = 0.0;
                    cgImage.duration = cgClip.getDuration();

                    // New GIF stickers are decoded into gifParseList at once so the renderer can
                    // draw them.
                    byte[] buffer = getAnimationDataManager().gifBytesByIcon(cgImage.imagePath);
                    WebPImage gifImage = WebPImage.create(buffer);
                    gifParseList.put(cgImage.identify.toString(), gifImage);
                } else {
                    cgImage.beginTime = cgClip.getPosition();
                    cgImage.duration = cgClip.getDuration();
                }
            }
            else if (item.type == CXECGContainerItemType.Image) {
                CXETimelineCGImage cgImage = null;
                if (isAddCG) {
                    cgImage = (CXETimelineCGImage)cg.addObject(CXETimelineCGType.Image);
                }
                else {
                    cgImage = (CXETimelineCGImage)cg.getObjects().get(i);
                }

                CXECGImageView imgView = (CXECGImageView)item.view;
                ViewGroup.MarginLayoutParams clp = (ViewGroup.MarginLayoutParams) imgView.getLayoutParams();

                cgImage.imagePath = getAnimationDataManager().iconByPath(imgView.getImgPath());
                cgImage.size = new SizeF(clp.width, clp.height);
                cgImage.position = new PointF(clp.leftMargin, clp.topMargin);
                cgImage.isAnimation = false;
                cgImage.type = CXETimelineCGType.Image;

                if (isAddCG) {
                    cgImage.beginTime = 0.0;
                    cgImage.duration = cgClip.getDuration();

                    Bitmap bitmap = getAnimationDataManager().bitmapByIcon(cgImage.imagePath);
                    imgView.setImageBitmap(bitmap);
                } else {
                    cgImage.beginTime = cgClip.getPosition();
                    cgImage.duration = cgClip.getDuration();
                }
            }
        }

        // If the CG ends after the last video clip, the engine is told that the timeline length
        // changed.
        if (cgClip.getPosition() + cgClip.getDuration() > this.delegate.getVideoTrackDuration()) {
            ((CXEEngineClipUpdateNotify) this.engine.engine).clipUpdate(CXEEngineClipUpdateType.TimelineDruation);
        }

        // set undo redo
        this.undoredo.preAddUndo();
        // A new sticker records an add. An edit records the old JSON only if the container or
        // range changed; otherwise the frame is just refreshed.
        if (isAddCG) {
            CXEUndoRedoAddCG addUndo = new CXEUndoRedoAddCG();
            addUndo.trackIdentify = track.getIdentify();
            addUndo.json = track.clip2Json(cgClip.getIdentify());
            addUndo.notifyEngineType = CXEUndoRedoNotifyEngineType.Seek;
            this.undoredo.addUndo(CXEUndoRedoType.AddCGEffect, addUndo);
        } else {
            if (this.animationContainerView.isEdited() || timeLineView.getCgTrackView().isChanged()) {
                CXEUndoRedoUpdateCG updateUndo = new CXEUndoRedoUpdateCG();
                updateUndo.trackIdentify = track.getIdentify();
                updateUndo.json = undoAddCgJson;
                updateUndo.notifyEngineType = CXEUndoRedoNotifyEngineType.Seek;
                this.undoredo.addUndo(CXEUndoRedoType.EditCGEffect, updateUndo);
            }
            else {
                updateCurrentTimeCG();
            }
        }

        this.animationContainerView.setVisibility(View.GONE);
        mediaPlayView.removeView(this.animationContainerView);
        isEditCGContainer = false;
        mvMenuView.showBottomMenu();
        timeLineView.hideCGTrack();
        updateUndoRedoState(false);

        timeLineView.setViewBlank();
        updatePlayToolbar();
        updateSave();
        updateBuild();
    }

    private void editCGContainer(final PointF position, final SizeF size, final float scaleX, final float scaleY,
                                 final float rotation, final float translationX, final float translationY,
                                 ArrayList<CXETimelineCGObject> objs,  UUID trackIdentify, boolean isWatermark, float textRotate) {

        isEditCGContainer = true;

        this.cgContainerView.removeAllItems();
        this.cgContainerView.resetView();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Math.round(size.getWidth()), Math.round(size.getHeight()));
        lp.alignWithParent = true;
        lp.leftMargin = Math.round(position.x);
        lp.topMargin = Math.round(position.y);
        this.cgContainerView.setLayoutParams(lp);
        this.cgContainerView.calculateSizes();
        this.cgContainerView.setTranslationX(translationX);
        this.cgContainerView.setTranslationY(translationY);
        this.cgContainerView.setScaleX(scaleX);
        this.cgContainerView.setScaleY(scaleY);
        this.cgContainerView.setRotation(rotation);
        this.cgContainerView.setWatermark(isWatermark);
        this.cgContainerView.setTextRoate(textRotate);

        CXETimelineCGTitle titleCGObject = null;

        for (CXETimelineCGObject object : objs ) {
            CXECGContainerItemType type = CXECGContainerItemType.Unknown;
            switch (object.type) {
                case Title:
                {
                    CXETimelineCGTitle title = (CXETimelineCGTitle)object;
                    if (title.editable) {
                        type = CXECGContainerItemType.Edit;
                    } else {
                        type = CXECGContainerItemType.Text;
                    }
                }
                    break;
                case Image:
                    type = CXECGContainerItemType.Image;
                    break;
                default:
                    break;
            }

            View itemView = this.cgContainerView.appendItem(type, new RectF());
            if (type == CXECGContainerItemType.Text) {
                CXECGTitleLabel label = (CXECGTitleLabel) itemView;
                label.isWaterMark = isWatermark;
                CXETimelineCGTitle cgTitleObject = (CXETimelineCGTitle)object;

                RelativeLayout.LayoutParams dlp = new RelativeLayout.LayoutParams(Math.round(cgTitleObject.size.getWidth()), Math.round(cgTitleObject.size.getHeight()));
                dlp.leftMargin = Math.round(cgTitleObject.position.x);
                dlp.topMargin = Math.round(cgTitleObject.position.y);
                label.setLayoutParams(dlp);

                // Watermark labels are always single-line. Other labels are single-line when one
                // line was stored.
                if (1 == cgTitleObject.lineNumbers || isWatermark) {
                    label.setSingleLine(true);
                } else {
                    label.setSingleLine(false);
                }
                label.setFontFit(cgTitleObject.fontFitSize);

                // The container takes the object's negated text rotation and the label takes the
                // negated CG text rotation.
                this.cgContainerView.setTextRoate(cgTitleObject.textRoate * -1);

                label.setRotation(textRotate * -1);

                label.setText(cgTitleObject.text);
                label.setTextColor(cgTitleObject.fontColor);
                label.setTextureName(cgTitleObject.textureName);
                label.setFont(cgTitleObject.fontName);
                label.setEditTextSize(cgTitleObject.fontSize);

                if (titleCGObject == null) {
                    titleCGObject = cgTitleObject;
                }
            }
            else if (type == CXECGContainerItemType.Image) {
                CXECGImageView imageView = (CXECGImageView) itemView;
                CXETimelineCGImage cgImage = (CXETimelineCGImage)object;
                RelativeLayout.LayoutParams dlp = new RelativeLayout.LayoutParams(Math.round(cgImage.size.getWidth()), Math.round(cgImage.size.getHeight()));
                dlp.leftMargin = Math.round(cgImage.position.x);
                dlp.topMargin = Math.round(cgImage.position.y);
                imageView.setLayoutParams(dlp);

                imageView.setImageBitmap(CXEBaseTemplate.getInstance(this.context).image(cgImage.imagePath));
                if (cgImage.imagePath != null) {
                    imageView.setImgPath(cgImage.imagePath);
                }
            }
        }

        // The first text object fills the font, texture and colour panel.
        if (titleCGObject != null) {
            // menu wig for mv
            CXETittlewordPannelInfo state = new CXETittlewordPannelInfo();
            state.font = titleCGObject.fontName;
            state.textureName = titleCGObject.textureName;
            state.color = titleCGObject.fontColor;
            this.mvMenuView.renewTittleword(state);
        }

        this.cgContainerView.trackId = trackIdentify;
        this.cgContainerView.setVisibility(View.VISIBLE);
        this.cgContainerView.initializationComplete();

        // Only with a text object does the text keyboard open with its text and the container get
        // added to the preview.
        if (titleCGObject != null) {
            this.initKeyBoard(CXEKeyboardToolbarType.Text);
            this.keyBoard.setEditText(titleCGObject.text);
            this.mediaPlayView.addView(this.cgContainerView);
        }

        isEditCGContainer = true;
    }

    void addCGContainer(boolean updateTimelineView){
        // Like addAnimationContainer, but the CG range is shown only when asked. Watermarks pass
        // false.
        engine.stop();
        mvMenuView.resetView();
        double timelineDuration = timeLineView.getCurrentTime();
        if(updateTimelineView) {
            timeLineView.showCGTrack(timelineDuration, 4);
        }
        updateSaveAndBuildState();
        updateUndoRedoState(false);
    }

	void saveCGContainer(boolean notify_engine){
		// Writes cgContainerView back to the timeline. A null trackId adds a CG or watermark
		// track: watermarks get a clip at (0, 0), other CG 4 s at the playhead, before the range
		// is taken from the CG track view.
		UUID trackId = this.cgContainerView.trackId;

		CXETimelineTrack track;
		CXETimelineClip clip;
        CXEJsonNode oldTrackClipJson = new CXEJsonNode();

		boolean isAddNew = false;
		if (trackId != null){//update
			track = this.timelineDataOperate.data().getTrack(trackId);
			if (track == null){
				return;
			}
			clip = track.getClips().get(0);
			if (clip == null){
				return;
			}
			oldTrackClipJson = track.clip2Json(clip.getIdentify());
		}
		else{//add new
			track = this.timelineDataOperate.data().addTrack(this.cgContainerView.isWatermark ? CXETimelineTrackType.WaterMark : CXETimelineTrackType.CG);
			if (track == null){
				return;
			}
			
			if( this.cgContainerView.isWatermark )
				clip = track.addCG(0, 0);
			else
				clip = track.addCG(this.timeLineView.getCurrentTime(), 4.0);
			
			if (clip == null){
				return;
			}
			isAddNew = true;
		}
		
		calculateCgPositionDuration(clip);
		CXETimelineCG cg = (CXETimelineCG) clip.getClip();
		
		ArrayList<PointF> positions = new ArrayList<PointF>();
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)this.cgContainerView.getLayoutParams();
		positions.add(new PointF(lp.leftMargin, lp.topMargin));
		cg.setPositions(positions);
		cg.setSize(new SizeF(lp.width, lp.height));
        cg.setMVSize(new SizeF(mediaPlayView.getMeasuredWidth(), mediaPlayView.getMeasuredHeight()));
        cg.setScaleX(this.cgContainerView.getScaleX());
        cg.setScaleY(this.cgContainerView.getScaleY());
        cg.setTranslationX(this.cgContainerView.getTranslationX());
        cg.setTranslationY(this.cgContainerView.getTranslationY());
        cg.setRotation(this.cgContainerView.getRotation());
		cg.setTextRoate(this.cgContainerView.getTextRoate());

		CXETimelineCGObject object;
		// Image and text items fill CG objects by index. New clips add objects and existing ones
		// reuse them.
		for (int i = 0; i < this.cgContainerView.getItemCount(); i++) {
			CXECGContainerItem item = this.cgContainerView.item(i);
			if (item == null){
				continue;
			}

			if (item.type == CXECGContainerItemType.Image) {
				if (isAddNew){
					object = cg.addObject(CXETimelineCGType.Image);
				}
				else{
					object = cg.getObjects().get(i);
				}
				CXETimelineCGImage image = (CXETimelineCGImage)object;
				CXECGImageView v = (CXECGImageView)item.view;
				lp = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
                image.imagePath = v.getImgPath();
				image.size = new SizeF(lp.width, lp.height);
				image.position = new PointF(lp.leftMargin, lp.topMargin);
				image.isAnimation = false;
				image.type = CXETimelineCGType.Image;
				if (isAddNew){
					image.beginTime = 0.0;
					image.duration = clip.getDuration();
				}
				else{
					image.beginTime = clip.getPosition();
					image.duration = clip.getDuration();
				}

			}
			else if (item.type == CXECGContainerItemType.Text) {
				if (isAddNew){
					object = cg.addObject(CXETimelineCGType.Title);
				}
				else{
					object = cg.getObjects().get(i);
				}
				CXETimelineCGTitle title = (CXETimelineCGTitle)object;
				CXECGTitleLabel v = (CXECGTitleLabel)item.view;
				lp = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
				title.size = new SizeF(lp.width, lp.height);
				title.position = new PointF(lp.leftMargin, lp.topMargin);
				title.text = v.getText().toString();
                title.fontName = v.getFontName();
				title.fontSize = v.getTextSize();
				title.fontColor = v.getCurrentTextColor();
				title.backgroundColor = 0;

				title.textureName = v.getTextureName();
				title.textAlign = v.converToAlignment();
                // The stored text rotation is the label's rotation negated. editCGContainer and
                // the renderer negate it again when they rebuild labels.
                title.textRoate = v.getRotation() * -1.0f;
                title.editable = false;
                title.lineNumbers = v.getLineCount();
                title.fontFitSize = v.isFontFit();
				title.type = CXETimelineCGType.Title;
				if (isAddNew){
					title.beginTime = 0.0;
					title.duration = clip.getDuration();
				}
				else{
					title.beginTime = clip.getPosition();
					title.duration = clip.getDuration();
				}
			}
		}

		// notify_engine true saves the project and refreshes the frame without undo, as for the
		// automatic watermark. false records an add, or an edit with the old JSON when something
		// changed.
		if (notify_engine){
			saveTimelineData();
			updateCurrentTimeCG();
		}
		else{
			this.undoredo.preAddUndo();

			if (isAddNew){
                CXEUndoRedoAddCG undo = new CXEUndoRedoAddCG();
                undo.trackIdentify = track.getIdentify();
                undo.trackType = this.cgContainerView.isWatermark ? CXETimelineTrackType.WaterMark : CXETimelineTrackType.CG;
                undo.json = track.clip2Json(clip.getIdentify());
                undo.notifyEngineType = CXEUndoRedoNotifyEngineType.Seek;
                this.undoredo.addUndo(CXEUndoRedoType.AddCGEffect, undo);
			}
			else{
				if (this.cgContainerView.isEdited() || this.timeLineView.getCgTrackView().isChanged()){

                    CXEUndoRedoUpdateCG undo = new CXEUndoRedoUpdateCG();
                    undo.trackIdentify = track.getIdentify();
                    undo.json = oldTrackClipJson;
                    undo.trackType = this.cgContainerView.isWatermark ? CXETimelineTrackType.WaterMark : CXETimelineTrackType.CG;
                    undo.notifyEngineType = CXEUndoRedoNotifyEngineType.Seek;
                    this.undoredo.addUndo(CXEUndoRedoType.EditCGEffect, undo);
				}
				else{
					updateCurrentTimeCG();
				}
			}
		}

		this.cgContainerView.setVisibility(View.GONE);
		this.mediaPlayView.removeView(this.cgContainerView);
		this.isEditCGContainer = false;
	}



	private void toobarKeyboardLisener(){
		// Alignment buttons act on the subtitle view. Typed text reaches only the CG container.
		this.keyBoard.setDelegate(new CXEKeyboardToolBarDelegate() {
			@Override
			public void onKeyboardshow() {
			}

			@Override
			public void onKeyboardHide() {
			}

			@Override
			public void left() {
				tittlewordView.setEditTextAligin(CXETimelineCGAlignment.Left.getValue());

			}

			@Override
			public void center() {
				tittlewordView.setEditTextAligin(CXETimelineCGAlignment.Center.getValue());

			}

			@Override
			public void right() {
				tittlewordView.setEditTextAligin(CXETimelineCGAlignment.Right.getValue());

			}

			@Override
			public void textChanged(String s) {
				if (isEditCGContainer){
					String str = s;
					// Watermarks are kept on a single line
					if (cgContainerView.isWatermark){
						str = s.replace('\n', ' ');
					}
					
					cgContainerView.setText(str);
				}
			}

		});
	}

	@Override
	public void findView() {
		re = (RelativeLayout) findViewById(R.id.re);
		mvTitle = findViewById(R.id.act_medio_clip_mv_titile);
		mediaControlView = findViewById(R.id.act_medio_clip_mv_mediacontrol);
		mediaPlayView = findViewById(R.id.act_medio_clip_mv_player);
		timeLineView = findViewById(R.id.act_medio_clip_mv_timeline);
		viewLabelLine = findViewById(R.id.act_medio_clip_view_label_line);
		tvNowTime = findViewById(R.id.act_medio_clip_tv_time);
		reTimeline = findViewById(R.id.re_edit);
		mvMenuView = findViewById(R.id.act_medio_clip_menu);
		choseAudioView = findViewById(R.id.music_chose_subject);
		recordAudioView = findViewById(R.id.record_audio);
		
		recordAudioView.listener = this;
		// Swallow clicks so they do not reach the views below
		recordAudioView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}



    @Override
    public synchronized void review(String path) {
		if( this.player != null && this.player.isPlaying() ){
			this.player.stop();
			this.seekToPosition(this.recordPreviousPlayPoint);
		}
		if( this.player != null ){
			this.player.release();
			this.player = null;
		}
		
		File file = new File(path);
		if( !file.exists() )
			return;

		this.player = MediaPlayer.create(this.context, Uri.fromFile(file));
		this.player.start();
		engineplay();
		// On completion the engine returns to the record start and the recorder's stop button is
		// hidden.
		this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

			@Override
			public void onCompletion(MediaPlayer player) {
				seekToPosition(recordPreviousPlayPoint);
				if( recordAudioView != null )
					recordAudioView.hideStop();
			}
			
		});
		
		this.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
			@Override
			public void onPrepared(MediaPlayer player) {
				engineplay();
			}
		});
	}

	@Override
	public void reset() {
		this.seekToPosition(recordPreviousPlayPoint);
	}

	@Override
    public void accept(String audioPath){
    	// Adds a finished recording as an audio clip at the playhead and saves its info, then
    	// returns the engine to the record start. Missing files are ignored.
    	File file = new File(audioPath);
		if( !file.exists() )
			return;
		
		// The player reports milliseconds: the audio item gets seconds, the record info keeps
		// milliseconds, e.g. 61500 ms gives 61.5 on the item and 61500 in the record info.
		int duration = (int)CXEAudioInstance.getInstance().bindMediaPlayer(this.context, audioPath).getDuration();
		String title = CXERecordAudioDataManager.getInstance().generateAudioName(this.context);
		
		// A random UUID links the timeline clip to the saved recording entry.
		UUID uuid = UUID.randomUUID();
		String identify = uuid.toString();
		CXEAudioItem item = new CXEAudioItem(audioPath, title, CXEAudioType.AudioRecord, true, identify, duration/1000d);
		this.addAudio(item);
		
		try {
			CXERecordAudioInfoItem audioinfo = new CXERecordAudioInfoItem(audioPath, identify, title, duration);
			CXERecordAudioDataManager.getInstance().add(audioinfo);
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.seekToPosition(recordPreviousPlayPoint);
	}
    
    @Override
    public void stop(){
    	// Stops a recording preview and returns the engine to the record start.
    	if( this.player != null && this.player.isPlaying() ){
			this.player.stop();
			this.seekToPosition(recordPreviousPlayPoint);
		}
    }
    
    @Override
    public void startRecord(){
    	// Remembers the playhead so the engine can return to it, then plays the timeline under the
    	// recording.
    	this.recordPreviousPlayPoint = this.timeLineView.getCurrentTime();
    	this.engineplay();
    }
    
    @Override
    public void finishRecord(){
    	this.seekToPosition(recordPreviousPlayPoint);
    }
    
	private void seekToPosition(double play_position){
		// Stops the engine and seeks on the main thread, then applies the reported time the same
		// way a frame step does.
		this.handler.post(new Runnable(){

			@Override
			public void run() {
				engine.stop();
				final double position = play_position;
				engine.seek(new CXEngineInterface.SeekParam(CXEngineInterface.SeekParam.SEEK_TYPE.seek, position, new CXEngineInterface.Notifiable() {

					@Override
					public int notify(CXEngineInterface.ActionStage stage, double mv_second, double timeline_second, String message) {
						handler.post(new Runnable(){

							@Override
							public void run() {
								Log.i("MainEdit", String.format("seek: %f, done", timeline_second));
								Log.i("tracer", "seekToPosition------------->" + timeline_second);
								engineNotify(timeline_second, false);
							}
						});
						return 0;
					}
				}));
			}
		});
	}
	
	@Override
	public void setView() {
		// Sets colours and initial texts. Export stays disabled until updateBuild enables it.
		mvTitle.setTitleContent("00:00.00");
		tvNowTime.setTextColor(CXECommonDefine.getInstance().getColor().TimelineViewCusor);
		re.setBackgroundColor(CXECommonDefine.getInstance().getColor().NavigationbarBackground);
		timeLineView.setBackgroundColor(CXECommonDefine.getInstance().getColor().TimelineViewTrackBackground);
		viewLabelLine.setBackgroundColor(CXECommonDefine.getInstance().getColor().TimelineViewCusor);
		reTimeline.setBackgroundColor(CXECommonDefine.getInstance().getColor().TimelineViewBackground);
		mvTitle.setTvLeftShow(true);
		mvTitle.setTvLeftText(getString(R.string.complete));
		mvTitle.setTvRightShow(true);
		mvTitle.setTitleTextColor(CXECommonDefine.getInstance().getColor().TextColor);
		mvTitle.setTvRightText(getString(R.string.create));
		mvTitle.setTvRightClickAble(false);
		setViewSize();

		mediaControlView.setPlayLastEnadble(false);
		tvNowTime.setText("00:00.00.0");
	}
	
	private void setViewSize() {
		// Puts the label line at the screen centre, then sizes the player for the aspect setting.
		widthScreen = CXEAppConstants.screenWidth;

		RelativeLayout.LayoutParams layoutLineLable = (RelativeLayout.LayoutParams) viewLabelLine.getLayoutParams();
		layoutLineLable.leftMargin = widthScreen / 2 - 2;
		layoutLineLable.width = 4;
		viewLabelLine.setLayoutParams(layoutLineLable);
		viewLabelLine.setVisibility(View.VISIBLE);

		this.setMediaPlayViewSize();
		timeLineView.setView();
	}

	private void setMediaPlayViewSize() {
		// screenType 0 and 1 both mean 16:9. Other values are left unsized.
		if (screenType == 0 || screenType == 1) {
			setPlayerSize16To9();
		} else if (screenType == 2) {
			setPlayerSize16To16();
		} else if (screenType == 3) {
			setPlayerSize9To16();
		}
	}
	
	private void setPlayerSize16To16() {
		// Square player: height equals the screen width, capped at 45% of the screen height with
		// the width following. On a 1080x1920 screen, 1080 exceeds 864, so the player becomes
		// 864x864.
		RelativeLayout.LayoutParams layoutPlayView = (RelativeLayout.LayoutParams) mediaPlayView.getLayoutParams();
		layoutPlayView.height = widthScreen;
		// 当比例为1:1时因为宽高都等于屏幕宽所以当高充满屏宽的一半时就不充满了
		if (layoutPlayView.height > CXEAppConstants.screenHeight * 0.45) {
			layoutPlayView.height = CXEAppConstants.screenHeight * 9 / 20;
			layoutPlayView.width = layoutPlayView.height;
		}
		mediaPlayView.setLayoutParams(layoutPlayView);
		mediaPlayView.updateViewHeight(layoutPlayView.height);
		CXEAppConstants.playerHeight = layoutPlayView.height;
		mediaPlayView.invalidate();
	}

	private void setPlayerSize9To16() {
		// 9:16 player: height is width * 16 / 9, so 1080 gives 1920. That exceeds 45% of a 1920
		// screen, so the height becomes 864 and the width 864 / 16 * 9 = 486 in integer steps.
		RelativeLayout.LayoutParams layoutPlayView = (RelativeLayout.LayoutParams) mediaPlayView.getLayoutParams();
		layoutPlayView.height = widthScreen * 16 / 9;
		// 1:1和9:16比例下 有可能高超出一半屏幕，超出则高就是屏幕一半，把宽度也按比例缩小。
		if (layoutPlayView.height > CXEAppConstants.screenHeight * 0.45) {
			layoutPlayView.height = CXEAppConstants.screenHeight * 9 / 20;
			layoutPlayView.width = layoutPlayView.height / 16 * 9;
		}
		mediaPlayView.setLayoutParams(layoutPlayView);
		mediaPlayView.updateViewHeight(layoutPlayView.height);
		CXEAppConstants.playerHeight = layoutPlayView.height;
		mediaPlayView.invalidate();
	}

	private void setPlayerSize16To9() {
		// 16:9 player: height is width * 9 / 16, so 1080 gives 607. The player height is also
		// stored in CXEAppConstants for other views.
		RelativeLayout.LayoutParams layoutPlayView = (RelativeLayout.LayoutParams) mediaPlayView.getLayoutParams();
		layoutPlayView.height = widthScreen * 9 / 16;
		mediaPlayView.setLayoutParams(layoutPlayView);
		mediaPlayView.updateViewHeight(widthScreen * 9 / 16);
		CXEAppConstants.playerHeight = widthScreen * 9 / 16;
		mediaPlayView.invalidate();
	}



	private void addAudio(CXEAudioItem item){
    	// Adds an audio file at the playhead, creating the audio track if needed. Null items are
    	// ignored.
    	if( item == null )
    		return;
    	
    	this.undoredo.preAddUndo();
		
		// Undo keeps the audio track JSON from before the change plus a copy of the item with an
		// empty identify and the same duration.
		CXEUndoRedoAddAudio _undoAddAudio = new CXEUndoRedoAddAudio();
		_undoAddAudio.track = this.timelineDataOperate.audioTrackJson();
		_undoAddAudio.item = new CXEAudioItem(item.path, item.name, item.type, item.valid, "", 0);
		_undoAddAudio.item.duration = item.duration;
		_undoAddAudio.position = this.timeLineView.getCurrentTime();

		// A malformed path URL is logged and no clip is added, but the undo entry is still
		// recorded.
		try{
            if (this.timelineDataOperate.audioTrack() == null)
            	this.timelineDataOperate.addAudioTrack();

            CXETimelineClip clip = this.timelineDataOperate.audioTrack().addAudioFile(item.name, new URL("file://" + item.path), _undoAddAudio.position, item.duration, item.identify);
            this.timeLineView.addAudio(this.delegate.getAudioIndex(clip));
            this.timeLineView.updateAudioTrackData(this.timelineDataOperate.audioTrack().getClips().size(), this.timelineDataOperate.audioTrack().getClipIndex(clip));
        }
        catch (MalformedURLException e){
            e.printStackTrace();
        }
		
		this.undoredo.addUndo(CXEUndoRedoType.AddAudio, _undoAddAudio);
		
		this.updateTitleTime();
	}


	@Override
	public void setListener() {
		// Binds the listener objects defined above to their views.
		super.setListener();
		mvTitle.setCallback(onActivityTitleListener);
		mediaControlView.setOnMediaControlListener(onMediaControlListener);// 播放
		choseAudioView.setDelegate(choseAudioDelegate);// 音乐
		mvMenuView.setOnMediaClipMenuViewListener(onMediaClipMenuViewListener);// 所有的切换界面
		mediaPlayView.setOnTouchListener(onTouchListener);// 视频界面的点击事件
	}

    /**
     * Refreshes the stored cover and duration for projectId and broadcasts
     * com.ixnevex.editor.Update. The first clip of the video track is the cover source.
     */
    private void updataProjectImage(){
        // The cover comes from the first video clip. Each outcome stores the project and sends the
        // com.ixnevex.editor.Update broadcast.
        if(timelineDataOperate==null||timelineDataOperate.data()==null){
            return;
        }
        // An empty timeline stores the image "null" and the duration "0".
        if(timelineDataOperate.data().getDuration()==0){
            CXEProjectManager.updateProjectImg(context,null,projectId,"null","0");
            Intent intent = new Intent();
            intent.setAction("com.ixnevex.editor.Update");
            intent.putExtra("projectid",projectId);
            intent.putExtra("duration","0");
            intent.putExtra("imagepath","null");
            getApplicationContext().sendBroadcast(intent);
            return;
        }
        CXETimelineClip videoClip = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClip(0);
        double duration = CXEDateUtils.getRounded(timelineDataOperate.data().getDuration());
        if(videoClip==null){
            CXEProjectManager.updateProjectImg(context,null,projectId,"null",duration+"");
            Intent intent = new Intent();
            intent.setAction("com.ixnevex.editor.Update");
            intent.putExtra("projectid",projectId);
            intent.putExtra("duration",duration);
            intent.putExtra("imagepath","null");
            getApplicationContext().sendBroadcast(intent);
            return;
        }
        // usedStart is the trim-in in timeline seconds plus the transition-in length, and is where
        // the cover frame is taken.
        boolean isImage = delegate.getClipIsImage(videoClip);
        //当前封面视频路径
        String url = delegate.getClipUrl(videoClip);
        //可用视频的截图位置
        double usedStart = delegate.getClipTrimIn(videoClip) + delegate.getTransitionInDuration(videoClip);
        //当前封面视频ID
        UUID videoID = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClip(0).getIdentify();
        //最终要用的图片
        Bitmap bitmap;
        //保存路径
        String path;
        //判断当前是否存在封面视频
        if (!new File(url).exists()) {
            // If the first clip's file is missing, the broadcast carries no image path.
            CXEProjectManager.updateProjectImg(context,null,projectId,"null",duration+"");
            Intent intent = new Intent();
            intent.setAction("com.ixnevex.editor.Update");
            intent.putExtra("projectid",projectId);
            intent.putExtra("duration",duration);
            getApplicationContext().sendBroadcast(intent);
        }else{
            //是图片
            if (isImage) {
                path = url;

                // Image clips are their own cover.
                CXEProjectManager.updateProjectImg(context,path,projectId,path,duration+"");
                Intent intent = new Intent();
                intent.setAction("com.ixnevex.editor.Update");
                intent.putExtra("projectid",projectId);
                intent.putExtra("duration",duration);
                intent.putExtra("imagepath",path);
                getApplicationContext().sendBroadcast(intent);
            } else {
                //拿到缩略图路径
                path = getProjectImagePath(isImage, url, usedStart, videoID);
                //拿到当前TrimIn位置的图片
                bitmap = getProjectBitmap(url,usedStart);
                // Video covers get a thumbnail path built from the clip id and start, and a frame
                // grabbed now. The frame is saved on a pool thread after the broadcast.
                CXEProjectManager.updateProjectImg(context,url,projectId,path,duration+"");
                Intent intent = new Intent();
                intent.setAction("com.ixnevex.editor.Update");
                intent.putExtra("projectid",projectId);
                intent.putExtra("isBitmap",true);
                intent.putExtra("bitmap_url",url);
                intent.putExtra("path",path);
                intent.putExtra("bitmap_trimin",usedStart);
                intent.putExtra("duration",duration);
                getApplicationContext().sendBroadcast(intent);
                //线程池保存封面图
                ThreadPoolHelp.Builder.fixed(5).builder().execute(new Runnable() {
                    @Override
                    public void run() {
                        saveImage(bitmap,path);
                    }
                });
            }
        }
    }
    private void updataProject(){
        // Stores the rounded timeline duration for the project.
        double duration = timelineDataOperate.data().getDuration();
        duration = CXEDateUtils.getRounded(duration);
        //  更新数据
        CXEProjectManager.updateProjectDuration(context,projectId,duration+"");
    }
    //拿到封面图路径: 图片直接用原路径, 视频用缩略图路径
    private String getProjectImagePath(boolean isImage, String url, double usedStart, UUID videoID) {
        // For a video the name is the clip id followed by the start in ms as a double: usedStart
        // 1.5 appends "1500.0".
        String path;
        if (isImage)
            path = url;
        else
            path = CXEImageUtils.getThumPath(context, videoID.toString() + (usedStart * 1000));
        return path;
    }

    //  拿到当前项目的Bitmap
    private Bitmap getProjectBitmap(String url,double usedStart) {
        // Grabs the frame closest to usedStart, converted to microseconds (1.5 s becomes 1500000).
        // A failure gives null, and the retriever is released in every case.
        Bitmap bitmap;
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(url);
            bitmap = media.getFrameAtTime(
                    (long) (usedStart * 1000 * 1000)
                    , MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (RuntimeException e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }


    /**
     * A null bitmap is skipped and nothing is written.
     */
    private void saveImage(Bitmap bitmap,String path){
        if (bitmap != null)
            CXEImageUtils.saveBitmap(bitmap, path, true);
    }
    private CXEFxObject currentClipFx(CXEFxType fxType){
        // Transitions are looked up on the clip from getCurrentClipDatas(true), other effects on
        // getCurrentClipDatas(false). Returns null without a clip.
        CXETimelineClipDataHandle clipHandle =timeLineView.getCurrentClipDatas(fxType== CXEFxType.Transition?true:false);
        CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(clipHandle);
        if(clip==null){
            return null;
        }
        if(fxType== CXEFxType.Transition){
            return clip.getTransitionFx();
        }else {
            return clip.innerFx(fxType);
        }
    }

    public void updateMatterState() {
        // Refreshes the cut button, volume and filter/mask marks of the clip menu for the clip
        // under the playhead. Does nothing without a clip.
        CXETimelineClipDataHandle currentClipHandle = timeLineView.getCurrentClipDatas(false);
        if (currentClipHandle == null)
            return;
        updateCutImage();
        CXETimelineClip currentClip = CXEEditTranslate.clipHandle2Data(currentClipHandle);
        mvMenuView.updateMatterVoice(currentClip.getVolume());
        mvMenuView.updateMatterFilterAndMaskState();

    }

    public void updateBGMState() {
        // Loads the background music volume into the seek bar, only while the seek bar is visible
        // and a music clip exists.
        if (mvMenuView.getSeekbarIsShow() == false)
            return;
        CXETimelineTrack bgmTrack = timelineDataOperate.backgroundMusicTrack();
        if (bgmTrack == null)
            return;
        if (bgmTrack.getClips() == null) {
            return;
        }
        if(bgmTrack.getClips().size()==0){
            return;
        }
        CXETimelineClip bgmClip = bgmTrack.getClip(0);
        mvMenuView.setSeekBarVolume(bgmClip.getVolume());
    }

    public void updateAudioMenueState() {
        // Closes the audio menu if no audio highlight is shown, then refreshes the menu for the
        // highlighted clip.
        if (!timeLineView.audioIsShowOut()) {
            mvMenuView.hideAudioMene(true);
        }
        if (mvMenuView.getAudioMenuIsShow() == false)
            return;

        double currentTime = timeLineView.getCurrentTime();
        CXETimelineClipDataHandle audioClipHandle = timeLineView.getShowAudio();
        CXETimelineClip audioClip = CXEEditTranslate.clipHandle2Data(audioClipHandle);
        if(audioClip==null){return;}
        double trimIn = currentTime - audioClip.getPosition();
        double duration = audioClip.getDuration();

        // Cut is enabled only when the playhead is at least 1 s after the clip start and more than
        // 1 s before its end. A clip at 10 lasting 5 allows cuts from 11 up to but not including
        // 14.
        if (trimIn >= 1 && duration - trimIn > 1) {
            mvMenuView.updateAudioCutImage(true);
        } else {
            mvMenuView.updateAudioCutImage(false);
        }
        mvMenuView.updateAudioVoice(audioClip.getVolume());
    }

    private boolean checkIsAnimation(String filePath) {
        // A .webp file with a positive animation duration counts as animated. Other extensions do
        // not, and a path without a dot throws from substring.
        if(filePath == null) {
            return false;
        }

        String fileExt = filePath.substring(filePath.lastIndexOf(".")).toLowerCase();
        if (fileExt.equals(".webp")) {
            WebPImage image = WebPImage.create(CXECGGifView.bytesByFilePath(filePath));
            return  (image != null && image.getDuration() > 0);
        }
        else {
            return false;
        }
    }


    void OnAnimationContainer(int groupIndex,int itemIndex) {
        // Opens a new sticker from the chosen group and item. Its size is shrunk to fit the
        // preview minus 30 px on each axis, keeping its aspect, and then centred.
        if (animationContainerView == null) {
            initAnimationContainerView();
        }

        animationContainerView.removeAllItems();
        if (null == mediaPlayView.getLayoutParams()) {
            return;
        }

        isEditAnimation = true;

        //show animationContainerView
        CXECGAnimationItem info = getAnimationDataManager().getAnimationList().get(groupIndex).items.get(itemIndex);
        SizeF imageSize = getAnimationDataManager().parseSize(info.size);
        // An 800x600 sticker in a 640x360 preview has its height capped at 330, giving width 440,
        // which fits within 610, so the result is 440x330 placed at (100, 15).
        if (imageSize.getHeight() > (mediaPlayView.getMeasuredHeight() - 30) || imageSize.getWidth() > (mediaPlayView.getMeasuredWidth() - 30)) {
            float width = imageSize.getWidth();
            float height = imageSize.getHeight();
            if (height > mediaPlayView.getMeasuredHeight() - 30) {
                height = mediaPlayView.getMeasuredHeight() - 30;
                width = (imageSize.getWidth() / imageSize.getHeight()) * height;

                if (width > mediaPlayView.getMeasuredWidth() - 30) {
                    width = mediaPlayView.getMeasuredWidth() - 30;
                    height = (imageSize.getHeight() / imageSize.getWidth()) * width;
                }
            }
            else if (width > mediaPlayView.getMeasuredWidth() - 30) {
                width = mediaPlayView.getMeasuredWidth() - 30;
                height = (imageSize.getHeight() / imageSize.getWidth()) * width;

                if (height > mediaPlayView.getMeasuredHeight() - 30){
                    height = mediaPlayView.getMeasuredHeight() - 30;
                    width = (imageSize.getWidth() / imageSize.getHeight()) * height;
                }
            }

            imageSize = new SizeF(width, height);
        }
        PointF image_orgin = new PointF((mediaPlayView.getMeasuredWidth() - imageSize.getWidth()) / 2, (mediaPlayView.getMeasuredHeight() - imageSize.getHeight()) / 2);
        RectF containeRect = new RectF(0, 0, 1, 1);
        String imagePath = info.templatePath;
        // Animated files become GIF items with the resolved path. Others become image items loaded
        // from the icon.
        if (true == checkIsAnimation(getAnimationDataManager().pathByIcon(imagePath))) {
            CXECGGifView gifView = (CXECGGifView)animationContainerView.appendItem(CXECGContainerItemType.Gif, containeRect);
            gifView.setImgPath(getAnimationDataManager().pathByIcon(imagePath));
        }
        else {
            CXECGImageView imageView = (CXECGImageView)animationContainerView.appendItem(CXECGContainerItemType.Image, containeRect);
            imageView.setImgPath(imagePath);
            imageView.setImageBitmap(getAnimationDataManager().bitmapByIcon(imagePath));
        }

        animationContainerView.resetView();
        // The container is 72 px larger than the sticker, with a 36 px margin on each side.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(Math.round(imageSize.getWidth()) + 72, Math.round(imageSize.getHeight()) + 72);
        params1.leftMargin = Math.round(image_orgin.x) - 36;
        params1.topMargin = Math.round(image_orgin.y) - 36;
        animationContainerView.setLayoutParams(params1);
        animationContainerView.calculateSizes();
        animationContainerView.setVisibility(View.VISIBLE);
        animationContainerView.initializationComplete();
        animationContainerView.trackId = null;
        //append to mediaPlayView
        ViewGroup parent1 = (ViewGroup)animationContainerView.getParent();
        if( parent1!=null){
            parent1.removeView( animationContainerView);
        }

        mediaPlayView.addView(animationContainerView);
        addAnimationContainer();
        updatePlayToolbar();
    }

     void OnCGContainer(int groupIndex,CXEBaseTemplateItemType type) {
        // Opens a new template of the given kind. A watermark request edits the existing watermark
        // track instead, if there is one.
        if (cgContainerView == null) {
            initCgContainerView();
        }
        boolean isWaterMark = false;
        if(type == CXEBaseTemplateItemType.Watermark){
            isWaterMark = true;
            if(timelineDataOperate.watermarkTracks().size()>0){
                UUID uid = timelineDataOperate.watermarkTracks().get(0).getIdentify();
                editWatermarkCGContainter(uid);
                return;
            }
        }

        CXEBaseTemplateItem item = CXEBaseTemplate.getInstance(context).plateItem(groupIndex,type);
        // News and education templates turn off font fitting. They and watermarks use single-line
        // labels.
        boolean fontFit = true;
        if(type == CXEBaseTemplateItemType.News || type == CXEBaseTemplateItemType.Educations){
            fontFit = false;
        }
        cgContainerView.removeAllItems();
        cgContainerView.setWatermark(type == CXEBaseTemplateItemType.Watermark);

        if (null == mediaPlayView.getLayoutParams()) {
            return;
        }

        // The template rect is a fraction of the preview: left 0.1 on a 640-wide preview gives x
        // 64.
        PointF image_orgin = new PointF(mediaPlayView.getMeasuredWidth() * item.rect.left, mediaPlayView.getMeasuredHeight() * item.rect.top);
        SizeF cgSize = new SizeF(mediaPlayView.getMeasuredWidth() * item.rect.width(), mediaPlayView.getMeasuredHeight() * item.rect.height());
        // Watermarks are reshaped to a 16:9 box in square mode (height from width) and in 9:16
        // mode (width from height).
        if(type == CXEBaseTemplateItemType.Watermark){
            if(this.screenType==2){
                cgSize = new SizeF(cgSize.getWidth(), cgSize.getWidth() / 16f * 9f);
            }else if(this.screenType==3){
                cgSize = new SizeF(cgSize.getHeight() /9f* 16f, cgSize.getHeight());
            }
        }

        for (CXEBasePlateImage iti:item.images) {
            CXECGImageView imageView = (CXECGImageView)cgContainerView.appendItem(CXECGContainerItemType.Image, iti.rect);
            if( imageView!=null){
                imageView.setImgPath(iti.image);
                imageView.setImageBitmap(CXEBaseTemplate.getInstance(context).image(iti.image));
            }
        }

        String font = "";
        int fontColor = 0;
        for (CXEBasePlateText iti:item.texts) {
            CXECGTitleLabel labelView = (CXECGTitleLabel) cgContainerView.appendItem(CXECGContainerItemType.Text, iti.rect,iti.rotation);
            if( labelView!=null){
                labelView.isWaterMark = isWaterMark;
                labelView.setFontFit(fontFit);
                if(type==CXEBaseTemplateItemType.News||type==CXEBaseTemplateItemType.Educations||type==CXEBaseTemplateItemType.Watermark){
                    labelView.setSingleLine(true);
                }else{
                    labelView.setSingleLine(false);
                }
                labelView.setTextColor(iti.textColor);
                labelView.setFont(iti.fontName);
                // Watermark text starts as the default string at size 30.
                if(isWaterMark){
                    labelView.setText(R.string.watermark_default);
                    labelView.setEditTextSize(30);
                }
                // The first text's colour and font go to the subtitle panel.
                if(fontColor==0){
                    fontColor = iti.textColor;
                }
                if(font.isEmpty()){
                    font = iti.fontName;
                }

            }
        }
        cgContainerView.resetView();
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(Math.round(cgSize.getWidth()) + 72, Math.round(cgSize.getHeight()) + 72);
        params1.leftMargin = Math.round(image_orgin.x) - 36;
        params1.topMargin = Math.round(image_orgin.y) - 36;
        cgContainerView.setLayoutParams(params1);
        cgContainerView.calculateSizes();
        cgContainerView.setVisibility(View.VISIBLE);
        cgContainerView.initializationComplete();
        cgContainerView.trackId = null;
        initKeyBoard(CXEKeyboardToolbarType.Text);
        keyBoard.setEditText("");
        mediaPlayView.addView(cgContainerView);
        // Watermarks do not show a CG range on the timeline.
        addCGContainer(!isWaterMark);
        isEditCGContainer = true;
        CXETittlewordPannelInfo info = new CXETittlewordPannelInfo();
        if( !font.isEmpty() ){
            info.font = font;
        }
        if( fontColor != 0 ){
            info.color = fontColor;
        }
        mvMenuView.renewTittleword(info);
        updatePlayToolbar();
    }

    void uiControlStatePlay() {
        // During playback only the play/stop button works.
        mediaControlView.setPlayImage(R.mipmap.icon_controls_stop_on);
        mediaControlView.setPlayEnadble(true);
        mediaControlView.setPlayLastEnadble(false);
        mediaControlView.setPlayNextEnadble(false);

        mediaControlView.setPlayAddEnadble(false);
    }

    void uiControlStateStop(boolean needChangeTime) {
        // Re-enables the transport after stopping. Add stays off for the trailer.
        mediaControlView.setPlayImage(R.mipmap.icon_controls_play_on);
        mediaControlView.setPlayEnadble(true);
        mediaControlView.setPlayLastEnadble(true);
        mediaControlView.setPlayNextEnadble(true);

        CXETimelineClipDataHandle clipHandle = timeLineView.getCurrentClipDatas(false);
        CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(clipHandle);
        if (clip != null && clip.getClipType() == CXEClipType.Trailer) {
            mediaControlView.setPlayAddEnadble(false);
        }else {
            mediaControlView.setPlayAddEnadble(true);
        }

        // needChangeTime is set after playback finishes. Within 0.1 s of the end, next and play
        // are disabled.
        if(needChangeTime&&timeLineView.getCurrentTime()>=(timelineDataOperate.data().getDuration()-0.1))
        {
            mediaControlView.setPlayNextEnadble(false);
            mediaControlView.setPlayImage(R.mipmap.icon_controls_play_on);
            mediaControlView.setPlayPlayEnable(false);
        }

        updatePlayToolbar();
    }

    private void engineplay() {
        // Toggles playback. With no video clips nothing happens.
        mvMenuView.isEditGif();
        mvMenuView.emptySpaceClick();
        hideFxAdjust();
        //有视频再播放
        if(timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClips()!=null&&timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClips().size()!=0){
            timeLineView.setEnbaleEditMatter(false);
            if (isPlaying) {
                engine.stop();
                setPlaying(false);
                uiControlStateStop(false);
                updateUndoRedoState(false);
                CXETimelineClipDataHandle clipHandle = timeLineView.getCurrentClipDatas(false);
                CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(clipHandle);
                if (clip != null && clip.getClipType() == CXEClipType.Trailer) {
                    mediaControlView.setPlayAddEnadble(false);
                }else {
                    mediaControlView.setPlayAddEnadble(true);
                }
            } else {
                // Starting commits any open subtitle, CG and sticker editor, disables undo and
                // redo, and starts the engine.
                setPlaying(true);
                updateUndoRedoState(true);
                tittlewordFinish();
                saveAnimationContainer();
                mvMenuView.showBottomMenu();
                timeLineView.hideAudioOut();
                engine.play(new CXEngineInterface.PlayParam(new CXEngineInterface.Notifiable() {
                    @Override
                    public int notify(CXEngineInterface.ActionStage actionStage, double progress, final double position, String info) {
                        // Stage callbacks from the engine are posted to handler: running updates
                        // the time, preparing and cancelled set the controls, and finished resets
                        // them with the end check.
                        if (actionStage == CXEngineInterface.ActionStage.running) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    engineNotify(position, true);
                                }
                            });
                        } else if (actionStage == CXEngineInterface.ActionStage.preparing) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setPlaying(true);
                                    uiControlStatePlay();
                                    updateUndoRedoState(true);
                                }
                            });
                        } else if (actionStage == CXEngineInterface.ActionStage.cancelled) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setPlaying(false);
                                    uiControlStateStop(false);
                                    updateUndoRedoState(false);
                                }
                            });
                        } else if (actionStage == CXEngineInterface.ActionStage.finished) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        engineNotify(position, true);
                                        setPlaying(false);
                                        uiControlStateStop(true);
                                        updateUndoRedoState(false);
                                    }catch (Exception e){
                                    }
                                }
                            });
                        }
                        return 0;
                    }
                }));
            }
        }
    }
    void editWatermarkCGContainter(UUID trackId)
    {
        // Opens the existing watermark track in the CG container, with the engine stopped first.
        CXETimelineTrack track = timelineDataOperate.data().getTrack(trackId);
        if(track == null){
            return;
        }
        CXETimelineClip clip = track.getClips().get(0);
        if( clip == null ){
            return;
        }
        CXETimelineCG cg = (CXETimelineCG)clip.getClip();
        engine.stop();

        editCGContainer(cg.getPositions().get(0),cg.getSize(),
                cg.getScaleX(),cg.getScaleY(),cg.getRotation(),
                cg.getTranslationX(),cg.getTranslationY(),cg.getObjects(),trackId,true,cg.getTextRoate());

        updateSaveAndBuildState();
        updateUndoRedoState(false);
        updatePlayToolbar();
    }
    private void toMediaPickter(){
        // Opens the media picker with the insert index. The chosen media come back under
        // REQUEST_CODE_ADD_MATTER.
        Intent intent = new Intent(context,CXEMediaPicker.class);
        intent.putExtra("isAdd",true);
        getInsertPosition();
        intent.putExtra("playPosition",this.insertPosition);
        intent.putExtra("uuid",uuidData);
        startActivityForResult(intent, REQUEST_CODE_ADD_MATTER);
    }

	private void getInsertPosition()
	{
		// Index of the selected clip, or -1 when none is selected.
		CXETimelineClipDataHandle clipHandle = timeLineView.getCurrentClipDatas(true);

		if (clipHandle != null)
		{
			CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(clipHandle);

			insertPosition = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClipIndex(clip);
		}
		else
		{
			insertPosition = -1;
		}
	}

	/**
	 * 根据设置启动本地相册或者我的素材
	 */
	private void checkShowOutMeidaDialog()
	{
		// Goes straight to the local picker unless external media is configured and enabled.
		if (!CXEAppSetTools.getInstance().isSetOutMeida() || !CXEAppSetTools.chooseOutMediaEnable)
		{
			toMediaPickter();
			return;
		}

		showCheckMediaDialog();
	}

	private void setOutMediaCallBack()
	{
		// Registers the callback for media picked from the external library. total and list live
		// in final holders so the inner callbacks can update them.
		final int[] total = new int[1];
		final List<CXEDownloadUtil.DownFileInfo> list = new ArrayList<>();
		CXEAppSetTools.getInstance().setOutMediaCallBack(new CXEOutMediaCallBack()
		{
			@Override
			public void setDataToEdit(CXECheckedMediaModel model)
			{
				if (model == null)
				{
					return;
				}

				// Downloads the picked media, showing a loading dialog.
				showLoadingDialog("正在下载", false);

				CXEDownloadUtil.getInstance().downloadMedia(model, new CXEDownloadUtil.DownLoadCallback()
				{
					@Override
					public void showToask(String msg)
					{
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void putInfo(CXEDownloadUtil.DownFileInfo downFileInfo)
					{
						list.add(downFileInfo);

						// Finishes once the number of results equals the total set by
						// setMediaTotal. Successful files ending in .mp4 become videos with their
						// measured length, and the rest become images.
						if (total[0] == list.size())
						{
							List<CXEMediaMatterModel> photos = new ArrayList<>();

							for (CXEDownloadUtil.DownFileInfo info : list)
							{
								if (info.isSuccess())
								{

									CXEMediaMatterModel photo = new CXEMediaMatterModel();
									boolean             isVideo = info.getFileName().endsWith(".mp4");

									photo.setVideo(isVideo);
									photo.trimIn = 0;
									if (isVideo)
									{
										double suration = getMediaSuration(info.getFilePath());

										photo.setDuration(suration);
										photo.trimOut = suration;

									}
									photo.setLatitude(0);
									photo.setLongitude(0);
									photo.setUrl(info.getFilePath());
									photos.add(photo);
								}
							}
							// If none succeeded a toast is shown. Otherwise the media are inserted
							// at insertPosition.
							if (photos.size() == 0)
							{
								Toast.makeText(context, "没有可用的视频", Toast.LENGTH_LONG).show();
								hideLoadingDialog();
							}
							else
							{
								addMediaToView(insertPosition, photos);
								Toast.makeText(context, "下载完成", Toast.LENGTH_LONG).show();
								hideLoadingDialog();
							}
						}
					}

					@Override
					public void setMediaTotal(int total1)
					{
						total[0] = total1;
					}
				});
			}
		});
	}

	private double getMediaSuration(String path)
	{
		// Prepares a MediaPlayer to read the length in seconds (ms / 1000, so 12345 becomes
		// 12.345). An IOException gives 0.
		double    suration = 0;
		MediaPlayer mp2    = new MediaPlayer();
		Uri         mUri2  = Uri.parse("file://" + path);

		try
		{
			mp2.setDataSource(context, mUri2);
			mp2.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp2.prepare();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			mp2.release();
			return 0.0;
		}

		suration = mp2.getDuration() / 1000.0;

		mp2.reset();
		mp2.release();

		return suration;
	}

	/**
	 * -- 弹出选择菜单栏，可以选择本地相册或者是我的素材
	 */
	private void showCheckMediaDialog()
	{
		// The insert index is captured before the menu, so both choices use it.
		getInsertPosition();

		final CXEBottomMenu menu     = new CXEBottomMenu();
		CXEBottomMenuItem   item     = menu.appendItem(context.getString(R.string.media_local));
		CXEBottomMenuItem   item_out = menu.appendItem(context.getString(R.string.media_out));

		item.setTextColor(CXECommonDefine.getInstance().getColor().bottome_menu_text);
		item_out.setTextColor(CXECommonDefine.getInstance().getColor().bottome_menu_text);

		menu.setCallback(new CXEBottomMenu.CXEBottomMenuCallback()
		{
			@Override
			public void itemOnClick(int position)
			{
				menu.dismiss();

				if (position == 0)
				{
					toMediaPickter();
				}
				else if (position == 1)
				{
					setOutMediaCallBack();
					CXEAppSetTools.getInstance().getCheckMediaListener().showCheckMediaActivity(3);
				}
			}

			@Override
			public void cancel()
			{
			}
		});

		menu.show(getFragmentManager(), "BottomMenu");
	}

	private String getThisTimeLen(double duration)
	{
		// Negative times show as zero.
		if (duration < 0)
		{
			duration = 0;
		}

		return CXEDateUtils.getVideoDuration(duration, true, true);
	}

	/**
	 * 往视频里面添加媒体文件（图片/视频）
	 */
	private void addMediaToView(int currentPosition, List<CXEMediaMatterModel> photos)
	{
		// Inserts the converted clips after clip currentPosition, at its end time, or at the start
		// for -1. Clip 2 at 8 s lasting 4 s puts the new clips at index 3 and 12 s.
		if (photos == null || photos.size() == 0)
		{
			return;
		}

		//先转换，如果这些里面没有可用的就返回不处理
		final List<CXEEditClip> clips = CXEEditTranslate.selectedClips2EditClips(photos);

		if (clips.isEmpty())
		{
			return;
		}

		final double[] position = new double[1];
		final int[]    index    = new int[1];

		{
			undoredo.preAddUndo();

			CXEUndoRedoAddClips data          = new CXEUndoRedoAddClips();
			CXETimelineClipDataHandle insertHandle = timeLineView.getCurrentClipDatas(true); //插入的位置
			// The selected clip's transition is removed first and, together with the next clip's
			// transition-in, kept for undo.
			CXETimelineClip           clip   = CXEEditTranslate.clipHandle2Data(insertHandle);
			if (clip != null)
			{
				data.frontTransitionData = CXETimelineDataOperate.clipTransitionData(clip);
				CXETimelineTrack track = clip.getBelongTrack();
				CXETimelineClip  clip2 = track.nextClip(clip.getIdentify());

				if (clip2 != null)
				{
					data.rearTransitionIn = clip2.getTransitionInDuration();
				}

				clip.removeTransitionFx(false);
			}

			if (currentPosition != -1)
			{
				//有效位置，插在该片段之后
				position[0] = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClip(currentPosition).getPosition() + timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClip(currentPosition).getDuration();
				index[0] = currentPosition + 1;
			}
			else
			{
				position[0] = 0;
				index[0] = 0;
			}

			timelineDataOperate.addTimelineData(index[0], position[0], clips);

			data.position = position[0];
			data.index = index[0];

			data.clips = clips;
			undoredo.addUndo(CXEUndoRedoType.AddClip, data);
		}

		// The view then inserts the clips and redraws the neighbours on both sides.
		timeLineView.addVideoClips(index[0], clips.size());

		timeLineView.updateFxFlag(index[0] - 1, false, true);
		timeLineView.updateClipDuration(index[0] - 1);
		timeLineView.updateClipDuration(index[0] + clips.size());
	}

	/**
	 * -- 获取视频，用来添加到时间线视图上
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Handles two results: the media picker inserts media, and the image crop screen rebuilds
		// the engine and stores the crop.
		super.onActivityResult(requestCode, resultCode, data);

		//返回更新界面
		if (requestCode == REQUEST_CODE_ADD_MATTER && resultCode == 1)
		{
			if (data == null)
			{
				return;
			}

			// The picker returns the insert index and the chosen media.
			int playPostion = data.getIntExtra("playPosition", 0);
			List<CXEMediaMatterModel> photoChoosedDatas = (List<CXEMediaMatterModel>) data.getSerializableExtra("listPhoto");
			addMediaToView(playPostion, photoChoosedDatas);
		}
		else if (requestCode == resultCode && resultCode == 111)
		{
			// Without data the crop was abandoned, so only the CG listener, engine and surface are
			// set up again.
			if (data == null)
			{
				initlizeCGController();
				initializationEngine();
				engine.setView(mediaPlayView.getSurfaceView());

				return;
			}

			CXETimelineClipDataHandle clipHandle = timeLineView.getCurrentClipDatas(false);
			CXETimelineClip           clip       = CXEEditTranslate.clipHandle2Data(clipHandle);
			if (clip == null)
			{
				return;
			}

			undoredo.preAddUndo();

			final CXEUndoRedoImageCropKeyFrames undoData                        = new CXEUndoRedoImageCropKeyFrames();

			undoData.keyFramesOld = ((CXEEngineFileClip) clip).getImageCropKeyFrames();
			undoData.index = delegate.getClipIndex(clip);
			ArrayList<CXImageCropKeyFrame> keyFrames = new ArrayList<>();
			// Full screen clears the key frames. Otherwise frames at 0 and 1 use rect1 and rect2
			// for a moving crop, or rect1 twice for a still one.
			boolean isFullScreen = data.getBooleanExtra("isFullScreen", true);
			boolean isAction     = data.getBooleanExtra("isAction", true);
			//控制是否全屏显示

			clip.setImageCropIsAction(isAction);
			clip.setImageCropIsFullScreen(isFullScreen);
			RectF rect1 = data.getParcelableExtra("rect1");
			RectF rect2 = data.getParcelableExtra("rect2");

			if (!isFullScreen)
			{
				if (isAction)
				{
					keyFrames.add(new CXImageCropKeyFrame(0, rect1));
					keyFrames.add(new CXImageCropKeyFrame(1, rect2));
				}
				else
				{
					keyFrames.add(new CXImageCropKeyFrame(0, rect1));
					keyFrames.add(new CXImageCropKeyFrame(1, rect1));
				}
			}
			else
			{
				keyFrames = null;
			}

			clip.setImageCropKeyFrames(keyFrames);

			undoData.keyFramesNew = keyFrames;
			// The engine is rebuilt and reloaded on a pool thread. The undo entry is added only
			// after that, on the main thread.
			initlizeCGController();
			initializationEngine();
			engine.setView(mediaPlayView.getSurfaceView());

			ThreadPoolHelp.Builder.fixed(5).builder().execute(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						engine.setTimelineData((CXEEngineCoreData) timelineDataOperate.data());

						isLoadEnd = true;
						engine.setTimelineData((CXEEngineCoreData) timelineDataOperate.data());

						if (handler == null)
						{
							return;
						}

						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								undoredo.addUndo(CXEUndoRedoType.ImageCropKeyFrames, undoData);

								if (null != timeLineView)
								{
									engine.seek(timeLineView.getCurrentTime(), CXEngineInterface.SeekParam.SEEK_TYPE.seek);
								}
								else
								{
									engine.seek(0.0001, CXEngineInterface.SeekParam.SEEK_TYPE.seek);
								}

								checkAutoWatermark();
							}
						});
					}
					catch (Exception e)
					{
					}
				}
			});
		}
	}

	/**
	 * -- 返回按钮
	 */
	@Override
	public void onBackPressed()
	{
		// Back acts like Complete. If that throws, it goes to the project list directly.
		try
		{
			onActivityTitleListener.tvLeftClick();
		}
		catch (Exception e)
		{
			Intent intent = new Intent(context, CXEProject.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	public CXEMediaMatterModel clip2CXEMediaMatterModel(CXETimelineClip clip)
	{
		// Reads the URL through a Gson round trip of the clip content's field "url_". URLs not
		// ending in jpg count as video.
		CXEMediaMatterModel photo = new CXEMediaMatterModel();

		photo.setDuration(clip.getDuration());

		Gson gson = new Gson();
		CXEJsonNodeType json = gson.fromJson(gson.toJson(clip.getClip()), CXEJsonNodeType.class);

		photo.setUrl((String) json.get("url_"));

		photo.setVideo(!photo.getUrl().endsWith("jpg"));
		photo.setImagePath(photo.getUrl().replace("file://", ""));

		return photo;
	}

	/**
	 * -- 更新标题栏的时间显示
	 */
	private void updateTitleTime()
	{
		// The title shows the rounded timeline length.
		double time = CXEDateUtils.getRounded(timelineDataOperate.data().getDuration());
		mvTitle.setTitleContent(CXEDateUtils.getVideoDuration(time, false, true));
	}

	/**
	 * -- 更新视频编辑视图中的ToolBar的状态
	 */
	private void updatePlayToolbar()
	{
		// Add is disabled while editing a watermark (which also skips the rest), while the CG
		// range or text type panel is shown, or when the trailer is selected.
		if (isEditingWatermark())
		{
			mediaControlView.setPlayAddEnadble(false);
			return;
		}

		if (timeLineView.getCGTrackIsShow())
		{
			mediaControlView.setPlayAddEnadble(false);
		}
		else if (mvMenuView.getCheckTextTypeIsShow())
		{
			mediaControlView.setPlayAddEnadble(false);
		}
		else
		{
			CXETimelineClipDataHandle clipDataHandle = timeLineView.getCurrentClipDatas(false);
			CXETimelineClip           clip           = null;

			if (clipDataHandle != null)
			{
				clip = CXEEditTranslate.clipHandle2Data(clipDataHandle);
			}

			if (clip != null && clip.getClipType() == CXEClipType.Trailer)
			{
				mediaControlView.setPlayAddEnadble(false);
			}
			else
			{
				mediaControlView.setPlayAddEnadble(true);
			}
		}

		// Previous is disabled at time 0. Next and play are disabled at the end or when the
		// timeline is empty.
		double current = timeLineView.getCurrentTime();

		if (current == 0)
		{
			mediaControlView.setPlayLastEnadble(false);
		}

		if (timelineDataOperate.data() == null || timelineDataOperate.data().getDuration() == 0)
		{
			mediaControlView.setPlayNextEnadble(false);
			mediaControlView.setPlayPlayEnable(false);
			mediaControlView.setPlayPlayEnable(false);
		}
		else if (current == timelineDataOperate.data().getDuration())
		{
			mediaControlView.setPlayNextEnadble(false);
			mediaControlView.setPlayPlayEnable(false);
		}
		else
		{
			mediaControlView.setPlayNextEnadble(true);
			mediaControlView.setPlayPlayEnable(true);
		}
	}



	/**
	 * -- 更新外部剪辑可点状态
	 */
	private void updateTimelineOutSpaceClickAble()
	{
		// The timeline's outer area stops taking clicks while the CG range is shown.
		if (timeLineView.getCGTrackIsShow())
		{
			timeLineView.setLinOutClickAble(false);
		}
		else
		{
			timeLineView.setLinOutClickAble(true);
		}
	}

	/**
	 * 当有修改动作后重新更新保存和编译按钮
	 */
	private void updateCompleteButtonStatus()
	{
		// Rechecks the Complete button and then both buttons.
		updateSave();
		updateSaveAndBuildState();
	}

	/**
	 * 更新编译按钮的状态
	 */
	private void updateBuildButtonStatus()
	{
		// Rechecks only the Export button.
		updateBuild();
	}

	private void updateFxPannel()
	{
		// Lets the menu redraw the effect panel for the current clip.
		mvMenuView.updateFxPannel();
	}

	private void updateCutImage()
	{
		// The clip cut button needs the clip menu open and a clip under the playhead.
		if (!mvMenuView.getMatterMenuIsShow())
		{
			return;
		}

		CXETimelineClipDataHandle handle = this.timeLineView.getCurrentClipDatas(false);

		if (handle == null)
		{
			return;
		}

		CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(handle);
		// The offset is counted from the clip's start after transition-in, and the length is
		// getClipDuration minus both transitions. Position 10, transition-in 1 and playhead 12
		// give offset 1, so cutting is enabled only if the length is above 2.
		double currentPosition =timeLineView.getCurrentTime() - clip.getPosition() - clip.getTransitionInDuration();
		double duration = delegate.getClipDuration(clip) - clip.getTransitionOutDuration() - clip.getTransitionInDuration();
		if (currentPosition <1 || duration - currentPosition <=1)
		{
			mvMenuView.updateMatterCutImage(false);
		}
		else
		{
			mvMenuView.updateMatterCutImage(true);
		}

		// Also refreshes the location button for this clip.
		mvMenuView.updateMatterMenuAddressState(clip.getGeoinformation());
	}

	private void updateUndoRedoState(boolean forceDisable)
	{
		// Undo and redo are disabled when forced (during playback) or while the CG range is shown.
		// Otherwise they follow the undo manager.
		if (forceDisable)
		{
			mediaControlView.setPlayRedoEnadble(false);
			mediaControlView.setPlayUndoEnadble(false);
		}
		else if (timeLineView.getCGTrackIsShow())
		{
			mediaControlView.setPlayRedoEnadble(false);
			mediaControlView.setPlayUndoEnadble(false);
		}
		else
		{
			mediaControlView.setPlayRedoEnadble(undoredo.getUndoManager().canRedo());
			mediaControlView.setPlayUndoEnadble(undoredo.getUndoManager().canUndo());
		}
	}

	/**
	 * -- 当timelineView里的数据发生变化时，重新更新保存和编译按键的状态
	 */
	private void updateSaveAndBuildState()
	{
		// Both title buttons are rechecked together.
		updateSave();
		updateBuild();
	}

	private void updateAddState()
	{
		// The add button follows the same rules as in updatePlayToolbar, without the watermark
		// check.
		if (timeLineView.getCGTrackIsShow())
		{
			mediaControlView.setPlayAddEnadble(false);
		}
		else
		{
			CXETimelineClipDataHandle clipDataHandle = timeLineView.getCurrentClipDatas(false);
			CXETimelineClip           clip           = null;

			if (clipDataHandle != null)
			{
				clip = CXEEditTranslate.clipHandle2Data(clipDataHandle);
			}

			if (clip != null && clip.getClipType() == CXEClipType.Trailer)
			{
				mediaControlView.setPlayAddEnadble(false);
			}
			else
			{
				mediaControlView.setPlayAddEnadble(true);
			}
		}
	}

	public boolean saveTimelineData()
	{
		// Returns whether the timeline file was written.
		return timelineDataOperate.save();
	}

	/**
	 * 初始化得到project的值
	 */
	private void initializationTimelineData()
	{
		// New projects build and save a timeline from the picked media, while existing ones load
		// the JSON for uuidData. Either way the video track is linked back to its timeline.
		uuidData = (UUID) getIntent().getSerializableExtra("uuid");
		isNewPrograme = getIntent().getBooleanExtra("isNewPrograme", true);
		projectId = getIntent().getIntExtra("projectId", 0);
		timelineDataOperate = new CXETimelineDataOperate(uuidData);

		List<CXEMediaMatterModel> photoChoosed = (List<CXEMediaMatterModel>) getIntent().getSerializableExtra("listPhoto");
		List<CXEEditClip>         clips        = CXEEditTranslate.selectedClips2EditClips(photoChoosed);

		if (isNewPrograme)
		{
			timelineDataOperate.buildTimelineData(clips);

			saveTimelineData();
			timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).setTimeline(timelineDataOperate.data());
		}
		else
		{
			timelineDataOperate.load(CXEPath.getJsonURL(uuidData.toString()));
			timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).setTimeline(timelineDataOperate.data());
		}
	}

	private void initializationEngine()
	{
		// The engine is initialised with the device's output buffer size and sample rate from
		// AudioManager, as 16-bit stereo.
		getBaseContext();

		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		CXEngineInterface.InitParam param = new CXEngineInterface.InitParam();

		param.context = getBaseContext();
		param.assetManager = getAssets();
		param.deviceFramesPerBuffer = Integer.parseInt(am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER));
		param.deviceSampleRate = Integer.parseInt(am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE));
		param.deviceSampleBits = 16;
		param.deviceChannels = 2;

		engine.initialization(param);
	}

	/**
	 * 更新当前调整编辑界面上的UI展示
	 */
	public void update()
	{
		// Refreshes every panel and button and stores the project duration. The mask adjuster is
		// re-shown when the mask panel is open.
		updateBGMState();
		updateTitleTime();
		updatePlayToolbar();
		updateCompleteButtonStatus();
		updateBuildButtonStatus();
		updateUndoRedoState(false);
		updataProject();
		updateFxPannel();

		if (mvMenuView.isShowMatterMask())
		{
			enterFxAdjust(true);
		}

		updateCutImage();
		updateAudioMenueState();
		updateMatterState();
		mvMenuView.updateTitilesAndTrailer();
	}

	public void updateAudioClipAddressState(int index)
	{
		// Updates the location button for video clip index, only while the clip menu is open.
		if (!mvMenuView.getMatterMenuIsShow())
		{
			return;
		}

		CXETimelineTrack track = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video);
		if (track == null)
		{
			return;
		}

		CXETimelineClip clip = track.getClip(index);

		if (clip == null)
		{
			return;
		}

		mvMenuView.updateMatterMenuAddressState(clip.getGeoinformation());
	}

	public CXETimelineDataOperate getTimelineDataOperate()
	{
		// Lets other classes read and change the timeline through the same operator.
		return timelineDataOperate;
	}

    private void enterFxAdjust(boolean showMaskAdjust) {
        // Shows the mask adjuster for the selected clip's mosaic or blur mask, set up as a circle
        // or a rectangle from its normalised values. With showMaskAdjust the clip-mask panel must
        // be open; otherwise, or without a mask, the adjuster is hidden.
        if (showMaskAdjust) {
            if (currentFxPannelType() != CXEEditFxPannelType.ClipMask) {
                hideFxAdjust();
                return;
            }
        }
        CXEFxObject obj = currentClipFx(CXEFxType.Mask);
        if (obj != null) {
            CXEFxCircleMask cfc = null;
            CXEFxRectangleMask cfr = null;
            if (obj instanceof CXEFxMosaicDataInterface) {
                cfc = ((CXEFxMosaicDataInterface) obj).getCircleMask();
                cfr = ((CXEFxMosaicDataInterface) obj).getRectangleMask();
            } else if (obj instanceof CXEFxGaussianBlurDataInterface) {
                cfc = ((CXEFxGaussianBlurDataInterface) obj).getCircleMask();
                cfr = ((CXEFxGaussianBlurDataInterface) obj).getRectangleMask();
            }
            initMaskAdjustView();
            // The adjuster is added to the preview only if it is not already attached.
            if (maskAdjustView.getParent() == null)
                mediaPlayView.addView(maskAdjustView);
            if (cfc != null) {
                maskAdjustView.setCircle(true);
                maskAdjustView.calculateFrame(cfc.center.x, cfc.center.y, cfc.radius);
            } else if (cfr != null) {
                maskAdjustView.setCircle(false);
                maskAdjustView.calculateFrame(cfr.topLeft.x, cfr.topLeft.y, cfr.size.getWidth(), cfr.size.getHeight());
            }
            maskAdjustView.setFxObjec(obj);
            maskAdjustView.setVisibility(View.VISIBLE);
            isAdjustMask = true;
        } else {
            hideFxAdjust();
        }
    }

    /**
     * 退出蒙版编辑页面
     */
    private void hideFxAdjust() {
        // Detaches the effect from the adjuster, hides it and removes it from the preview. Does
        // nothing if it was never created.
        if (maskAdjustView == null)
            return;
        maskAdjustView.setFxObjec(null);
        maskAdjustView.setVisibility(View.GONE);

        isAdjustMask = false;
        mediaPlayView.removeView(maskAdjustView);
    }

    /**
     * 获取当前特效编辑页面类型
     *
     * @return
     */
    private CXEEditFxPannelType currentFxPannelType() {
        // The effect panel type comes from the bottom menu.
        return mvMenuView.currentFxPannelType();
    }

    /**
     * 合成储存
     */
    private void compileProgram(final String presetFileType, final int width, final int height) {
        // Starts an export to saveMediaPath under a timestamp name, with a progress dialog.
        // inPoint 0 and outPoint 100000000 are passed as the range.
        isCompilePrograming = true;
        setComposing(true);
        progressView = new CXEProgressView();//进度框
        progressView.setListener(progressViewListener);//监听器
        progressView.show(getFragmentManager(), "ComplieProgressView");//放入上下文管理
        final String fileName = currentDateString();
        final CXEngineInterface.CompileParam compileParam = new CXEngineInterface.CompileParam();//开始合成过程、进度百分比都放在这个类
        compileParam.presetFileType = presetFileType;//预设类型
        compileParam.compileType = "";
        compileParam.inPoint = 0;
        compileParam.outPoint = 100000000;
        compileParam.filePath = CXEPath.saveMediaPath() + fileName + ".mp4";//储存路径
        //回调
        compileParam.notify = new CXEngineInterface.Notifiable() {
            @Override
            public int notify(CXEngineInterface.ActionStage actionStage, double waitTime, double totalTime, String message) {

                // finished and cancelled only clear composing.
                switch (actionStage) {
                    case finished:
                    case cancelled:
                        setComposing(false);
                        break;
                    // At running_loopend the compile is stopped on the main thread and the dialog
                    // dismissed. If not cancelled, the file is added to the gallery with location
                    // and size, and the finished dialog opens.
                    case running_loopend:
                    handler.post(new Runnable() {
                        public void run() {
                            setComposing(false);
                            engine.stopCompile(CXEngineInterface.StopReason.finish);
                            isCompilePrograming = false;
                            boolean isCancel = false;
                            try {
                                if (progressView != null) {
                                    isCancel = progressView.isCancel();
                                    if (isCancel) {
                                        isCompilePrograming = false;
                                    }
                                    progressView.dismiss();
                                }
                            } catch (Exception e) {
                            }
                            progressView = null;
                            // isCompilePrograming has just been set to false, so only isCancel
                            // decides here.
                            if (!isCancel && !isCompilePrograming) {
                                if (CXEAppSetTools.getInstance().baiduMapListener != null)
                                    CXEAppConstants.location = CXEAppSetTools.getInstance().baiduMapListener.getLattitudeAndLongitude();
                                CXEAlbumNotifyHelper.insertVideoToMediaStore(context, compileParam.filePath,
                                        System.currentTimeMillis(), width, height, (long) (timelineDataOperate.data().getDuration() * 1000), CXEAppConstants.location);//添加到系统图库
                                showCompleteDialog(compileParam.filePath, fileName, compileParam.filePath, width, height);//合成储存提示框
                                compileProgramType = null;
                            }
                        }
                    });

                    break;

                    // running passes progress to the dialog.
                    case running:
                        Log.i("complie progress", String.format("notify: %f, %f", totalTime, waitTime));
                        progressView.setProgress((float) waitTime);
                        break;


                    default:
                        break;
                }
                return 0;
            }
        };
        // The engine is prepared with the parameters and then starts compiling.
        engine.prepareCompileEngine(compileParam);//消息回调
        engine.startCompile();//开始合成
    }

    private void mp4ToGif(final String fileName, final String videoPath, final int width, final int height) {
        // Converts the export to a GIF in the download folder on a pool thread. Back on the main
        // thread it leaves through Complete and adds the GIF to the gallery.
        showLoadingDialog(context.getString(R.string.create_gif_ing), false);
        ThreadPoolHelp.Builder.fixed(5).builder().execute(new Runnable() {
            @Override
            public void run() {
                String gifPath = CXEPath.getInstance().downloadMediaFile() + fileName + ".gif";
                CXEGifUtil.getInstance().createGifFile(videoPath, gifPath, width, height);
                mvTitle.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                        Toast.makeText(context, context.getString(R.string.create_gif_ing), Toast.LENGTH_LONG).show();
                        Toast.makeText(context, context.getString(R.string.saved_in_local_album), Toast.LENGTH_LONG).show();
                        onActivityTitleListener.tvLeftClick();
                        CXEAlbumNotifyHelper.insertImageToMediaStore(context, gifPath, System.currentTimeMillis(), width, height);
                    }
                });
            }
        });
    }

    private void showGifDialog(final String fileName, final String videoPath, final int width, final int height) {
        // OK converts to GIF. Cancel leaves through Complete.
        CXEDialogCommon.Builder builder = new CXEDialogCommon.Builder(context);
        builder.setTitle(context.getString(R.string.create_gif));
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mp4ToGif(fileName, videoPath, width, height);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onActivityTitleListener.tvLeftClick();
            }
        });
        builder.create(false).show();
    }

    /**
     * 合成储存提示框
     *
     * @param path
     */
    private void showCompleteDialog(final String path, final String fileName, final String videoPath, final int width, final int height) {
        // Without an upload callback, the dialog offers to go back to the projects. With one, OK
        // opens the upload screen with the file and the project name.
        if (CXEAppSetTools.getInstance().getUploadVideoCallBack() == null) {
            CXEDialogCommon.Builder builder = new CXEDialogCommon.Builder(context);
            builder.setTitle(context.getString(R.string.saved_in_local_album));
            builder.setPositiveButton(context.getString(R.string.check_out_my_project), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    onActivityTitleListener.tvLeftClick();
                    dialog.dismiss();
                }
            });
            builder.create(true).show();
        } else {
            CXEDialogCommon.Builder builder = new CXEDialogCommon.Builder(context);
            builder.setTitle(context.getString(R.string.create_video_success));
            builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(context, CXEUploadActivity.class);
                    intent.putExtra("path", path);
                    CXEProjectModel model = CXEProjectManager.selectProject(context, projectId);
                    if (model != null) {
                        intent.putExtra("projectName", model.getName());
                    }
                    context.startActivity(intent);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create(false).show();
        }
    }

    // 是否正在编辑水印
    private boolean isEditingWatermark() {
        // True while the CG container is visible holding a watermark.
        return (cgContainerView != null && cgContainerView.getVisibility() == View.VISIBLE && cgContainerView.isWatermark);
    }

    /**
     * 更新导出状态
     */
    private void updateSave() {
        // Complete is disabled while editing a watermark, while the CG range is shown, or while
        // the clip or audio menu is open.
        if (isEditingWatermark()) {
            mvTitle.setTvLeftClickAble(false);
            return;
        }
        if (timeLineView.getCGTrackIsShow()) {
            mvTitle.setTvLeftClickAble(false);
        } else if (mvMenuView.getMatterMenuIsShow()) {
            mvTitle.setTvLeftClickAble(false);
        } else if (mvMenuView.getAudioMenuIsShow()) {
            mvTitle.setTvLeftClickAble(false);
        } else {
            mvTitle.setTvLeftClickAble(true);
        }
    }

    /**
     * 更新合成状态
     */
    private void updateBuild() {
        // Export follows the same rules as Complete and also needs a non-empty timeline.
        if (isEditingWatermark()) {
            mvTitle.setTvRightClickAble(false);
            return;
        }
        if (timeLineView.getCGTrackIsShow()) {
            mvTitle.setTvRightClickAble(false);
        } else if (timelineDataOperate.data() == null || timelineDataOperate.data().getDuration() <= 0) {
            mvTitle.setTvRightClickAble(false);
        } else if (mvMenuView.getMatterMenuIsShow()) {
            mvTitle.setTvRightClickAble(false);
        } else if (mvMenuView.getAudioMenuIsShow()) {
            mvTitle.setTvRightClickAble(false);
        } else {
            mvTitle.setTvRightClickAble(true);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.i("========", "onActivityCreated");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.i("========", "onActivityStarted");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.i("========", "onActivityResumed");
    }

    /**
     * Pausing any activity of the app cancels a running export.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        if (isComposing)
            engine.stopCompile(CXEngineInterface.StopReason.cancel);//停止合成
        Log.i("========", "onActivityPaused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.i("========", "onActivityStopped");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.i("========", "onActivitySaveInstanceState");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.i("========", "onActivityDestroyed");
    }

    private double getNewSpeed(double value, double oldSpeed, double oldFirstTime, double oldDuration) {
        // Steps the speed by doubling the current value and wraps to 0.25 once it would pass 2, so
        // 0.25, 0.5, 1, 2 lead back to 0.25. The candidate is taken when the sum of the other
        // three arguments divided by it exceeds 1; at the call site that sum is 4 s, and 4 / 2 = 2
        // is accepted. Otherwise the same candidate is tried again and the original value comes
        // back.
        double newSpeed = value;
        for (int i = 0; i < 4; i++) {
            double compareSpeed = 0;
            if (newSpeed * 2 > 2) {
                compareSpeed = 0.25;
            } else {
                compareSpeed = newSpeed * 2;
            }
            double newDuration = (oldSpeed + oldFirstTime + oldDuration) / compareSpeed;
            if (newDuration > 1.0 * 1.0)
                return compareSpeed;
        }
        return value;
    }
}
