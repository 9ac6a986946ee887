package com.tencent.ilivesdk;

/**
 * Stand-in for the Tencent iLive SDK (not served by any registry; the sign-in and live-room service
 * is not rebuilt): the answer to a login, room or message call, given on the main thread.
 */
public interface ILiveCallBack {
    void onSuccess(Object data);

    void onError(String module, int errCode, String errMsg);
}
