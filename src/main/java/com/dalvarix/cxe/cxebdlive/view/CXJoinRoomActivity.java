/*
 * Runs the viewer side of a live room: it logs in to the live SDK when not already logged in,
 * joins the room numbered in CXTTConstants.room, and shows the room name, a running duration label
 * and top and bottom bars that hide themselves. The SDK callbacks form a chain: onLoginSDKSuccess
 * calls joinRoom, onEnterRoom starts the one-second clock, the back key asks helper to quit,
 * onQuitRoomSuccess logs out, and onLogoutSDKSuccess closes the screen. Failed login, quit and
 * logout calls are each retried until a fifth failure, and then the chain gives up. A Timer thread
 * and the static handler share the now counter, and the bars' visibility is driven by handler
 * messages 0 (hide), 1 (tick) and 2 (show). Single-chat text messages whose body parses to a model
 * with a user name make helper.sendMessage reply to the sender.
 */
package com.dalvarix.cxe.cxebdlive.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dalvarix.cxe.cxebdlive.R;
import com.dalvarix.cxe.cxebdlive.model.CXMessageObservable;
import com.dalvarix.cxe.cxebdlive.presenter.CXLoginHelper;
import com.dalvarix.cxe.cxebdlive.presenter.CXRoomHelper;
import com.dalvarix.cxe.cxebdlive.utils.CXEUserUtils;
import com.dalvarix.cxe.cxebdlive.utils.CXMessageModel;
import com.dalvarix.cxe.cxebdlive.utils.CXTTConstants;
import com.dalvarix.cxe.cxebdlive.utils.CXUIUtils;
import com.dalvarix.cxe.cxebdlive.viewinterface.CXIGuestRoomView;
import com.dalvarix.cxe.cxebdlive.viewinterface.CXILoginView;
import com.tencent.ilivesdk.data.ILiveMessage;
import com.tencent.ilivesdk.data.msg.ILiveTextMessage;
import com.tencent.ilivesdk.listener.ILiveMessageListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import view.CXELoadingDialog;

/**
 * 观众 Tips:观众由于不上麦发视频，所以只需要 Login 和 joinRoom 接口。并进行房间内摄像头和麦克风的管理即可。
 */
public class CXJoinRoomActivity extends Activity implements CXIGuestRoomView, View.OnClickListener, CXILoginView, ILiveMessageListener {
    /**
     * Mic and camera start on, and each tap on its button flips its flag; cameraId alternates
     * between 0 and 1 and is passed to helper.
     */
    private boolean mMicEnable = true;
    private boolean mCameraEnable = true;
    private int cameraId = 0;

    private ImageView mCameraCtrBtn;
    private ImageView mMicCtrBtn;
    private ImageView mChangeCamera;
    private Context context;

    private CXAVRootView1 avRootView;
    private CXRoomHelper helper;
    private CXLoginHelper loginHelper;

    private ImageView ivBack;
    private TextView tvRoom;
    private TextView tvDuration;
    private RelativeLayout reBottom;
    private RelativeLayout reTop;
    private View viewNull;

    private Timer timer;
    /**
     * Static and rebuilt in every initValue call, so it always points at the handler of the most
     * recently created screen.
     */
    private static Handler handler;

    /**
     * Counts login failures and also logout failures; a login success resets it.
     */
    private int loginFailCount = 0;
    /**
     * Despite its name, it counts failed room quits; onEnterRoom and the fifth quit failure reset
     * it.
     */
    private int enterRoomFailCount = 0;
    private PowerManager.WakeLock mWakeLock;

    /**
     * Seconds since the room was entered, raised by one for each message 1.
     */
    private int now = 0;
    /**
     * Stays false until onEnterRoom, so message 0 cannot hide the bars before the room is joined.
     */
    private boolean useEnable = false;
    private CXELoadingDialog loadingDialog = null;

    /**
     * 6.0动态申请权限
     */
    protected boolean checkPermission() {
        // Each of the five permissions not yet granted is collected, and all of them are requested
        // in one call with request code 100, which returns false. On API levels below 23, or when
        // nothing is missing, it returns true. onCreate does not look at the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (permissions.size() != 0) {
                ActivityCompat.requestPermissions(this,
                        permissions.toArray(new String[0]),
                        100);
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The window is set to full screen and kept awake for as long as it is shown.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        // The dialog opens before the layout is set and stays up until a login or room callback
        // hides it.
        showLoadingDialog(getString(R.string.tl_dialog_login));
        checkPermission();
        setContentView(R.layout.activity_guest_room);
        initValue();
        initView();
        setView();
        setListener();
        login();
    }


