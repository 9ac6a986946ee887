package com.tencent.ilivesdk.data;

/**
 * Stand-in for the Tencent iLive SDK's message (not served by any registry; the live-room service
 * is not rebuilt): its conversation type (1: C2C) and sender, set by the service on delivery.
 */
public abstract class ILiveMessage {
    public static final int ILIVE_CONVERSATION_C2C = 1;

    private int conversationType;
    private String sender;

    public int getConversationType() {
        return conversationType;
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }
}
