/*
 * Logs elapsed milliseconds between calls: reset sets the start, and each logTime prints the gap
 * since the last reset or logTime, then moves the start forward.
 */
package com.ixnevex.cxeeditor.impl.utils;

import android.util.Log;

public class CXELogTools {

    /**
     * Starts at 0, so a logTime before any reset prints the milliseconds since the epoch.
     */
    private long time = 0;
    private static CXELogTools instance;
    private String Tag = "anying";

    public static CXELogTools instance() {
        if (instance == null) instance = new CXELogTools();
        return instance;
    }

    private CXELogTools() {

    }

    public void reset() {
        this.time = System.currentTimeMillis();
    }

    public void logTime(String message) {
        long newtime = System.currentTimeMillis();
        long time = newtime - this.time;
        this.time = newtime;
        Log.i(Tag,message + "------------->" + time);
    }
}
