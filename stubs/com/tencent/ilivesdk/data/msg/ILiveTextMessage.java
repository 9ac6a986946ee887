package com.tencent.ilivesdk.data.msg;

import com.tencent.ilivesdk.data.ILiveMessage;

/**
 * Stand-in for the Tencent iLive SDK's text message (not served by any registry; the live-room
 * service is not rebuilt).
 */
public class ILiveTextMessage extends ILiveMessage {
    private final String text;

    public ILiveTextMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
