/*
 * Callbacks a guest room view receives when entering or quitting a room and sending messages; each
 * failure carries a code and a description.
 */
package com.dalvarix.cxe.cxebdlive.viewinterface;

import com.tencent.ilivesdk.data.ILiveMessage;

public interface CXIGuestRoomView
{
    void onEnterRoom();

    void onEnterRoomFailed(String module, int code, String desc);

    void onQuitRoomFailed(int code, String desc);

    void onQuitRoomSuccess();

    void onSendMsgFailed(String msg, int code, String desc);

    void onSendMsgSuccess(ILiveMessage msg);
}
