/*
 * Remembers the last raw finger position and, for two fingers, the last distance and angle between
 * pointers 0 and 1. Each event applies only the change since the previous one to the view's
 * translation, scale or rotation. Returning true keeps the whole gesture coming to this listener.
 */
package com.ixnevex.cxeeditor.impl.cgView;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handling of a caption frame: one finger moves it; two fingers scale it (0.7 to 2 times)
 * and turn it.
 */
public class CXEMultiTouchListener implements View.OnTouchListener {

    private static final float minimumScale = .7f;
    private static final float maximumScale = 2f;

    /**
     * Raw screen coordinates are used because the view moves under the finger; view-local
     * coordinates would shift as the translation changes.
     */
    private float lastRawX, lastRawY;
    private float lastSpan;
    private float lastAngle;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The baseline is taken only when the second finger lands; a third finger does not
                // reset it.
                if (event.getPointerCount() == 2) {
                    lastSpan = span(event);
                    lastAngle = angle(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float span = span(event);
                    float angle = angle(event);
                    // lastSpan starts at 0, and the two fingers can share one point, so this check
                    // avoids dividing by zero.
                    if (lastSpan > 0) {
                        // Example: at scale 1.0, a span going from 200 to 300 px gives 1.5; at 1.5
                        // the same move gives 2.25, which is clamped to 2.
                        float scale = view.getScaleX() * span / lastSpan;
                        scale = Math.max(minimumScale, Math.min(maximumScale, scale));
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    view.setRotation(view.getRotation() + angle - lastAngle);
                    lastSpan = span;
                    lastAngle = angle;
                } else {
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();
                    view.setTranslationX(view.getTranslationX() + rawX - lastRawX);
                    view.setTranslationY(view.getTranslationY() + rawY - lastRawY);
                    lastRawX = rawX;
                    lastRawY = rawY;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left keeps moving the frame from where it is now.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                // getX() is pointer 0. This is the gap from pointer 0 to the finger that stays, in
                // view-local units.
                float[] offset = {event.getX(stay) - event.getX(), event.getY(stay) - event.getY()};
                // Applies the view's scale and rotation, so the gap is turned into a screen-space
                // offset.
                view.getMatrix().mapVectors(offset);
                // The raw position of the finger that stays becomes the new base, so the next
                // one-finger move does not make the frame jump.
                lastRawX = event.getRawX() + offset[0];
                lastRawY = event.getRawY() + offset[1];
                break;
            default:
                break;
        }
        return true;
    }

    private static float span(MotionEvent event) {
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
