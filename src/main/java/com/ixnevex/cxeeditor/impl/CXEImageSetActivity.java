/*
 * Lets the user choose which part of a still image a clip shows, and whether that crop stays fixed
 * or moves from one box to another. It then previews the result on the engine and returns the
 * choice to the caller. Intent extras (path, isAction, isFullScreen, screenType, optional
 * fractional rect1/rect2 and the model clip) seed the state in initeVales, which must run before
 * the views are sized and wired, because every overlay is sized from imageWidth/imageHeight and
 * positioned from the rects. Touch listeners drag and resize rect1 and rect2 in displayed-image
 * pixels, and updateFragme/updateMove copy them into the frame layouts and the display window.
 * Preview writes fractional crop key frames into a one-clip timeline held by the engine; OK
 * returns the mode flags and both rects as fractions of the displayed image.
 */
package com.ixnevex.cxeeditor.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luoxudong.app.threadpool.ThreadPoolHelp;
import com.ixnevex.cxedata.interfaces.Common.CXImageCropKeyFrame;
import com.ixnevex.cxedata.interfaces.Engine.CXEEngineCoreData;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClip;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrackType;
import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.baseactivity.CXEBaseActivity;
import com.ixnevex.cxeeditor.iface.CXEEditClip;
import com.ixnevex.cxeeditor.impl.utils.CXEEngineOperate;
import com.ixnevex.cxeeditor.impl.utils.CXETimelineDataOperate;
import com.ixnevex.cxeeditor.impl.utils.CXImageLoadUtils;
import com.ixnevex.cxeeditor.impl.view.CXEDisplayWindow;
import com.ixnevex.cxeeditor.impl.view.CXEDragView;
import com.ixnevex.cxengine.CXEngineInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * com.ixnevex.cxeeditor.impl
 * CXEImageSetActivity
 */

public class CXEImageSetActivity extends CXEBaseActivity {
    //    图片显示范围的配置：0、全图 1、局部区域固定 2、局部区域运动（当前为框1） 3、局部区域运动（当前为框2）
    private int showType = 0;
    // 记录点击位置，用于移动对比。
    private int lastX, lastY;
    // 图片选中的子区域
    private Rect rect1, rect2;
    // 当前子区域
    private Rect rectShow;
    private Button btnPart, btnAll, btnActionLeft, btnActionRight, btnPlay, btnEndPlay;
    private TextView tvTopLabel, tvLabel1, tvLabel2;
    private ImageView ivMatter, ivPlay, ivOk, ivCancel;
    private RelativeLayout reOut, reFrame1, reFrame2, rePlay;
    /**
     * Sized to the displayed image and shown only in full-image mode (showType 0), when no boxes
     * are drawn.
     */
    private View viewBG;

    private CXEDisplayWindow mvDisplayWindow;
    private CXEDragView mvBig1, mvBig2;

    /**
     * Hosts the engine's render surface; setView sizes its height from the project aspect before
     * the engine is bound to it.
     */
    private CXEMediaPlayView mediaPlay;
    //选中区域比
    private double ratio = 16d / 9d;
    //选中区域最小像素
    private int minWidth = 200;
    /**
     * Width in displayed pixels of rect1 when no saved rect is passed; the default rect2 is 1.5
     * times this in both dimensions.
     */
    private int defaultWidth = 400;
    /**
     * Largest share of the screen height the displayed image may use; getImageWidthHeight scales
     * the picture down to fit it.
     */
    private double heightPercent = 0.55;
    /**
     * Start values only: imageWidth/imageHeight become the scaled picture size in
     * getImageWidthHeight, and screenWidth/screenHeight are overwritten later from the display.
     */
    private int screenWidth = CXEAppConstants.screenWidth, screenHeight = CXEAppConstants.screenHeight,
            imageWidth = screenWidth, imageHeight = (int) (screenHeight * heightPercent);
    // 运动 或 移动 bool 值，默认为 true 运动
    private boolean isAction = true;
    // 全屏 或 区域，默认为 false 区域
    private boolean isFullScreen = false;
    //工程比例
    private int screenType;

    private String path;
    /**
     * Timeline built from the single model clip; updateEngin edits its first video clip before
     * each preview.
     */
    private CXETimelineDataOperate timelineDataOperate;

