package com.dalvarix.cxe.cxebdlive.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;
import java.util.UUID;

/**
 * The user name, room and user ids kept between runs, and the room duration as text.
 */
public class CXEUserUtils {
    private static final String PREFS = "cxe_live_user";
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_ROOM = "room";
    private static final String KEY_USER_ID = "userId_";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getUserName(Context context) {
        return prefs(context).getString(KEY_USER_NAME, null);
    }

    public static void saveUserName(Context context, String userName) {
        prefs(context).edit().putString(KEY_USER_NAME, userName).apply();
    }

    /** The saved room, 0 when none. */
    public static int getRoom(Context context) {
        return prefs(context).getInt(KEY_ROOM, 0);
    }

    public static void saveRoom(Context context, int room) {
        prefs(context).edit().putInt(KEY_ROOM, room).apply();
    }

    /** The account id of this user name on this device, made once and kept. */
    public static String getUserId(Context context, String userName) {
        String userId = prefs(context).getString(KEY_USER_ID + userName, null);
        if (userId == null) {
            userId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            prefs(context).edit().putString(KEY_USER_ID + userName, userId).apply();
        }
        return userId;
    }

    /** Seconds as HH:mm:ss. */
    public static String getTimeFromInt(int time) {
        return String.format(Locale.US, "%02d:%02d:%02d", time / 3600, time / 60 % 60, time % 60);
    }
}
