/*
 * Follows how the device is held and turns the bound activity to portrait or one of the two
 * landscapes. The listener is built once, inside the lazily made singleton. start() binds an
 * activity and enables the listener; stop() disables it and drops the activity. While no activity
 * is bound, the callback ignores every reading.
 */
package live.sobey.com.live.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * Turns the screen with the phone while started: the orientation sensor picks portrait or
 * landscape for the activity given to start(); stop() keeps the current orientation.
 */
public class ScreenRotateUtil {

    private static ScreenRotateUtil instance;

    private final OrientationEventListener listener;
    private Activity activity;

    /**
     * Uses the application context, so the long-lived listener holds no reference to whatever
     * context was passed first.
     */
    private ScreenRotateUtil(Context context) {
        listener = new OrientationEventListener(context.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (activity == null || degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                int requested;
                // Readings of exactly 45, 135, 225 or 315, and the whole 135..225 band (held
                // upside down), reach the return below and keep the current orientation. For
                // example, 90 gives reverse landscape, 270 gives landscape and 180 changes
                // nothing.
                if (degrees > 315 || degrees < 45) {
                    requested = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else if (degrees > 45 && degrees < 135) {
                    requested = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else if (degrees > 225 && degrees < 315) {
                    requested = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    return;
                }
                // Requests only on a change, so repeated readings inside one band do not call
                // setRequestedOrientation again.
                if (activity.getRequestedOrientation() != requested) {
                    activity.setRequestedOrientation(requested);
                }
            }
        };
    }

    /**
     * The context is read only on the first call; later calls return the same object whatever they
     * pass.
     */
    public static ScreenRotateUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenRotateUtil(context);
        }
        return instance;
    }

    public void start(Activity activity) {
        this.activity = activity;
        listener.enable();
    }

    public void stop() {
        listener.disable();
        activity = null;
    }
}
