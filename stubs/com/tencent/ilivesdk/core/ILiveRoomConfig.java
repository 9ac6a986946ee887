package com.tencent.ilivesdk.core;

import com.tencent.ilivesdk.listener.ILiveMessageListener;

/**
 * Stand-in for the Tencent iLive SDK's room configuration (not served by any registry; the
 * live-room service is not rebuilt): the listener that receives the room's messages.
 */
public class ILiveRoomConfig<T extends ILiveRoomConfig> {
    private ILiveMessageListener roomMsgListener;

    @SuppressWarnings("unchecked")
    public T setRoomMsgListener(ILiveMessageListener listener) {
        roomMsgListener = listener;
        return (T) this;
    }

    public ILiveMessageListener getRoomMsgListener() {
        return roomMsgListener;
    }
}
