/*
 * Drives a camera live-streaming screen. It picks a portrait or landscape layout and loads
 * resolution, bitrate, frame rate and push/socket addresses from shared preferences into the
 * static Constants fields that the streaming SDK reads. It then hands its CameraLivingView to
 * RecordingPresenter, which opens the connection. The presenter reports back through the
 * RecordingView callbacks, which set isRecording and update the start button, chronometer,
 * blinking dot and live-state label. While nothing is being recorded, screen rotation is allowed
 * through ScreenRotateUtil; an orientation change or an applied settings change stops and releases
 * the view, then reruns init/initView/initData/initListener. A settings panel inflated from a
 * ViewStub, a microphone bottom menu and a shake-opened address dialog all write into those shared
 * Constants and preferences.
 */
package live.sobey.com.live.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeto.sopcastsdk.configuration.CameraConfiguration;
import com.garbeto.sopcastsdk.ui.CameraLivingView;
import com.garbeto.sopcastsdk.utils.Constants;
import com.garbeto.sopcastsdk.utils.SopCastLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import live.sobey.com.live.R;
import live.sobey.com.live.ui.base.BaseActivity;
import live.sobey.com.live.ui.dialog.CXEDialogCommon;
import live.sobey.com.live.ui.dialog.CXEDialogInput;
import live.sobey.com.live.ui.mvpview.RecordingView;
import live.sobey.com.live.ui.presenter.RecordingPresenter;
import live.sobey.com.live.ui.view.CameraLine;
import live.sobey.com.live.ui.view.IosLikeToggleButton;
import live.sobey.com.live.ui.view.dialog.CXEBottomMenu;
import live.sobey.com.live.ui.view.dialog.MicTypeItem;
import live.sobey.com.live.utils.CXESharedPreferencesUtils;
import live.sobey.com.live.utils.ScreenRotateUtil;

/**
 * Acts as both the MVP view for RecordingPresenter and the screen host. Every view field is
 * re-bound after each setContentView, so references held across a rebuild point at views that are
 * no longer shown.
 */
public class RecordingActivity extends BaseActivity<RecordingView, RecordingPresenter> implements RecordingView {

    /**
     * These settings-panel fields, and the rate and quality TextViews below, stay null until
     * initViewStubSetLandscape inflates the ViewStub; code that touches them must run only after
     * that.
     */
    private LinearLayout linQuality4K, linQualityHD, linQualitySD;
    private RelativeLayout reSet;

    //编辑相机参数
    private ViewStub vsSetLandscape;//横屏设置页面
    private ImageView ivFlash, ivMic, ivSwitch, ivStart, ivSet, ivBack;
    private ProgressBar mProgressConnecting;
    private Chronometer timer;
    private TextView tvConnectState, tvConfiguaration, tvQualityName4K, tvQualityValue4K, tvQualityNameHD, tvQualityValueHD, tvQualityNameSD, tvQualityValueSD;
    /**
     * Public because MyHandler reads it through its weak activity reference to blink the recording
     * dot.
     */
    public ImageView ivTimerDot;
    private ImageView ivConnectState;
    private CameraLivingView mLFLiveView;
    private TextView tvRate25p, tvRate50p, tvRate60p;
    private LinearLayout linBack;
    private IosLikeToggleButton switchGrid, switchSave;
    private CameraLine cameraLine;

    /**
     * Assigned in init(); the preference reads in provideContentViewId and initData pass this
     * field, so they rely on init() having run first.
     */
    private Context context;
    /**
     * Becomes true only in onStartLive. It goes back to false on the stop click, disconnect,
     * publish failure or start error. While true it blocks rotation, the settings panel, the shake
     * dialog and dot visibility.
     */
    private boolean isRecording = false;
    private boolean isFlash = false;
    private boolean menuIsShow = false;

    /**
     * Rate and quality are reloaded from preferences in initData and joined for the configuration
     * label, e.g. "HD." + "50P" shows "HD.50P". setOldDataState matches them by substring ("25",
     * "4", "HD" and so on).
     */
    private String rate = "50P";
    private String quality = "HD.";

    private SensorManager sensorManager;
    /**
     * Recreated on every startDotTimer; a cancelled Timer cannot be rescheduled, so it is never
     * reused.
     */
    private Timer dotTimer;

    private CXEBottomMenu menu;
    private View vwRedLine;
    private TextView tvLiveState;
    /**
     * Kept across rebuilds so initData can restore the mic icon after the layout is inflated
     * again.
     */
    private boolean mute = false;
    /**
     * -1 matches none of the cases 0 to 3 in setLiveState, so until the presenter reports a state
     * the label and red line stay hidden.
     */
    private int liveState = -1;

    @Override
    protected int provideContentViewId() {
        // Defaults apply when nothing is stored: 1920x1080 at bitrate 800. The width and height
        // are then reordered to match the current orientation.
        Constants.width = (int) CXESharedPreferencesUtils.getParam(context, "width", 1920);
        Constants.height = (int) CXESharedPreferencesUtils.getParam(context, "height", 1080);
        Constants.bps = (int) CXESharedPreferencesUtils.getParam(context, "bps", 800);

        // Constants.rotation stores the display rotation alongside the coarse orientation; both
        // are global and read outside this class.
        int orentation = this.getResources().getConfiguration().orientation;
        Constants.rotation = getWindowManager().getDefaultDisplay().getRotation();
        // Landscape needs width >= height. Example: a stored 1080x1920 is swapped to 1920x1080,
        // written back and the landscape layout is returned.
        if (orentation == Configuration.ORIENTATION_LANDSCAPE) {
            Constants.orientation = CameraConfiguration.Orientation.LANDSCAPE;
            if (Constants.width < Constants.height) {
                int temp = Constants.width;
                Constants.width = Constants.height;
                Constants.height = temp;
            }
            // Writing the reordered size back means the next read already matches this
            // orientation; on the next rotation the swap runs again the other way.
            CXESharedPreferencesUtils.setParam(context, "width", Constants.width);
            CXESharedPreferencesUtils.setParam(context, "height", Constants.height);
            return R.layout.activity_recording_landscape;
        } else {
            Constants.orientation = CameraConfiguration.Orientation.PORTRAIT;
            // Portrait needs width <= height, e.g. 1920x1080 becomes 1080x1920 before the portrait
            // layout is returned.
            if (Constants.width > Constants.height) {
                int temp = Constants.width;
                Constants.width = Constants.height;
                Constants.height = temp;
            }
            CXESharedPreferencesUtils.setParam(context, "width", Constants.width);
            CXESharedPreferencesUtils.setParam(context, "height", Constants.height);
            return R.layout.activity_recording_port;
        }

    }

