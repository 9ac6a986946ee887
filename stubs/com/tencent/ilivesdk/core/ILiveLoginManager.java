package com.tencent.ilivesdk.core;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;

/**
 * Stand-in for the Tencent iLive SDK's login manager (not served by any registry; the sign-in
 * service is not rebuilt): a login with the signature {@link ILiveSDK#signUser} issued for the id
 * signs that id in; logout signs it out and leaves the room. {@link #forceOffline} is the service
 * dropping the session (the account signed in elsewhere): the room is left and the status
 * listener told.
 */
public class ILiveLoginManager {
    public interface TILVBStatusListener {
        void onForceOffline(int error, String message);
    }

    private static final ILiveLoginManager instance = new ILiveLoginManager();

    private String loginId;
    private TILVBStatusListener statusListener;

    public static ILiveLoginManager getInstance() {
        return instance;
    }

    public void iLiveLogin(final String id, String sig, final ILiveCallBack callBack) {
        final boolean signed = id != null && id.length() > 0 && ILiveSDK.getInstance().signUser(id).equals(sig);
        if (signed) {
            loginId = id;
        }
        ILiveSDK.answer(new Runnable() {
            @Override
            public void run() {
                if (signed) {
                    callBack.onSuccess(id);
                } else {
                    callBack.onError("ILiveLoginManager", 70001, "user sig invalid for " + id);
                }
            }
        });
    }

    public void iLiveLogout(final ILiveCallBack callBack) {
        final boolean wasIn = loginId != null;
        loginId = null;
        ILiveRoomManager.getInstance().leave();
        ILiveSDK.answer(new Runnable() {
            @Override
            public void run() {
                if (wasIn) {
                    callBack.onSuccess(null);
                } else {
                    callBack.onError("ILiveLoginManager", 6014, "not logged in");
                }
            }
        });
    }

    public void setUserStatusListener(TILVBStatusListener listener) {
        statusListener = listener;
    }

    /** The signed-in user id, null when signed out. */
    public String getLoginId() {
        return loginId;
    }

    /** The service drops this session: signed out, out of the room, the status listener told. */
    public void forceOffline(final int error, final String message) {
        loginId = null;
        ILiveRoomManager.getInstance().disconnect(error, message);
        ILiveSDK.answer(new Runnable() {
            @Override
            public void run() {
                if (statusListener != null) {
                    statusListener.onForceOffline(error, message);
                }
            }
        });
    }
}
