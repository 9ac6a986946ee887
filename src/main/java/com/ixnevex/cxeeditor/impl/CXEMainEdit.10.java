package com.ixnevex.cxeeditor.impl;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;
import com.google.gson.Gson;
import com.luoxudong.app.threadpool.ThreadPoolHelp;
import com.ixnevex.cxedata.interfaces.Common.CXImageCropKeyFrame;
import com.ixnevex.cxedata.interfaces.Engine.CXEEngineCoreData;
import com.ixnevex.cxedata.interfaces.Engine.CXEEngineFileClip;
import com.ixnevex.cxedata.interfaces.Timeline.CXEClipType;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClip;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClipDataHandle;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrack;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrackType;
import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.baseactivity.CXEAppSetTools;
import com.ixnevex.cxeeditor.baseactivity.CXEBaseActivity;
import com.ixnevex.cxeeditor.iface.CXECheckedMediaModel;
import com.ixnevex.cxeeditor.iface.CXEEditClip;
import com.ixnevex.cxeeditor.iface.CXEOutMediaCallBack;
import com.ixnevex.cxeeditor.impl.bottomView.CXEBottomMenuView;
import com.ixnevex.cxeeditor.impl.data.CXEEditTranslate;
import com.ixnevex.cxeeditor.impl.data.CXEMediaMatterModel;
import com.ixnevex.cxeeditor.impl.dialog.CXEBottomMenu;
import com.ixnevex.cxeeditor.impl.dialog.CXEBottomMenuItem;
import com.ixnevex.cxeeditor.impl.net.utils.CXEDownloadUtil;
import com.ixnevex.cxeeditor.impl.timeline.CXETimelineView;
import com.ixnevex.cxeeditor.impl.utils.CXEDateUtils;
import com.ixnevex.cxeeditor.impl.utils.CXEEngineOperate;
import com.ixnevex.cxeeditor.impl.utils.CXETimelineDataOperate;
import com.ixnevex.cxeeditor.impl.view.CXEActivityTitleView;
import com.ixnevex.cxeeditor.impl.view.CXEMediaControlView;
import com.ixnevex.cxeeditor.impl.view.CXERecordAudioViewListener;
import com.ixnevex.cxengine.CXEngineInterface;
import com.ixnevex.cxeutility.source.CXEPath;
import com.ixnevex.cxeutility.source.Json.CXEJsonNodeType;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 视频编辑界面
 */
public class CXEMainEdit extends CXEBaseActivity implements Application.ActivityLifecycleCallbacks, CXERecordAudioViewListener
{
	private Context context;

	private CXEBottomMenuView            mvMenuView;
	private CXEMediaControlView          mediaControlView;
	private CXEActivityTitleView         mvTitle;
	private CXETimelineView              timeLineView; //时间线
	private CXEMediaPlayView mediaPlayView; // 播放

	private CXEEngineOperate engine             = new CXEEngineOperate();
	private CXETimelineDataOperate       timelineDataOperate;
	private CXEEditUndoRedo           undoredo;
	private boolean                      isNewPrograme  = true;
	private UUID                         uuidData;
	private int                          insertPosition = 0;
	private int                          projectId;
	private Handler handler;
	private boolean isLoadEnd = false;

	/**
	 * Stores the index of the selected video clip in insertPosition, or -1 when nothing is
	 * selected.
	 */
	private void getInsertPosition()
	{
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
		if (!CXEAppSetTools.getInstance().isSetOutMeida() || !CXEAppSetTools.chooseOutMediaEnable)
		{
			toMediaPickter();
			return;
		}

		showCheckMediaDialog();
	}

