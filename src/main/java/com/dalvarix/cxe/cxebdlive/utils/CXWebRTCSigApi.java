package com.dalvarix.cxe.cxebdlive.utils;

import android.content.Context;

import com.tencent.ilivesdk.ILiveSDK;

/**
 * Signatures for login (user sig) and for entering a room (private map key), as the sign-in
 * service issues them.
 */
public class CXWebRTCSigApi {
    public static String getUserSign(Context context, String userId) {
        return ILiveSDK.getInstance().signUser(userId);
    }

    public static String getPrivateMapKey(Context context, int room) {
        return ILiveSDK.getInstance().signRoom(CXTTConstants.userId, room);
    }
}
