/*
 * Keeps mutable static fields shared across the app: an Android Context and a token string.
 */
package com.ixnevex.cxeeditor.impl.net.netutils;

import android.content.Context;

/**
 * 基础常量类（可做公用变量：如userId等）
 */
public class CXEBaseConstant {
    /**
     * app全局Context
     */
    public static Context appContext;
    public static String TOKEN = "";

}
