package com.ixnevex.cxeeditor.impl;

import android.app.Application;
import android.content.Context;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.util.SizeF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCG;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGAlignment;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGImage;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGObject;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGTitle;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGType;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClip;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrack;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrackType;
import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.baseactivity.CXEBaseActivity;
import com.ixnevex.cxeeditor.impl.bottomView.CXEBottomMenuView;
import com.ixnevex.cxeeditor.impl.cgView.CXECGContainerItem;
import com.ixnevex.cxeeditor.impl.cgView.CXECGContainerItemType;
import com.ixnevex.cxeeditor.impl.cgView.CXECGContainerView;
import com.ixnevex.cxeeditor.impl.cgView.CXECGImageView;
import com.ixnevex.cxeeditor.impl.cgView.CXECGTitleLabel;
import com.ixnevex.cxeeditor.impl.cgView.CXEKeyboardToolBarDelegate;
import com.ixnevex.cxeeditor.impl.cgView.CXEKeyboardToolbar;
import com.ixnevex.cxeeditor.impl.cgView.CXETittleWordView;
import com.ixnevex.cxeeditor.impl.data.CXERecordAudioDataManager;
import com.ixnevex.cxeeditor.impl.data.CXERecordAudioInfoItem;
import com.ixnevex.cxeeditor.impl.music.CXEAudioItem;
import com.ixnevex.cxeeditor.impl.music.CXEAudioType;
import com.ixnevex.cxeeditor.impl.music.CXEChoseAudioView;
import com.ixnevex.cxeeditor.impl.timeline.CXETimelineView;
import com.ixnevex.cxeeditor.impl.utils.CXEAudioInstance;
import com.ixnevex.cxeeditor.impl.utils.CXEEngineOperate;
import com.ixnevex.cxeeditor.impl.utils.CXETimelineDataOperate;
import com.ixnevex.cxeeditor.impl.view.CXEActivityTitleView;
import com.ixnevex.cxeeditor.impl.view.CXEMediaControlView;
import com.ixnevex.cxeeditor.impl.view.CXERecordAudioView;
import com.ixnevex.cxeeditor.impl.view.CXERecordAudioViewListener;
import com.ixnevex.cxengine.CXEngineInterface;
import com.ixnevex.cxeutility.source.Json.CXEJsonNode;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