    /**
     * 显示loading
     *
     * @param msg
     */
    public void showLoadingDialog(String msg) {
        // Only one dialog is shown at a time: a visible one is dismissed before the new one
        // replaces the field.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog =
                new CXELoadingDialog.Builder(this).
                        setMessage(msg).
                        setCancelable(false).
                        setCancelOutside(false).create();
        loadingDialog.show();
    }

    /**
     * 隐藏Loadding
     */
    public void hideLoadingDialog() {
        // The field is kept after dismissing, so a second call just dismisses the same dialog
        // again.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 释放锁
     */
    private void unLock() {
        // It releases only when lock has created a lock.
        if (mWakeLock != null) {
            mWakeLock.release();
        }
    }

    /**
     * 上锁，屏幕常亮
     */
    @SuppressLint({"InvalidWakeLockTag"})
    private void lock() {
        // Each call creates and acquires a new screen-bright lock tagged "1". ON_AFTER_RELEASE
        // keeps the screen on a little longer after the release.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, "1");
        mWakeLock.acquire();
    }

    private class TimeTask extends TimerTask {
        @Override
        public void run() {
            // This runs on the Timer's thread, so it only posts message 1 and lets the handler
            // change the label on its own looper thread.
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    private TimeTask timerTask;

    /**
     * 初始化值
     */
    private void initValue() {
        // The observer is removed again in onDestroy and in onLogoutSDKSuccess.
        CXMessageObservable.getInstance().addObserver(this);
        useEnable = false;
        timer = new Timer();
        //消息发送，处理
        handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    if (reBottom != null && useEnable) {
                        reBottom.setVisibility(View.GONE);
                        reTop.setVisibility(View.GONE);
                    }
                } else if (msg.what == 1) {
                    now++;
                    tvDuration.setText(CXEUserUtils.getTimeFromInt(now));
                } else if (msg.what == 2) {
                    if (reBottom != null) {
                        reBottom.setVisibility(View.VISIBLE);
                    }
                    if (reTop != null) {
                        reTop.setVisibility(View.VISIBLE);
                    }
                    // Showing the bars restarts the 10-second countdown to hide them again.
                    hideReBottom();
                }
            }
        };
        // A placeholder task; onEnterRoom schedules a fresh one, because a TimerTask can be
        // scheduled only once.
        timerTask = new TimeTask();
    }

    private void initView() {
        reBottom = (RelativeLayout) findViewById(R.id.tt_re_bottom_ic);

        mMicCtrBtn = (ImageView) findViewById(R.id.enable_mic);
        reTop = (RelativeLayout) findViewById(R.id.tt_lin_top);
        viewNull = findViewById(R.id.tt_view_null);

        ivBack = (ImageView) findViewById(R.id.tt_iv_back);

        mCameraCtrBtn = (ImageView) findViewById(R.id.enable_camera);
        mChangeCamera = (ImageView) findViewById(R.id.change_camera);

        helper = new CXRoomHelper(this);
        avRootView = (CXAVRootView1) findViewById(R.id.av_root_view);
        // helper draws video into this root view.
        helper.setRootView(avRootView);
        loginHelper = new CXLoginHelper(this);

        tvRoom = (TextView) findViewById(R.id.tt_tv_room);
        tvDuration = (TextView) findViewById(R.id.tt_tv_duration);
    }

    /**
     * 设置监听
     */
    private void setListener() {
        mMicCtrBtn.setOnClickListener(this);
        viewNull.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        mChangeCamera.setOnClickListener(this);
        mCameraCtrBtn.setOnClickListener(this);
        avRootView.setCallback(new CXAVRootView1.Callback() {
            @Override
            public void onClickOut() {
                // A tap on the video only brings the bars back when they are hidden; taps while
                // they are visible do nothing.
                if (reBottom.getVisibility() == View.GONE) {
                    showReBottom();
                }
            }
        });
    }


    /**
     * 设置相关控件放置位置
     */
    private void setView() {
        tvRoom.setText(context.getString(R.string.tl_room_roomname) + CXTTConstants.room);
        // Gravity 2 and sub-margin 0 are passed straight to the root view.
        avRootView.setGravity(2);
        avRootView.setSubMarginX(0);
        // The first hide countdown starts here, but message 0 has no effect until useEnable is
        // true.
        hideReBottom();
    }

    private void hideReBottom() {
        // Clearing the pending message first makes each call restart the timer. For example, a
        // call at 5 s and another at 8 s hide the bars at 18 s, not at 15 s.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 1000 * 10);
    }