    /**
     * Set by any rate or quality choice while the panel is open, and cleared each time the panel
     * is shown. hideSet rebuilds the screen only when it is true.
     */
    private boolean isChange = false;

    private void changeSet() {
        isChange = true;
    }

    /**
     * Hides the panel with the slide-up animation. If a setting changed, it tears down and
     * rebuilds the whole screen so the SDK re-reads Constants (size, bps, fps). The order matters:
     * stop and release the old view, init() to recreate the handler and reload the addresses,
     * inflate the new layout, rebind views, reinitialise and reconnect, and reattach listeners.
     */
    private void hideSet() {
        reSet.startAnimation(mHiddenAction);
        reSet.setVisibility(View.GONE);
        if (isChange) {
            // The new layout carries a fresh, not-yet-inflated ViewStub, so reSet is cleared; the
            // next settings click sees null and inflates it again instead of using the detached
            // old panel.
            reSet = null;
            mLFLiveView.stop();
            mLFLiveView.release();
            init();
            // provideContentViewId also re-swaps the width and height just saved by the quality
            // choice to fit the current orientation.
            setContentView(provideContentViewId());
            initView();
            initData();
            initListener();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mLFLiveView.stop();
        mLFLiveView.release();
        // Reloads the stored size, which was ordered for the previous orientation, then swaps it
        // to fit the new one, using the same rule as provideContentViewId.
        Constants.width = (int) CXESharedPreferencesUtils.getParam(context, "width", 1920);
        Constants.height = (int) CXESharedPreferencesUtils.getParam(context, "height", 1080);
        Constants.rotation = getWindowManager().getDefaultDisplay().getRotation();
        //检测屏幕的方向：纵向或横向
        if (newConfig.orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_recording_port);
            Constants.orientation = CameraConfiguration.Orientation.PORTRAIT;
            if (Constants.width > Constants.height) {
                int temp = Constants.width;
                Constants.width = Constants.height;
                Constants.height = temp;
            }
            CXESharedPreferencesUtils.setParam(context, "width", Constants.width);
            CXESharedPreferencesUtils.setParam(context, "height", Constants.height);
        } else {
            setContentView(R.layout.activity_recording_landscape);
            Constants.orientation = CameraConfiguration.Orientation.LANDSCAPE;
            if (Constants.width < Constants.height) {
                int temp = Constants.width;
                Constants.width = Constants.height;
                Constants.height = temp;
            }
            CXESharedPreferencesUtils.setParam(context, "width", Constants.width);
            CXESharedPreferencesUtils.setParam(context, "height", Constants.height);
        }
        // The new layout holds a fresh settings ViewStub, so the panel must be inflated again on
        // demand.
        reSet = null;
        // This path skips init(), so the handler, context and addresses from the earlier init()
        // stay in use.
        initView();
        initData();
        initListener();
    }

