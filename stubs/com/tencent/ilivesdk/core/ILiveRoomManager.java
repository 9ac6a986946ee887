/*
 * Keeps one room session for the signed-in user: createRoom enters without a key, joinRoom only
 * with the key signRoom gives for that user and room, and each outcome reaches the callback on the
 * main thread while the methods taking a callback always return 0. Camera and microphone calls
 * change only recorded flags and return 1003 outside a room.
 */
package com.tencent.ilivesdk.core;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.data.ILiveMessage;
import com.tencent.ilivesdk.view.AVRootView;

/**
 * Stand-in for the Tencent iLive SDK's room manager (not served by any registry; the live-room
 * service, its camera, microphone and video are not rebuilt). It keeps the room this signed-in
 * user is in and the state of its camera and microphone; a join needs the room key
 * {@link ILiveSDK#signRoom} issued. A C2C message from another user handed to
 * {@link #deliverC2CMessage} reaches the room's message listener; messages sent are kept as the
 * last one sent and its receiver.
 */
public class ILiveRoomManager {
    private static final ILiveRoomManager instance = new ILiveRoomManager();

    private ILiveRoomConfig config;
    private AVRootView rootView;
    private ILiveRoomOption option;
    private int roomId;
    private boolean inRoom;
    private boolean cameraOn;
    private boolean micOn;
    private int cameraId;
    private String lastReceiver;
    private ILiveMessage lastSent;

    public static ILiveRoomManager getInstance() {
        return instance;
    }

    public int init(ILiveRoomConfig config) {
        this.config = config;
        return 0;
    }

    public void initAvRootView(AVRootView view) {
        rootView = view;
    }

    public int createRoom(int roomId, ILiveRoomOption option, ILiveCallBack callBack) {
        return enter(roomId, option, true, callBack);
    }

    public int joinRoom(int roomId, ILiveRoomOption option, ILiveCallBack callBack) {
        return enter(roomId, option, false, callBack);
    }

    private int enter(int roomId, ILiveRoomOption option, boolean host, final ILiveCallBack callBack) {
        String user = ILiveLoginManager.getInstance().getLoginId();
        final String error;
        if (user == null) {
            error = "not logged in";
        } else if (!host && !ILiveSDK.getInstance().signRoom(user, roomId).equals(option.privateMapKey)) {
            error = "private map key invalid for room " + roomId;
        } else {
            error = null;
            this.roomId = roomId;
            this.option = option;
            inRoom = true;
            cameraId = 0;
            cameraOn = option.autoCamera;
            micOn = option.autoMic;
        }
        ILiveSDK.answer(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callBack.onSuccess(null);
                } else {
                    callBack.onError("ILiveRoomManager", 1003, error);
                }
            }
        });
        return 0;
    }

    /**
     * Nothing is sent anywhere: when signed in, the message is only stored as the last sent,
     * together with its receiver.
     */
    public int sendC2CMessage(final String receiver, final ILiveMessage message, final ILiveCallBack callBack) {
        final String sender = ILiveLoginManager.getInstance().getLoginId();
        if (sender != null) {
            message.setSender(sender);
            message.setConversationType(ILiveMessage.ILIVE_CONVERSATION_C2C);
            lastReceiver = receiver;
            lastSent = message;
        }
        ILiveSDK.answer(new Runnable() {
            @Override
            public void run() {
                if (sender != null) {
                    callBack.onSuccess(null);
                } else {
                    callBack.onError("ILiveRoomManager", 6014, "not logged in");
                }
            }
        });
        return 0;
    }

    /** The service hands this user a C2C message from sender; it reaches the room's message listener. */
    public void deliverC2CMessage(String sender, final ILiveMessage message) {
        message.setSender(sender);
        message.setConversationType(ILiveMessage.ILIVE_CONVERSATION_C2C);
        ILiveSDK.answer(new Runnable() {
            @Override
            public void run() {
                if (config != null && config.getRoomMsgListener() != null) {
                    config.getRoomMsgListener().onNewMessage(message);
                }
            }
        });
    }

    /**
     * Only the flags change here; no camera is opened or closed, unlike the iLive SDK, which
     * drives the device camera.
     */
    public int enableCamera(int position, boolean enable) {
        if (!inRoom) {
            return 1003;
        }
        cameraId = position;
        cameraOn = enable;
        return 0;
    }

    public int switchCamera(int position) {
        if (!inRoom) {
            return 1003;
        }
        cameraId = position;
        return 0;
    }

    public int enableMic(boolean enable) {
        if (!inRoom) {
            return 1003;
        }
        micOn = enable;
        return 0;
    }

    public boolean isEnterRoom() {
        return inRoom;
    }

    public int quitRoom(final ILiveCallBack callBack) {
        final boolean wasIn = inRoom;
        leave();
        ILiveSDK.answer(new Runnable() {
            @Override
            public void run() {
                if (wasIn) {
                    callBack.onSuccess(null);
                } else {
                    callBack.onError("ILiveRoomManager", 1003, "not in a room");
                }
            }
        });
        return 0;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    void leave() {
        inRoom = false;
        cameraOn = false;
        micOn = false;
    }

    /** The session was dropped: out of the room, the room's disconnect listener told. */
    void disconnect(final int code, final String msg) {
        final boolean wasIn = inRoom;
        leave();
        final ILiveRoomOption.onRoomDisconnectListener listener = option == null ? null : option.roomDisconnectListener;
        ILiveSDK.answer(new Runnable() {
            @Override
            public void run() {
                if (wasIn && listener != null) {
                    listener.onRoomDisconnect(code, msg);
                }
            }
        });
    }

    public AVRootView getRootView() {
        return rootView;
    }

    public int getRoomId() {
        return roomId;
    }

    public boolean isCameraOn() {
        return cameraOn;
    }

    public boolean isMicOn() {
        return micOn;
    }

    public int getCameraId() {
        return cameraId;
    }

    public String getLastReceiver() {
        return lastReceiver;
    }

    public ILiveMessage getLastSent() {
        return lastSent;
    }
}
