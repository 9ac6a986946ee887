package com.ixnevex.cxeeditor.impl;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.SizeF;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.imagepipeline.webp.WebPFrame;
import com.facebook.imagepipeline.webp.WebPImage;
import com.luoxudong.app.threadpool.ThreadPoolHelp;
import com.ixnevex.cxedata.interfaces.Engine.CXEEngineCoreData;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCG;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGImage;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGObject;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGTitle;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGType;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClip;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineGeoinformationDescription;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineGeoinformationDisplayStatusType;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrack;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrackType;
import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.baseactivity.CXEBaseActivity;
import com.ixnevex.cxeeditor.impl.bottomView.CXEBottomMenuView;
import com.ixnevex.cxeeditor.impl.cgView.CXEBaseTemplate;
import com.ixnevex.cxeeditor.impl.cgView.CXECGContainerItemType;
import com.ixnevex.cxeeditor.impl.cgView.CXECGContainerView;
import com.ixnevex.cxeeditor.impl.cgView.CXECGImageView;
import com.ixnevex.cxeeditor.impl.cgView.CXECGTitleLabel;
import com.ixnevex.cxeeditor.impl.cgView.CXEFonts;
import com.ixnevex.cxeeditor.impl.cgView.CXETittleWordView;
import com.ixnevex.cxeeditor.impl.data.CXEEditGlobal;
import com.ixnevex.cxeeditor.impl.data.CXEFxCreatorImpl;
import com.ixnevex.cxeeditor.impl.music.CXEAudioType;
import com.ixnevex.cxeeditor.impl.music.CXEChoseAudioView;
import com.ixnevex.cxeeditor.impl.timeline.CXETimelineVideoClipView;
import com.ixnevex.cxeeditor.impl.timeline.CXETimelineView;
import com.ixnevex.cxeeditor.impl.utils.CXEEngineOperate;
import com.ixnevex.cxeeditor.impl.utils.CXETimelineDataOperate;
import com.ixnevex.cxeeditor.impl.utils.CXEVideoThumbnail;
import com.ixnevex.cxeeditor.impl.view.CXEProgressView;
import com.ixnevex.cxeeditor.impl.view.CXERecordAudioViewListener;
import com.ixnevex.cxengine.CXEngineFactory;
import com.ixnevex.cxengine.CXEngineInterface;
import com.ixnevex.cxengine.implement.compositing.CXCGController;
import com.ixnevex.cxengine.implement.compositing.CXCGControllerLinstener;
import com.ixnevex.cxengine.implement.compositing.CXCGDataDrawBitmapItem;
import com.ixnevex.cxengine.implement.render.CXRenderContext;
import com.ixnevex.cxeutility.source.CXEPath;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频编辑主界面。
 */
public class CXEMainEdit extends CXEBaseActivity implements Application.ActivityLifecycleCallbacks, CXERecordAudioViewListener {


    private Context context;
    private boolean isPlaying = false;

    private boolean isComposing = false;

    private CXETimelineDataOperate timelineDataOperate;

    private CXETimelineView timeLineView;
    private TextView tvNowTime;

    private int screenType = 0;
    private boolean isFirst = true;


    /**
     * engine 播放引擎控制器。
     */
    private CXEEngineOperate engine = new CXEEngineOperate();


