/*
 * Records short video clips from the device camera with a live effect filter, then returns them to
 * the calling screen. Each camera frame lands in an OES frame buffer's SurfaceTexture.
 * onFrameAvailable renders it through a main pipeline, which passes the texture through an effect
 * sub-pipeline to a screen target and an encoder target. The encoder target feeds MediaRecorder's
 * input surface. The start button flips isRecording: startRecord prepares the recorder, and on
 * stop the next frame callback sees isRecording false and calls stopRecord, which appends a clip
 * bean to list. onStart opens the camera, surfaceCreated builds the pipeline and starts preview,
 * and onPause, surfaceDestroyed and the exit buttons release everything through releaseCamera.
 */
package com.ixnevex.cxeeditor.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.baseactivity.CXEBaseActivity;
import com.ixnevex.cxeeditor.impl.data.CXEFxCreatorImpl;
import com.ixnevex.cxeeditor.impl.utils.CXEDateUtils;
import com.ixnevex.cxengine.CXEngineFactory;
import com.ixnevex.cxengine.implement.filters.CXFrameBufferOES;
import com.ixnevex.cxengine.implement.filters.CXRenderPipeline;
import com.ixnevex.cxengine.implement.filters.CXWindowSurfaceTarget;
import com.ixnevex.cxengine.implement.filters.Rotation;
import com.ixnevex.cxengine.implement.filters.helper.FxTexPassthoughOES;
import com.ixnevex.cxengine.implement.render.CXRenderContext;
import com.ixnevex.cxengine.implement.render.IFxFilter;
import com.ixnevex.cxeutility.source.CXEPath;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import view.CXEDialog;

/**
 * 类描述：视频录制页面
 */
public class CXEVideoRecord extends CXEBaseActivity implements SurfaceHolder.Callback, SurfaceTexture.OnFrameAvailableListener, SensorControler.CameraFocusListener {
    private ImageView ivExchange;//翻转摄像头
    private ImageView ivFlashlight;//闪光灯
    private ImageView ivStart;//开始拍摄
    private ImageView ivEnter;//确认
    private ImageView ivBack;//返回
    private TextView tvTime;//已录制视频时常
    private TextView tvType;//显示特效名称
    private TextView tvCount;//视频录制个数
    /**
     * Horizontal list of effect names, one row per filter of fxCreator, in the same order as the
     * filter ids.
     */
    private RecyclerView rcv;
    /**
     * Full-screen touch layer: a horizontal drag switches effects and a tap focuses.
     */
    private RelativeLayout re;
    private SurfaceView mSurfaceView;

    private CXEVideoNewBean bean;
    private Context context;

    /**
     * Elapsed recording time in milliseconds, reset to 0 at each start and advanced by 50 per
     * timer tick.
     */
    private int now;//当前已录制时常
    /**
     * Raw device angle from the orientation listener, in degrees or ORIENTATION_UNKNOWN;
     * startRecord reads it for the orientation hint.
     */
    private int orientation;
    /**
     * X of the last ACTION_DOWN, compared on ACTION_UP to tell a swipe from a tap.
     */
    private float oldX;
    private AlphaAnimation anim;//做透明动画饮用
    private SensorManager sensorManager;//传感器管理
    private Vibrator vibrator;//震动控制
    private Camera.Parameters mParameters;
    private SharedPreferences mPreferences;
    private SurfaceHolder mHolder;

