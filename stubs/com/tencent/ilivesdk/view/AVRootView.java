package com.tencent.ilivesdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Tencent iLive SDK's video root view (not served by any registry; the live-room
 * service and its renderer are not rebuilt): the container the room's video is shown in, with the
 * placement of the small video windows (gravity, horizontal margin). No video is drawn.
 */
public class AVRootView extends FrameLayout {
    private int subGravity;
    private int subMarginX;

    public AVRootView(Context context) {
        super(context);
    }

    public AVRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGravity(int gravity) {
        subGravity = gravity;
    }

    public void setSubMarginX(int marginX) {
        subMarginX = marginX;
    }
}
