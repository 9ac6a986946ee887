/*
 * Wraps the process-wide SDK room manager for one live room, the one named by CXTTConstants.room.
 * It can create or join that room, switch the camera and microphone, send a one-to-one text
 * message, forward pause and resume, and leave. Asynchronous results come back in SDK callbacks
 * and are passed to the guest room view. The helper also registers itself as the room's exception
 * and disconnect listener. Methods that return int hand back the room manager's immediate return
 * code.
 */
package com.dalvarix.cxe.cxebdlive.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.dalvarix.cxe.cxebdlive.utils.CXSendMessageModel;
import com.dalvarix.cxe.cxebdlive.utils.CXTTConstants;
import com.dalvarix.cxe.cxebdlive.utils.CXWebRTCSigApi;
import com.dalvarix.cxe.cxebdlive.viewinterface.CXIGuestRoomView;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.core.ILiveRoomOption;
import com.tencent.ilivesdk.data.ILiveMessage;
import com.tencent.ilivesdk.data.msg.ILiveTextMessage;
import com.tencent.ilivesdk.view.AVRootView;

/**
 * 与连麦房间管理有关的方法类
 */
public class CXRoomHelper implements ILiveRoomOption.onExceptionListener, ILiveRoomOption.onRoomDisconnectListener {

    private CXIGuestRoomView roomView; // 连麦 view 接口

    public CXRoomHelper(CXIGuestRoomView roomView) {
        this.roomView = roomView;
    }

    /**
     * 设置主播画面
     *
     * @param view
     */
    public void setRootView(AVRootView view) {
        // The view goes to the shared room manager and is not kept in this helper.
        ILiveRoomManager.getInstance().initAvRootView(view);
    }

    /**
     * 创建房间
     *
     * @return
     */
    public int createRoom() {
        // Enters as host with IM enabled in an AVChatRoom group, using the ed1280 control role.
        // The camera and microphone are switched on automatically, and this helper receives
        // exception and disconnect events.
        ILiveRoomOption hostOption = new ILiveRoomOption<ILiveRoomOption>().imsupport(true)
                .groupType("AVChatRoom")
                .exceptionListener(this)
                .roomDisconnectListener(this)
                .controlRole("ed1280")
                .autoCamera(true)
                .autoMic(true);

        // 这里使用createRoom创建房间
        return ILiveRoomManager.getInstance().createRoom(CXTTConstants.room, hostOption, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                // Both createRoom and joinRoom report success through onEnterRoom, so the view
                // can't tell which path entered the room.
                roomView.onEnterRoom();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                roomView.onEnterRoomFailed(module, errCode, errMsg);
            }
        });
    }

    /**
     * 加入房间
     *
     * @param context
     * @return
     */
    public int joinRoom(Context context) {
        // Joining needs a private map key derived from the context and the room value. createRoom
        // sends none.
        String sig = CXWebRTCSigApi.getPrivateMapKey(context, CXTTConstants.room);
        // These are the same options as createRoom, plus the private map key and without a group
        // type.
        ILiveRoomOption hostOption = new ILiveRoomOption<ILiveRoomOption>()
                .privateMapKey(sig)
                .imsupport(true).exceptionListener(this)
                .roomDisconnectListener(this)
                .controlRole("ed1280")
                .autoCamera(true)
                .autoMic(true);
        // 这里使用joinRoom
        return ILiveRoomManager.getInstance().joinRoom(CXTTConstants.room, hostOption, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                roomView.onEnterRoom();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                roomView.onEnterRoomFailed(module, errCode, errMsg);
            }
        });
    }

    /**
     * 发送消息 C2C
     *
     * @param receiver
     */
    public void sendMessage(String receiver) {
        // The text sent is the Gson JSON form of a CXSendMessageModel, with only the user name set
        // here.
        final CXSendMessageModel message1 = new CXSendMessageModel();
        message1.setUserName(CXTTConstants.userName);
        String text = new Gson().toJson(message1);
        // Declared final so the success callback can pass this same message object to the view.
        final ILiveMessage message = new ILiveTextMessage(text);

        ILiveRoomManager.getInstance().sendC2CMessage(receiver, message, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                roomView.onSendMsgSuccess(message);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                roomView.onSendMsgFailed(module, errCode, errMsg);
            }
        });
    }

    /**
     * 打开关闭摄像头
     *
     * @param position
     * @param enable
     * @return
     */
    public int enableCamera(int position, boolean enable) {
        // Only the immediate return code comes back. Camera changes are not reported to the view.
        return ILiveRoomManager.getInstance().enableCamera(position, enable);
    }

    /**
     * 切换摄像头位置
     *
     * @param position
     * @return
     */
    public int switchCamera(int position) {
        return ILiveRoomManager.getInstance().switchCamera(position);
    }

    /**
     * 打开关闭麦克风
     *
     * @param enable
     * @return
     */
    public int enableMic(boolean enable) {
        return ILiveRoomManager.getInstance().enableMic(enable);
    }

    /**
     * 是否已加入房间
     */
    public boolean isEnterRoom() {
        return ILiveRoomManager.getInstance().isEnterRoom();
    }

    /**
     * 退出房间
     *
     * @return
     */
    public int quitRoom() {
        // The quit result reaches the view asynchronously, while the int returned here is the
        // call's immediate code.
        return ILiveRoomManager.getInstance().quitRoom(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                roomView.onQuitRoomSuccess();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                // Only the error code and message reach the view. The module string is dropped.
                roomView.onQuitRoomFailed(errCode, errMsg);
            }
        });
    }

    /**
     * 出现异常回调
     *
     * @param errCode
     * @param moduleCode
     * @param errMsg
     */
    @Override
    public void onException(int errCode, int moduleCode, String errMsg) {
        // 可以向用户展示异常警告，或做其他处理
        System.out.println(errMsg);
    }

    /**
     * APP 失去焦点
     */
    public void onPause() {
        // Forwards the pause to the shared room manager. Call onResume to match it when focus
        // comes back.
        ILiveRoomManager.getInstance().onPause();
    }

    /**
     * APP 获取焦点
     */
    public void onResume() {
        ILiveRoomManager.getInstance().onResume();
    }

    /**
     * 房间断开时回调
     *
     * @param code
     * @param msg
     */
    @Override
    public void onRoomDisconnect(int code, String msg) {
    }
}
