package com.garbeto.sopcastsdk.utils;

import android.util.Log;

/**
 * Stand-in for the SopCast SDK's debug log switch (the SDK is not served).
 */
public class SopCastLog {

    private static boolean open = false;

    public static void isOpen(boolean isOpen) {
        open = isOpen;
    }

    public static void d(String tag, String msg) {
        if (open) {
            Log.d(tag, msg);
        }
    }
}
