/*
 * Drives a camera live-stream screen by configuring the view's CameraLivingView with back-camera
 * and default video settings, an RTMP packer and an RTMP sender. It relays camera, RTMP
 * connection, pusher-start and socket events to the attached RecordingView. initLiveView must run
 * with a view attached before startLive, because it creates the RtmpSender that startLive uses.
 * Every callback checks isViewAttached before touching the view, so events arriving after
 * detachment are dropped. Socket work goes through the shared SocketUtil singleton.
 */
package live.sobey.com.live.ui.presenter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.garbeto.sopcastsdk.camera.CameraListener;
import com.garbeto.sopcastsdk.configuration.CameraConfiguration;
import com.garbeto.sopcastsdk.configuration.VideoConfiguration;
import com.garbeto.sopcastsdk.stream.packer.rtmp.RtmpPacker;
import com.garbeto.sopcastsdk.stream.sender.rtmp.RtmpSender;
import com.garbeto.sopcastsdk.ui.CameraLivingView;
import com.garbeto.sopcastsdk.utils.SopCastLog;

import live.sobey.com.live.ui.base.BasePresenter;
import live.sobey.com.live.ui.mvpview.RecordingView;
import live.sobey.com.live.utils.SocketUtil;

public class RecordingPresenter extends BasePresenter<RecordingView> {

    /**
     * Built from builder defaults in initLiveView and handed to the living view.
     */
    private VideoConfiguration mVideoConfiguration;
    /**
     * Stays null until initLiveView runs with a view attached, and startLive dereferences it.
     */
    private RtmpSender mRtmpSender;



    /**
     * Forwards RTMP connection events to the view, while network-quality events are received
     * without forwarding anything.
     */
    private RtmpSender.OnSenderListener mSenderListener = new RtmpSender.OnSenderListener() {
        @Override
        public void onConnecting() {
            if (isViewAttached()){
                getView().onConnecting();
            }
        }

        @Override
        public void onConnected() {
            if (isViewAttached()){
                getView().onConnected();
            }
        }

        @Override
        public void onDisConnected() {
            if (isViewAttached()){
                getView().onDisConnected();
            }
        }

        @Override
        public void onPublishFail() {
            if (isViewAttached()){
                getView().onPublishFail();
            }
        }

        @Override
        public void onNetGood() {
        }

        @Override
        public void onNetBad() {

        }
    };

    /**
     * The address must be set before connect, and the view hears onStartLive as soon as connect
     * returns; the actual connection outcome arrives separately through mSenderListener.
     */
    public void startLive(String rtmpUrl){
        mRtmpSender.setAddress(rtmpUrl);
        mRtmpSender.connect();
        if (isViewAttached()){
            getView().onStartLive();
        }
    }

    /**
     * Starts from true, so only an explicit STATE_DISCONNECTED yields false; STATE_CONNECTING
     * counts as connected, and any exception, such as a null default adapter on a device without
     * Bluetooth, also leaves true.
     */
    public boolean isBlueToothHeadsetConnected() {
        boolean isBT = true;
        try {
            if (BluetoothAdapter.getDefaultAdapter()
                    .getProfileConnectionState(BluetoothProfile.HEADSET) ==
                    BluetoothProfile.STATE_DISCONNECTED) {
                isBT = false;
            }
        } catch (Exception e) {
        }
        return isBT;
    }



    /**
     * A fling is sorted by horizontal distance, for example from x=500 to x=350 (150 > 100) with
     * velocity 300, into the leftward branch, but neither branch acts and the superclass result is
     * returned.
     */
    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            //左右滑动，暂无处理
            if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 200) {
            } else if (e2.getX() - e1.getX() > 100) {
                Math.abs(velocityX);
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };

    /**
     * Created in initLiveView just before the touch listener that feeds it.
     */
    private GestureDetector  mGestureDetector ;
    //断开Socket
    public void disConnectSocket() {
        SocketUtil.getInstance().disConnectSocket();
    }

    //连接Socket
    public void connect() {
        // Each call passes a fresh callback to the singleton, relaying its events to the view only
        // while one is attached.
        SocketUtil.getInstance().connect(new SocketUtil.SocketUtilCallBack() {
            @Override
            public void sendSocketMsg(boolean isSendSuccess) {
                if (isViewAttached()){
                    getView().sendSocketMsg(isSendSuccess);
                }
            }

            @Override
            public void connectSocketFail(String errorMsg) {
                if (isViewAttached()){
                    getView().connectSocketFail(errorMsg);
                }
            }

            @Override
            public void socekStateChange(boolean isConnectedSocket) {
                if (isViewAttached()){
                    getView().socekStateChange(isConnectedSocket);
                }
            }

            @Override
            public void updateLiveState(int liveState) {
                if (isViewAttached()){
                    getView().updateLiveState(liveState);
                }
            }
        });
    }

    /**
     * Without an attached view this returns at once, so mRtmpSender and mGestureDetector stay
     * unset.
     */
    public void initLiveView(Context context){
        if (!isViewAttached()){
            return;
        }
        SopCastLog.isOpen(true);//设置是否开启调试日志输出
        //获得直播View控件
        getView().getLivingView().init();
        //设定摄像头参数
        CameraConfiguration.Builder builder = new CameraConfiguration.Builder();
        // Fixes the back camera for the initial configuration.
        builder.setOrientation().setFacing(CameraConfiguration.Facing.BACK);
        CameraConfiguration configuration = builder.build();
        getView().getLivingView().setCameraConfiguration(configuration);

        //设定视频参数
        VideoConfiguration.Builder builderVideo = new VideoConfiguration.Builder();
        mVideoConfiguration =  builderVideo.build();
        getView().getLivingView().setVideoConfiguration(mVideoConfiguration);
        //相机打开监听
        getView().getLivingView().setCameraOpenListener(new CameraListener() {
            @Override
            public void onOpenSuccess() {
                if (isViewAttached()){
                    getView().onOpenCameraSuccess();
                }
            }

            @Override
            public void onOpenFail(int error) {
                if (isViewAttached()){
                    getView().onOpenCameraFail(error);
                }
            }

            @Override
            public void onCameraChange() {
                if (isViewAttached()){
                    getView().onCameraChange();
                }
            }
        });

        mGestureDetector = new GestureDetector(context, gestureListener);
        getView().getLivingView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                // Returning false leaves the touch unconsumed, so the view's own touch handling
                // still runs after gesture detection.
                return false;
            }
        });
        //使用rtmp打包器将音视频数据打包
        RtmpPacker packer = new RtmpPacker();
        // The packer and the sender below are given the same audio parameters (48000, 16, false).
        packer.initAudioParams(48000,16,false);
        getView().getLivingView().setPacker(packer);
        //使用rtmpsender 将打包好的数据发出去
        mRtmpSender = new RtmpSender();
        mRtmpSender.setAudioParams(48000,16,false);
        // The listener is attached before the sender is handed to the view.
        mRtmpSender.setSenderListener(mSenderListener);
        getView().getLivingView().setSender(mRtmpSender);
        // Reports whether the SDK pusher itself started, distinct from onStartLive sent by
        // startLive.
        getView().getLivingView().setLivingStartListener(new CameraLivingView.LivingStartListener() {
            @Override
            public void startError(int error) {
                if (isViewAttached()){
                    getView().liveStartError(error);
                }
            }

            @Override
            public void startSuccess() {
                if (isViewAttached()){
                    getView().liveStartSuccess();
                }
            }
        });
    }
}