    private String vedioPath;//视频保存路径
    private Camera mCamera;
    private MediaRecorder mMediaRecorder;//录制视频的类,用于利用相机录像
    private CamcorderProfile mProfile;
    /**
     * Starts at 1 because getCamera opens a back camera; switchCamera flips it. The flash toggle
     * and tap-to-focus act only while it is 1.
     */
    private int cameraPosition = 1;//0代表前置摄像头， 1代表后置摄像头
    /**
     * Clip file names are appended directly to this prefix with no separator added.
     */
    private String Ppath = CXEPath.saveMediaPath();//保存视频路径
    private boolean isRecording = false;//是否在录制视频
    /**
     * Also used as the filter id passed to fxCreator.createFilter, so the list order must match
     * the creator's ids.
     */
    private int index = 0;//用来标注当前点击的为第几个item通过它的值来判断之前点击的是第几个 position
    private List<CXECameraFxTypeModel> listType;
    private CXEFxTypeAdapter adapter;
    //列表
    private ArrayList<CXEVideoNewBean> list = new ArrayList<>();
    private boolean isProject = true;//是否显示确认按钮
    private boolean isAdd = false;//只是传递bundle的参数
    private CXEFxCreatorImpl fxCreator = new CXEFxCreatorImpl();
    /**
     * The five render fields below are created together on the render context in setStartPreview
     * and set to null together in releaseCamera.
     */
    private CXRenderPipeline mMainPipeline;
    private CXRenderPipeline mFxPipeline;
    private CXWindowSurfaceTarget.CXWindowEncodeSurfaceTarget mEncoderTarget;
    private CXWindowSurfaceTarget mScreenTarget;
    private CXFrameBufferOES mCameraFrameBuffer;
    private CXEVideoNewParentBean parent_bean;
    //视频比特率大小,默认8Mbps
    private int bitrate = 8000_000;
    /**
     * A cancelled java.util.Timer cannot schedule again, so each recording start creates a new
     * one.
     */
    Timer timer = new Timer();
    /**
     * Both flags are false only while a start or stop is running; the start button ignores taps
     * unless both are true.
     */
    private boolean isStartRecordEnd = true;
    private boolean isEndRecordEnd = true;
    private OrientationEventListener mOrientationListener;
    /**
     * Created on the main thread, so handleMessage runs there and can update tvTime directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each what==1 message comes from one TimeTask tick, so 50 is added to match the 50 ms
            // period; after 20 ticks now is 1000 and 1.0 seconds is formatted.
            if (msg.what == 1) {
                now = now + 50;
                tvTime.setText(CXEDateUtils.getVideoDuration(
                        now / 1000d,
                        false,
                        true
                ));
            }
        }
    };
    /**
     * Taps on the effect list are ignored while recording, so the filter cannot change mid-clip.
     */
    CXEFxTypeAdapterListener onFxTypeAdapterListener = new CXEFxTypeAdapterListener() {
        //点击事件处理
        @Override
        public void onclick(int position) {
            if (isRecording) {
                return;
            }
            changeAdapterItem(position);
        }


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        CXEPath.builder(getApplicationContext());
        //返回的是方向参数值
        mOrientationListener = new OrientationEventListener(this,
                SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int rotation) {

                orientation = rotation;
                Log.v("REC", "Orientation changed to " + orientation);
            }
        };
        //判断是否能够检测到屏幕方向
        if (mOrientationListener.canDetectOrientation()) {
            Log.v("REC", "Can detect orientation");
            mOrientationListener.enable();
        } else {
            Log.v("REC", "Cannot detect orientation");
            mOrientationListener.disable();
        }
        // Must run before setView, because setListType reads filterCount and the filter names from
        // the creator.
        fxCreator.initialization(CXEngineFactory.instance(), this);
        //全屏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //设置屏幕常亮
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The layout must be set before findViews, and findViews before setView, which uses the
        // views.
        setContentView(R.layout.activity_video_new);
        initeValue();
        findViews();
        setView();
    }

    private void initeValue() {
        // Defaults apply when the caller sends no extras: isAdd false and isProject true.
        isAdd = getIntent().getBooleanExtra("isAdd", false);
        isProject = getIntent().getBooleanExtra("isProject", true);
    }

    //显示控件
    private void showViews() {
        ivBack.setVisibility(View.VISIBLE);
        if (!isProject) {
            ivEnter.setVisibility(View.GONE);
        } else {
            ivEnter.setVisibility(View.VISIBLE);
        }
        ivExchange.setVisibility(View.VISIBLE);
        ivFlashlight.setVisibility(View.VISIBLE);
        rcv.setVisibility(View.VISIBLE);
        tvTime.setVisibility(View.GONE);
    }

    //隐藏控件
    private void hideViews() {
        ivBack.setVisibility(View.GONE);
        ivEnter.setVisibility(View.GONE);
        ivExchange.setVisibility(View.GONE);
        ivFlashlight.setVisibility(View.GONE);
        rcv.setVisibility(View.GONE);
        tvTime.setVisibility(View.VISIBLE);
        tvType.setVisibility(View.GONE);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {

        // updateTexImage latches the newest camera frame into the OES texture, and its timestamp
        // is copied onto the frame buffer before the pipeline renders it to screen and encoder.
        surfaceTexture.updateTexImage();
        mCameraFrameBuffer.presentTimeUs = surfaceTexture.getTimestamp();
        CXRenderContext.instance().renderWithPipeline(mMainPipeline, mCameraFrameBuffer);

        // The stop button only clears isRecording; the recorder is finished here on the next
        // frame. The "saving" dialog shown by that button is hidden 500 ms later.
        if (!isRecording && mMediaRecorder != null) {
            stopRecord();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CXEDialog.instance().hideDialog();
                }
            }, 500);
        }


    }

    private void findViews() {
        ivExchange = (ImageView) findViewById(R.id.video_new_img_exchange);
        ivFlashlight = (ImageView) findViewById(R.id.video_new_img_flashlight);
        mSurfaceView = (SurfaceView) findViewById(R.id.video_new_surfaceview);
        ivStart = (ImageView) findViewById(R.id.video_new_img_start);
        ivEnter = (ImageView) findViewById(R.id.video_new_img_enter);
        ivBack = (ImageView) findViewById(R.id.video_new_img_back);
        tvTime = (TextView) findViewById(R.id.video_new_img_tv_time);
        rcv = (RecyclerView) findViewById(R.id.rcv);
        re = (RelativeLayout) findViewById(R.id.re);
        tvType = (TextView) findViewById(R.id.video_new_tv_type);
        tvCount = (TextView) findViewById(R.id.video_new_tv_count);
    }

    //保存实例的方法
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        parent_bean.setList(list);
        outState.putSerializable("parent_bean", parent_bean);

        super.onSaveInstanceState(outState);

    }

    //恢复实例的方法
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onStart, and setView in onCreate has already set list to a new
        // empty list, so the saved list replaces it here.
        parent_bean = (CXEVideoNewParentBean) savedInstanceState.getSerializable("parent_bean");
        list = parent_bean.getList();

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Runs once from onCreate. It prepares the output folder, sets up the surface callback, picks
     * the recording profile, builds the effect list and hooks up the sensors. File.mkdir creates
     * only the last folder level.
     */
    @Override
    public void setView() {
        //获取视频保存文件夹路径
        File file = new File(Ppath);
        if (!file.exists()) {
            file.mkdir();
        }
        list = new ArrayList<>();
        // A fresh parent bean, so onSaveInstanceState always has an object to fill.
        parent_bean = new CXEVideoNewParentBean();
        //得到SurfaceView内部封装的SurfaceHolder， SurfaceHolder作用是控制SurfaceView尺寸和格式
        mHolder = mSurfaceView.getHolder();
        //通过SurfaceHolder的addCallback方法，给SurfaceView设置监听器，监听SurfaceView的生命周期函数
        mHolder.addCallback(this);
        //设置SurfaceHolder的类型为SURFACE_TYPE_PUSH_BUFFERS
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        //得到设备持久化数据的Preferences类
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        //读取录制配置
        readVideoPreferences();
        //设置recyclerView的排列方式
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        //设置recyclerView的方向
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcv.setLayoutManager(layoutManager);
        setListType();
        adapter = new CXEFxTypeAdapter(this, listType, onFxTypeAdapterListener);
        rcv.setAdapter(adapter);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // SensorControler reports focus requests back through onFocus.
        SensorControler.setSensorManager(sensorManager);
        SensorControler.getInstance().setCameraFocusListener(this);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // INVISIBLE keeps the Enter button's layout space until showViews reveals it after the
        // first recording stops.
        if (isProject) {
            ivEnter.setVisibility(View.INVISIBLE);
        } else {
            ivEnter.setVisibility(View.GONE);
        }
    }

    /**
     * 列表滑动改变item
     */
    private void changeAdapterItem(int position) {
        if (isRecording) {
            return;
        }
        if (position != 0) {
            String name = listType.get(position).getFullName();
            tvType.setText(name + getString(R.string.shake));
            if (anim != null) {
                anim.cancel();
            }
            anim = new AlphaAnimation(0f, 1.0f);
            anim.setDuration(2000);
            anim.setFillAfter(true);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    tvType.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            tvType.startAnimation(anim);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (anim != null) {
                        anim.cancel();
                    }
                    anim = new AlphaAnimation(1.0f, 0f);
                    anim.setDuration(2000);
                    anim.setFillAfter(true);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            tvType.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    tvType.startAnimation(anim);
                }
            }, 1000);
        }
        //取消上一个点击的标记
        listType.get(index).setChecked(false);
        adapter.notifyItemChanged(index);
        index = position;
        listType.get(position).setChecked(true);
        adapter.notifyItemChanged(index);
        rcv.scrollToPosition(position);
        // Before setStartPreview has built the pipelines, only the list selection changes.
        if (mFxPipeline == null) {
            return;
        }
        // reset removes the previous filter so only one effect is active; if createFilter returns
        // null, the sub-pipeline is left with no filter.
        mFxPipeline.reset();

        IFxFilter fxFilter = (IFxFilter) fxCreator.createFilter(index);
        if (fxFilter != null) {
            mFxPipeline.addFilter(fxFilter);
        }

    }

    /**
     * The accelerometer listener is registered here and unregistered in onStop, so shake detection
     * works only while the screen is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //onStop中清除了屏幕常亮标志，所以每次恢复时重新添加
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (sensorManager != null) {
            sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }

    }

    /**
     * Undoes onResume and onStart: it stops the focus sensor, the shake listener and orientation
     * tracking, and hides any loading dialog.
     */
    @Override
    protected void onStop() {
        super.onStop();
        SensorControler.getInstance().onStop();
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
        //取消屏幕方向检测
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        hideLoadingDialog();
    }

    /**
     * One model per creator filter, in creator order; only the first is checked, matching the
     * initial index of 0.
     */
    private void setListType() {
        listType = new ArrayList<>();
        for (int i = 0; i < fxCreator.filterCount(); ++i) {
            CXECameraFxTypeModel model = new CXECameraFxTypeModel();
            model.setName(fxCreator.filterName(i));
            model.setFullName(fxCreator.filterFullName(i));
            model.setChecked(i == 0);
            listType.add(model);
        }

    }

    /**
     * The render context is set up before the camera opens. Any exception from opening or
     * configuring the camera, such as missing permission, is shown in a dialog that names the
     * camera and audio permissions.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mOrientationListener != null && mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        }
        try {

            CXRenderContext.instance().init(getBaseContext());
            mCamera = getCamera();
            if (mCamera != null) {
                // The preview is turned 90 degrees for a portrait layout; calculateTapArea and the
                // orientation hint both assume this rotation.
                mCamera.setDisplayOrientation(90);
                mCamera.lock();
                initCameraParameters();
            }
            //设置各种监听器
            setListener();
            SensorControler.getInstance().onStart();
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.error));
            builder.setMessage(getString(R.string.permission_totify) + " " + getString(R.string.cammer_per) + " " + getString(R.string.audio_per));
            builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
    }

    /**
     * releaseCamera also stops an active recording, so a clip in progress is saved when the screen
     * leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    /**
     * Camera.open() with no id opens the first back camera and returns null if the device has
     * none. Errors such as a missing permission or a busy camera reach onStart, which shows them.
     */
    private Camera getCamera() {
        Camera camera = null;
        //得到camera对象
        camera = Camera.open();
        return camera;
    }

    /**
     * Wires the touch layer, record, flash, switch, Enter, Back and surface-tap handlers. onStart
     * calls it on every start.
     */
    @Override
    public void setListener() {

        //touch点击
        re.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event1) {
                //判断录制状态
                if (isRecording) {
                    //录制状态
                    startFocusing(event1.getX(), event1.getY(), v.getWidth(), v.getHeight());
                    return false;
                }
                //正常状态
                // 对当前点击的进行判断
                switch (event1.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        oldX = event1.getX();

                        break;
                    case MotionEvent.ACTION_UP:
                        //获取当前点击的位置和最初按下位置的差值
                        double xValue = event1.getX() - oldX;
                        //左滑
                        if (xValue > 50) {
                            if (index > 0) {
                                changeAdapterItem(index - 1);

                            }


                        } else if (xValue < -50) {//右滑

                            // Stops at the last row, as the branch above stops at row 0, so the
                            // index never leaves the list.
                            if (index != listType.size() - 1) {
                                changeAdapterItem(index + 1);
                            }


                        } else {
                            //设置聚焦
                            startFocusing(event1.getX(), event1.getY(), v.getWidth(), v.getHeight());
                        }

                        oldX = event1.getX();
                        break;
                }

                return false;
            }
        });

        //开始录制和停止录制
        ivStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stop tap in the first second is ignored, which keeps each clip at least about
                // 1000 ms long.
                if (isRecording && now < 1000) {
                    return;
                }
                //开始录制和停止录制是异步操作
                if (isStartRecordEnd && isEndRecordEnd) {
                    ivStart.setClickable(false);
                    // Stop branch. The count shows list.size()+1 because the bean is added later
                    // by stopRecord, which runs on the next frame callback.
                    if (isRecording) {
                        //添加遮罩
                        CXEDialog.instance().showDialog(context, context.getString(R.string.saveing));
                        ivStart.setImageResource(R.mipmap.record);
                        tvCount.setVisibility(View.VISIBLE);
                        tvCount.setText(list.size() + 1 + "");
                        ivStart.setPadding(1, 1, 1, 1);
                        isRecording = !isRecording;
                        timer.cancel();
                        ivExchange.setClickable(true);
                        showViews();

                    } else {
                        ivStart.setImageResource(R.drawable.shape_corner);
                        ivStart.setPadding(35, 35, 35, 35);
                        tvCount.setVisibility(View.GONE);
                        // Start branch. now is reset before the timer's first tick, which fires at
                        // once (delay 0), and then startRecord opens the recorder.
                        isRecording = !isRecording;
                        ivExchange.setClickable(false);
                        hideViews();
                        timer = new Timer();
                        now = 0;
                        timer.schedule(new TimeTask(), 0, 50);
                        startRecord();
                    }
                    ivStart.setClickable(true);
                }

            }
        });
        //闪光灯
        ivFlashlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the back camera toggles the flash, and only between "torch" and "off"; a
                // null or any other flash mode is left unchanged.
                if (cameraPosition != 0) {
                    if (mParameters == null) {
                        return;
                    }
                    if (mParameters.getFlashMode() != null && mParameters.getFlashMode().equals("torch")) {
                        mParameters.setFlashMode("off");
                        ivFlashlight.setImageResource(R.mipmap.img_video_new_flashlight_close);
                    } else if (mParameters.getFlashMode() != null && mParameters.getFlashMode().equals("off")) {
                        mParameters.setFlashMode("torch");
                        ivFlashlight.setImageResource(R.mipmap.img_video_new_flashlight_open);
                    }

                    if (mCamera != null) {

                        mCamera.setParameters(mParameters);

                    }
                }
            }
        });
        //翻转摄像头 切换前置摄像头或后置摄像头
        ivExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setStartPreview inside switchCamera builds a new, empty effect sub-pipeline, so
                // the current effect is added again unless it is row 0.
                switchCamera();
                if (index != 0) {

                    if (mFxPipeline != null) {
                        IFxFilter fxFilter = (IFxFilter) fxCreator.createFilter(index);
                        if (fxFilter != null) {
                            mFxPipeline.addFilter(fxFilter);
                        }

                    }

                }


            }
        });
        //确认按钮
        ivEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            //释放摄像头，并且关闭此页面数据传递给上一个页面
            public void onClick(View v) {
                // Releasing the camera first stops any active recording, so its clip is in list
                // before the list is sent back with result code 11.
                ivEnter.setClickable(false);
                //添加遮罩
                CXEDialog.instance().showDialog(context, context.getString(R.string.loading));
                releaseCamera();
                ivEnter.setClickable(true);
                Intent intent = new Intent();

                intent.putExtra("list", list);

                setResult(11, intent);
                finish();
            }
        });
        //返回按钮
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseCamera();
                finish();
            }
        });

        // A tap on the preview only switches the focus mode to auto; setParameters failures are
        // printed and ignored.
        mSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mParameters == null || mCamera == null) {
                    return;
                }
                mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                try {
                    mCamera.setParameters(mParameters);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called by SensorControler. Any exception, including when no camera is open, is swallowed.
     */
    @Override
    public void onFocus() {
        try {
            mCamera.autoFocus(new Camera.AutoFocusCallback() {

                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (success) {

                        Log.v("Camera", "自动聚焦成功");
                    } else {
                        Log.e("Camera", "自动聚焦失败");
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * 触碰聚焦
     *
     * @param focusMode
     * @param x         坐标
     * @param y         坐标
     * @param viewW     相应控件宽
     * @param viewH     相应控件高
     * @return 设置聚焦模式
     */
    public Boolean tryFocusingWithMode(String focusMode, float x, float y, float viewW, float viewH) {
        // The camera is driven only when one is open, and the method returns true either way. The
        // focus box is 200 units with weight 800. The metering box is 1.5 times larger, 300 units,
        // with weight 400. Each is set only if the camera reports at least one area of that kind.
        if (mCamera != null) {
            // 首先暂停自动对焦
            mCamera.cancelAutoFocus();

            // 创建相应焦点，测光区域
            Rect touchRect = calculateTapArea(x, y, viewW, viewH, 1f);
            Rect meteringRect = calculateTapArea(x, y, viewW, viewH, 1.5f);

            Camera.Parameters params = mCamera.getParameters();
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            if (params.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                focusAreas.add(new Camera.Area(touchRect, 800));
                params.setFocusAreas(focusAreas);
            }

            if (params.getMaxNumMeteringAreas() > 0) {
                List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
                meteringAreas.add(new Camera.Area(meteringRect, 400));
                params.setMeteringAreas(meteringAreas);
            }
            mCamera.setParameters(params);
            mCamera.autoFocus(new Camera.AutoFocusCallback() {

                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (success) {

                        Log.v("Camera", "自动聚焦成功");
                    } else {
                        Log.e("Camera", "自动聚焦失败");
                    }
                }
            });
        }
        return true;
    }


    /**
     * Maps a touch point into the camera area space of -1000..1000 on each axis. The preview is
     * shown rotated 90 degrees, so the view's y axis becomes the sensor's x axis and the view's x
     * axis, reversed, becomes the sensor's y axis. With areaMultiple 1 the box is 200 units, so a
     * tap at y=960 in a 1920-high view gives (0.5*2-1)*1000 - 100 = -100 and right = 100.
     */
    private Rect calculateTapArea(float x, float y, float viewW, float viewH, float areaMultiple) {
        //计算一次修改的大小
        int areaSize = Float.valueOf(200 * areaMultiple).intValue();
        float halfSize = areaSize / 2;

        //将触摸点映射到 -1000~1000 的坐标系，得到区域左上角
        float areaLeft = (y / viewH * 2 - 1) * 1000 - halfSize;
        float areaTop = (1 - x / viewW * 2) * 1000 - halfSize;

        // Each edge is clamped on its own and right/bottom come from the unclamped start, so boxes
        // at the border shrink instead of shifting. A tap at y=0 gives left -1100 → -1000 and
        // right -900, only 100 units wide.
        int left = clamp((int) areaLeft, -1000, 1000);
        int top = clamp((int) areaTop, -1000, 1000);
        int right = clamp((int) (areaLeft + areaSize), -1000, 1000);
        int bottom = clamp((int) (areaTop + areaSize), -1000, 1000);

        RectF rectF = new RectF(left, top, right, bottom);

        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));

    }

    /**
     * Tap focus is done only on the back camera; taps with the front camera do nothing.
     */
    public void startFocusing(float x, float y, float viewW, float viewH) {
        if (cameraPosition == 1)
            tryFocusingWithMode(Camera.Parameters.FOCUS_MODE_AUTO, x, y, viewW, viewH);
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                releaseCamera();
                finish();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 前置摄像头 与后置摄像头 切换 同时恢复预览
     */
    private void switchCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        //获取相机的数量
        int numbers = Camera.getNumberOfCameras();
        for (int i = 0; i < numbers; ++i) {
            //获取摄像头信息
            Camera.getCameraInfo(i, info);
            if (cameraPosition == 1) {

                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    if (mParameters != null) {

                        if (mParameters.getFlashMode() != null && mParameters.getFlashMode().equals("torch")) {
                            mParameters.setFlashMode("off");
                            ivFlashlight.setImageResource(R.mipmap.img_video_new_flashlight_close);
                        }

                        if (mCamera != null) {

                            mCamera.setParameters(mParameters);
                        }
                    }
                    releaseCamera();
                    mCamera = Camera.open(i);
                    mCamera.setDisplayOrientation(90);
                    mCamera.lock();
                    initCameraParameters();
                    // info is passed so setStartPreview can choose the screen rotation for the new
                    // camera's facing.
                    setStartPreview(mHolder, info);
                    cameraPosition = 0;
                    break;
                }
            } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                releaseCamera();
                mCamera = Camera.open(i);
                mCamera.setDisplayOrientation(90);
                mCamera.lock();
                initCameraParameters();
                setStartPreview(mHolder, info);
                cameraPosition = 1;
                break;
            }
        }
    }

    /**
     * Preview size and frame rate come from mProfile, so readVideoPreferences must have run. White
     * balance and color effect are read from preferences and applied only if the camera lists
     * them. A setParameters failure is printed, but mParameters keeps the requested values.
     */
    private void initCameraParameters() {


        mParameters = mCamera.getParameters();
        mParameters.setPreviewSize(mProfile.videoFrameWidth, mProfile.videoFrameHeight);
        mParameters.setPreviewFrameRate(mProfile.videoFrameRate);
        mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        String whiteBalance = mPreferences.getString("pref_camera_whitebalance_key", "auto");
        if (isSupported(whiteBalance, mParameters.getSupportedWhiteBalance()))
            mParameters.setWhiteBalance(whiteBalance);

        String color = mPreferences.getString("pref_camera_coloreffect_key", "none");
        if (isSupported(color, mParameters.getSupportedColorEffects()))
            mParameters.setColorEffect(color);
        try {
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //开始录制
    private void startRecord() {

        isStartRecordEnd = false;
        try {

            //保存实例
            bean = new CXEVideoNewBean();
            //设置保存路径
            vedioPath = Ppath + System.currentTimeMillis() + ".mp4";
            bean.setPath(vedioPath);
            if (mMediaRecorder == null) {
                mMediaRecorder = new MediaRecorder();
            }
            //视频源
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            //音频源
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            //设置视频录制的配置
            mMediaRecorder.setProfile(mProfile);
            //设置视频比特率
            mMediaRecorder.setVideoEncodingBitRate(bitrate);

            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            //让录制的视频文件保存到指定的路
            mMediaRecorder.setOutputFile(vedioPath);

            //设置录制视频的旋转角度
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

                // The snapped device angle is turned 90 degrees to match the portrait preview. For
                // example, on the back camera a raw 95 snaps to 90 and gives 180; on the front
                // camera a raw 5 snaps to 180 and gives 270.
                if (cameraPosition == 1) {
                    mMediaRecorder.setOrientationHint((convert2Orientation(orientation) + 90) % 360);
                } else if (cameraPosition == 0) {
                    mMediaRecorder.setOrientationHint((convert2OrientationFront(orientation) + 90) % 360);
                }
            }

            mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {

                }
            });

            mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

                @Override
                public void onError(MediaRecorder mr, int what, int extra) {


                    recodError();

                }
            });
            //准备、开始
            mMediaRecorder.prepare();
            //编码画面翻转
            mEncoderTarget.setSurface(mMediaRecorder.getSurface(), false).setRotation(Rotation.flipVertically);


            //开始录制视频
            mMediaRecorder.start();

            isStartRecordEnd = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.i("anying", "IllegalStateException--->" + e.getMessage());
            recodError();
            isStartRecordEnd = true;


        } catch (IOException e) {
            e.printStackTrace();
            recodError();
            isStartRecordEnd = true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            recodError();
            isStartRecordEnd = true;
        }
    }

    /**
     * The dialog's OK button also finishes the activity, so a recorder error ends the screen.
     */
    private void recodError() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

        builder.setMessage(getString(R.string.recorded_error));
        builder.setTitle(getString(R.string.error));
        builder.setPositiveButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    //停止录制
    private void stopRecord() {

        isEndRecordEnd = false;
        if (bean != null) {
            bean.setTime(now);
            bean.setCameraPosition(cameraPosition);
            if (CXEAppConstants.location != null) {
                bean.setLatitude(CXEAppConstants.location.getLatitude());
                bean.setLongitude(CXEAppConstants.location.getLongitude());
            }
            list.add(bean);
        }

        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.setOnErrorListener(null);
                mMediaRecorder.setOnInfoListener(null);

                mEncoderTarget.releaseSurface();
                mMediaRecorder.stop();
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
                //添加到相册
                CXEAlbumNotifyHelper.insertVideoToMediaStore(this, bean.getPath(), System.currentTimeMillis(), mProfile.videoFrameWidth, mProfile.videoFrameHeight, bean.getTime(), CXEAppConstants.location);
                isEndRecordEnd = true;
            } catch (Exception e) {
                e.printStackTrace();
                if (mMediaRecorder != null) {
                    mMediaRecorder.release();
                    mMediaRecorder = null;
                }
                isEndRecordEnd = true;
            }
        }
        isEndRecordEnd = true;
    }

    //录制计时
    private class TimeTask extends TimerTask {

        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);

        }
    }

    /**
     * Shaking the phone while idle resets the effect to row 0.
     */
    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {

            if (isRecording) {
                return;
            }
            //values[0]:X轴，values[1]：Y轴，values[2]：Z轴
            float[] values = event.values;
            float x = values[0];
            float y = values[1];
            float z = values[2];
            // Threshold in m/s² on any single axis. A phone at rest reads about 9.8 on one axis,
            // so only a sharp shake passes.
            int medumValue = 19;//晃动检测阈值

            //监听手机晃动
            if (Math.abs(x) > medumValue || Math.abs(y) > medumValue || Math.abs(z) > medumValue) {
                //设置item页面选中那个滤镜
                changeAdapterItem(0);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * A null supported list counts as not supported.
     */
    private static boolean isSupported(String value, List<String> supported) {
        return supported == null ? false : supported.indexOf(value) >= 0;
    }

    /**
     * True only for "youtube" or "high"; any other string, including null, gives false.
     */
    public static boolean getVideoQuality(String quality) {
        if ("youtube".equals(quality) || "high".equals(quality))
            return true;
        else
            return false;
    }

    /**
     * 读取视频相关的配置
     */
    private void readVideoPreferences() {
        // Highest quality is 1080P.
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
            mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
            bitrate = 8000_000;

        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
            mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
            bitrate = 4000_000;
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH)) {
            mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            bitrate = 1000_000;
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_LOW)) {
            mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
            bitrate = 1000_000;
        }
        // Set video encoder.
        CamcorderProfile fallback = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        mProfile.videoCodec = fallback.videoCodec;
        // Set audio encoder.
        mProfile.audioCodec = fallback.audioCodec;
        mProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
    }

    /**
     * setStartPreview builds the pipeline for this surface; any exception is shown as a
     * camera-permission toast.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            setStartPreview(holder, null);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.permission_totify) + " " + getString(R.string.cammer_per), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Starts one autofocus once the surface has a size. If that throws, a single retry with no
     * callback runs 500 ms later, but only if a camera is still open.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        //surfaceCreated之后
        try {

            mCamera.autoFocus(new Camera.AutoFocusCallback() {

                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (success) {

                        Log.v("Camera", "自动聚焦成功");
                    } else {
                        Log.e("Camera", "自动聚焦失败");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (mCamera != null) {
                        mCamera.autoFocus(null);
                    }
                }
            }, 500);
        }
    }

    /**
     * The surface going away ends the preview, so the camera, the recording and the render objects
     * are all released.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    //开始预览
    private void setStartPreview(SurfaceHolder holder, Camera.CameraInfo info) {
        try {
            if (mCamera != null) {

                final int width = holder.getSurfaceFrame().width();
                final int height = holder.getSurfaceFrame().height();
                CXRenderContext.sync(new Runnable() {
                    @Override
                    public void run() {
                        mCameraFrameBuffer = new CXFrameBufferOES();

                        mCameraFrameBuffer.init_texture_surface(width, height);

                        mMainPipeline = new CXRenderPipeline();
                        mFxPipeline = new CXRenderPipeline();
                        mEncoderTarget = new CXWindowSurfaceTarget.CXWindowEncodeSurfaceTarget();
                        mScreenTarget = new CXWindowSurfaceTarget()
                                .setSurface(holder.getSurface(), false)
                                .setRotation(Rotation.rotateClockwiseAndFlipHorizontally);
                        // A null info, as passed from surfaceCreated, keeps the back-camera
                        // rotation.
                        if (info != null && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {//前置摄像头
                            mScreenTarget.setRotation(Rotation.rotateCounterclockwise);
                        }

                        mMainPipeline.addFilter(new FxTexPassthoughOES())
                                .addFilter(mFxPipeline)
                                .addTarget(mEncoderTarget)
                                .addTarget(mScreenTarget);
                    }
                });

                // The frame listener is attached before the texture is given to the camera, so the
                // first preview frame already reaches onFrameAvailable.
                mCameraFrameBuffer.getSurfaceTexture().setOnFrameAvailableListener(this);

                mCamera.setPreviewTexture(mCameraFrameBuffer.getSurfaceTexture());
                //启动相机预览
                mCamera.startPreview();
            }
        } catch (IOException ioe) {
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 释放资源
     */
    private void releaseCamera() {
        stopActiveRecording();
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            CXRenderContext.sync(new Runnable() {
                @Override
                public void run() {
                    if (mCameraFrameBuffer != null) {
                        mCameraFrameBuffer.reset();
                        mCameraFrameBuffer = null;
                    }

                    if (mMainPipeline != null) {
                        mMainPipeline.release();
                        mMainPipeline = null;
                    }
                }
            });

            mCamera.release();
            mCamera = null;
        }

        //清空渲染相关引用
        mCameraFrameBuffer = null;
        mMainPipeline = null;
        mFxPipeline = null;
        mEncoderTarget = null;
        mScreenTarget = null;

    }

    /**
     * Returns at once when there is neither a recording flag nor a recorder. Otherwise it clears
     * the flag, stops the timer, stops the recorder and restores the idle controls.
     */
    private void stopActiveRecording() {
        if (!isRecording && mMediaRecorder == null) {
            return;
        }
        isRecording = false;
        timer.cancel();
        // On the render thread, where onFrameAvailable stops a recording, so it is stopped once.
        CXRenderContext.sync(new Runnable() {
            @Override
            public void run() {
                if (mMediaRecorder != null) {
                    stopRecord();
                }
            }
        });
        ivStart.setImageResource(R.mipmap.record);
        ivStart.setPadding(1, 1, 1, 1);
        ivExchange.setClickable(true);
        tvCount.setVisibility(View.VISIBLE);
        // No +1 here, because stopRecord has already appended this clip's bean.
        tvCount.setText(list.size() + "");
        showViews();
    }

    /**
     * Bounds are inclusive; for example, x=1100 with max 1000 gives 1000.
     */
    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * Snaps to 90, 180 or 270 only within 10 degrees of each (81–99, 171–189, 261–279). Any other
     * angle, and the unknown value, gives 0; for example, 95 gives 90 and 130 gives 0.
     */
    private static int convert2Orientation(int orientation) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return 0;
        }
        int result = 0;
        if (orientation <= 350 && orientation >= 10) {
            if (orientation > 80 && orientation < 100) {
                result = 90;
            } else if (orientation > 170 && orientation < 190) {
                result = 180;
            } else if (orientation > 260 && orientation < 280) {
                result = 270;
            }
        }
        return result;
    }


    /**
     * Same bands as convert2Orientation, except there is no 180 band in the 10–350 range. Angles
     * near upright (0–9 or 351–359) give 180 instead. For example, 5 gives 180, 270 gives 270 and
     * 180 gives 0.
     */
    private static int convert2OrientationFront(int orientation) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return 0;
        }
        int result = 0;
        if (orientation <= 350 && orientation >= 10) {
            if (orientation > 80 && orientation < 100) {
                result = 90;
            } else if (orientation > 260 && orientation < 280) {
                result = 270;
            }
        } else {
            result = 180;
        }
        return result;
    }


}