    private void showReBottom() {
        // Any pending hide or show is dropped, then message 2 is posted 1 ms later so the bars
        // appear almost at once.
        handler.removeMessages(0);
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tt_iv_back) {
            onBackPressed();
        } else if (v.getId() == R.id.enable_mic) {
            mMicEnable = !mMicEnable;
            if (mMicEnable) {
                mMicCtrBtn.setImageResource(R.mipmap.ic_mic_on);
            } else {
                mMicCtrBtn.setImageResource(R.mipmap.ic_mic_off);
            }
            helper.enableMic(mMicEnable);
        } else if (v.getId() == R.id.enable_camera) {
            mCameraEnable = !mCameraEnable;
            if (mCameraEnable) {
                mCameraCtrBtn.setImageResource(R.mipmap.ic_camera_on);

            } else {
                mCameraCtrBtn.setImageResource(R.mipmap.ic_camera_off);

            }
            // The camera is switched on or off with the camera id currently selected.
            helper.enableCamera(cameraId, mCameraEnable);
        } else if (v.getId() == R.id.change_camera) {
            // The camera id flips between 0 and 1 on each tap.
            if (cameraId == 0) {
                cameraId = 1;
            } else {
                cameraId = 0;
            }
            helper.switchCamera(cameraId);
        }
    }

    private void login() {
        // When already logged in, no login call is made here.
        if (!CXLoginHelper.isLogin()) {
            loginHelper.login(context);
        }
    }

    // 观众身份
    private void joinRoom() {
        // When not logged in, the loading dialog is closed and a notice is shown instead of
        // joining.
        if (CXLoginHelper.isLogin()) {
            helper.joinRoom(context);
        } else {
            hideLoadingDialog();
            CXUIUtils.toastLongMessage(context, context.getString(R.string.tl_notice_no_login));
        }
    }

    /**
     * 进房登陆成功
     */
    @Override
    public void onEnterRoom() {
        hideLoadingDialog();
        CXUIUtils.toastShortMessage(context, context.getString(R.string.tl_dialog_login_success));
        // A fresh Timer and task on each entry (a task runs on one timer only; the old timer is
        // stopped). The label starts at 0; the task runs a second later and then every second,
        // adding one to now each run.
        timer.cancel();
        timer = new Timer();
        timerTask = new TimeTask();
        now = 0;
        tvDuration.setText(CXEUserUtils.getTimeFromInt(now));
        timer.schedule(timerTask, 1000, 1000);
        // A successful entry resets the quit-failure counter and lets message 0 hide the bars.
        enterRoomFailCount = 0;
        useEnable = true;
    }

    /**
     * 进房登陆失败
     *
     * @param module 错误模块
     * @param errId  错误码
     * @param errMsg 错误信息
     */
    //进入房间失败
    @Override
    public void onEnterRoomFailed(String module, int errId, String errMsg) {
        // The screen stays open after this; only the dialog is closed and the error code and
        // message are shown.
        hideLoadingDialog();
        Toast.makeText(context, context.getString(R.string.tl_dialog_login_fail) + errId + "::::" + errMsg, Toast.LENGTH_LONG).show();
    }

    /**
     * 退出房间成功
     */
    @Override
    public void onQuitRoomSuccess() {
        // Leaving the room is followed by an SDK logout, and onLogoutSDKSuccess then finishes the
        // screen.
        showLoadingDialog(context.getString(R.string.tl_dialog_logout_ing));
        loginHelper.loginOut();
    }

    /**
     * 退出房间失败
     *
     * @param errId  错误码
     * @param errMsg 错误信息
     */
    @Override
    public void onQuitRoomFailed(int errId, String errMsg) {
        // Failures 1 to 4 retry the quit. On the fifth failure the counter is reset and logout
        // runs anyway.
        enterRoomFailCount++;
        if (enterRoomFailCount < 5) {
            helper.quitRoom();
        } else {
            enterRoomFailCount = 0;
            loginHelper.loginOut();
            hideLoadingDialog();
            CXUIUtils.toastLongMessage(context, context.getString(R.string.tl_notice_logout_room_fail) + errId + "::::" + errMsg);
        }
    }

    /**
     * 发送消息成功回调
     *
     * @param message
     */
    @Override
    public void onSendMsgSuccess(ILiveMessage message) {
        // A toast is all this does.
        CXUIUtils.toastLongMessage(context, context.getString(R.string.tl_notice_send_msg_success));
    }

    /**
     * 发送消息失败回调
     *
     * @param module as the function name
     * @param errId  as the error code
     * @param errMsg as the error description
     */
    @Override
    public void onSendMsgFailed(String module, int errId, String errMsg) {
        CXUIUtils.toastLongMessage(context, context.getString(R.string.tl_notice_send_msg_fail) + errId + "::::" + errMsg);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are forwarded to helper.
        helper.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        helper.onResume();
    }


    @Override
    protected void onDestroy() {
        // Cancelling stops the timer task from posting ticks after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
        CXMessageObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }


    /**
     * 退房不能直接退出页面
     */
    @Override
    public void onBackPressed() {
        // super is not called, so the screen does not close here; it waits for the quit and logout
        // callbacks. The duration clock stops at once.
        hideLoadingDialog();
        showLoadingDialog(context.getString(R.string.tl_dialog_logout_room_ing));
        helper.quitRoom();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 检测初始化登陆
     *
     * @param isInit
     */
    @Override
    public void updateLoginState(boolean isInit) {
        // isInit is not used: every call shows the same error and closes the dialog.
        CXUIUtils.toastLongMessage(context, context.getString(R.string.tl_notice_err));
        hideLoadingDialog();
    }

    @Override
    public void loginStateFill() {
        CXUIUtils.toastLongMessage(context, context.getString(R.string.tl_notice_err));
        // Login is tried again, but only when CXLoginHelper reports that the user is not logged
        // in.
        login();
        hideLoadingDialog();
    }

    /**
     * 登陆腾讯云成功回调
     */
    @Override
    public void onLoginSDKSuccess() {
        // The dialog text changes to the room-entry message before the join starts, and the
        // failure counter is then reset.
        showLoadingDialog(context.getString(R.string.tl_dialog_login_room_ing));
        joinRoom();
        loginFailCount = 0;
    }

    /**
     * 登陆腾讯云失败回调
     *
     * @param module 错误模块
     * @param errId  错误码
     * @param errMsg 错误信息
     */
    @Override
    public void onLoginSDKFailed(String module, int errId, String errMsg) {
        // Failures 1 to 4 retry the login. The fifth resets the counter, shows the error, stops
        // the clock and closes the screen.
        loginFailCount++;
        if (loginFailCount < 5) {
            login();
        } else {
            loginFailCount = 0;
            hideLoadingDialog();
            CXUIUtils.toastLongMessage(context, context.getString(R.string.tl_notice_login_fail) + ":::" + errId + "=" + errMsg);
            if (timer != null) {
                timer.cancel();
            }
            finish();
        }
    }

    // 观众退出登陆成功回调
    @Override
    public void onLogoutSDKSuccess() {
        CXUIUtils.toastLongMessage(context, context.getString(R.string.tl_notice_logout_success));
        hideLoadingDialog();
        // The observer is removed here as well as in onDestroy, because finish is about to close
        // the screen.
        CXMessageObservable.getInstance().deleteObserver(this);
        finish();
    }

    /**
     * 登出腾讯云失败回调
     *
     * @param module 错误模块
     * @param errId  错误码
     * @param errMsg 错误信息
     */
    @Override
    public void onLogoutSDKFailed(String module, int errId, String errMsg) {
        // This shares loginFailCount with login failures. After the fifth failure the screen
        // closes without having logged out.
        loginFailCount++;
        if (loginFailCount < 5) {
            loginHelper.loginOut();
        } else {
            loginFailCount = 0;
            hideLoadingDialog();
            CXUIUtils.toastLongMessage(context, context.getString(R.string.tl_notice_logout_fail) + ":::" + errId + "=" + errMsg);
            finish();
        }
    }

    /**
     * 接收消息
     *
     * @param msg
     */
    @Override
    public void onNewMessage(ILiveMessage msg) {
        // 会话类型 1：单聊消息
        if (msg.getConversationType() == 1 && msg instanceof ILiveTextMessage) {
            //消息
            ILiveTextMessage textMessage = (ILiveTextMessage) msg;
            // Single-chat text messages have their body parsed as JSON into CXMessageModel;
            // other messages and bodies that are not valid JSON are ignored.
            String jsonString = textMessage.getText();
            CXMessageModel model;
            try {
                model = new Gson().fromJson(jsonString, CXMessageModel.class);
            } catch (JsonParseException e) {
                return;
            }
            // Gson returns null for an empty body, so a null model or a missing user name produces
            // no reply.
            if (model != null && model.getUserName() != null) {
                String userId = textMessage.getSender();
                // The reply goes through helper to the sender's id.
                helper.sendMessage(userId);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The dialog is hidden only when the app has left the foreground, not when another screen
        // of this app covers this one.
        if (!isAppOnForeground()) {
            hideLoadingDialog();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        // The result is true only when a process named after this package is at foreground
        // importance. A null list returns false.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
