/*
 * Converts dp to pixels and pixels to sp, rounding to the nearest whole number.
 */
package com.ixnevex.cxeeditor.impl.utils;

import android.content.Context;

/**
 * Converts between dp/sp and pixels with the display's density.
 */
public class CXEDisplayUtil {

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds: 10 dp at density 2.75 is 27.5 + 0.5, giving 28.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }
}
