package com.tencent.ilivesdk.listener;

import com.tencent.ilivesdk.data.ILiveMessage;

/**
 * Stand-in for the Tencent iLive SDK's message listener (not served by any registry; the
 * live-room service is not rebuilt): told of each message the room receives.
 */
public interface ILiveMessageListener {
    void onNewMessage(ILiveMessage msg);
}
