/*
 * Debug logger. The one shared instance writes each message to Android's log under the tag CXELog.
 */
package com.ixnevex.cxeutility.source;

import android.util.Log;

/**
 * 日志
 */
public class CXELog {
    public static final CXELog instance = new CXELog();

    public void log(String message) {
        Log.d("CXELog", message);
    }
}
