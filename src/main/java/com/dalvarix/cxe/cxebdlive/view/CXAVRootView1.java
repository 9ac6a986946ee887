package com.dalvarix.cxe.cxebdlive.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tencent.ilivesdk.view.AVRootView;

/**
 * The room's video view; a tap on it (outside any small video window) is handed to its callback.
 */
public class CXAVRootView1 extends AVRootView {
    public interface Callback {
        void onClickOut();
    }

    private Callback callback;

    public CXAVRootView1(Context context) {
        super(context);
    }

    public CXAVRootView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && callback != null) {
            callback.onClickOut();
        }
        return true;
    }
}
