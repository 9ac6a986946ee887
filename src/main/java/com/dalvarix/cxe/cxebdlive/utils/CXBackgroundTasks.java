package com.dalvarix.cxe.cxebdlive.utils;

import android.os.Handler;

/**
 * The app's handler on the main thread, made once when the app starts.
 */
public class CXBackgroundTasks {
    private static CXBackgroundTasks instance;

    private final Handler handler = new Handler();

    public static void initInstance() {
        instance = new CXBackgroundTasks();
    }
}