    private void setEngine() {
        engine.setView(mediaPlayView.getSurfaceView());

        // Timeline data is loaded off the main thread. Seeking and the watermark check are posted
        // back through handler.
        ThreadPoolHelp.Builder.fixed(5).builder().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    engine.setTimelineData((CXEEngineCoreData) timelineDataOperate.data());
                    // isLoadEnd becomes true after the first load, before the second
                    // setTimelineData call.
                    isLoadEnd = true;

                    engine.setTimelineData((CXEEngineCoreData) timelineDataOperate.data());

                    // If handler was never created, the initial seek and watermark check are
                    // skipped.
                    if (handler == null)
                        return;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (timeLineView != null) {
                                    // Seeks to the timeline view's current time when there is one;
                                    // otherwise it seeks near the start.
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
        super.onDestroy();
        // Unregisters the lifecycle callbacks of this activity.
        getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    private String currentDateString() {
        // Gives a 14-digit stamp down to the second, so two calls within the same second give the
        // same name.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
    }

    public String getVideoPath() {
        // Recorded audio is named by timestamp with an .mp3 extension under the recordAudio
        // directory.
        return CXEPath.getInstance().recordAudio() + "/" + currentDateString() + ".mp3";
    }

    /**
     * 合成时的进度条对话框
     */
    private CXEProgressView progressView = null;

    /**
     * fxCreator 创建器
     */
    private CXEFxCreatorImpl fxCreator = new CXEFxCreatorImpl();

    /**
     * 选择音频展示类型
     */
    private CXEAudioType chooseAudioType = CXEAudioType.UnKnow;


    private Map<String, WebPImage> gifParseList = new HashMap<>();

    private boolean isLoadEnd = false;


    private void initValues() {

        // A missing screenType extra means 0.
        screenType = getIntent().getIntExtra("screenType", 0);

        isFirst = true;
        CXEPath.builder(this.getApplicationContext());
        CXRenderContext.instance().init(getBaseContext());

        fxCreator.initialization(CXEngineFactory.instance(), this.context);


        CXEEditGlobal.getInstance().setFxCreator(fxCreator);

        initializationTimelineData();

        initlizeGifList();


        // Message what == 1 refreshes the current-time label. Thumbnail results are checked
        // separately and can arrive in the same message.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == 1) {
                    tvNowTime.setText(getThisTimeLen(timeLineView.getCurrentTime()));
                }

                if (msg.obj instanceof CXEVideoThumbnail.RequestThumbnailResult) {

                    final CXEVideoThumbnail.RequestThumbnailResult result = (CXEVideoThumbnail.RequestThumbnailResult) msg.obj;

                    CXETimelineVideoClipView videoClipView = timeLineView.getVideoClipView(result.identify);

                    // Thumbnails are appended only when their loadtime matches the clip view's
                    // current load, so results from an earlier request are dropped.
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


    private CXEChoseAudioView choseAudioView;


    private void chooseAudioFile() {
        choseAudioView.setVisibility(View.VISIBLE);
        // Setting AudioLocal marks the picker as open, so the back key closes it.
        chooseAudioType = CXEAudioType.AudioLocal;
        choseAudioView.setEdit(false);
        choseAudioView.setOnlyChoose(true);
        choseAudioView.reload();
        choseAudioView.setVisibility(View.VISIBLE);
    }


    /**
     * These must match the literals 50 and 10 used in generateGeoinformationView, so the drawn
     * bitmap lands where the on-screen overlay sits.
     */
    static private final Float GeoinformationViewHeight = 50F;
    static private final Float GeoinformationViewLeft = 10F;
    static private final Float GeoinformationViewBottom = GeoinformationViewLeft;

    private View generateGeoinformationView(CXETimelineGeoinformationDescription geoinformation) {
        // Leaves a 10-pixel margin on each side.
        int w = mediaPlayView.getWidth() - 20;

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, 50);

        // The view is 50 high and 10 above the bottom edge. With a play view 720 high, the top
        // margin is 720 - 50 - 10 = 660.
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
        CXCGController.instance().setCGControllerLinstener(new CXCGControllerLinstener() {
            @Override
            public CXCGDataDrawBitmapItem generateDrawBitmapItem(Bitmap bitmap, CXETimelineTrack track, CXETimelineClip currentClip) {
                // A track means an ordinary CG, which uses only the first clip and its first
                // position. No track with a clip means geoinformation, placed at (10, height - 60)
                // with size (width - 20, 50). With 1280x720 that is (10, 660) and 1260x50. With
                // neither, nothing is drawn.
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

                // A video track is added once, as soon as any of its clips has a non-empty address
                // marked show; the break stops a second add.
                for (CXETimelineTrack videoTrack : timelineDataOperate.data().getTracks(CXETimelineTrackType.Video)) {

                    for (CXETimelineClip clip : videoTrack.getClips()) {
                        CXETimelineGeoinformationDescription geoinformation = clip.getGeoinformation();
                        if (geoinformation != null && !geoinformation.address.isEmpty() && geoinformation.displayStatusType == CXETimelineGeoinformationDisplayStatusType.show) {
                            videoTracks.add(videoTrack);
                            break;
                        }
                    }
                }

                // Video tracks carrying geoinformation come after all sub tracks.
                _tracks.addAll(videoTracks);


                return _tracks;
            }

            @Override
            public List<CXETimelineTrack> getCGTracks() {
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

                    // No view is made when the first clip is not a CG, or when it has no objects
                    // or no positions.
                    if (!(clips.get(0).getClip() instanceof CXETimelineCG))
                        return null;

                    CXETimelineCG cg = (CXETimelineCG) clips.get(0).getClip();

                    if (cg.getObjects().size() == 0 || cg.getPositions().size() == 0)
                        return null;

                    ArrayList<CXETimelineCGObject> objects = cg.getObjects();

                    //整个cg的size
                    SizeF cgSize = cg.getSize();

                    PointF cgPosition = cg.getPositions().get(0);


                    // A CG made of a single Title object gets a title word view. Any other mix
                    // goes into a container built object by object.
                    if (objects.size() == 1 && objects.get(0).type == CXETimelineCGType.Title) {
                        CXETimelineCGTitle title = (CXETimelineCGTitle) objects.get(0);
                        CXETittleWordView cgTittleView = new CXETittleWordView(context);
                        // Views built here are read-only previews.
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
                        // The right and bottom margins are the far edges, x + width and y +
                        // height.
                        layoutParamsCG.setMargins(x, y, Math.round(x + cgSize.getWidth()), Math.round(y + cgSize.getHeight()));
                        layoutParamsCG.alignWithParent = true;
                        cgContainerView.setLayoutParams(layoutParamsCG);

                        cgContainerView.resetView();

                        cgContainerView.calculateSizes();

                        // Watermark items are drawn at 0.7 alpha below.
                        boolean waterMark = track.getType() == CXETimelineTrackType.WaterMark;

                        for (CXETimelineCGObject object : objects) {
                            CXECGContainerItemType type = CXECGContainerItemType.Unknown;

                            switch (object.type) {
                                case Image:
                                    type = CXECGContainerItemType.Image;
                                    break;
                                case Title:
                                    // Editable titles map to Edit. Only Text and Image get a child
                                    // view below, so Edit and Unknown objects add nothing.
                                    if (((CXETimelineCGTitle) object).editable)
                                        type = CXECGContainerItemType.Edit;
                                    else
                                        type = CXECGContainerItemType.Text;
                                    break;
                                default:
                                    break;
                            }
                            if (type == CXECGContainerItemType.Text) {//普通文字
                                CXETimelineCGTitle title = (CXETimelineCGTitle) object;
                                CXECGTitleLabel titleView = (CXECGTitleLabel) cgContainerView.appendItem(type, new RectF(), title.textRoate);
                                titleView.isWaterMark = waterMark;
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(title.size.getWidth()),
                                        Math.round(title.size.getHeight()));
                                params.leftMargin = Math.round(title.position.x);
                                params.topMargin = Math.round((title.position.y));
                                titleView.setLayoutParams(params);
                                // Only a lineNumbers of exactly 1 gives a single line.
                                if (1 == title.lineNumbers) {
                                    titleView.setSingleLine(true);
                                } else {
                                    titleView.setSingleLine(false);
                                }
                                titleView.setFontFit(title.fontFitSize);
                                titleView.setEditTextAligin(title.textAlign.getValue());
                                titleView.setText(title.text);

                                if (title.textRoate != 0) {
                                    // The view is rotated the opposite way to textRoate. A value
                                    // of 0 leaves the rotation untouched.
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


                                    if (img.isAnimation) {

                                        // Animated images are looked up by the object's identify
                                        // string.
                                        WebPImage webPImage = gifParseList.get(object.identify.toString());

                                        imageView2.setImgPath(img.imagePath);
                                        // Elapsed milliseconds since the image starts, wrapped to
                                        // the animation length. At time 2.5 with beginTime 1.0 and
                                        // a duration of 400, this is 1500 % 400 = 300. If time is
                                        // before beginTime the result is negative, and
                                        // indexInDurations then returns frame 0.
                                        int delay = (int) ((time - img.beginTime) * 1000) % webPImage.getDuration();
                                        int[] durations = webPImage.getFrameDurations();
                                        WebPFrame webPFrame = webPImage.getFrame(indexInDurations(delay, durations));
                                        int h = webPFrame.getHeight();
                                        int w = webPFrame.getWidth();
                                        // The bitmap is sized to the frame, not to img.size, and
                                        // the layout params below replace the ones set from
                                        // img.size.
                                        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                                        webPFrame.renderFrame(w, h, bitmap);


                                        RelativeLayout.LayoutParams animationLayoutParams = new RelativeLayout.LayoutParams(w, h);
                                        // A frame may cover only part of the animation canvas, so
                                        // its own offset is added to the image's margins to place
                                        // it where it belongs.
                                        animationLayoutParams.leftMargin = webPFrame.getXOffset() + params.leftMargin;
                                        animationLayoutParams.topMargin = webPFrame.getYOffset() + params.topMargin;

                                        imageView2.setLayoutParams(animationLayoutParams);
                                        imageView2.setImageBitmap(bitmap);
                                    } else {
                                        // Matte tracks take bitmaps from the matte data manager,
                                        // and a null result leaves the view empty.
                                        if (track.getType() == CXETimelineTrackType.Matte) {
                                            Bitmap imgBitmap = getMatteDataManager().bitmapByIcon(img.imagePath);
                                            if (imgBitmap != null) {
                                                ((CXECGImageView) imageView).setImageBitmap(imgBitmap);
                                            }
                                        } else {
                                            // Other images try the template first and fall back to
                                            // the animation data manager. The result is set even
                                            // if both return null.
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

    /**
     * Maps a time in milliseconds to the frame whose cumulative duration first reaches it. With
     * durations {100, 100, 200}, a value of 150 passes 100 and stops at 200, giving index 1. A
     * value of 0 or below gives 0. A value beyond the total, or an empty array, also gives 0.
     */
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
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the audio picker and resets its type. The event still goes to super, so
            // the default back handling also runs.
            if (chooseAudioType != CXEAudioType.UnKnow) {
                choseAudioView.setVisibility(View.GONE);
                choseAudioView.resetState();
                chooseAudioType = CXEAudioType.UnKnow;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    public void setPlaying(boolean val) {
        isPlaying = val;

        // The screen stays on only while playing.
        if (isPlaying)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void setComposing(boolean val) {
        isComposing = val;

        // Window flags and the dialog are changed inside a runnable posted to handler, so this
        // method can be called from another thread. It needs handler to be set.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isComposing)
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                else {

                    // A failure while dismissing the progress view is ignored, and the
                    // keep-screen-on flag is still cleared.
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
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list counts as not in the foreground.
        if (appProcesses == null)
            return false;

        final String packageName2 = packageName;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // True only if the process named after this package reports IMPORTANCE_FOREGROUND.
            if (appProcess.processName.equals(packageName2) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    private CXEMediaPlayView mediaPlayView;
    private Handler handler;

    public void delegateSeek(double time) {
        delegate.seek(time, false, false, false);
    }

    private CXEBottomMenuView mvMenuView;

    public void scrollToUpAudioMenu(double time) {

        // The audio out marker is hidden whenever the audio menu is closed, there are no audio
        // clips, or no clip covers the time.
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
            // When a clip covers the time, the marker is shown by that clip's index in the audio
            // track.
            int index = track.getClipIndex(clip);
            timeLineView.showAudioOut(index);
        }
    }
}
