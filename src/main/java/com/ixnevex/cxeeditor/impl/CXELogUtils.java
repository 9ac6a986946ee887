/*
 * Static logging wrappers over android.util.Log that write only while isDebug is true. The
 * one-argument forms use the fixed tag "CXEdit", and the two-argument forms take a caller-given
 * tag.
 */
package com.ixnevex.cxeeditor.impl;

import android.util.Log;

class CXELogUtils {
    /**
     * Throws even when reached by reflection, so the class is only ever used through its static
     * methods.
     */
    private CXELogUtils() {
        /* cannot be instantiated */
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    private static final String TAG = "CXEdit";
    /**
     * Public, mutable and true by default, so every call logs until some code sets it to false.
     */
    public static boolean isDebug = true;// 是否需要打印日志

    // 下面四个是默认tag的函数
    public static void i(String msg) {
        if (isDebug)
            Log.i(TAG, msg);
    }

    public static void d(String msg) {
        if (isDebug)
            Log.d(TAG, msg);
    }

    public static void e(String msg) {
        if (isDebug) Log.e(TAG, msg);
    }

    public static void v(String msg) {
        if (isDebug)
            Log.v(TAG, msg);
    }

    // 下面是传入自定义tag的函数
    public static void i(String tag, String msg) {
        if (isDebug)
            Log.i(tag, msg);
    }

    /**
     * With a custom tag, d and v also write at info level.
     */
    public static void d(String tag, String msg) {
        if (isDebug)
            Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (isDebug)
            Log.e(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (isDebug)
            Log.i(tag, msg);
    }
}
