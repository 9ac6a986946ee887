/*
 * Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk), which no registry serves.
 * The update service is not rebuilt: a check always answers that there is no update.
 */
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class BDAutoUpdateSDK {
    private static final String TAG = "BDAutoUpdateSDK";

    /** Answers on the main thread, as the service's reply would: no update, nothing to install. */
    public static void cpUpdateCheck(Context context, final CPCheckUpdateCallback callback, boolean silence) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCheckUpdateCallback(null, null);
            }
        });
    }

    /** With no update service there is no package to fetch: the download fails at once. */
    public static void cpUpdateDownload(Context context, AppUpdateInfo info, CPUpdateDownloadCallback callback) {
        callback.onFail(new UnsupportedOperationException("no update service"), "no update service");
    }

    public static void cpUpdateDownloadByAs(Context context) {
        Log.i(TAG, "no app store to hand the update to");
    }

    public static void cpUpdateInstall(Context context, String installPath) {
        Log.i(TAG, "nothing installed from " + installPath);
    }
}