    /**
     * Created in initeVales, so it is bound to the thread that runs onCreate; engine callbacks
     * reach the views through it, and its queue is cleared before the engine is released.
     */
    private Handler handler;
    private CXEEngineOperate engine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: sizes and rects must exist before the views are laid out, views must
        // be found before listeners are set, and setEngin needs mediaPlay's surface from findView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_set);
        initeVales();
        findView();
        setView();
        setListener();
        setEngin();
    }

    @Override
    public void initeVales() {
        super.initeVales();
        handler = new Handler();

        // The boolean extras default to moving crop and region mode when absent.
        path = getIntent().getStringExtra("path");
        isAction = getIntent().getBooleanExtra("isAction", true);
        isFullScreen = getIntent().getBooleanExtra("isFullScreen", false);
        screenType = getIntent().getIntExtra("screenType", 0);
        // ratio is width over height for every crop box: screenType 1 gives 16:9, 2 gives 1:1, 3
        // gives 9:16, and any other value falls back to 16:9.
        if (screenType == 1) {
            ratio = 16d / 9d;
        } else if (screenType == 2) {
            ratio = 1d;
        } else if (screenType == 3) {
            ratio = 9d / 16d;
        } else {
            ratio = 16d / 9d;
        }
        // Must come first, because the default box sizes below are taken from imageWidth and
        // imageHeight.
        getImageWidthHeight(path);
        // Half the image width, reduced when rect2 (1.5 times larger) would be taller than the
        // image; e.g. at 16:9 on a 1080×400 image, 540/1.78×1.5≈456 exceeds 400, so the width
        // becomes 400×1.78/1.5≈474.
        defaultWidth = (int) (imageWidth * 0.5);
        if (defaultWidth / ratio * 1.5 > imageHeight) {
            defaultWidth = (int) (imageHeight * ratio / 1.5);
        }
        // A tenth of the image width but never under 100 pixels; a 720-wide image gives 72, which
        // is raised to 100.
        minWidth = (int) (imageWidth * 0.1);
        minWidth = minWidth < 100 ? 100 : minWidth;

        // Centred default; on a 1080×1056 image at 16:9 the box is 540 wide and 303 high, giving
        // (270, 376, 810, 679).
        rect1 = new Rect((imageWidth - defaultWidth) / 2,
                (imageHeight - (int) (defaultWidth / ratio)) / 2, (imageWidth + defaultWidth) / 2,
                (imageHeight + (int) (defaultWidth / ratio)) / 2);
        // rect2 is rect1 scaled by 1.5 around the same centre; with the numbers above it is
        // 810×455 at (135, 300, 945, 755).
        int newWidth = (int) (defaultWidth * 1.5);
        int newHeight = (int) (defaultWidth / ratio * 1.5);
        rect2 = new Rect((imageWidth - newWidth) / 2, (imageHeight - newHeight) / 2,
                (imageWidth + newWidth) / 2, (imageHeight + newHeight) / 2);

        // Saved boxes arrive as fractions of the image size, the same form the OK branch writes,
        // so they map back to pixels at whatever size the image is shown now.
        RectF rect = getIntent().getParcelableExtra("rect1");
        if (rect != null) {
            rect1.left = (int) (imageWidth * rect.left);
            rect1.top = (int) (imageHeight * rect.top);
            rect1.right = (int) (imageWidth * rect.right);
            rect1.bottom = (int) (imageHeight * rect.bottom);
        }
        RectF rect_ = getIntent().getParcelableExtra("rect2");
        if (rect_ != null) {
            rect2.left = (int) (imageWidth * rect_.left);
            rect2.top = (int) (imageHeight * rect_.top);
            rect2.right = (int) (imageWidth * rect_.right);
            rect2.bottom = (int) (imageHeight * rect_.bottom);
        }

        // Full-image mode always uses showType 0 and discards any saved boxes in favour of the
        // centred defaults.
        if (isFullScreen) {
            if (isAction) {
                showType = 0;
            } else {
                showType = 0;
            }
            rect1 = new Rect((imageWidth - defaultWidth) / 2,
                    (imageHeight - (int) (defaultWidth / ratio)) / 2, (imageWidth + defaultWidth) / 2,
                    (imageHeight + (int) (defaultWidth / ratio)) / 2);
            rect2 = new Rect((imageWidth - newWidth) / 2, (imageHeight - newHeight) / 2,
                    (imageWidth + newWidth) / 2, (imageHeight + newHeight) / 2);
        } else {
            // Region mode: moving starts with rect1 active (type 2); fixed uses type 1 and resets
            // rect2 to its default while rect1 keeps any saved value.
            if (isAction) {
                showType = 2;
            } else {
                showType = 1;
                rect2 = new Rect((imageWidth - newWidth) / 2, (imageHeight - newHeight) / 2,
                        (imageWidth + newWidth) / 2, (imageHeight + newHeight) / 2);
            }
        }
    }

    @Override
    public void findView() {
        // The casts assume the view types declared in activity_image_set; a changed type there
        // makes them throw at runtime.
        mvDisplayWindow = (CXEDisplayWindow) findViewById(R.id.act_image_set_mv_light);
        ivMatter = (ImageView) findViewById(R.id.act_image_set_img_file);
        reOut = (RelativeLayout) findViewById(R.id.act_image_set_re_out);
        reFrame1 = (RelativeLayout) findViewById(R.id.act_image_set_re_frame1);
        mvBig1 = (CXEDragView) findViewById(R.id.act_image_set_re_big_1);
        tvLabel1 = (TextView) findViewById(R.id.act_image_set_tv_1);
        reFrame2 = (RelativeLayout) findViewById(R.id.act_image_set_re_frame2);
        mvBig2 = (CXEDragView) findViewById(R.id.act_image_set_re_big_2);
        tvLabel2 = (TextView) findViewById(R.id.act_image_set_tv_2);
        viewBG = findViewById(R.id.view_bg);

        btnPart = (Button) findViewById(R.id.act_image_set_btn_part);
        btnAll = (Button) findViewById(R.id.act_image_set_btn_all);
        btnActionLeft = (Button) findViewById(R.id.act_image_set_btn_action_left);
        btnActionRight = (Button) findViewById(R.id.act_image_set_btn_action_right);
        btnPlay = (Button) findViewById(R.id.act_image_set_btn_play);
        mediaPlay = (CXEMediaPlayView) findViewById(R.id.act_image_set_mv_player);
        rePlay = (RelativeLayout) findViewById(R.id.act_image_set_re_play);
        ivPlay = (ImageView) findViewById(R.id.act_image_set_iv_play);
        btnEndPlay = (Button) findViewById(R.id.act_image_set_btn_end_play);
        ivOk = (ImageView) findViewById(R.id.act_image_set_iv_ok);
        ivCancel = (ImageView) findViewById(R.id.act_image_set_iv_cancel);
        tvTopLabel = (TextView) findViewById(R.id.act_image_set_tv_top_lab);
    }

    @Override
    public void setView() {
        super.setView();
        // Overlays are sized to the image first so that frame margins set by updateFragme share
        // the coordinates of rect1/rect2.
        setImageAndOut();
        updateFragme();
        // Highlights the button for the starting mode; the click handler moves this highlight when
        // the mode changes.
        if (isAction) {
            btnActionLeft.setBackgroundResource(R.drawable.disaplay_window_blue_bg);
            btnActionRight.setBackground(null);
        } else {
            btnActionRight.setBackgroundResource(R.drawable.disaplay_window_blue_bg);
            btnActionLeft.setBackground(null);
        }
        if (isFullScreen) {
            btnAll.setBackgroundResource(R.drawable.disaplay_window_blue_bg);
            btnPart.setBackground(null);
            viewBG.setVisibility(View.VISIBLE);
            tvTopLabel.setText(getString(R.string.full_image_tips));
        } else {
            btnPart.setBackgroundResource(R.drawable.disaplay_window_blue_bg);
            btnAll.setBackground(null);
            viewBG.setVisibility(View.GONE);
            tvTopLabel.setText(getString(R.string.drag_the_box_to));
        }

        setBr();
        RelativeLayout.LayoutParams lm = (RelativeLayout.LayoutParams) mediaPlay.getLayoutParams();
        // A square project uses the screen width as height, 9:16 uses width×16/9, and everything
        // else uses width×9/16; a 1080-wide 16:9 project gives 607.
        int height = screenType == 2 ? CXEAppConstants.screenWidth : (screenType == 3 ? CXEAppConstants.screenWidth * 16 / 9 : CXEAppConstants.screenWidth * 9 / 16);
        lm.height = height;
        // Above 60% of the screen height, the player is capped at 3/5 and given a 9:16 width. On a
        // 1080×1920 screen, a 9:16 project gets 648×1152.
        if (lm.height > CXEAppConstants.screenHeight * 0.6) {
            lm.height = CXEAppConstants.screenHeight * 3 / 5;
            lm.width = lm.height * 9 / 16;
        }
        mediaPlay.setLayoutParams(lm);
        // The player is told the final height separately from its layout params, after the cap
        // below may have changed it.
        mediaPlay.updateViewHeight(lm.height);
        mediaPlay.invalidate();
        // R.mipmap.noclip is passed as the placeholder image.
        CXImageLoadUtils.loadImage(CXEImageSetActivity.this, "file://" + path, R.mipmap.noclip, ivMatter);

    }

    /**
     * Creates and initializes the engine, builds a one-clip timeline from the serialized model
     * extra, and binds the player surface. The timeline is then handed over on a pool thread; an
     * exception there is caught and ignored, and nothing in this class waits for that call to
     * finish.
     */
    private void setEngin() {
        engine = new CXEEngineOperate();
        initializationEngine();

        List<CXEEditClip> clips = new ArrayList<>();
        CXEEditClip editClip = (CXEEditClip) getIntent().getSerializableExtra("model");
        clips.add(editClip);
        // A new random UUID identifies the timeline on each opening of this screen.
        timelineDataOperate = new CXETimelineDataOperate(UUID.randomUUID());
        timelineDataOperate.buildTimelineData(clips);
        engine.setView(mediaPlay.getSurfaceView());
        ThreadPoolHelp.Builder.fixed(5).builder().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    engine.setTimelineData((CXEEngineCoreData) timelineDataOperate.data());
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Fills the engine's InitParam with the base context, the assets, and the device's native
     * output frames-per-buffer and sample rate, with 16-bit stereo fixed. It then logs the
     * display's supported HDR types and reads the display size.
     */
    private void initializationEngine() {
        getBaseContext();
        android.media.AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        CXEngineInterface.InitParam initParam = new CXEngineInterface.InitParam();
        initParam.context = getBaseContext();
        initParam.assetManager = getAssets();
        // AudioManager returns these properties as strings; Integer.parseInt throws on a null or
        // non-numeric value, which would abort onCreate.
        initParam.deviceFramesPerBuffer = Integer.parseInt(am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER));
        initParam.deviceSampleRate = Integer.parseInt(am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE));
        initParam.deviceSampleBits = 16;
        initParam.deviceChannels = 2;
        engine.initialization(initParam);
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        // Display.getHdrCapabilities needs API level 24; the loop only logs each supported type.
        android.view.Display.HdrCapabilities bb = display.getHdrCapabilities();
        int ii[] = bb.getSupportedHdrTypes();
        int size = ii.length;
        Log.i("HDR", "----------------------------------------- hdr --------------------");
        for (int i = 0; i < size; ++i) {
            Log.i("HDR", String.format("openfile:%d", ii[i]));
        }
        // Overwrites the screen size after getImageWidthHeight has already used the constant
        // values, so the image size above is unaffected.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }

    /**
     * Both resize handles get a fixed 100×100 pixel box, whatever the screen density.
     */
    private void setBr() {
        RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) mvBig1.getLayoutParams();
        param1.width = 100;
        param1.height = 100;
        mvBig1.setLayoutParams(param1);

        RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) mvBig2.getLayoutParams();
        param2.width = 100;
        param2.height = 100;
        mvBig2.setLayoutParams(param2);
    }

    /**
     * The image, the dim background, the touch area and the display window all get the same pixel
     * size, so a rect in image pixels means the same spot on each.
     */
    private void setImageAndOut() {
        RelativeLayout.LayoutParams imageparam = (RelativeLayout.LayoutParams) ivMatter.getLayoutParams();
        imageparam.width = imageWidth;
        imageparam.height = imageHeight;
        ivMatter.setLayoutParams(imageparam);

        RelativeLayout.LayoutParams bgparam = (RelativeLayout.LayoutParams) viewBG.getLayoutParams();
        bgparam.width = imageWidth;
        bgparam.height = imageHeight;
        viewBG.setLayoutParams(bgparam);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) reOut.getLayoutParams();
        params.width = imageWidth;
        params.height = imageHeight;
        reOut.setLayoutParams(params);

        RelativeLayout.LayoutParams displayWindow = (RelativeLayout.LayoutParams) mvDisplayWindow.getLayoutParams();
        displayWindow.width = imageWidth;
        displayWindow.height = imageHeight;
        mvDisplayWindow.setLayoutParams(displayWindow);
    }

    /**
     * Shows or hides the boxes for the current showType and keeps rectShow pointing at the active
     * rect: type 1 shows rect1 with its handle, type 2 shows both with rect1 active, type 3 shows
     * both with rect2 active.
     */
    private void updateFragme() {
        //        显示设置：0、全屏 1、局部区域只显示大框 2、3、局部区域运动，显示两个框
        if (showType == 0) {
            mvDisplayWindow.setVisibility(View.GONE);
            reFrame1.setVisibility(View.GONE);
            reFrame2.setVisibility(View.GONE);
            viewBG.setVisibility(View.VISIBLE);
            return;
        }
        if (showType == 1) {

            // If nothing is active yet, rect1 becomes active; the next assignment makes rect1 and
            // rectShow the same object, so dragging rectShow moves rect1.
            if (rectShow == null) {
                rectShow = rect1;
            }
            rect1 = rectShow;

            setFrame1();
            reFrame1.setVisibility(View.VISIBLE);
            tvLabel1.setVisibility(View.GONE);
            reFrame2.setVisibility(View.GONE);
            mvBig1.setVisibility(View.VISIBLE);
            reFrame1.setBackgroundResource(R.drawable.disaplay_window_out_side);
            viewBG.setVisibility(View.GONE);
        } else if (showType == 2) {

            if (rectShow == null) {
                rectShow = rect1;
            }
            rect1 = rectShow;
            setFrame1();
            setFrame2();
            reFrame1.setVisibility(View.VISIBLE);
            reFrame2.setVisibility(View.VISIBLE);
            mvBig1.setVisibility(View.VISIBLE);
            mvBig2.setVisibility(View.GONE);
            reFrame1.setBackgroundResource(R.drawable.disaplay_window_out_side);
            reFrame2.setBackgroundResource(R.drawable.disaplay_window_out_side_no);
            tvLabel1.setVisibility(View.VISIBLE);
            viewBG.setVisibility(View.GONE);

            // Raises rect2's frame above rect1's frame in type 2; type 3 below does the mirror
            // image.
            reFrame2.bringToFront();
        } else if (showType == 3) {

            // Type 3 does the same aliasing with rect2, so drags move the second box.
            if (rectShow == null) {
                rectShow = rect2;
            }
            rect2 = rectShow;
            setFrame1();
            setFrame2();
            reFrame1.setVisibility(View.VISIBLE);
            reFrame2.setVisibility(View.VISIBLE);
            mvBig2.setVisibility(View.VISIBLE);
            mvBig1.setVisibility(View.GONE);
            reFrame2.setBackgroundResource(R.drawable.disaplay_window_out_side);
            reFrame1.setBackgroundResource(R.drawable.disaplay_window_out_side_no);
            viewBG.setVisibility(View.GONE);
            tvLabel1.setVisibility(View.VISIBLE);

            reFrame1.bringToFront();
        }
        // Only types 1 to 3 reach here, because type 0 returns early with the display window
        // hidden.
        mvDisplayWindow.setVisibility(View.VISIBLE);
        updateDisplayWindow();
    }

    /**
     * Called on every drag step; it re-lays only the frames that are visible, then re-centres the
     * display window.
     */
    private void updateMove() {
        if (reFrame1.getVisibility() == View.VISIBLE) {
            setFrame1();
        }
        if (reFrame2.getVisibility() == View.VISIBLE) {
            setFrame2();
        }
        updateDisplayWindow();
    }

    /**
     * Resets rectShow to the rect that matches showType before handing it to the display window,
     * so later drags always mutate the active box.
     */
    private void updateDisplayWindow() {
        if (showType == 3) {
            rectShow = rect2;
        } else {
            rectShow = rect1;
        }
        mvDisplayWindow.setCenterRect(rectShow);
    }

    /**
     * Turns rect1 into the frame's left/top margins and size inside its parent, which shares the
     * image's pixel coordinates.
     */
    private void setFrame1() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) reFrame1.getLayoutParams();
        layoutParams.leftMargin = rect1.left;
        layoutParams.width = rect1.right - rect1.left;
        layoutParams.height = rect1.bottom - rect1.top;
        layoutParams.topMargin = rect1.top;
        reFrame1.setLayoutParams(layoutParams);
    }

    private void setFrame2() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) reFrame2.getLayoutParams();
        layoutParams.leftMargin = rect2.left;
        layoutParams.width = rect2.right - rect2.left;
        layoutParams.height = rect2.bottom - rect2.top;
        layoutParams.topMargin = rect2.top;
        reFrame2.setLayoutParams(layoutParams);
    }

    @Override
    public void setListener() {
        // reOut and both frames share one move listener, so a drag that starts on a frame or on
        // the bare image works the same way.
        reOut.setOnTouchListener(onTouchListener);
        mvBig1.setOnTouchListener(onTouchListenerBR1);
        mvBig2.setOnTouchListener(onTouchListenerBR2);
        // The frames also get the click listener; its branch for the frame ids takes no action and
        // only keeps those ids from reaching the later branches.
        reFrame1.setOnClickListener(click);
        reFrame1.setOnTouchListener(onTouchListener);
        reFrame2.setOnClickListener(click);
        reFrame2.setOnTouchListener(onTouchListener);
        btnPlay.setOnClickListener(click);
        btnEndPlay.setOnClickListener(click);
        ivPlay.setOnClickListener(click);
        btnPart.setOnClickListener(click);
        btnAll.setOnClickListener(click);
        btnActionLeft.setOnClickListener(click);
        btnActionRight.setOnClickListener(click);
        ivOk.setOnClickListener(click);
        ivCancel.setOnClickListener(click);
    }

    // 监听返回事件
    @Override
    public void onBackPressed() {
        // Pending handler posts are removed before the engine is stopped and uninitialized, so a
        // delayed preview runnable cannot run against the released engine; result 111 with no
        // intent is also what cancel returns.
        handler.removeCallbacksAndMessages(null);
        engine.stop();
        engine.uninitialization();
        setResult(111, null);
        this.finish();
    }

    // 本页面大框位置响应
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        // Touch point in the parent's coordinates: the view's left/top plus the local offset, so
        // touches on a frame and on reOut compare against the rects in the same way.
        int x, y;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While no box is active, as when the screen opens in full-image mode, every touch is
            // consumed and nothing moves.
            if (rectShow == null) {
                return true;
            }
            int mx = 0;
            int my = 0;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    x = v.getLeft() + (int) event.getX();
                    y = v.getTop() + (int) event.getY();

                    // Strict hit test on both boxes: a point inside both swaps between type 2 and
                    // 3, a point inside only one activates that one, and type 1 never changes
                    // here. E.g. with rect1 (270,376,810,679) and rect2 (135,300,945,755), a touch
                    // at (500,500) swaps the active box.
                    if (x > rect1.left && x < rect1.right && y > rect1.top && y < rect1.bottom) {
                        if (x > rect2.left && x < rect2.right && y > rect2.top && y < rect2.bottom) {
                            if (showType == 3) {
                                showType = 2;
                                rectShow = rect1;
                                updateFragme();
                                reFrame1.bringToFront();
                            } else if (showType == 2) {
                                showType = 3;
                                rectShow = rect2;
                                updateFragme();
                                reFrame2.bringToFront();
                            }
                        } else {
                            if (showType == 3) {
                                showType = 2;
                                rectShow = rect1;
                                updateFragme();
                            }
                        }
                    } else {
                        if (x > rect2.left && x < rect2.right && y > rect2.top && y < rect2.bottom) {
                            if (showType == 2) {
                                showType = 3;
                                rectShow = rect2;
                                updateFragme();
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Raw screen deltas since the previous event, so each move adds only the step
                    // since the last one.
                    mx = (int) event.getRawX() - lastX;
                    my = (int) event.getRawY() - lastY;
                    // 大框坐标
                    int _left = rectShow.left + mx;
                    int _bottom = rectShow.bottom + my;
                    int _right = rectShow.right + mx;
                    int _top = rectShow.top + my;
                    // 边界限制
                    if (_left < 0) {
                        _left = 0;
                        _right = rectShow.right + _left - rectShow.left;
                    }
                    if (_top < 0) {
                        _top = 0;
                        _bottom = rectShow.bottom + _top - rectShow.top;
                    }
                    // Pinned to the right edge by the same shift; on a 1080-wide image, right 810
                    // plus 300 is pinned to 1080, and left moves by 270 to 540.
                    if (_right > imageWidth) {
                        _right = imageWidth;
                        int temp = _right - rectShow.right;
                        _left = rectShow.left + temp;
                    }
                    // Same for the bottom edge; the top keeps the original height above the image
                    // bottom.
                    if (_bottom > imageHeight) {
                        _bottom = imageHeight;
                        _top = _bottom - rectShow.bottom + rectShow.top;
                    }

                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();

                    // Mutates the active rect in place; because rectShow is the same object as
                    // rect1 or rect2, the box itself moves.
                    rectShow.left = _left;
                    rectShow.right = _right;
                    rectShow.top = _top;
                    rectShow.bottom = _bottom;

                    updateMove();
                    break;
            }
            // Returns false, so the event is not reported as consumed by this listener.
            return false;
        }
    };

    // 本页面大框大小响应
    View.OnTouchListener onTouchListenerBR1 = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Grabbing rect1's handle while rect2 is active makes rect1 active first; type 1 is
            // left as is.
            if (showType == 3) {
                showType = 2;
                rectShow = rect1;
                updateFragme();
            }
            int mx = 0, my = 0;
            double newHeight = 0, newWidth = 0;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    mx = (int) event.getRawX() - lastX;
                    my = (int) event.getRawY() - lastY;
                    // A step with zero movement on either axis only updates the last position;
                    // this also keeps the mx / my below from dividing by zero.
                    if (my == 0 || mx == 0) {
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        return true;
                    }
                    // mx / my is integer division. A result above ratio sizes the box by height,
                    // otherwise by width; e.g. mx 40, my 10 gives 4 > 1.78 (height grows 10),
                    // while mx 10, my 40 gives 0 (width grows 10).
                    if (mx / my > ratio) {
                        int height = rect1.bottom - rect1.top;
                        // The height is kept between minWidth/ratio and the image height; with
                        // minWidth 108 at 16:9 the floor is about 60.
                        if (height + my < minWidth / ratio) {
                            my = (int) (minWidth / ratio) - height;
                        } else if (height + my > imageHeight) {
                            my = imageHeight - height;
                        }
                        newHeight = height + my;
                        newWidth = newHeight * ratio;
                    } else {
                        int width = rect1.right - rect1.left;
                        // The width is kept between minWidth and the image width before the height
                        // is derived from ratio.
                        if (width + mx < minWidth) {
                            mx = minWidth - width;
                        } else if (width + mx > imageWidth) {
                            mx = imageWidth - width;
                        }
                        newWidth = width + mx;
                        newHeight = newWidth / ratio;
                    }
                    // If the box would pass the right or bottom edge, it is shrunk to fit and the
                    // other side is recomputed to keep ratio; left 600 with a width of 540 on a
                    // 1080 image gives 480×270.
                    if ((double) rect1.left + newWidth > imageWidth) {
                        newWidth = imageWidth - rect1.left;
                        newHeight = newWidth / ratio;
                    }
                    if ((double) rect1.top + newHeight > imageHeight) {
                        newHeight = imageHeight - rect1.top;
                        newWidth = newHeight * ratio;
                    }
                    // The top-left corner stays anchored; only right and bottom change, truncated
                    // to whole pixels.
                    rect1.right = rect1.left + (int) newWidth;
                    rect1.bottom = rect1.top + (int) newHeight;
                    // With rect1 active, updateFragme re-lays both frames and the display window
                    // from the new size.
                    updateFragme();
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
            }
            return false;
        }
    };

    // 本页面第二个框大小响应
    View.OnTouchListener onTouchListenerBR2 = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any touch on rect2's handle makes rect2 active (type 3), even from type 1; the
            // sizing below mirrors rect1's handler.
            if (showType != 3) {
                showType = 3;
                rectShow = rect2;
                updateFragme();
            }
            int mx = 0, my = 0;
            double newHeight = 0, newWidth = 0;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    mx = (int) event.getRawX() - lastX;
                    my = (int) event.getRawY() - lastY;
                    if (my == 0 || mx == 0) {
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        return true;
                    }
                    // Same integer quotient rule as rect1: above ratio the height drives the size,
                    // otherwise the width does.
                    if (mx / my > ratio) {
                        int height = rect2.bottom - rect2.top;
                        if (height + my < minWidth / ratio) {
                            my = (int) (minWidth / ratio) - height;
                        } else if (height + my > imageHeight) {
                            my = imageHeight - height;
                        }
                        newHeight = height + my;
                        newWidth = newHeight * ratio;
                    } else {
                        int width = rect2.right - rect2.left;
                        if (width + mx < minWidth) {
                            mx = minWidth - width;
                        } else if (width + mx > imageWidth) {
                            mx = imageWidth - width;
                        }
                        newWidth = width + mx;
                        newHeight = newWidth / ratio;
                    }
                    // Same edge fitting as for rect1, anchored at rect2's top-left.
                    if ((double) rect2.left + newWidth > imageWidth) {
                        newWidth = imageWidth - rect2.left;
                        newHeight = newWidth / ratio;
                    }
                    if ((double) rect2.top + newHeight > imageHeight) {
                        newHeight = imageHeight - rect2.top;
                        newWidth = newHeight * ratio;
                    }
                    rect2.right = rect2.left + (int) newWidth;
                    rect2.bottom = rect2.top + (int) newHeight;
                    updateFragme();
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
            }
            return false;
        }
    };

    // 点击响应
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (v.getId() == R.id.act_image_set_re_frame1 || v.getId() == R.id.act_image_set_re_frame2) {
            }
            // 结束播放
            else if (v.getId() == R.id.act_image_set_btn_end_play) {
                // Hides the player overlay and stops playback; the engine stays initialized for
                // another preview.
                rePlay.setVisibility(View.GONE);
                engine.stop();
            }
            // 重新播放
            else if (v.getId() == R.id.act_image_set_iv_play) {
                // Replay starts from the engine's current position without rebuilding the crop
                // data.
                ivPlay.setVisibility(View.GONE);
                engine.play(new CXEngineInterface.PlayParam(new CXEngineInterface.Notifiable() {
                    @Override
                    public int notify(CXEngineInterface.ActionStage stage, double d1, double d2, String d3) {
                        // Running and preparing are ignored; cancelled and finished touch the
                        // views only through handler posts.
                        if (stage == CXEngineInterface.ActionStage.running || stage == CXEngineInterface.ActionStage.preparing) {
                        } else if (stage == CXEngineInterface.ActionStage.cancelled) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ivPlay.setVisibility(View.VISIBLE);
                                }
                            });
                        } else if (stage == CXEngineInterface.ActionStage.finished) {
                            // On finish, the play icon comes back and the engine seeks to position
                            // 0.01, ready for the next replay.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ivPlay.setVisibility(View.VISIBLE);
                                    engine.seek(new CXEngineInterface.SeekParam(CXEngineInterface.SeekParam.SEEK_TYPE.seek, 0.01,
                                            new CXEngineInterface.Notifiable() {
                                                @Override
                                                public int notify(CXEngineInterface.ActionStage stage, double d1, double d2, String d3) {
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                        }
                                                    });
                                                    return 0;
                                                }
                                            }));
                                }
                            });
                        }
                        return 0;
                    }
                }));
            }
            // 预览：更新引擎数据后从头播放
            else if (v.getId() == R.id.act_image_set_btn_play) {
                // Preview first writes the current boxes into the engine. Seek and play follow 300
                // ms later on the handler, and leaving the screen removes that post if it is still
                // pending.
                rePlay.setVisibility(View.VISIBLE);
                ivPlay.setVisibility(View.GONE);
                updateEngin();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Seeks to 0.0001 before playing, so the preview starts from the beginning
                        // rather than from where a previous run stopped.
                        engine.seek(0.0001, CXEngineInterface.SeekParam.SEEK_TYPE.seek);
                        engine.play(new CXEngineInterface.PlayParam(new CXEngineInterface.Notifiable() {
                            @Override
                            public int notify(CXEngineInterface.ActionStage stage, double d1, double d2, String d3) {
                                if (stage == CXEngineInterface.ActionStage.running || stage == CXEngineInterface.ActionStage.preparing) {
                                } else if (stage == CXEngineInterface.ActionStage.cancelled) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ivPlay.setVisibility(View.VISIBLE);
                                        }
                                    });
                                } else if (stage == CXEngineInterface.ActionStage.finished) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ivPlay.setVisibility(View.VISIBLE);
                                            engine.seek(new CXEngineInterface.SeekParam(CXEngineInterface.SeekParam.SEEK_TYPE.seek, 0.01,
                                                    new CXEngineInterface.Notifiable() {
                                                        @Override
                                                        public int notify(CXEngineInterface.ActionStage stage, double d1, double d2, String d3) {
                                                            handler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                }
                                                            });
                                                            return 0;
                                                        }
                                                    }));
                                        }
                                    });
                                }
                                return 0;
                            }
                        }));
                    }
                }, 300);
            } else if (v.getId() == R.id.act_image_set_btn_part) {
                // Region mode keeps an active type 2/3 or type 1 as it is. Otherwise moving
                // reactivates rect2 if it was last active (type 3), else rect1 (type 2), and fixed
                // uses type 1 with rect1.
                isFullScreen = false;
                if (isAction) {
                    if (showType == 2 || showType == 3) {
                    } else {
                        if (rectShow != null && rectShow == rect2) {
                            showType = 3;
                            rectShow = rect2;
                        } else {
                            showType = 2;
                            rectShow = rect1;
                        }
                        updateFragme();
                        btnPart.setBackgroundResource(R.drawable.disaplay_window_blue_bg);
                        btnAll.setBackground(null);
                    }
                } else {
                    if (showType == 1) {
                    } else {
                        showType = 1;
                        rectShow = rect1;
                        updateFragme();
                        btnPart.setBackgroundResource(R.drawable.disaplay_window_blue_bg);
                        btnAll.setBackground(null);
                    }
                }
                tvTopLabel.setText(getString(R.string.drag_the_box_to));
            } else if (v.getId() == R.id.act_image_set_btn_all) {
                // Full-image mode hides all boxes; rectShow keeps its last value, so returning to
                // region mode can restore the box that was active.
                isFullScreen = true;
                if (showType != 0) {
                    btnAll.setBackgroundResource(R.drawable.disaplay_window_blue_bg);
                    btnPart.setBackground(null);

                    showType = 0;
                    updateFragme();
                }
                tvTopLabel.setText(getString(R.string.full_image_tips));
            } else if (v.getId() == R.id.act_image_set_btn_action_left) {
                // Switching to moving: in full-image mode the view stays type 0, and in region
                // mode it picks type 3 or 2 the same way the part button does.
                if (!isAction) {
                    btnActionLeft.setBackgroundResource(R.drawable.disaplay_window_blue_bg);
                    btnActionRight.setBackground(null);

                    isAction = !isAction;
                    if (isFullScreen) {
                        if (showType != 0) {
                            showType = 0;
                            updateFragme();
                            tvLabel1.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (showType == 2 || showType == 3) {
                        } else {
                            if (rectShow != null && rectShow == rect2) {
                                showType = 3;
                                rectShow = rect2;
                            } else {
                                showType = 2;
                                rectShow = rect1;
                            }
                            updateFragme();
                            tvLabel1.setVisibility(View.VISIBLE);
                        }
                    }

                }
            } else if (v.getId() == R.id.act_image_set_btn_action_right) {
                // Switching to fixed: region mode always falls back to type 1 on rect1, and the
                // second-box label is hidden.
                if (isAction) {
                    btnActionRight.setBackgroundResource(R.drawable.disaplay_window_blue_bg);
                    btnActionLeft.setBackground(null);

                    isAction = !isAction;
                    if (isFullScreen) {
                        if (showType != 0) {
                            showType = 0;
                            updateFragme();
                            tvLabel1.setVisibility(View.GONE);
                        }
                    } else {
                        if (showType != 1) {
                            showType = 1;
                            rectShow = rect1;
                            updateFragme();
                            tvLabel1.setVisibility(View.GONE);
                        }
                    }
                }
            }
            // 点击 确定
            else if (v.getId() == R.id.act_image_set_iv_ok) {
                // Both boxes are returned as fractions of the displayed image, so the caller can
                // pass them back whatever the screen size; e.g. a left of 270 on a 1080-wide image
                // is stored as 0.25.
                Intent intent = new Intent();
                intent.putExtra("isFullScreen", isFullScreen);
                intent.putExtra("isAction", isAction);

                RectF rect = new RectF();
                rect.left = rect1.left * 1.0F / imageWidth;
                rect.top = rect1.top * 1.0F / imageHeight;
                rect.right = rect1.right * 1.0F / imageWidth;
                rect.bottom = rect1.bottom * 1.0F / imageHeight;
                intent.putExtra("rect1", rect);

                rect = new RectF();
                rect.left = rect2.left * 1.0F / imageWidth;
                rect.top = rect2.top * 1.0F / imageHeight;
                rect.right = rect2.right * 1.0F / imageWidth;
                rect.bottom = rect2.bottom * 1.0F / imageHeight;
                intent.putExtra("rect2", rect);

                // Same teardown order as back and cancel, but with the result intent attached.
                handler.removeCallbacksAndMessages(null);
                engine.stop();
                engine.uninitialization();
                setResult(111, intent);
                finish();
            }
            // 点击 取消
            else if (v.getId() == R.id.act_image_set_iv_cancel) {
                handler.removeCallbacksAndMessages(null);
                engine.stop();
                engine.uninitialization();
                setResult(111, null);
                finish();
            }
        }

    };

    /**
     * Writes the crop into the timeline's first video clip. Full-image mode sets null key frames,
     * moving mode pans from rect1 (key 0) to rect2 (key 1), and fixed mode repeats rect1 at both
     * keys so the crop stays still. Coordinates are fractions of the displayed image, and
     * updateEngine applies the change.
     */
    private void updateEngin() {
        ArrayList<CXImageCropKeyFrame> keyFrames = new ArrayList<>();
        CXETimelineClip cxeVideoClip = null;
        if (isFullScreen) {
            keyFrames = null;
        } else {
            if (isAction) {
                keyFrames.add(new CXImageCropKeyFrame(0, new RectF(rect1.left * 1.0F / imageWidth, rect1.top * 1.0F / imageHeight, rect1.right * 1.0F / imageWidth, rect1.bottom * 1.0F / imageHeight)));
                keyFrames.add(new CXImageCropKeyFrame(1, new RectF(rect2.left * 1.0F / imageWidth, rect2.top * 1.0F / imageHeight, rect2.right * 1.0F / imageWidth, rect2.bottom * 1.0F / imageHeight)));
            } else {
                keyFrames.add(new CXImageCropKeyFrame(0, new RectF(rect1.left * 1.0F / imageWidth, rect1.top * 1.0F / imageHeight, rect1.right * 1.0F / imageWidth, rect1.bottom * 1.0F / imageHeight)));
                keyFrames.add(new CXImageCropKeyFrame(1, new RectF(rect1.left * 1.0F / imageWidth, rect1.top * 1.0F / imageHeight, rect1.right * 1.0F / imageWidth, rect1.bottom * 1.0F / imageHeight)));
            }
        }
        // The timeline was built from exactly one clip, so clip 0 of the video track is the clip
        // being edited.
        cxeVideoClip = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClip(0);

        cxeVideoClip.setImageCropIsAction(isAction);
        cxeVideoClip.setImageCropIsFullScreen(isFullScreen);
        cxeVideoClip.setImageCropKeyFrames(keyFrames);
        engine.updateEngine();
    }


    // 因为要获取图片的原始宽高，当传入图片路径path时。
    private void getImageWidthHeight(String path) {
        // A null path keeps the start values of full screen width and 55% of the screen height.
        if (path == null) {
            return;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the bounds are decoded, so outWidth/outHeight are filled without allocating the
        // bitmap.
        opts.inJustDecodeBounds = true;// 只读取图片尺寸 不读入内存
        BitmapFactory.decodeFile(path, opts);
        imageWidth = opts.outWidth; // 获取图片宽度
        imageHeight = opts.outHeight; // 获取图片高度
        double ratio1 = opts.outWidth * 1.0 / (opts.outHeight * 1.0);
        // A portrait picture that is taller than the cap is scaled to the cap height; otherwise it
        // is first widened to the screen width, and the cap below may shrink it again. E.g.
        // 300×400 on a 1080×1920 screen becomes 1080×1440, then 792×1056.
        if (ratio1 < 1) {
            if (imageHeight > screenHeight * heightPercent) {
                imageHeight = (int) (screenHeight * heightPercent);
                imageWidth = (int) (imageHeight * ratio1);
            } else {
                imageWidth = screenWidth;
                imageHeight = (int) (imageWidth / ratio1);
            }
        }
        // Any picture wider than the screen is fitted to the screen width; a 4000×3000 picture
        // becomes 1080×810.
        if (imageWidth > screenWidth) {
            imageWidth = screenWidth;
            imageHeight = (int) (imageWidth / ratio1);
        }
        // Final height cap, keeping the aspect; a 3000×4000 picture on a 1080×1920 screen ends at
        // 792×1056.
        if (imageHeight > screenHeight * heightPercent) {
            imageHeight = (int) (screenHeight * heightPercent);
            imageWidth = (int) (imageHeight * ratio1);
        }
    }

}
