/*
 * Builds and shows a toast in one call; Toast.makeText needs a thread with a Looper, normally the
 * main thread.
 */
package com.dalvarix.cxe.cxebdlive.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts shown to the user.
 */
public class CXUIUtils {
    public static void toastLongMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void toastShortMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