    @Override
    public void init() {
        super.init();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        handler = new MyHandler(this);
        context = this;
        // The current Constants value is the fallback, so an address already set elsewhere stays
        // when nothing is stored under that key.
        Constants.pushRtmpUrl = (String) CXESharedPreferencesUtils.getParam(this, "rtmp", Constants.pushRtmpUrl);
        Constants.socketIp = (String) CXESharedPreferencesUtils.getParam(context, "socket", Constants.socketIp);
        Constants.socketPort = (String) CXESharedPreferencesUtils.getParam(context, "socket_port", Constants.socketPort);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps rotation locked while live or if the mic menu was open when the activity paused.
        if (!menuIsShow && !isRecording)
            ScreenRotateUtil.getInstance(this).start(this);
        // The accelerometer feeds the shake gesture that opens the address dialog; onPause
        // unregisters it.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager != null) {// 注册监听器
            sensorManager.registerListener(sensorEventListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Repaints the panel to match the saved quality and rate: selected entries turn yellow, the
     * others white. It returns at once when the panel has not been inflated.
     */
    private void setOldDataState() {
        if (tvQualityValue4K == null)
            return;
//Get old data
        if (quality.contains("4")) {
            tvQualityName4K.setTextColor(getResources().getColor(R.color.yellow));
            tvQualityValue4K.setTextColor(getResources().getColor(R.color.yellow));

            tvQualityNameHD.setTextColor(getResources().getColor(R.color.white));
            tvQualityValueHD.setTextColor(getResources().getColor(R.color.white));

            tvQualityNameSD.setTextColor(getResources().getColor(R.color.white));
            tvQualityValueSD.setTextColor(getResources().getColor(R.color.white));
        } else if (quality.contains("HD")) {
            tvQualityName4K.setTextColor(getResources().getColor(R.color.white));
            tvQualityValue4K.setTextColor(getResources().getColor(R.color.white));

            tvQualityNameHD.setTextColor(getResources().getColor(R.color.yellow));
            tvQualityValueHD.setTextColor(getResources().getColor(R.color.yellow));

            tvQualityNameSD.setTextColor(getResources().getColor(R.color.white));
            tvQualityValueSD.setTextColor(getResources().getColor(R.color.white));
        } else if (quality.contains("SD")) {
            tvQualityName4K.setTextColor(getResources().getColor(R.color.white));
            tvQualityValue4K.setTextColor(getResources().getColor(R.color.white));

            tvQualityNameHD.setTextColor(getResources().getColor(R.color.white));
            tvQualityValueHD.setTextColor(getResources().getColor(R.color.white));

            tvQualityNameSD.setTextColor(getResources().getColor(R.color.yellow));
            tvQualityValueSD.setTextColor(getResources().getColor(R.color.yellow));
        }
        // Runs after the quality branch so that, without 4K support, the 4K row is always greyed,
        // even if the saved quality was 4K and it had just been painted yellow.
        if (!Constants.isSupport4K) {
            tvQualityName4K.setTextColor(getResources().getColor(R.color.dialog_cancel_textcolor));
            tvQualityValue4K.setTextColor(getResources().getColor(R.color.dialog_cancel_textcolor));
        }
        if (rate.contains("25")) {

            tvRate25p.setTextColor(getResources().getColor(R.color.yellow));
            tvRate50p.setTextColor(getResources().getColor(R.color.white));
            tvRate60p.setTextColor(getResources().getColor(R.color.white));
        } else if (rate.contains("50")) {
            tvRate25p.setTextColor(getResources().getColor(R.color.white));
            tvRate50p.setTextColor(getResources().getColor(R.color.yellow));
            tvRate60p.setTextColor(getResources().getColor(R.color.white));
        } else if (rate.contains("60")) {
            tvRate25p.setTextColor(getResources().getColor(R.color.white));
            tvRate50p.setTextColor(getResources().getColor(R.color.white));
            tvRate60p.setTextColor(getResources().getColor(R.color.yellow));
        }

    }

    @Override
    public void initView() {
        super.initView();
        mLFLiveView = findViewById(R.id.act_record_liveView);

        ivConnectState = findViewById(R.id.act_record_iv_connect_state);
        tvConnectState = findViewById(R.id.act_record_tv_connect_state);

        ivFlash = findViewById(R.id.act_record_iv_flash);
        ivMic = findViewById(R.id.act_record_iv_mic);

        timer = findViewById(R.id.act_record_timer);
        tvConfiguaration = findViewById(R.id.act_record_tv_configuaration);

        tvLiveState = findViewById(R.id.act_record_tv_live_state);

        ivSwitch = findViewById(R.id.act_record_iv_switch);

        ivStart = findViewById(R.id.act_record_iv_start);
        ivSet = (ImageView) findViewById(R.id.act_record_iv_set);

        vwRedLine = findViewById(R.id.act_record_vw_red_line);

        mProgressConnecting = findViewById(R.id.progressConnecting);

        // Only the stub is bound here. Its contents do not exist until initViewStubSetLandscape
        // calls inflate().
        vsSetLandscape = (ViewStub) findViewById(R.id.vs_set_landscape);

        ivTimerDot = (ImageView) findViewById(R.id.act_record_iv_timer_dot);

        cameraLine = (CameraLine) findViewById(R.id.id_cl);
        ivBack = (ImageView) findViewById(R.id.act_record_iv_back);
    }

    @Override
    public void initData() {
        super.initData();


        quality = (String) CXESharedPreferencesUtils.getParam(context, "quality", "HD.");
        rate = (String) CXESharedPreferencesUtils.getParam(context, "rate", "50P");
        // Default fps is 50 to match the default "50P" rate string.
        Constants.fps = (int) CXESharedPreferencesUtils.getParam(context, "fps", 50);

        SopCastLog.isOpen(true);

        mLFLiveView.init();
        mPresenter.initLiveView(getApplicationContext());
        mPresenter.connect();

        tvConfiguaration.setText(quality + rate);
        if (mute)
            ivMic.setImageResource(R.mipmap.ic_mic_off_normal);
        else
            ivMic.setImageResource(R.mipmap.ic_mic_on_normal);
        // Keeps the grid overlay consistent with the global flag after every rebuild.
        if (Constants.isShowGrid)
            cameraLine.setVisibility(View.VISIBLE);
        else
            cameraLine.setVisibility(View.GONE);
        // Both animations must exist before the settings button is used, because the click handler
        // starts mShowAction right away.
        animShowAndHide();
    }

    private TranslateAnimation mShowAction, mHiddenAction;

    /**
     * Builds the panel slide animations, both 200 ms and measured in the panel's own height. Show
     * moves from -1.0 (one height above) down to 0; hide moves from 0 up to -1.0.
     */
    private void animShowAndHide() {
        //创建一个新的平移动画，该动画将使应用对象沿着X和Y轴，以指定的位置作为起点移动。
        //参数分别为 XType,XValue,XType,XValue,YType,YValue,YType,YValue
        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        //动画执行时间
        mShowAction.setDuration(200);

        mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);

        mHiddenAction.setDuration(200);
    }

    @Override
    public void initListener() {
        super.initListener();
        ivFlash.setOnClickListener(click);
        ivMic.setOnClickListener(click);

        ivStart.setOnClickListener(click);
        ivSwitch.setOnClickListener(click);
        ivSet.setOnClickListener(click);
        ivBack.setOnClickListener(click);
    }

    /**
     * A ViewStub can be inflated only once, so this runs only while reSet is null, which holds on
     * first use and after each rebuild. After inflation the panel's views are found by id in the
     * activity's hierarchy.
     */
    private void initViewStubSetLandscape() {
        vsSetLandscape.inflate();
        reSet = (RelativeLayout) findViewById(R.id.record_set_landscape_lin);
        reSet.setOnClickListener(click);

        tvRate25p = (TextView) findViewById(R.id.record_set_landscape_tv_rate_25p);
        tvRate50p = (TextView) findViewById(R.id.record_set_landscape_tv_rate_50p);
        tvRate60p = (TextView) findViewById(R.id.record_set_landscape_tv_rate_60p);
        tvRate25p.setOnClickListener(click);
        tvRate50p.setOnClickListener(click);
        tvRate60p.setOnClickListener(click);

        linQuality4K = (LinearLayout) findViewById(R.id.record_set_landscape_size_lin_4k);
        tvQualityName4K = (TextView) findViewById(R.id.record_set_landscape_size_tv_name_4k);
        tvQualityValue4K = (TextView) findViewById(R.id.record_set_landscape_size_tv_value_4k);

        linQualityHD = (LinearLayout) findViewById(R.id.record_set_landscape_size_lin_hd);
        tvQualityNameHD = (TextView) findViewById(R.id.record_set_landscape_size_tv_name_hd);
        tvQualityValueHD = (TextView) findViewById(R.id.record_set_landscape_size_tv_value_hd);

        linQualitySD = (LinearLayout) findViewById(R.id.record_set_landscape_size_lin_sd);
        tvQualityNameSD = (TextView) findViewById(R.id.record_set_landscape_size_tv_name_sd);
        tvQualityValueSD = (TextView) findViewById(R.id.record_set_landscape_size_tv_value_sd);

        linQuality4K.setOnClickListener(click);
        linQualityHD.setOnClickListener(click);
        linQualitySD.setOnClickListener(click);
        linBack = (LinearLayout) findViewById(R.id.lin_back);
        switchGrid = (IosLikeToggleButton) findViewById(R.id.record_set_landscape_switch);
        // Both switches take their starting state from the global flags, so the panel always
        // reflects Constants and not a separate saved value.
        switchGrid.setOnCheckedChangeListener(onCheckedChangeListener);
        switchGrid.setChecked(Constants.isShowGrid);
        switchSave = (IosLikeToggleButton) findViewById(R.id.record_set_landscape_switch_save);
        switchSave.setOnCheckedChangeListener(onCheckedChangeListener);
        switchSave.setChecked(Constants.isSaveLocation);
        // Guarded because the back row may be absent from the inflated panel.
        if (linBack != null) {
            linBack.setOnClickListener(click);
        }
        // Runs last because it needs every quality and rate TextView bound above.
        setOldDataState();
    }


    @Override
    protected RecordingPresenter createPresenter() {
        return new RecordingPresenter();
    }

    /**
     * Builds the audio menu once. Positions are 0 speaker, 1 silent, 2 earpiece, and 3 bluetooth
     * only when a headset is connected at build time. Because showMic reuses the cached menu, that
     * headset check is not repeated on later openings.
     */
    private void initMicDialog() {
        menu = new CXEBottomMenu();
        List<MicTypeItem> items = new ArrayList<>();
// one tag item
        MicTypeItem micTypeItem;
        micTypeItem = new MicTypeItem(getResources().getString(R.string.speaker), R.mipmap.ic_mic_on_normal, false);
        micTypeItem.setTextColor(0xff007aff);
        items.add(micTypeItem);
//two tag item
        micTypeItem = new MicTypeItem(getResources().getString(R.string.silent), R.mipmap.ic_mic_on_normal, false);
        micTypeItem.setTextColor(0xff007aff);
        items.add(micTypeItem);

//three tag item
        micTypeItem = new MicTypeItem(getResources().getString(R.string.earpiece), R.mipmap.ic_mic_on_normal, false);
        micTypeItem.setTextColor(0xff007aff);
        items.add(micTypeItem);
//four tag item
        if (mPresenter.isBlueToothHeadsetConnected()) {
            micTypeItem = new MicTypeItem(getResources().getString(R.string.bluetooth), R.mipmap.ic_mic_on_normal, false);
            micTypeItem.setTextColor(0xff007aff);
            items.add(micTypeItem);
        }
        menu.setItems(items);

        // Both callbacks clear menuIsShow so onResume may restart rotation again. Rotation resumes
        // only when nothing is being recorded.
        menu.setCallback(new CXEBottomMenu.CXEBottomMenuCallback() {
            @Override
            public void cancel() {
                menuIsShow = false;
                if (!isRecording)
                    ScreenRotateUtil.getInstance(getApplicationContext()).start(RecordingActivity.this);
            }

            @Override
            public void click(int position) {
                menuIsShow = false;
                menu.showPosition(position);
                menu.dismiss();
                if (position == 1) {
                    mute = true;
                    ivMic.setImageResource(R.mipmap.ic_mic_off_normal);
                    mLFLiveView.mute(true);
                } else {
                    mute = false;
                    mLFLiveView.mute(false);
                    ivMic.setImageResource(R.mipmap.ic_mic_on_normal);
                }
                if (position == 0) {
                    Constants.audioSource = MediaRecorder.AudioSource.DEFAULT;
                } else if (position == 1) {
                    Constants.audioSource = MediaRecorder.AudioSource.DEFAULT;
                } else if (position == 2) {
                    Constants.audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
                } else if (position == 3) {
                    Constants.audioSource = MediaRecorder.AudioSource.DEFAULT;
                }
                // During a recording the SDK applies the new audio settings at once. Otherwise
                // rotation, which showMic stopped, is restarted.
                if (isRecording)
                    mLFLiveView.changeAudioSet();
                else
                    ScreenRotateUtil.getInstance(getApplicationContext()).start(RecordingActivity.this);
            }
        });
    }


    /**
     * The menu is created lazily on first use. Rotation stops while it is open and menuIsShow
     * records that, so onResume will not restart rotation under the open menu.
     */
    private void showMic() {
        if (menu == null) {
            initMicDialog();
        }
        menu.show(getFragmentManager(), "BottomMenu");
        menuIsShow = true;
        ScreenRotateUtil.getInstance(getApplicationContext()).stop();
    }

    @Override
    public CameraLivingView getLivingView() {
        return mLFLiveView;
    }

    @Override
    public void liveStartSuccess() {
    }

    @Override
    public void onOpenCameraSuccess() {

    }

    @Override
    public void onOpenCameraFail(int code) {
    }

    @Override
    public void liveStartError(int errorCode) {
        String error = "配置信息问题，请检查权限";
        if (errorCode == 6)
            error = "录音问题，请检查权限";
        else if (errorCode == 5)
            error = "相机问题，请检查权限";
        Toast toast = Toast.makeText(this, getResources().getString(R.string.live_connect_fail) + "." + error
                , Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        mLFLiveView.stop();
        isRecording = false;
        ivStart.setPadding(0, 0, 0, 0);
        ivStart.setImageResource(R.mipmap.record);
        stopDotTimer();
        ScreenRotateUtil.getInstance(getApplicationContext()).start(RecordingActivity.this);
        ivConnectState.setImageResource(R.drawable.living_state_red);
        tvConnectState.setText(getResources().getText(R.string.living_state_connect_dismiss));
        mProgressConnecting.setVisibility(View.GONE);

        timer.stop();
        // Resetting the base makes the chronometer show zero until the next start.
        timer.setBase(SystemClock.elapsedRealtime());
        mPresenter.disConnectSocket();

        vwRedLine.setVisibility(View.GONE);
        tvLiveState.setVisibility(View.GONE);

    }

    @Override
    public void onConnecting() {

    }

    @Override
    public void onConnected() {
        mLFLiveView.start();
        ivConnectState.setImageResource(R.drawable.living_state_yellow);
        tvConnectState.setText(getResources().getText(R.string.living_state_connected));
        ivStart.setImageResource(R.drawable.shape_corner);
        ivStart.setPadding(30,30,30,30);
        mProgressConnecting.setVisibility(View.GONE);
        //启动直播计时
        timer.setBase(SystemClock.elapsedRealtime());

        // The base was set on the previous line, so the difference is about 0 ms and the computed
        // value is 0. The format therefore becomes "00:" followed by the chronometer's own text.
        int hour = (int) ((SystemClock.elapsedRealtime() - timer.getBase()) / 1000 / 60);
        timer.setFormat("0" + String.valueOf(hour) + ":%s");

        timer.start();
        // Reapplies the last reported live state now that the connection exists.
        setLiveState();
    }

    @Override
    public void onDisConnected() {
        mLFLiveView.stop();

        isRecording = false;
        stopDotTimer();
        ScreenRotateUtil.getInstance(getApplicationContext()).start(RecordingActivity.this);
        ivConnectState.setImageResource(R.drawable.living_state_red);
        tvConnectState.setText(getResources().getText(R.string.living_state_connect_dismiss));
        mProgressConnecting.setVisibility(View.GONE);

        timer.stop();
        timer.setBase(SystemClock.elapsedRealtime());
        mPresenter.disConnectSocket();

        vwRedLine.setVisibility(View.GONE);
        tvLiveState.setVisibility(View.GONE);
        ivStart.setPadding(0, 0, 0, 0);
        ivStart.setImageResource(R.mipmap.record);
    }

    @Override
    public void onPublishFail() {
        Toast toast = Toast.makeText(this, getResources().getString(R.string.live_connect_fail), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        isRecording = false;
        vwRedLine.setVisibility(View.GONE);
        tvLiveState.setVisibility(View.GONE);
        stopDotTimer();
        ScreenRotateUtil.getInstance(getApplicationContext()).start(RecordingActivity.this);
        ivConnectState.setImageResource(R.drawable.living_state_red);
        tvConnectState.setText(getResources().getText(R.string.living_state_un_connect));
        mProgressConnecting.setVisibility(View.GONE);

        timer.stop();
        timer.setBase(SystemClock.elapsedRealtime());
        mPresenter.disConnectSocket();
        ivStart.setPadding(0, 0, 0, 0);
        ivStart.setImageResource(R.mipmap.record);
    }

    @Override
    public void onNetGood() {

    }

    @Override
    public void onNetBad() {

    }

    @Override
    public void onStartLive() {
        isRecording = true;
        ScreenRotateUtil.getInstance(getApplicationContext()).stop();
        startDotTimer();

    }

    @Override
    public void updateLiveState(final int state) {
        mLFLiveView.post(new Runnable() {
            @Override
            public void run() {
                liveState = state;
                setLiveState();
            }
        });
    }

    @Override
    public void socekStateChange(boolean isConnect) {
    }

    /**
     * Maps the presenter's state to the label text and colour. Only state 2, while recording,
     * shows the red line; states 0, 1 and 3 show a yellow underlined label, and any other value
     * hides both.
     */
    private void setLiveState() {
        if (liveState == 0) {
            tvLiveState.setText(Html.fromHtml("<u>" + getResources().getString(R.string.online) + "</u>"));
            tvLiveState.setTextColor(getResources().getColor(R.color.yellow));
            vwRedLine.setVisibility(View.GONE);
            tvLiveState.setVisibility(View.VISIBLE);
        } else if (liveState == 1) {
            tvLiveState.setText(Html.fromHtml("<u>" + getResources().getString(R.string.ready) + "</u>"));
            tvLiveState.setTextColor(getResources().getColor(R.color.yellow));
            vwRedLine.setVisibility(View.GONE);
            vwRedLine.setVisibility(View.GONE);
            tvLiveState.setVisibility(View.VISIBLE);
        } else if (liveState == 2) {
            tvLiveState.setText(Html.fromHtml("<u>" + getResources().getString(R.string.live) + "</u>"));
            tvLiveState.setTextColor(getResources().getColor(R.color.red));
            if (isRecording)
                vwRedLine.setVisibility(View.VISIBLE);
            else
                vwRedLine.setVisibility(View.GONE);
            tvLiveState.setVisibility(View.VISIBLE);
        } else if (liveState == 3) {
            tvLiveState.setTextColor(getResources().getColor(R.color.yellow));
            tvLiveState.setText(Html.fromHtml("<u>" + getResources().getString(R.string.no_live) + "</u>"));
            vwRedLine.setVisibility(View.GONE);
            vwRedLine.setVisibility(View.GONE);
            tvLiveState.setVisibility(View.VISIBLE);
        } else {
            vwRedLine.setVisibility(View.GONE);
            tvLiveState.setVisibility(View.GONE);
            vwRedLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void sendSocketMsg(boolean isSendSuccess) {

    }

    @Override
    public void connectSocketFail(String msg) {
    }

    @Override
    public void onCameraChange() {
    }


    @Override
    protected void onStop() {
        super.onStop();
        mLFLiveView.pause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mLFLiveView.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopDotTimer();
        mLFLiveView.stop();
        mLFLiveView.release();
    }


    @Override
    protected void onPause() {
        super.onPause();
        ScreenRotateUtil.getInstance(this).stop();
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        final MyDataObject data = new MyDataObject();
        data.setQuality(quality);
        data.setRate(rate);
        return data;
    }

    NoMultiClickListener click = new NoMultiClickListener() {
        // Dispatches every debounced click by view id, covering both main-screen buttons and
        // settings-panel controls.
        @Override
        public void onNoMultiClick(View v) {
            if (v.getId() == R.id.act_record_iv_back) {
                onBackPressed();
            } else if (v.getId() == R.id.act_record_iv_flash) {
                mLFLiveView.switchTorch();
                // The flag mirrors the torch so the icon matches: when the torch turns on, the
                // "close" icon is shown.
                isFlash = !isFlash;
                if (isFlash) {
                    ivFlash.setImageResource(R.mipmap.img_video_new_flashlight_close);
                } else {
                    ivFlash.setImageResource(R.mipmap.img_video_new_flashlight_open);
                }

            } else if (v.getId() == R.id.act_record_iv_mic) {
                showMic();
            } else if (v.getId() == R.id.act_record_iv_switch) {
                mLFLiveView.switchCamera();
            } else if (v.getId() == R.id.act_record_iv_start) {
                // Stop path. It mirrors the disconnect handler but shows the not-connected text
                // and does it right away, without waiting for a callback.
                if (isRecording) {
                    isRecording = false;
                    vwRedLine.setVisibility(View.GONE);
                    tvLiveState.setVisibility(View.GONE);
                    stopDotTimer();
                    ScreenRotateUtil.getInstance(getApplicationContext()).start(RecordingActivity.this);
                    mLFLiveView.stop();
                    ivConnectState.setImageResource(R.drawable.living_state_red);
                    tvConnectState.setText(getResources().getText(R.string.living_state_un_connect));
                    ivStart.setPadding(0, 0, 0, 0);
                    ivStart.setImageResource(R.mipmap.record);
                    timer.stop();
                    timer.setBase(SystemClock.elapsedRealtime());
                    mPresenter.disConnectSocket();
                } else {
                    // Start path. isRecording is not set here; it becomes true only when the
                    // presenter calls onStartLive, so a second tap before that callback takes this
                    // branch again.
                    mPresenter.startLive(Constants.pushRtmpUrl);
                    mProgressConnecting.setVisibility(View.GONE);
                    tvConnectState.setText(getResources().getText(R.string.living_state_connecting));
                    mPresenter.connect();
                }

            } else if (v.getId() == R.id.act_record_iv_set) {
                // The panel cannot be opened while a recording is active.
                if (isRecording) {
                    return;
                }
                // Three cases. Not inflated yet: inflate and slide in. Visible: hide, which may
                // rebuild. Hidden: slide in again. Each opening clears isChange and stops
                // rotation; closing restarts it.
                if (reSet == null) {
                    initViewStubSetLandscape();
                    reSet.startAnimation(mShowAction);
                    reSet.setVisibility(View.VISIBLE);
                    isChange = false;
                    ScreenRotateUtil.getInstance(RecordingActivity.this).stop();
                } else if (reSet.getVisibility() == View.VISIBLE) {
                    hideSet();
                    ScreenRotateUtil.getInstance(RecordingActivity.this).start(RecordingActivity.this);
                } else {
                    reSet.startAnimation(mShowAction);
                    reSet.setVisibility(View.VISIBLE);
                    isChange = false;
                    ScreenRotateUtil.getInstance(RecordingActivity.this).stop();
                }
            } else if (v.getId() == R.id.record_set_landscape_lin) {
                // Tapping the panel's background closes it the same way the settings button does.
                if (reSet != null && reSet.getVisibility() == View.VISIBLE) {
                    hideSet();
                    if (!isRecording)
                        ScreenRotateUtil.getInstance(RecordingActivity.this).start(RecordingActivity.this);
                }
            } else if (v.getId() == R.id.lin_back) {

                if (reSet != null && reSet.getVisibility() == View.VISIBLE) {
                    hideSet();
                    if (!isRecording)
                        ScreenRotateUtil.getInstance(RecordingActivity.this).start(RecordingActivity.this);
                }
            } else if (v.getId() == R.id.record_set_landscape_tv_rate_25p) {
                // Each rate choice updates the highlight and label, stores fps and the rate
                // string, and marks a change; the new fps takes effect when hideSet rebuilds the
                // screen.
                tvRate25p.setTextColor(getResources().getColor(R.color.yellow));
                tvRate50p.setTextColor(getResources().getColor(R.color.white));
                tvRate60p.setTextColor(getResources().getColor(R.color.white));
                rate = "25P";
                tvConfiguaration.setText(quality + rate);
                Constants.fps = 25;
                CXESharedPreferencesUtils.setParam(context, "fps", Constants.fps);
                CXESharedPreferencesUtils.setParam(context, "rate", rate);
                changeSet();
            } else if (v.getId() == R.id.record_set_landscape_tv_rate_50p) {
                tvRate25p.setTextColor(getResources().getColor(R.color.white));
                tvRate50p.setTextColor(getResources().getColor(R.color.yellow));
                tvRate60p.setTextColor(getResources().getColor(R.color.white));
                rate = "50P";
                tvConfiguaration.setText(quality + rate);
                Constants.fps = 50;
                mLFLiveView.setVideoBps(Constants.fps);
                changeSet();
                CXESharedPreferencesUtils.setParam(context, "fps", Constants.fps);
                CXESharedPreferencesUtils.setParam(context, "rate", rate);
            } else if (v.getId() == R.id.record_set_landscape_tv_rate_60p) {
                tvRate25p.setTextColor(getResources().getColor(R.color.white));
                tvRate50p.setTextColor(getResources().getColor(R.color.white));
                tvRate60p.setTextColor(getResources().getColor(R.color.yellow));
                rate = "60P";
                tvConfiguaration.setText(quality + rate);
                Constants.fps = 60;
                mLFLiveView.setVideoBps(Constants.fps);
                changeSet();
                CXESharedPreferencesUtils.setParam(context, "fps", Constants.fps);
                CXESharedPreferencesUtils.setParam(context, "rate", rate);
            } else if (v.getId() == R.id.record_set_landscape_size_lin_4k) {
                // Without 4K support the greyed row ignores taps and nothing changes.
                if (!Constants.isSupport4K)
                    return;
                tvQualityName4K.setTextColor(getResources().getColor(R.color.yellow));
                tvQualityValue4K.setTextColor(getResources().getColor(R.color.yellow));

                tvQualityNameHD.setTextColor(getResources().getColor(R.color.white));
                tvQualityValueHD.setTextColor(getResources().getColor(R.color.white));

                tvQualityNameSD.setTextColor(getResources().getColor(R.color.white));
                tvQualityValueSD.setTextColor(getResources().getColor(R.color.white));
                quality = "4K.";
                tvConfiguaration.setText(quality + rate);
                // Sizes are given in landscape order. When the panel closes, provideContentViewId
                // swaps them for portrait, e.g. 3840x2160 becomes 2160x3840.
                Constants.width = 3840;
                Constants.height = 2160;
                Constants.bps = 16000;
                CXESharedPreferencesUtils.setParam(context, "width", Constants.width);
                CXESharedPreferencesUtils.setParam(context, "height", Constants.height);
                CXESharedPreferencesUtils.setParam(context, "quality", quality);
                CXESharedPreferencesUtils.setParam(context, "bps", Constants.bps);
                changeSet();
            } else if (v.getId() == R.id.record_set_landscape_size_lin_hd) {
                // The 4K row is repainted white only when supported, so an unsupported row keeps
                // its greyed colour.
                if (Constants.isSupport4K) {
                    tvQualityName4K.setTextColor(getResources().getColor(R.color.white));
                    tvQualityValue4K.setTextColor(getResources().getColor(R.color.white));
                }
                tvQualityNameHD.setTextColor(getResources().getColor(R.color.yellow));
                tvQualityValueHD.setTextColor(getResources().getColor(R.color.yellow));

                tvQualityNameSD.setTextColor(getResources().getColor(R.color.white));
                tvQualityValueSD.setTextColor(getResources().getColor(R.color.white));
                quality = "HD.";
                tvConfiguaration.setText(quality + rate);
                // HD stores 1920x1080 at bitrate 4000; like 4K, it takes effect on the rebuild in
                // hideSet.
                Constants.width = 1920;
                Constants.height = 1080;
                Constants.bps = 4000;
                CXESharedPreferencesUtils.setParam(context, "width", Constants.width);
                CXESharedPreferencesUtils.setParam(context, "height", Constants.height);
                CXESharedPreferencesUtils.setParam(context, "bps", Constants.bps);
                CXESharedPreferencesUtils.setParam(context, "quality", quality);
                changeSet();
            } else if (v.getId() == R.id.record_set_landscape_size_lin_sd) {
                if (Constants.isSupport4K) {
                    tvQualityName4K.setTextColor(getResources().getColor(R.color.white));
                    tvQualityValue4K.setTextColor(getResources().getColor(R.color.white));
                }
                tvQualityNameHD.setTextColor(getResources().getColor(R.color.white));
                tvQualityValueHD.setTextColor(getResources().getColor(R.color.white));

                tvQualityNameSD.setTextColor(getResources().getColor(R.color.yellow));
                tvQualityValueSD.setTextColor(getResources().getColor(R.color.yellow));
                quality = "SD.";
                tvConfiguaration.setText(quality + rate);
                // SD stores 720x576 at bitrate 800, which matches the default bitrate used by
                // provideContentViewId.
                Constants.width = 720;
                Constants.height = 576;
                Constants.bps = 800;
                CXESharedPreferencesUtils.setParam(context, "width", Constants.width);
                CXESharedPreferencesUtils.setParam(context, "height", Constants.height);
                CXESharedPreferencesUtils.setParam(context, "bps", Constants.bps);
                CXESharedPreferencesUtils.setParam(context, "quality", quality);
                changeSet();
            }
        }
    };


    /**
     * The save switch only sets the global flag. The grid switch also shows or hides the overlay
     * at once, without a rebuild.
     */
    IosLikeToggleButton.OnCheckedChangeListener onCheckedChangeListener = new IosLikeToggleButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(IosLikeToggleButton button, boolean isChecked) {
            if (button.getId() == R.id.record_set_landscape_switch_save) {
                Constants.isSaveLocation = isChecked;
            } else if (button.getId() == R.id.record_set_landscape_switch) {
                if (isChecked) {
                    Constants.isShowGrid = true;
                    cameraLine.setVisibility(View.VISIBLE);
                } else {
                    Constants.isShowGrid = false;
                    cameraLine.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * A shake opens the address dialog only while nothing is being recorded; it triggers when the
     * absolute reading on any axis exceeds 19.
     */
    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (isRecording)
                return;
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            if ((Math.abs(x) > 19 || Math.abs(y) > 19 || Math.abs(z) > 19)) {
                if (!isRecording) {
                    showSetDialog();
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    public void onBackPressed() {

        if (Constants.orientation == CameraConfiguration.Orientation.PORTRAIT && reSet != null &&
                reSet.getVisibility() == View.VISIBLE) {
            hideSet();
            ScreenRotateUtil.getInstance(this).start(this);
            return;
        }
        if (!isRecording) {
            finish();
            return;
        }
        final CXEDialogCommon.Builder builder = new CXEDialogCommon.Builder(this);
        builder.setTitle(getResources().getString(R.string.confirm_exit));
        builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mPresenter.disConnectSocket();
                if(isRecording)
                    mLFLiveView.stop();
                finish();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create(true).show();
    }

    /**
     * Drops repeat clicks on the same view id within 2000 ms. Example: taps at 0 ms and 1500 ms
     * pass only the first; a tap at 2500 ms passes because 2500 > 2000. A dropped tap does not
     * update the stored time, so the window runs from the last accepted tap.
     */
    public abstract class NoMultiClickListener implements View.OnClickListener {
        public abstract void onNoMultiClick(View v);

        private static final int MIN_CLICK_DELAY_TIME = 2000;

        private SparseArray<Long> lastClickViewArray = new SparseArray<>();

        @Override
        public void onClick(View v) {
            long currentTime = System.currentTimeMillis();
            // An unseen id returns -1, so the difference is huge and the first click always
            // passes.
            long lastClickTime = lastClickViewArray.get(v.getId(), -1L);
            if ((currentTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
                lastClickViewArray.put(v.getId(), currentTime);
                onNoMultiClick(v);
            }
        }
    }

    /**
     * Cancels the blink timer if any and leaves the dot hidden. The Timer object is kept, and
     * startDotTimer replaces it.
     */
    private void stopDotTimer() {
        if (dotTimer != null)
            dotTimer.cancel();
        ivTimerDot.setVisibility(View.INVISIBLE);
    }

    private Handler handler;

    /**
     * Each message flips the dot. It becomes visible again only while isRecording is true, so
     * after a stop the dot stays hidden even if a message is still queued. The weak reference lets
     * the activity be collected.
     */
    class MyHandler extends Handler {
        WeakReference<RecordingActivity> mActivity;

        public MyHandler(RecordingActivity mActivity) {
            this.mActivity = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            RecordingActivity theActivity = mActivity.get();
            if (theActivity != null) {
                if (theActivity.ivTimerDot.getVisibility() == View.INVISIBLE) {
                    if (isRecording)
                        theActivity.ivTimerDot.setVisibility(View.VISIBLE);
                } else
                    theActivity.ivTimerDot.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Restarts the blink: any previous timer is cancelled first so two timers never run at once.
     * The Timer thread sends a message after 1 ms and then every 400 ms, and the handler's thread
     * flips the dot, giving one full on/off cycle every 800 ms.
     */
    public void startDotTimer() {
        if (handler == null) {
            handler = new MyHandler(this);
        }
        if (dotTimer != null)
            dotTimer.cancel();

        dotTimer = new Timer();
        dotTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                handler.sendMessage(message);
            }
        }, 1, 400);

    }

    /**
     * Shows the address dialog and unregisters the shake sensor right after show(), so further
     * shakes cannot stack more dialogs. Both buttons register the sensor again. Confirm also
     * stores the RTMP URL, socket host and port in Constants and preferences, then reconnects the
     * socket.
     */
    private void showSetDialog() {
        final CXEDialogInput.Builder builder = new CXEDialogInput.Builder(context);
        builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final String rtmp = builder.getInputRtmp();
                final String port = builder.getInputPort();
                final String socket = builder.getInputSocket();
                Constants.pushRtmpUrl = rtmp;
                Constants.socketIp = socket;
                Constants.socketPort = port;
                dialog.dismiss();
                CXESharedPreferencesUtils.setParam(context, "rtmp", rtmp);
                CXESharedPreferencesUtils.setParam(context, "socket", socket);
                CXESharedPreferencesUtils.setParam(context, "socket_port", port);
                // The socket is dropped before connecting so the presenter reconnects using the
                // socket host and port just written to Constants.
                mPresenter.disConnectSocket();
                mPresenter.connect();
                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                if (sensorManager != null) {// 注册监听器
                    sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                            SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                if (sensorManager != null) {// 注册监听器
                    sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                            SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
        });
        builder.create(false).show();
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
    }

}
