package com.tencent.ilivesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the Tencent iLive SDK entry point (not served by any registry; the sign-in and
 * live-room service is not rebuilt). It keeps the app id and account type, and plays the sign-in
 * service's part: it issues the user signatures and room keys (HMAC-SHA256 under a key of its own)
 * that its login and join calls then check. Answers reach the callbacks on the main thread.
 */
public class ILiveSDK {
    private static final ILiveSDK instance = new ILiveSDK();

    private final byte[] key = new byte[32];
    private int appId;
    private int accountType;

    private ILiveSDK() {
        new SecureRandom().nextBytes(key);
    }

    public static ILiveSDK getInstance() {
        return instance;
    }

    public void initSdk(Context context, int appId, int accountType) {
        this.appId = appId;
        this.accountType = accountType;
    }

    /** The sign-in service's signature for a user id. */
    public String signUser(String userId) {
        return sign("user:" + appId + ":" + accountType + ":" + userId);
    }

    /** The sign-in service's key letting a user into a room. */
    public String signRoom(String userId, int roomId) {
        return sign("room:" + appId + ":" + userId + ":" + roomId);
    }

    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands an answer to the main thread, as the service's replies arrive. */
    public static void answer(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
