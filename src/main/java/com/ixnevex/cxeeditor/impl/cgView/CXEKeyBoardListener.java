package com.ixnevex.cxeeditor.impl.cgView;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's window for the soft keyboard: each time the covered height at the bottom
 * changes, the listener gets that height and whether the keyboard is up (it covers more than a
 * fifth of the window).
 */
public class CXEKeyBoardListener {

    public interface OnSoftKeyboardChangeListener {
        void onSoftKeyBoardChange(int softKeyboardHeight, boolean visible);
    }

    public static void observeSoftKeyboard(Activity activity, final OnSoftKeyboardChangeListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int previousHeight = -1;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int height = decorView.getHeight();
                int covered = height - rect.bottom;
                if (covered != previousHeight) {
                    previousHeight = covered;
                    listener.onSoftKeyBoardChange(covered, covered > height / 5);
                }
            }
        });
    }
}