public class CXEMainEdit extends CXEBaseActivity implements Application.ActivityLifecycleCallbacks,
		CXERecordAudioViewListener {

	private Context context;

	private RelativeLayout re;
	private CXEActivityTitleView mvTitle;
	private CXEMediaControlView mediaControlView;
	private CXEMediaPlayView mediaPlayView;
	private CXETimelineView timeLineView;
	private View viewLabelLine;
	private TextView tvNowTime;
	private RelativeLayout reTimeline;
	private CXEBottomMenuView mvMenuView;
	private CXEChoseAudioView choseAudioView;

	private Handler handler;
	private int widthScreen = 0;
	private int screenType;
	private boolean isPlaying = false;
	
	private CXEEngineOperate engine = new CXEEngineOperate();
	
	private CXEEditUndoRedo 	undoredo;
	private CXETimelineDataOperate 	timelineDataOperate;
	
	private CXETittleWordView tittlewordView = null;
	private CXECGContainerView cgContainerView = null;
	private CXEKeyboardToolbar keyBoard = null;
	/**
	 * While false, text typed in the keyboard toolbar is not passed to the container.
	 */
	private boolean isEditCGContainer = false;
	
	private CXERecordAudioView recordAudioView = null;
	private MediaPlayer player;
	/**
	 * Timeline seconds at which the last recording started, and the seek target for every record
	 * callback.
	 */
	private double recordPreviousPlayPoint = 0;

	void saveCGContainer(boolean notify_engine){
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
			// Only the first clip of the track is edited.
			clip = (CXETimelineClip) track.getClips().get(0);
			if (clip == null){
				return;
			}
			// This snapshot must be taken before any field below is overwritten. The edit undo
			// entry restores this pre-edit state, so moving it later would record the new state
			// instead.
			oldTrackClipJson = track.clip2Json(clip.getIdentify());
		}
		else{//add new
			track = this.timelineDataOperate.data().addTrack(this.cgContainerView.isWatermark ? CXETimelineTrackType.WaterMark : CXETimelineTrackType.CG);
			if (track == null){
				return;
			}
			
			// A watermark clip is added with begin 0 and duration 0. A CG clip starts at the
			// cursor and lasts 4.0 seconds.
			if( this.cgContainerView.isWatermark )
				clip = track.addCG(0, 0);
			else
				clip = track.addCG(this.timeLineView.getCurrentTime(), 4.0);
			
			if (clip == null){
				return;
			}
			isAddNew = true;
		}
		
		// This runs before the object loop, which copies clip.getPosition() and clip.getDuration()
		// into each object.
		calculateCgPositionDuration(clip);
		CXETimelineCG cg = (CXETimelineCG) clip.getClip();
		
		ArrayList<PointF> positions = new ArrayList<PointF>();
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)this.cgContainerView.getLayoutParams();
		positions.add(new PointF(lp.leftMargin, lp.topMargin));
		cg.setPositions(positions);
		cg.setSize(new SizeF(lp.width, lp.height));
        cg.setMVSize(new SizeF(mediaPlayView.getMeasuredWidth(), mediaPlayView.getMeasuredHeight()));
        cg.setScaleX((float) this.cgContainerView.getScaleX());
        cg.setScaleY((float) this.cgContainerView.getScaleY());
        cg.setTranslationX((float) this.cgContainerView.getTranslationX());
        cg.setTranslationY((float) this.cgContainerView.getTranslationY());
        cg.setRotation((float) this.cgContainerView.getRotation());
		cg.setTextRoate(this.cgContainerView.getTextRoate());

		CXETimelineCGObject object;
		// When updating, container item i is matched to cg object i, so both lists must keep the
		// same order. A null item is skipped but still uses up its index.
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
					object = (CXETimelineCGObject) cg.getObjects().get(i);
				}
				CXETimelineCGImage image = (CXETimelineCGImage)object;
				CXECGImageView v = (CXECGImageView)item.view;
				lp = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
                image.imagePath = v.getImgPath();
				image.size = new SizeF(lp.width, lp.height);
				image.position = new PointF(lp.leftMargin, lp.topMargin);
				image.isAnimation = false;
				image.type = CXETimelineCGType.Image;
				// New objects start at 0.0. Updated objects take the clip's position as their
				// begin time.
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
					object = (CXETimelineCGObject) cg.getObjects().get(i);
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
                // The view's rotation is stored negated, e.g. a view turned 15 degrees is saved as
                // -15.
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

		// With notify_engine set, the data is saved and the current-time CG refreshed, but no undo
		// entry is recorded. Only the other branch records undo.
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
                // For an added CG the undo entry holds the clip as just written. For an edit it
                // holds the snapshot taken before writing.
                undo.json = track.clip2Json(clip.getIdentify());
                undo.notifyEngineType = CXEUndoRedoNotifyEngineType.Seek;
                this.undoredo.addUndo(CXEUndoRedoType.AddCGEffect, undo);
			}
			else{
				// An unedited container records no undo entry and only refreshes the CG at the
				// current time.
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

		// Every path that reaches here hides and detaches the container. The early returns above
		// leave it attached and leave isEditCGContainer set.
		this.cgContainerView.setVisibility(View.GONE);
		this.mediaPlayView.removeView(this.cgContainerView);
		this.isEditCGContainer = false;
	}



	private void toobarKeyboardLisener(){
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
				// Text changes reach the container only while a CG is being edited.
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
		
		// The record view reports review, accept, stop and record events back through the listener
		// methods below.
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
		
		File file = new File(path);
		if( !file.exists() )
			return;

		this.player = MediaPlayer.create(this.context, Uri.fromFile(file));
		this.player.start();
		this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

			@Override
			public void onCompletion(MediaPlayer player) {
				// When playback ends, the engine goes back to the record start and the stop
				// control is hidden.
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
    	File file = new File(audioPath);
		if( !file.exists() )
			return;
		
		// The player reports milliseconds. The audio item gets whole seconds by integer division
		// while the record info keeps milliseconds, e.g. 61500 ms gives 61 on the item and 61500
		// in the record info.
		int duration = (int)CXEAudioInstance.getInstance().bindMediaPlayer(this.context, audioPath).getDuration();
		String title = CXERecordAudioDataManager.getInstance().generateAudioName(this.context);
		
		UUID uuid = UUID.randomUUID();
		String identify = uuid.toString();
		CXEAudioItem item = new CXEAudioItem(audioPath, title, CXEAudioType.AudioRecord, true, identify, duration/1000);
		this.addAudio(item);
		
		// A failure to store the record info is only logged, and the clip already added to the
		// timeline stays.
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
    	if( this.player != null && this.player.isPlaying() ){
			this.player.stop();
			this.seekToPosition(recordPreviousPlayPoint);
		}
    }
    
    @Override
    public void startRecord(){
    	// The cursor time is remembered here so that review, stop, reset, accept and finish all
    	// return the engine to where recording began.
    	this.recordPreviousPlayPoint = this.timeLineView.getCurrentTime();
    	this.engineplay();
    }
    
    @Override
    public void finishRecord(){
    	this.seekToPosition(recordPreviousPlayPoint);
    }
    
	/**
	 * The seek is posted to the handler, and the engine is stopped before seeking. The engine's
	 * completion callback is posted back to the handler again before engineNotify runs.
	 */
	private void seekToPosition(double play_position){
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
		widthScreen = CXEAppConstants.screenWidth;

		RelativeLayout.LayoutParams layoutLineLable = (RelativeLayout.LayoutParams) viewLabelLine.getLayoutParams();
		// This places a 4 px cursor line centred on the screen, e.g. a width of 1080 gives a left
		// margin of 538, spanning 538 to 542.
		layoutLineLable.leftMargin = widthScreen / 2 - 2;
		layoutLineLable.width = 4;
		viewLabelLine.setLayoutParams(layoutLineLable);
		viewLabelLine.setVisibility(View.VISIBLE);

		this.setMediaPlayViewSize();
		timeLineView.setView();
	}

	private void setMediaPlayViewSize() {
		// Types 0 and 1 both use 16:9. Any other value leaves the player size unchanged.
		if (screenType == 0 || screenType == 1) {
			setPlayerSize16To9();
		} else if (screenType == 2) {
			setPlayerSize16To16();
		} else if (screenType == 3) {
			setPlayerSize9To16();
		}
	}
	
	private void setPlayerSize16To16() {
		RelativeLayout.LayoutParams layoutPlayView = (RelativeLayout.LayoutParams) mediaPlayView.getLayoutParams();
		layoutPlayView.height = widthScreen;
		// 当比例为1:1时因为宽高都等于屏幕宽所以当高充满屏宽的一半时就不充满了
		if (layoutPlayView.height > CXEAppConstants.screenHeight * 0.45) {
			// The cap is 45% of the screen height, e.g. a height of 1920 caps at 864, so a 1080
			// wide screen gets an 864 by 864 player.
			layoutPlayView.height = CXEAppConstants.screenHeight * 9 / 20;
			layoutPlayView.width = layoutPlayView.height;
		}
		mediaPlayView.setLayoutParams(layoutPlayView);
		mediaPlayView.updateViewHeight(widthScreen);
		CXEAppConstants.playerHeight = widthScreen;
		mediaPlayView.invalidate();
	}

	private void setPlayerSize9To16() {
		RelativeLayout.LayoutParams layoutPlayView = (RelativeLayout.LayoutParams) mediaPlayView.getLayoutParams();
		layoutPlayView.height = widthScreen * 16 / 9;
		// 1:1和9:16比例下 有可能高超出一半屏幕，超出则高就是屏幕一半，把宽度也按比例缩小。
		if (layoutPlayView.height > CXEAppConstants.screenHeight * 0.45) {
			layoutPlayView.height = CXEAppConstants.screenHeight * 9 / 20;
			// The division happens first and truncates, e.g. a height of 864 gives 864/16*9 = 486.
			layoutPlayView.width = layoutPlayView.height / 16 * 9;
		}
		mediaPlayView.setLayoutParams(layoutPlayView);
		mediaPlayView.updateViewHeight(widthScreen * 16 / 9);
		CXEAppConstants.playerHeight = widthScreen * 16 / 9;
		mediaPlayView.invalidate();
	}

	private void setPlayerSize16To9() {
		RelativeLayout.LayoutParams layoutPlayView = (RelativeLayout.LayoutParams) mediaPlayView.getLayoutParams();
		// Integer division truncates, e.g. a width of 1080 gives 607.
		layoutPlayView.height = widthScreen * 9 / 16;
		mediaPlayView.setLayoutParams(layoutPlayView);
		mediaPlayView.updateViewHeight(widthScreen * 9 / 16);
		CXEAppConstants.playerHeight = widthScreen * 9 / 16;
		mediaPlayView.invalidate();
	}



	private void addAudio(CXEAudioItem item){
    	if( item == null )
    		return;
    	
    	this.undoredo.preAddUndo();
		
		CXEUndoRedoAddAudio _undoAddAudio = new CXEUndoRedoAddAudio();
		// The whole audio track is captured as JSON before the clip is added, so undo can restore
		// the track as it was.
		_undoAddAudio.track = this.timelineDataOperate.audioTrackJson();
		// The undo copy is built with an empty identifier and zero duration, and the real duration
		// is set on the next line.
		_undoAddAudio.item = new CXEAudioItem(item.path, item.name, item.type, item.valid, "", 0);
		_undoAddAudio.item.duration = item.duration;
		_undoAddAudio.position = this.timeLineView.getCurrentTime();

		try{
            // The audio track is created the first time audio is added.
            if (this.timelineDataOperate.audioTrack() == null)
            	this.timelineDataOperate.addAudioTrack();

            // If the URL is rejected, no clip is added but the undo entry below is still recorded.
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
		super.setListener();
		mvTitle.setCallback(onActivityTitleListener);
		mediaControlView.setOnMediaControlListener(onMediaControlListener);// 播放
		choseAudioView.setDelegate(choseAudioDelegate);// 音乐
		mvMenuView.setOnMediaClipMenuViewListener(onMediaClipMenuViewListener);// 所有的切换界面
		mediaPlayView.setOnTouchListener(onTouchListener);// 视频界面的点击事件
	}
	
}