	private void setOutMediaCallBack()
	{
		// One-element arrays let the anonymous callbacks below update state captured from this
		// method.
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

						// Models are built only once every announced file has reported, i.e. when
						// the count set by setMediaTotal equals the number of results collected;
						// failed downloads are then dropped.
						if (total[0] == list.size())
						{
							List<CXEMediaMatterModel> photos = new ArrayList<>();

							for (CXEDownloadUtil.DownFileInfo info : list)
							{
								if (info.isSuccess())
								{

									CXEMediaMatterModel photo = new CXEMediaMatterModel();
									// Only names ending in ".mp4" count as video; for those the
									// trim range covers the whole file, in seconds.
									boolean             isV   = info.getFileName().endsWith(".mp4");

									photo.setVideo(isV);
									photo.trimIn = 0;
									if (isV)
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
		double    suration = 0;
		MediaPlayer mp2    = new MediaPlayer();
		// The path is turned into a file URI for the player.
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
			// An unreadable file yields a duration of 0.
			return 0.0;
		}

		// MediaPlayer reports milliseconds, so 12345 ms becomes 12.345 s.
		suration = mp2.getDuration() / 1000.0;

		mp2.reset();

		return suration;
	}

	/**
	 * -- 弹出选择菜单栏，可以选择本地相册或者是我的素材
	 */
	private void showCheckMediaDialog()
	{
		// The insert position is captured before either picker opens, while the current selection
		// is still valid.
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
					// The download callback has to be registered before the external picker is
					// shown so its result reaches this screen.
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
		// Negative durations are shown as zero.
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
			// The undo snapshot is opened before any timeline change so that the add can be
			// reverted as one step.
			undoredo.preAddUndo();

			CXEUndoRedoAddClips data          = new CXEUndoRedoAddClips();
			CXETimelineClipDataHandle data11 = timeLineView.getCurrentClipDatas(true); //插入的位置
			CXETimelineClip           clip   = CXEEditTranslate.clipHandle2Data(data11);
			// The selected clip's transition data and the next clip's transition-in length are
			// recorded before the transition is removed, so undo can restore both.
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
				// An index of -1 means no clip was selected, so the clips go to the very start of
				// the video track.
				position[0] = 0;
				index[0] = 0;
			}

			timelineDataOperate.addTimelineData(index[0], position[0], clips);

			data.position = position[0];
			data.index = index[0];

			data.clips = clips;
			undoredo.addUndo(CXEUndoRedoType.AddClip, data);
		}

		// The view is refreshed only after the data has changed; the clip before the inserted
		// block (index - 1) and the one after it (index + clip count) get their durations
		// recalculated.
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
		super.onActivityResult(requestCode, resultCode, data);

		//返回更新界面
		if (requestCode == 11 && resultCode == 1)
		{
			if (data == null)
			{
				return;
			}

			int playPostion = data.getIntExtra("playPosition", 0);
			List<CXEMediaMatterModel> photoChoosedDatas = (List<CXEMediaMatterModel>) data.getSerializableExtra("listPhoto");
			addMediaToView(playPostion, photoChoosedDatas);
		}
		else if (requestCode == resultCode && resultCode == 111)
		{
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
			boolean isFullScreen = data.getBooleanExtra("isFullScreen", true);
			boolean isAction     = data.getBooleanExtra("isAction", true);
			//控制是否全屏显示

			clip.setImageCropIsAction(isAction);
			clip.setImageCropIsFullScreen(isFullScreen);
			RectF rect1 = data.getParcelableExtra("rect1");
			RectF rect2 = data.getParcelableExtra("rect2");

			// With cropping on, keyframes 0 and 1 span the clip: an animated crop moves from rect1
			// to rect2, a static crop uses rect1 at both ends.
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
				// A null keyframe list means full-screen display with no crop.
				keyFrames = null;
			}

			clip.setImageCropKeyFrames(keyFrames);

			undoData.keyFramesNew = keyFrames;
			// The engine is re-initialized and attached to the surface again after returning from
			// the crop screen, whether or not a result was delivered.
			initlizeCGController();
			initializationEngine();
			engine.setView(mediaPlayView.getSurfaceView());

			// The timeline is loaded into the engine off the UI thread; undo registration, seeking
			// and the watermark check are posted back through the handler.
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

						// Without a handler the crop change is applied but no undo entry is
						// recorded.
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
									// With no timeline view the engine seeks to just after zero.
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
		try
		{
			onActivityTitleListener.tvLeftClick();
		}
		catch (Exception e)
		{
			// If the title bar's back handler throws, the user is sent back to the project list
			// with the activity stack above it cleared.
			Intent intent = new Intent(context, CXEProject.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	public CXEMediaMatterModel clip2CXEMediaMatterModel(CXETimelineClip clip)
	{
		CXEMediaMatterModel photo = new CXEMediaMatterModel();

		photo.setDuration(clip.getDuration());

		Gson gson = new Gson();
		// The clip is serialized and parsed again to read its "url_" field.
		CXEJsonNodeType json = gson.fromJson(gson.toJson(clip.getClip()), CXEJsonNodeType.class);

		photo.setUrl(json.get("url_"));

		photo.setVideo(!photo.getUrl().endsWith("jpg"));
		photo.setImagePath(photo.getUrl().replace("file://", ""));

		return photo;
	}

	/**
	 * -- 更新标题栏的时间显示
	 */
	private void updateTitleTime()
	{
		double time = CXEDateUtils.getRounded(timelineDataOperate.data().getDuration());
		mvTitle.setTitleContent(CXEDateUtils.getVideoDuration(time, false, true));
	}

	/**
	 * -- 更新视频编辑视图中的ToolBar的状态
	 */
	private void updatePlayToolbar()
	{
		// While a watermark is being edited only adding is disabled, and the remaining buttons are
		// left as they are.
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

			// Nothing can be added after a trailer clip.
			if (clip != null && clip.getClipType() == CXEClipType.Trailer)
			{
				mediaControlView.setPlayAddEnadble(false);
			}
			else
			{
				mediaControlView.setPlayAddEnadble(true);
			}
		}

		double current = timeLineView.getCurrentTime();

		// At time 0 there is nothing to step back to.
		if (current == 0)
		{
			mediaControlView.setPlayLastEnadble(false);
		}

		// On an empty timeline, or with the playhead at the end, play and next are disabled.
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
		updateSave();
		updateSaveAndBuildState();
	}

	/**
	 * 更新编译按钮的状态
	 */
	private void updateBuildButtonStatus()
	{
		updateBuild();
	}

	private void updateFxPannel()
	{
		mvMenuView.updateFxPannel();
	}

	private void updateCutImage()
	{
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
		// The playhead offset and the clip length both exclude transitions. Example: clip at 10 s
		// with 0.5 s transitions in and out, 6 s long, playhead at 12 s gives offset 1.5 and
		// length 5; cutting is enabled because 1.5 >= 1 and 5 - 1.5 > 1.
		double currentPosition =timeLineView.getCurrentTime() - clip.getPosition() - clip.getTransitionInDuration();
		double duration = delegate.getClipDuration(clip) - clip.getTransitionOutDuration() - clip.getTransitionInDuration();
		// A cut needs at least 1 s of material on both sides of the playhead.
		if (currentPosition <1 || duration - currentPosition <=1)
		{
			mvMenuView.updateMatterCutImage(false);
		}
		else
		{
			mvMenuView.updateMatterCutImage(true);
		}

		mvMenuView.updateMatterMenuAddressState(clip.getGeoinformation());
	}

	private void updateUndoRedoState(boolean forceDisable)
	{
		// Undo and redo are off when forced or while the CG track is shown; otherwise they follow
		// the undo manager.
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
		updateSave();
		updateBuild();
	}

	private void updateAddState()
	{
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

	public void saveTimelineData()
	{
		timelineDataOperate.save();
	}

	/**
	 * 初始化得到project的值
	 */
	private void initializationTimelineData()
	{
		uuidData = (UUID) getIntent().getSerializableExtra("uuid");
		isNewPrograme = getIntent().getBooleanExtra("isNewPrograme", true);
		projectId = getIntent().getIntExtra("projectId", 0);
		timelineDataOperate = new CXETimelineDataOperate(uuidData);

		List<CXEMediaMatterModel> photoChoosed = (List<CXEMediaMatterModel>) getIntent().getSerializableExtra("listPhoto");
		List<CXEEditClip>         clips        = CXEEditTranslate.selectedClips2EditClips(photoChoosed);

		// A new project is built from the picked media and saved at once; an existing one is
		// loaded from the JSON stored under its UUID.
		if (isNewPrograme)
		{
			timelineDataOperate.buildTimelineData(clips);

			saveTimelineData();
			// In both cases the video track is linked back to its timeline.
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
		getBaseContext();

		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		CXEngineInterface.InitParam param = new CXEngineInterface.InitParam();

		param.context = getBaseContext();
		param.assetManager = getAssets();
		// Buffer size and sample rate come from the device's audio output; the format is fixed at
		// 16-bit stereo.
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
		updateBGMState();
		updateTitleTime();
		updatePlayToolbar();
		updateCompleteButtonStatus();
		updateBuildButtonStatus();
		updateUndoRedoState(false);
		updataProject();
		updateFxPannel();

		// The effect adjustment mode is entered again when the material mask is showing.
		if (mvMenuView.isShowMatterMask())
		{
			enterFxAdjust(true);
		}

		updateCutImage();
		updateAudioMenueState();
		updateMatterState();
		mvMenuView.updateTitilesAndTrailer();
	}

	/**
	 * The index refers to the video track; a missing track or clip leaves the menu unchanged.
	 */
	public void updateAudioClipAddressState(int index)
	{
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
		return timelineDataOperate;
	}
}
