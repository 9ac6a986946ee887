/*
 * Callbacks a recording screen implements so the presenter can report socket, RTMP publishing and
 * camera events, and supply the live camera view it configures.
 */
package live.sobey.com.live.ui.mvpview;

import com.garbeto.sopcastsdk.ui.CameraLivingView;

public interface RecordingView {
    void socekStateChange(boolean isConnectedSocket);

    void sendSocketMsg(boolean isSendSuccess);

    void updateLiveState(int liveState);

    void connectSocketFail(String errorMsg);

    //推流连接中
    void onConnecting();

    //推流连接成功
    void onConnected();

    //推流连接断开
    void onDisConnected();

    //推流连接失败
    void onPublishFail();

    //网络差
    void onNetBad();

    //网络好
    void onNetGood();

    //开始直播(调用接口通知成功后)
    void onStartLive();

    //开始直播（sdk 推流器开启成功）
    void liveStartSuccess();

    //开始直播（sdk 推流器开启失败）
    void liveStartError(int errorCode);

    //打开摄像头成功
    void onOpenCameraSuccess();
    //打开摄像头失败
    void onOpenCameraFail(int errorCode);

    /**
     * initLiveView calls this for each setup step, so all configuration lands on whatever view it
     * returns.
     */
    CameraLivingView getLivingView();

    void onCameraChange();
}
